/*
 * Launches GameActivity and runs two GL frames, then checks that the engine saw one
 * surfaceCreated, a surfaceChanged with 1280, 720 and false, and at least one drawFrame. It also
 * checks that a touch-down on the main GL view reaches the engine as touchDown with x, y and 0.
 */
package com.fenvimex.japanlife;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import host.Device;
import host.EngineLog;
import host.StartGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	@Test
	public void startFromLauncherDrawsFramesAndPassesTouches()
	{
		ActivityController<GameActivity> game = Device.launch();
		StartGame.glFrames(StartGame.renderer(game.get()), 2);
		assertEquals(1, EngineLog.calls("surfaceCreated").size());
		assertEquals("surfaceChanged(1280, 720, false)", EngineLog.calls("surfaceChanged").get(0).toString());
		assertFalse(EngineLog.calls("drawFrame").isEmpty());

		GLSurfaceView view = game.get().findViewById(R.id.main);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		assertEquals("touchDown(12.0, 34.0, 0)", EngineLog.calls("touchDown").get(0).toString());
	}
}
