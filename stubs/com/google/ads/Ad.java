// Stand-in for the ad network's SDK: there is no ad network here.
package com.google.ads;

/** Stand-in: an ad, as the listener is told of it. */
public interface Ad {
}
