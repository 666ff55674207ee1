// Stand-in for the Tencent MTA statistics SDK entry point: records nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
