/*
 * Creates and loads the interstitial and reward-video ads into the activity's iad and
 * rewardVideoAD fields, and the activity also receives the reward-video callbacks.
 * showDialog2ShowAD shows the iad of the activity it is passed, so iniAndLoadIAD must have filled
 * that field first.
 */
package quadetia.takepics;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class ShowAds {
    MainActivityTakePics activity;

    public ShowAds(MainActivityTakePics activity) {
        this.activity = activity;
    }

    // 插屏广告
    public void iniAndLoadIAD() {
        activity.iad = new InterstitialAD(activity, "YOUR_GDT_APP_ID", Constants.InterstitialPosID);
        activity.iad.loadAD();
    }

    // 激励视频广告
    public void iniAndLoadRewardVideoAD() {
        activity.rewardVideoAD = new RewardVideoAD(activity, "YOUR_GDT_APP_ID", Constants.JilishipingID, activity);
        activity.rewardVideoAD.loadAD();
    }

    public void showDialog2ShowAD(MainActivityTakePics activity) {
        activity.iad.show();
    }
}
