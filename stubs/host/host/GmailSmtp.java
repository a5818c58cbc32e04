// Stand-in for Gmail's SMTP server (smtp.gmail.com, SMTP over SSL on port 465): GreenMail on 127.0.0.1:465
// presenting the certificate in stubs/keystore.p12, accepting only the login the run gives it.
package host;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

public final class GmailSmtp
{
	/** Starts the server with one account; stop() the returned server when done. */
	public static GreenMail start(String user, String password) throws Exception
	{
		System.setProperty("greenmail.tls.keystore.file", System.getProperty("javax.net.ssl.trustStore"));
		System.setProperty("greenmail.tls.keystore.password", System.getProperty("javax.net.ssl.trustStorePassword"));
		// GreenMail enables cipher suites that the phone's TLS provider (Conscrypt) refuses, so the server's
		// TLS comes from the JDK: its socket factory and the JDK's TLS tables (made once per JVM, on the
		// first engine) are made while Conscrypt is set aside.
		Provider phone = Security.getProvider("Conscrypt");
		if (phone != null)
			Security.removeProvider(phone.getName());
		try
		{
			DummySSLServerSocketFactory.getDefault();
			SSLContext jdk = SSLContext.getInstance("TLS");
			jdk.init(null, null, null);
			jdk.createSSLEngine();
		}
		finally
		{
			if (phone != null)
				Security.insertProviderAt(phone, 1);
		}
		GreenMail server = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		server.setUser(user, user, password);
		server.start();
		return server;
	}
}
