package com.fenvimex.gamelauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvimex.japanlife.JLogger;
import com.fenvimex.japanlife.R;

/**
 * Shows a web page in a dialog: a WebView over a row of back, forward and close buttons. One
 * dialog is current at a time; opening another closes the one showing.
 *
 * With a GamePromo, a link tapped in the page goes to promo.openUrl, the close button ends the
 * promo for good (promo.close(true)), and any other dismissal, such as the back key, ends it this
 * time only (promo.close(false)). Without one, links load in the same WebView and close just
 * dismisses the dialog.
 */
public class BrowserBuilder
{
	private static Dialog s_cCurrentDialog = null;

	public void dismissCurrentBrowserDialog()
	{
		dismissCurrent();
	}

	/**
	 * Clears the current dialog before dismissing it, so its dismiss listener knows the dismissal
	 * was asked for here and does not report it to the promo.
	 */
	private static void dismissCurrent()
	{
		Dialog cDialog = s_cCurrentDialog;
		s_cCurrentDialog = null;
		if (cDialog != null)
		{
			cDialog.dismiss();
		}
	}

	/**
	 * May be called from any thread; the dialog is built and shown on the UI thread.
	 *
	 * @param bCancelable true lets the back key or a touch outside close the dialog; false leaves
	 *        only the close button.
	 * @param promo the promo shown in the dialog, or null for a plain page.
	 * @param cDismissListener not used (the caller passes null).
	 * @param szTitle not used (the caller passes null): the dialog has no title bar.
	 */
	public static void OpenUrl(final Activity activity, final String url, final boolean bCancelable, final GamePromo promo,
			final DialogInterface.OnDismissListener cDismissListener, final String szTitle)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog(activity, url, bCancelable, promo);
			}
		});
	}

	private static void showDialog(Activity activity, String url, boolean bCancelable, final GamePromo promo)
	{
		JLogger.d("BrowserBuilder", "OpenUrl: " + url);
		dismissCurrent();

		final Dialog cDialog = new Dialog(activity);
		cDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cDialog.setCancelable(bCancelable);

		final WebView cWebView = new WebView(activity);
		cWebView.getSettings().setJavaScriptEnabled(true);
		cWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String szUrl)
			{
				if (promo != null)
				{
					promo.openUrl(szUrl);
					return true;
				}
				return false;
			}
		});

		Button cBack = new Button(activity);
		cBack.setText(R.string.browser_back);
		cBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cWebView.goBack();
			}
		});

		Button cForward = new Button(activity);
		cForward.setText(R.string.browser_forward);
		cForward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cWebView.goForward();
			}
		});

		Button cClose = new Button(activity);
		cClose.setText(R.string.browser_close);
		cClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (promo != null)
				{
					promo.close(true);
				}
				else
				{
					cDialog.dismiss();
				}
			}
		});

		cDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Still current: dismissed by the back key, a touch outside or the plain close
				// button, not through dismissCurrentBrowserDialog.
				if (s_cCurrentDialog == cDialog)
				{
					s_cCurrentDialog = null;
					if (promo != null)
					{
						promo.close(false);
					}
				}
			}
		});

		LinearLayout cButtons = new LinearLayout(activity);
		cButtons.setOrientation(LinearLayout.HORIZONTAL);
		cButtons.addView(cBack, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		cButtons.addView(cForward, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		cButtons.addView(cClose, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		LinearLayout cLayout = new LinearLayout(activity);
		cLayout.setOrientation(LinearLayout.VERTICAL);
		cLayout.addView(cWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		cLayout.addView(cButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		cDialog.setContentView(cLayout);
		cDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		s_cCurrentDialog = cDialog;
		cDialog.show();
		cWebView.loadUrl(url);
	}
}
