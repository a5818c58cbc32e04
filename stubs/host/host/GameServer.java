// Stand-in for the game server that HTTPManager talks to (the engine gives its URL; here http://localhost).
// Answers each request with what it got: method, content type, then the query or form pairs in order, one
// "name=value" a line (a file part as "name=filename:hex of its bytes"); keeps the parts of a multipart
// upload per path, and a later GET of that path without a query returns them.
package host;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServer
{
	public static final String URL = "http://localhost";

	private static final Map<String, String> s_cUploads = new ConcurrentHashMap<String, String>();

	public static void start() throws Exception
	{
		StandInServer.route("localhost", ex -> {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			byte[] body = StandInServer.body(ex);
			StringBuilder echo = new StringBuilder(ex.getRequestMethod()).append('\n').append(type).append('\n');
			if (type.startsWith("multipart/form-data"))
			{
				for (String[] part : StandInServer.multipart(type, body))
				{
					byte[] raw = part[2].getBytes(StandardCharsets.ISO_8859_1);
					echo.append(part[0]).append('=').append(part[1] == null
							? new String(raw, StandardCharsets.UTF_8) : part[1] + ":" + HexFormat.of().formatHex(raw)).append('\n');
				}
				s_cUploads.put(path, echo.toString());
			}
			else if (query == null && s_cUploads.containsKey(path))
			{
				echo.setLength(0);
				echo.append(s_cUploads.get(path));
			}
			else
			{
				String form = query != null ? query : new String(body, StandardCharsets.UTF_8);
				for (String[] kv : StandInServer.pairs(form))
					echo.append(kv[0]).append('=').append(kv[1]).append('\n');
			}
			StandInServer.reply(ex, 200, "text/plain; charset=UTF-8", echo.toString().getBytes(StandardCharsets.UTF_8));
		});
	}
}
