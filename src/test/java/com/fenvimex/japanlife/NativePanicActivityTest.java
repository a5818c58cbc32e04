/*
 * Drives the crash report screen through its dialogs. A prompt asks whether to send the log. Its
 * positive button mails the log through a local SMTP server, and a second dialog then reports
 * success or failure. That dialog's button finishes the screen, and the prompt's negative button
 * finishes it at once. Log lines written earlier through android.util.Log are expected in the
 * mailed body, and the newest ID line gives the subject.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.icegreen.greenmail.util.GreenMail;

import host.Device;
import host.GmailSmtp;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static com.fenvimex.japanlife.contacts.EmailSenderTest.PASSWORD;
import static com.fenvimex.japanlife.contacts.EmailSenderTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativePanicActivityTest
{
	/** The engine has crashed: the game starts the crash report screen. */
	private static Activity crash(Activity game)
	{
		// setup() runs create, start and resume, so the prompt dialog is already showing when this
		// returns.
		return Robolectric.buildActivity(NativePanicActivity.class, new Intent(game, NativePanicActivity.class)).setup().get();
	}

	/** Taps a button of the dialog showing and returns that dialog's message. */
	private static CharSequence tap(int button)
	{
		// The latest dialog is whichever was created last, so tap works on the prompt and on the
		// result dialog alike.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, because the click can create a newer dialog.
		CharSequence message = shadowOf(dialog).getMessage();
		dialog.getButton(button).performClick();
		// Idling the main looper lets work posted by the click, such as showing the result dialog,
		// run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void sendMailsLogWithLastIdToBothAddressesAndReportsSuccess() throws Exception
	{
		Activity game = Device.launch().get();
		Log.i("JapanLife", "JapanLife ID: 1111-OLD");
		// The later ID line wins and its trailing space is dropped, so the expected subject is
		// "JapanLife Crash Log: 4711-ABC" and not 1111-OLD.
		Log.i("JapanLife", "JapanLife ID: 4711-ABC ");
		Log.e("JapanLife", "fatal signal 11 in engine");
		GreenMail smtp = GmailSmtp.start(USER, PASSWORD);
		Activity panic;
		try
		{
			panic = crash(game);
			assertEquals(game.getString(R.string.send_crash_log_message), tap(DialogInterface.BUTTON_POSITIVE));
			MimeMessage[] got = smtp.getReceivedMessages();
			// GreenMail stores one copy per recipient, so two TO addresses give two messages.
			assertEquals(2, got.length);
			assertEquals("JapanLife Crash Log: 4711-ABC", got[0].getSubject());
			assertEquals("[crash.logs@reports.example, crash.reporter@mail.example]",
					Arrays.toString(got[0].getRecipients(Message.RecipientType.TO)));
			assertTrue(String.valueOf(got[0].getContent()).contains("E/JapanLife: fatal signal 11 in engine"));
		}
		finally
		{
			// Stopping in finally keeps a failed assertion from leaving the server's ports bound
			// for later tests.
			smtp.stop();
		}
		// The screen stays open while the result dialog shows; only that dialog's button finishes
		// it.
		assertFalse(panic.isFinishing());
		assertEquals(game.getString(R.string.send_crash_log_send_success), tap(DialogInterface.BUTTON_POSITIVE));
		assertTrue(panic.isFinishing());
	}

	@Test
	public void serverDownReportsFailureCancelFinishesAndEmptyLogSendsNothing() throws Exception
	{
		Activity game = Device.launch().get();
		Activity panic = crash(game);
		// No SMTP server is running here, so the send fails and the next dialog shows the fail
		// message.
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.send_crash_log_send_fail), tap(DialogInterface.BUTTON_POSITIVE));
		assertTrue(panic.isFinishing());

		panic = crash(game);
		// The negative button on the prompt finishes the screen without showing a result dialog.
		tap(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(panic.isFinishing());

		// The phone's log is emptied and gets nothing more; the next test opens it again.
		PrintStream log = ShadowLog.stream;
		ShadowLog.stream = null;
		log.close();
		// Truncates the file named by LOGCAT_FILE to zero bytes.
		new FileOutputStream(System.getenv("LOGCAT_FILE")).close();
		GreenMail smtp = GmailSmtp.start(USER, PASSWORD);
		try
		{
			panic = crash(game);
			AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			tap(DialogInterface.BUTTON_POSITIVE);
			assertTrue(panic.isFinishing());
			// The prompt is still the latest dialog. With an empty log, no result dialog appears,
			// the screen finishes at once and no mail is sent.
			assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(0, smtp.getReceivedMessages().length);
		}
		finally
		{
			smtp.stop();
		}
	}
}
