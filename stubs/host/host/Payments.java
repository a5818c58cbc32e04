// Stand-in for the game's payment server (staging.payment.example, live.payment.example, https): page_id=payment_url
// gives a member of that environment a new payment key and payment page for the item; page_id=payment_info answers a
// key unpaid (non-zero code) until a test calls setPaid, then code 0 with the item type and quantity.
package host;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Payments
{
	public static final String STAGING = "staging.payment.example";
	public static final String LIVE = "live.payment.example";

	/** Item type by payment key, and the quantity paid for it (keys set paid by tests only). */
	private static final Map<String, String> s_cItems = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> s_cPaid = new ConcurrentHashMap<String, Integer>();

	public static void start() throws Exception
	{
		for (final String host : new String[] { STAGING, LIVE })
		{
			StandInServer.route(host, ex -> {
				List<String[]> form = StandInServer.pairs(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
				String page = StandInServer.get(form, "page_id");
				String key = StandInServer.get(form, "payment_key");
				if ("payment_url".equals(page))
				{
					if (!Members.isMember(Members.env(host), StandInServer.get(form, "id")))
					{
						Members.answer(ex, 3, "unknown member", "");
						return;
					}
					key = UUID.randomUUID().toString().replace("-", "");
					s_cItems.put(key, String.valueOf(StandInServer.get(form, "item_type")));
					Members.answer(ex, 0, "", "<payment_key>" + key + "</payment_key><payment_url>https://" + host
							+ "/pay?payment_key=" + key + "</payment_url>");
				}
				else if (!"payment_info".equals(page))
					Members.answer(ex, 1, "unknown page_id", "");
				else if (key == null || !s_cItems.containsKey(key))
					Members.answer(ex, 4, "unknown payment key", "");
				else if (!s_cPaid.containsKey(key))
					Members.answer(ex, 5, "not paid", "");
				else
					Members.answer(ex, 0, "", "<item_type>" + s_cItems.get(key) + "</item_type><quantity>" + s_cPaid.get(key)
							+ "</quantity>");
			});
		}
	}

	/** Tests only: the payer has paid for that many of the key's item. */
	public static void setPaid(String key, int quantity)
	{
		s_cPaid.put(key, quantity);
	}
}
