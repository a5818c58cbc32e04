// Stand-in for api.twitter.com: OAuth 1.0a request token, authorisation page (approved as the user), access
// token, and POST /1/statuses/update.xml, which keeps the statuses signed with an access token it issued.
package host;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer
{
	public static final String HOST = "api.twitter.com";
	/** The statuses posted, in order. */
	public static final List<String> statuses = new CopyOnWriteArrayList<String>();

	private static final Map<String, String> s_cCallbacks = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> s_cVerifiers = new ConcurrentHashMap<String, String>();
	private static final Map<String, Boolean> s_cAccessTokens = new ConcurrentHashMap<String, Boolean>();

	public static void start() throws Exception
	{
		StandInServer.route(HOST, TwitterServer::handle);
	}

	private static void handle(HttpExchange ex) throws java.io.IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback"))
		{
			String request = "rt" + UUID.randomUUID();
			s_cCallbacks.put(request, oauth.get("oauth_callback"));
			text(ex, 200, "oauth_token=" + request + "&oauth_token_secret=s" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		}
		else if (path.equals("/oauth/authorize"))
		{
			// The request is approved at once as the user and redirected to the callback, with no
			// sign-in page, unlike Twitter, which first asks the user to sign in and allow the
			// app.
			token = StandInServer.get(StandInServer.pairs(ex.getRequestURI().getRawQuery()), "oauth_token");
			String callback = token == null ? null : s_cCallbacks.get(token);
			if (callback == null)
			{
				text(ex, 404, "unknown request token");
				return;
			}
			String verifier = "v" + UUID.randomUUID();
			s_cVerifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			text(ex, 302, "");
		}
		else if (path.equals("/oauth/access_token") && token != null && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(s_cVerifiers.remove(token)))
		{
			s_cCallbacks.remove(token);
			String access = "at" + UUID.randomUUID();
			s_cAccessTokens.put(access, true);
			text(ex, 200, "oauth_token=" + access + "&oauth_token_secret=s" + UUID.randomUUID());
		}
		else if (path.equals("/1/statuses/update.xml") && ex.getRequestMethod().equals("POST") && token != null
				&& s_cAccessTokens.containsKey(token))
		{
			String status = StandInServer.get(StandInServer.pairs(new String(StandInServer.body(ex), StandardCharsets.UTF_8)), "status");
			statuses.add(status);
			text(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status><id>" + statuses.size() + "</id><text>"
					+ status.replace("&", "&amp;").replace("<", "&lt;") + "</text></status>");
		}
		else
			text(ex, 401, "not authorised");
	}

	/** The oauth_* values of an "OAuth k="v", ..." Authorization header. */
	private static Map<String, String> oauthParams(String header)
	{
		Map<String, String> result = new ConcurrentHashMap<String, String>();
		if (header == null)
			return result;
		Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find())
			result.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		return result;
	}

	private static void text(HttpExchange ex, int status, String body) throws java.io.IOException
	{
		StandInServer.reply(ex, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}
}
