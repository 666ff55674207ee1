/*
 * Full-screen camera screen that lets the user shoot or pick a picture, cut it to the frame drawn
 * by a ScanCutImageView, and pass it to SaoMaCutImgActivity through the bitmap slot on JiupingApp.
 * The SurfaceHolder callbacks own the camera: surfaceCreated opens and configures it,
 * surfaceChanged runs a focus pass, and surfaceDestroyed or onDestroy releases it. A shutter press
 * calls takePicture. Its jpeg callback rotates, scales and crops the image, then posts to a
 * Handler that starts the crop screen. A gallery pick comes back through onActivityResult, which
 * stores the decoded picture in the same slot and starts the same screen. The takingPhoto flag
 * ignores further presses until the callback, onResume or a new surface clears it.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.util.BitmapUtils;
import com.melriNor.util.JiupingApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SaoMaActivity extends Activity implements Callback,OnClickListener
{

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera camera;

	private ImageButton ibtn_back, ibtn_light, ibtn_paizhao, ibtn_imageDir,
			ibtn_waring;

	private Button btn_waring_ok;
	private LinearLayout layout_waring, layout_tips;

	private static final int AUTO_LIGHT = 0;
	private static final int OPEN_LIGHT = 1;
	/**
	 * Flash mode for the next shot. The light button cycles it AUTO_LIGHT → OPEN_LIGHT → 2 →
	 * AUTO_LIGHT, and 2 means no torch. Because it is static, it keeps its value across instances
	 * of this activity in one process.
	 */
	private static int LIGHT_FLAG = 2;

	private Parameters parameters;
	
	// 自定义视图用于截图
	private ScanCutImageView cutImageView;

	public static int WIDTH = 0, HEIGHT = 0;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	private JiupingApp app;
	
	/**
	 * Holds each stage of the image inside the jpeg callback, so the failure path can recycle
	 * whatever stage was reached.
	 */
	private Bitmap cameraBitmap;
	
	/**
	 * Set when a capture starts. It is cleared at the end of the picture callback, in onResume and
	 * in surfaceCreated.
	 */
	private boolean takingPhoto = false;
	
	private FinishReciver reciver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, so these window calls
		// come first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.saoma_main);

		// The "scan" flag in this preferences file records that the first-run tips were shown.
		// init reads it and sets it.
		sp = getSharedPreferences("saoma", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		app = (JiupingApp)getApplication();
		app.setSaomaResource("");
		// Overwritten only by a "tag" extra, so the slot stays "" without one.
		if (getIntent().getStringExtra("tag") != null)
			app.setSaomaResource(getIntent().getStringExtra("tag"));
		
		WIDTH = getResources().getDisplayMetrics().widthPixels;
		HEIGHT = getResources().getDisplayMetrics().heightPixels;

		init();
		
		// Closes this screen when the crop screen's cancel button broadcasts this action.
		// onDestroy unregisters it.
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter("saoma.view.finish");
		registerReceiver(reciver, filter);
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (reciver != null) 
		{
			unregisterReceiver(reciver);
		}
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Preview stops after takePicture, so coming back from the crop screen restarts it and
		// re-enables the shutter.
		if (camera != null) 
		{
			camera.startPreview();
			takingPhoto = false;
		}
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	
	public void init()
	{
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_saoma_back);
		ibtn_waring = (ImageButton) findViewById(R.id.ibtn_saoma_waring);
		ibtn_paizhao = (ImageButton) findViewById(R.id.ibtn_saoma_takingPhoto);
		ibtn_light = (ImageButton) findViewById(R.id.ibtn_saoma_light);
		ibtn_imageDir = (ImageButton) findViewById(R.id.ibtn_saoma_goPhoto);
		btn_waring_ok = (Button) findViewById(R.id.btn_saoma_waring_ok);

		layout_waring = (LinearLayout) findViewById(R.id.layout_saoma_waring);
		layout_tips = (LinearLayout) findViewById(R.id.layout_saoma_tips);

		btn_waring_ok.setOnClickListener(this);

		ibtn_back.setOnClickListener(this);
		ibtn_waring.setOnClickListener(this);
		ibtn_light.setOnClickListener(this);
		ibtn_paizhao.setOnClickListener(this);
		ibtn_imageDir.setOnClickListener(this);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceView.setFocusable(true);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		cutImageView = (ScanCutImageView) findViewById(R.id.myView);
		cutImageView.setScan(false);
		
		// Sizes the tips panel to the crop frame plus 2 px. For example, a frame spanning x
		// 100..600 and y 200..900 gives 502 x 702.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (cutImageView.right_x() - cutImageView.left_x()) + 2,
				(int) (cutImageView.botom_y() - cutImageView.top_y()) + 2);
		
		layout_tips.setLayoutParams(params);
		
		// Tips appear only on the first launch. The flag is committed at once, so later launches
		// start with the tips hidden.
		if (sp.getBoolean("scan", false))
		{
			setTipsGone();
		}else 
		{
			setTipsVisible();
			editor.putBoolean("scan", true);
			editor.commit();
		}
		
	}

	/**
	 * Opens the default camera and binds it to the surface. If binding throws, it releases that
	 * camera and opens the highest camera index instead. Configuration and preview start follow in
	 * either case.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			camera = Camera.open();
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e)
		{
			e.printStackTrace();
			camera.release();
			camera = Camera.open(Camera.getNumberOfCameras()-1);
			try
			{
				camera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		initCamera();
		takingPhoto = false;

		camera.startPreview();
	}

	/**
	 * Sets continuous-picture focus and a 90° rotation, then starts preview. The autofocus
	 * callback in surfaceChanged calls it again, so it has to work on a preview that is already
	 * running.
	 */
	private void initCamera()
	{
		parameters = camera.getParameters();
		parameters.setPictureFormat(256);
		parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		setDispaly(parameters, camera);
		camera.setParameters(parameters);
		camera.startPreview();
		camera.cancelAutoFocus();
	}

	/**
	 * On API 8 and above, the preview itself is rotated. Below that, only the rotation for
	 * captured pictures is set. Build.VERSION.SDK is a string, hence the parseInt.
	 */
	private void setDispaly(Parameters parameters, Camera camera)
	{
		if (Integer.parseInt(Build.VERSION.SDK) >= 8)
		{
			setDisplayOrientation(camera, 90);
		} else
		{
			parameters.setRotation(90);
		}
	}

	/**
	 * Calls setDisplayOrientation by reflection. Any failure, a missing method included, is only
	 * logged and leaves the preview unrotated.
	 */
	private void setDisplayOrientation(Camera camera, int degree)
	{
		Method downPolymorphic;
		try
		{
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] {int.class});
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { degree });
		} catch (Exception e)
		{
			Log.e("Came_e", "图像出错");
		}
	}

	/**
	 * Runs one autofocus pass each time the surface changes. On success the camera parameters are
	 * applied again.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		camera.autoFocus(new AutoFocusCallback()
		{

			@Override
			public void onAutoFocus(boolean success, Camera camera)
			{
				if (success)
				{
					initCamera();
					camera.cancelAutoFocus();
				}
			}
		});


	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.ibtn_saoma_back:
			finish();
			break;
		case R.id.ibtn_saoma_waring:
			setTipsVisible();
			break;
		case R.id.btn_saoma_waring_ok:
			setTipsGone();
			break;
		case R.id.ibtn_saoma_light:
			if (LIGHT_FLAG == AUTO_LIGHT)
			{
				ibtn_light.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_saoma_light_open));
				LIGHT_FLAG = OPEN_LIGHT;
			} else if (LIGHT_FLAG == OPEN_LIGHT)
			{
				ibtn_light.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_saoma_light_close));
				LIGHT_FLAG = 2;
			} else if (LIGHT_FLAG == 2)
			{
				ibtn_light.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_saoma_light_auto));
				LIGHT_FLAG = AUTO_LIGHT;
			}
			break;
		case R.id.ibtn_saoma_takingPhoto:
			if (takingPhoto)
				break;
			takingPhoto = true;
			// AUTO_LIGHT and OPEN_LIGHT both turn the torch on before shooting. The picture
			// callback turns it off after decoding.
			if (LIGHT_FLAG == AUTO_LIGHT || LIGHT_FLAG == OPEN_LIGHT)
				takePhotoLightOn(camera);
			else
				takePhotoLightOff(camera);
			break;
		case R.id.ibtn_saoma_goPhoto:
			goImageDir();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the warning overlay and makes the five control buttons unclickable, so only its OK
	 * button reacts. setTipsGone reverses each step.
	 */
	private void setTipsVisible()
	{
		layout_waring.setVisibility(View.VISIBLE);
		btn_waring_ok.setVisibility(View.VISIBLE);
		setViewControlClickble(false);
		cutImageView.setNeedConer(false);
		cutImageView.setPainAlpha(204);
		cutImageView.invalidate();
	}

	private void setTipsGone()
	{
		layout_waring.setVisibility(View.GONE);
		btn_waring_ok.setVisibility(View.GONE);
		setViewControlClickble(true);
		cutImageView.setNeedConer(true);
		cutImageView.setPainAlpha(153);
		cutImageView.invalidate();
	}

	private void setViewControlClickble(boolean clickAble)
	{
		ibtn_back.setClickable(clickAble);
		ibtn_light.setClickable(clickAble);
		ibtn_paizhao.setClickable(clickAble);
		ibtn_imageDir.setClickable(clickAble);
		ibtn_waring.setClickable(clickAble);
	}

	

	private void lightOn(Camera camera)
	{
		Camera.Parameters mParameters = camera.getParameters();
		mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(mParameters);
	}

	private void lightOff(Camera camera)
	{
		Camera.Parameters mParameters = camera.getParameters();
		mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(mParameters);
	}

	
	private void takePhotoLightOn(Camera camera)
	{
		lightOn(camera);
		camera.takePicture(shutter, null, jpeg);
	}
	
	
	private void takePhotoLightOff(Camera camera)
	{
		camera.takePicture(shutter, null, jpeg);
	}
	
	
	/**
	 * Opens a content picker for any image. The result comes back to onActivityResult under
	 * request code 1.
	 */
	private void goImageDir()
	{

		Intent intentForPhoto = new Intent();
		intentForPhoto.setType("image/*");
		intentForPhoto.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentForPhoto, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 from goImageDir is handled, and only when the picker returned
		// RESULT_OK. A cancelled pick does nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:
				Uri uri = data.getData();

				Intent intent = new Intent(this, SaoMaCutImgActivity.class);
				
				if (app.getBitmap()!=null) 
				{
					app.getBitmap().recycle();
					app.setBitmap(null);
				}
				
				intent.putExtra("width", (int) (cutImageView.right_x() - cutImageView
						.left_x()));
				intent.putExtra("high", (int) (cutImageView.botom_y() - cutImageView
						.top_y()));
				
				// If reading fails, the slot stays empty, a toast is shown and the crop screen is
				// not started.
				Bitmap picked = createBitmapFromPhoto(uri);
				if (picked == null)
				{
					Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
					break;
				}
				app.setBitmap(picked);
				
				
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads the whole picked file into memory and tries an RGB_565 decode at full size first.
	 * Returns null when the stream cannot be opened or read.
	 */
	private Bitmap createBitmapFromPhoto(Uri uri)
	{
		ContentResolver resolver = getContentResolver();
		byte[] mContent = null;
		try
		{
			mContent = readStream(resolver.openInputStream(Uri.parse(uri.toString())));
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 1;

		return getPicFromBytes(mContent, opt);
	}

	/**
	 * After each OutOfMemoryError it retries recursively with inSampleSize one higher (1, then 2,
	 * then 3) until a decode succeeds. The Options object is shared, so the caller's opts ends at
	 * the final sample size.
	 */
	private Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		} catch (OutOfMemoryError e)
		{
			opts.inSampleSize++;
			bitmap = getPicFromBytes(bytes, opts);
		}
		return bitmap;
	}

	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1. The input
	 * stream is closed even when reading throws.
	 */
	private byte[] readStream(InputStream inStream) throws Exception
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try
		{
			while ((len = inStream.read(buffer)) != -1)
			{
				outStream.write(buffer, 0, len);
			}
		} finally
		{
			inStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	/**
	 * Maps the display rotation to the angle the captured image is turned by. ROTATION_0 gives 90,
	 * ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. Any other value
	 * leaves 0.
	 */
	public int getPreviewDegree(Activity activity)
	{
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation)
		{
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	
	ShutterCallback shutter = new ShutterCallback()
	{

		@Override
		public void onShutter()
		{

		}
	};

	AutoFocusCallback autoFocus = new AutoFocusCallback()
	{

		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{

		}
	};

	PictureCallback jpeg = new PictureCallback()
	{

		// Built when the activity is constructed, so handleMessage runs on that thread. Message 99
		// starts the crop screen with the frame's width and height as int extras.
		private Handler handler = new Handler()
		{
			
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 99:
					Intent intent2 = new Intent(SaoMaActivity.this,
							SaoMaCutImgActivity.class);

					intent2.putExtra(
							"width",
							(int) (cutImageView.right_x() - cutImageView
									.left_x()));
					intent2.putExtra(
							"high",
							(int) (cutImageView.botom_y() - cutImageView
									.top_y()));
					startActivity(intent2);
					break;

				default:
					break;
				}
			}

		};

		// Decodes the JPEG, turns the torch off, rotates by getPreviewDegree and scales to the
		// Const screen size. It then cuts out the frame's rectangle, so the frame coordinates are
		// treated as pixels of that scaled image. For example, a frame at left 100, top 200, right
		// 600, bottom 900 keeps a 500 x 700 region starting at (100, 200). The result replaces the
		// shared bitmap, and message 99 opens the crop screen.
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				
				cameraBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				lightOff(camera);
				
				cameraBitmap = BitmapUtils.rotate(cameraBitmap,
						getPreviewDegree(SaoMaActivity.this));
				
				cameraBitmap = BitmapUtils.zoomImg(cameraBitmap,
						Const.SCREEN_WEITH, Const.SCREEN_HEIGHT);
				
				System.out.println("设备宽高："+Const.SCREEN_WEITH+"-----"+Const.SCREEN_HEIGHT);
				System.out.println("图片宽高："+cameraBitmap.getWidth()+"-------"+cameraBitmap.getHeight());
				
				System.out.println("矩形框截取后的图片参数:"+cutImageView
						.left_x()+"-----"+ cutImageView.top_y()+"------"+ (cutImageView.botom_y() - cutImageView
								.top_y())+"----"+(cutImageView
										.right_x() - cutImageView
										.left_x()));
				cameraBitmap = Bitmap
						.createBitmap(
								cameraBitmap,
								(int) cutImageView.left_x(),
								(int) cutImageView.top_y(),
								(int) (cutImageView.right_x() - cutImageView
										.left_x()),
								(int) (cutImageView.botom_y() - cutImageView
										.top_y()));

				if (app.getBitmap()!=null) 
				{
					app.getBitmap().recycle();
					app.setBitmap(null);
				}
				
				app.setBitmap(cameraBitmap);
				
				handler.sendEmptyMessage(99);
			} catch (Exception e)
			{
				// On any failure the partial image is recycled and preview restarts, so the user
				// can shoot again.
				System.out.println(e.getMessage());
				Toast.makeText(SaoMaActivity.this, "失败", Toast.LENGTH_LONG)
						.show();

				if (cameraBitmap != null)
					cameraBitmap.recycle();

				camera.startPreview();
			}
			takingPhoto = false;

		}
	};

	class FinishReciver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
		
	}
	
}
