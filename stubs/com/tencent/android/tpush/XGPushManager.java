/* Stand-in for XG push, which no registry serves: it reports nothing. */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

	public static void onActivityStoped(Activity activity) {
	}
}
