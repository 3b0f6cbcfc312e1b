/*
 * List adapter that shows one row per entry of the activity's names array, reached through the
 * static myactivity. Each row loads a main image and three attachment images from files under the
 * external-storage folder icon_cjzs, named after the entry, and falls back to stock drawables when
 * a file cannot be read. Taps pass the row position back to the activity. For viewing, the index
 * is 0 for the main image and 1–3 for attachments. For shooting, it is -1 for the main image and
 * 1–3 for attachments. Entries containing "抓拍_" hide the attachment bar and ignore taps on the
 * shooting label.
 */
package quadetia.takepics;

import static quadetia.takepics.MainActivityTakePics.myactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;

       class MyAdapter extends BaseAdapter {
			/**
			 * Count the rows whose main image failed or loaded. Both accumulate over getView calls
			 * since the last call for position 0, so rows scrolled past again are counted again.
			 */
			int havepicnumnull = 0;
			int havepicnum = 0;

			public int getHavePicNum() {
				return havepicnum;
			}

			@Override
			public int getCount() {
				// A null names array yields an empty list rather than an exception.
				return myactivity.names != null ? myactivity.names.length : 0;
			}

			@Override
			public Object getItem(int position) {
				return myactivity.names != null ? myactivity.names[position] : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int i, View v, ViewGroup parent) {
				if (i == 0) {
					havepicnum = 0;
					havepicnumnull = 0;
				}
				// A fresh holder is made on each call, but the one tagged on the view replaces it
				// when v is recycled.
				ViewHolder vh = new ViewHolder();
				if (v == null) {
					v = myactivity.getLayoutInflater().inflate(
						R.layout.picname_item, null);
					vh.iv = v.findViewById(R.id.piciv);
					vh.tvname = v.findViewById(R.id.picname);
					vh.tvtips = v.findViewById(R.id.tips);
					vh.llnameandtips = v.findViewById(R.id.llitemnameandtips);
					vh.btdelete = v.findViewById(R.id.btdelete);
					vh.ivf1 = v.findViewById(R.id.fujianzhaopian1);
					vh.ivf2 = v.findViewById(R.id.fujianzhaopian2);
					vh.ivf3 = v.findViewById(R.id.fujianzhaopian3);
					vh.tvfu1 = v.findViewById(R.id.tvfujian1);
					vh.tvfu2 = v.findViewById(R.id.tvfujian2);
					vh.tvfu3 = v.findViewById(R.id.tvfujian3);
					vh.llfujianzhaopian = v.findViewById(R.id.llfujianzhaopian);
					v.setTag(vh);
				} else {
					vh = (ViewHolder) v.getTag();
				}

				// INVISIBLE rather than GONE, so the attachment bar keeps its space and row
				// heights stay the same.
				if (myactivity.names[i].contains("抓拍_")) {
					vh.llfujianzhaopian.setVisibility(View.INVISIBLE);
				} else {
					vh.llfujianzhaopian.setVisibility(View.VISIBLE);
				}
				//默认图片
				vh.iv.setImageResource(R.drawable.pic0);
				// p is a final copy of i for the listeners to capture. Listeners are set again on
				// every bind, so a recycled view acts on its new position.
				final int p = i;
				vh.iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.showDialogtoViewImage(p, 0);
						Toast.makeText(myactivity.getApplicationContext(), " 点击了第" + (p + 1) + "张照片", Toast.LENGTH_SHORT).show();
					}
				});

				//拍照
				vh.tvtips.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked at click time against the current names entry, so a row that
						// became "抓拍_" since binding is ignored.
						if (myactivity.names[p].contains("抓拍_")) {
							return;
						}
						myactivity.dianjipaizhao(p, -1);
					}
				});
				//删除
				vh.btdelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Deletion runs only from the positive button. The negative button just
						// closes the dialog.
						new AlertDialog.Builder(myactivity)
							.setTitle("提示")
							.setMessage("确定要删除“" + myactivity.names[p] + "”吗？")
							.setIcon(R.drawable.icon77)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									myactivity.deleteImage(p);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();

					}
				});
				//附1
				vh.tvfu1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.dianjipaizhao(p, 1);
					}
				});
				//附1
				vh.ivf1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.showDialogtoViewImage(p, 1);
						Toast.makeText(myactivity.getApplicationContext(), " 点击了第" + (p + 1) + "张照片的附件1", Toast.LENGTH_SHORT).show();
					}
				});
				//附2
				vh.tvfu2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.dianjipaizhao(p, 2);
					}
				});
				//附2
				vh.ivf2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.showDialogtoViewImage(p, 2);
						Toast.makeText(myactivity.getApplicationContext(), " 点击了第" + (p + 1) + "张照片的附件2", Toast.LENGTH_SHORT).show();
					}
				});
				//附3
				vh.tvfu3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.dianjipaizhao(p, 3);
					}
				});
				//附3
				vh.ivf3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myactivity.showDialogtoViewImage(p, 3);
						Toast.makeText(myactivity.getApplicationContext(), " 点击了第" + (p + 1) + "张照片的附件3", Toast.LENGTH_SHORT).show();
					}
				});
				//初始化附件1
				try {
					// Attachment n is read from icon_cjzs/<name>§n.jpg. For example, name "A"
					// gives icon_cjzs/A§1.jpg. A missing or unreadable file lands in the catch and
					// shows the add-attachment image.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
												   "icon_cjzs/" + myactivity.names[p] + "§1.jpg"));
					InputStream in = myactivity.getContentResolver().openInputStream(uri);
					Bitmap bt = BitmapFactory.decodeStream(in);
					in.close();
					vh.ivf1.setImageBitmap(bt);
				} catch (Exception e1) {
					vh.ivf1.setImageResource(R.drawable.addfujianpic);
				}

				//初始化附件2
				try {
					// Same pattern for attachment 2, at icon_cjzs/<name>§2.jpg.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
												   "icon_cjzs/" + myactivity.names[p] + "§2.jpg"));
					InputStream in = myactivity.getContentResolver().openInputStream(uri);
					Bitmap bt = BitmapFactory.decodeStream(in);
					in.close();
					vh.ivf2.setImageBitmap(bt);
				} catch (Exception e1) {
					vh.ivf2.setImageResource(R.drawable.addfujianpic);
				}

				//初始化附件3
				try {
					// Same pattern for attachment 3, at icon_cjzs/<name>§3.jpg.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
												   "icon_cjzs/" + myactivity.names[p] + "§3.jpg"));
					InputStream in = myactivity.getContentResolver().openInputStream(uri);
					Bitmap bt = BitmapFactory.decodeStream(in);
					in.close();
					vh.ivf3.setImageBitmap(bt);
				} catch (Exception e1) {
					vh.ivf3.setImageResource(R.drawable.addfujianpic);
				}

				//初始化原图
				try {
					// The main image is icon_cjzs/<name>.jpg. A successful read increments
					// havepicnum, and any exception shows pic0 and increments havepicnumnull
					// instead.
					Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "icon_cjzs/" + myactivity.names[i] + ".jpg"));
					InputStream in = myactivity.getContentResolver().openInputStream(uri);
					Bitmap bt = BitmapFactory.decodeStream(in);
					in.close();
					vh.iv.setImageBitmap(bt);
					havepicnum++;
				} catch (Exception e) {
					vh.iv.setImageResource(R.drawable.pic0);
					havepicnumnull++;
				}
				vh.tvname.setText(myactivity.names[i]);
				if (!myactivity.names[i].contains("抓拍_")) {//不是抓拍状态 开始更新提示信息
					vh.tvtips.setText("拍照");//初始化默认拍照
					//已有照片则提示重拍
					File tempf = new File(Environment.getExternalStorageDirectory(), "定位拍照/" + myactivity.names[p] + ".jpg");
					if (tempf.exists()) {
						vh.tvtips.setText("重拍");

					}
				} else {//是抓拍状态 直接清空提示
					// "抓拍_" entries get no label text, which matches their ignored shooting tap.
					vh.tvtips.setText("");
				}
				return v;
			}


		
		/**
		 * Holds a row's child views. It is stored on the row with setTag, so a recycled row skips
		 * the findViewById lookups.
		 */
		static class ViewHolder {
		 ImageView iv;
		 Button btdelete;
		 TextView tvname;
		 TextView tvtips;
		 LinearLayout llnameandtips;
		 ImageView ivf1;
		 ImageView ivf2;
		 ImageView ivf3;
		 TextView tvfu1;
		 TextView tvfu2;
		 TextView tvfu3;
		 LinearLayout llfujianzhaopian;
	}

}
