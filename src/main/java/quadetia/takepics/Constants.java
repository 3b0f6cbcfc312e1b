/*
 * Groups public string constants for ad slot IDs (banner, interstitial, splash and rewarded video)
 * and two app IDs, which other classes read directly.
 */
package quadetia.takepics;

public class Constants {
	//Banner
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
	public static final String InterstitialPosID = "YOUR_INTERSTITIAL_POS_ID";
	//开屏
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
	//微信appid
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	//腾讯appid
	public static final String APPID = "YOUR_TENCENT_APP_ID";
	//激励视频广告
	public static final String JilishipingID = "YOUR_REWARDED_VIDEO_ID";
}
