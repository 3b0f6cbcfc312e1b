package quadetia.takepics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void nameListShowsSavesCleansAndGoesBack() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // The names are seeded before the dialog opens, so the editor has to show the stored
        // value.
        activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit().putString("names", "张三").commit();
        activity.lltosetname.performClick();
        EditText text = activity.dialogsetname.findViewById(R.id.editText);
        assertEquals("张三", text.getText().toString());
        // Each of the three buttons (save, back, clean) must have its label shown.
        for (int id : new int[] {R.id.ibsave, R.id.ibback, R.id.ibclean}) {
            assertTrue(Launch.shown(Launch.word(activity.dialogsetname.findViewById(id))));
        }
        activity.dialogsetname.findViewById(R.id.ibclean).performClick();
        assertEquals("", text.getText().toString());
        text.setText("李四\n王五");
        // Back throws away the edited text: the stored names stay "张三" and the dialog closes.
        activity.dialogsetname.findViewById(R.id.ibback).performClick();
        assertEquals("张三", Launch.stored(activity, "names"));
        assertFalse(activity.dialogsetname.isShowing());

        activity.lltosetname.performClick();
        text = activity.dialogsetname.findViewById(R.id.editText);
        text.setText("李四\n王五");
        // Save stores the text as it was typed, one name per line.
        activity.dialogsetname.findViewById(R.id.ibsave).performClick();
        assertEquals("李四\n王五", Launch.stored(activity, "names"));
        assertFalse(activity.dialogsetname.isShowing());
    }

    @Test
    public void photoListSearchesAddsAndDeletes() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // Six names, one per line, give six rows and keep the search box hidden; it only appears
        // once a seventh name is added below.
        ListView list = Launch.photoList(activity, "a1\na2\na3\nb4\nb5\nb6");
        EditText search = activity.dialoglistnames.findViewById(R.id.etsearch);
        assertEquals(6, list.getCount());
        assertEquals(View.GONE, search.getVisibility());
        // A row with no photo yet offers "拍照".
        assertEquals("拍照", ((TextView) Launch.row(list, 0).findViewById(R.id.tips)).getText().toString());

        EditText add = activity.dialoglistnames.findViewById(R.id.etaddname);
        // A name of only spaces is rejected, so the count stays at six.
        add.setText("  ");
        activity.dialoglistnames.findViewById(R.id.btaddname).performClick();
        assertEquals(6, list.getCount());
        // A new name goes to the front of names, which also makes the search box visible at seven
        // rows.
        add.setText("b7");
        activity.dialoglistnames.findViewById(R.id.btaddname).performClick();
        assertEquals(7, list.getCount());
        assertEquals("b7", activity.names[0]);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Filtering on "b" leaves b7, b4, b5 and b6, with b7 first because it was added at the
        // front.
        search.setText("b");
        assertEquals(4, list.getCount());

        // The negative button cancels the delete and the count stays at 4. The positive one below
        // deletes b7, leaving 3 rows and no b7 in the stored names.
        Launch.row(list, 0).findViewById(R.id.btdelete).performClick();
        Launch.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.idle(100);
        assertEquals(4, list.getCount());
        Launch.row(list, 0).findViewById(R.id.btdelete).performClick();
        Launch.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle(100);
        assertEquals(3, list.getCount());
        assertFalse(Launch.stored(activity, "names").contains("b7"));

        // Six names are left after the delete, so the count of 7 means six plus c8. The list is
        // therefore shown unfiltered after the add, even with "zz" still in the search box.
        search.setText("zz");
        add.setText("c8");
        activity.dialoglistnames.findViewById(R.id.btaddname).performClick();
        assertEquals(7, list.getCount());
        assertEquals("c8", activity.names[0]);
    }

    @Test
    public void photoIsStampedAndSavedWithItsPosition() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // The fix is set before the photo is taken, so it is ready when the location step asks for
        // it.
        Launch.position(39.908692, 116.397477, "北京市东城区东长安街", "天安门");
        ListView list = Launch.photoList(activity, "张三\n李四");
        Launch.row(list, 1).findViewById(R.id.tips).performClick();
        Launch.camera(activity, Activity.RESULT_OK);
        // The button reads "等待定位" until the location arrives and "确定" once it has.
        assertEquals("等待定位", activity.buttonOptions.getText().toString());
        Launch.idle(1100);
        assertEquals("确定", activity.buttonOptions.getText().toString());
        // The checkbox label carries the address line, and etdizhi carries the place description
        // with a leading space.
        assertEquals("添加拍摄地址水印： 北京市东城区东长安街", activity.cbdizhi.getText().toString());
        assertEquals(" 天安门", activity.etdizhi.getText().toString());
        assertEquals(2, activity.baiduMapOption.overlays.size());
        activity.buttonOptions.performClick();
        Launch.idle(100);

        // The 1600x1600 result reads as a 1200-high picture plus a 400-pixel band below it, and
        // the loop scans only that band.
        Bitmap saved = BitmapFactory.decodeFile(Launch.photo("李四").getPath());
        assertEquals(1600, saved.getWidth());
        assertEquals(1200 + 400, saved.getHeight());
        // The band has 1600 × 400 = 640000 pixels. More than 2000 of them with red under 100 means
        // text was drawn there.
        int dark = 0;
        for (int x = 0; x < 1600; x++) {
            for (int y = 1200; y < 1600; y++) {
                dark += Color.red(saved.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        assertTrue("stamp text in the band", dark > 2000);
        // getJingweidu gives "lat&lon", and the test reads both halves back to within 1e-5.
        String[] latlon = WriteJingweiduTools.getJingweidu(Launch.photo("李四").getPath()).split("&");
        assertEquals(39.908692, Double.parseDouble(latlon[0]), 1e-5);
        assertEquals(116.397477, Double.parseDouble(latlon[1]), 1e-5);
        // A thumbnail named after the person goes under icon_cjzs and fits within 200 pixels on
        // each side.
        Bitmap icon = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "icon_cjzs/李四.jpg").getPath());
        assertTrue(icon.getWidth() <= 200 && icon.getHeight() <= 200);
        // One saved photo counts once for today and adds "李四\n" to shavepicnames.
        assertEquals(1, DataUtils.getpicstoday(activity));
        assertEquals("李四\n", Launch.stored(activity, "shavepicnames"));
        assertFalse(activity.dialogOptions.isShowing());
        // Only the photographed row switches to "重拍".
        assertEquals("重拍", ((TextView) Launch.row(list, 1).findViewById(R.id.tips)).getText().toString());
        assertEquals("拍照", ((TextView) Launch.row(list, 0).findViewById(R.id.tips)).getText().toString());
    }

    @Test
    public void withNoPositionItRetriesAndRelocates() throws Exception {
        // No position is set, so after the wait the button offers "重新尝试定位" and the retry link is
        // shown.
        MainActivityTakePics activity = Launch.app(true);
        ListView list = Launch.photoList(activity, "张三");
        Launch.row(list, 0).findViewById(R.id.tips).performClick();
        Launch.camera(activity, Activity.RESULT_OK);
        Launch.idle(1100);
        assertEquals("重新尝试定位", activity.buttonOptions.getText().toString());
        assertTrue(Launch.shown(activity.tvchongxindingwei));
        // A fix without address data still counts as a failure.
        Launch.position(31.2304, 121.4737, null, null);// a fix without address data
        Launch.idle(1100);
        assertEquals("重新尝试定位", activity.buttonOptions.getText().toString());
        Launch.position(31.2304, 121.4737, "上海市黄浦区", "外滩");
        activity.tvchongxindingwei.performClick();
        assertEquals("等待定位", activity.buttonOptions.getText().toString());
        Launch.idle(1100);
        assertEquals("确定", activity.buttonOptions.getText().toString());
        assertTrue(Launch.shown(activity.buttonOptions));
        assertTrue(activity.isguonei);
    }

    @Test
    public void cancelledCameraLeavesNoFile() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // "王小明" contains "小明" only as a substring, so the row's name is not itself an entry in
        // shavepicnames.
        activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit().putString("shavepicnames", "王小明\n").commit();
        ListView list = Launch.photoList(activity, "小明");
        Launch.row(list, 0).findViewById(R.id.tips).performClick();
        // The file exists as soon as the camera is asked for. A cancelled result deletes it and
        // leaves today's count at 0.
        assertTrue(Launch.photo("小明").exists());
        Launch.camera(activity, Activity.RESULT_CANCELED);
        assertFalse(Launch.photo("小明").exists());
        assertEquals(0, DataUtils.getpicstoday(activity));
    }

    @Test
    @Config(qualifiers = "de")// numbers with a decimal comma
    public void attachmentsAreTakenAndShownInTheRow() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        Launch.position(39.9, 116.4, "北京市", "故宫");
        ListView list = Launch.photoList(activity, "张三");
        // Attachment 2 is saved as "张三§2" and recorded in shavepicnames. Its image view loses the
        // add placeholder, while attachment 1 keeps it.
        Launch.takePhoto(activity, Launch.row(list, 0).findViewById(R.id.tvfujian2));
        assertTrue(Launch.photo("张三§2").exists());
        assertEquals("张三§2\n", Launch.stored(activity, "shavepicnames"));
        assertTrue(Shadows.shadowOf(((android.widget.ImageView) Launch.row(list, 0).findViewById(R.id.fujianzhaopian2)).getDrawable())
                .getCreatedFromResId() != R.drawable.addfujianpic);
        assertEquals(R.drawable.addfujianpic, Shadows.shadowOf(((android.widget.ImageView) Launch.row(list, 0)
                .findViewById(R.id.fujianzhaopian1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quickShotAddsANameAndDropsItWhenCancelled() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        Launch.position(39.9, 116.4, "北京市", "故宫");
        ListView list = Launch.photoList(activity, "张三");
        Button quick = activity.dialoglistnames.findViewById(R.id.btkuaisupaizhao);
        ((EditText) activity.dialoglistnames.findViewById(R.id.etsearch)).setText("zz");
        // The quick shot puts a "抓拍_" name in front even while the filter matches nothing.
        // Cancelling removes it again, leaving only "张三".
        quick.performClick();
        assertTrue(activity.names[0].startsWith("抓拍_"));
        Launch.camera(activity, Activity.RESULT_CANCELED);
        assertEquals("张三", String.join("\n", activity.names));

        quick.performClick();
        String name = activity.names[0];
        // With a confirmed photo the quick name is kept and its file saved, giving 2 rows despite
        // "zz" in the search box.
        Launch.camera(activity, Activity.RESULT_OK);
        Launch.idle(1100);
        activity.buttonOptions.performClick();
        assertTrue(Launch.photo(name).exists());
        assertEquals(2, list.getCount());
    }

    @Test
    public void overTheQuotaOpensTheQuotaDialog() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // Five photos are already recorded under today's "yyyy-MM-dd" + "pics" key.
        DataUtils.setdata(DataUtils.getTimeFormat(System.currentTimeMillis(), "yyyy-MM-dd") + "pics", "5", activity);
        activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit().putString("shavepicnames", "王小明\n").commit();
        ListView list = Launch.photoList(activity, "小明");
        Launch.row(list, 0).findViewById(R.id.tips).performClick();
        // At the quota, no camera activity is started, the registration dialog opens instead, and
        // no photo file is created.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog reg = activity.regtools.dialogreg;
        assertTrue(reg.isShowing());
        assertFalse(Launch.photo("小明").exists());
    }
}
