/*
 * Checks LauncherWebView: getInstance returns the same view for the same activity, and preloadUrl
 * loads the page. addView puts the view alone into the activity's launcherLayout at 73x73,
 * hideView and showView toggle visibility, and a touch-down sends RevealMenu to the engine. A
 * relaunched activity gets a view placed in its own layout.
 */
package com.fenvimex.gamelauncher;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.R;

import host.Device;
import host.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherWebViewTest
{
	@Test
	public void launcherViewLoadsSitsInLayoutAndRevealsMenuOnTouch() throws Exception
	{
		GameActivity game = Device.launch().get();
		LinearLayout layout = game.findViewById(R.id.launcherLayout);
		// The placeholder child shows that addView clears the layout: afterwards it holds exactly
		// one child.
		layout.addView(new View(game));

		LauncherWebView view = LauncherWebView.getInstance(game);
		assertSame(view, LauncherWebView.getInstance(game));
		view.preloadUrl("http://cdn-b.example/launcher.html");
		assertEquals("http://cdn-b.example/launcher.html", shadowOf(view).getLastLoadedUrl());

		view.addView();
		assertEquals(1, layout.getChildCount());
		assertSame(view, layout.getChildAt(0));
		assertEquals(73, view.getLayoutParams().width);
		assertEquals(73, view.getLayoutParams().height);
		view.hideView();
		assertEquals(View.INVISIBLE, view.getVisibility());
		view.showView();
		assertEquals(View.VISIBLE, view.getVisibility());

		// A single ACTION_DOWN at (5, 5) is enough to produce one RevealMenu.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		assertEquals(1, EngineLog.calls("RevealMenu").size());

		// A relaunched game gets a view in its own layout.
		GameActivity relaunched = Device.launch().get();
		LauncherWebView second = LauncherWebView.getInstance(relaunched);
		second.addView();
		assertSame(second, ((LinearLayout) relaunched.findViewById(R.id.launcherLayout)).getChildAt(0));
	}
}
