/*
 * Lets the user pick an image through the system content picker, then decodes, downsamples,
 * rotates and saves it on a background thread. onCreate chooses the save folder and opens the
 * picker. onActivityResult looks up the file path of the returned uri in MediaStore to read its
 * EXIF orientation, decodes the stream with a sample size chosen from the image dimensions, and
 * starts MyThread. MyThread writes the file and records its name in the shared BasicInfo.
 * Progress, success and failure are broadcast, with Const.FALG_IMG choosing between the plain
 * action names and the ones ending in "2".
 */
package com.melriNor.ui.testnote.add.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.melriNor.been.BasicInfo;
import com.melriNor.been.ImgInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class LocalPhoto extends BaseActivity {
	

	/**
	 * Decoded picture handed from onActivityResult to MyThread; the thread recycles it and resets
	 * it to null after saving.
	 */
	private Bitmap bm =null;//本地相册返回的bitmap图片
	private String Tag = "ImgAct";
	private Intent date = null;//存储本地相册返回的资料
	BasicInfo addbasicInfo = null;
	public int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	 /**
	  * Root folder for saved pictures; MyThread appends "big/" and the file name, so the value
	  * must end with a slash.
	  */
	 String IMGFILE;//图片保存目录 /come.eswine/PublicWine/
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the external storage folder when it is mounted, otherwise the app cache directory,
		// so a path is set before MyThread can run.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			IMGFILE = Environment.getExternalStorageDirectory().toString() +"/come.eswine/PublicWine/";
		}else{
			IMGFILE =  this.getApplicationContext().getCacheDir()+ "/";
		}
		// Shared record that receives the saved file name; it is taken once here so the thread can
		// write into it after the activity has finished.
		addbasicInfo = ListInfo.getInstance().getAddbasicInfo();
		Intent intentForPhoto = new Intent(); 
        //匹配文件类型为“图片”的intent 
		intentForPhoto.setType(IMAGE_UNSPECIFIED);
		intentForPhoto.setAction(Intent.ACTION_GET_CONTENT);
		//获得相册中选择的图片。 
		startActivityForResult(intentForPhoto, 0); 
		 
	}
	Bitmap bit = null;
	String path = null;
	String imgName = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The progress broadcast goes out first for every result, including a cancel and other
		// request codes.
		if(Const.FALG_IMG==1){
			sendBroadcast(new Intent("com.eswine.PHOTO_TAKING"));
		}
		else{
			sendBroadcast(new Intent("com.eswine.PHOTO_TAKING2"));
		}
		
		int degree = 0;
		boolean flag = true;
		ContentResolver res = this.getContentResolver();
		if(requestCode==0){
			if(data!=null){
				Uri originalUri = data.getData();
				System.out.println(resultCode==RESULT_OK);
				Log.v("TAG", "originalUri =="+originalUri);
				// With no uri nothing was picked, so only the failure broadcast is sent before the
				// activity finishes.
				if((originalUri==null || originalUri.getPath().toString() == null)){
					if(Const.FALG_IMG==1){
						sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL"));
					}else{
						sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL2"));
					}
				}else{
					
					String[] proj = { MediaStore.Images.Media.DATA };
					
					//好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null); 
					
					// flag stays true only when the cursor has a DATA column and a first row;
					// otherwise the picture is kept unrotated.
					if(cursor == null){
						flag = false;
					}else{
						if(cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()){
							flag = false;
						}else{
							
							/**
							 * 1. cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)返回的是DATA这一列在cursor中的第几列。
							 * 2. cursor本身指向的是一个记录集，moveToFirst()将光标移动到第一条记录。
							 * 
							 */
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String filepath = cursor.getString(column_index);
							// A null path gives 0 degrees, and readPictureDegree also returns 0
							// when the EXIF data cannot be read.
							degree = filepath == null ? 0 : readPictureDegree(filepath);
							
						}
						
					}
					
					
					
					if(cursor != null){
						cursor.close();
					}
					try{
						BitmapFactory.Options opts=new BitmapFactory.Options();
						opts.inSampleSize = 1;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;  
						opts.inInputShareable = true;  
						
						
						if(null!=bm && !bm.isRecycled()){
							bm.recycle();//如果已经做过处理 ，那就回收，防止内存溢出
						}
						// The dimensions come from a separate bitmap that is recycled at once;
						// only its height and width steer the sample size below.
						Bitmap bt = Tools.getBitSize(originalUri.toString(), this);
						height = bt.getHeight();
						width = bt.getWidth();
						bt.recycle();//回收bitmap
						
						// Each test overrides the one before, so the largest threshold reached
						// wins: a 2500 x 1800 picture passes 500 and 2000 but not 3000, which
						// gives inSampleSize 6.
						if(height>=500 || width>= 500){
							opts.inSampleSize = 2;
						}if(height>=2000 || width>= 2000){
							opts.inSampleSize = 6;
						}if(height>=3000 || width>= 3000){
							opts.inSampleSize = 8;
						}if(height>=5000 || width>= 5000){
							opts.inSampleSize = 10;
						}
						
						
						// The stream is opened from the content uri rather than the file path, so
						// decoding still runs when the DATA lookup failed.
						InputStream in = res.openInputStream(Uri.parse(originalUri.toString()));
						try{
							bm = BitmapFactory.decodeStream(in, null, opts);
						}finally{
							if(in != null){
								in.close();
							}
						}
						// Rotation is applied only when the path lookup succeeded.
						if(flag){
							bm = rotaingImageView(degree, bm);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					// A failed decode or any exception above leaves bm null, which leads to a
					// failure broadcast instead of a save.
					if(bm!=null){
						new MyThread().start();
					}else{
						if(Const.FALG_IMG==1){
							sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL"));
						}else{
							sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL2"));
						}
					}
					
				}
				
			}else{
				if(Const.FALG_IMG==1){
					sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL"));
				}else{
					sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL2"));
				}
			}
			
		}
		// This runs for every outcome, so the saving thread may still be working after the
		// activity has finished.
		finish();

	}
	
	/**
	 * Saves bm off the main thread. The file is named after the current time in milliseconds and
	 * stored under IMGFILE/big/. The name is added to img_list and an ImgInfo to local_img, then
	 * bm is recycled and the success broadcast goes out.
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			System.gc();
			long imgTimer = System.currentTimeMillis();
			imgName = imgTimer + ".jpg";
			addbasicInfo.getImg_list().add(imgName);
			bit =bm;
			path = IMGFILE+"big/"+imgName;
			System.out.println("保存图片path="+path);
			Tools.saveMyBitmap(path, bit);//保存大图
			bm.recycle();
			bit.recycle();
			bit = null;
			bm = null;
			ImgInfo imgInfo = new ImgInfo();
			imgInfo.setPath(imgName);
			addbasicInfo.getLocal_img().add(imgInfo);
			System.gc();
			if(Const.FALG_IMG==1){
				sendBroadcast(new Intent("com.eswine.PHOTO_SUCCESS"));
			}else{
				sendBroadcast(new Intent("com.eswine.PHOTO_SUCCESS2"));
			}
		}
		
	}
	
	
	int height,width;
	/**
	 * @param angle 旋转角度
	 * @param bitmap 原图
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle,Bitmap bitmap){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	}

	/**
	 * Maps the EXIF orientation tag of the file at path to 90, 180 or 270 degrees; any other
	 * value, a missing tag or a read failure gives 0.
	 */
	public static  int readPictureDegree(String path){
		int degree = 0;
		try{
			ExifInterface exifInterface = new ExifInterface(path);
			/**
			 * 这里主要判断以下方向值
			 * 1.代表0度
			 * 3.代表180度
			 * 6.代表顺时针90度
			 * 8.代表逆时针90度
			 */
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree  = 270;
				break;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return degree;
	}

}
