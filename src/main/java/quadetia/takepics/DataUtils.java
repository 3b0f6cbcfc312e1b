/*
 * Static helpers for a per-day photo counter kept in SharedPreferences, for date formatting, for
 * pulling fields out of underscore-delimited names, and for reading the app label and version
 * name. The counter key is today's date as yyyy-MM-dd plus "pics", so each calendar day starts a
 * fresh count. setdata and getdata are the shared storage path, and both use the same preferences
 * file.
 */
package quadetia.takepics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

	/**
	 * Returns 0 when no count is stored for today: getdata then returns its non-numeric default,
	 * parseInt throws, and the catch leaves res at 0.
	 */
	public static int getpicstoday(Context context)
	{
		int res=0;
		String aa=getdata(getTimeFormat(System.currentTimeMillis(),"yyyy-MM-dd")+"pics", context);
		try {
			res=Integer.parseInt(aa);
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * Starts from 0 on a day's first call and stores "1". On the next call the same day it reads
	 * "1" and stores "2".
	 */
	public static void addpicstoday(Context context)
	{
		int res=0;
		String aa=getdata(getTimeFormat(System.currentTimeMillis(),"yyyy-MM-dd")+"pics", context);
		try {
			res=Integer.parseInt(aa);
		} catch (Exception e) {
		}
		res++;
		setdata(getTimeFormat(System.currentTimeMillis(),"yyyy-MM-dd")+"pics", ""+res, context);
	}
	
	
	@SuppressLint("SimpleDateFormat")  
	public static String getTimeFormat(long time,String format) {  
	    Date date = new Date(time);  
	    SimpleDateFormat sf = new SimpleDateFormat(format);
	    return sf.format(date);  
	}
	
	/**
	 * Returns the last underscore field. For example, "a_b_c.jpg" gives "c.jpg", and a name with
	 * no underscore comes back whole.
	 */
	public static String getimgname(String aa)
	{
		String res="";
		String[] testaa=aa.split("_");
		res=testaa[testaa.length-1];
		return res;
	}
	
	/**
	 * Returns the third field (index 2). For example, "x_y_z_w" gives "z". A name with fewer than
	 * three fields throws ArrayIndexOutOfBoundsException.
	 */
	public static String gettopic(String aa)
	{
		String res="";
		String[] testaa=aa.split("_");
		res=testaa[2];
		return res;
	}

	/**
	 * Returns the eleventh field (index 10), so the name needs at least eleven
	 * underscore-separated parts or it throws.
	 */
	public static String getpicname(String aa)
	{
		String res="";
		String[] testaa=aa.split("_");
		res=testaa[10];
		return res;
	}
	/**
	 * Rejoins fields 1 and 2 with an underscore. For example, "a_b_c_d" gives "b_c".
	 */
	public static String getshuiyinname(String aa)
	{
		String res="";
		String[] testaa=aa.split("_");
		res=testaa[1]+"_"+testaa[2];
		return res;
	}
	
	
	//把数据保存到SharedPreferences里面
	public static void setdata(String key,String content,Context context)
	{
		 // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the value is on disk before the
		 // method returns.
		 SharedPreferences sp = context.getSharedPreferences("mima", 0);
		 Editor edit = sp.edit();//获取编辑器
		 edit.putString(key, content);
		 edit.commit();
	}
	//读取SharedPreferences
	public static String getdata(String key,Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("mima", 0);
		// The default string is returned for a missing key. Callers that parse numbers rely on it
		// failing to parse.
		return sp.getString(key, "无数据");
	}
	
	
	/**
	 * 获取应用程序名称
	 */
	public synchronized static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// If the label is a literal string rather than a resource, labelRes is 0, getString
			// throws, and the method returns null.
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns "" when the package lookup fails, because only NameNotFoundException is caught.
	 */
	public static  String getVerName(Context context) {
		String verName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			verName = packageInfo.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	/**
	 * Linear scan that stops at the first match. A null bb never matches, since equals(null) is
	 * false.
	 */
	public static boolean isarrayhavestring(String[] aa,String bb)
	{
		boolean res=false;
		for(String a:aa)
		{
			if(a.equals(bb))
			{
				res=true;
				break;
			}
		}
		return res;
	}
	
}
