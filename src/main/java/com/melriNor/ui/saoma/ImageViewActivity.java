/*
 * Loads the image file named by the "path" extra and sizes its view from the density class
 * reported by GetMobileDensityType. It then shrinks the bitmap to 300 px wide and starts
 * recognition. Two background paths report to the main-thread handler by message code: a one-off
 * thread for the upload and a single-thread executor that polls while the volatile stop flag is
 * false. The flag is set by a final server answer, a timeout errno, any dismissal of the progress
 * dialog, or onDestroy, which also shuts the executor down.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SaoMaInfo;
import com.melriNor.util.Base64;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cropped image and uploads a scaled JPEG of it as Base64 to "scan.distinguish". It then
 * polls "scan.fetch" with the returned id and opens the found or not-found screen.
 */
public class ImageViewActivity extends Activity implements View.OnClickListener {

	ImageButton imbtn_back;
	ImageView iView;

	Logininfo info;
	Bitmap bitmap = null;

	/**
	 * Pixel widths: BITMAP_WIDTH is the upload width, the other three are the view widths for
	 * density classes 2, 1 and 3 in onCreate.
	 */
	public static final int BITMAP_WIDTH = 300;
	public static final int BITMAP_WIDTH_1280 = 515;
	public static final int BITMAP_WIDTH_800 = 343;
	public static final int BITMAP_WIDTH_1920 = 773;

	/**
	 * errno values from scan.fetch: TRY_AGAIN makes the poll loop request again, TRY_TIME_OUT ends
	 * polling and shows the timeout toast.
	 */
	public final String TRY_AGAIN = "700007";
	public final String TRY_TIME_OUT = "700008";
	public final String TRY_SUCCESS = "0";

	/**
	 * Id returned by scan.distinguish; handler case 5 stores it and builds the scan.fetch URL from
	 * it.
	 */
	private String search_id = "0";
	private static final String IMG_EXT = "jpg";
	ProgressDialog pd = null;
	/**
	 * When false, searchWine shows no new progress dialog; handler case 10 clears it and onResume
	 * sets it back.
	 */
	private boolean dialogIsFirstShow = true;
	String toastInfo = "";

	String imagePath = "";
	/**
	 * View height set in onCreate; getInfoFromServer derives the upload height from it. It stays 0
	 * for a density class other than 1, 2 or 3, and then no scaling is done.
	 */
	int hight = 0;
	GetMobileDensityType type = new GetMobileDensityType(ImageViewActivity.this);

	/**
	 * A single worker thread, so poll loops submitted by searchWineByID run one after another, not
	 * side by side.
	 */
	ExecutorService service = Executors.newFixedThreadPool(1);
	/**
	 * volatile because it is written on the main thread and on the polling thread while the poll
	 * loop reads it.
	 */
	private volatile boolean stop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);

		info = new Logininfo(this);

		imbtn_back = (ImageButton) this.findViewById(R.id.ibtn_saoma_back);
		iView = (ImageView) this.findViewById(R.id.imageView_saoma_fromPhoto);

		Intent intent = this.getIntent();
		ContentResolver resolver = this.getContentResolver();
		if (intent != null) {
			String uri = intent.getStringExtra("path");
			imagePath = uri;
			byte[] mContent = null;
			try {
				// If the file cannot be read, the error is only logged and mContent stays null.
				mContent = readStream(resolver
						.openInputStream(Uri.fromFile(new java.io.File(uri))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 takes 2 bytes per pixel instead of 4. getPicFromBytes raises inSampleSize on
			// OutOfMemoryError, and this same options object then decodes the background drawable
			// too.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = 1;
			bitmap = getPicFromBytes(mContent, opt);

			// The background drawable is decoded only for its aspect ratio, which sets the view
			// height; it is recycled right after.
			InputStream is = this.getResources().openRawResource(
					R.drawable.bg_saoma_getimg_fromphoto);
			Bitmap temp = BitmapFactory.decodeStream(is, null, opt);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			GetMobileDensityType type = new GetMobileDensityType(
					ImageViewActivity.this);
			if (type.getDegreeOfMobile() == 2) {
				// Example: a 600x800 drawable on class 2 gives hight = 800*515/600 = 686 with
				// integer division.
				hight = (temp.getHeight() * BITMAP_WIDTH_1280)
						/ temp.getWidth();
				iView.setLayoutParams(new LinearLayout.LayoutParams(
						BITMAP_WIDTH_1280, hight));
			} else if (type.getDegreeOfMobile() == 1) {
				hight = (temp.getHeight() * BITMAP_WIDTH_800) / temp.getWidth();
				iView.setLayoutParams(new LinearLayout.LayoutParams(
						BITMAP_WIDTH_800, hight));
			} else if (type.getDegreeOfMobile() == 3) {
				hight = (temp.getHeight() * BITMAP_WIDTH_1920)
						/ temp.getWidth();
				iView.setLayoutParams(new LinearLayout.LayoutParams(
						BITMAP_WIDTH_1920, hight));
			}
			iView.setImageBitmap(bitmap);

			temp.recycle();
			System.gc();

			// Called only after hight is set above, since the upload height depends on it.
			getInfoFromServer();
		}

		imbtn_back.setOnClickListener(this);
		iView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so the next searchWine creates and shows a new dialog; the one onCreate showed is
		// kept, so cancelDialog can still close it.
		if (pd != null && !pd.isShowing())
			pd = null;
		dialogIsFirstShow = true;
	}

	public void getInfoFromServer() {
		// Keeps the view's aspect ratio at 300 px wide. Example: hight 686 on class 2 gives
		// 300*686/515 = 399 with integer division.
		if (type.getDegreeOfMobile() == 2) {
			bitmap = zoomImg(bitmap, BITMAP_WIDTH, BITMAP_WIDTH * hight
					/ BITMAP_WIDTH_1280);
		} else if (type.getDegreeOfMobile() == 1) {
			bitmap = zoomImg(bitmap, BITMAP_WIDTH, BITMAP_WIDTH * hight
					/ BITMAP_WIDTH_800);
		} else if (type.getDegreeOfMobile() == 3) {
			bitmap = zoomImg(bitmap, BITMAP_WIDTH, BITMAP_WIDTH * hight
					/ BITMAP_WIDTH_1920);
		}

		// The whole JPEG is Base64-encoded into one string and passed on with the user's uid and
		// nickname.
		String buff = getBitmapByte(bitmap);
		searchWine(info.getUid(), IMG_EXT, buff, info.getSina_nickName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void searchWine(final String uid, final String img_ext,
			final String img_str, final String uname) {
		// A result of 0 counts as no connection: only a toast is shown and stop is left as it was.
		if (Tools.IsNetWork(ImageViewActivity.this) == 0) {
			Toast.makeText(ImageViewActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// Cleared before the upload thread starts so the poll loop that handler case 5 later
			// submits can run.
			stop = false;
			if (dialogIsFirstShow) {
				showDialogImg("正在智能识别，请稍候...");
			}
			new Thread() {
				public void run() {
					List<com.melriNor.been.NetInfo> url = NetParameters.getSaoMaPrametes(uid, img_ext,
							img_str, uname);
					String result = Net.setNet(url, "scan.distinguish");
					// A null or empty response, or JSON that fails to parse, posts -1; a response
					// without a non-empty "rst" posts nothing, so the dialog stays open.
					if (result != null && !"".equals(result)) {
						try {
							String id = "";
							JSONObject object = new JSONObject(result);
							if (object.has("rst")
									&& !"".equals(object.getString("rst"))) {
								JSONObject object1 = object
										.getJSONObject("rst");
								id = object1.getString("id");
								Message msg = Message.obtain();
								msg.obj = id;
								msg.what = 5;
								handler.sendMessage(msg);
							}

						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
		}
	}

	/**
	 * Submits a loop that calls getResult until stop is true; getResult returns at once on
	 * TRY_AGAIN, so the next request follows directly. After onDestroy's shutdownNow, isShutdown
	 * is true and nothing more is submitted.
	 */
	private void searchWineByID(final String url) {
		if (Tools.IsNetWork(ImageViewActivity.this) == 0) {
			Toast.makeText(ImageViewActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else if (!service.isShutdown()) {
			service.submit(new Runnable() {
				public void run() {
					// poll the server until a final result arrives or the dialog is dismissed
					while (!stop) {
						getResult(handler, url);
					}
				};
			});
		}
	}

	/**
	 * Each call ends one of four ways. TRY_AGAIN returns with stop unchanged, and TRY_TIME_OUT
	 * sets stop and posts 11. Any other response, even one without errno or not parseable as JSON,
	 * sets stop and posts 1 with the parsed list, or 0 when that list is null or empty. A null or
	 * empty body posts -1 and leaves stop unchanged.
	 */
	public void getResult(Handler handler, String url) {
		String result = Net.setNet(url);
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.has("err")) {
					toastInfo = object.getString("err");
				}
				if (object.has("errno") && !object.getString("errno").equals("")) {
					final String errno = object.getString("errno");
					if (TRY_AGAIN.equals(errno)) {
						return;
					} else if (TRY_TIME_OUT.equals(errno)) {
						stop = true;
						handler.sendEmptyMessage(11);
						return;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			stop = true;
			List<SaoMaInfo> list_info = JsonParseUtil.getSaoMaResult(result);
			if (list_info != null && list_info.size() != 0) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = list_info;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Scales each axis on its own, so the result is exactly newWidth by newHeight with filtering
	 * on. Example: 1000x1333 to 300x399 uses scales 0.3 and about 0.2993.
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);

		return newbm;
	}

	public String getUrl(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		return MyUtil.getMethodParetemsUrl("scan.fetch", map);
	}

	/**
	 * On OutOfMemoryError it retries with inSampleSize one higher, asking the decoder to subsample
	 * more; the recursion ends only when a decode returns without that error.
	 */
	private Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					opts);
		} catch (OutOfMemoryError e) {
			opts.inSampleSize++;
			bmp = getPicFromBytes(bytes, opts);
		}
		return bmp;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; the input stream is closed in finally, so it is
	 * closed even when a read throws.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	public String getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail and makes the largest JPEG, and all of it goes into
		// the Base64 string.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		return Base64.encode(data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_saoma_back:
			finish();
			break;
		case R.id.imageView_saoma_fromPhoto:
			if (stop) {
				getInfoFromServer();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting stop ends the poll loop after its current request; shutdownNow also interrupts
		// the worker and refuses later submissions.
		stop = true;
		service.shutdownNow();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	/**
	 * Runs on the main thread. Code 5 carries the upload id and starts polling; 1 and 0 open the
	 * found and not-found screens and finish. Codes 11 and -1 close the dialog and show a toast,
	 * and 10 polls again with the stored id and no new dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				dialogIsFirstShow = false;
				searchWineByID(getUrl(search_id));
				break;
			case 11:
				cancelDialog();
				Toast.makeText(ImageViewActivity.this, "匹配超时！",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				cancelDialog();
				Toast.makeText(ImageViewActivity.this, "请求超时！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				cancelDialog();
				Intent intent = new Intent(ImageViewActivity.this,
						SaoMaNoResultActivity.class);
				intent.putExtra("path", imagePath);
				intent.putExtra("flag", 1);
				startActivity(intent);
				finish();
				break;
			case 1:
				cancelDialog();
				@SuppressWarnings("unchecked")
				List<SaoMaInfo> list = (List<SaoMaInfo>) msg.obj;
				Intent intent1 = new Intent(ImageViewActivity.this,
						SaoMaFindActivity.class);
				// The cast lets the list go into the extra; it fails at run time if the list's
				// class is not Serializable.
				intent1.putExtra("list", (Serializable) list);
				startActivity(intent1);
				finish();
				break;
			case 5:
				search_id = (String) msg.obj;
				searchWineByID(getUrl(search_id));
				break;
			}
		};
	};

	/**
	 * Reuses pd when it exists. The dismiss listener sets stop, so any dismissal, whether by back,
	 * a touch outside or cancelDialog, ends the poll loop.
	 */
	public void showDialogImg(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setCancelable(true);
		pd.setMessage(message);
		pd.show();

		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stop = true;
			}
		});
	}

	/**
	 * pd is cleared only when it was showing; a dialog that is not showing stays referenced, and
	 * showDialogImg reuses it.
	 */
	public void cancelDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		}
	}
}
