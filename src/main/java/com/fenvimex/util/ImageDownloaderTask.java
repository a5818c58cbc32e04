/*
 * Fetches an image over HTTP on the calling thread, decodes it into a Bitmap and reports the
 * outcome through ImageDownloaderListener. The connection is closed in the finally block, after
 * whichever listener callback has run.
 */
package com.fenvimex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvimex.japanlife.JLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloaderTask
{
    ///////////////////////////// Public Methods
    /**
     * Downloads the file from the URL
     */
    public void StartDownload(String fileUrl, ImageDownloaderListener listener)
    {
        // Blocks until the whole response is read and decoded, so it must not run on the UI
        // thread, where Android rejects network work with NetworkOnMainThreadException.
        HttpURLConnection conn = null;
        try
        {
            URL cDownloadUrl = new URL(fileUrl);
            conn = (HttpURLConnection) cDownloadUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            // decodeStream returns null when the data cannot be decoded, so onComplete may receive
            // null instead of an error callback.
            Bitmap bmImg = BitmapFactory.decodeStream(is);

            listener.onComplete(bmImg);
        }
        catch (MalformedURLException e)
        {
            JLogger.e("Fenvimex", e.toString());
            listener.onMalformedURLException(e);
        }
        catch (IOException e)
        {
            JLogger.e("Fenvimex", e.toString());
            listener.onIOException(e);
        }
        finally
        {
            // conn is still null only if the URL was malformed or openConnection threw.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }


    /** Resource downloader callbacks */
    public interface ImageDownloaderListener
    {
        void onComplete(Bitmap cBitmap);
        void onMalformedURLException(MalformedURLException e);
        void onIOException(IOException e);
    }
}
