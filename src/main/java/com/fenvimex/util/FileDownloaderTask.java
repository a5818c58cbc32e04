/*
 * Downloads a URL to a local file on a new background thread and reports to native code.
 * UpdateProgress gets the running byte count after each chunk, and FileDownloadCallback gets a
 * result code with the caller's id once the download ends. StartDownload does the blocking copy
 * and signals its outcome through FileDownloaderListener; DownloadFile wraps it in a thread and
 * maps each listener callback to a code.
 */
package com.fenvimex.util;

import com.fenvimex.japanlife.JLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloaderTask
{
    /**
     * Set on each task by DownloadFile; the callbacks use the captured uID parameter rather than
     * this field.
     */
    int uID;

    ///////////////////////////// Public Methods
    /**
     * Downloads a file
     * @param fileUrl the file url
     * @param szFilename the file full path
     * @param uID unique id
     */
    static public void DownloadFile(final String fileUrl, final String szFilename, final int uID)
    {
        try
        {
            // The download runs on its own thread, so DownloadFile returns at once and every
            // native callback arrives on that thread.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    FileDownloaderTask cTask = new FileDownloaderTask();
                    cTask.uID = uID;
                    cTask.StartDownload(fileUrl, szFilename, new FileDownloaderListener()
                    {
                        @Override
                        public void onComplete()
                        {
                            // Codes sent with uID: 0 for a finished download, 1 for a malformed
                            // URL, 2 for any other I/O failure.
                            Callback(0);
                        }

                        @Override
                        public void onMalformedURLException(MalformedURLException e)
                        {
                            Callback(1);
                        }

                        @Override
                        public void onIOException(IOException e)
                        {
                            Callback(2);
                        }

                        public void Callback(int nErrorCode)
                        {
                            FileDownloaderTask.FileDownloadCallback(nErrorCode, uID);
                        }
                    });
                }
            };
            thread.start();
        } catch (Exception e)
        {
            // Only a failure to create or start the thread lands here; download errors are
            // reported through the listener instead.
            JLogger.e("Fenvimex", e.getClass().getName() + " > " + e.getMessage());
        }
    }

    /**
     * Downloads the file from the URL to the local path. <br>
     * Make sure that the url contains the complete and correct file name itself
     * but not only directory path.
     */
    public void StartDownload(String fileUrl, String szFilename, FileDownloaderListener listener)
    {
        BufferedInputStream in = null;
        FileOutputStream fos = null;
        try
        {
            in = new BufferedInputStream(new URL(fileUrl).openStream());
            fos = new FileOutputStream(szFilename);
            BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
            byte[] data = new byte[1024];
            int nRead = 0;
            int nTotal = 0;
            // read returns -1 only at end of stream, so a zero-byte read keeps looping; progress
            // is reported only when bytes arrived, as a running total, e.g. chunks of 1024 and 500
            // give 1024 and then 1524.
            while ((nRead = in.read(data, 0, 1024)) >= 0)
            {
                bout.write(data, 0, nRead);
                if (nRead > 0)
                {
                    nTotal += nRead;
                    FileDownloaderTask.UpdateProgress(nTotal);
                }
            }

            fos.flush();
            // bout can hold up to 1024 buffered bytes, so it must be flushed before fos is closed
            // or the tail of the file would be lost.
            bout.flush();

            fos.close();
            bout.close();

            in.close();

            listener.onComplete();
        } catch (MalformedURLException e)
        {
            // This is caught ahead of IOException, of which it is a subclass, so a bad URL gets
            // its own callback (code 1 in DownloadFile).
            JLogger.e("Fenvimex", e.toString());
            listener.onMalformedURLException(e);
        } catch (IOException e)
        {
            JLogger.e("Fenvimex", e.toString());
            listener.onIOException(e);
        } finally
        {
            // After a failure the streams are still open; closing them again after success is harmless.
            try
            {
                if (in != null) in.close();
                if (fos != null) fos.close();
            } catch (IOException e)
            {
            }
        }
    }

    /** Resource downloader callbacks */
    public interface FileDownloaderListener
    {
        void onComplete();

        void onMalformedURLException(MalformedURLException e);

        void onIOException(IOException e);
    }


    /**
     * Implemented natively and called from the download thread, not from the thread that started
     * the download.
     */
    public static native void FileDownloadCallback(int nErrorCode, int uID);

    public static native void UpdateProgress(int nTotal);

    public static native void nativeInit();
}
