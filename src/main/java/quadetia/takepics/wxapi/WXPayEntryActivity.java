/*
 * Receives the pay results that the WeChat SDK delivers: onCreate and onNewIntent hand the intent
 * to the API object, which calls back onResp. A cancel or failure shows a toast and finishes at
 * once. Success restarts the main activity's VIP check and leaves the screen open until a message
 * with what 31 reaches payHandler, which shows a toast and finishes. The static payactivity lets
 * other code reach that handler.
 */
package quadetia.takepics.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import quadetia.takepics.Constants;
import quadetia.takepics.MainActivityTakePics;

// 微信支付结果页
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static WXPayEntryActivity payactivity;
    public Handler payHandler;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payactivity = this;
        payHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 31) {// 服务器确认为VIP
                    Toast.makeText(WXPayEntryActivity.this, "您已成为永久VIP", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivered result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and leave the screen open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 支付成功，重新检测VIP
                MainActivityTakePics.myactivity.regtools.getisvipThreadStart();
            } else {
                // Any error other than a user cancel is reported as a failure.
                Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
