// Stand-in for the FinestWebView library (com.thefinestartist.finestwebview), which can't be had:
// new FinestWebView.Builder(context).titleDefault(title).show(url) opens the URL in a plain
// in-app web screen (FinestWebViewActivity).
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

	public static class Builder {

		private final Context context;
		private String titleDefault;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder titleDefault(String title) {
			titleDefault = title;
			return this;
		}

		public void show(String url) {
			Intent intent = new Intent(context, FinestWebViewActivity.class);
			intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
			intent.putExtra(FinestWebViewActivity.EXTRA_TITLE, titleDefault);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
