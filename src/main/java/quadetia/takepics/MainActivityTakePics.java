/*
 * Runs the main screen of a location-stamping camera. Names kept one per line in the takepics_data
 * preferences become photo files under the 定位拍照 folder, and the system camera writes each shot
 * into a file prepared for it. After a shot, an options dialog starts location updates; the
 * listener posts a semicolon-joined fix to the main-thread handler, which fills the fields and
 * enables the confirm button. Confirming draws the checked text lines under the photo, saves it
 * with a small copy under icon_cjzs, and writes the coordinates into the JPEG. A daily limit gates
 * shots, and a map dialog plots every saved photo that has coordinates.
 */
package quadetia.takepics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.linsh.utilseverywhere.Utils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import quadetia.takepics.service.LocationService;

public class MainActivityTakePics extends AppCompatActivity implements View.OnClickListener, RewardVideoADListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them, and any
     * other code only refreshes the list adapter.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int CROP_PHOTO = 2;
    /**
     * Target the camera writes into. It is set just before each capture launch and read back in
     * onActivityResult, so it must not change between the launch and the result.
     */
    private Uri imageUri;
    /**
     * Filled from the location fix in handler case 41: jingdu from the second field, weidu from
     * the first, dizhi1 and dizhi2 from the address and description fields, haiba from the
     * altitude field. They stay strings and are parsed with Double.parseDouble only when the map
     * or the coordinate-writing step needs numbers. searchkey mirrors the list search box, and cwz
     * holds the map link that goes into the QR code.
     */
    String jingdu, weidu, dizhi1, dizhi2, haiba, searchkey, cwz;
    AlertDialog dialogsetname, dialoglistnames, dialogviewimage, dialogOptions, dialogmapallpics;
    /**
     * Names currently shown in the picture list, after the search filter. List clicks and the
     * view/delete helpers index into this array. It is null when the stored list is blank or
     * nothing matches the filter.
     */
    String[] names = null;
    LinearLayout llmap, lltosetname, lltotakepic;
    ImageButton ibfold, ibtosetname, ibtotakepic;
    ImageView ivmap, ivshare;

    /**
     * Latest instance, set in onCreate. Inner callbacks and helper classes reach the activity
     * through it, so a newer instance replaces what they see.
     */
    public static MainActivityTakePics myactivity;
    /**
     * Region code from the last location fix. 0 switches isguonei off, 1 switches it on, and any
     * other value leaves it unchanged.
     */
    int where;

    EditText etaddname, etdizhi, etsearch;

    CheckBox cbmingcheng, cbdizhi, cbjingweidu, cbshijian, cberweima;
    Button btadd, btkuaisupaizhao, buttonOptions, btabout;
    TextView tvoptions, tv0, tvchongxindingwei;
    /**
     * Looked up once in onCreate. showMapDialog later points it at the map dialog's view, and
     * onResume, onPause and onDestroy forward to whichever view it holds at that time.
     */
    private MapView mMapView = null;
    BaiduMap baiduMap, baiduMapOption;
    /**
     * Parallel lists rebuilt from the photo folder by getPoints4map. The marker helpers look up a
     * tapped position in imgAndPointArraylist to find the photo path and name.
     */
    ArrayList<LatLng> latlngArrayList;
    ArrayList<String> nameArrayList;
    ArrayList<ImgAndPoint> imgAndPointArraylist;

    /**
     * Written only by getBaidu09mc, from the x and y of the first conversion result.
     */
    Double jingdubd09mc, weidubd09mc;
    private ListView listView;
    MyAdapter ma;
    String dwz;
    /**
     * Created in onCreate on the main thread with the no-argument constructor, so handleMessage
     * runs on the UI thread. Background runnables and the location listener post here instead of
     * touching views themselves.
     */
    Handler handler;
    /**
     * Passed to RegTools and appended to the parameter request's ruanjian value.
     */
    public static String id = "TP";

    String[] messages = {"", "电话10000000000"};

    String TAG ="takepics_log";
    /**
     * Base address for getMessages, which appends the message page path to it.
     */
    String url = "https://server.example/gpsfly0";
    /**
     * Hosts for the three banners: the main layout, the name-editing dialog and the picture-list
     * dialog. Opening one destroys the banner held in bv and creates a new one, so only one banner
     * object is alive at a time.
     */
    ViewGroup bannerContainerMain, bannerContainerSetlist, bannerContainerListpics;
    BannerView bv;
    /**
     * Background fetch of server parameters, started once from onCreate. The response's url value
     * is stored as zuozhe and shown in the about dialog. Its version value is split on '&' into
     * the daily limit, the ad switch and a tips text, so "5&on&x" stores maxp 5, guanggaokaiguan
     * on and tips x, and sets regtools.maxp to 5. Any failure, including a null body, too few
     * parts or a non-numeric limit, is swallowed, and values stored before the failing step
     * remain.
     */
    Runnable runnableGetcanshu = new Runnable() {
        @Override
        public void run() {
            String canshuurl = NetUtils.urlcanshu + "getversion.action?ruanjian=参数华为" + id + "&uname=" + DataUtils.getdata("uname", MainActivityTakePics.this);

            JSONObject json;
            String jsonString;

            jsonString = NetUtils.getJsonByInternet(canshuurl);
            try {
                json = new JSONObject(jsonString);
                String zuozhe = json.getString("url");

                DataUtils.setdata("zuozhe", zuozhe, myactivity);

                String s1 = json.getString("version");

                String[] s1a = s1.split("&");
                DataUtils.setdata("maxp", s1a[0], MainActivityTakePics.this);
                regtools.maxp = Integer.parseInt(s1a[0]);

                DataUtils.setdata("guanggaokaiguan", s1a[1], MainActivityTakePics.this);
                DataUtils.setdata("tips", s1a[2], MainActivityTakePics.this);
                Log.i(TAG, "从网络上获取参数：maxp=" + regtools.maxp + ",zuozhe=" + zuozhe);

            } catch (Exception e) {

            }
        }
    };
    /**
     * Opens the photo whose stored point equals the tapped marker's position. Taps on positions
     * with no matching photo open nothing.
     */
    BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(Marker marker) {
            LatLng ll=marker.getPosition();
            System.out.println("点击了"+ll.latitude+","+ll.longitude);
            String img=getImgOfMarkerBeClicked(ll);
            if(img!=null){
                showDialogtoViewImage(img);
            }
            return false;
        }
    };
    /**
     * Set when the options dialog's map finishes loading. Handler case 41 draws the fix right away
     * only when this is true; otherwise the load callback draws the pending points itself.
     */
    boolean isOptionMapLoad=false;
    /**
     * Static flag set by any ad click. It is one of the four conditions that let a shot pass the
     * daily limit, and this class never resets it.
     */
    public static boolean isclicked = false;
    /**
     * Selects the coordinate labels and link parameters: bd09ll texts when true and WGS84 texts
     * when false. The location listener updates it from each fix.
     */
    boolean isguonei=true;
    MapView mapViewOption;
    public RegTools regtools;
    //百度定位服务
    private LocationService locationService;
    /**
     * Points waiting to be drawn on the options dialog's map. Each successful fix rebuilds it with
     * that single point, and it is cleared once drawn.
     */
    ArrayList<LatLng> pointsOptionmap;
    /**
     * Base file name of the shot in progress, without .jpg. Every save, delete and list update
     * during one capture uses it, so it must stay the same from the camera launch until the
     * options dialog is confirmed or the shot is cancelled.
     */
    String name="";
    /**
     * Runs on a background thread started by the confirm button when the QR box is ticked. It
     * shortens cwz with getDwz and posts 31 with the result, and the handler then redraws the
     * saved photo with a QR code. On an exception it posts -41, the same code as a failed fix,
     * which restarts location and sets the retry label; the photo already saved without the QR
     * code stays as it is.
     */
    Runnable runnableGetdwz = new Runnable() {
        public void run() {
            try {
                dwz = SinaDwz.getDwz(cwz);
            } catch (Exception e) {
                Message m = handler.obtainMessage();
                m.what = -41;
                m.obj = dwz;
                handler.sendMessage(m);
                return;
            }
            Log.i(TAG, "run dwz:" + dwz);
            Message m = handler.obtainMessage();
            m.what = 31;
            m.obj = dwz;
            handler.sendMessage(m);
        }
    };
    /**
     * Replaces messages with the two decoded server texts, or with null when getMessages fails.
     */
    Runnable runnableGetmessage = new Runnable() {
        public void run() {
            messages = getMessages();
        }
    };
    /**
     * Reward-ad readiness. adLoaded gates showAsPopup. Both flags are cleared when an ad closes or
     * rewards, just before a new load starts.
     */
    private boolean adLoaded, videoCached;
    InterstitialAD iad;
    public ShowAds showAds;
    RewardVideoAD rewardVideoAD;

    @Override
    public void onADLoad() {
        // Marks the reward ad as ready so that showAsPopup may show it.
        adLoaded = true;
        Log.d(TAG, "eCPM = " + rewardVideoAD.getECPM() + " , eCPMLevel = " + rewardVideoAD.getECPMLevel());
    }

    /**
     * 视频素材缓存完成，可以播放了
     */
    @Override
    public void onVideoCached() {
        videoCached = true;
        Log.i(TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
    }

    /**
     * 视频播放页关闭时调用
     */
    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        // Clearing the flags before reloading makes showAsPopup refuse until onADLoad reports the
        // new ad.
        adLoaded =false;
        videoCached =false;
        rewardVideoAD.loadAD();

    }

    @Override
    public void onError(AdError error) {
        Toast.makeText(this,
                String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReward() {
        Toast.makeText(this, "广告视频播放完毕，点击后可以拍照了哦~", Toast.LENGTH_LONG).show();
        Log.i(TAG, "onReward");

        // Same reset and reload as onADClose. The reward itself does not set isclicked; only ad
        // clicks do.
        adLoaded =false;
        videoCached =false;
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADClick() {
        // An ad click unlocks shooting past the daily limit, through the gate used by
        // dianjipaizhao and the list handlers.
        isclicked= true;
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    /**
     * Returns true when the path already exists or mkdirs created it, and false only when creation
     * failed. An existing plain file at the path also counts as success.
     */
    public static boolean makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }
    /**
     * Fetches the message page, reads message0 and message1 as Base64, and decodes each into a
     * string with the platform charset. Any failure, including a null body from getJsonByInternet,
     * yields null instead of an array.
     */
    private String[] getMessages() {
        String myurlJSON = url + "/mymessage.jsp";
        String json;
        try {
            json = getJsonByInternet(myurlJSON);
            JSONObject jsonObject = new JSONObject(json);
            byte[] b0 = Base64.decode(jsonObject.getString("message0"), Base64.DEFAULT);

            byte[] b1 = Base64.decode(jsonObject.getString("message1"), Base64.DEFAULT);

            String sa[] = new String[2];
            sa[0] = new String(b0);
            sa[1] = new String(b1);
            return sa;
        } catch (Exception e) {
            Log.i("发生异常","获取message异常");
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the installed package's versionName, or an empty string when the package lookup
     * throws.
     */
    public static String getVerName(Context context) {
        String verName="";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView further down, which the
        // platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题

        Utils.init(this);

        jingdu = "";
        weidu = "";
        haiba = "";

        // The options views are inflated once here so that the location listener and the handler,
        // which read cbdizhi, etdizhi and buttonOptions, have non-null targets before any photo is
        // taken. onActivityResult later replaces them with the views of a fresh dialog for each
        // shot.
        View viewOptions = LayoutInflater.from(this).inflate(R.layout.layout_options, null, false);
        dialogOptions = new AlertDialog.Builder(this).setView(viewOptions).create();
        buttonOptions = viewOptions.findViewById(R.id.buttonOptions) ;
        tvoptions =  viewOptions.findViewById(R.id.tvoptions) ;
        etdizhi = viewOptions.findViewById(R.id.etdizhi) ;
        cbmingcheng = viewOptions.findViewById(R.id.cbzhaopianmingcheng) ;
        cbdizhi= viewOptions.findViewById(R.id.cbdizhi) ;
        cbjingweidu  = viewOptions.findViewById(R.id.cbjingweidu) ;
        cbshijian = viewOptions.findViewById(R.id.cbshijian) ;
        mMapView =  findViewById(R.id.bmapView);
        //百度API
        locationService = takepicsapplication.locationService;
        locationService.registerListener(mListener);

        setContentView(R.layout.activity_main_take_pics);
        getSupportActionBar().hide();
        myactivity = this;
        wxapi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        wxapi.registerApp(Constants.APP_ID);
        ibtosetname = findViewById(R.id.ibtosetname);
        ibtotakepic = findViewById(R.id.ibtotakepic);
        ibfold = findViewById(R.id.ibfold);
        lltosetname = findViewById(R.id.lltosetname);
        lltotakepic = findViewById(R.id.lltotakepic);
        btabout = findViewById(R.id.btabout);
        btabout.setOnClickListener(this);
        lltosetname.setOnClickListener(this);
        lltotakepic.setOnClickListener(this);
        tv0 = findViewById(R.id.tv0);
        llmap = findViewById(R.id.llmap);
        llmap.setOnClickListener(this);
        ivmap = findViewById(R.id.ibmap);
        ivmap.setOnClickListener(this);
        ibtosetname.setOnClickListener(this);
        ibtotakepic.setOnClickListener(this);
        ibfold.setOnClickListener(this);
        // Message codes: -30 finishes the activity; 41 carries a location fix; -41 means a failed
        // fix or a failed link fetch; 1 marks the user as VIP; 31 carries the short link for the
        // QR redraw.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -30:
                        myactivity.finish();
                        break;
                    // The fix text is "lat; lon; address; description; altitude", split on ';', so
                    // every field after the first keeps a leading space. For "39.900000;
                    // 116.400000; A; B; " jingdu becomes " 116.400000" and haiba becomes " ".
                    // Double.parseDouble ignores the spaces, and because haiba.trim() is empty the
                    // altitude text is skipped later. Stopping the service first keeps each
                    // request to a single fix.
                    case 41:
                        String s = (String) msg.obj;
                        locationService.stop();
                        if (s.split(";")[3] != null) {
                            etdizhi.setText(s.split(";")[3]);
                            dizhi2 = s.split(";")[3];
                        }
                        if (s.split(";")[2] != null) {
                            cbdizhi.setText("添加拍摄地址水印：" + s.split(";")[2]);
                            dizhi1 = s.split(";")[2];
                        }
                        if (s.split(";")[1] != null) {
                            jingdu = s.split(";")[1];
                        }
                        if (s.split(";")[0] != null) {
                            weidu = s.split(";")[0];
                        }
                        if(s.split(";")[4]!=null){
                            haiba=s.split(";")[4];
                        }

                        // The options map can finish loading before or after this fix arrives. If
                        // it has loaded, the fix is drawn now and cleared; if not, the points wait
                        // for onMapLoaded in onActivityResult, which draws and clears them.
                        pointsOptionmap=new ArrayList<>();
                        pointsOptionmap.add(new LatLng(Double.parseDouble(weidu),Double.parseDouble(jingdu)));
                        if(isOptionMapLoad) {
                            setMapBoundsOptionMap();
                            addMarksOption();
                            pointsOptionmap.clear();
                        }
                        // The confirm button becomes usable only after a fix, so the save step
                        // never parses the empty coordinates set in onCreate.
                        buttonOptions.setClickable(true);
                        buttonOptions.setText("确定");
                        break;

                    // Restarts location for another try and relabels the button. Until a good fix
                    // arrives, clicking the button only restarts location again.
                    case -41:
                        locationService.stop();
                        locationService.start();
                        buttonOptions.setClickable(true);
                        buttonOptions.setText("重新尝试定位");
                        break;
                    case 1:
                        // Stores the VIP flag so that later gates and onCreate's label read it.
                        // getSN may throw a SecurityException without permission, in which case
                        // the label is left unchanged.
                        SharedPreferences.Editor editor = myactivity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit();
                        editor.putString("isvip", "1");
                        editor.commit();
                        try {
                            String device_id = regtools.getSN();
                            tv0.setText("永久VIP：TP" + regtools.getjiqima(device_id) + "  " + myactivity.getVerName(myactivity));
                        } catch (SecurityException e) {

                        }

                        break;
                    case 31:

                        dwz = (String) msg.obj;
                        Log.i(TAG, "获取到dwz:" + dwz);
                        try {
                            // Redraws newbmp, the already watermarked photo, with a white band for
                            // the QR code. With a longer side of 4000, max/3 is 1333 and max/1000
                            // is 4, so the code is 1333 - 320 = 1013 pixels, the canvas grows by
                            // 1333 + 80 = 1413 pixels, and the code's top edge sits 1333 above the
                            // new bottom. The sizes use integer division, so below 1000 pixels
                            // every max/1000 term is 0.
                            int max = Math.max(newbmp.getWidth(), newbmp.getHeight());
                            Bitmap qrBitmap= QRCode.createQRCode(dwz, max/3-max/1000*80);

                            int w = newbmp.getWidth();
                            int h = newbmp.getHeight()+max/3+max/1000*20;
                            Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);//创建一个比原图高的新位图，底部留给二维码
                            Canvas cv = new Canvas(bitmap);
                            Paint paint=new Paint();
                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.FILL);//实心
                            cv.drawRect(0,0,w,h,paint);

                            cv.drawBitmap(newbmp, 0, 0, null);//在 0，0坐标开始画入src
                            cv.drawBitmap(qrBitmap, w/2-(max/3-80)/2, h-max/3, null);//在底部居中画入二维码
                            newbmp=bitmap;
                            Paint p = new Paint();
                            p.setColor(Color.BLACK);
                            p.setStyle(Paint.Style.STROKE);
                            p.setStrokeWidth(5);
                            cv.drawRect(0, 0,newbmp.getWidth(), newbmp.getHeight() , p);

                            // The captions scale the same way: with max 4000 both get size
                            // argument 48, with last arguments 60 and 12.
                            newbmp =ImageUtil.drawTextToLeftBottom(myactivity,newbmp, "扫描二维码查看拍摄位置定位地图", (max/1000) * 12, Color.BLACK,2, max/1000*15);//在位图的左下角放置文字
                            newbmp =ImageUtil.drawTextToRightBottom(myactivity,newbmp, "by定位拍照V"+getVerName(MainActivityTakePics.myactivity), (max/1000) * 12, Color.RED,2, 3* (max/1000));//在位图的右下角放置文字

                            // Overwrites the files saved by the confirm button with this QR
                            // version, rebuilds the small copy from the new file, and writes the
                            // coordinates into the new JPEG again, because a Bitmap written with
                            // compress carries no metadata.
                            File saveFile = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                            FileOutputStream outStream;
                            outStream = new FileOutputStream(saveFile);
                            newbmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream); // 写入到文件流中
                            outStream.flush();
                            outStream.close();
                            //压缩图
                            File saveFileicon = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + name + ".jpg");
                            if (saveFileicon.exists()) {
                                saveFileicon.delete();
                            }
                            Bitmap bmp=getSmallBitmap(saveFile.getAbsolutePath());
                            FileOutputStream outStreamIcon;
                            outStreamIcon = new FileOutputStream(saveFileicon);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStreamIcon); // 写入到文件流中
                            outStreamIcon.flush();
                            outStreamIcon.close();

                            String pathjpg=saveFile.getAbsolutePath();
                            //经纬度信息写入JPEG图片
                            Double weiduS=Double.parseDouble(weidu);
                            Double jingduS=Double.parseDouble(jingdu);
                            WriteJingweiduTools.writeLatLonIntoJpeg(pathjpg,weiduS,jingduS);
                            Log.i(TAG,"写入"+pathjpg+","+weidu+","+jingdu);

                            ma.notifyDataSetChanged();
                            SharedPreferences spsp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                            String spshavepicnames = spsp.getString("shavepicnames", "");
                            // Appends the name to shavepicnames, which the confirm button has
                            // already done, so the list can hold the same name twice. The
                            // membership checks only test whether a name is present.
                            spshavepicnames += name + "\n";

                            SharedPreferences.Editor editorspshavepicnames = spsp.edit();
                            editorspshavepicnames.putString("shavepicnames", spshavepicnames);
                            editorspshavepicnames.commit();

                            // Dismissing the dialog and disabling the button ends this capture. If
                            // anything in the try fails, the earlier files without the QR code
                            // remain.
                            dialogOptions.dismiss();
                            buttonOptions.setClickable(false);



                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // RegTools receives the handler, so its threads can post to it. Codes 1 and -30 above are
        // posted by nothing else in this class.
        regtools = new RegTools(this, id, "takepics_data", handler);
        regtools.getisvipThreadStart();
        util = new FileUtils();
        util.createFile("定位拍照");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


        try {

            // The permission request comes before getSN, which needs the permission. The
            // SecurityException branch asks again and shows a toast.
            gp = new GrantPermission(myactivity);
            gp.grant();
            String device_id = regtools.getSN();
            SharedPreferences spfuzhucun = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
            String isvip = spfuzhucun.getString("isvip", "-1");

            // The label shows the VIP or normal prefix according to the stored isvip flag,
            // followed by the code from getjiqima and the version. The same code is stored as uid.
            tv0.setText((isvip.equals("1") ? "永久VIP：TP" : "普通用户:TP") + regtools.getjiqima(device_id) + "  V" + myactivity.getVerName(myactivity));
            SharedPreferences.Editor editor = myactivity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit();
            editor.putString("uid", regtools.getjiqima(device_id));
            editor.commit();
        } catch (SecurityException c) {
            gp.grant();
            Toast.makeText(getApplicationContext(), " 请允许权限", Toast.LENGTH_SHORT).show();
        }
        regtools.linkTreadStart();
        regtools.getMessageThreadstart();

        //参数
        new Thread(runnableGetcanshu).start();

//广告
        showAds = new ShowAds(this);
        // Preloads the interstitial and reward ads so that showAsPopup can find a loaded ad later.
        showAds.iniAndLoadIAD();
        showAds.iniAndLoadRewardVideoAD();
    }

    /**
     * True only when the stored guanggaokaiguan value is exactly "on", as written by the parameter
     * fetch. Callers use it to decide whether banners stay visible and whether the reward ad is
     * offered.
     */
    public boolean isGuoqi() {
        String guanggaokai = DataUtils.getdata("guanggaokaiguan", this);
        if (guanggaokai.equals("on")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Destroys any current interstitial before building a new one, so each call returns a fresh
     * object.
     */
    private InterstitialAD getIAD() {

        if (iad != null) {
            iad.closePopupWindow();
            iad.destroy();
            iad = null;
        }

        if (iad == null) {
            iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", Constants.InterstitialPosID);
        }
        return iad;
    }

    /**
     * Shows the reward video only when it is loaded, has not been shown yet, and is more than one
     * second away from expiry. For example, with an expire timestamp of 50000 ms on the
     * elapsedRealtime clock, only calls made before 49000 ms show it. Every other case only shows
     * a toast.
     */
    public void showAsPopup() {
        if (!adLoaded) {

            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return;
        }

        if (rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) {

                long delta = 1000;
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {

                    rewardVideoAD.showAD();

                } else {
                    Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                }


            } else {
                Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
        }
    }

    private void closeAsPopup() {
        if (iad != null) {
            iad.closePopupWindow();
        }
    }

    /**
     * Kept as a field so the permission callback can request again.
     */
    GrantPermission gp;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each denied permission is collected and reported to the shared listener, and gp.grant()
        // asks again, so every result that contains a denial triggers another request.
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    deniedPermissions.add(permission);
                }
            }
            if (!deniedPermissions.isEmpty()) {
//有权限没有通过，需要下一次弹窗询问
                GrantPermission.mListener.denied(deniedPermissions);
                gp.grant();
            }
        }


    }


    IWXAPI wxapi;


    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Each resume rechecks VIP status and replaces the main banner. The old view is removed
        // and destroyed before the new one loads, so the container holds a single banner. When the
        // ad switch is off the container is hidden, but the banner still loads.
        regtools.getisvipThreadStart();
        //广告
        bannerContainerMain = findViewById(R.id.bannerContainerMain);
        if (this.bv != null) {
            bannerContainerMain.removeView(bv);
            this.bv.destroy();
        }
        this.bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", Constants.BannerPosID);
        // 广告轮播间隔，单位为秒
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                error.getErrorMsg()));

            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                // A banner click sets the same isclicked unlock as a reward-ad click.
                isclicked=true;
            }
        });
        bannerContainerMain.addView(bv);
        bv.loadAD();
        if(!this.isGuoqi())
        {
            bannerContainerMain.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Unregistering matches the registration in onCreate, so a destroyed instance stops
        // receiving fixes.
        locationService.unregisterListener(mListener);

    }

    /**
     * Parses the stored name text into list entries. Characters not allowed in file names (/ \ : *
     * ? < > |) become '_', CRLF becomes LF, blank lines are dropped, lines over 100 characters are
     * cut short, and repeats are numbered. For "a\nb\na\na" the result is a, b, a(1), a(2). Blank
     * input returns null, so callers must check before reading the length.
     */
    public static String[] getlist(String s) {
        s = s.trim();
        if (s.length() == 0) {
            return null;
        } else {
            s = s.replaceAll("[/\\\\:*?<>|]", "_");
            s = s.replaceAll("\r\n", "\n");

            String[] s1 = s.split("\n");
            s = "";
            for (int i = 0; i < s1.length; i++) {
                if (s1[i].trim().length() > 0) {
                    if (s1[i].trim().length() > 100) {
                        s1[i] = s1[i].trim().substring(0, 100 + 1);
                    }
                    s = s + s1[i].trim() + "\n";
                }
            }

            // The second pass renames later duplicates of each entry, and k counts per original. A
            // third "a" therefore becomes "a(2)", and "a(1)" never matches "a(2)" on a later pass.
            s1 = s.split("\n");
            for (int i = 0; i < s1.length; i++) {
                int k = 1;
                for (int j = i + 1; j < s1.length; j++) {

                    if (s1[j].equals(s1[i])) {
                        s1[j] = s1[j] + "(" + k + ")";
                        k++;
                    }
                }
            }
            if (s1 == null || s1.length == 0) {
                return null;
            }
            return s1;
        }
    }

    /**
     * Applies the same cleanup and duplicate numbering as getlist but keeps only lines that
     * contain key. An empty key matches every line because contains("") is true. Returns null when
     * nothing matches, and callers use that to clear the search box.
     */
    public static String[] getlistbykey(String s, String key) {
        s = s.trim();
        if (s.length() == 0) {
            return null;
        } else {
            s = s.replaceAll("[/\\\\:*?<>|]", "_");
            s = s.replaceAll("\r\n", "\n");

            String[] s1 = s.split("\n");
            s = "";
            for (int i = 0; i < s1.length; i++) {
                if (s1[i].trim().length() > 0 && s1[i].trim().contains(key)) {
                    if (s1[i].trim().length() > 100) {
                        s1[i] = s1[i].trim().substring(0, 100 + 1);
                    }
                    // The first line starts the text without a leading newline. When the first
                    // line is skipped, later lines begin with a newline, which the trim before the
                    // final split removes.
                    if (i == 0) {
                        s = s1[i].trim();
                    } else {
                        s = s + "\n" + s1[i].trim();
                    }


                }
            }
            if (s.trim().length() == 0) {
                return null;
            }

            s1 = s.trim().split("\n");
            for (int i = 0; i < s1.length; i++) {
                int k = 1;
                for (int j = i + 1; j < s1.length; j++) {

                    if (s1[j].equals(s1[i])) {
                        s1[j] = s1[j] + "(" + k + ")";
                        k++;
                    }
                }
            }


            if (s1 == null || s1.length == 0) {
                return null;
            }
            return s1;
        }
    }

        /**
         * Makes the photo folder under external storage. If that fails, it calls
         * getExternalFilesDir, which creates the app's own folder, then tries a relative makeDir
         * and only logs if that also fails.
         */
        void mkmulu() {
            if (makeDir(Environment.getExternalStorageDirectory().toString() + "/定位拍照")) {

            } else {

                File f = myactivity.getExternalFilesDir("定位拍照");
                String s = f.getAbsolutePath();
                boolean bcz = makeDir("定位拍照");
                if (bcz) {

                } else {
                    Log.i(TAG, "异常111");
                }
            }
        }
        /**
         * Same steps for the icon_cjzs folder, which holds the small copies.
         */
        void mkmuluIcon() {
            if (makeDir(Environment.getExternalStorageDirectory().toString() + "/icon_cjzs")) {

            } else {

                File f = myactivity.getExternalFilesDir("icon_cjzs");
                String s = f.getAbsolutePath();
                boolean bcz = makeDir("icon_cjzs");
                if (bcz) {

                } else {
                    Log.i(TAG, "异常111");
                }
            }
        }

        FileUtils util;

        /**
         * Shows a saved photo given its full path, as picked from the map. The coordinates come
         * from getJingweidu as "lat&lng". A missing '&' throws, which hides the share controls,
         * but the dialog still opens with the image and name that were already set.
         */
        public void showDialogtoViewImage(String imgpath) {

            File img = new File(imgpath);
            View viewImage = LayoutInflater.from(this).inflate(R.layout.layout_image, null, false);
            dialogviewimage = new AlertDialog.Builder(this).setView(viewImage).create();
            ImageView ivview = viewImage.findViewById(R.id.ivview);
            TextView tvimagname = viewImage.findViewById(R.id.tvimagname);
            TextView tvjingweidu = viewImage.findViewById(R.id.tvjingweidu);
            ivshare = viewImage.findViewById(R.id.ivshare);
            try {
                File picturePath = new File(imgpath);
                Uri uri = Uri.fromFile(picturePath);
                Bitmap bitmap = BitmapFactory.decodeStream(myactivity.getContentResolver().openInputStream(uri));

                ivview.setImageBitmap(bitmap);

                tvimagname.setText(img.getName());
                //解析经纬度
                String jingweidu = WriteJingweiduTools.getJingweidu(picturePath.getAbsolutePath());
                final String js = jingweidu.split("&")[1];
                final String ws = jingweidu.split("&")[0];
                // The link text changes only when the coordinate text is longer than 10
                // characters, but the click handler is attached either way.
                if (jingweidu.length() > 10) {
                    tvjingweidu.setText("查看拍摄位置地图");
                }
                tvjingweidu.setTextColor(Color.BLUE);
                tvjingweidu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent t = new Intent();


                        t.setAction("android.intent.action.VIEW");
                        // The link's coordinate type follows the current isguonei value at click
                        // time.
                        if(isguonei){
                            t.setData(Uri.parse("http://api.map.baidu.com/marker?location=" + ws + "," + js + "&title=拍摄位置&content=bd09ll:" + js + ", " + ws + "&coord_type=bd09ll&output=html&src=webapp.baidu.openAPIdemo"));

                        } else {
                            t.setData(Uri.parse("http://api.map.baidu.com/marker?location=" + ws + "," + js + "&title=拍摄位置&content=wgs84:" + js + ", " + ws + "&coord_type=wgs84&output=html&src=webapp.baidu.openAPIdemo"));

                        }

                        startActivity(t);
                    }
                });

                ivshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sharing inserts the decoded bitmap into the media store to get a content
                        // URI that other apps can read, then opens a chooser with it.
                        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent = Intent.createChooser(shareIntent, "分享");
                        startActivity(shareIntent);
                    }
                });


            } catch (Exception e) {
                ivshare.setVisibility(View.GONE);
                viewImage.findViewById(R.id.tvshare).setVisibility(View.GONE);
            }

            dialogviewimage.show();
            dialogviewimage.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        /**
         * Exact double comparison matches because markers are built from the same LatLng objects
         * stored in imgAndPointArraylist. If two photos share a point, the first one in listFiles
         * order wins.
         */
        public String getImgOfMarkerBeClicked(LatLng ll){
            for(ImgAndPoint imgAndPoint :imgAndPointArraylist){
                if(imgAndPoint.latlng.longitude==ll.longitude && imgAndPoint.latlng.latitude==ll.latitude){
                    return imgAndPoint.path;
                }
            }

            return null;
        }
        public String getImgNameOfMarkerBeClicked(LatLng ll){
            for(ImgAndPoint imgAndPoint :imgAndPointArraylist){
                if(imgAndPoint.latlng.longitude==ll.longitude && imgAndPoint.latlng.latitude==ll.latitude){
                    return imgAndPoint.other;
                }
            }

            return null;
        }
        /**
         * Clears the map and adds a pin and a size-32 label for each point. The label is the file
         * name found for that point with .jpg removed, so photos taken at the same point all show
         * the first photo's name.
         */
        public void addMarks(){
            baiduMap.clear();
            MarkerOptions markerOptions;
            for(LatLng ll:latlngArrayList){
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);


                markerOptions=new MarkerOptions().position(ll).icon(bitmap);

                baiduMap.addOverlay(markerOptions);

                TextOptions textOption = new TextOptions()
                        .text(getImgNameOfMarkerBeClicked(ll).replace(".jpg","")) //文字内容
                        .position(ll) //坐标位置
                        .fontSize(32);

                //在地图上添加该文字对象并显示
                baiduMap.addOverlay(textOption);
            }
        }
        /**
         * Same drawing on the options dialog's map, with every label taken from the current shot's
         * name.
         */
        public void addMarksOption(){
            baiduMapOption.clear();
            MarkerOptions markerOptions;
            for(LatLng ll:pointsOptionmap){
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);


                markerOptions=new MarkerOptions().position(ll).icon(bitmap);

                baiduMapOption.addOverlay(markerOptions);

                TextOptions textOption = new TextOptions()
                        .text(name.replace(".jpg","")) //文字内容
                        .position(ll) //坐标位置
                        .fontSize(32);

//在地图上添加该文字对象并显示
                baiduMapOption.addOverlay(textOption);
            }
        }
        /**
         * Fits the view to all photo points using the map view's current pixel size. With no
         * points the map is left as it is.
         */
        public void setMapBounds() {
            if (latlngArrayList.size() == 0) {

                return;
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng ll : latlngArrayList) {
                builder = builder.include(ll);
            }

            //定义并更新描绘地图的范围
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight());
            //移动地图到指定范围
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    /**
     * Centres the options map on the current fix at zoom 18, then animates to the bounds of any
     * pending points. It parses weidu and jingdu, so it must run only after a fix has set them.
     */
    public void setMapBoundsOptionMap() {

        //定义地图状态
        MapStatus.Builder builder2 = new MapStatus.Builder();
        builder2.target(new LatLng(Double.parseDouble(weidu), Double.parseDouble(jingdu))).zoom(18.0f);
        //改变地图状态
        baiduMapOption.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
        if (pointsOptionmap.size() == 0) {

            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng ll : pointsOptionmap) {
            builder = builder.include(ll);
        }

        //定义并更新描绘地图的范围
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapViewOption.getWidth(), mapViewOption.getHeight());
        //移动地图到指定范围
        baiduMapOption.animateMapStatus(mapStatusUpdate);
    }
        /**
         * Rebuilds the three parallel lists from the photo folder. Each file that decodes as an
         * image and whose stored coordinates contain '&' adds its point, its name without .jpg,
         * and a path-point-name record. Returns the number of photos with coordinates; a folder
         * whose images have none gives 0, which triggers the notice in the map dialog.
         */
        public int getPoints4map(){
            File files=new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/定位拍照");
            File[] fs=files.listFiles();
            imgAndPointArraylist=new ArrayList<>();
            latlngArrayList=new ArrayList<>();
            nameArrayList=new ArrayList<>();
            for (File f:fs){

                if(isImageFile(f.getAbsolutePath())){
                    String jingweidu = WriteJingweiduTools.getJingweidu(f.getAbsolutePath());
                    if (jingweidu.contains("&")) {
                        double lat=Double.parseDouble(jingweidu.split("&")[0]);
                        double lng=Double.parseDouble(jingweidu.split("&")[1]);
                        LatLng ll = new LatLng(lat, lng);
                        latlngArrayList.add(ll);
                        nameArrayList.add((f.getName().replace(".jpg","")));


                        ImgAndPoint imgAndPoint=new ImgAndPoint(f.getAbsolutePath(),ll,f.getName());
                        imgAndPointArraylist.add(imgAndPoint);
                        System.out.println(jingweidu);
                    }
                }

            }
            return imgAndPointArraylist.size();



        }
        /**
         * Decodes only the bounds, so no pixels are loaded. outWidth stays -1 when the file cannot
         * be decoded as an image.
         */
        public static boolean isImageFile(String imgFile)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile, options);
            //宽度为-1表示无法解码为图片
            return options.outWidth == -1 ? false : true;
        }

        /**
         * Points mMapView and baiduMap at the new dialog's map, so the lifecycle calls and the
         * marker helpers use it. setMapBounds reads the view's width and height, so points are
         * loaded from the load callback rather than right after show.
         */
        public void showMapDialog() {
            View viewmapdialog = LayoutInflater.from(this).inflate(R.layout.layout_map_allpics, null, false);
            mMapView = viewmapdialog.findViewById(R.id.bmapView);
            baiduMap = mMapView.getMap();
            dialogmapallpics = new AlertDialog.Builder(this).setView(viewmapdialog).create();
            dialogmapallpics.show();

            Window window = dialogmapallpics.getWindow();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // The dialog takes 99% of the screen in each direction, sits at the top, and is
            // slightly see-through.
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.99);
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.99);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.alpha = 0.9f;
            window.setAttributes(layoutParams);
            baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    // With no photos that have coordinates, the notice's button shows the reward
                    // ad when the ad switch is on, then closes the map dialog. The bounds and
                    // marker calls that follow leave the map unchanged apart from clearing it,
                    // since the lists are empty.
                    if(getPoints4map()==0){
                        new AlertDialog.Builder(MainActivityTakePics.myactivity).setTitle("提示").setMessage("您没有拍摄照片，所以地图上没有标注任何照片，请先拍摄照片！").setIcon(R.drawable.icon77).setPositiveButton("明白", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(isGuoqi()){
                                    showAsPopup();
                                }

                                dialogmapallpics.dismiss();

                            }
                        }).create().show();
                    }


                    setMapBounds();
                    addMarks();
                    baiduMap.setOnMarkerClickListener(listener);
                }
            });

        }

        @Override
        public void onClick(View v) {
            // Routes taps to name editing, taking pictures (after both folders are made), the map
            // and the about dialog. Several of these taps also restart the RegTools link and
            // message threads.
            if (v.getId() == R.id.lltosetname ||v.getId() == R.id.ibtosetname) {

                showDialogtosetname();
                regtools.linkTreadStart(); regtools.getMessageThreadstart();
            }
            if (v.getId() == R.id.lltotakepic ||v.getId() == R.id.ibtotakepic) {

                mkmulu();mkmuluIcon();
                showDialogtolistnames();

                regtools.linkTreadStart(); regtools.getMessageThreadstart();
            }
            if (v.getId() == R.id.llmap ||v.getId() == R.id.ibmap) {

                showMapDialog();
            }
            if (v.getId() == R.id.ibfold) {

                regtools.linkTreadStart(); regtools.getMessageThreadstart();
            }
            if(v.getId()==R.id.btabout){
                if(this.isGuoqi()) {
                    new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("感谢您的使用，欢迎提供意见建议！\n注意：本软件中的经纬度数据，在中国境内采用bd09ll（百度经纬度坐标系），境外采用wgs84（GPS经纬度坐标系）.\n\n客服" + DataUtils.getdata("zuozhe", myactivity)).setIcon(R.drawable.icon77).setNegativeButton("用户协议和隐私权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(MainActivityTakePics.this, XieyiActivity2.class);
                            startActivity(intent);

                        }
                    }).create().show();
                } else {
                    new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("感谢您的使用，欢迎提供意见建议！\n注意：本软件中的经纬度数据，在中国境内采用bd09ll（百度经纬度坐标系），境外采用wgs84（GPS经纬度坐标系）.\n\n客服" + DataUtils.getdata("zuozhe", myactivity)).setIcon(R.drawable.icon77).setNegativeButton("用户协议和隐私权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(MainActivityTakePics.this, XieyiActivity2.class);
                            startActivity(intent);

                        }
                    }).create().show();
                }
            }
        }

        /**
         * Prepares one shot for names[position]. Any clicktimes other than -1 appends '§' and the
         * number, so "home" with 2 is saved as home§2.jpg. The shot goes ahead only when today's
         * count is under regtools.maxp, the name is already in shavepicnames, the stored isvip is
         * "1", or isclicked is set. Otherwise the register dialog opens and nothing else happens.
         */
        public void dianjipaizhao(int position, int clicktimes) {

            name = myactivity.names[position];
            if(clicktimes!=-1){
                name+="§"+clicktimes;
            }
            ma.notifyDataSetChanged();
            for (int i = 0; i < names.length; i++) {
                File f = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + names[i] + ".jpg");
                if (f.exists()) {


                }

            }


            // shavepicnames ends every name with a newline, so prefixing one bounds each entry on
            // both sides. For "cat\nbigcat\n" the name cat matches, but big does not.
            if (DataUtils.getpicstoday(MainActivityTakePics.this) < regtools.maxp
                    || ("\n" + getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("shavepicnames", "")).contains("\n" + name + "\n")
                    || getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("isvip", "-1").equals("1")
                    || isclicked) {

            } else {

                regtools.showDialogtoreg();


                return;
            }


            // An empty file is created first so the camera has a target. If the shot is cancelled,
            // onActivityResult deletes this file unless the name was saved before.
            File outputImage = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
            try {
                if (!outputImage.exists()) {
                    outputImage.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(MainActivityTakePics.this,
                        "quadetia.takepics.fileprovider", outputImage);
            } else {
                imageUri = Uri.fromFile(outputImage);
            }


            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera write the full image into imageUri, and the grant
            // flags let it write through the content URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            myactivity.startActivityForResult(intent, TAKE_PHOTO);


        }


        /**
         * Builds the picture-list dialog: a new banner, the stored names parsed by getlist without
         * filtering, item clicks that start a shot, quick-shot and add-name buttons, and a search
         * box. Each handler reassigns names before refreshing, since item clicks index into names.
         */
        private void showDialogtolistnames() {
            View viewpicslist = LayoutInflater.from(this).inflate(R.layout.picsdialog, null, false);
            dialoglistnames = new AlertDialog.Builder(this).setView(viewpicslist).create();
            bannerContainerListpics = viewpicslist.findViewById(R.id.bannerContainerPicslist);
            if (this.bv != null) {
                bannerContainerListpics.removeView(bv);
                this.bv.destroy();
            }
            this.bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", Constants.BannerPosID);
            // 广告轮播间隔，单位为秒
            bv.setRefresh(30);
            bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.i(
                            "AD_DEMO",
                            String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                    error.getErrorMsg()));

                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                    isclicked=true;
                }
            });
            bannerContainerListpics.addView(bv);
            bv.loadAD();

            names = getlist(getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("names", ""));
            listView = viewpicslist.findViewById(R.id.picslistView);
            ma = new MyAdapter();

            listView.setAdapter(ma);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Same steps as dianjipaizhao with no suffix.
                    name = myactivity.names[position];
                    ma.notifyDataSetChanged();
                    for (int i = 0; i < names.length; i++) {
                        File f = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + names[i] + ".jpg");
                        if (f.exists()) {


                        }

                    }


                    if (DataUtils.getpicstoday(MainActivityTakePics.this) < regtools.maxp
                            || ("\n" + getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("shavepicnames", "")).contains("\n" + name + "\n")
                            || getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("isvip", "-1").equals("1")
                            || isclicked) {

                    } else {

                        regtools.showDialogtoreg();


                        return;
                    }


                    File outputImage = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
                    try {
                        if (!outputImage.exists()) {
                            outputImage.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(MainActivityTakePics.this,
                                "quadetia.takepics.fileprovider", outputImage);
                    } else {
                        imageUri = Uri.fromFile(outputImage);
                    }


                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    myactivity.startActivityForResult(intent, TAKE_PHOTO);


                }
            });

            btkuaisupaizhao = viewpicslist.findViewById(R.id.btkuaisupaizhao);
            btkuaisupaizhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Quick shot builds a name from a fixed prefix and the time to the millisecond
                    // (yyyyMMdd_HHmmss_SSS), puts it at the top of the stored list, and refilters
                    // with the current search text. If the gate refuses, the name is removed
                    // again. A cancelled camera does the same in onActivityResult, so only quick
                    // shots that were actually taken stay listed.
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                    String s0 = "抓拍_" + sdf.format(date);
                    SharedPreferences sp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                    String namesS0 = sp.getString("names", "");

                    searchkey = etsearch.getText().toString().trim();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("names", s0 + "\n" + namesS0);

                    editor.commit();
                    names = getlistbykey(s0 + "\n" + namesS0, searchkey);
                    if (names == null) {
                        etsearch.setText("");
                    }

                    name = s0;
                    ma.notifyDataSetChanged();
                    for (int i = 0; i < names.length; i++) {
                        File f = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + names[i] + ".jpg");
                        if (f.exists()) {


                        }

                    }


                    if (DataUtils.getpicstoday(MainActivityTakePics.this) < regtools.maxp
                            || ("\n" + getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("shavepicnames", "")).contains("\n" + name + "\n")
                            || getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("isvip", "-1").equals("1")
                            || isclicked) {

                    } else {

                        regtools.showDialogtoreg();

                        if (name.contains("抓拍_")) {
                            SharedPreferences spp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                            // The removal relies on the entry being followed by a newline, which
                            // holds because it was stored as the name, a newline, then the rest of
                            // the list.
                            String namesNew = spp.getString("names", "").replace(name + "\n", "");

                            SharedPreferences.Editor editorp = spp.edit();
                            editorp.putString("names", namesNew);

                            editorp.commit();

                            searchkey = etsearch.getText().toString().trim();
                            names = getlistbykey(namesNew, searchkey);
                            ma.notifyDataSetChanged();

                        }
                        return;
                    }


                    File outputImage = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
                    try {
                        if (!outputImage.exists()) {
                            outputImage.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(MainActivityTakePics.this,
                                "quadetia.takepics.fileprovider", outputImage);
                    } else {
                        imageUri = Uri.fromFile(outputImage);
                    }


                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    if (Build.VERSION.SDK_INT >= 24){
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    myactivity.startActivityForResult(intent, TAKE_PHOTO);
                }
            });

            etsearch = viewpicslist.findViewById(R.id.etsearch);
            // The search box appears only when there are 7 or more names. Hiding it also clears
            // it, so the next filter uses an empty key, which matches everything.
            if (names == null) {
                etsearch.setVisibility(View.GONE);
                etsearch.setText("");
            } else {
                if (names.length >= 7) {
                    etsearch.setVisibility(View.VISIBLE);
                } else {
                    etsearch.setVisibility(View.GONE);
                    etsearch.setText("");
                }
            }
            etsearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke refilters from the full stored list, not from the current
                    // names, so deleting characters widens the result again.
                    SharedPreferences sp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                    String namesOld = sp.getString("names", "");
                    String inputSearchkey = s.toString().trim();
                    myactivity.names = getlistbykey(namesOld, inputSearchkey);
                    ma.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btadd = viewpicslist.findViewById(R.id.btaddname);
            etaddname = viewpicslist.findViewById(R.id.etaddname);
            btadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds a trimmed, non-empty name at the top of the stored list, refilters with
                    // the current search text, and checks again whether the search box should be
                    // shown.
                    String inputName = etaddname.getText().toString().trim();
                    if (inputName.length() == 0) {
                        return;
                    }

                    SharedPreferences sp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                    String namesOld = sp.getString("names", "");

                    searchkey = etsearch.getText().toString().trim();

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("names", inputName + "\n" + namesOld);

                    editor.commit();

                    names = getlistbykey(inputName + "\n" + namesOld, searchkey);
                    if (names == null) {
                        etsearch.setText("");
                    }


                    ma.notifyDataSetChanged();
                    if (myactivity.names.length >= 7) {
                        etsearch.setVisibility(View.VISIBLE);
                    } else {
                        etsearch.setVisibility(View.GONE);
                        etsearch.setText("");
                    }
                }
            });
            dialoglistnames.show();
            Window window = dialoglistnames.getWindow();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.99);
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.99);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.alpha = 0.9f;
            window.setAttributes(layoutParams);

        }

        /**
         * Two-pass decode: read only the size, choose a sample size for a 100 by 180 target, then
         * decode the reduced image. The result becomes the small copy saved under icon_cjzs.
         */
        public static Bitmap getSmallBitmap(String filePath) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, 100, 180);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        }

        /**
         * Returns the smaller of the rounded height and width ratios. For a 4000 by 3000 image,
         * 3000/180 rounds to 17 and 4000/100 is 40, so 17 is returned. Images within the target on
         * both sides get 1.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options,
                                                int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }

        /**
         * Set and logged only in the crop branch.
         */
        int scaleWidth;
        int scaleheight;
        /**
         * Working bitmap of the current shot. The confirm button sets it, and handler case 31
         * reads and replaces it, so confirming again before the QR message arrives changes what
         * gets redrawn.
         */
        Bitmap newbmp;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {


            switch (requestCode) {
                case TAKE_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Log.i(TAG, "启动裁剪程序OK");
                        // A fresh options dialog for each shot replaces the fields set in
                        // onCreate. The confirm button starts disabled until a fix arrives.
                        View viewOptions = LayoutInflater.from(this).inflate(R.layout.layout_options, null, false);
                        dialogOptions = new AlertDialog.Builder(myactivity).setView(viewOptions).create();
                        buttonOptions = viewOptions.findViewById(R.id.buttonOptions) ;
                        buttonOptions.setClickable(false);
                        tvoptions =  viewOptions.findViewById(R.id.tvoptions) ;
                        etdizhi = viewOptions.findViewById(R.id.etdizhi) ;
                        cbmingcheng = viewOptions.findViewById(R.id.cbzhaopianmingcheng) ;
                        cbdizhi= viewOptions.findViewById(R.id.cbdizhi) ;
                        cbjingweidu  = viewOptions.findViewById(R.id.cbjingweidu) ;
                        cbshijian = viewOptions.findViewById(R.id.cbshijian) ;
                        cberweima = viewOptions.findViewById(R.id.cbdituerweima) ;
                        tvchongxindingwei = viewOptions.findViewById(R.id.tvchongxindingwei) ;
                        mapViewOption=viewOptions.findViewById(R.id.optionmapview);
                        baiduMapOption=mapViewOption.getMap();
                        // The waiting label set here is the one the confirm button checks for. A
                        // fix or a failure from the listener replaces it.
                        tvchongxindingwei.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buttonOptions.setText("等待定位");
                                locationService.stop();
                                locationService.start();


                            }
                        });



                        buttonOptions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // While the waiting label is shown, a tap only warns about the GPS
                                // and network settings and restarts location. After a failure, a
                                // tap only restarts location. Any other label means a fix has
                                // arrived, and the photo is processed.
                                if(buttonOptions.getText().toString().contains("等待")){
                                    Toast toast = Toast.makeText(myactivity.getApplicationContext(), "请检查GPS开关和网络开关是否已打开！", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    locationService.stop();
                                    locationService.start();
                                    return;
                                }
                                if(buttonOptions.getText().toString().contains("重新尝试定位")){
                                    locationService.stop();
                                    locationService.start();
                                    return;
                                }

                                // The daily count goes up before decoding, so a shot counts even
                                // if decoding fails afterwards.
                                DataUtils.addpicstoday(MainActivityTakePics.this);
                                try {
                                    // Reads back the image the camera wrote through imageUri.
                                    // newbmp stays the plain photo unless a checkbox is ticked.
                                    Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                                    newbmp = bmp;
                                    int max = Math.max(bmp.getWidth(),bmp.getHeight());

                                    if (cbmingcheng.isChecked()
                                            || cbjingweidu.isChecked()
                                            || cbdizhi.isChecked()
                                            || cbshijian.isChecked()
                                            || cberweima.isChecked()) {
//画文字水印
                                        int w = bmp.getWidth();
                                        // Adds a white band of max/800*200 pixels under the photo
                                        // for the text. For a 4000 by 3000 photo, max/800 is 5, so
                                        // the band is 1000 pixels, the text size is 50, and the
                                        // lines use offsets 270, 205, 140, 75 and 10, from the
                                        // name down to the time. If the longer side is under 800,
                                        // the factor is 0, so no band is added and every size is
                                        // 0.
                                        int h = bmp.getHeight()+max/800*200;
                                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个比原图高的新位图，底部留给水印文字
                                        Canvas cv = new Canvas(bitmap);
                                        Paint paint=new Paint();
                                        paint.setColor(Color.WHITE);
                                        paint.setStyle(Paint.Style.FILL);//实心
                                        cv.drawRect(0,0,w,h,paint);

                                        cv.drawBitmap(bmp, 0, 0, null);//在 0，0坐标开始画入src



                                        Paint p = new Paint();
                                        p.setColor(Color.BLACK);
                                        p.setStyle(Paint.Style.STROKE);
                                        p.setStrokeWidth(5);
                                        cv.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight() , p);

                                        String timeS=(String) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTimeInMillis());



                                        // The empty-text call makes newbmp the padded canvas even
                                        // when the name box is unticked, so the later calls build
                                        // on it.
                                        newbmp =ImageUtil.drawTextToLeftBottom(myactivity,bitmap, "", (max/800) * 10, Color.BLACK,2, (max/800) * 54);//在位图的左下角放置文字


                                        if (cbmingcheng.isChecked()) {
                                            newbmp =ImageUtil.drawTextToLeftBottom(myactivity,newbmp, name+".jpg", (max/800) * 10, Color.BLACK,2, (max/800) * 54);//在位图的左下角放置文字
                                        }
                                        if (cbdizhi.isChecked()) {
                                            newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, dizhi1.trim(), (max/800) * 10, Color.BLACK,2, (max/800) * 41);//在位图的左下角放置文字
                                            dizhi2 = etdizhi.getText().toString().trim();
                                            newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, dizhi2.trim(), (max/800) * 10, Color.BLACK,2, (max/800) * 28);//在位图的左下角放置文字
                                        }

                                        if (cbjingweidu.isChecked()) {

                                            // The coordinate line uses max/900 for its size, which
                                            // is 40 for a 4000-pixel photo, and adds altitude only
                                            // when haiba is not blank.
                                            if(isguonei){
                                                if(haiba.trim().length()!=0){
                                                    newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, "BD09ll经度:" + jingdu + " 纬度:" + weidu+" 海拔:"+haiba, (max/900) * 10, Color.BLACK,2, (max/800) * 15);//在位图的左下角放置文字
                                                } else {
                                                    newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, "BD09ll经度:" + jingdu + " 纬度:" + weidu, (max/900) * 10, Color.BLACK,2, (max/800) * 15);//在位图的左下角放置文字
                                                }
                                            } else {
                                                if(haiba.trim().length()!=0){
                                                    newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, "WGS84经度:" + jingdu + " 纬度:" + weidu+" 海拔:"+haiba, (max/900) * 10, Color.BLACK,2, (max/800) * 15);//在位图的左下角放置文字
                                                } else {
                                                    newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, "WGS84经度:" + jingdu + " 纬度:" + weidu, (max/900) * 10, Color.BLACK,2, (max/800) * 15);//在位图的左下角放置文字
                                                }
                                            }
                                        }

                                        if (cbshijian.isChecked()) {

                                            newbmp = ImageUtil.drawTextToLeftBottom(myactivity,newbmp, timeS, (max/800) * 10, Color.BLACK,2, (max/800) * 2);//在位图的左下角放置文字
                                        }

                                        // The QR step only builds the link and starts the
                                        // background fetch. The code below still saves this
                                        // version now, and handler case 31 overwrites it once the
                                        // link arrives.
                                        if (cberweima.isChecked()) {
                                            try {
                                                Log.i(TAG,"进入二维码");
                                                if(isguonei){
                                                    cwz = "http://api.map.baidu.com/marker?location=" + weidu + "," + jingdu.trim() + "&title=照片拍摄位置&content=bd09ll经度" + jingdu.trim() + "纬度" + weidu + "&output=html&coord_type=bd09ll&src=quadetia.takepics";

                                                } else {
                                                    cwz = "http://api.map.baidu.com/marker?location=" + weidu + "," + jingdu.trim() + "&title=照片拍摄位置&content=GPS经度" + jingdu.trim() + "纬度" + weidu + "&output=html&coord_type=wgs84&src=quadetia.takepics";

                                                }
                                                Log.i(TAG, cwz);
                                                new Thread(runnableGetdwz).start();
                                            } catch (Exception ee) {
                                                Log.i(TAG, ee.getMessage());
                                                ee.printStackTrace();
                                            }
                                        }


                                    } else {
                                        Log.i(TAG,"没进入加蚊子水印");
                                    }
                                    // Both the full-size and the small-copy targets are deleted
                                    // before writing. The small copy is rebuilt from the saved
                                    // full-size file, not from newbmp.
                                    File saveFile = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");

                                    if (saveFile.exists()) {
                                        saveFile.delete();
                                    }
                                    //压缩图
                                    File saveFileicon = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + name + ".jpg");
                                    if (saveFileicon.exists()) {
                                        saveFileicon.delete();
                                    }
                                    try {
                                        FileOutputStream outStream = new FileOutputStream(saveFile);
                                        newbmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream); // 写入到文件流中
                                        outStream.flush();
                                        outStream.close();
                                        Bitmap bmpicon=getSmallBitmap(saveFile.getAbsolutePath());
                                        FileOutputStream outStreamIcon;
                                        outStreamIcon = new FileOutputStream(saveFileicon);
                                        bmpicon.compress(Bitmap.CompressFormat.JPEG, 100, outStreamIcon); // 写入到文件流中
                                        outStreamIcon.flush();
                                        outStreamIcon.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                        // Coordinates are written after compressing, because the
                                        // compressed bitmap carries none. A parse or write failure
                                        // is only logged.
                                        try {
                                            String pathjpg=saveFile.getAbsolutePath();
                                            //经纬度信息写入JPEG图片
                                            Double weiduS=Double.parseDouble(weidu);
                                            Double jingduS=Double.parseDouble(jingdu);
                                            WriteJingweiduTools.writeLatLonIntoJpeg(pathjpg,weiduS,jingduS);
                                            Log.i(TAG,"写入"+pathjpg+","+weidu+","+jingdu);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    ma.notifyDataSetChanged();
                                    SharedPreferences spsp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                                    String spshavepicnames = spsp.getString("shavepicnames", "");
                                    // Recording the name in shavepicnames lets later shots of the
                                    // same name pass the daily limit, and stops a cancelled retake
                                    // from deleting this file.
                                    spshavepicnames += name + "\n";

                                    SharedPreferences.Editor editorspshavepicnames = spsp.edit();
                                    editorspshavepicnames.putString("shavepicnames", spshavepicnames);
                                    editorspshavepicnames.commit();

                                    dialogOptions.dismiss();




                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The button is disabled after every outcome. A
                                // FileNotFoundException from openInputStream skips the saving but
                                // still reaches this line.
                                buttonOptions.setClickable(false);
                            }
                        });
                        dialogOptions.show();

                        Window window = dialogOptions.getWindow();
                        Display display = getWindowManager().getDefaultDisplay();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        display.getMetrics(displayMetrics);
                        layoutParams.height = (int) (displayMetrics.heightPixels * 0.99);
                        layoutParams.width = (int) (displayMetrics.widthPixels * 0.99);
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.alpha = 0.9f;
                        window.setAttributes(layoutParams);
                        baiduMapOption.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                // Counterpart of the check in handler case 41: if the fix came
                                // first, its points are drawn now.
                                isOptionMapLoad=true;
                                if(pointsOptionmap!=null && pointsOptionmap.size()!=0) {
                                    setMapBoundsOptionMap();
                                    addMarksOption();
                                    pointsOptionmap.clear();
                                }
                            }
                        });

                        // Location starts only after the dialog exists, because the listener and
                        // the handler update its views.
                        locationService.start();

                    } else {
                        // Camera cancelled. The placeholder file is removed only if the name was
                        // never saved, so cancelling a retake keeps the old photo. Quick-shot
                        // names are also dropped from the stored list and the filter is applied
                        // again.
                        Log.i(TAG, "启动裁剪程序 NO OK");

                        SharedPreferences spcj =getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                        if (("\n" + spcj.getString("shavepicnames", "")).contains("\n" + name + "\n") == false) {

                            File fcj = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
                            if (fcj.exists()) {
                                fcj.delete();
                                ma.notifyDataSetChanged();
                            }
                        }
                        if (name.contains("抓拍_")) {
                            SharedPreferences spcj2 = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                            String namesNew = spcj2.getString("names", "").replace(name + "\n", "");
                            SharedPreferences.Editor editor = spcj2.edit();
                            editor.putString("names", namesNew);
                            editor.commit();
                            searchkey = etsearch.getText().toString().trim();
                            names = getlistbykey(namesNew, searchkey);
                            ma.notifyDataSetChanged();
                        }
                    }
                    break;
                case CROP_PHOTO:
                    // Reads the image size for logging, then starts the system crop action on
                    // imageUri, with the output going back to the same URI and the same request
                    // code.
                    if (resultCode == RESULT_OK) {
                        try {
                            Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

                            scaleWidth = bmp.getWidth();
                            scaleheight = bmp.getHeight();
                        } catch (Exception e) {
                        }


                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(imageUri, "image/*");

                        if (Build.VERSION.SDK_INT >= 24){
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra("crop", "true");
                        Log.i(TAG, scaleheight + " " + scaleWidth);
                        intent.putExtra("scale", true);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        try {
                            Log.i(TAG, "启动裁剪程序");
                            startActivityForResult(intent, CROP_PHOTO);
                        } catch (Exception ad) {
                            ad.printStackTrace();
                        }
                    } else {
                        // A failed crop cleans up the same way as a cancelled camera.
                        Log.i(TAG, "没启动裁剪程序");
                        if (("\n" + getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("shavepicnames", "")).contains("\n" + name + "\n") == false) {
                            File fcj = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + name + ".jpg");
                            if (fcj.exists()) {
                                fcj.delete();
                                ma.notifyDataSetChanged();
                            }
                        }
                        if (name.contains("抓拍_")) {

                            SharedPreferences spcj2 = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
                            String namesNew = getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("names", "").replace(name + "\n", "");
                            SharedPreferences.Editor editor = spcj2.edit();
                            editor.putString("names", namesNew);
                            editor.commit();
                            searchkey = etsearch.getText().toString().trim();
                            names = getlistbykey(namesNew, searchkey);
                            ma.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    ma.notifyDataSetChanged();
                    break;
            }
        }

        /**
         * Asks the coordinate conversion service to convert the point, using source code 5 when
         * isguonei is true and 1 otherwise, with target 6. It reads x and y from the first result
         * into the two mc fields and returns them as strings, or returns null on any failure.
         */
        public String[] getBaidu09mc(String  jingdu, String  weidu) {
            String json;
            if(isguonei){
                json = getJsonByInternet("http://api.map.baidu.com/geoconv/v1/?coords=" + jingdu + "," + weidu + "&from=5&to=6&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE;quadetia.takepics\n");

            } else {
                json = getJsonByInternet("http://api.map.baidu.com/geoconv/v1/?coords=" + jingdu + "," + weidu + "&from=1&to=6&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE;quadetia.takepics\n");

            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonObject1=jsonObject.getJSONArray("result").getJSONObject(0);
                jingdubd09mc=jsonObject1.getDouble("x");
                weidubd09mc=jsonObject1.getDouble("y");
                String r[]={""+jingdubd09mc,""+weidubd09mc};
                return r;
            } catch (Exception e) {

            }
            return null;
        }
        /**
         * Blocking GET that reads the whole body into memory in 1 KB chunks and decodes it as
         * UTF-8. Non-200 responses and I/O errors return null; callers pass the result to
         * JSONObject, which then throws into their own catch. It does network I/O, so it must be
         * called off the main thread.
         */
        public static String getJsonByInternet(String url) {

            HttpURLConnection urlConnection = null;
            try {
                URL httpUrl = new URL(url.trim());
                urlConnection = (HttpURLConnection) httpUrl.openConnection();
                int responseCode = urlConnection.getResponseCode();

                if (HttpURLConnection.HTTP_OK == responseCode) {
                    InputStream is = urlConnection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while (-1 != (len = is.read(buf))) {
                        bos.write(buf, 0, len);
                        bos.flush();
                    }
                    is.close();
                    return bos.toString("utf-8");
                }
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        /**
         * Builds an options dialog but neither shows it nor wires any of its views.
         */
        public void showDialogOptions(int position) {
            View viewOptions = LayoutInflater.from(this).inflate(R.layout.layout_options, null, false);
            dialogOptions = new AlertDialog.Builder(this).setView(viewOptions).create();
        }

        /**
         * Like the path version, but the file comes from names[position]. Here clicktimes 0 means
         * no suffix, and any other value adds '§' and the number.
         */
        public void showDialogtoViewImage(int position, int clicktimes) {

            View viewImage = LayoutInflater.from(this).inflate(R.layout.layout_image, null, false);
            dialogviewimage = new AlertDialog.Builder(this).setView(viewImage).create();
            ImageView ivview = viewImage.findViewById(R.id.ivview);
            TextView tvimagname = viewImage.findViewById(R.id.tvimagname);
            TextView tvjingweidu = viewImage.findViewById(R.id.tvjingweidu);
            ivshare = viewImage.findViewById(R.id.ivshare);
            try {
                File picturePath;
                if (clicktimes == 0) {
                    picturePath = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + myactivity.names[position] + ".jpg");
                } else {
                    picturePath = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + myactivity.names[position] + "§" + clicktimes + ".jpg");
                }
                Uri uri = Uri.fromFile(picturePath);
                Bitmap bitmap = BitmapFactory.decodeStream(myactivity.getContentResolver().openInputStream(uri));

                ivview.setImageBitmap(bitmap);

                if (clicktimes == 0) {
                    tvimagname.setText(myactivity.names[position] + ".jpg");
                } else {
                    tvimagname.setText(myactivity.names[position] + "§" + clicktimes + ".jpg");
                }
                //解析经纬度
                String jingweidu = WriteJingweiduTools.getJingweidu(picturePath.getAbsolutePath());
                final String js = jingweidu.split("&")[1];
                final String ws = jingweidu.split("&")[0];
                if (jingweidu.length() > 10) {
                    tvjingweidu.setText("查看拍摄位置地图");
                }
                tvjingweidu.setTextColor(Color.BLUE);
                tvjingweidu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent t = new Intent();


                        t.setAction("android.intent.action.VIEW");
                        if(isguonei){
                            t.setData(Uri.parse("http://api.map.baidu.com/marker?location=" + ws + "," + js + "&title=拍摄位置&content=bd09ll:" + js + ", " + ws + "&coord_type=bd09ll&output=html&src=webapp.baidu.openAPIdemo"));

                        } else {
                            t.setData(Uri.parse("http://api.map.baidu.com/marker?location=" + ws + "," + js + "&title=拍摄位置&content=wgs84:" + js + ", " + ws + "&coord_type=wgs84&output=html&src=webapp.baidu.openAPIdemo"));

                        }

                        startActivity(t);
                    }
                });

                ivshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent = Intent.createChooser(shareIntent, "分享");
                        startActivity(shareIntent);
                    }
                });


            } catch (Exception e) {
                ivshare.setVisibility(View.GONE);
                viewImage.findViewById(R.id.tvshare).setVisibility(View.GONE);
            }

            dialogviewimage.show();
            dialogviewimage.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Removes the photo and the small copy for the name and for the suffixes §1 to §3, then
         * rewrites the stored list without that name. The list is rebuilt through getlist, so the
         * stored text also comes back cleaned and with duplicates numbered; only entries equal to
         * the name are dropped.
         */
        public void deleteImage(int position) {

            String picname = names[position];
            File picfile = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + picname + ".jpg");
            File picfile1 = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + picname + "§" + 1 + ".jpg");
            File picfile2 = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + picname + "§" + 2 + ".jpg");
            File picfile3 = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + picname + "§" + 3 + ".jpg");
            File iconfile = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + picname + ".jpg");
            File iconfile1 = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + picname + "§" + 1 + ".jpg");
            File iconfile2 = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + picname + "§" + 2 + ".jpg");
            File iconfile3 = new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + picname + "§" + 3 + ".jpg");
            if (picfile.exists()) {
                picfile.delete();
            }
            if (picfile1.exists()) {
                picfile1.delete();
            }
            if (picfile2.exists()) {
                picfile2.delete();
            }
            if (picfile3.exists()) {
                picfile3.delete();
            }
            if (iconfile.exists()) {
                iconfile.delete();
            }
            if (iconfile1.exists()) {
                iconfile1.delete();
            }
            if (iconfile2.exists()) {
                iconfile2.delete();
            }
            if (iconfile3.exists()) {
                iconfile3.delete();
            }
            SharedPreferences sp = getSharedPreferences("takepics_data", Context.MODE_PRIVATE);
            String namesOld = sp.getString("names", "");
            names = getlist(namesOld);
            String namesnew = "";
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(picname) == false) {
                    // Newlines go between the kept entries. When the removed name was last, a
                    // trailing newline remains, and getlist's trim ignores it.
                    if (i != names.length - 1) {
                        namesnew += names[i] + "\n";
                    } else {
                        namesnew += names[i];
                    }

                }
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("names", namesnew);
            editor.commit();
            searchkey = etsearch.getText().toString().trim();
            if (searchkey == null) {
                searchkey = "";
            }
            names = getlistbykey(namesnew, searchkey);
            ma.notifyDataSetChanged();


        }

        /**
         * Edits the raw stored list as one block of text. Save stores the trimmed text as typed
         * and parses it with getlist. The clean button only empties the editor, so nothing is
         * stored until save. The dialog is 5/6 of the screen wide, so 1080 pixels give 900.
         */
        private void showDialogtosetname() {
            View viewsetname = LayoutInflater.from(this).inflate(R.layout.setnamelist_layout, null, false);
            dialogsetname = new AlertDialog.Builder(this).setView(viewsetname).create();
            ImageButton ibsave = viewsetname.findViewById(R.id.ibsave);
            ImageButton ibback = viewsetname.findViewById(R.id.ibback);

            ImageButton ibclean = viewsetname.findViewById(R.id.ibclean);
            bannerContainerSetlist = viewsetname.findViewById(R.id.bannerContainerSetlist);
            if (this.bv != null) {
                bannerContainerSetlist.removeView(bv);
                this.bv.destroy();
            }
            this.bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", Constants.BannerPosID);
            // 广告轮播间隔，单位为秒
            bv.setRefresh(30);
            bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.i(
                            "AD_DEMO",
                            String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                    error.getErrorMsg()));

                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                    isclicked=true;
                }
            });
            bannerContainerSetlist.addView(bv);
            bv.loadAD();
            if(!this.isGuoqi())
            {
                bannerContainerSetlist.setVisibility(View.GONE);
            }

            EditText et = viewsetname.findViewById(R.id.editText);
            et.setText(getSharedPreferences("takepics_data", Context.MODE_PRIVATE).getString("names", ""));
            et.setHorizontallyScrolling(true);
            ibsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String data = et.getText().toString().trim();
                    SharedPreferences.Editor editor = myactivity.getSharedPreferences("takepics_data", Context.MODE_PRIVATE).edit();
                    editor.putString("names", data);
                    editor.commit();
                    names = getlist(data);

                    dialogsetname.dismiss();
                }
            });
            ibback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogsetname.dismiss();

                }
            });

            ibclean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et.setText("");

                }
            });
            dialogsetname.show();

            dialogsetname.getWindow().setLayout(ScreenUtils.getScreenWidth(this) / 6 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        }


        /**
         * Turns each usable fix into the text that handler case 41 parses. Coordinates get six
         * decimals with US symbols, so the decimal point is always '.' whatever the device locale;
         * 39.9 becomes 39.900000. Altitude is appended for GPS fixes, and for network fixes only
         * when present; otherwise the last field is left empty.
         */
        private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
            /**
             * 定位请求回调函数
             * @param location 定位结果
             */
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Results marked as server errors are ignored entirely. Nothing is posted, so the
                // button keeps its waiting label.
                if (null != location && location.getLocType() != BDLocation.TypeServerError) {

                    where=location.getLocationWhere();
                    // 0 表示定位结果在国外，1 表示在国内
                    if(where==0){
                        isguonei=false;
                    }else if(where==1){
                        isguonei=true;
                    }
                    StringBuffer sb = new StringBuffer(256);
                    sb.append(new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(location.getLatitude()));
                    sb.append("; ");
                    sb.append(new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(location.getLongitude()));
                    sb.append("; ");
                    // String.valueOf turns a null address into the text "null", which the failure
                    // test below detects.
                    sb.append(String.valueOf(location.getAddrStr()).trim());
                    sb.append("; ");
                    sb.append(String.valueOf(location.getLocationDescribe()).trim());
                    sb.append("; ");

                    if(location.getLocType()==BDLocation.TypeGpsLocation){

                        sb.append(location.getAltitude() );

                    }else if(location.getLocType()==BDLocation.TypeNetWorkLocation){
                        if (location.hasAltitude()) {// 定位结果包含海拔时才添加海拔信息

                            sb.append(location.getAltitude());
                        }
                    }


                    // Posts -41 when the latitude prints as Double.MIN_VALUE, or when the address
                    // box is ticked and the description is null or any field printed as null. &&
                    // binds tighter than ||, so the address test only counts when that box is
                    // ticked.
                    if( String.valueOf(location.getLatitude()).contains("4.9E-324") || (location.getLocationDescribe()==null||sb.toString().contains("null"))&&cbdizhi.isChecked()){

                        Message m = handler.obtainMessage();
                        m.what = -41;
                        m.obj = sb.toString();
                        Log.i(TAG, sb.toString());
                        handler.sendMessage(m);

                    }else{

                        Message m = handler.obtainMessage();
                        m.what = 41;
                        m.obj = sb.toString();
                        Log.i(TAG, sb.toString());

                        handler.sendMessage(m);
                    }

                }}

        };

}
