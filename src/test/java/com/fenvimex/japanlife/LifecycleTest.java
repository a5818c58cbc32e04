/*
 * Drives GameActivity through pause, resume, restart and destroy, and checks the effects. These
 * cover the game thread in GameRenderer, background music, the Localytics session, FileManager
 * handles and the storage receiver. Private state is read by reflection: the renderer's
 * m_cGameThread and the GL thread's mRequestRender flag. Pausing ends the game thread, pauses
 * music, closes the session and stops drawing. Resume and restart produce the engine call
 * sequences asserted below. The second test checks that freezing stops redraw requests and that a
 * game thread paused right after it starts ends.
 */
package com.fenvimex.japanlife;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.fenvimex.japanlife.data.FileManager;
import com.fenvimex.localytics.FenvimexLocalytics;
import com.fenvimex.util.ExternalStorageManager;
import com.localytics.android.LocalyticsSession;

import host.Device;
import host.EngineLog;
import host.StartGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	private static Thread gameThread(GameRenderer renderer)
	{
		return ReflectionHelpers.getField(renderer, "m_cGameThread");
	}

	/** Whether the game thread asks the GL view for a frame (kept by the view: no surface here) once the clock moves on. */
	private static boolean redraws(GLSurfaceView view) throws InterruptedException
	{
		Object glThread = ReflectionHelpers.getField(view, "mGLThread");
		// The flag is reset and then polled up to 50 times; each round advances the looper 20 ms
		// and sleeps 20 ms, about one second in all.
		ReflectionHelpers.setField(glThread, "mRequestRender", false);
		for (int i = 0; i < 50 && !(Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return ReflectionHelpers.getField(glThread, "mRequestRender");
	}

	@Test
	public void pauseResumeStopAndDestroy() throws Exception
	{
		ActivityController<GameActivity> game = Device.launch();
		GameRenderer renderer = StartGame.renderer(game.get());
		StartGame.glFrames(renderer, 1);
		SoundManager.playBgm();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer bgm = ReflectionHelpers.<MediaPlayer[]>getStaticField(SoundManager.class, "mBgmPlayer")[0];
		LocalyticsSession session = ReflectionHelpers.getField(FenvimexLocalytics.getInstance(), "m_pSession");
		Thread running = gameThread(renderer);

		game.pause();
		// A bounded join, so a thread that failed to stop fails the assertion instead of hanging
		// the test.
		running.join(1000);
		assertFalse(running.isAlive());
		assertTrue(game.get().isPaused());
		assertEquals(State.PAUSED, shadowOf(bgm).getState());
		assertFalse(session.isOpen());
		EngineLog.clear();
		// A paused renderer draws nothing.
		renderer.onDrawFrame(null);
		assertTrue(EngineLog.calls("drawFrame").isEmpty());

		game.resume();
		StartGame.glFrames(renderer, 1);
		assertEquals("surfaceResumed()\nResumeInterruptGame()\nsurfaceChanged(1280, 720, false)\ndrawFrame()\n", EngineLog.print());
		assertEquals(State.STARTED, shadowOf(bgm).getState());
		assertTrue(session.isOpen());

		EngineLog.clear();
		game.pause().stop().restart().start().resume();
		StartGame.glFrames(renderer, 1);
		// A stop and restart adds ResumePausedGame before ResumeInterruptGame, which a plain pause
		// and resume does not send.
		assertEquals("surfaceResumed()\nResumePausedGame()\nResumeInterruptGame()\nsurfaceChanged(1280, 720, false)\ndrawFrame()\n", EngineLog.print());

		// Mode 2 opens for writing; after destroy the same handle must refuse writes.
		int file = FileManager.getInstance().FileOpen("lifecycle.dat", 2);
		game.pause().stop().destroy();
		assertEquals(1, EngineLog.calls("destroy").size());
		assertEquals(State.END, shadowOf(bgm).getState());
		assertFalse(FileManager.getInstance().FileWrite(new byte[1], 1, file));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver() instanceof ExternalStorageManager));
		// Destroy also clears the game thread field.
		assertNull(gameThread(renderer));
	}

	@Test
	public void freezeAndQuickPauseOfTheGameThread() throws Exception
	{
		ActivityController<GameActivity> game = Device.launch();
		GameRenderer renderer = StartGame.renderer(game.get());
		GLSurfaceView view = game.get().findViewById(R.id.main);
		StartGame.glFrames(renderer, 1);
		assertTrue(redraws(view));
		renderer.setFreeze(true);
		Thread thread = gameThread(renderer);
		// Waits until the frozen thread is WAITING, so the redraw check cannot catch a frame
		// requested just before the freeze.
		for (int i = 0; i < 50 && thread.getState() != Thread.State.WAITING; i++)
			Thread.sleep(20);
		assertFalse(redraws(view));
		renderer.setFreeze(false);
		assertTrue(redraws(view));

		game.pause();
		// onResumeGame starts a new game thread, and the immediate onPauseGame must still end it.
		renderer.onResumeGame();
		thread = gameThread(renderer);
		renderer.onPauseGame();
		thread.join(1000);
		assertFalse("a game thread paused as soon as it is started ends", thread.isAlive());
		game.stop().destroy();
	}
}
