// Stand-in for the ad network's SDK: there is no ad network here.
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in: what an ad view tells of its ad. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
