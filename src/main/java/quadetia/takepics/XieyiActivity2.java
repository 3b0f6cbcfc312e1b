/*
 * Inflates activity_xieyi as the whole screen and adds no behaviour of its own.
 */
package quadetia.takepics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// 用户协议和隐私权限
public class XieyiActivity2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
    }
}
