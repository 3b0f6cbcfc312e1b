/*
 * Launches MainActivityTakePics under Robolectric and checks what starting up produces: the status
 * line, the values fetched from StandInServer and stored in preferences, behaviour when the server
 * cannot be reached, and the request made when the phone permission is missing. Launch.server()
 * supplies the server, whose public fields (maxp, tips, contact) the test sets or compares
 * against. The server URL is read from the "takepics.url" system property, which one test points
 * elsewhere and then restores.
 */
package quadetia.takepics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import takepicsserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheStatusLine() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // The status line must match "普通用户:TP" plus digits, then two spaces and "V3.55".
        assertTrue(activity.tv0.getText().toString(), activity.tv0.getText().toString().matches("普通用户:TP\\d+  V3\\.55"));
        assertEquals("刷新", Launch.word(activity.ibfold).getText().toString());
        assertTrue(Launch.shown(Launch.word(activity.ibfold)));
    }

    @Test
    public void startFetchesParametersRegistersAndAsksVip() throws Exception {
        StandInServer server = Launch.server();
        // maxp is changed before launch so the fetched value can be seen. The finally block puts
        // both the server field and the static RegTools.maxp back to 5 even if an assertion fails.
        server.maxp = "3";
        try {
            MainActivityTakePics activity = Launch.app(true);
            assertEquals(3, RegTools.maxp);
            assertEquals("3", DataUtils.getdata("maxp", activity));
            assertEquals("on", DataUtils.getdata("guanggaokaiguan", activity));
            assertEquals(server.tips, DataUtils.getdata("tips", activity));
            assertEquals(server.contact, DataUtils.getdata("zuozhe", activity));
            // The user name is "TP" plus the stored uid, and the server must have registered
            // exactly that name.
            String user = "TP" + Launch.stored(activity, "uid");
            assertTrue(server.isRegistered(user));
            assertEquals("linked", Launch.stored(activity, "linkinfo"));
            assertEquals("0", Launch.stored(activity, "isvip"));
            assertTrue(activity.tv0.getText().toString().startsWith("普通用户:" + user));
            assertEquals(server.contact, activity.regtools.weixin);
        } finally {
            server.maxp = "5";
            RegTools.maxp = 5;
        }
    }

    @Test
    public void startsWithTheServerUnreachable() throws Exception {
        String url = System.getProperty("takepics.url");
        // Points the app at a loopback port where no server is expected to answer. The status line
        // still appears and linkinfo is stored as "-1".
        System.setProperty("takepics.url", "http://127.0.0.1:9/gpsfly0");
        try {
            MainActivityTakePics activity = Launch.app(true);
            assertTrue(activity.tv0.getText().toString().startsWith("普通用户:TP"));
            assertEquals("-1", Launch.stored(activity, "linkinfo"));
            // a server that answers with no body and no error stream
            HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Port 0 lets the system pick a free port. A 204 reply with length -1 sends no body,
            // and getJsonByInternet must then return null.
            empty.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
            empty.start();
            assertNull(NetUtils.getJsonByInternet("http://127.0.0.1:" + empty.getAddress().getPort() + "/xczx/getversion.action"));
            empty.stop(0);
        } finally {
            System.setProperty("takepics.url", url);
        }
    }

    @Test
    public void firstLaunchWithoutPhonePermissionAsksAgain() throws Exception {
        // Without the phone permission the app shows " 请允许权限" (leading space included), requests
        // only READ_PHONE_STATE and leaves the status line empty.
        MainActivityTakePics activity = Launch.app(false);
        assertEquals(" 请允许权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        assertEquals("", activity.tv0.getText().toString());

        // A denial on request code 1 must lead to a new permission request.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
