// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: sends a Graph or REST request on a background thread and tells the listener.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
	private static final String RESTSERVER_URL = "https://api.facebook.com/restserver.php";

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb)
	{
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener)
	{
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	/**
	 * A null graphPath with a "method" param goes to the REST server. The raw answer is handed
	 * to onComplete; the listener checks it for errors (Util.parseJson), and a FacebookError it
	 * lets out goes to onFacebookError.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Bundle params = new Bundle(parameters);
				params.putString("format", "json");
				if (fb.isSessionValid())
				{
					params.putString("access_token", fb.getAccessToken());
				}
				String url = graphPath != null ? GRAPH_BASE_URL + graphPath : RESTSERVER_URL;
				try
				{
					String response = Util.openUrl(url, httpMethod, params);
					listener.onComplete(response, state);
				}
				catch (FacebookError e)
				{
					listener.onFacebookError(e, state);
				}
				catch (FileNotFoundException e)
				{
					listener.onFileNotFoundException(e, state);
				}
				catch (MalformedURLException e)
				{
					listener.onMalformedURLException(e, state);
				}
				catch (IOException e)
				{
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	public static interface RequestListener
	{
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
