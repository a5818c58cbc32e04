/*
 * Checks ContactManager's two jobs. loadPhoneBook walks the installed phone book and hands each
 * number to the engine as OnLoadPhoneBook(name, type, number). sendTextMessage sends through
 * SmsManager and reports the sent result to the engine as AndroidSMSCallback. PhoneBook and
 * SmsService are installed before the game launches, and results are read from EngineLog as text.
 */
package com.fenvimex.japanlife.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import host.Device;
import host.EngineLog;
import host.PhoneBook;
import host.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest
{
	private static String loaded()
	{
		return EngineLog.calls("OnLoadPhoneBook").toString();
	}

	@Test
	public void loadPhoneBookHandsEachNumberInNameOrderAndReloadReplaces()
	{
		PhoneBook.install();
		PhoneBook.add("Sato", Phone.TYPE_MOBILE, "090-1111-2222", Phone.TYPE_HOME, "03-3333-4444");
		PhoneBook.add("Kato");
		PhoneBook.add("Abe", Phone.TYPE_WORK, "06-5555-6666");
		Device.launch();

		ContactManager.getInstance().loadPhoneBook();
		// Names come in alphabetical order, and Kato, who has no number, yields nothing. Sato's
		// home number (TYPE_HOME is 1) comes before the mobile one (TYPE_MOBILE is 2), and
		// TYPE_WORK is 3.
		assertEquals("[OnLoadPhoneBook(Abe, 3, 06-5555-6666), OnLoadPhoneBook(Sato, 1, 03-3333-4444),"
				+ " OnLoadPhoneBook(Sato, 2, 090-1111-2222)]", loaded());

		PhoneBook.add("Baba", Phone.TYPE_MOBILE, "080-7777-8888");
		// With the log cleared, the second load is seen to repeat every number rather than add
		// only Baba's.
		EngineLog.clear();
		ContactManager.getInstance().loadPhoneBook();
		assertEquals("[OnLoadPhoneBook(Abe, 3, 06-5555-6666), OnLoadPhoneBook(Baba, 2, 080-7777-8888),"
				+ " OnLoadPhoneBook(Sato, 1, 03-3333-4444), OnLoadPhoneBook(Sato, 2, 090-1111-2222)]", loaded());
	}

	@Test
	public void sendTextMessageSendsOneSmsAndSentResultReachesEngine() throws Exception
	{
		SmsService.install();
		Context game = Device.launch().get();
		ContactManager.getInstance().sendTextMessage("090-1111-2222", "Come and play Japan Life!");

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("090-1111-2222", sms.getDestinationAddress());
		assertEquals("Come and play Japan Life!", sms.getText());
		// A delivery intent is attached even though only the sent intent decides the result.
		assertNotNull(sms.getDeliveryIntent());
		// Firing the sent intent with RESULT_OK and idling the looper gives the engine true.
		sms.getSentIntent().send(game, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[AndroidSMSCallback(true)]", EngineLog.calls("AndroidSMSCallback").toString());
	}

	@Test
	public void longTextGoesMultipartFailureReportsFalseAndBadInputSendsNothing() throws Exception
	{
		SmsService.install();
		Context game = Device.launch().get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// These last-sent params are kept to prove below that bad input replaces neither of them.
		ShadowSmsManager.TextSmsParams single = sms.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams multi = sms.getLastSentMultipartTextMessageParams();
		ContactManager manager = ContactManager.getInstance();
		// A null or empty number, and null or empty text, each send nothing.
		manager.sendTextMessage(null, "text");
		manager.sendTextMessage("", "text");
		manager.sendTextMessage("090-1111-2222", null);
		manager.sendTextMessage("090-1111-2222", "");
		assertSame(single, sms.getLastSentTextMessageParams());
		assertSame(multi, sms.getLastSentMultipartTextMessageParams());

		// 400 characters exceed one SMS, so the text is split. The joined parts give it back, and
		// each part has its own sent and delivery intent.
		String text = new String(new char[400]).replace('\0', 'x');
		manager.sendTextMessage("090-1111-2222", text);
		multi = sms.getLastSentMultipartTextMessageParams();
		assertEquals("090-1111-2222", multi.getDestinationAddress());
		assertTrue(multi.getParts().size() > 1);
		assertEquals(text, String.join("", multi.getParts()));
		assertEquals(multi.getParts().size(), multi.getSentIntents().size());
		assertEquals(multi.getParts().size(), multi.getDeliveryIntents().size());

		// Only the sent result counts: the delivery intent's OK does not reach the engine, and the
		// generic failure gives false.
		multi.getDeliveryIntents().get(0).send(game, Activity.RESULT_OK, null);
		multi.getSentIntents().get(0).send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[AndroidSMSCallback(false)]", EngineLog.calls("AndroidSMSCallback").toString());
	}
}
