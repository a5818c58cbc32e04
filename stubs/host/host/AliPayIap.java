// Stand-in for the AliPay IAP server (iap-api.example): /apps/iap/transaction opens a transaction for the
// app's player and merchandise and answers its ID and pay page, in the scheme it was asked in; /apps/iap/status answers "finished" once a test has
// called finish(id), else "closed" (no pay page can be used here, so an unfinished transaction is never paid).
package host;

import com.sun.net.httpserver.HttpsExchange;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class AliPayIap
{
	public static final String HOST = "iap-api.example";

	private static final Set<Integer> s_cOpen = ConcurrentHashMap.newKeySet();
	private static final Set<Integer> s_cFinished = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger s_cNext = new AtomicInteger(1);

	public static void start() throws Exception
	{
		StandInServer.route(HOST, ex -> {
			String path = ex.getRequestURI().getPath();
			String reply;
			int status = 200;
			try
			{
				JSONObject req = new JSONObject(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
				if (path.equals("/apps/iap/transaction"))
				{
					for (String header : new String[] { "x_beehive_app_id", "x_beehive_app_signature", "x_beehive_access_token" })
					{
						String value = ex.getRequestHeaders().getFirst(header);
						if (value == null || value.isEmpty())
							throw new IllegalArgumentException("missing " + header);
					}
					req.getInt("player_id");
					req.getInt("merchandise_id");
					int id = s_cNext.getAndIncrement();
					s_cOpen.add(id);
					reply = new JSONObject().put("transaction_id", id)
							.put("url", (ex instanceof HttpsExchange ? "https://" : "http://") + HOST + "/apps/iap/pay?transaction_id=" + id).toString();
				}
				else if (path.equals("/apps/iap/status") && s_cOpen.contains(req.getInt("transaction_id")))
					reply = new JSONObject().put("status", s_cFinished.contains(req.getInt("transaction_id")) ? "finished" : "closed").toString();
				else
					throw new IllegalArgumentException("unknown " + path);
			}
			catch (Exception e)
			{
				status = 400;
				reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
			}
			StandInServer.reply(ex, status, "application/json", reply.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** Tests only: the player has paid transaction id. */
	public static void finish(int id)
	{
		s_cFinished.add(id);
	}
}
