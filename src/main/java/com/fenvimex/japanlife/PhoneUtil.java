/*
 * Gathers device facts and passes them to native code through the static native setters.
 * Initialize computes each value with the getters and sends it across in one pass, while screen
 * dimensions are only stored on the Java side for GetScreenDimensions to return. GetHashedUniqueID
 * hashes the result of GenerateUniqueID once and caches it in a static field.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneUtil
{
    public static native void SetPhoneUniqueID(String id);
    public static native void SetTelephonyID(String id);
    public static native void SetModel(String model);
    public static native void SetOSVersion(String version);
    public static native void SetLanguage(String language);
    public static native void SetGMT(String gmt);

    /**
     * Holds "<width>x<height>", e.g. 1280 and 720 give "1280x720"; stays null until
     * SetScreenDimensions runs, which Initialize does not call.
     */
    private static String  m_szSize;
    
    public static void SetScreenDimensions(int nWidth, int nHeight)
    {
        m_szSize = nWidth + "x" + nHeight;
    }
    
    public static String GenerateUniqueID(Context cContext)
    {
        TelephonyManager cManager;
        String szDeviceID = null;

        cManager = (TelephonyManager)cContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (cManager != null) {
           szDeviceID = cManager.getDeviceId();
        }
        // No telephony device ID, fall back to the Android ID
        if (szDeviceID == null) {
            // Reached both when there is no telephony manager and when getDeviceId returned null.
            szDeviceID = android.provider.Settings.Secure.getString(cContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return szDeviceID;
    }
    
    /**
     * Null means not yet computed or the last attempt failed, so a failed hash is tried again on
     * the next call.
     */
    private static String m_szHashedID = null;
    public static String GetHashedUniqueID(Context cContext)
    {
        if (m_szHashedID == null)
        {
            String szUID = GenerateUniqueID(cContext);
            try
            {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte data[] = digest.digest(szUID.getBytes("UTF-8"));
                // Signum 1 keeps the number positive; toString(16) drops leading zeros, so a
                // digest starting with byte 0x0a gives a string beginning "a" that is shorter than
                // 64 hex digits.
                m_szHashedID = (new BigInteger(1, data)).toString(16);
            }
            catch (Exception e)
            {
                JLogger.e("Fenvimex", "PhoneUtil unable to hash!");
            }
        }
        
        return m_szHashedID;
    }

    public static String GetGMTDiff()
    {
        Calendar cCal = Calendar.getInstance();
        TimeZone cZone = cCal.getTimeZone();
        int offset = cZone.getRawOffset();

        // Integer division truncates toward zero and discards minutes: +5:30 is 19800000 ms,
        // giving 5 and "GMT+05:00"; -3:30 gives -3 and "GMT-03:00". getRawOffset also leaves out
        // daylight saving.
        int offsetHrs = offset / 1000 / 60 / 60;
        if (offsetHrs >= 0) {
            return String.format("GMT+%02d:00", offsetHrs);
        }
        return String.format("GMT-%02d:00", -offsetHrs);
    }

    public static String GetLanguage()
    {
        Locale cLocale = Locale.getDefault();
        
        // Locale.equals needs an exact language and country match, so zh_HK, for example, matches
        // none of these checks and ends as "en".
        if (cLocale.equals(Locale.CHINA) || 
                cLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return "zh-Hans";
        }
        else if (cLocale.equals(Locale.TAIWAN) || 
                cLocale.equals(Locale.TRADITIONAL_CHINESE) ||
                cLocale.equals(Locale.CHINESE)){
            // Bare "zh" (Locale.CHINESE) lands here, so Chinese with no country maps to the
            // traditional tag.
            return "zh-Hant";
        }
        else if (cLocale.equals(Locale.JAPAN) ||
                cLocale.equals(Locale.JAPANESE)) {
            return "ja";
        }
        else if (cLocale.equals(Locale.KOREA) ||
                cLocale.equals(Locale.KOREAN)) {
            return "ko";
        }
        else if (cLocale.getISO3Country().equalsIgnoreCase("tha") ||
                cLocale.getISO3Language().equalsIgnoreCase("tha")) {
            return "th";
        }
        
        return "en";
    }

    public static String GetModel()
    {
        return Build.MODEL;
    }

    public static String GetVersion()
    {
        return "" + Build.VERSION.SDK_INT;
    }

    public static String GetScreenDimensions()
    {
        return m_szSize;
    }
    
    public static void Initialize(Activity cActivity)
    {
        SetPhoneUniqueID(PhoneUtil.GenerateUniqueID(cActivity));
        PhoneUtil.SetModel(PhoneUtil.GetModel());
        PhoneUtil.SetLanguage(PhoneUtil.GetLanguage());
        PhoneUtil.SetGMT(PhoneUtil.GetGMTDiff());
        PhoneUtil.SetOSVersion(PhoneUtil.GetVersion());
        
        TelephonyManager cTelManager = (TelephonyManager)cActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // SetTelephonyID is called only when a manager exists, and it may receive null when
        // getDeviceId has no value.
        if (cTelManager != null)
        {
           String szTelephonyID = cTelManager.getDeviceId();
           PhoneUtil.SetTelephonyID(szTelephonyID);
        }
    }
}
