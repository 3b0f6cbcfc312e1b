/*
 * Requests runtime permissions on behalf of a MainActivityTakePics instance. On Android 6.0 and
 * above, grant() asks for storage, location, phone-state, camera and internet permissions, with a
 * listener that shows a toast for each one denied. requestRuntimePermissions keeps that listener
 * in a static field and asks the system only for the permissions not yet held. The wrapped
 * activity is both the context for the checks and the receiver of the request result.
 */
package quadetia.takepics;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

class GrantPermission extends Activity {
	private static String[] PERMISSIONS = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.CAMERA,
		Manifest.permission.INTERNET
	};

	/**
	* 申请权限所用的Activity
	*/
	MainActivityTakePics activity;
	/**
	 * Static so that code outside this object can reach the listener of the latest request. Each
	 * requestRuntimePermissions call overwrites it.
	 */
	static PermissionListener mListener;
	public GrantPermission(MainActivityTakePics activity) {
		this.activity = activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

	/**
	 * Below API 23 nothing is requested, since the platform grants these permissions at install
	 * time there.
	 */
	public void grant() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestRuntimePermissions(PERMISSIONS,
									  new PermissionListener() {
										  @Override
										  public void granted() {
										  }

										  @Override
										  public void denied(List< String > deniedPermission) {
											  // Shows one toast per denied permission. The
											  // phone-state permission has its own message, and
											  // every other denial shares a generic one.
											  for (String permission: deniedPermission) {
												  if(permission.equals(Manifest.permission.READ_PHONE_STATE))
												  {
													  Toast.makeText(activity.getApplicationContext(), "没有允许读取设备ID权限", Toast.LENGTH_LONG).show();
												  }
												  else
												  {
													  Toast.makeText(activity.getApplicationContext(), "没有允许读取其他权限", Toast.LENGTH_LONG).show();
												  }
											  }
										  }
									  });
		}
	}

	public void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
		mListener = listener;
		List< String > permissionList = new ArrayList< > ();
		for (String permission: permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			} else {
				// granted() fires once for each permission already held, not once overall, so it
				// can run several times in one request.
				mListener.granted();
			}
		}
		if (!permissionList.isEmpty()) {
			// Request code 1. The outcome goes to the activity's onRequestPermissionsResult, which
			// tells mListener of the denied permissions.
			ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
		}
	}
}
