// Stand-in for the game's CDN hosts (cdn-a.example live, cdn-b.example staging): serves the files that a
// run puts there, and 404 for any other path.
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cdn
{
	public static final String LIVE = "cdn-a.example";
	public static final String STAGING = "cdn-b.example";

	private static final Map<String, byte[]> s_cFiles = new ConcurrentHashMap<String, byte[]>();

	/** Serves body at http://host/path (path starts with '/'); a null body removes the file. */
	public static void put(String host, String path, byte[] body) throws Exception
	{
		if (body == null)
			s_cFiles.remove(host + path);
		else
			s_cFiles.put(host + path, body);
		for (final String cdn : new String[] { LIVE, STAGING })
		{
			StandInServer.route(cdn, ex -> {
				byte[] file = s_cFiles.get(cdn + ex.getRequestURI().getPath());
				if (file == null)
					StandInServer.reply(ex, 404, "text/plain", new byte[0]);
				else
					StandInServer.reply(ex, 200, "application/octet-stream", file);
			});
		}
	}
}
