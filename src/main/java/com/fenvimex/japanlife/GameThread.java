/*
 * Paces redraws at about 60 per second by calling the renderer's CallRedraw from its own loop, so
 * SetMaster must be called before start. Between frames the thread sleeps, and when frozen it
 * waits on lock until setFreeze(false) or finish wakes it.
 */
package com.fenvimex.japanlife;

import java.util.concurrent.TimeUnit;

public class GameThread extends Thread
{
	/**
	 * floor(1e9 / 60) gives 16,666,666 ns per frame.
	 */
	private static final long DEFAULT_DRAW_FREQUENCY = (long) Math.floor(TimeUnit.SECONDS.toNanos(1) / 60.0);
	
	private static final long NO_DRAW_FREQUENCY = Long.MAX_VALUE;

	private GameRenderer mMaster;

	private volatile boolean mLoop = true;

	private long frequency = DEFAULT_DRAW_FREQUENCY;

	final private Object lock = new Object();

	public void SetMaster(GameRenderer cMaster)
	{
		mMaster = cMaster;
	}

	@Override
	public void run()
	{
		long lastTime = System.nanoTime();
		long currTime;
		long elapsedTime;

		while (mLoop) {
			currTime = System.nanoTime();
			elapsedTime = currTime - lastTime;

			if (elapsedTime > frequency) {
				lastTime = currTime;

				mMaster.CallRedraw();
			} else {
				synchronized (lock) {
					if (frequency == NO_DRAW_FREQUENCY) {
						//Locking the thread
						try {
							lock.wait();
						} catch (Throwable t) {

						}
						// Loops back so that mLoop and the frequency are checked again; finish
						// relies on this to end a frozen thread.
						continue;
					}
				}
				//Not locking but just sleep at a low frequency
				try {
					TimeUnit.NANOSECONDS.sleep(DEFAULT_DRAW_FREQUENCY - elapsedTime);
				} catch (Throwable t) {
				}
			}
		}

		JLogger.d("Studio","(GameThread)end thread loop");
	}

	public void finish()
	{
		JLogger.d("Studio","(GameThread)finish");
		
		mLoop = false;
		
		setFreeze(false);
	}
	
	public void setFreeze(boolean freeze)
	{
		synchronized (lock)
		{
			if ( freeze )
			{
				frequency = NO_DRAW_FREQUENCY;
			}
			else
			{
				frequency = DEFAULT_DRAW_FREQUENCY;
				lock.notify();
			}
		}
	}
}
