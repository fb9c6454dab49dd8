// Stand-in for Umeng analytics (not served): there is no analytics service, so these calls
// record nothing; they exist so the screens and sign-in code run unchanged.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
        // no analytics service: nothing is recorded
    }

    public static void onPause(Context context) {
        // no analytics service: nothing is recorded
    }

    public static void onProfileSignIn(String id) {
        // no analytics service: nothing is recorded
    }

    public static void onProfileSignIn(String provider, String id) {
        // no analytics service: nothing is recorded
    }
}
