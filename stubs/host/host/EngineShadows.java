// Stand-in for the native engine: Robolectric shadows of the natives through which the Java half hands
// the engine its results. Each records its name and arguments in EngineLog; the rest of the natives
// are left to Robolectric, which makes them return their default value.
package host;

import com.fenvimex.FBConnect.FacebookMgr;
import com.fenvimex.gamelauncher.GameLauncherManager;
import com.fenvimex.japanlife.FenvimexAdColonyVideoListener;
import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.GameRenderer;
import com.fenvimex.japanlife.PhoneUtil;
import com.fenvimex.japanlife.PromoImageDownloader;
import com.fenvimex.japanlife.c2dm.C2DMReceiver;
import com.fenvimex.japanlife.contacts.ContactManager;
import com.fenvimex.japanlife.data.FileManager;
import com.fenvimex.japanlife.payment.gfan.GFanManager;
import com.fenvimex.japanlife.payment.paypal.PayPalManager;
import com.fenvimex.ntwitter.TwitterMgr;
import com.fenvimex.util.ExternalStorageManager;
import com.fenvimex.util.FileDownloaderTask;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Beyond the logging, only two of these shadows give the engine an answer: IfDefined reports
 * whether its name is in EngineLog.defines, and surfaceResumed always returns true. SetReadData
 * logs a copy of just the first n bytes of data, so the logged array has length n.
 */
public final class EngineShadows
{
	@Implements(GameActivity.class)
	public static class Game extends ShadowActivity
	{
		@Implementation protected static void ResumePausedGame() { EngineLog.add("ResumePausedGame"); }
		@Implementation protected static void ResumeInterruptGame() { EngineLog.add("ResumeInterruptGame"); }
		@Implementation protected static void AndroidSMSCallback(boolean b) { EngineLog.add("AndroidSMSCallback", b); }
		@Implementation protected static boolean IfDefined(String s) { return EngineLog.defines.contains(s); }
	}

	@Implements(GameRenderer.class)
	public static class Renderer
	{
		@Implementation protected static void surfaceCreated() { EngineLog.add("surfaceCreated"); }
		@Implementation protected static void destroy() { EngineLog.add("destroy"); }
		@Implementation protected static void surfaceChanged(int w, int h, boolean r) { EngineLog.add("surfaceChanged", w, h, r); }
		@Implementation protected static void drawFrame() { EngineLog.add("drawFrame"); }
		@Implementation protected static void touchDown(float x, float y, int i) { EngineLog.add("touchDown", x, y, i); }
		@Implementation protected static void touchMove(float x, float y, int i) { EngineLog.add("touchMove", x, y, i); }
		@Implementation protected static void touchUp(float x, float y, int i) { EngineLog.add("touchUp", x, y, i); }
		@Implementation protected static boolean surfaceResumed() { EngineLog.add("surfaceResumed"); return true; }
	}

	@Implements(PhoneUtil.class)
	public static class Phone
	{
		@Implementation protected static void SetPhoneUniqueID(String s) { EngineLog.add("SetPhoneUniqueID", s); }
		@Implementation protected static void SetTelephonyID(String s) { EngineLog.add("SetTelephonyID", s); }
		@Implementation protected static void SetModel(String s) { EngineLog.add("SetModel", s); }
		@Implementation protected static void SetOSVersion(String s) { EngineLog.add("SetOSVersion", s); }
		@Implementation protected static void SetLanguage(String s) { EngineLog.add("SetLanguage", s); }
		@Implementation protected static void SetGMT(String s) { EngineLog.add("SetGMT", s); }
	}

	@Implements(FileManager.class)
	public static class Files
	{
		@Implementation protected void SetReadData(byte[] data, int n) { EngineLog.add("SetReadData", Arrays.copyOf(data, n), n); }
	}

	@Implements(FileDownloaderTask.class)
	public static class Download
	{
		@Implementation protected static void FileDownloadCallback(int code, int id) { EngineLog.add("FileDownloadCallback", code, id); }
		@Implementation protected static void UpdateProgress(int total) { EngineLog.add("UpdateProgress", total); }
	}

	@Implements(ExternalStorageManager.class)
	public static class Storage extends ShadowBroadcastReceiver
	{
		@Implementation protected static void SetMounted(boolean b) { EngineLog.add("SetMounted", b); }
	}

	@Implements(PromoImageDownloader.class)
	public static class PromoImage
	{
		@Implementation protected static void onDownloadSucceed() { EngineLog.add("onDownloadSucceed"); }
		@Implementation protected static void onDownloadFailed() { EngineLog.add("onDownloadFailed"); }
	}

	@Implements(FenvimexAdColonyVideoListener.class)
	public static class AdColony
	{
		@Implementation protected static void VideoEnd(int type, int amount) { EngineLog.add("VideoEnd", type, amount); }
	}

	@Implements(PayPalManager.class)
	public static class PayPal
	{
		@Implementation protected static void OnPaypalReceivePaymentInfo(int type, int n) { EngineLog.add("OnPaypalReceivePaymentInfo", type, n); }
		@Implementation protected static void OnPaypalPaymentError(int code, String key, String msg) { EngineLog.add("OnPaypalPaymentError", code, key, msg); }
	}

	@Implements(ContactManager.class)
	public static class Contacts
	{
		@Implementation protected void OnLoadPhoneBook(String name, int type, String number) { EngineLog.add("OnLoadPhoneBook", name, type, number); }
	}

	@Implements(C2DMReceiver.class)
	public static class Push extends ShadowBroadcastReceiver
	{
		@Implementation protected void PostRegistrationID(String id) { EngineLog.add("PostRegistrationID", id); }
		@Implementation protected void OnReceiveNotification(int type) { EngineLog.add("OnReceiveNotification", type); }
	}

	@Implements(TwitterMgr.class)
	public static class Twitter
	{
		@Implementation protected static void TwitterCallback(int fp, int param, boolean ok) { EngineLog.add("TwitterCallback", fp, param, ok); }
	}

	@Implements(FacebookMgr.class)
	public static class Facebook
	{
		@Implementation protected static void FBCallback(int code) { EngineLog.add("FBCallback", code); }
		@Implementation protected static void FBUserManagerRelease() { EngineLog.add("FBUserManagerRelease"); }
		@Implementation protected static void FBUserManagerAddUser(long id, String name) { EngineLog.add("FBUserManagerAddUser", id, name); }
		@Implementation protected static void FBUserManagerFinishAdding() { EngineLog.add("FBUserManagerFinishAdding"); }
		@Implementation protected static void FBGetPictureCallback(int code, int fp, long id) { EngineLog.add("FBGetPictureCallback", code, fp, id); }
		@Implementation protected static void FBGetPictureFromURLCallback(int code, int fp, int param) { EngineLog.add("FBGetPictureFromURLCallback", code, fp, param); }
	}

	@Implements(GFanManager.class)
	public static class GFan extends ShadowActivity
	{
		@Implementation protected static void OnGFanResult(int request, int result) { EngineLog.add("OnGFanResult", request, result); }
	}

	@Implements(GameLauncherManager.class)
	public static class Launcher
	{
		@Implementation protected static void RevealMenu() { EngineLog.add("RevealMenu"); }
	}
}
