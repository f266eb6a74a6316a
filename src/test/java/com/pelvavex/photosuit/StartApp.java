/*
 * Resolves the app's own launcher activity through the package manager, starts it under
 * Robolectric while a StubServer runs, and lets the main looper run. It then prints the visible
 * view tree of that activity's window, one line per view, and stops the server.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start: launches the launcher activity under Robolectric with the server stand-in, runs the main
 * looper for a few seconds and prints what the screen shows. Run apart from the tests: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.device();
        StubServer server = AppTestSupport.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTestSupport.app().getPackageName());
        // The first activity matching MAIN/LAUNCHER in this package is taken; get(0) throws if the
        // package declares none.
        ResolveInfo info = AppTestSupport.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The activity class is loaded by its resolved name, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends android.app.Activity> screen =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        AppTestSupport.run(5000);
        System.out.println("== " + info.activityInfo.name + " shows:");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints as "-", any other prints its resource entry name; text views
        // add their text in quotes, and each level of children is indented two more spaces.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
