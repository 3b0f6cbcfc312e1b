/*
 * Robolectric tests of where a photo was taken. They cover the single-photo viewer's map link and
 * share, the all-photos map with a dot and name per photo that opens a tapped photo, the empty-map
 * message, and the QR stamp that encodes a short URL of the marker page. Photos come from Launch,
 * which sets a GPS fix and geocoded address, supplies a 1600x1200 camera JPEG and confirms.
 */
package quadetia.takepics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextOptions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Test
    public void viewingAPhotoOpensItsMapAndShares() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // The fix and the geocoder answer are set after launch and serve the next photo taken.
        Launch.position(39.908692, 116.397477, "北京市东城区", "天安门");
        ListView list = Launch.photoList(activity, "张三\n李四");
        Launch.takePhoto(activity, Launch.row(list, 0).findViewById(R.id.tips));

        Launch.row(list, 0).findViewById(R.id.piciv).performClick();
        assertEquals("张三.jpg", ((TextView) activity.dialogviewimage.findViewById(R.id.tvimagname)).getText().toString());
        TextView map = activity.dialogviewimage.findViewById(R.id.tvjingweidu);
        assertEquals("查看拍摄位置地图", map.getText().toString());
        map.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The map link starts with the photo's latitude to four decimals.
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://api.map.baidu.com/marker?location=39.9086"));
        // shown requires the share label to be fully on screen, on one line, after the dialog
        // scrolls.
        assertTrue(Launch.shown(activity.dialogviewimage.findViewById(R.id.tvshare)));
        activity.ivshare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The second name has no photo, so its viewer hides both share controls.
        Launch.row(list, 1).findViewById(R.id.piciv).performClick();
        assertEquals(View.GONE, activity.ivshare.getVisibility());
        assertEquals(View.GONE, activity.dialogviewimage.findViewById(R.id.tvshare).getVisibility());
    }

    @Test
    public void mapMarksEachPhotoAndOpensATappedOne() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        ListView list = Launch.photoList(activity, "张三\n李四");
        // A new position before each photo gives the two photos separate fixes, Beijing and Paris.
        Launch.position(39.90, 116.40, "北京市", "故宫");
        Launch.takePhoto(activity, Launch.row(list, 0).findViewById(R.id.tips));
        Launch.position(48.8566, 2.3522, "Paris", "Louvre");// abroad
        Launch.takePhoto(activity, Launch.row(list, 1).findViewById(R.id.tips));
        activity.dialoglistnames.dismiss();

        activity.llmap.performClick();
        Launch.idle(100);
        // Four overlays: a dot and a name label for each of the two photos.
        assertEquals(4, activity.baiduMap.overlays.size());
        // The fitted view spans exactly the two photos' latitudes: 48.8566 − 39.90 = 8.9566
        // degrees, within 1e-4.
        assertEquals(48.8566 - 39.90, activity.baiduMap.status.bound.northeast.latitude - activity.baiduMap.status.bound.southwest.latitude, 1e-4);
        assertTrue(activity.baiduMap.overlays.stream().anyMatch(o -> o instanceof TextOptions && "李四".equals(((TextOptions) o).text)));

        // 张三 is the south-east corner of the fitted view: a dot there, its name above it, background between
        MapView view = activity.dialogmapallpics.findViewById(R.id.bmapView);
        int x = (int) (view.getWidth() * 0.95f), y = (int) (view.getHeight() * 0.95f);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(Color.rgb(211, 47, 47), drawn.getPixel(x, y));
        // The centre pixel matching the top-right corner shows that only background is drawn
        // between the photos.
        assertEquals(drawn.getPixel(view.getWidth() - 1, 0), drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // Counts pixels whose red is under 100, in the band from 10 to 60 pixels above the dot and
        // from 40 pixels left of it to the right edge. The dot's red of 211 never counts, so more
        // than 20 means the name is drawn there.
        int text = 0;
        for (int i = x - 40; i < view.getWidth(); i++) {
            for (int j = y - 60; j < y - 10; j++) {
                text += Color.red(drawn.getPixel(i, j)) < 100 ? 1 : 0;
            }
        }
        assertTrue(text > 20);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the dot is taken as a tap and opens that photo's viewer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("张三.jpg", ((TextView) activity.dialogviewimage.findViewById(R.id.tvimagname)).getText().toString());
        activity.dialogviewimage.findViewById(R.id.tvjingweidu).performClick();
        // The tapped photo's link carries WGS84 coordinates, longitude first, rounded to 116.4 and
        // 39.9.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("content=wgs84:116.4, 39.9&coord_type=wgs84&"));
    }

    @Test
    public void mapWithNoPhotoSaysSo() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        activity.llmap.performClick();
        Launch.idle(100);
        assertTrue(shadowOf(Launch.dialog()).getMessage().toString().startsWith("您没有拍摄照片"));
    }

    /** Takes the photo of 张三 with the map QR stamp, and waits for the short-URL thread's answer. */
    private static Bitmap photoWithQr(MainActivityTakePics activity) throws Exception {
        Launch.position(39.908692, 116.397477, "北京市东城区", "天安门");
        ListView list = Launch.photoList(activity, "张三");
        Launch.row(list, 0).findViewById(R.id.tips).performClick();
        Launch.camera(activity, android.app.Activity.RESULT_OK);
        Launch.idle(1100);
        // Same steps as Launch.takePhoto, but the QR box is ticked before confirming.
        activity.cberweima.setChecked(true);
        // answer joins the short-URL thread that the confirm starts, so the saved file is final
        // when it is decoded.
        Launch.answer(activity.buttonOptions::performClick);
        return BitmapFactory.decodeFile(Launch.photo("张三").getPath());
    }

    @Test
    public void qrStampDecodesToAShortUrlOfTheMarkerPage() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        Bitmap saved = photoWithQr(activity);
        // 533 plus 20 pixels are added below the height of 1600 that a photo without a QR has, as
        // the next test shows.
        assertEquals(1600 + 533 + 20, saved.getHeight());
        // the QR alone, where the app draws it, read as a pure code: ZXing's finder misses about 1 in 250 codes, and the port varies
        int[] pixels = new int[453 * 453];
        saved.getPixels(pixels, 0, 453, 574, 1620, 453, 453);
        String shortUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(453, 453, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The QR holds exactly the short URL that the activity kept in dwz.
        assertEquals(activity.dwz, shortUrl);
        HttpURLConnection redirect = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be checked against
        // the long URL in cwz.
        redirect.setInstanceFollowRedirects(false);
        assertEquals(302, redirect.getResponseCode());
        assertEquals(activity.cwz, URLDecoder.decode(redirect.getHeaderField("Location"), "UTF-8"));
        assertTrue(activity.cwz.startsWith("http://api.map.baidu.com/marker?location=39.908692,116.397477"));
        // The photo's EXIF also holds the latitude, read back as the lat&lon pair.
        assertTrue(WriteJingweiduTools.getJingweidu(Launch.photo("张三").getPath()).startsWith("39.9086"));
        // A file of the same name is also written under icon_cjzs.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "icon_cjzs/张三.jpg").exists());
    }

    @Test
    public void withoutTheShortUrlServiceThePhotoKeepsNoQr() throws Exception {
        String dwz = System.getProperty("takepics.dwz");
        // SinaDwz reads this property on each call, and nothing answers on loopback port 9, so
        // shortening fails.
        System.setProperty("takepics.dwz", "http://127.0.0.1:9/short_url/shorten.json");
        try {
            MainActivityTakePics activity = Launch.app(true);
            // Without a short URL the photo keeps its height of 1600 with no QR band, and the
            // button offers to retry locating.
            assertEquals(1600, photoWithQr(activity).getHeight());
            assertEquals("重新尝试定位", activity.buttonOptions.getText().toString());
        } finally {
            // Puts back the address read before the change, for later tests.
            System.setProperty("takepics.dwz", dwz);
        }
    }
}
