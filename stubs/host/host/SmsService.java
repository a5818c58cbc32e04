// Stand-in for the phone's SMS service ("isms"), which SmsManager asks which subscription to send on and
// how to format a message: a plain GSM phone that answers every question with its default. What is sent
// is recorded by Robolectric's ShadowSmsManager.
package host;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

public final class SmsService
{
	public static void install()
	{
		final IBinder binder = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default()
		{
			@Override
			public IBinder asBinder()
			{
				return binder;
			}
		});
	}
}
