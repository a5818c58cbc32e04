// Stand-in for the Flurry SDK's FlurryAgent: only the two steps AgentRunnable runs (initialise, start a session); no server.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	/**
	 * True once the agent is initialised.
	 */
	public boolean q_2 = false;
	/**
	 * Sessions started, and the context of the last one.
	 */
	public int sessionCount = 0;
	public Context sessionContext = null;

	static void access$2900(FlurryAgent agent, Context context)
	{
		agent.q_2 = true;
	}

	static void access$6500(FlurryAgent agent, Context context, boolean force)
	{
		agent.sessionCount++;
		agent.sessionContext = context;
	}
}
