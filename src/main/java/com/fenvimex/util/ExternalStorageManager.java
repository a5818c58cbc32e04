/*
 * Tracks whether external storage can be written and pushes that state to native code. It also
 * provides static helpers that save numbered screenshots, build and delete paths under the SD
 * root, and read, rename or copy files there. The first call of CheckExternalStorageStateWriteable
 * fixes a shared flag that decides whether register reports the state at once; after that, mount
 * and unmount broadcasts received by the registered instance call SetMounted. A successful
 * WritePublicFile hands the file to FenvimexMediaScanner and keeps it as the current screenshot.
 */
package com.fenvimex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import com.fenvimex.japanlife.JLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class tracks whether the SD card is mounted and reports the
 * mount state to native code.
 */

public final class ExternalStorageManager extends BroadcastReceiver
{
	
	public static native void SetMounted(boolean bMounted);
	private static native void nativeInit();
	static {
		// Runs once when the class is loaded, so the native library must already be loaded by then
		// or the call fails with UnsatisfiedLinkError.
		nativeInit();
	}
	
	/**
	 * This pair is filled only by the first call of CheckExternalStorageStateWriteable; register
	 * reads initiallyWriteable, so if no check ran before register, the flag is still false and no
	 * state is pushed.
	 */
	static private boolean initiallyWriteableNotYetSet = true;
	static private boolean initiallyWriteable          = false;

	/**
	 * Set only after a screenshot has been fully written; it stays null until then and is shared
	 * by all callers.
	 */
	private static File mCurrentScreenShot = null;
	
	public static File GetCurrentScreenShot()
	{
	    return mCurrentScreenShot;
	}
	
    public static boolean CheckExternalStorageStateWriteable() {
        String media = Environment.getExternalStorageState();
        boolean bReadable = false;
        boolean bWriteable = false;
        // Writable requires MEDIA_MOUNTED; MEDIA_MOUNTED_READ_ONLY only makes it readable, so the
        // method returns false for it, as it does for every other state.
        if ( Environment.MEDIA_MOUNTED.equals(media) ) {
            bWriteable = bReadable = true;
        }
        else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(media) ) {
            bReadable = true;
        }
       
        // 最初の呼び出し時の書き込み可否を記録しておく
        if (initiallyWriteableNotYetSet) {
        	initiallyWriteable =  (bReadable && bWriteable);
        	initiallyWriteableNotYetSet = false;
        }
        
        return (bReadable && bWriteable);
    }

    /**
     * Get available space on external memory.
     * @return free space in bytes
     */
    public static long GetFreeSpace()
    {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is formed in long, so 1,000,000 blocks × 4096 bytes gives 4,096,000,000.
        long lBytesAvailable = (long) stats.getAvailableBlocks() * stats.getBlockSize();
        JLogger.e("Fenvimex", "External size available: " + lBytesAvailable + " bytes, blocks: " + stats.getAvailableBlocks() + ", block size: " + stats.getBlockSize()) ;
        // Falls back to Integer.MAX_VALUE only when both factors are positive yet the product came
        // out negative.
        if ( stats.getAvailableBlocks() >0 && stats.getBlockSize() > 0 && lBytesAvailable < 0 ) {
            lBytesAvailable = Integer.MAX_VALUE ;
        }
        return lBytesAvailable;
    }

    /**
     * Write buffer to a file in SD card
     * @param strDirectory path relative to SD root
     * @param data byte buffer
     * @return true on success
     */
    public static boolean WritePublicFile(Activity context, String strDirectory, byte[] data)
    {
        // Requires android.permission.WRITE_EXTERNAL_STORAGE
        if ( !CheckExternalStorageStateWriteable() ) {
            JLogger.i("Fenvimex", "SD storage is not available or not writable");
            return false;
        }
        // Create a path where we will place our file on external
        // storage.
        File dirSDRoot = Environment.getExternalStorageDirectory();
        File directory = new File( dirSDRoot , strDirectory);
        JLogger.d("Fenvimex", "directory=" + directory.getAbsolutePath());
        // Names run JAPANLIFE1.PNG, JAPANLIFE2.PNG and so on; with JAPANLIFE1 to 3 present the
        // loop stops at nCount 4, and with 1 to 500 all present nCount reaches 501 and the method
        // returns false without writing.
        File file = new File( directory ,"JAPANLIFE" + 1 + ".PNG");
        int nCount = 1;
        while (file.exists()) {
        	nCount++;
        	// max: 500ファイル作成までの試行
        	if (nCount > 500){
        		return false;
        	}
        	file = new File( directory ,"JAPANLIFE" + nCount + ".PNG" );
        }
        
        JLogger.i("Fenvimex", "Saving screenshot to " + file.getAbsolutePath());

        try {
            // The directory is made only now, after the name search; the results of mkdirs and
            // createNewFile are not checked, so a real failure shows up as an IOException from the
            // stream.
            directory.mkdirs();
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            JLogger.i("Fenvimex", file.getName() + " was saved successfully");
            // The scan starts only after the stream is closed, so the scanner sees the complete
            // file.
            FenvimexMediaScanner.ScanFile(file.getAbsolutePath(), null, context);
            mCurrentScreenShot = file;
            return true;
        } catch (IOException e) {
            JLogger.w("Fenvimex", "Error writing " + file, e);
        }

        return false;
    }
    
    /**
     * SD カード上のパスを生成。bCreate が true の場合のみ作成する
     * @param szPathName SDカードと結合する相対パス
     * @param bCreate trueの場合作成も行う
     * @return ターゲットのフルパス。作成失敗の場合はnull
     */
    public static String CheckCreateDirectory( String szPathName, boolean bCreate ){
        if ( !CheckExternalStorageStateWriteable() ) {
            JLogger.e("Fenvimex", "SD storage not writable");
            return null;
        }
        String szResult = null;
        // SDカードのディレクトリ
        File dirSDRoot = Environment.getExternalStorageDirectory();
        // The relative path is placed under the app's data folder on the SD root, and the returned
        // string is an absolute path below it.
        String strPathName = "/Android/data/com.fenvimex.japanlife.mg/" + szPathName;
        
        // 作成する場合
        if ( bCreate ) {
            String[] arrayPath = strPathName.split("/");
            File dirCreate = dirSDRoot;
            // Each path segment is created one level at a time with mkdir; the first level that
            // cannot be made returns null and leaves any levels already made in place.
            for ( int i = 0; arrayPath.length > i; i++ ) {
                dirCreate = new File( dirCreate, arrayPath[i] );
                if ( !dirCreate.exists() ) {
                    if ( !dirCreate.mkdir() ) {
                        JLogger.d("Fenvimex", "unable to create path:" + dirCreate.getAbsolutePath() );
                        return szResult;
                    }
                }
            }
            szResult = dirCreate.getAbsolutePath();
        }
        // 作成しない場合
        else {
            // Without bCreate the path is only built, not checked, so the result may name a folder
            // that does not exist.
            szResult = new File( dirSDRoot, strPathName ).getAbsolutePath();
        }
        return szResult;
    }
    
    /**
     * ディレクトリ配下を全て削除
     * @param cDir 対象ディレクトリ
     * @return 成功時true
     * @throws null ポインタ例外
     */
    public static boolean DeleteDirectory( File cDir ){
        boolean bResult = true;
        // ファイルの場合はそのまま削除
        if ( cDir.isFile() ) {
            JLogger.d("Fenvimex", "Failed to delete file at start:" + cDir.getAbsolutePath());
            bResult = cDir.delete();
        }
        // ディレクトリの場合再帰する
        else {
            File[] filelist = cDir.listFiles();
            // A path that does not exist, or a folder that cannot be listed, gives a null list and
            // the result false.
            if ( filelist != null ) {
            for ( int nCnt = 0; filelist.length > nCnt; nCnt++ ) {
                if ( filelist[nCnt].isDirectory() ){
                    // A failure is recorded but the loop carries on, so as much as possible is
                    // removed before false is returned.
                    if ( !DeleteDirectory( filelist[nCnt] ) ){
                        JLogger.d("Fenvimex", "Failed to delete directory:" + filelist[nCnt].getAbsolutePath() );
                        bResult = false;
                    }
                }
                else if (!filelist[nCnt].delete()) {
                    JLogger.d("Fenvimex", "Failed to delete file:" + filelist[nCnt].getAbsolutePath());
                    bResult = false;
                }
            }
            }
            else {
                JLogger.d("Fenvimex", "failed to get file list");
                bResult = false;
            }
        }  
        return bResult;
    }

    /**
     * 外部ストレージのファイル、またはフォルダ配下を削除
     * @param strFilename パス
     * @return 成功時true
     */
    public static boolean DeletePublicFile(String strFilename)
    {
        // Requires android.permission.WRITE_EXTERNAL_STORAGE
        File file = new File(strFilename);
        return DeleteDirectory( file );
    }
    

    public static long GetFileModifiedTimeExternal(String szFilename)
    {
        // -1 signals unwritable storage or a missing file; otherwise the value is the file's
        // last-modified time in milliseconds since the epoch.
        long lTime = -1;
       
        // An empty name with bCreate false just yields the app's data folder path, or null when
        // storage is not writable.
        String szExternalPath = CheckCreateDirectory( "", false );
        if ( szExternalPath == null ) {
            return lTime;
        }
        File pFile = new File( szExternalPath, szFilename );
        if ( pFile.exists() )
        {
            lTime = pFile.lastModified();
            JLogger.e("Fenvimex", "ExternalStorageManager.GetFileModifiedTimeExternal > " + pFile.getAbsolutePath() + " = " + lTime);
        }
        return lTime;
    }
    
    public static boolean RenameFile(String szFromPath, String szToPath)
    {
        File srcFile = new File(szFromPath);
        File destFile = new File(szToPath);
        // The result is exactly renameTo's; when the move cannot be done it returns false and
        // nothing is copied.
        return srcFile.renameTo(destFile);
    }
    
    public static boolean CopyFile(String szFromPath, String szToPath)
    {
        InputStream in = null;
        OutputStream out = null;
        boolean bRet = true;
        try {
            in = new FileInputStream(new File(szFromPath));
            out = new FileOutputStream(new File(szToPath));

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1; an existing target is overwritten from
            // the start.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            // Any failure only turns the result to false; a partly written target is left as it
            // is.
            bRet = false;
        } finally {
            try {
                in.close();
                out.close();
            } catch (Exception e) {
                bRet = false;
            }
        }
        return bRet;
    }

    public void register(Context context)
    {
        if (context != null)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addDataScheme("file");
            // The "file" data scheme is needed because the mount broadcasts carry the mount point
            // as a file URI; without it the filter would match none of them.
            context.registerReceiver(this, intentFilter);
            // 起動時に書き込み可能だった場合、現在のマウント状態をネイティブ側へ通知する
            if ( initiallyWriteable == true ) {
                SetMounted(CheckExternalStorageStateWriteable());
            }
        }
    }

    public void unregister(Context context)
    {
        if (context != null)
        {
            context.unregisterReceiver(this);
        }
    }

    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // A mount reports whether the card can be written, as register does.
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
        {
            // An unmount reports false without checking storage.
            SetMounted(false);
        }
        else if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
        {
            SetMounted(CheckExternalStorageStateWriteable());
        }
    }

};
