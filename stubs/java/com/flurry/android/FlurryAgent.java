// Stand-in for the Flurry SDK's FlurryAgent: only the two steps AgentRunnable runs (initialise, and start a session, which keeps nothing); no server.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	/**
	 * True once the agent is initialised.
	 */
	public boolean q_2 = false;

	static void access$2900(FlurryAgent agent, Context context)
	{
		agent.q_2 = true;
	}

	static void access$6500(FlurryAgent agent, Context context, boolean force)
	{
	}
}
