/*
 * Takes a picture with the system camera, then decodes, downsamples and rotates it, and saves it
 * on a background thread into the shared BasicInfo. onCreate sends one of two capture requests.
 * With mounted storage, the camera writes to the fixed imgPath file; otherwise the camera is asked
 * without an output file and the picture comes back in the result intent. onActivityResult follows
 * the matching decode path and starts MyThread, which saves the file and announces success. Every
 * result first triggers a progress broadcast, and failures send the failure action; Const.FALG_IMG
 * chooses the action names for both.
 */
package com.melriNor.ui.testnote.add.photo;

import android.content.Intent;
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

import java.io.File;
import java.io.IOException;

public class TakePhoto extends BaseActivity {

	private Bitmap bitmap = null;//bitmap图片
	/**
	 * Fixed capture target that every camera request writes to and that onActivityResult reads
	 * back.
	 */
	String imgPath = "/sdcard/come.eswine/img.jpg";//拍照图片完整路径
	Uri uri = null;//拍照图片的uri
	String sdStatus = null;//用来判断sd卡是否存在
	/**
	 * Records which capture request was sent, because onActivityResult branches on this flag
	 * rather than on requestCode.
	 */
	boolean isstate = true;
	BasicInfo addbasicInfo = null;
	public int PHOTORESOULT = 3;
	File fial = null;
	String IMGFILE;
	String imgName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addbasicInfo = ListInfo.getInstance().getAddbasicInfo();
		System.out.println("addbasicInfo.getImg_list()="+addbasicInfo.getImg_list());
		sdStatus = Environment.getExternalStorageState();  //检查sd是否挂载    
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED))//检查sd是否挂载    
        {    
			// Without an output file, the camera returns its picture in the "data" extra of the
			// result, which the else branch of onActivityResult reads.
			isstate = false;//sd卡不存在
			IMGFILE = this.getApplicationContext().getCacheDir()+ "/";
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //调用系统拍照        
     		startActivityForResult(it, 1);   
        } else {
        	isstate = true;
        	IMGFILE = Environment.getExternalStorageDirectory().toString()+"/come.eswine/PublicWine/";
        	File vFile =   new File(imgPath) ; //imgPath定义在上面       
        	// Creates the missing parent folders so the camera can write to imgPath.
        	if (!vFile.exists())        {    
        		File vDirPath  =  vFile.getParentFile();    
        		vDirPath.mkdirs();           
        	}    
        	// This local uri hides the field of the same name; the field is set again from imgPath
        	// on return.
        	Uri uri = Uri.fromFile(vFile);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 0);  	
        }
	}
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
	
	/**
	 * Reads only the header of the file at path and stores its height and width in the fields,
	 * without allocating pixels.
	 */
	private void getBitSize2(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
		BitmapFactory.decodeFile(path, options);// 此时返回bm为空
		height = options.outHeight;
		width = options.outWidth;
	}
	int height,width;
	Bitmap bit = null;
	String path = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Const.FALG_IMG==1){
			sendBroadcast(new Intent("com.eswine.PHOTO_TAKING"));
		}
		else{
			sendBroadcast(new Intent("com.eswine.PHOTO_TAKING2"));
		}
		
		int degree = 0;
		Log.v("TAG", "isstate=="+isstate);
		// The camera wrote to imgPath. The EXIF orientation is read from that file, the dimensions
		// pick the sample size, and the decoded bitmap is rotated.
		if(isstate && resultCode==RESULT_OK){ 	
				fial = new File(imgPath);
				uri = Uri.fromFile(fial);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;  
				options.inInputShareable = true;  	
				degree = readPictureDegree(fial.getAbsolutePath());
				if(null!=bitmap && !bitmap.isRecycled()){
					bitmap.recycle();
					bitmap = null;
				}
				if(uri!=null){
					getBitSize2(uri.getPath());
					// Thresholds override each other, so the largest one met wins: a 4000 x 3000
					// photo passes 3000 but not 5000 and gets inSampleSize 8.
					if(height>=500 || width>= 500){
						options.inSampleSize = 2;
					}if(height>=2000 || width>= 2000){
						options.inSampleSize = 6;
					}if(height>=3000 || width>= 3000){
						options.inSampleSize = 8;
					}if(height>=5000 || width>= 5000){
						options.inSampleSize = 10;
					}
					Bitmap decoded = BitmapFactory.decodeFile(uri.getPath(),options);
					// A null decode skips rotation and leads to the failure broadcast below.
					bitmap = decoded == null ? null : rotaingImageView(degree, decoded);
				}
				
				if(bitmap!=null){
					new MyThread().start();
				}else{
					if(Const.FALG_IMG==1){
						sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL"));
					}else{
						sendBroadcast(new Intent("com.eswine.PHOTO_FAIEL2"));
					}
				}
		}else{ 
			// The picture is located through the path of the returned uri, read as a file path,
			// or taken from the image extra of the result intent when no uri is returned.
			if(data != null){ 
				// This branch is also reached when the capture to imgPath did not end with
				// RESULT_OK; then only the intent's uri or extra can supply a picture.
				Uri originalUri = data.getData();
				// A uri without a path ends here with no success or failure broadcast; the
				// activity still finishes.
				if((originalUri!=null && originalUri.getPath() == null)){
					
				}else{
					try{
						BitmapFactory.Options opts=new BitmapFactory.Options();
						opts.inSampleSize = 1;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;  
						opts.inInputShareable = true; 
						if(null!=bitmap && !bitmap.isRecycled()){
							bitmap.recycle();//如果已经做过处理 ，那就回收，防止内存溢出
						}
						
						if(originalUri!=null){
							// The uri path is treated as a plain file path for both the size probe
							// and the decode.
							Bitmap bt = Tools.getBitSize(originalUri.getPath(), this);
							height = bt.getHeight();
							width = bt.getWidth();
							bt.recycle();//回收bitmap
							
							if(height>=500 || width>= 500){
								opts.inSampleSize = 2;
							}if(height>=2000 || width>= 2000){
								opts.inSampleSize = 6;
							}if(height>=3000 || width>= 3000){
								opts.inSampleSize = 8;
							}if(height>=5000 || width>= 5000){
								opts.inSampleSize = 10;
							}
							Log.v("TAG", "height=="+height);
							Log.v("TAG", "width=="+width);
							Log.v("TAG", "options.inSampleSize=="+opts.inSampleSize);
							bitmap = BitmapFactory.decodeFile(originalUri.getPath(), opts);
							Log.v("TAG", "转化之后height=="+bitmap.getHeight());
							Log.v("TAG", "转化之后width=="+bitmap.getWidth());
							bitmap = BitmapFactory.decodeFile(originalUri.getPath(), opts);	
						}else{
							// With no uri, the picture is taken from the "data" extra that the
							// camera returns when it had no output file; it is saved without
							// downsampling or rotation.
							bitmap = data.getParcelableExtra("data");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(bitmap!=null){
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
		// finish() comes before super.onActivityResult and may run before MyThread ends, so the
		// thread can write to addbasicInfo after the activity has closed.
		finish();
	super.onActivityResult(requestCode, resultCode, data);
	
	}
	/**
	 * Saves the bitmap field as IMGFILE/big/ plus the current time in milliseconds with a .jpeg
	 * ending. It then records the name in img_list and an ImgInfo in local_img, recycles the
	 * bitmap and broadcasts success. The bitmap must be set before start().
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			long imgTimer = System.currentTimeMillis();
			imgName = imgTimer + ".jpeg";
			addbasicInfo.getImg_list().add(imgName);
			bit =bitmap;
			path = IMGFILE+"big/"+imgName;
			System.out.println("保存图片path="+path);
			Tools.saveMyBitmap(path, bit);//保存大图
			bitmap.recycle();
			bit.recycle();
			bit.recycle();
			bit = null;
			bitmap = null;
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
}
