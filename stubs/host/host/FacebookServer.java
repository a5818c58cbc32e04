// Stand-in for graph.facebook.com and api.facebook.com: the signed-in user the run set up (me), pictures
// (/{id}/picture), the friends that use the app (method/fql.query), and posts to me/feed and the REST
// photos.upload, which it keeps and answers with an ID. A request without an access token is refused.
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookServer
{
	public static final String GRAPH = "graph.facebook.com", API = "api.facebook.com";
	/** What was posted, in order: the path ("/me/feed", "/restserver.php") under "path" and each form field. */
	public static final List<Map<String, byte[]>> posts = new CopyOnWriteArrayList<Map<String, byte[]>>();

	private static volatile JSONObject s_cUser = new JSONObject();
	private static volatile JSONArray s_cFriends = new JSONArray();
	private static final Map<String, byte[]> s_cPictures = new ConcurrentHashMap<String, byte[]>();

	/** Signs in this user (a null name is left out of me) with no friends; png is the user's picture. */
	public static synchronized void setUser(long id, String first, String last, byte[] png) throws Exception
	{
		s_cUser = new JSONObject().put("id", String.valueOf(id)).putOpt("first_name", first).putOpt("last_name", last);
		s_cFriends = new JSONArray();
		addPicture(id, png);
		StandInServer.route(GRAPH, FacebookServer::handle);
		StandInServer.route(API, FacebookServer::handle);
	}

	/** A friend of the user who uses the app, with a picture when png is not null. */
	public static synchronized void addFriend(long id, String name, byte[] png) throws Exception
	{
		s_cFriends.put(new JSONObject().put("uid", id).put("name", name));
		addPicture(id, png);
	}

	private static void addPicture(long id, byte[] png)
	{
		if (png != null)
			s_cPictures.put(String.valueOf(id), png);
	}

	public static synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, byte[]> form = ex.getRequestMethod().equals("POST") ? multipart(ex) : new HashMap<String, byte[]>();
		for (String[] kv : StandInServer.pairs(ex.getRequestURI().getRawQuery()))
			form.put(kv[0], kv[1].getBytes(StandardCharsets.UTF_8));
		String[] parts = path.split("/");
		if (parts.length == 3 && parts[2].equals("picture"))
		{
			byte[] png = s_cPictures.get(parts[1]);
			StandInServer.reply(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
		}
		else if (form.get("access_token") == null || form.get("access_token").length == 0)
			json(ex, 400, ex.getRequestHeaders().getFirst("Host").startsWith(API) ? "{\"error_code\":190,\"error_msg\":\"no access token\"}"
					: "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\"}}");
		else if (path.equals("/me"))
			json(ex, 200, s_cUser.toString());
		else if (path.equals("/method/fql.query"))
			json(ex, 200, new String(form.get("query"), StandardCharsets.UTF_8).contains("uid2=" + s_cUser.optString("id"))
					? s_cFriends.toString() : "[]");
		else if (ex.getRequestMethod().equals("POST") && (path.equals("/me/feed") || path.equals("/restserver.php")))
		{
			form.put("path", path.getBytes(StandardCharsets.UTF_8));
			posts.add(form);
			String id = s_cUser.optString("id") + "_" + posts.size();
			json(ex, 200, path.equals("/me/feed") ? "{\"id\":\"" + id + "\"}" : "{\"pid\":\"" + id + "\"}");
		}
		else
			json(ex, 404, "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request\"}}");
	}

	/** The fields of a multipart/form-data body, file parts as their bytes. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException
	{
		Map<String, byte[]> form = new HashMap<String, byte[]>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		for (String[] part : StandInServer.multipart(type, StandInServer.body(ex)))
			form.put(part[0], part[2].getBytes(StandardCharsets.ISO_8859_1));
		return form;
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException
	{
		StandInServer.reply(ex, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}
}
