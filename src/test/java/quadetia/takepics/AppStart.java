/*
 * Runs the app rather than testing it. main starts StandInServer through Launch, prints its
 * address, runs this class's one test with JUnitCore, and exits with 0 on success or 1 otherwise.
 * That test launches the main activity with permissions granted and prints the visible screen in
 * view-tree order.
 */
package quadetia.takepics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import takepicsserver.StandInServer;

/**
 * The app's start (not a test): starts the backend stand-in on loopback, launches MainActivityTakePics
 * through Robolectric as a user who granted the permissions, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        StandInServer server = Launch.server();
        System.out.println("backend stand-in: " + server.address());
        // Going through JUnitCore lets the Robolectric runner set up the Android environment that
        // start needs.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        System.out.println("== 定位拍照: main screen ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A non-empty TextView prints its text; any other view prints its content description in
        // brackets if it has one. Children follow in order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
