// Stand-in for the Ingenico RBA SDK's Android adapter (device SDK): keeps the context and the
// activity it is given so that a test can read them back.
package rbasdk_android_adapter;

import android.app.Activity;
import android.content.Context;

public class RBASDKAdapter {

    private static volatile Context applicationContext;
    private static volatile Activity activity;

    public static void SetApplicationContext(Context context) {
        applicationContext = context;
    }

    public static void SetActivity(Activity activityContext) {
        activity = activityContext;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Activity getActivity() {
        return activity;
    }
}
