// Stand-in for the Flurry SDK's FlurryAgent: only the two steps AgentRunnable runs (initialise, and start a session, which keeps nothing); no server.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	/**
	 * True once the agent is initialised.
	 */
	public boolean initialized = false;

	static void initialize(FlurryAgent agent, Context context)
	{
		agent.initialized = true;
	}

	static void startSession(FlurryAgent agent, Context context, boolean force)
	{
	}
}
