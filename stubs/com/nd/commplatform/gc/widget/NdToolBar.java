// Stand-in for the 91 platform SDK's floating toolbar: it notes that it was created, shown and recycled.
package com.nd.commplatform.gc.widget;

import android.app.Activity;

public class NdToolBar {
	public static NdToolBar lastCreated;
	public boolean shown;
	public boolean recycled;

	public static NdToolBar create(Activity activity, int place) {
		lastCreated = new NdToolBar();
		return lastCreated;
	}

	public void show() {
		shown = true;
	}

	public void recycle() {
		recycled = true;
	}
}
