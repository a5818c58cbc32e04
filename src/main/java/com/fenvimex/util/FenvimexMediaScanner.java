/*
 * Asks the system media scanner to index one file, using a fresh client object for each request
 * that holds the connection, file path and MIME type. ScanFile stores these before connecting. The
 * connected callback then starts the scan and clears the path and type, and the completion
 * callback disconnects and drops the connection.
 */
package com.fenvimex.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenvimex.japanlife.JLogger;

public class FenvimexMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
    private MediaScannerConnection m_cConnection;
    private String m_szFile;
    private String m_szMimeType;
    
    static public void ScanFile(String file, String mimeType, Context context)
    {
        FenvimexMediaScanner cScanner = new FenvimexMediaScanner();
        MediaScannerConnection mediaScan = new MediaScannerConnection(context, cScanner);
        cScanner.m_szFile = file;
        // A null MIME type leaves the scanner to infer the type from the file.
        cScanner.m_szMimeType = mimeType;
        // Stored before connect so that the connected callback, which reads these fields, finds
        // them set.
        cScanner.m_cConnection = mediaScan;
        mediaScan.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        JLogger.i("Fenvimex", "Media connected");
        JLogger.i("Fenvimex", "Going to scan " + m_szFile);
        m_cConnection.scanFile(m_szFile, m_szMimeType);
        m_szFile = null;
        m_szMimeType = null;
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        JLogger.i("Fenvimex", "Scanned " + path + ":");
        JLogger.i("Fenvimex", "-> uri=" + uri);
        m_cConnection.disconnect();
        m_cConnection = null;
    }

}
