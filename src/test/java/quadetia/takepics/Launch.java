package quadetia.takepics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.location.LocationClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import quadetia.takepics.service.LocationService;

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
        // FileProvider keeps the roots of the first app that used it; each test's app has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivityTakePics.isclicked = false;// a new process has clicked no ad
        return answer(() -> Robolectric.buildActivity(MainActivityTakePics.class).setup().get());
    }

    /** Waits for the VIP check that RegTools started last, then runs what it posted. */
    public static void settle(MainActivityTakePics activity) throws Exception {
        activity.regtools.tisvip.join(15000);
        idle(100);
    }

    /** Runs the main thread's work due within that many milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps, waits for the server threads that the tap starts, then runs the answers that they posted. */
    public static <T> T answer(Supplier<T> tap) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        T result = tap.get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(15000);
            }
        }
        idle(100);
        return result;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The device's GPS fix and the address that its geocoder gives for it. */
    public static void position(double lat, double lon, String addressLine, String feature) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(52.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, addressLine);
        address.setFeatureName(feature);
        Field client = LocationService.class.getDeclaredField("client");
        client.setAccessible(true);
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(client.get(takepicsapplication.locationService)))
                .setFromLocation(Collections.singletonList(address));
    }

    /** Does the camera's part: a 1600x1200 JPEG into the file that the app handed over, then the result. */
    public static Uri camera(Activity activity, int resultCode) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (resultCode == Activity.RESULT_OK) {
            Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(90, 140, 200));
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(activity).receiveResult(intent, resultCode, null);
        return uri;
    }

    /** What the app keeps under that key in its takepics_data. */
    public static String stored(Activity activity, String key) {
        return activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Whether a user sees all of the view, once its window is laid out and its scrolling parent has brought it on screen. */
    public static boolean shown(View view) {
        idle(0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect seen = new Rect();
        return view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight()
                && (!(view instanceof TextView) || ((TextView) view).getLineCount() == 1);
    }

    /** The word that a layout shows after a control, in the same row. */
    public static TextView word(View control) {
        ViewGroup row = (ViewGroup) control.getParent();
        return (TextView) row.getChildAt(row.indexOfChild(control) + 1);
    }

    public static File photo(String name) {
        return new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
    }

    /** Opens the photo list with these names stored, and returns its list. */
    public static ListView photoList(MainActivityTakePics activity, String names) {
        activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit().putString("names", names).commit();
        activity.lltotakepic.performClick();
        Launch.idle(100);
        return activity.dialoglistnames.findViewById(R.id.picslistView);
    }

    public static View row(ListView list, int i) {
        Launch.idle(100);
        return list.getChildAt(i);
    }

    /** Takes a photo from its tap (拍照, 附n): the camera, the position, 确定. */
    public static void takePhoto(MainActivityTakePics activity, View tip) throws Exception {
        tip.performClick();
        Launch.camera(activity, Activity.RESULT_OK);
        Launch.idle(1100);
        assertEquals("确定", activity.buttonOptions.getText().toString());
        activity.buttonOptions.performClick();
        Launch.idle(100);
    }
}
