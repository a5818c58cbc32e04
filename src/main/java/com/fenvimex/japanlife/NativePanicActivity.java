/*
 * Asks the user, in a dialog that cannot be dismissed by cancelling, whether to send a crash log.
 * Accepting reads the last 500 logcat lines and takes the ID that follows the last "JapanLife ID:
 * " marker. It emails the log through EmailSender and shows a result dialog whose OK button
 * finishes the activity. Declining, an empty log, or any Throwable finishes the activity at once,
 * so every path closes it.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvimex.japanlife.contacts.EmailMessage;
import com.fenvimex.japanlife.contacts.EmailSender;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NativePanicActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AlertDialog.Builder cPromptSendCrashLog;

		cPromptSendCrashLog = new AlertDialog.Builder(this);
		cPromptSendCrashLog.setTitle(R.string.send_crash_log_title);
		cPromptSendCrashLog.setMessage(R.string.send_crash_log_message);
		// Not cancelable, so the user must press a button, and each button leads to finish.
		cPromptSendCrashLog.setCancelable(false);
		cPromptSendCrashLog.setPositiveButton(R.string.send_crash_log_ok, new PausedDialogButtonListener(PausedDialogButtonListener.POSITIVE,this));
		cPromptSendCrashLog.setNegativeButton(R.string.send_crash_log_cancel, new PausedDialogButtonListener(PausedDialogButtonListener.NEGATIVE,this));
		cPromptSendCrashLog.show();
	}
	
	/**
	 * One instance is created per button, and the stored type chooses the branch no matter which
	 * whichButton is passed.
	 */
	class PausedDialogButtonListener implements DialogInterface.OnClickListener
	{
		public PausedDialogButtonListener(int type, NativePanicActivity nativePanicActivity)
		{
			super();
			this.type = type;
			this.nativePanicActivity = nativePanicActivity;
		}

		int type;
		static final int POSITIVE = 0;
		static final int NEGATIVE = 1;
		NativePanicActivity nativePanicActivity;

		public void onClick(DialogInterface dialog, int whichButton)
		{
			switch (type)
			{
				case POSITIVE:
					try
					{
						JLogger.d("SendCrashLog", "Sending crash report.");
						String szJapanLifeId = "";

						// Runs in the click callback on the main thread, so reading the logcat
						// output blocks the UI until it ends.
						Process process = Runtime.getRuntime().exec(
								"logcat -t 500");

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						StringBuilder log = new StringBuilder();
						// Read the log until there is no more output.
						String line;
						while ((line = reader.readLine()) != null)
						{
							log.append(line).append("\n");
							// When several lines hold the marker, the last one wins. "...
							// JapanLife ID: abc " gives "abc", and with no marker the ID stays
							// empty.
							if (line.contains("JapanLife ID: "))
							{
								szJapanLifeId = line.substring( line.indexOf("JapanLife ID: ") + "JapanLife ID: ".length()).trim();
							}
						} // while
						reader.close();
						process.destroy();
																					
						// An empty log ends without sending any email.
						if (log.toString().trim().length() == 0)
						{
							JLogger.d("SendCrashLog","failed to retrieve log, do not spam.");
							nativePanicActivity.finish();
						}
						else
						{
							JLogger.d("NativeReporterTask", "Log:\n"	+ log.toString());
							EmailMessage message = new EmailMessage();
							message.setSubject("JapanLife Crash Log: "+ szJapanLifeId);
							message.setBody(log.toString());
							message.addTo("crash.logs@reports.example");
							message.addTo("crash.reporter@mail.example");
							// The returned boolean only decides which status message is shown.
							boolean bSendSuccess = EmailSender.getInstance().SendThroughBackground(message);
							AlertDialog.Builder cSendStatus = new AlertDialog.Builder(nativePanicActivity);
							cSendStatus.setTitle(R.string.send_crash_log_title);
							if (bSendSuccess)
								cSendStatus.setMessage(R.string.send_crash_log_send_success);
							else
								cSendStatus.setMessage(R.string.send_crash_log_send_fail);
							cSendStatus.setCancelable(false);
							cSendStatus.setPositiveButton(R.string.send_crash_log_ok,
									new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id) {
									
									nativePanicActivity.finish();
									
								}
							});
							cSendStatus.show();
						}
					}
					catch (Throwable t)
					{
						JLogger.e("SendCrashLog", "Sending crash report - Exception caught: "+ t.getLocalizedMessage());
						nativePanicActivity.finish();
					}
					break;
				case NEGATIVE:
					JLogger.d("SendCrashLog", "Send aborted.");
					nativePanicActivity.finish();
					break;
			}
		}
	}

}
