/*
 * Mirrors page loading progress in the activity and keeps the loading container visible until the
 * page reaches 100.
 */
package com.tools.garvario;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {
	final WebViewActivity activity;
	WebProgressClient(WebViewActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onProgressChanged(WebView view,int progress) {
		// The window progress is scaled by 100 because Activity.setProgress expects a range of 0
		// to 10000, while the WebView reports 0 to 100.
		activity.setProgress(progress * 100);
		activity.progressBar.setProgress(progress);
		// Using ≥ 100 hides the container on completion. Any lower value shows it again, for
		// example when a new page starts.
		if (progress >= 100) {
			activity.containerLayout.setVisibility(View.GONE);
		} else {
			activity.containerLayout.setVisibility(View.VISIBLE);
		}
	}
}
