/*
 * Checks EmailSender's two ways of sending an EmailMessage. SendThroughMail wraps it in an
 * ACTION_SEND_MULTIPLE intent inside a chooser. SendThroughBackground signs in to an SMTP server,
 * sends the message directly and returns whether that worked. Only addresses that pass a check and
 * attachments that exist reach the intent. USER and PASSWORD are also used by the crash report
 * test to start its server.
 */
package com.fenvimex.japanlife.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.icegreen.greenmail.util.GreenMail;

import host.Device;
import host.GmailSmtp;

import java.io.File;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailSenderTest
{
	/** The account EmailSender signs in to the SMTP server with. */
	public static final String USER = "sender@mail.example", PASSWORD = "YOUR_PASSWORD";

	@Test
	public void sendThroughMailOpensChooserWithWhatWasSet() throws Exception
	{
		Activity game = Device.launch().get();
		File shot = new File(game.getFilesDir(), "shot.png");
		shot.createNewFile();
		EmailMessage message = new EmailMessage();
		message.setContentType("message/rfc822");
		// The repeated address and the one without an @ are dropped, leaving ann and bob in the
		// order added.
		message.addTo("ann@mail.example");
		message.addTo("ann@mail.example");
		message.addTo("not-an-address");
		message.addTo("bob@mail.example");
		message.addCc("cid@mail.example");
		message.addBcc("dan@mail.example");
		message.setSubject("Hello");
		message.setBody("Play with me");
		message.addAttachment(shot.getPath());
		// An attachment whose file does not exist is left out of EXTRA_STREAM.
		message.addAttachment(new File(game.getFilesDir(), "missing.png").getPath());
		EmailSender.getInstance().SendThroughMail(message);

		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "ann@mail.example", "bob@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "cid@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "dan@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Arrays.asList(Uri.fromFile(shot)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sendThroughMailWithoutMessageOrContextDoesNothing()
	{
		Activity game = Device.launch().get();
		ShadowActivity screen = shadowOf(game);
		// A null message starts nothing, and after Initialize(null) even a real message starts
		// nothing.
		EmailSender.getInstance().SendThroughMail(null);
		EmailSender.getInstance().Initialize(null);
		EmailSender.getInstance().SendThroughMail(new EmailMessage());
		assertNull(screen.getNextStartedActivity());
	}

	@Test
	public void sendThroughBackgroundDeliversToEveryRecipientAndFailsWithServerDown() throws Exception
	{
		Device.launch();
		EmailMessage message = new EmailMessage();
		message.addTo("ann@mail.example");
		message.addTo("bob@mail.example");
		message.setSubject("Weekly report");
		message.setBody("All well.");
		GreenMail smtp = GmailSmtp.start(USER, PASSWORD);
		try
		{
			assertTrue(EmailSender.getInstance().SendThroughBackground(message));
			// GreenMail keeps one copy per recipient, so two TO addresses give two messages with
			// the same headers.
			MimeMessage got = smtp.getReceivedMessages()[0];
			assertEquals(2, smtp.getReceivedMessages().length);
			assertEquals("Weekly report", got.getSubject());
			assertEquals("All well.", String.valueOf(got.getContent()).trim());
			assertEquals("[ann@mail.example, bob@mail.example]", Arrays.toString(got.getRecipients(Message.RecipientType.TO)));
			// The sender is the account signed in with.
			assertEquals(USER, got.getFrom()[0].toString());
		}
		finally
		{
			smtp.stop();
		}
		// With the server stopped, the same message fails and false comes back.
		assertFalse(EmailSender.getInstance().SendThroughBackground(message));
	}
}
