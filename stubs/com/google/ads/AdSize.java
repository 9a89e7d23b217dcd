// Stand-in for the ad network's SDK: there is no ad network here.
package com.google.ads;

/** Stand-in: the size of an ad banner. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
