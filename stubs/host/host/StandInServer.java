// Stand-in for the servers the game talks to: one web server on 127.0.0.1:80 (http) and :443 (https, with
// the certificate in stubs/keystore.p12) that routes each request by its Host to a small per-host handler.
// stubs/hosts points the game's host names here; each handler class installs itself with route().
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer
{
	private static final Map<String, HttpHandler> s_cHosts = new ConcurrentHashMap<String, HttpHandler>();
	private static boolean s_bStarted = false;
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)", Pattern.DOTALL);

	/** Serves requests for that host name with the handler, starting the server on first use. */
	public static synchronized void route(String host, HttpHandler handler) throws Exception
	{
		s_cHosts.put(host, handler);
		if (s_bStarted)
			return;
		HttpHandler dispatch = new HttpHandler()
		{
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
				HttpHandler handler = s_cHosts.get(host);
				try
				{
					if (handler == null)
						reply(ex, 404, "text/plain", ("no such host: " + host).getBytes(StandardCharsets.UTF_8));
					else
						handler.handle(ex);
				}
				finally
				{
					ex.close();
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https })
		{
			server.createContext("/", dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		s_bStarted = true;
	}

	public static byte[] body(HttpExchange ex) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	/** The name=value pairs of a query string or URL-encoded form body, in order, duplicates kept. */
	public static List<String[]> pairs(String encoded)
	{
		List<String[]> result = new ArrayList<String[]>();
		if (encoded == null || encoded.isEmpty())
			return result;
		for (String pair : encoded.split("&"))
		{
			String[] kv = pair.split("=", 2);
			result.add(new String[] { URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "" });
		}
		return result;
	}

	/**
	 * The parts of a multipart/form-data body, in order: name, file name (null for a plain field) and
	 * value, the value as ISO-8859-1 text so that its bytes pass unchanged. None without a boundary.
	 */
	public static List<String[]> multipart(String contentType, byte[] body)
	{
		List<String[]> result = new ArrayList<String[]>();
		int at = contentType.indexOf("boundary=");
		if (at < 0)
			return result;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + contentType.substring(at + 9))))
		{
			Matcher m = PART.matcher(part);
			if (m.find())
				result.add(new String[] { m.group(1), m.group(2), m.group(3).substring(0, Math.max(0, m.group(3).length() - 2)) });
		}
		return result;
	}

	/** The first value of a name in the pairs, or null. */
	public static String get(List<String[]> pairs, String name)
	{
		for (String[] kv : pairs)
		{
			if (kv[0].equals(name))
				return kv[1];
		}
		return null;
	}

	public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
