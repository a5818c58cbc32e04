/*
 * Keeps Android app-private files open across calls and gives each one an integer handle equal to
 * its filename's hashCode(), so that callers can work through plain ints. FileOpen sends a request
 * to the read, write or append opener; each opener caches its stream in its own table keyed by
 * filename and returns the handle. Later reads, writes, seeks and closes find the stream again by
 * scanning that table for a key whose hash equals the handle. Initialize must supply a Context
 * before any open succeeds. Data read here is passed chunk by chunk to native code through
 * SetReadData.
 */
package com.fenvimex.japanlife.data;

import android.content.Context;

import com.fenvimex.japanlife.JLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/** Initialize() should be called in order to set the Context
 *  before any file operation is used.
 * */
public class FileManager
{
	/**
	 * Created lazily by getInstance; fileExists also reaches the Context through it.
	 */
	private static FileManager s_cInstance = null;

	private static final int READ_MODE = 1;
	private static final int WRITE_MODE = 2;
	private static final int APPEND_MODE = 3;
	/**
	 * 10240 bytes, which is the most that one SetReadData call receives.
	 */
	private static final int READ_BUFFER = 10*1024;	// read 10K at a time...
	/**
	 * Returned by every FileOpen path on failure in place of a hash handle.
	 */
	private static final int FAIL_FILE = 0;
	
	//	Platform objects
	private Context   m_pContext;
	
	// File I/O variables
	private FileInputStream m_pReadFile;
	/**
	 * Open input streams keyed by filename; the key's hashCode is the handle callers hold.
	 */
	private Hashtable<String, FileInputStream> m_cReadFiles;
	
	/**
	 * Latest stream returned by a write-mode open, whether newly opened or found in the cache.
	 */
	private FileOutputStream m_pLastWriteFile;
	private Hashtable<String, FileOutputStream> m_cWriteFiles;
	
	private FileOutputStream m_pLastAppendFile;
	private Hashtable<String, FileOutputStream> m_cAppendFiles;
	
/**	
 * Constructor & Initializer
 */
	private FileManager(){
		m_pReadFile = null;
		m_pLastWriteFile = null;
		m_pLastAppendFile = null;
		m_pContext = null;
		m_cReadFiles = new Hashtable<String, FileInputStream>();
		m_cWriteFiles = new Hashtable<String, FileOutputStream>();
		m_cAppendFiles = new Hashtable<String, FileOutputStream>();
	}
	
	/**
	 * Runs once when the class loads, before any instance exists.
	 */
	static
	{
		nativeInit();
	}
	
	/**
	 * Until this is called, read opens fail at the existence check and write or append opens fail
	 * on the null Context inside their try blocks, so both return FAIL_FILE.
	 */
	public void Initialize(Context pContext){
		m_pContext = pContext;
	}
	
	public synchronized void shutdown(){
		releaseReadFiles();
		releaseOutputFiles(WRITE_MODE);
		releaseOutputFiles(APPEND_MODE);		
	}
	
	/**
	 * Closes every stream in the table chosen by nMode and empties it; a close error is logged and
	 * the loop goes on, so one bad stream does not leave the rest open.
	 */
	private void releaseOutputFiles(int nMode){
		Set<Entry<String, FileOutputStream>> outSet;
		Iterator<Entry<String, FileOutputStream>> outFiles;
		Hashtable<String, FileOutputStream> outputFileTable;
		
		switch (nMode) {
        case WRITE_MODE:
            outputFileTable = m_cWriteFiles;
            outSet = outputFileTable.entrySet();
            outFiles = outSet.iterator();
            m_pLastWriteFile = null;
            break;
        case APPEND_MODE:  
        	outputFileTable = m_cAppendFiles;
		    outSet = outputFileTable.entrySet();
		    outFiles = outSet.iterator();
            m_pLastAppendFile = null;
            break;
        default:
            return;
		}
		
		while( outFiles.hasNext()) {
			Entry<String, FileOutputStream> entry = outFiles.next(); // entry = kv pair
			FileOutputStream fos = entry.getValue();
			try{
				fos.close();
			} catch(IOException ioe){
				JLogger.e("Fenvimex", "IOE shutting down FOS: "+ ioe.getMessage());
			}
		}
		
		outputFileTable.clear();
	}
	
	/**
	 * Closes every cached input stream, logging failures without stopping, then empties the table.
	 */
	private void releaseReadFiles(){
		Set<Entry<String, FileInputStream>> inSet = m_cReadFiles.entrySet();		
		Iterator<Entry<String, FileInputStream>> inFiles;
		// close files
		inFiles = inSet.iterator();
		while( inFiles.hasNext()) {
			Entry<String, FileInputStream> entry = inFiles.next(); // entry = kv pair
			FileInputStream fis = entry.getValue();
			try{
				fis.close();
			} catch(IOException ioe){
				JLogger.e("Fenvimex", "IOE shutting down FIS: "+ ioe.getMessage());
			}
		}
		// clear the table
		m_cReadFiles.clear();
		m_pReadFile = null;
	}
	
	/**
	 * The file must already be listed by fileList(). A second open of the same name returns the
	 * cached stream, so its read position carries over and is not reset to the start.
	 */
	private synchronized int FileOpenReadMode(String szFilename){
		boolean bExist = fileExists(szFilename);
		if( !bExist ){
			JLogger.e("Fenvimex", "FileOpen: " + szFilename + " does not exist");
			return FAIL_FILE;
		}
		
		/* file exists, check if the file has already been opened (use filename as key) */
		FileInputStream fis = m_cReadFiles.get(szFilename);
		if( fis != null ){	// already opened...
			JLogger.e("Fenvimex", "FileOpen: " + szFilename + " already opened, hashCode: "+szFilename.hashCode());
			m_pReadFile = fis;
			return szFilename.hashCode();
		}
		
		/* file has not been opened yet */
		try{
			m_pReadFile = m_pContext.openFileInput(szFilename);
			m_cReadFiles.put(szFilename, m_pReadFile);
		} catch( Exception ioe){
			m_pReadFile = null;
			JLogger.e("Fenvimex", "FileOpen: unable to open file: " + szFilename + " mode: READ");
			JLogger.e("Fenvimex", ioe.getMessage());
			return FAIL_FILE;
		}
		
		return szFilename.hashCode();
	}
	
	/**
	 * Any mode other than READ_MODE or APPEND_MODE is treated as write mode.
	 */
	public synchronized int FileOpen(String szFilename, int nMode){
		return (nMode == READ_MODE) ? FileOpenReadMode(szFilename) :
			(nMode == APPEND_MODE ) ? FileOpenAppendMode(szFilename) : FileOpenWriteMode(szFilename);		
	}
	
	/**
	 * Context.MODE_APPEND keeps existing content, and writes go to the end of the file.
	 */
	private synchronized int FileOpenAppendMode(String szFilename) {
		FileOutputStream fos = m_cAppendFiles.get(szFilename);
		if( fos != null ){	// already opened...
		    JLogger.e("Fenvimex", "FileOpen: " + szFilename + " already opened, hashCode: "+szFilename.hashCode());
            m_pLastAppendFile = fos;
            return szFilename.hashCode();
		}
		
		/* file has not been opened yet */
		try{
			m_pLastAppendFile = m_pContext.openFileOutput(szFilename,Context.MODE_APPEND);
			m_cAppendFiles.put(szFilename, m_pLastAppendFile);
		}catch( Exception ioe){
			m_pLastAppendFile = null;
			JLogger.e("Fenvimex", "FileOpen: unable to open file: " + szFilename + " mode: APPEND");
			JLogger.e("Fenvimex", ioe.getMessage());
			return FAIL_FILE;
		}
		
		return szFilename.hashCode();
	}

	/**
	 * Context.MODE_PRIVATE creates the file or replaces its content. The cache means only the
	 * first open of a name truncates it; later opens reuse that stream.
	 */
	private synchronized int FileOpenWriteMode(String szFilename) {
		FileOutputStream fos = m_cWriteFiles.get(szFilename);
		if( fos != null ){	// already opened...
			JLogger.e("Fenvimex", "FileOpen: " + szFilename + " already opened, hashCode: "+szFilename.hashCode());
			m_pLastWriteFile = fos;
			return szFilename.hashCode();
		}
		
		/* file has not been opened yet */
		try{
			m_pLastWriteFile = m_pContext.openFileOutput(szFilename,Context.MODE_PRIVATE);
			m_cWriteFiles.put(szFilename, m_pLastWriteFile);
		}catch( Exception ioe){
			m_pLastWriteFile = null;
			JLogger.e("Fenvimex", "FileOpen: unable to open file: " + szFilename + " mode: WRITE");
			JLogger.e("Fenvimex", ioe.getMessage());
			return FAIL_FILE;
		}
		
		return szFilename.hashCode();
	}
	/**
	 * Writes the first nSizeToWrite bytes of abyData and flushes them at once. Returns false when
	 * the handle is not in the append table or the write throws. A handle opened only in write
	 * mode is not found here.
	 */
	public synchronized boolean FileAppend(byte[] abyData, int nSizeToWrite, int hFile){
		boolean bRes = false;
		FileOutputStream fos = getFileOutputStream(hFile, APPEND_MODE);
		if( fos == null ){
			JLogger.e("Fenvimex", "FileWrite: output file not opened yet");
		}else{
			try{
				fos.write(abyData, 0, nSizeToWrite);
				fos.flush();
				bRes = true;
			}catch( Exception e ){
				JLogger.e("Fenvimex", "unable to write to outfile!\n"+ e.getMessage());
			}
		}
		return bRes;
	}

	/**
	 * Same as FileAppend, but it looks only in the write-mode table.
	 */
	public synchronized boolean FileWrite(byte[] abyData, int nSizeToWrite, int hFile){
		boolean bRes = false;
		FileOutputStream fos = getFileOutputStream(hFile, WRITE_MODE);
		if( fos == null ){
			JLogger.e("Fenvimex", "FileWrite: output file not opened yet");
		}else{
			try{
				fos.write(abyData, 0, nSizeToWrite);
				fos.flush();
				bRes = true;
			}catch( Exception e ){
				JLogger.e("Fenvimex", "unable to write to outfile!\n"+ e.getMessage());
			}
		}
	
		return bRes;
	}
	
	/**
	 * Reads up to nReadNum bytes from the current position and hands each chunk to SetReadData,
	 * then returns the total read. For example, a request for 25000 bytes on a large enough file
	 * gives chunks of 10240, 10240 and 4520 when each read fills its buffer. A read may return
	 * fewer bytes, and the loop then asks again for the rest. Stops early at end of stream or on
	 * an error, and returns 0 when nReadNum is 0 or less or the handle is unknown.
	 */
	public synchronized int FileRead(int nReadNum, int hFile){
		int nActualReadNum = 0;
		
		FileInputStream fis = getFileInputStream(hFile);
		if( fis == null ){
			JLogger.e("Fenvimex", "FileRead: input file not opened yet : "+ hFile);
			return nActualReadNum;
		}
		
		byte[] abyBuffer = new byte[READ_BUFFER];
		int nAReadNum;
		while( nReadNum > 0 ){
			nAReadNum = ( (READ_BUFFER > nReadNum) ? nReadNum : READ_BUFFER );
			try{
				nAReadNum = fis.read(abyBuffer, 0, nAReadNum);
				if( nAReadNum < 0 ){	// end of stream, consider the read finished...
					break;
				}
			}catch( Exception e ){
				JLogger.e("Fenvimex", "FileRead error: "+ e.getMessage());
				break;
			}
			nActualReadNum += nAReadNum;
			nReadNum -= nAReadNum;
			// The same buffer is reused, so the native side must take the data during this call.
			SetReadData(abyBuffer, nAReadNum);
		}
		
		return nActualReadNum;
	}
	
	/**
	 * Skips forward from the current position, not from the start of the file. Returns -1 for an
	 * unknown handle, 0 if skip throws, otherwise the count skip reports, cast to int.
	 */
	public synchronized int FileSeek(int nOffset, int hFile){
		int nSkipped = -1;
		FileInputStream fis = getFileInputStream(hFile);
		if (fis == null) {
		    JLogger.e("Fenvimex", "FileSeek: " + nOffset + " hFile: " + hFile + " file might not yet opened");
		} else {
            try {
                nSkipped = (int)fis.skip(nOffset);
            } catch (Exception e) {
                nSkipped = 0;
                JLogger.e("Fenvimex", "FileSeek failed: "+ e.getMessage());
            }
		}
		
		return nSkipped;
	}
	
	/**
	 * Uses the stream's channel for the size. Returns -1 for an unknown handle and 0 if the query
	 * throws.
	 */
	public synchronized long GetFileSize(int hFile){
		long lSize = -1;
		FileInputStream fis = getFileInputStream(hFile);
		if( fis == null ){
			JLogger.e("Fenvimex", "GetFileSize: hFile = " + hFile + " might not be yet opened");
		}else{
			try{
				lSize = fis.getChannel().size();
			}catch( Exception e ){
				lSize = 0;
				JLogger.e("Fenvimex", "GetFileSize failed: " + e.getMessage());
			}
		}
		
		return lSize;
	}
	
	/**
	 * Builds the path under getFilesDir(), so it works without an open stream. Returns -1 when
	 * there is no Context or the file is missing.
	 */
	public synchronized long GetFileModifiedTime(String szFilename){
		long lTime = -1;
		if (m_pContext != null)
		{
			String szFullPath = m_pContext.getFilesDir().getAbsolutePath() + "/" +szFilename;
			File pFile = new File(szFullPath);
			if (pFile.exists())
				lTime = pFile.lastModified();
			JLogger.e("Fenvimex", "FileManager.GetFileModifiedTime > " + szFullPath + " = " + lTime);
		}
		return lTime;
	}
	
	public synchronized boolean FileDelete(String szFilename){
		// Closes any read, write or append stream for this name first, so no cached stream remains
		// for a deleted file.
		FileClose(szFilename.hashCode());
		boolean bResult = false;
		if( m_pContext != null)
		{
			bResult = m_pContext.deleteFile(szFilename);
		}
		
		return bResult;
	}

	/**
	 * Returns true only when fileList() lists the name and the File exists after its streams are
	 * closed. The modified time is then set to the current clock.
	 */
	public synchronized boolean FileTouch(String szFilename){
		boolean bResult = false;
		if (m_pContext != null)
		{
			/* file exists? */
			JLogger.i("FileManager", "Try to touch file:(" +szFilename+")");
			if (!fileExists(szFilename)) {
				JLogger.e("FileManager", "File ("+szFilename+") does not exist!");
			} else {
				FileClose(szFilename.hashCode());
				
				String szFullPath = m_pContext.getFilesDir().getAbsolutePath() + "/" +szFilename;
				File pFile = new File(szFullPath);
				if (pFile.exists())
				{
					Date now = new Date();
					pFile.setLastModified(now.getTime());
					bResult = true;
				}
			}
		}
		
		return bResult;
	}
	
	/**
	 * Each of the three tables is searched on its own, so a name that is open in several modes has
	 * every one of its streams closed. An unknown handle does nothing.
	 */
	public synchronized void FileClose(int hFile){
		
		Set<Entry<String, FileInputStream>> inSet = m_cReadFiles.entrySet();
		Iterator<Entry<String, FileInputStream>> inFiles;

		// Read file
		inFiles = inSet.iterator();
		while( inFiles.hasNext() ){
			Entry<String, FileInputStream> entry = inFiles.next(); // entry = kv pair
			String szFile = entry.getKey();
			if( szFile.hashCode() != hFile ){
				continue;
			}
			
			// found the file that matches the file handle...
			FileInputStream fis = m_cReadFiles.get(szFile);
			if( fis == null ){
				JLogger.e("Fenvimex", "(FileClose)PROBLEM: fis cannot be null");
			}else{
				try{
					fis.close();
				}catch( Exception e ){
					JLogger.e("Fenvimex", "(FileManager)FileClose error closing input file: "+ szFile);
				}
				// Removing during iteration is followed at once by break, so the iterator is never
				// advanced after the table has changed.
				m_cReadFiles.remove(szFile);
			}
			
			break;
		}
		
        Set<Entry<String, FileOutputStream>> outSet = m_cWriteFiles.entrySet();
        FileOutputStream fos = null;
        Iterator<Entry<String, FileOutputStream>> outFiles;
        
		// Write file
		outFiles = outSet.iterator();
		while( outFiles.hasNext() ){
			Entry<String, FileOutputStream> entry = outFiles.next(); // entry = kv pair
			String szFile = entry.getKey();
			if( szFile.hashCode() != hFile ){
				continue;
			}
			
			// found the file that matches the file handle...
			fos = m_cWriteFiles.get(szFile);
			if( fos == null ){
				JLogger.e("Fenvimex", "(FileClose)PROBLEM: fos cannot be null");
			}else{
				try{
					fos.close();
				}catch( Exception e ){
					JLogger.e("Fenvimex", "(FileManager)FileClose error closing output file: "+ szFile);
				}
				m_cWriteFiles.remove(szFile);
			}
			
			break;
		}
		
        // Append file
		Set<Entry<String, FileOutputStream>> appendSet = m_cAppendFiles.entrySet();
        outFiles = appendSet.iterator();
        while( outFiles.hasNext() ){
            Entry<String, FileOutputStream> entry = outFiles.next(); // entry = kv pair
            String szFile = entry.getKey();
            if( szFile.hashCode() != hFile ){
                continue;
            }
            
            // found the file that matches the file handle...
            fos = m_cAppendFiles.get(szFile);
            if( fos == null ){
                JLogger.e("Fenvimex", "(FileClose)PROBLEM: fos cannot be null");
            }else{
                try{
                    fos.close();
                }catch( Exception e ){
                    JLogger.e("Fenvimex", "(FileManager)FileClose error closing output file: "+ szFile);
                }
                m_cAppendFiles.remove(szFile);
            }
            
            break;
        }
	}
	
	/**
	 * Builds the single instance on first call. Its Context stays null until Initialize is called.
	 */
	public static final FileManager getInstance(){
		if( s_cInstance == null ){
			s_cInstance = new FileManager();
		}
		
		return s_cInstance;
	}
	
	/**
	 * Static, but it reads the singleton's Context. Returns false when that Context is null;
	 * otherwise it does an exact name match against fileList().
	 */
	public static boolean fileExists(String szFilename) {
		if( getInstance().m_pContext != null ){
			String[] szExistingFiles = getInstance().m_pContext.fileList();
			for( String szName : szExistingFiles){
				if( szName.equals(szFilename) ){
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Any mode other than APPEND_MODE searches the write table. Returns the first entry whose key
	 * hash equals hFile, or null.
	 */
	private FileOutputStream getFileOutputStream(int hFile, int nMode){
		Set<Entry<String, FileOutputStream>> outSet = null;
		Iterator<Entry<String, FileOutputStream>> outFiles;
		Hashtable<String, FileOutputStream> outputFileTable;
		
		switch (nMode) {
        case APPEND_MODE: 
            outputFileTable = m_cAppendFiles;
            break;
        default:
        	outputFileTable = m_cWriteFiles;
            break;
		}
		
		outSet = outputFileTable.entrySet();        
		outFiles = outSet.iterator();
		while( outFiles.hasNext() ) {
			// we are iterating writable files now...
			Entry<String, FileOutputStream> entry = outFiles.next(); // entry = kv pair
			String szFile = entry.getKey();
			if( szFile.hashCode() == hFile ){
				FileOutputStream fos = outputFileTable.get(szFile);
				return fos;
			}
		}
		
		return null;
	}
	
	/**
	 * Linear scan of the read table matching key hashes against hFile; null when none matches.
	 */
	private FileInputStream getFileInputStream(int hFile){
		Set<Entry<String, FileInputStream>> inSet = m_cReadFiles.entrySet();		
		Iterator<Entry<String, FileInputStream>> inFiles;
		inFiles = inSet.iterator();
		while( inFiles.hasNext() ){
			// we are iterating readable files now...
			Entry<String, FileInputStream> entry = inFiles.next(); // entry = kv pair
			String szFile = entry.getKey();
			if( szFile.hashCode() == hFile ){
				FileInputStream fis = m_cReadFiles.get(szFile);
				return fis;
			}
		}
		
		return null;
	}
	
	private static native void nativeInit();
	/*
	 * Passes data read on the Java side to native code
	 */
	public native void SetReadData(byte[] aData, int nSize);
}
