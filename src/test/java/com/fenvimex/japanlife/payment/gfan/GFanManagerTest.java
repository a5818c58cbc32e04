/*
 * Checks the four GFan screens in one pass over a table. Each screen is started with the same
 * product extras and must start its SDK activity for a result, with its own request code and
 * either a flag extra or a PaymentInfo. The test then hands the SDK activity's result back to the
 * screen. The screen must pass it to the engine through OnGFanResult and then finish itself.
 */
package com.fenvimex.japanlife.payment.gfan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvimex.japanlife.GameActivity;
import com.gfan.sdk.account.LoginActivity;
import com.gfan.sdk.charge.ChargeActivity;
import com.gfan.sdk.payment.PaymentInfo;
import com.gfan.sdk.payment.PaymentsActivity;
import com.gfan.sdk.util.Utils;

import host.Device;
import host.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GFanManagerTest
{
	@SuppressWarnings("unchecked")
	@Test
	public void eachScreenOpensItsSdkScreenAndHandsTheOutcomeToTheEngine()
	{
		// Device.launch clears EngineLog once, here, so the OnGFanResult calls build up over the
		// loop and call i belongs to row i.
		GameActivity game = Device.launch().get();
		// Each row holds the screen to start, the SDK activity it must open, and the extra key and
		// value to check on that intent. A null key marks the payment row, which is checked
		// through its PaymentInfo instead.
		Object[][] screens = {
				{ GFanLoginActivity.class, LoginActivity.class, "com.mappn.sdk.loginactivity.flag", 0 },
				{ GFanRegisterActivity.class, LoginActivity.class, "com.mappn.sdk.loginactivity.flag", 5 },
				{ GFanChargeActivity.class, ChargeActivity.class, "com.mappn.sdk.chargeactivity.flag", 1 },
				{ GFanPaymentActivity.class, PaymentsActivity.class, null, null } };
		for (int i = 0; i < screens.length; i++)
		{
			Intent start = new Intent(game, (Class<?>) screens[i][0]).putExtra(GFanPaymentActivity.PRODUCT_ID, "gems10")
					.putExtra(GFanPaymentActivity.DESCRIPTION, "10 gems").putExtra(GFanPaymentActivity.COUPON_AMOUNT, 30);
			// setup() runs create, start and resume, so the SDK activity must already have been
			// started by the time the screen is resumed.
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i][0], start).setup().get();
			ShadowActivity.IntentForResult sdk = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(((Class<?>) screens[i][1]).getName(), sdk.intent.getComponent().getClassName());
			// Request codes follow the table order: login 1, register 2, charge 3, payment 4.
			assertEquals(i + 1, sdk.requestCode);
			if (screens[i][2] != null)
				assertEquals(screens[i][3], sdk.intent.getExtras().get((String) screens[i][2]));
			else
			{
				PaymentInfo info = (PaymentInfo) sdk.intent.getSerializableExtra("com.mappn.sdk.paymentinfo");
				assertEquals("gems10 10 gems 30 YOUR_GFAN_APP_KEY",
						info.getProductId() + " " + info.getDescription() + " " + info.getAmount() + " " + info.getAppkey());
				// The payment screen must also leave the same PaymentInfo in the SDK's Utils.
				assertEquals("gems10", Utils.getPaymentInfo().getProductId());
			}

			// The SDK activity is only created, with no user action, so the code and intent it has
			// set by then are what the screen receives.
			Activity answer = Robolectric.buildActivity((Class<? extends Activity>) screens[i][1], sdk.intent).create().get();
			shadowOf(screen).receiveResult(sdk.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
			assertEquals("OnGFanResult(" + (i + 1) + ", " + Activity.RESULT_CANCELED + ")",
					EngineLog.calls("OnGFanResult").get(i).toString());
			assertTrue(screen.isFinishing());
		}
	}
}
