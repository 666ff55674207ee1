/*
 * Scales the shared bitmap to 95% of the frame size the scanner passed and shows it in a
 * Crop_CanvasView. Four buttons act on it: reset the crop, cancel the whole scan flow, go back to
 * shooting, or save and continue. A broadcast receiver lets other screens close this one, and
 * onDestroy unregisters it and recycles the bitmap.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.util.BitmapUtils;
import com.melriNor.util.JiupingApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop step. It reads the bitmap from the app's shared slot, saves the chosen region as a JPEG and
 * passes its path on to ImageViewActivity.
 */
public class SaoMaCutImgActivity extends Activity implements OnClickListener
{
	private ImageButton ibtn_reset, ibtn_cancel, ibtn_ok, ibtn_reTaking;
	
	private Crop_CanvasView crop_view = null;
	
	private Intent intent;
	
	private String imgPath = "";
	
	private Bitmap bitmap;
	
	private JiupingApp app;
	
	private FinishReciver reciver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saoma_cut_img);

		intent = getIntent();
		
		app = (JiupingApp)getApplication();
		bitmap = app.getBitmap();
		
		initCutImg();
		initView();
		setLisener();
		
		reciver = new FinishReciver();
		IntentFilter filter = new IntentFilter("saoma.cutImg.finish");
		registerReceiver(reciver, filter);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(reciver);
		if (bitmap!=null) 
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	
	private void setLisener()
	{
		ibtn_reset.setOnClickListener(this);
		ibtn_cancel.setOnClickListener(this);
		ibtn_ok.setOnClickListener(this);
		ibtn_reTaking.setOnClickListener(this);
	}
	
	private void initView() 
	{
		ibtn_reset = (ImageButton) findViewById(R.id.ibtn_saoma_cut_reset);
		ibtn_cancel = (ImageButton) findViewById(R.id.ibtn_saoma_cut_cancel);
		ibtn_ok = (ImageButton) findViewById(R.id.ibtn_saoma_cut_ok);
		ibtn_reTaking = (ImageButton) findViewById(R.id.ibtn_saoma_cut_reto_takingPhoto);

	}
	
	/**
	 * Sizes the crop view from the screen width. For example, 1080 px gives 1080·0.8·0.95 = 820
	 * wide and 820·1.4·0.95 ≈ 1090 high. The bitmap is then zoomed to 95% of the "width"/"high"
	 * extras, so 500 x 700 becomes 475 x 665. A missing extra makes that target dimension 0.
	 */
	private void initCutImg()
	{
		crop_view = (Crop_CanvasView) findViewById(R.id.crop_Canvas_view);

		ViewGroup.LayoutParams params = crop_view.getLayoutParams();
		params.width = (int) (getWindow().getWindowManager().getDefaultDisplay()
				.getWidth() * 0.8 * 0.95);

		params.height = (int) (params.width * 1.4 * 0.95);

		crop_view.setLayoutParams(params);

		bitmap = BitmapUtils.zoomImg(bitmap,
				(int) (intent.getIntExtra("width", 0) * 0.95),
				(int) (intent.getIntExtra("high", 0) * 0.95));
		
		crop_view.setBitmap(bitmap);

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.ibtn_saoma_cut_reset:
			
			crop_view.setFirstFlag(true);
			crop_view.rePaint();
			
			break;

		case R.id.ibtn_saoma_cut_cancel:
			
			// Cancel also broadcasts "saoma.view.finish", which closes the scanner behind this
			// screen, so the user leaves the whole flow.
			sendBroadcast(new Intent("saoma.view.finish"));
			finish();

			break;

		case R.id.ibtn_saoma_cut_reto_takingPhoto:
			
			// Going back to shooting only finishes this screen. The scanner underneath restarts
			// its preview in its onResume.
			finish();
			
			if (bitmap!=null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			
			break;

		case R.id.ibtn_saoma_cut_ok:
			saveImg();
			// An empty path means saveImg failed, so the flow stops here.
			if (imgPath.length() == 0)
			{
				break;
			}

			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("path", imgPath);
			// These extras are doubles (int × 0.95), unlike the int extras this screen received.
			intent.putExtra("width", this.intent.getIntExtra("width", 0) * 0.95);
			intent.putExtra("high", this.intent.getIntExtra("high", 0) * 0.95);

			startActivity(intent);
			
			break;

		default:
			break;
		}

	}
	
	
	/**
	 * Writes the crop view's subset bitmap as a quality-100 JPEG to big/temp.jpg under
	 * Const.IMGFILE, first deleting any earlier file, so the append flag writes into a fresh file.
	 * mkdir creates only the last folder, so the Const.IMGFILE directory has to exist already.
	 */
	private void saveImg()
	{
		File f = new File(Const.IMGFILE + "big/");

		if (!f.exists())
		{
			f.mkdir();
		}
		File file = new File(f, "temp.jpg");

		if (file.exists())
		{
			file.delete();
		}
		imgPath = "";
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file, true));
			Bitmap bitmap = crop_view.getSubsetBitmap();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			bos.flush();
			bos.close();
			// Set only after a successful write. On failure imgPath stays "".
			imgPath = file.getAbsolutePath();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	class FinishReciver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
		
	}
	
}
