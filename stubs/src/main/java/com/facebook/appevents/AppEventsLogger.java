// Stand-in for the Facebook SDK's AppEventsLogger: the members the app calls, recording nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    /** App activation is not reported anywhere. */
    public static void activateApp(Context context) {
    }

    /** App deactivation is not reported anywhere. */
    public static void deactivateApp(Context context) {
    }
}
