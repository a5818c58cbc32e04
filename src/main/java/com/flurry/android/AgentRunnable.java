package com.flurry.android;

import android.content.Context;

/**
 * Runs the agent's pending initialization for a context, then its follow-up step.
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
        if(!agent.q_2)
        {
            FlurryAgent.access$2900(agent, context);
        }
        FlurryAgent.access$6500(agent, context, force);
    }
}
