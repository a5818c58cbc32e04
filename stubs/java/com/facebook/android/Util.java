// Stand-in for the Facebook Android SDK's Util: real HTTP through HttpURLConnection, and JSON answers checked for errors.
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	/**
	 * GET sends the String params in the query string; POST sends them as multipart/form-data,
	 * byte[] params as file parts. Returns the body, or the error body of a failed status.
	 */
	public static String openUrl(String url, String method, Bundle params) throws MalformedURLException, IOException
	{
		if ("GET".equals(method) && params != null && !params.isEmpty())
		{
			url = url + (url.contains("?") ? "&" : "?") + encodeUrl(params);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setRequestMethod(method);
			if ("POST".equals(method))
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream os = conn.getOutputStream();
				os.write(multipart(params));
				os.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : null;
			if (in == null)
			{
				in = conn.getInputStream();
			}
			return read(in);
		}
		finally
		{
			conn.disconnect();
		}
	}

	/**
	 * Throws FacebookError when the answer is a Graph error object or a REST error code.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message", error.toString()));
		}
		if (json.has("error_code"))
		{
			throw new FacebookError(json.optString("error_msg", "error_code " + json.getString("error_code")));
		}
		return json;
	}

	@SuppressWarnings("deprecation")
	private static String encodeUrl(Bundle params)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet())
		{
			Object value = params.get(key);
			if (!(value instanceof String))
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode((String) value, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	private static byte[] multipart(Bundle params) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null)
		{
			for (String key : params.keySet())
			{
				Object value = params.get(key);
				if (value instanceof String)
				{
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
							+ value + "\r\n").getBytes(StandardCharsets.UTF_8));
				}
				else if (value instanceof byte[])
				{
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					body.write((byte[]) value);
					body.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return body.toByteArray();
	}

	private static String read(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}
}
