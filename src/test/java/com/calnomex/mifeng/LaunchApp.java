/*
 * Runs the app's launcher activity under Robolectric and prints the text of each TextView on
 * screen, then that of a popup if one is showing. launch turns the launch intent's component into
 * a class, builds and sets up that activity, and runs five seconds of the main looper's clock so
 * delayed work such as a popup can fire. It then hands the decor view and the popup's content view
 * to print, which walks each view tree depth first.
 */
package com.calnomex.mifeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as Android's launcher does, in Robolectric, and prints what is on screen. Not run
 * by `mvn test` alone; the README says how to run it against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Sends Android log output, including the analytics event lines, to the console next to
        // the printed screen.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The unchecked cast is right only when the launcher component names an Activity subclass.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("On screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("Popup:");
            print(popup.getContentView());
        }
    }

    private static void print(View view) {
        // Subclasses of TextView such as Button print here too, with their own class name; other
        // views that are not ViewGroups print nothing.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
