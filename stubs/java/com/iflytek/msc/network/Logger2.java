// Stand-in for the iFlytek speech SDK's Logger2 (com.iflytek.msc.network), written from the
// in-tree callers in that package: writes to the debug log.
package com.iflytek.msc.network;

import android.util.Log;

class Logger2 {
	static void log(String message) {
		Log.d("MSC", message);
	}
}
