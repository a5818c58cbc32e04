/*
 * Downloads an image from a URL on a background thread, stores it as a PNG in the app's private
 * files, and reports the outcome to native code through onDownloadSucceed or onDownloadFailed.
 * Init must run first: it stores the Activity that every file helper uses and calls nativeInit.
 * GetPromoImageRawdata later reads a saved file back and returns it as PNG bytes.
 */
package com.fenvimex.japanlife;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PromoImageDownloader {

    private static final String LOG_TAG = "IngamePromo";
    /**
     * Init must have run before any download or GetPromoImageRawdata call, since every file read
     * and write goes through this field.
     */
    private static Activity sContext = null;
    
    public static void Init(Activity context) {
        sContext = context;
        PromoImageDownloader.nativeInit();
    }

    public static void StartDownloading(final String url, final String saveFileName) {
        try {        
            // The native callbacks run on this worker thread, not on the caller's thread; the
            // surrounding catch covers only creating and starting the thread, not anything thrown
            // inside run.
            new Thread() {
                public void run() 
                {
                    JLogger.d(LOG_TAG, "sending loading request: " + url);
                    Bitmap bmImg = PromoImageDownloader.getImageFromURL(url);
    
                    // A null bitmap covers network errors and response bodies that do not decode
                    // as an image.
                    if (bmImg == null)
                    {
                        JLogger.e(LOG_TAG, "Invalid bitmap object returned.");
                        onDownloadFailed();
                    }
                    else
                    {
                        // Only a decoded bitmap gets here, and a failed write still reports
                        // failure to native code.
                        boolean succeed = writeImageToFile(bmImg, saveFileName); 
                        if (succeed) {
                            JLogger.e(LOG_TAG, "Succeed in writing to file.");
                            onDownloadSucceed();
                        }
                        else {
                            JLogger.e(LOG_TAG, "Failed to write to file.");
                            onDownloadFailed();
                        }
                    }
                }
            }.start();
        
        }
        catch(Exception e)
        {
            JLogger.e(LOG_TAG, e.getClass().getName() + " > " + e.getMessage());
        }
    }
    
    /**
     * Decodes the saved file and re-encodes it as PNG bytes. Returns null when the file does not
     * exist or does not decode.
     */
    public static byte[] GetPromoImageRawdata(String saveFileName) {
        byte[] rawdata = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it lands in
            // the catch and null is returned.
            FileInputStream fis = sContext.openFileInput(saveFileName);
            Bitmap picProfile = BitmapFactory.decodeStream(fis);
            fis.close();
            if (picProfile != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
                // The file is decoded and re-encoded rather than copied as raw bytes; PNG is
                // lossless, so the quality value of 100 is ignored.
                picProfile.compress(Bitmap.CompressFormat.PNG, 100, stream);
                JLogger.e(LOG_TAG, "Succeed in getting promoimage raw data");
                rawdata = stream.toByteArray();
            }
        } catch (IOException e) {
            JLogger.e(LOG_TAG, "Failed to get promoimage raw data");
        }
        
        return rawdata;
    }
    
    private static Bitmap getImageFromURL(String url)
    {
        Bitmap bitmap = null;
        
        HttpGet httpRequest;
                
        try {
            
            httpRequest = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            // The status code is not checked, so any response body is decoded; a body that is not
            // an image decodes to null and the method returns null.
            HttpResponse response = httpclient.execute(httpRequest);
            
            if(response != null)
            {
                Bitmap bmImg = null;
                
                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufHttpEntity = null;
                try {
                    // Reads the whole body into memory before decoding.
                    bufHttpEntity = new BufferedHttpEntity(entity);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returns the bitmap that is still null.
                    return bitmap;
                }
                InputStream instream = null;
                try {
                    instream = bufHttpEntity.getContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                bmImg = BitmapFactory.decodeStream(instream);
                
                if(bmImg != null)
                {
                    JLogger.d(LOG_TAG, "onComplete, width:" + bmImg.getWidth() + " height:" + bmImg.getHeight());
                    bitmap = bmImg;
                }
            }            

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }

    private static boolean writeImageToFile(Bitmap bmImg, String filename)
    {
        boolean succeed = false;
        try
        {
            // MODE_PRIVATE replaces any existing file of the same name.
            FileOutputStream fos = sContext.openFileOutput(filename, Context.MODE_PRIVATE);
            try
            {
                // compress returns false when encoding fails; that value becomes the result, and
                // the stream is still flushed and closed.
                succeed = bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if(succeed == false)
                {
                    JLogger.e(LOG_TAG, "Unable to save to png!!!!!!!!!!!!!");
                }
                fos.flush();
            }
            finally
            {
                // Runs even when compress or flush throws, so the stream is closed before the
                // catch below logs.
                fos.close();
            }
            
            return succeed;
        } 
        catch (FileNotFoundException e)
        {
            JLogger.e(LOG_TAG, "FileNotFoundException Failed to save the image:" + e);
        } 
        catch (IOException e)
        {
            JLogger.e(LOG_TAG, "IOException Failed to save the image:" + e);
        }
        return succeed;
    }
    
    //native
    public static native void nativeInit();
    /**
     * Called from the download thread, after the PNG has been written.
     */
    public static native void onDownloadSucceed();
    public static native void onDownloadFailed();


}
