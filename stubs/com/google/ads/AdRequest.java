// Stand-in for the ad network's SDK: there is no ad network here.
package com.google.ads;

/** Stand-in: a request for an ad. */
public class AdRequest {

	/** Why no ad came. */
	public enum ErrorCode {
		/**
		 * Only NO_FILL here; the SDK's enum has more codes.
		 */
		NO_FILL
	}
}
