// Stand-in for the Facebook Android SDK's DialogError: a failure of the login dialog's page.
package com.facebook.android;

public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;
}
