// Stand-in for the sled SDK's logger (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

import android.util.Log;

class DebugLog {
    /**
     * @param level  0 error, 1 warning, 2 info, 3 debug
     * @param always logged even when the tag's debug logging is off
     */
    static void log(int level, boolean always, String tag, String msg) {
        int priority = level <= 0 ? Log.ERROR : level == 1 ? Log.WARN : level == 2 ? Log.INFO : Log.DEBUG;
        if (always || Log.isLoggable(tag, priority))
            Log.println(priority, tag, msg);
    }
}
