/*
 * Loads images for ImageViews from URLs on one background thread, saving each download to a cache
 * directory and keeping decoded bitmaps in a soft-reference map keyed by URL. loadBitmap tags the
 * view with its URL, then either starts the worker with that view or passes the view to the
 * running worker through loadImage. The worker takes views from the front of its queue and fetches
 * each through getBitmapFromUrl. It stores the result in the map and posts it to the view through
 * the handler only if the view's tag still equals the requested URL. When the queue is empty the
 * worker waits until loadImage notifies it.
 */
package com.melriNor.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class AsynImageLoader {
    private LoadImageThread mImageThread;
    /**
     * Defaults to the external storage root plus AppName plus "Cache"; the constructor creates
     * this directory.
     */
    private String CachePath = AsynImageLoader.rootDir + AppConstants.AppName + File.separator + "Cache";
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache;
    private Handler mHandler;
    private Bitmap mDefaultBitmap;
    /**
     * Computed once at class load and ends with a separator, so appending a folder name needs no
     * extra slash.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String dataDir = "/data/data/com.melriNor.ui" + File.separator;
    public static final int SD_CORD = 1;
    public static final int PACKAGE_DIR = 2;
    private static AsynImageLoader instance;
    /**
     * Zero means decode without a target size; only the four-argument loadBitmap sets these, and
     * they persist for all later loads.
     */
    private int imageWidth,imageHigh;
    
    
    /**
     * 
     * @param handler  异步加不到图片时主线程的传递handler
     * @param bitmap   默认图片
     */
    public AsynImageLoader(Handler handler,Bitmap bitmap){
    	//设置默认图片
    	mDefaultBitmap = bitmap;
    	//主线程handler
    	mHandler = handler;
    	// Values are soft references, so the garbage collector may clear a bitmap at any time and
    	// every reader must check get() for null.
    	mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    	//获取的图片存放目录
        File fileDir = new File(CachePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }
    
    /**
     * 更改图片缓存目录
     * @param path   SD_CORD 为SD卡根目录
     *               PACKAGE_DIR 程序包名目录下--路径需要有权限访问
     */
    public void setCachePath(int path){
    	// Values other than SD_CORD and PACKAGE_DIR leave the path unchanged; only the PACKAGE_DIR
    	// branch creates its directory here.
    	switch (path) {
		case SD_CORD:
			CachePath = AsynImageLoader.rootDir + AppConstants.AppName + File.separator + "Cache";
			break;
		case PACKAGE_DIR:
			CachePath = AsynImageLoader.dataDir +  AppConstants.AppName + File.separator + "Cache";
			new File(CachePath).mkdirs();
			break;
		
		}
    }
    
    /**
     * Accepts only a directory that already exists; otherwise it returns false, keeps the old path
     * and creates nothing.
     */
    public boolean setCachePath(String path){
    	File file = new File(path);
    	if(file.isDirectory()){
    		CachePath = path;
    		return true;
    	}
    	return false;
    }
    
    /**
     * The tag carries the URL to the worker and lets it detect a reused view. The first call
     * starts the worker with this view without a cache lookup; later calls go through loadImage,
     * which can serve from the map. Null views are ignored.
     */
    public void loadBitmap(ImageView iv,String url){
    	if(iv != null){
    		iv.setTag(url);
    		if(mImageThread == null){
    			mImageThread = new LoadImageThread(iv);
    			mImageThread.start();	
    		}else{
    			mImageThread.loadImage(iv);
    		}
    	}
    }
    
    /**
     * 加载网络图片
     * @param iv ImageView
     * @param url 图片地址
     * @param imageWidth iv的宽度
     * @param imageHigh iv的高度
     */
    public void loadBitmap(ImageView iv,String url,int imageWidth,int imageHigh){
    	if(iv != null){
    		// The size is stored on the loader rather than per request, so it also applies to
    		// later two-argument calls; a zero in either value keeps the previous size.
    		if(imageWidth!=0&&imageHigh!=0){
    			this.imageWidth = imageWidth;
    			this.imageHigh = imageHigh;
    		}
    		iv.setTag(url);
    		if(mImageThread == null){
    			mImageThread = new LoadImageThread(iv);
    			mImageThread.start();	
    		}else{
    			mImageThread.loadImage(iv);
    		}
    	}
    }
    
    
    
    /**
     * 下载图片到缓存目录并解码，下载失败时返回默认图片
     */
    public Bitmap getBitmapFromUrl(String url){
    	Bitmap bitmap = null;
    	// downFile skips the network when a file with this name already exists, so a repeated URL
    	// is decoded from disk.
    	String imageName = HandleBitmap.getNameFromUrl(url);
    	try {
			new DowloadNewVersion().downFile(url, CachePath, imageName);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed download returns the default bitmap rather than null.
			return mDefaultBitmap;
		}
		// With both dimensions set, the cached file is decoded to that size; otherwise the
		// two-argument overload is used.
		if(imageHigh != 0 && imageWidth != 0){
			bitmap = HandleBitmap.getBitmap(CachePath + File.separator + imageName, imageWidth, imageHigh);
		}else{
			bitmap = HandleBitmap.getBitmap(CachePath +File.separator + imageName, false);
		}
    	return bitmap;
    }
    
    
    /**
     * 释放缓存中的图片
     * 此方法在切换activity的时候在此方法之前应该
     * 先停止子线程的执行，否则此方法调用之后
     * 子线程会返回字activity包含的view添加图片
     */
    public void releaseBitmapCache(){
    	if(mBitmapCache != null){
    		for(Map.Entry<String,SoftReference<Bitmap>> entry : mBitmapCache.entrySet()){
        		Bitmap bitmap = entry.getValue().get();
        		if(bitmap != null){
        			bitmap.recycle();
        		}
        	}
    		mBitmapCache.clear();
    	}
    }
    
    /**
     * Creates one shared loader on first call; later calls ignore the bitmap argument. The
     * no-argument Handler binds to the calling thread's Looper, so posted results run on the
     * thread that made the first call.
     */
    public static AsynImageLoader getInstance(Bitmap bitmap){
    	if(instance == null){
    		instance = new AsynImageLoader(new Handler(),bitmap);
    	}
    	return instance;
    }
    
    /**
     * 加载图片线程
     *
     */
    private class LoadImageThread extends Thread{
    	/**
    	 * Pending views; loadImage removes a view before re-adding it, so each view appears at
    	 * most once and a repeated request moves it to the back.
    	 */
    	private LinkedList<ImageView> mQuue = new LinkedList<ImageView>();
    	private boolean isWaiting = false;
    	
    	/**
    	 * Shows the default image and queues the first view before the thread starts.
    	 */
    	public LoadImageThread(ImageView iv){
    		//给imageview对象设置一个初始值
    		iv.setImageBitmap(mDefaultBitmap);
    		mQuue.add(iv);
    	}
    	/**
    	 * 当有新的加载图片需求时，激活子线程
    	 * 
    	 * @param iv
    	 */
    	public synchronized void loadImage(ImageView iv){
    		String url = (String) iv.getTag();
    		SoftReference<Bitmap> softReference = mBitmapCache.get(url);
    		//如果能够在缓存中找到
    		if(softReference != null){
    			Bitmap bitmap = softReference.get();
    			//如果该图片没有被释放掉
    			if(bitmap != null){
    				iv.setImageBitmap(bitmap);
    				return;
    			}
    			//如果的到的软引用中的对象不存在，就将动态数组中对应的key删除
    			else{
    				// Drops the cleared entry so this URL goes through the download path again.
    				mBitmapCache.remove(url);
    			}
    			
    		}
			//如果没有，则将此iv放入到任务队列中,并且将其设为默认背景
    		iv.setImageBitmap(mDefaultBitmap);
    		mQuue.remove(iv);
			mQuue.add(iv);
    		//判断子线程是否处于等待状态
    		synchronized (this) {
				//激活子线程
        		if(isWaiting){
        			// Notifies only when the worker is parked in wait; isWaiting is set and
        			// cleared under this same monitor.
        			notify();
        		}
			}
    	}
    	
    	@Override
    	public void run() {
    		while(mQuue.size() > 0){
    			final ImageView iv;
    			synchronized (this) {
    				iv = mQuue.removeFirst();
    			}
    			final String url = (String) iv.getTag();
    			// Download and decode run outside the lock, so loadImage can queue more views
    			// meanwhile.
    			final Bitmap bitmap = getBitmapFromUrl(url);
    			
    			// A null result, from a failed decode, posts the default image and caches nothing.
    			if(bitmap == null){
    				mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							iv.setImageBitmap(mDefaultBitmap);
						}
					});
    			}else{
    				//将数据添加到缓存列中
        			synchronized (this) {
        				mBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
        			}
        			//判断请求时的url地址是否和现在的iv中的url地址一样
        			//为了保证与网络图片能够一一对应
        			String url2 = (String) iv.getTag();
        			// Skips the view if it was re-tagged during the download. Example: view tagged
        			// A, then tagged B while A loads; url is A and url2 is B, so A is cached but
        			// not shown, and B is already queued.
        			if(url == url2 || (url != null && url.equals(url2))){
        				mHandler.post(new Runnable() {
        					
        					@Override
        					public void run() {
        						iv.setImageBitmap(bitmap);
        					}
        				});
        			}	
    			}
    			if(mQuue.size() == 0){
    				try {
    					synchronized (this) {
    						// Rechecks under the lock so a view queued between the outer check and
    						// the lock is not missed before waiting.
    						if(mQuue.size() == 0){
    							isWaiting = true;
								wait();
								isWaiting = false;
    						}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		 }
    	}
    }
}
