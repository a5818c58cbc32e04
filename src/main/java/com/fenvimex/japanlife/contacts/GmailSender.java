package com.fenvimex.japanlife.contacts;

import com.fenvimex.japanlife.JLogger;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through Gmail's SMTP server over SSL (port 465), signed in with the
 * given account.
 */
public class GmailSender {
	private static final String MAIL_HOST = "smtp.gmail.com";
	private static final String MAIL_PORT = "465";
	private static final String TIMEOUT_MS = "10000";
	
	private final String m_szUser;
	private final String m_szPassword;
	
	public GmailSender(String user, String password) {
		m_szUser = user;
		m_szPassword = password;
	}
	
	/**
	 * recipients is a comma-separated list of addresses. Returns true once the server has
	 * accepted the message; any failure (connection, login, address, refusal) is thrown.
	 */
	public boolean sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", MAIL_HOST);
		props.put("mail.smtp.port", MAIL_PORT);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", "true");
		props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
		props.put("mail.smtp.timeout", TIMEOUT_MS);
		
		Session session = Session.getInstance(props, new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(m_szUser, m_szPassword);
			}
		});
		
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		
		Transport.send(message);
		JLogger.d("GmailSender", "sendMail: sent to " + recipients);
		return true;
	}
}
