// Stand-in for the ad network's SDK: there is no ad network here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in: a banner view that never gets an ad, and says so through its listener. */
public class AdView extends View implements Ad {
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Always fails at once with NO_FILL, where the SDK fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
		}
	}
}
