/*
 * Loads images from URLs into ImageViews through three tiers: a process-wide LRU memory cache, a
 * disk cache whose file names are the URL's hashCode, and the network. Misses are handled on a
 * five-thread pool, and the results are posted to the main thread. There, a weak map from each
 * view to its latest key drops results for views that have since been reused for another URL. The
 * downsampled and full-size decodes of one URL share a disk file but use separate memory keys.
 */
package com.melriNor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.melriNor.manager.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载：内存缓存 + 存储卡缓存（文件名为地址的 hashCode），在线程池里下载，回到主线程显示
 */
public class ImageLoader {

	/** 内存缓存，所有实例共用 **/
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Measures each entry in bytes, so the limit of one eighth of the max heap is a byte
		// budget, e.g. a 512 MB heap gives 64 MB of bitmaps.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Main-looper handler through which worker threads hand decoded bitmaps back so the views are
	 * touched only on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的地址，列表复用时丢掉过时的结果 **/
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 列表小图解码时的最大边长 **/
	private static final int REQUIRED_SIZE = 400;

	/**
	 * Set per instance in the constructor, while the memory cache, the pool and the view map are
	 * static and shared by every instance.
	 */
	private File cacheDir;

	public ImageLoader(Context context) {
		if (Tools.Issdcard()) {
			cacheDir = new File(Const.IMGFILE + "cache/");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 显示图片，按列表小图缩小解码
	 * 
	 * @param fromCacheOnly
	 *            为 true 时只用缓存，不下载
	 */
	public void DisplayImage(String url, ImageView imageView, boolean fromCacheOnly) {
		display(url, imageView, fromCacheOnly, true);
	}

	/** 显示原尺寸的大图 **/
	public void DisplayImage2(String url, ImageView imageView, boolean fromCacheOnly) {
		display(url, imageView, fromCacheOnly, false);
	}

	private void display(final String url, final ImageView imageView, final boolean fromCacheOnly,
			final boolean small) {
		// A blank URL unregisters the view, so a pending load for its old URL will not be shown;
		// the view keeps whatever image it already had.
		if (url == null || url.trim().length() == 0) {
			imageViews.remove(imageView);
			return;
		}
		// The prefix keeps the list-size and full-size bitmaps of one URL apart in memory, e.g.
		// "s:" plus the URL for the downsampled one.
		final String key = (small ? "s:" : "b:") + url;
		// Registering before the cache lookup makes any earlier in-flight load for this view stale
		// at once.
		imageViews.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// On a miss nothing is shown until the worker finishes, so the view keeps its previous
		// image in the meantime.
		executor.execute(new Runnable() {
			public void run() {
				// A null result, from a disk miss with fromCacheOnly or from a failed download or
				// decode, leaves the view unchanged.
				final Bitmap bmp = getBitmap(url, fromCacheOnly, small);
				if (bmp == null) {
					return;
				}
				// Cached even if the view has moved on, so a later request for the same key is
				// served from memory.
				memoryCache.put(key, bmp);
				handler.post(new Runnable() {
					public void run() {
						// Sets the image only while this view's latest key still matches, so a
						// reused list row never shows a previous URL's picture.
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/** 先读存储卡缓存，没有再下载到缓存 **/
	private Bitmap getBitmap(String url, boolean fromCacheOnly, boolean small) {
		// hashCode is a 32-bit int, so two different URLs can map to one file; both sizes of the
		// same URL read this single file.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			// With fromCacheOnly, a disk miss returns null without touching the network.
			if (fromCacheOnly || !download(url, f)) {
				return null;
			}
		}
		return decodeFile(f, small);
	}

	private boolean download(String url, File f) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		// Writing under a temporary name that includes the thread id, then renaming, keeps partial
		// downloads from appearing under the final name and keeps two threads fetching one URL off
		// the same file.
		File tmp = new File(f.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so every byte is on disk first; the second close in finally
			// then has no effect.
			out.close();
			in.close();
			return tmp.renameTo(f);
		} catch (Exception e) {
			// Removes the partial temporary file after an exception; a non-200 status returns
			// earlier, before any file is created.
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decodeFile(File f, boolean small) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (small) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getPath(), opts);
				int scale = 1;
				// Halves while another halving keeps both sides at 400 or more; e.g. 3000x2000
				// stops at scale 4 and decodes to 750x500.
				while (opts.outWidth / scale / 2 >= REQUIRED_SIZE && opts.outHeight / scale / 2 >= REQUIRED_SIZE) {
					scale *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = scale;
			}
			return BitmapFactory.decodeFile(f.getPath(), opts);
		} catch (OutOfMemoryError e) {
			// Running out of memory empties the whole memory cache to make room for later loads
			// and reports null for this one.
			memoryCache.evictAll();
			return null;
		}
	}
}
