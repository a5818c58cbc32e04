// Stand-in for the phone the game runs on: gives Robolectric's device shadows what a phone would hold
// (device and Android IDs, locale and time zone, a mounted SD card, the manifest's permissions, a decoder
// that knows the placeholder sounds) and launches the game from its launcher intent.
package host;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvimex.japanlife.GameActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public final class Device
{
	public static final String DEVICE_ID = "356938035643809";
	public static final String ANDROID_ID = "9774d56d682e549c";

	public static void setUp()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
				"android.permission.SEND_SMS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET");
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Locale.setDefault(Locale.JAPAN);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		EngineLog.clear();
	}

	/** Sets the phone up and starts the game as the launcher does: created, started and resumed. */
	public static ActivityController<GameActivity> launch()
	{
		setUp();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(GameActivity.class, launcher).setup();
	}

	/** Runs the phone's main looper (where answers and dialogs arrive) until done holds or 10 s pass; returns done. */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}
}
