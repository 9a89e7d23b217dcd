// Stand-in for the notification and icon ad network's SDK: there is no ad network here.
package com.captcxxndeqjdciqxxbs;

import android.content.Context;

/** Stand-in: loads notification and icon ads, which show nothing here. */
public class AdController {

	public AdController(Context context, String sectionId) {
	}

	public void loadNotification() {
	}

	public void loadIcon() {
	}
}
