// Stand-in for the Metaps SDK's Factory: keeps the set-up and the last offer-wall launch; no ad server, so no wall is shown.
package net.metaps.sdk;

import android.app.Activity;

public class Factory
{
	private static boolean initialized = false;
	private static Receiver receiver = null;
	private static boolean installReported = false;
	private static String lastUserId = null;
	private static String lastScenario = null;

	public static void initialize(Activity activity, Receiver receiver, String appId, int mode)
	{
		Factory.receiver = receiver;
		initialized = true;
	}

	public static void runInstallReport() throws Exception
	{
		if (!initialized)
			throw new Exception("Metaps SDK is not initialized");
		installReported = true;
	}

	/**
	 * Checks what the wall would need, then keeps the launch; nothing is shown.
	 */
	public static void launchOfferWall(Activity activity, String userId, String scenario) throws Exception
	{
		if (!initialized)
			throw new Exception("Metaps SDK is not initialized");
		if (receiver == null)
			throw new Exception("Metaps SDK has no Receiver");
		if (userId == null || userId.length() == 0)
			throw new Exception("Metaps offer wall needs a user id");
		lastUserId = userId;
		lastScenario = scenario;
	}

	public static boolean isInstallReported()
	{
		return installReported;
	}

	public static String getLastUserId()
	{
		return lastUserId;
	}

	public static String getLastScenario()
	{
		return lastScenario;
	}
}
