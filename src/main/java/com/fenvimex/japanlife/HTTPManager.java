/*
 * Performs one HTTP request at a time for the native game, with all request and result state held
 * in static fields. The caller runs SetURL, which starts a fresh parameter list, then adds pairs
 * with SetParam or SetMD5ChecksumParam. It then sends with DoPost, DoGet or UploadData, and reads
 * the outcome with GetErrorCode and GetBufferSize. DoPost and successful DoGet calls null the
 * parameter list, so SetURL must run again before the next SetParam. Because every call shares
 * these fields, overlapping requests would overwrite each other's state.
 */
package com.fenvimex.japanlife;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPManager
{
	// m_strURL is the URL of the game server
	private static String m_strURL = null;
	// m_cHTTPPost is the HTTP post data
	private static HttpPost m_cHTTPPost = null;
	// m_nStatusCode is the HTTP status code of the last action
	private static int m_nStatusCode = 0;
	// m_nBufSize is the buffer size of the server response
	private static int m_nBufSize = 0;
	// m_cNameValuePairs is the list of name value pairs
    private static List<NameValuePair> m_cNameValuePairs = null;

    /**
     * Private, so the class is used only through its static methods.
     */
    private HTTPManager()
    {
    }
	
	/**
	 * Starts a new request. This is required after DoPost or a successful DoGet, because both
	 * leave the list null.
	 */
	public static void SetURL(String szURL)
	{
		m_strURL = szURL;
		m_cNameValuePairs = new ArrayList<NameValuePair>();
		m_nStatusCode = 0;
		m_cHTTPPost = null;
	}
	
	/**
	 * Pairs are kept in insertion order and duplicates are not removed. DoGet appends each value
	 * to the URL exactly as given, while DoPost encodes them as a form body.
	 */
	public static void SetParam(String szParam, String szValue) {
		m_cNameValuePairs.add(new BasicNameValuePair(szParam, szValue));
	}
	
	/**
	 * Adds the MD5 of the bytes as a 32-character lowercase hex "checksum" parameter. If MD5 is
	 * unavailable, nothing is added and no error is reported.
	 */
	public static void SetMD5ChecksumParam(byte[] byteFileToCheck)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			char[] digest = Hex.encodeHex(md.digest(byteFileToCheck));
			String digestStr = new String(digest);
			JLogger.d("Checksum", digestStr);
			SetParam("checksum", digestStr);
		}
		catch (NoSuchAlgorithmException e)
		{
		}
	}
	
	/**
	 * Sends the collected pairs plus u_t, which is nTime in hex (255 becomes "ff"), and returns
	 * the response body or null. With no URL set it returns null and touches no state.
	 */
	public static byte[] DoPost(int nTime)
	{
		byte[] buffer = null;
		if (m_strURL != null) // make sure URL is set before send it
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000 /* 30 sec TIMEOUT */);
			HttpConnectionParams.setSoTimeout(httpParams, 60000 /* 60 sec TIMEOUT */);
			
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			m_cHTTPPost = new HttpPost(m_strURL);
			
			m_nStatusCode = 0;
			m_nBufSize = 0;
			try
			{
				JLogger.d("Fenvimex", "******** Sending To: " + m_strURL);
				
				// Builds a query-string copy only for logging, because the request itself carries
				// the pairs in the form body.
				if (m_cNameValuePairs != null && !m_cNameValuePairs.isEmpty())
				{
					StringBuffer URL = new StringBuffer("?");
					Iterator<NameValuePair> it = m_cNameValuePairs.iterator();
					while (it.hasNext())
					{
						NameValuePair obj = it.next();
						URL.append(obj.getName());
						URL.append("=");
						URL.append(obj.getValue());
						URL.append("&");
					}
					URL.append("u_t="+Integer.toHexString(nTime));
					JLogger.d("Fenvimex", "******** Post Params: " + URL);
				}
				
				// Requires a list created by SetURL since the last request, because a null list
				// here throws outside the caught exception types.
				m_cNameValuePairs.add(new BasicNameValuePair("u_t", Integer.toHexString(nTime)));
				m_cHTTPPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				m_cHTTPPost.setEntity(new UrlEncodedFormEntity(m_cNameValuePairs,"UTF-8"));
				HttpResponse response = httpclient.execute(m_cHTTPPost);
				
				HttpEntity resEntity = response.getEntity();
				InputStream is = null;
				if (resEntity != null)
				{
					is = resEntity.getContent();
					if (is != null)
					{
						buffer = convertStreamToByteArray(is);
					}
					else
						buffer = null;
				}
				else
				{
					buffer = null;
				}
				// The status is recorded whatever its value, and any body is returned too, so
				// callers check GetErrorCode rather than only testing for null.
				StatusLine status = response.getStatusLine();
				if (status == null)
				{
					m_nStatusCode = 0;
				}
				else
				{
					m_nStatusCode = status.getStatusCode();
				}
			}
			catch(HttpResponseException httpe)
			{
				JLogger.e("Fenvimex", httpe.toString());
				buffer = null;
				m_nStatusCode = httpe.getStatusCode();
				// We don't need to shutdown here since we will do it after 
				// this if block
			}
			catch(IOException e)
			{
				JLogger.e("Fenvimex", e.toString());
				buffer = null;
				m_nStatusCode = 0;
				// We don't need to shutdown here since we will do it after 
				// this if block
			}
			// Shutdown connection
			httpclient.getConnectionManager().shutdown();
		
			// Further clean up
			m_cHTTPPost = null;
			// Cleared so that the next request must begin with SetURL.
			m_cNameValuePairs = null;
		}
		return buffer;
	}
	
	/**
	 * Reads in 16 KB chunks and counts the bytes in m_nBufSize. A 40000-byte body takes reads of
	 * 16384, 16384 and 7232. On a read error it returns null, and m_nBufSize keeps the count read
	 * so far.
	 */
	private static byte[] convertStreamToByteArray(InputStream is)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(); 
		byte[] data = new byte[16384];
		int nRead; 
      
		m_nBufSize = 0;
		try
		{
			while((nRead = is.read(data, 0, data.length)) != -1)
			{ 
				buffer.write(data, 0, nRead);  
				m_nBufSize += nRead;
			}
	  
			buffer.flush();
		}
		catch (Exception ex)
		{
			JLogger.e("Fenvimex", "Error: " + ex.getMessage());
			return null;
		}
	  
		return buffer.toByteArray();	
	
	}
			
	/**
	 * Requires m_strURL to be set, because a null value makes the StringBuffer constructor throw
	 * before the try block.
	 */
	public static byte[] DoGet(int nTime)
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000 /* 30 sec TIMEOUT */);
		HttpConnectionParams.setSoTimeout(httpParams, 60000 /* 60 sec TIMEOUT */);
		
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		// Make sure the responses are set to null
		byte[] abyResponse = null;
		m_nStatusCode = 0;
		m_nBufSize = 0;
		StringBuffer URL = new StringBuffer(m_strURL);
		
		// With pairs a=1 and nTime 16, the URL becomes "...?a=1&u_t=10". With no pairs, neither
		// "?" nor u_t is added.
		if (m_cNameValuePairs != null && !m_cNameValuePairs.isEmpty())
		{
			URL.append("?");
			Iterator<NameValuePair> it = m_cNameValuePairs.iterator();
			while (it.hasNext())
			{
				NameValuePair obj = it.next();
				URL.append(obj.getName());
				URL.append("=");
				URL.append(obj.getValue());
				URL.append("&");
			}
			URL.append("u_t="+Integer.toHexString(nTime));
		}

		try
		{
			JLogger.d("Fenvimex", "******** Sending To: " + URL.toString());
			HttpGet httpget = new HttpGet(URL.toString());
			
			HttpResponse response = httpclient.execute(httpget);
			
			HttpEntity resEntity = response.getEntity();
			InputStream is = null;
			if (resEntity != null)
			{
				is = resEntity.getContent();
				if (is != null)
					abyResponse = convertStreamToByteArray(is);				
			}
			StatusLine status = response.getStatusLine();
			if (status == null)
			{
				m_nStatusCode = 0;
			}
			else
			{
				m_nStatusCode = status.getStatusCode();
			}
		}
		catch(HttpResponseException httpe)
		{
			JLogger.e("Fenvimex", httpe.toString());
			m_nStatusCode = httpe.getStatusCode();
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		catch (Exception e)
		{
			JLogger.e("Fenvimex", e.getMessage());
			m_nStatusCode = 0;
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		// We are done, clean up
		m_cHTTPPost = null;
		// Reached only on success, after the body has already been copied into abyResponse.
		m_cNameValuePairs = null;
		httpclient.getConnectionManager().shutdown();
		return abyResponse;
	}
	
	/*
	 * Upload file to server 
	 */
	public static int UploadData(byte[] ba)
	{
		m_nStatusCode = 0; // Set status code to 0 since we are reusing this object
		
		// No timeouts are set on this client, unlike in DoPost and DoGet.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(m_strURL);
		MultipartEntity mpEntity = new MultipartEntity();
 		try
 		{
 			// Each pair becomes a UTF-8 text part of the multipart body instead of a form field.
 			if (m_cNameValuePairs != null && !m_cNameValuePairs.isEmpty())
 			{
 				Iterator<NameValuePair> it = m_cNameValuePairs.iterator();
 				while (it.hasNext())
 				{
 					NameValuePair obj = it.next();
 					mpEntity.addPart(obj.getName(),new StringBody(obj.getValue(), Charset.forName("UTF-8")));
 				}
 			}
		} catch (UnsupportedEncodingException ex) {
			JLogger.d("Fenvimex", "failed to encode parameters for uploading to server: " + ex.getMessage());
			return 0;
		}
 		// The raw bytes are sent as the part "game_file" with the filename "game.dat".
 		ContentBody cbFile = new ByteArrayBody(ba,"application/octet-stream","game.dat");
 		mpEntity.addPart("game_file", cbFile);
		
		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		try
		{
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());
			if (resEntity != null)
			{
				System.out.println(EntityUtils.toString(resEntity));
			}
			// Makes sure the whole entity has been read before the connection manager is shut
			// down.
			if (resEntity != null)
			{
				resEntity.consumeContent();
			}
			
			StatusLine status = response.getStatusLine();
			if (status != null)
			{
				m_nStatusCode = status.getStatusCode();
			}
		}
		catch(HttpResponseException httpe)
		{
			JLogger.e("Fenvimex", httpe.toString());
			m_nStatusCode = httpe.getStatusCode();
		}
		catch (Exception e)
		{
			JLogger.e("Fenvimex", e.getMessage());
			m_nStatusCode = 0;
		}
		
		// Returns the HTTP status, or 0 when the request failed without a response status. The
		// parameter list is left in place.
		httpclient.getConnectionManager().shutdown();
		return m_nStatusCode;
	}
	
	// Return error code
	public static int GetErrorCode()
	{
		// Holds the status of the most recent request, or 0 when there was no status line or an
		// I/O failure.
		return m_nStatusCode;
	}
	
	// Return buffer size
	public static int GetBufferSize()
	{
		// Counts bytes from the last DoPost or DoGet body. UploadData never changes it.
		return m_nBufSize;
	}
	
	/**
	 * Implemented in the native library.
	 */
	native public static void nativeInit();

}
