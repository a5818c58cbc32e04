/*
 * Wraps one agent, context and force flag so the session start can run on whatever thread executes
 * it.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Runs the agent's pending initialization for a context, then starts its session.
 */
final class AgentRunnable implements Runnable
{
    private FlurryAgent agent;
    private boolean     force;
    private Context     context;

    AgentRunnable(FlurryAgent agent, Context context, boolean force)
    {
        this.agent = agent;
        this.context = context;
        this.force = force;
    }

    public final void run()
    {
        if(!agent.initialized)
        {
            FlurryAgent.initialize(agent, context);
        }
        // Runs whether or not initialization was needed, and force is passed through unchanged.
        FlurryAgent.startSession(agent, context, force);
    }
}
