// Stand-in for the game's members server (staging.members.example, live.members.example, https): page_id=guest_regist
// registers the device (device_id) as a guest and answers its member ID, the same ID again for the same device.
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Members
{
	public static final String STAGING = "staging.members.example";
	public static final String LIVE = "live.members.example";

	/** Member IDs by "environment/device", the environment being the host's first label (staging, live). */
	private static final Map<String, String> s_cIds = new HashMap<String, String>();

	public static void start() throws Exception
	{
		for (final String host : new String[] { STAGING, LIVE })
		{
			StandInServer.route(host, ex -> {
				List<String[]> form = StandInServer.pairs(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
				String device = StandInServer.get(form, "device_id");
				if (!"guest_regist".equals(StandInServer.get(form, "page_id")))
					answer(ex, 1, "unknown page_id", "");
				else if (device == null || device.isEmpty())
					answer(ex, 2, "no device_id", "");
				else
					answer(ex, 0, "", "<id>" + register(env(host), device) + "</id>");
			});
		}
	}

	private static synchronized String register(String env, String device)
	{
		String id = s_cIds.get(env + "/" + device);
		if (id == null)
		{
			id = String.valueOf(1000 + s_cIds.size());
			s_cIds.put(env + "/" + device, id);
		}
		return id;
	}

	/** Whether the members server of that environment gave this ID. */
	static synchronized boolean isMember(String env, String id)
	{
		for (Map.Entry<String, String> e : s_cIds.entrySet())
		{
			if (e.getKey().startsWith(env + "/") && e.getValue().equals(id))
				return true;
		}
		return false;
	}

	static String env(String host)
	{
		return host.substring(0, host.indexOf('.'));
	}

	/** The XML answer the game's parsers read: code, message, then the answer's own elements. */
	static void answer(HttpExchange ex, int code, String message, String elements) throws IOException
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>" + code + "</code><message>" + message
				+ "</message>" + elements + "</response>";
		StandInServer.reply(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
