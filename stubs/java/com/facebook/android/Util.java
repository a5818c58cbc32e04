// Stand-in for the Facebook Android SDK's Util: real HTTP through HttpURLConnection, and JSON answers checked for errors.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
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
				MultipartEntity entity = multipart(params);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream os = conn.getOutputStream();
				entity.writeTo(os);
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
		// Unlike the SDK's parseJson, a bare true or false answer gets no special handling here:
		// it throws JSONException instead of becoming a value object or a FacebookError.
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
	private static MultipartEntity multipart(Bundle params) throws IOException
	{
		MultipartEntity entity = new MultipartEntity();
		if (params != null)
		{
			for (String key : params.keySet())
			{
				Object value = params.get(key);
				if (value instanceof String)
					entity.addPart(key, new StringBody((String) value, StandardCharsets.UTF_8));
				else if (value instanceof byte[])
					entity.addPart(key, new ByteArrayBody((byte[]) value, "application/octet-stream", key));
			}
		}
		return entity;
	}

	private static String read(InputStream in) throws IOException
	{
		try (in)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
