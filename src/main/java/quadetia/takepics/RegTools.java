/*
 * Tracks whether this device's user is a member (VIP) and drives the registration dialog and
 * WeChat Pay for membership. The user name is a prefix plus a numeric code derived from the device
 * ID. Worker threads use that name to register, check membership, fetch notices or request a
 * prepay order, and report each result as a Message code to myhandler. myhandler stores outcomes
 * in SharedPreferences under dataname (keys isvip and linkinfo), updates the dialog text, or
 * launches the payment request. showDialogtoreg reads the cached isvip value to decide whether to
 * close the dialog or start a fresh membership check.
 */
package quadetia.takepics;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.linsh.utilseverywhere.ContextUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import quadetia.takepics.wxapi.WXPayEntryActivity;

public class RegTools {

    MainActivityTakePics activity;
    String idqianzhui;
    /**
     * Name of the SharedPreferences file that holds the isvip and linkinfo keys.
     */
    final String dataname;
    /**
     * Handler supplied by the caller; it receives what=1 only when the server reports membership.
     */
    Handler handler;

    AlertDialog dialogreg;
    /**
     * Shown in the non-member dialog text; message 13 replaces it with the second server notice.
     */
    String weixin = "电话10000000000";


    TextView tvreg;
    public static int maxp = 5;// 非会员每天最多拍摄张数

    // 线程
    Thread tlink;
    Thread tisvip;
    Thread tgetmessage;
    Handler myhandler;

    // 以下  为微信支付 相关
    String appid = Constants.APP_ID;
    /**
     * The payment fields are filled by runnableGetPrepayid on a worker thread and read by
     * myhandler when message 22 arrives. appid starts as Constants.APP_ID and is replaced by the
     * server's value.
     */
    String partnerid;
    String prepayid;
    String nonce_str;
    String timestamp;
    String sign2;
    String jiage;
    /**
     * Base address for every request in this class; the takepics.url system property can override
     * it.
     */
    String url = System.getProperty("takepics.url", "https://app-server.example/gpsfly0");// 服务器地址 用于连接和验证用户

    public RegTools(MainActivityTakePics activity, String idqianzhui, String dataname, Handler handler) {
        this.activity = activity;
        this.idqianzhui = idqianzhui;
        this.dataname = dataname;
        this.handler = handler;
        // Created without a Looper argument, so it binds to the constructing thread's Looper and
        // the cases below run there, where they may touch views. Codes -21 and -24 from a failed
        // prepay request fall into default and change nothing.
        myhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 为会员
                        // Once isvip is 1, runnableGetIsvip1 and showDialogtoreg skip the network.
                        SharedPreferences mySharedPreferences = activity.getSharedPreferences(RegTools.this.dataname, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("isvip", "1");
                        editor.commit();
                        if (dialogreg != null)
                            dialogreg.dismiss();
                        break;
                    case 0:// 非会员
                        SharedPreferences mySharedPreferences2 = activity.getSharedPreferences(RegTools.this.dataname, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = mySharedPreferences2.edit();
                        editor2.putString("isvip", "0");
                        editor2.commit();
                        // Used as the device ID when READ_PHONE_STATE is not granted, so a user
                        // name can still be shown.
                        String sn2 = "000000";
                        try {
                            sn2 = getSN();

                        } catch (SecurityException se) {

                        }
                        // tvreg is set only by showDialogtoreg, so a status that arrives before
                        // the dialog exists only updates the preferences.
                        if (tvreg != null) {
                            tvreg.setText("您的用户名为" + idqianzhui + getjiqima(sn2) + "\n您是普通用户，每天最多能拍摄" + maxp + "张照片，" +
                                    "点击广告可在退出本软件前解除拍照张数的限制。\nVIP用户不需要点击广告且无任何限制。" +
                                    "\n" + DataUtils.getdata("zuozhe", activity));
                        }
                        break;
                    case -1:// 没有用户名
                        SharedPreferences mySharedPreferences3 = activity.getSharedPreferences(RegTools.this.dataname, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = mySharedPreferences3.edit();
                        editor3.putString("isvip", "-1");
                        editor3.commit();
                        break;
                    case -12:// 连接出错了
                        SharedPreferences mySharedPreferences4 = activity.getSharedPreferences(RegTools.this.dataname, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = mySharedPreferences4.edit();
                        // Storing -1 makes the next runnableGetLinkInfo run try registration
                        // again.
                        editor4.putString("linkinfo", "-1");
                        editor4.commit();
                        break;
                    case 11:// 登陆成功
                        SharedPreferences mySharedPreferences5 = activity.getSharedPreferences(RegTools.this.dataname, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor5 = mySharedPreferences5.edit();
                        editor5.putString("linkinfo", "linked");
                        editor5.commit();
                        Log.i("ieliew", "成功登记link");
                        break;
                    case 22:// 获取到微信支付程序id等信息，可以调用微信支付了
                        // Assembles the WeChat SDK payment request from the fields stored by
                        // runnableGetPrepayid. Sign=WXPay is the fixed package value that app
                        // payment expects.
                        final PayReq req1 = new PayReq();
                        req1.appId = appid;
                        req1.partnerId = partnerid;//商户号
                        req1.prepayId = prepayid;//预支付订单
                        req1.packageValue = "Sign=WXPay";
                        req1.nonceStr = nonce_str;//随机字符串
                        req1.timeStamp = timestamp;//时间戳
                        req1.sign = sign2;//二次签名
                        activity.wxapi.openWXApp();
                        activity.wxapi.sendReq(req1);
                        break;
                    case 13:// 获取到的微信号
                        // msg.obj carries the decoded second notice string from getMessages.
                        weixin = (String) msg.obj;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns ANDROID_ID above API level 28, the IMEI on levels 26 to 28, and the older device ID
     * below 26. Without READ_PHONE_STATE it throws SecurityException on every level, so each
     * caller here catches it.
     */
    public String getSN() {
        String imei = "";
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT > 28) {
                imei = Settings.System.getString(ContextUtils.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= 26) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
        } else {
            throw new SecurityException("没有允许读取设备ID权限");
        }
        Log.i("ieliew", "注册序列号=" + imei);
        return imei;
    }

    /**
     * Turns the device ID into a machine code. Every non-digit becomes 1, and the digit string is
     * read as a long. Several multiples of that number are added to weighted codes of the first
     * two prefix characters, the sum is reduced modulo 100000000 as a long, and the result is cast
     * and made non-negative, giving at most eight digits. For example, prefix "AB" and ID "12"
     * give 7995+24750+0+12000+12+200+171+400 = "45528". The prefix must have two or more
     * characters, and the ID must be non-empty.
     */
    public String getjiqima(String imei) {
        String jiqima = "";
        // 先把imei中的非数字字符替换为1
        String temp = imei;
        for (int i = 0; i < temp.length(); i++) {
            // replace changes every copy of that character at once, so length and positions stay
            // fixed: "a1b" becomes "11b" and then "111".
            if (temp.charAt(i) < '0' || temp.charAt(i) > '9') temp = temp.replace(temp.charAt(i), '1');
        }
        imei = temp;
        // 对各项之和取模，使机器码不超过8位
        jiqima = "" + Math.abs((int) ((idqianzhui.charAt(0) * 123 + idqianzhui.charAt(1) * 375 +
                +Long.parseLong(imei) / 1000 + Long.parseLong(imei) * 1000 + Long.parseLong(imei) % 1000 +
                Long.parseLong(imei) * 100 / 6 + Long.parseLong(imei) * 100 / 7 + Long.parseLong(imei) * 100 / 3) % 100000000));
        return jiqima;
    }

    /**
     * Registers the user name with the server once. linkinfo stays -1 until message 11 stores
     * linked, so later runs skip the request. Without the phone-state permission, nothing is sent.
     */
    Runnable runnableGetLinkInfo = new Runnable() {
        @Override
        public void run() {
            try {
                String sn = getSN();
                String username = idqianzhui + getjiqima(sn);
                SharedPreferences prefs = activity.getSharedPreferences(dataname, Activity.MODE_PRIVATE);
                String info = prefs.getString("linkinfo", "-1");
                if (info.equals("-1")) {
                    // 向服务器登记用户名
                    linkusername(username, "psw");
                    Log.i("ieliew", "去注册了" + username);
                }else {
                    Log.i("ieliew", "已注册，没去重复注册" + username+info);
                }
            } catch (SecurityException se) {
                Log.i("ieliew", "异常");
            }
        }
    };
    /**
     * Fetches the server notices off the main thread and forwards only the second one, as message
     * 13.
     */
    Runnable runnableGetmessages = new Runnable() {
        @Override
        public void run() {
            String[] msgs = getMessages();
            if (msgs != null && msgs[1] != null) {
                Message msg = Message.obtain();
                msg.what = 13;
                msg.obj = msgs[1];
                myhandler.sendMessage(msg);
            }

        }
    };
    /**
     * Requests a prepay order for this user name. On result SUCCESS it stores the payment fields
     * and sends 22, so myhandler launches the payment on its own thread; any other result sends
     * -21. Any exception, such as a missing key or an unparseable response, becomes -24.
     */
    Runnable runnableGetPrepayid = new Runnable() {
        @Override
        public void run() {
            // Used as the device ID when getSN throws.
            String sn = "1234567890123456789";
            try {
                sn = getSN();
            } catch (SecurityException e) {
            }

            String username = idqianzhui + getjiqima(sn);
            String json = getJsonByInternet(url + "/getprepayidaction.action?jiqima=" + username);
            try {
                JSONObject myjson;
                myjson = new JSONObject(json);
                String result = myjson.getString("result");
                if (result.equals("SUCCESS")) {
                    prepayid = myjson.getString("prepayid");
                    String jine = myjson.getString("jiage");
                    nonce_str = myjson.getString("nonce_str");
                    partnerid = myjson.getString("partnerid");
                    appid = myjson.getString("appid");
                    timestamp = myjson.getString("timestamp");
                    sign2 = myjson.getString("sign2");
                    int comenum = Integer.parseInt(jine);
                    // Integer division by 100: a jiage of 1990 is kept as "19".
                    jiage = "" + comenum / 100;
                    Message msg = Message.obtain();
                    msg.what = 22;
                    myhandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = -21;
                    myhandler.sendMessage(msg);
                }


            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = -24;
                myhandler.sendMessage(msg);
            }
        }
    };
    /**
     * Resolves membership. A cached isvip of 1 is reported at once. Otherwise the server is asked
     * up to three times, and the first answer of v, 0 or -1 goes to myhandler and ends the loop;
     * any other value retries. A SecurityException ends the check silently; any other exception
     * ends it with a log line and no further tries.
     */
    Runnable runnableGetIsvip1 = new Runnable() {
        @Override
        public void run() {
            try {
                SharedPreferences prefs = activity.getSharedPreferences(dataname, Activity.MODE_PRIVATE);
                String info = prefs.getString("isvip", "-1");
                if (info.equals("1")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    myhandler.sendMessage(msg);
                    Log.i("ieliew", " 直接检测为vip，不联网了");
                } else {
                    Log.i("ieliew","进入vip联网线程");
                    int numgongcheng = 0;
                    while (numgongcheng < 3) {// 试三次
                        numgongcheng++;
                        // The wait comes before each request, so even the first try starts two
                        // seconds after the thread does.
                        Thread.sleep(2000);// 等待2秒
                        String sn = getSN();
                        String username = idqianzhui + getjiqima(sn);
                        String json = getJsonByInternet(url + "/getisvip.action?username=" + username);
                        Log.i("ieliew", "jsonstring" + json);
                        JSONObject myjson;

                        myjson = new JSONObject(json);
                        String isvip = myjson.getString("isvip");
                        if (isvip.equals("v")) {
                            Log.i("ieliew", " 联网获取为vip");
                            Message msg = Message.obtain();
                            msg.what = 1;
                            myhandler.sendMessage(msg);
                            Message msg1 = Message.obtain();
                            msg1.what = 1;
                            // Only a v answer notifies the caller's handler and, with code 31, the
                            // payment screen.
                            handler.sendMessage(msg1);
                            // 给 微信支付启动器发消息
                            Message msg2 = Message.obtain();
                            msg2.what = 31;
                            WXPayEntryActivity.payactivity.payHandler.sendMessage(msg2);
                            break;
                        } else if (isvip.equals("0")) {
                            Log.i("ieliew", "联网不是vip");
                            Message msg = Message.obtain();
                            msg.what = 0;
                            myhandler.sendMessage(msg);
                            break;
                        }
                        else if (isvip.equals("-1")) {
                            Log.i("ieliew", "联网没有用户名");
                            Message msg = Message.obtain();
                            msg.what = -1;
                            myhandler.sendMessage(msg);
                            break;
                        }

                    }
                }
            } catch (SecurityException se) {

            } catch (Exception ee) {
                Log.i("ieliew", "vip获取异常" + ee.getMessage());
            }
        }
    };

    public void getMessageThreadstart() {
        tgetmessage = new Thread(runnableGetmessages);
        tgetmessage.start();
    }

    /**
     * Each start method creates a new Thread, so a second call runs the task again in parallel,
     * and the field keeps only the latest thread.
     */
    public void linkTreadStart() {
        tlink = new Thread(runnableGetLinkInfo);
        tlink.start();
    }

    public void getisvipThreadStart() {
        tisvip = new Thread(runnableGetIsvip1);
        tisvip.start();
    }

    // 联网
    public void linkusername(String username, String psw) {
        try {
            // json就是访问服务器后服务端返回的json
            String json = getJsonByInternet(url + "/link.action?userName=" + username+"&password="+psw);
            String jsonString = null;
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                // 拿到服务端返回的message，判断是否连网成功
                jsonString = jsonObject.get("message").toString();
                Message msg = Message.obtain();
                msg.obj = jsonString;
                msg.what = 11;
                myhandler.sendMessage(msg);
                Log.i("ieliew", "成功接入");
            } else {
                Message msg = Message.obtain();
                msg.obj = "无法登陆，请检查网络连接";
                msg.what = -12;
                myhandler.sendMessage(msg);
                Log.i("ieliew", "json null");
            }
            if(jsonString==null){
                Message msg = Message.obtain();
                msg.obj = "无法登陆，请检查网络连接";
                msg.what = -12;
                myhandler.sendMessage(msg);
            }

        } catch (Exception e) {// 连接失败
            Message msg = Message.obtain();
            msg.obj = "无法登陆，请检查网络连接";
            msg.what = -12;
            myhandler.sendMessage(msg);
            Log.i("ieliew", " 链接异常");
        }

    }

    /**
     * Builds and shows the membership dialog with two advertising buttons and a buy-VIP button,
     * then acts on the cached isvip value. A value of 1 closes the dialog at once. A value of 0
     * fills in the non-member text and rechecks online. A value of -1, or no value, only starts
     * the online check. It creates views, so it must run on the UI thread.
     */
    public void showDialogtoreg() {
        // 布局设置
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_reg, null, false);
        // 对话框设置
        dialogreg = new AlertDialog.Builder(activity).setView(view).create();
        tvreg = view.findViewById(R.id.tvreg);
        Button buttonregGuanggao = view.findViewById(R.id.buttonregGuanggao);// 广告
        Button buttonregGuanggaochaping = view.findViewById(R.id.buttonregGuanggaochaping);// 广告插屏
        Button buttonregVip = view.findViewById(R.id.buttonregVip);
        buttonregGuanggaochaping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAds.showDialog2ShowAD(activity);
                dialogreg.dismiss();
            }
        });
        // 设置点击事件
        buttonregVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 向网络请求生成支付前统一下单预支付信息
                new Thread(runnableGetPrepayid).start();
                dialogreg.dismiss();
                activity.dialoglistnames.dismiss();
            }
        });
        buttonregGuanggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAsPopup();
                dialogreg.dismiss();
            }
        });
        dialogreg.show();
        // Called after show so the dialog's default size, applied when it is displayed, does not
        // replace the full-screen width.
        dialogreg.getWindow().setLayout(ScreenUtils.getScreenWidth(activity), ActionBar.LayoutParams.WRAP_CONTENT);
        SharedPreferences prefs = activity.getSharedPreferences(dataname, Activity.MODE_PRIVATE);
        String info = prefs.getString("isvip", "-1");
        if (info.equals("1")) {
            dialogreg.dismiss();
        } else if (info.equals("0")) {
            String sn2 = "000000";
            try {
                sn2 =getSN();

            } catch (SecurityException e) {
            }
            // weixin may already hold the server notice delivered by message 13.
            tvreg.setText("您的用户名为" + idqianzhui + getjiqima(sn2) + "\n您是普通用户，每天最多能拍摄" + maxp + "张照片，" +
                    "点击广告可在退出本软件前解除拍照张数的限制。\nVIP用户不需要点击广告且无任何限制。" +
                    "\n" + weixin.trim() + "\n软件作者：李明" +
                    "\n");

            // 设置为网上获取
            getisvipThreadStart();
        } else if (info.equals("-1")) {
            // 设置为网上获取
            getisvipThreadStart();
        }


    }// showDialogtoreg

    // 从网上获取 公告
    private String[] getMessages() {
        String str = url + "/mymessage.jsp";
        try {
            String json = getJsonByInternet(str);
            JSONObject jsonObject = new JSONObject(json);
            byte[] message0 = Base64.decode(jsonObject.getString("message0"), Base64.DEFAULT);
            byte[] message1 = Base64.decode(jsonObject.getString("message1"), Base64.DEFAULT);
            // 拿到服务端返回的json串，获取信息
            String result = new String(message0);
            String result2 = new String(message1);
            return new String[]{result, result2};
        } catch (Exception e) {
            Log.i("发生异常", "获取message异常");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过访问传进来的Url地址，来获取返回的json
     *
     * @param url 请求地址
     * @return 返回的json，请求失败时为null
     */
    public String getJsonByInternet(String url) {
        try {
            URL url2 = new URL(url.trim());
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            if (200 == conn.getResponseCode()) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // 把流中的数据读到内存中
                int len = 0;
                byte[] buf = new byte[1024];
                // 如果等于-1的话 说明流已经读完了
                while (-1 != (len = inStream.read(buf))) {
                    // 将得到的数据写入到内存中
                    stream.write(buf, 0, len);
                    // 将缓冲区里的数据 清空到内存中
                    stream.flush();
                }
                inStream.close();
                conn.disconnect();
                // 将字节流转换成字符串 并返回
                return stream.toString("utf-8");
            }
            conn.disconnect();
        } catch (IOException e) {
            Log.i("ieliew", " jsonconn异常" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }
}
