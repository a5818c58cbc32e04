/*
 * Sends one JSON body by HTTP POST through a single client shared by all calls and returns the
 * reply body as text. The request carries three headers read from MobilePay's static APP_ID,
 * APP_SIGN and ACC_TOKEN, so those must be set before calling, as MobilePay.open does.
 */
package com.AliPay.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpUtils {
	// http tool's instance.
	private static HttpClient httpclient = new DefaultHttpClient();
	public static String
	getContentsPOST( String url, String json_str) {

		// Stays empty on any failure, so callers get an empty string rather than an exception.
		String contents = "";
		try {
			
			HttpPost  httppost  = new HttpPost(url);
			httppost.setHeader("Accept","application/json");
			httppost.setHeader("Content-type","application/json");
			httppost.setHeader("x_beehive_app_id",MobilePay.APP_ID);
			httppost.setHeader("x_beehive_app_signature",MobilePay.APP_SIGN);
			httppost.setHeader("x_beehive_access_token",MobilePay.ACC_TOKEN);
			httppost.setEntity(new StringEntity(json_str));
			HttpResponse response = httpclient.execute(httppost);
			contents = convertStreamToString(response.getEntity().getContent());
			
		} catch (Exception e) {
			Log.e(MobilePay.TAG, "can not read from " + url +" content : "+contents);
		}
		
		return contents;
	}

	// private/internal functions
	private static String
	convertStreamToString(InputStream is) {

		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
		    
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a nonempty reply always ends with one.
				sb.append(line + "\n");
			}
		
		} catch (IOException e) {
			Log.e(MobilePay.TAG, "can not read input stream");
		} finally {
		    try {
		        // The stream is closed even when reading fails, and whatever was read before the
		        // failure is still returned.
		        is.close();
		    } catch (IOException e) {
		    	
		    }
		}

		return sb.toString();
	}
}
