/*
 * Stand-in for AdMob's ad view (an ad service, not rebuilt here): a plain grey band where the
 * ad would show. It requests and shows no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
	}

	public void requestFreshAd() {
		Log.i("AdView", "ad requested (stand-in: none is shown)");
	}
}
