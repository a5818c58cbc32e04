/*
 * Keeps a single shared WebView for the current activity, loads a URL into it, places it in the
 * activity's launcherLayout and shows or hides it. getInstance replaces the view when a different
 * activity asks for it. The activity passed must be a GameActivity, since the constructor casts to
 * it.
 */
package com.fenvimex.gamelauncher;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenvimex.japanlife.GameActivity;
import com.fenvimex.japanlife.JLogger;
import com.fenvimex.japanlife.R;

public class LauncherWebView extends WebView
{
	private static LauncherWebView s_cInstance = null;
	private Activity m_pGameActivity = null;
	private String m_szUrl = null;	

	private LauncherWebView(Context pContext)
	{		
		super(pContext);

		m_pGameActivity = (GameActivity)pContext;		
	}

	public static LauncherWebView getInstance(Activity pActivity)
	{
		// A new activity (e.g. after a relaunch) gets a new view, bound to it.
		if(s_cInstance == null || s_cInstance.m_pGameActivity != pActivity)
		{
			s_cInstance = new LauncherWebView(pActivity);
		}
		return s_cInstance;
	}

	public void preloadUrl(String szUrl)
	{	
		if(m_pGameActivity == null){
			JLogger.e("StudioLauncher", "Activity is NULL! Have you called Initialize?");			
		}
		else
		{
			m_szUrl = szUrl;
			LauncherWebView.this.loadUrl(szUrl);				
		}
	}

	public void addView()
	{
		// add the web view to linear layout
		LinearLayout cLauncherLayout = m_pGameActivity.findViewById(R.id.launcherLayout);		
		// Clears the layout first, because re-adding this view while it is still the layout's
		// child would otherwise throw.
		cLauncherLayout.removeAllViews();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(73, 73);
		cLauncherLayout.addView(LauncherWebView.this,p);								
	}

	public void showView()
	{
		this.setVisibility(View.VISIBLE);
	}

	public void hideView()
	{
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Every touch is consumed here and only reveals the launcher menu, so the page itself never
	 * gets touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent m)
	{
		GameLauncherManager.RevealMenu();
		return true;
	}
}
