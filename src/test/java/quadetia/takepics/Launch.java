package quadetia.takepics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import takepicsserver.StandInServer;

/** Starts the app as its launcher does, against the backend stand-in. */
public class Launch {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.setAppProperties();
        }
        return server;
    }

    /** Launches MainActivityTakePics on a device with an id, and waits for its server jobs. */
    public static MainActivityTakePics app(boolean phoneStateGranted) throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        if (phoneStateGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        MainActivityTakePics activity = Robolectric.buildActivity(MainActivityTakePics.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Waits for the RegTools threads and the parameter fetch, then runs what they posted. */
    public static void settle(MainActivityTakePics activity) throws Exception {
        for (Thread t : new Thread[] {activity.regtools.tlink, activity.regtools.tisvip, activity.regtools.tgetmessage}) {
            if (t != null) {
                t.join(15000);
            }
        }
        for (int i = 0; i < 50 && DataUtils.getdata("tips", activity).equals("无数据"); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
