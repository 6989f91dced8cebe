/*
 * STAND-IN, not part of the app: Umeng analytics' agent, absent and served by no registry. Only the
 * calls the app makes; it records nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

    public static void onError(Context context) {
    }

    /**
     * The body is empty. Umeng's agent uses onResume and onPause to time the app's sessions.
     */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
