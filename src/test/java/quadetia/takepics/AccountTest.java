/*
 * Robolectric tests of the account side of the main activity, run against StandInServer: the daily
 * photo quota dialog, ad banners and their switch, reward-video and interstitial ads, ordering
 * VIP, the pay result screen and the about dialog. Each test launches a fresh activity through
 * Launch and reaches the quota by storing today's photo count. It then taps views directly and
 * idles the looper or joins server threads before asserting.
 */
package quadetia.takepics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quadetia.takepics.wxapi.WXPayEntryActivity;
import takepicsserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Uses up today's photos and taps 拍照 in the photo list: the quota dialog. */
    private static AlertDialog quotaDialog(MainActivityTakePics activity) {
        // The key is today's date as yyyy-MM-dd plus pics. Storing 5 meets the five-a-day limit
        // that the dialog states, so the next take-photo tap opens the quota dialog instead of the
        // camera.
        DataUtils.setdata(DataUtils.getTimeFormat(System.currentTimeMillis(), "yyyy-MM-dd") + "pics", "5", activity);
        // Opens the photo list only if it is not already showing, so repeated calls in one test
        // reuse the same list.
        if (activity.dialoglistnames == null || !activity.dialoglistnames.isShowing()) {
            Launch.row(Launch.photoList(activity, "张三"), 0);
        }
        ((ListView) activity.dialoglistnames.findViewById(R.id.picslistView)).getChildAt(0).findViewById(R.id.tips).performClick();
        return activity.regtools.dialogreg;
    }

    private static String user(MainActivityTakePics activity) {
        // User names are TP plus the stored uid, the form used in the dialog text and in the
        // server's paid list.
        return "TP" + Launch.stored(activity, "uid");
    }

    @Test
    public void quotaDialogShowsUserLimitAndContactAndAsksVipAgain() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        AlertDialog reg = quotaDialog(activity);
        String text = ((TextView) reg.findViewById(R.id.tvreg)).getText().toString();
        assertTrue(text, text.startsWith("您的用户名为" + user(activity) + "\n您是普通用户，每天最多能拍摄5张照片"));
        assertTrue(text.contains(Launch.server().contact));
        // Showing the dialog starts a VIP check thread, which is still running here.
        assertTrue(activity.regtools.tisvip.isAlive());

        // commit writes synchronously, so isvip 1 is already stored when showDialogtoreg reads it.
        activity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit().putString("isvip", "1").commit();
        activity.regtools.showDialogtoreg();
        assertFalse(activity.regtools.dialogreg.isShowing());
    }

    @Test
    public void bannersShowUnlessAdsAreOffAndATapLiftsTheQuota() throws Exception {
        StandInServer server = Launch.server();
        // The server switch and the stored switch both go off for this launch; finally restores
        // only the server's.
        server.guanggaokaiguan = "off";
        try {
            DataUtils.setdata("guanggaokaiguan", "off", RuntimeEnvironment.getApplication());
            assertEquals(View.GONE, Launch.app(true).bannerContainerMain.getVisibility());
        } finally {
            server.guanggaokaiguan = "on";
        }
        // The launch made while the server was off left the stored switch off, even after the
        // server's switch was turned back on.
        assertEquals("off", DataUtils.getdata("guanggaokaiguan", RuntimeEnvironment.getApplication()));
        DataUtils.setdata("guanggaokaiguan", "on", RuntimeEnvironment.getApplication());
        MainActivityTakePics activity = Launch.app(true);
        assertEquals(View.VISIBLE, activity.bannerContainerMain.getVisibility());
        assertTrue(activity.bannerContainerMain.getChildAt(0) instanceof BannerView);
        activity.lltosetname.performClick();
        assertTrue(((ViewGroup) activity.dialogsetname.findViewById(R.id.bannerContainerSetlist)).getChildAt(0) instanceof BannerView);
        activity.dialogsetname.dismiss();

        quotaDialog(activity).dismiss();
        // At the quota, the tap opened only the dialog: no activity was started for result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((ViewGroup) activity.dialoglistnames.findViewById(R.id.bannerContainerPicslist)).getChildAt(0).performClick();
        // After a banner click, the same tap starts an activity for result even with five photos
        // stored: a clicked ad lifts the quota.
        quotaDialog(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void rewardVideoAndInterstitialFromTheQuotaDialog() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // The first tap on the ad button plays the loaded reward video; the second tap finds it
        // already shown.
        quotaDialog(activity).findViewById(R.id.buttonregGuanggao).performClick();
        quotaDialog(activity).findViewById(R.id.buttonregGuanggao).performClick();
        assertEquals("此条广告已经展示过，请再次请求广告后进行广告展示！", ShadowToast.getTextOfLatestToast());
        // the video plays to its reward; the next one is not loaded yet
        while (!"广告视频播放完毕，点击后可以拍照了哦~".equals(ShadowToast.getTextOfLatestToast())) {
            // Steps through main-thread tasks one at a time until the latest toast is the one
            // saying the video finished.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // No second video has loaded yet, so this tap gets the load-first toast.
        quotaDialog(activity).findViewById(R.id.buttonregGuanggao).performClick();
        assertEquals("成功加载广告后再进行广告展示！", ShadowToast.getTextOfLatestToast());
        Launch.idle(100);
        assertFalse(MainActivityTakePics.isclicked);

        // Advancing the looper clock by 31 minutes makes the video that the button checks count as
        // expired.
        Launch.idle(31 * 60 * 1000);
        quotaDialog(activity).findViewById(R.id.buttonregGuanggao).performClick();
        assertEquals("激励视频广告已过期，请再次请求广告后进行广告展示！", ShadowToast.getTextOfLatestToast());

        quotaDialog(activity).findViewById(R.id.buttonregGuanggaochaping).performClick();
        assertEquals("广告", shadowOf(Launch.dialog()).getTitle().toString());
    }

    @Test
    public void buyingVipHandsTheOrderToWeChatAndStaysUnpaid() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // answer joins the order threads that the tap starts, so prepayid and jiage are set when
        // they are read.
        Launch.answer(quotaDialog(activity).findViewById(R.id.buttonregVip)::performClick);
        assertFalse(activity.dialoglistnames.isShowing());
        assertTrue(activity.regtools.prepayid.startsWith("wx"));
        assertEquals("18", activity.regtools.jiage);
        // No pay result arrives, so the VIP check that settle waits for finds the user unpaid:
        // isvip stays 0 and the status line shows a normal user.
        Launch.settle(activity);
        assertEquals("0", Launch.stored(activity, "isvip"));
        assertTrue(activity.tv0.getText().toString().startsWith("普通用户"));
    }

    @Test
    public void orderWithoutAnAnswerChangesNothing() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // Nothing answers on loopback port 9, so the order request fails and prepayid stays null.
        activity.regtools.url = "http://127.0.0.1:9/gpsfly0";
        Launch.answer(quotaDialog(activity).findViewById(R.id.buttonregVip)::performClick);
        assertNull(activity.regtools.prepayid);
    }

    /** Starts the pay screen with a pay result, as WeChat sends it through its SDK. */
    private static WXPayEntryActivity payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "quadetia.takepics";
        args.targetClassName = "quadetia.takepics.wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Under Robolectric, send only records the started intent; it is taken back here and
        // replayed into a built activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs onCreate, whose handleIntent calls onResp, so the result has already been
        // handled on return.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void paidUserBecomesVipThroughThePayScreen() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        StandInServer server = Launch.server();
        assertTrue(payResult(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(payResult(BaseResp.ErrCode.ERR_COMM).isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Marks this user paid on the server, so the check that ERR_OK starts reports VIP; finally
        // unmarks it.
        server.setPaid(user(activity), true);
        try {
            WXPayEntryActivity pay = payResult(BaseResp.ErrCode.ERR_OK);
            assertFalse(pay.isFinishing());
            // settle joins the check thread and runs what it posted: isvip 1, the VIP status line,
            // then payHandler's toast and finish.
            Launch.settle(activity);
            assertEquals("1", Launch.stored(activity, "isvip"));
            assertTrue(activity.tv0.getText().toString().startsWith("永久VIP：" + user(activity)));
            assertEquals("您已成为永久VIP", ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        } finally {
            server.setPaid(user(activity), false);
        }
    }

    @Test
    public void aboutShowsTheContactAndOpensTheAgreement() throws Exception {
        MainActivityTakePics activity = Launch.app(true);
        // About shows a dialog that ends with the server's contact; its negative button starts the
        // agreement screen once the looper is idled.
        activity.btabout.performClick();
        AlertDialog about = Launch.dialog();
        assertTrue(shadowOf(about).getMessage().toString().endsWith("客服" + Launch.server().contact));
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into XieyiActivity2 to check that its text mentions
        // location information.
        XieyiActivity2 xieyi = Robolectric.buildActivity(XieyiActivity2.class, intent).setup().get();
        assertTrue(((TextView) xieyi.findViewById(R.id.tvxieyi)).getText().toString().contains("位置信息"));
    }
}
