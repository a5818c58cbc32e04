/*
 * Loads the native engine library, builds the GL view with GameRenderer as both its renderer and
 * its touch listener, and starts every platform helper the engine uses. The activity's lifecycle
 * is passed on to the renderer, SoundManager, Localytics and the other services. Static accessors
 * give code that has no context the current activity and its MobilePay, and the native methods are
 * the engine's entry points.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import com.AliPay.android.MobilePay;
import com.fenvimex.FBConnect.FacebookMgr;
import com.fenvimex.gamelauncher.BrowserBuilder;
import com.fenvimex.gamelauncher.GamePromo;
import com.fenvimex.japanlife.c2dm.C2DMManager;
import com.fenvimex.japanlife.c2dm.C2DMReceiver;
import com.fenvimex.japanlife.contacts.ContactManager;
import com.fenvimex.japanlife.contacts.EmailSender;
import com.fenvimex.japanlife.data.FileManager;
import com.fenvimex.japanlife.data.SharedPref;
import com.fenvimex.localytics.FenvimexLocalytics;
import com.fenvimex.ntwitter.TwitterMgr;
import com.fenvimex.util.ExternalStorageManager;
import com.fenvimex.util.FileDownloaderTask;
import com.tapjoy.TapjoyConnect;

/**
 * The game's only screen: loads the engine, shows the GL view and sets up every platform service
 * that the engine calls through JNI. Its lifecycle is handed on to the renderer and the services.
 */
public class GameActivity extends Activity
{
	static
	{
		// Runs once, when the class is first loaded, so the native methods below are bound before
		// onCreate or any static call reaches them.
		System.loadLibrary("japanlife");
	}

	// Engine entry points
	public static native void ResumePausedGame();
	public static native void ResumeInterruptGame();
	public static native boolean IfDefined(String szDefine);
	public static native void AndroidSMSCallback(boolean bSuccess);

	/**
	 * Set by each onCreate, so it holds the newest activity; getContext returns null until the
	 * first onCreate.
	 */
	private static GameActivity s_cInstance = null;
	/**
	 * Built in onCreate from the layout's AliPayWeb and AliPayQuit views; getMobilePay returns
	 * null before that.
	 */
	private static MobilePay s_cMobilePay = null;

	private GLSurfaceView m_cGLView = null;
	private GameRenderer m_cRenderer = null;
	private ExternalStorageManager m_cStorageManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_cInstance = this;
		setContentView(R.layout.main);

		// The engine draws when asked: CallRedraw requests each frame.
		m_cRenderer = new GameRenderer(this);
		m_cGLView = findViewById(R.id.main);
		m_cGLView.setRenderer(m_cRenderer);
		m_cGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		m_cGLView.setOnTouchListener(m_cRenderer);

		PhoneUtil.Initialize(this);
		SharedPref.Initialize(this);
		FileManager.getInstance().Initialize(this);
		StatusNotificationManager.getInstance().Initialize(this);
		StatusNotificationManager.getInstance().SetSystemService(getSystemService(Context.NOTIFICATION_SERVICE), getPackageManager());
		HTTPManager.nativeInit();
		C2DMManager.nativeInit();
		C2DMManager.getInstance().Initialize(this);
		C2DMReceiver.getInstance().Initialize(this);
		FileDownloaderTask.nativeInit();
		ContactManager.getInstance().Initialize(this);
		EmailSender.getInstance().Initialize(this);
		FenvimexLocalytics.getInstance().Initialize(this);
		FenvimexLocalytics.StartSession();
		SoundManager.initSounds(this);
		PromoImageDownloader.Init(this);
		FacebookMgr.Initialise(this);
		TwitterMgr.Initialise(this);
		FenvimexTapjoyListener.Initialize(this);
		FenvimexAdColonyVideoListener.Initialize(this);
		// The listener must exist before Initialize hands it to the SDK.
		FenvimexMetapsListener.getInstance();
		FenvimexMetapsListener.Initialize(this);

		// Latch the SD card state at start-up, so that register reports it to the engine.
		ExternalStorageManager.CheckExternalStorageStateWriteable();
		m_cStorageManager = new ExternalStorageManager();
		m_cStorageManager.register(this);

		s_cMobilePay = new MobilePay(this, R.id.AliPayWeb, R.id.AliPayQuit);
		// GamePromo runs on a new thread started here, off the UI thread.
		new Thread(new GamePromo(this, new BrowserBuilder())).start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The renderer hears of the pause before m_cGLView.onPause stops the view's rendering
		// thread; onResume restarts the view first and resumes the game after.
		m_cRenderer.onActivityPaused();
		m_cRenderer.onPauseGame();
		m_cGLView.onPause();
		SoundManager.onPause();
		FenvimexLocalytics.PauseSession();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_cGLView.onResume();
		m_cRenderer.onResumeGame();
		SoundManager.onResume();
		FenvimexLocalytics.ResumeSession();
		// Each resume asks Tapjoy for the user's points, with FenvimexTapjoyListener as the
		// notifier for the answer.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(FenvimexTapjoyListener.getInstance());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		m_cRenderer.onActivityStopped();
	}

	@Override
	protected void onDestroy()
	{
		// Services shut down before super.onDestroy; unregister pairs with the register call made
		// in onCreate.
		m_cRenderer.onDestroy();
		SoundManager.cleanup();
		FenvimexLocalytics.CloseSession();
		FileManager.getInstance().shutdown();
		m_cStorageManager.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to FacebookMgr.AuthorizeCallback; nothing
		// is filtered here.
		FacebookMgr.AuthorizeCallback(requestCode, resultCode, data);
	}

	public static Context getContext()
	{
		return s_cInstance;
	}

	public static MobilePay getMobilePay()
	{
		return s_cMobilePay;
	}

	public static boolean IsAmazonKindle()
	{
		// The manufacturer check ignores case but the model prefixes do not: "AMAZON" with model
		// "KFTT" gives true, "Amazon" with "Kindle Fire" gives true, and "Amazon" with "kfot"
		// gives false.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"));
	}

	public boolean isPaused()
	{
		return m_cRenderer.isPaused();
	}

	public void CallRedraw()
	{
		// requestRender may be called from any thread; with RENDERMODE_WHEN_DIRTY no frame is
		// drawn until it is called.
		m_cGLView.requestRender();
	}
}
