// Stand-in for SwipeBackLayout 1.0's Utils (me.imid.swipebacklayout, not served): turns the window translucent while it is swiped, so the activity below shows.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class Utils {
    public static void convertActivityToTranslucent(Activity activity) {
        setTranslucent(activity, true, "convertToTranslucent");
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        setTranslucent(activity, false, "convertFromTranslucent");
    }

    private static void setTranslucent(Activity activity, boolean translucent, String hiddenMethod) {
        // The library always goes through reflection; this branch that calls the public method on
        // API 30 and later belongs to the stub alone.
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(translucent);
            return;
        }
        // before API 30 the framework keeps this switch hidden
        try {
            for (Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals(hiddenMethod)) {
                    m.setAccessible(true);
                    m.invoke(activity, new Object[m.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Exception ignored) {
            // the window stays as it is; the swipe still finishes the activity
        }
    }
}
