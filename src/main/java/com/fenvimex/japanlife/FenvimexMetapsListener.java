/*
 * Sets up the Metaps SDK, opens its offer wall, and stores earned points where other code can read
 * them. Initialize keeps the activity for the other methods and registers whatever the instance
 * field holds at that moment, which is null unless getInstance ran earlier. It then sends an
 * install report, and any SDK failure is only logged. retrieve writes the reported points to
 * shared preferences, replacing the previous value. finalizeOnError shows the failure reason in a
 * toast.
 */
package com.fenvimex.japanlife;

import android.content.SharedPreferences;
import android.widget.Toast;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class FenvimexMetapsListener implements Receiver
{
    private static GameActivity activity = null;
    private static FenvimexMetapsListener instance = null;
    private static boolean isDebug = false;
    private static String APP_ID = "YOUR_METAPS_APP_ID";
    private static String SCENALIO = "JapanLife_1_3_4";

	public static void Initialize(GameActivity activity)
	{
		FenvimexMetapsListener.activity = activity;

        try
        {
            // The last argument passes 1 when isDebug is set and 0 otherwise, and isDebug is never
            // changed here.
            Factory.initialize(activity, instance, APP_ID, isDebug ? 1 : 0);
            Factory.runInstallReport();
        }
        catch(Exception e)
        {
            JLogger.e("Metaps", ""+e.getMessage());
        }
	}

	
    public static FenvimexMetapsListener getInstance() 
    {
        if(instance == null) 
        {
            instance = new FenvimexMetapsListener();
        }
        return instance;
    }

    public void goMetapsOfferWall(String userId)
    {
        try
        {
            // A failure opening the wall prints the stack trace and shows the exception message as
            // a long toast.
            Factory.launchOfferWall(activity, userId, SCENALIO);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores iPoints under "metaps.credit" in the same preferences file that the Tapjoy listener
     * uses, overwriting rather than adding. For example, 30 then 20 leaves 20. commit writes
     * synchronously before true is returned.
     */
    public boolean retrieve(int iPoints, Offer offer)
    {
        JLogger.e("Metaps", "retrieved: "+iPoints);
		SharedPreferences pref = activity.getSharedPreferences("com.fenvimex.japanlife.d14m0nd5",0);
        SharedPreferences.Editor edit = pref.edit();
		edit.putInt("metaps.credit", iPoints);
		edit.commit();
        return true;
    }

    public boolean finalizeOnError(Offer offer)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(offer.getAppName()).append(" : ");

        // If an application that was already installed was selected
        if(201 == offer.getStatus())
        {
            buf.append("Achievement failed because: already installed by other Applications");
        }
        else
            buf.append("Unable to confirm achievement within assigned time limit").append(offer.getStatus()).append(" : ").append(offer.getErrorCode());
        
        Toast toast = Toast.makeText(GameActivity.getContext(), buf.toString(), Toast.LENGTH_LONG);
        toast.show();
        return true;
    }
}
