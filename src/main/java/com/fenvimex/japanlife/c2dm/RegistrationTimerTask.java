/*
 * Runs once when its timer fires, logging and asking the C2DM manager singleton to register again
 * if it exists.
 */
package com.fenvimex.japanlife.c2dm;

import com.fenvimex.japanlife.JLogger;

import java.util.TimerTask;

class RegistrationTimerTask extends TimerTask {

	@Override
	public void run()
	{
		JLogger.e("C2DMReceiver", "Retrying C2DM registration.");
		
		if (C2DMManager.getInstance() != null)
			C2DMManager.getInstance().register();
	}
}
