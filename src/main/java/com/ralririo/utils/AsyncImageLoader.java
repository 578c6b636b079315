/*
 * Loads bitmaps for URLs through three tiers: an in-memory LRU cache, a disk cache and an HTTP
 * download. One shared instance holds both caches. getInstance must run before loadImage, because
 * it supplies the Context and preferences that decodeImage and getCacheDir read. loadImage answers
 * memory hits at once on the calling thread. Otherwise an AsyncTask runs decodeImage in the
 * background, which fills the disk cache from the network when needed and decodes from the cached
 * file. notifyImageLoaded then calls the listener on the UI thread and fills the memory cache.
 */
package com.ralririo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    private Context context;
    private SharedPreferences prefs;
    private static AsyncImageLoader instance = new AsyncImageLoader();
    /**
     * Each call replaces the stored Context, but the preferences are created only once, from the
     * first Context passed in.
     */
    public static AsyncImageLoader getInstance(Context context) {
        instance.context = context;
        if (instance.prefs == null)
            instance.prefs = instance.context.getSharedPreferences("async_img_load_config", Context.MODE_PRIVATE);
        return instance;
    }

    private LruCache<String, Bitmap> memoryCache; // 内存缓存
    private DiskCache diskCache;                  // 磁盘缓存
    private File cacheDir;                        // 缓存图片目录

	private static boolean debug = false; // 用于调试

    /**
     * Private constructor, so the eager static instance is the only one and every caller shares
     * its caches.
     */
    private AsyncImageLoader() {
        // 取得最大可分配内存的八分之一作为图片内存缓存空间
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The capacity is in bytes, because sizeOf reports bytes. For example, a 64 MB heap limit
        // gives an 8 MB cache.
        memoryCache =  new LruCache<String, Bitmap>(maxMemory) {
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);  // 重写此方法来衡量每张图片的大小，默认返回图片数量。
            }
            // The byte size is row bytes times height. For example, a 100x100 ARGB_8888 bitmap has
            // 400-byte rows, giving 400 * 100 = 40000 bytes.
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

	/**
	 * The flag is static, so it affects logging everywhere; the call returns the singleton for
	 * chaining.
	 */
	public AsyncImageLoader setDebug(boolean b) {
		if (b) AsyncImageLoader.debug = true;
		else AsyncImageLoader.debug = false;
		return instance;
	}

    public interface OnImageLoadedListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * Returns null both for an empty URL (no callback at all) and for a memory hit (callback
     * already made synchronously); only a cache miss returns the running task.
     */
    public AsyncTask<String, Integer, Map<String, Object>> loadImage(final String url, final OnImageLoadedListener listener) {
        if (!TextUtils.isEmpty(url)) {
            if (listener == null) {
                Log.e("AsyncImageLoader", "*∧* -- image load: OnImageLoadedListener must not be null.");
                throw new IllegalArgumentException("*∧* -- image load: OnImageLoadedListener must not be null.");
            }

            // The MD5 hex key serves as the key for both caches, so any URL maps to a
            // fixed-length, file-name-safe string.
            String key = md5Key(url);

            // 查找内存缓存，存在则返回该图片
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                listener.onImageLoaded(url, bitmap);
                if (debug)
					Log.d("AsyncImageLoader[loadImage]", "^o^ -- 缓存图片，URL：" + url + "；Key：" + key);
            } else
                return new AsyncTask<String, Integer, Map<String, Object>>() {
                    protected Map<String, Object> doInBackground(String... params) {
                        return decodeImage(params);
                    }

                    protected void onPostExecute(Map<String, Object> result) {
                        notifyImageLoaded(result);
                    }

					// Background work is delegated to the outer class with the params passed to
					// execute, which are the URL first and then the key.
					protected Map<String, Object> decodeImage(String... params) {
						return AsyncImageLoader.this.decodeImage(params);
					}

                    protected void notifyImageLoaded(Map<String, Object> result) {
                        AsyncImageLoader.this.notifyImageLoaded(result, listener);
                    }

                }.execute(url, key);
        }
        return null;
    }

    /**
     * A null result or a null bitmap means loading failed; in that case the listener is never
     * called and nothing is cached.
     */
    private void notifyImageLoaded(Map<String, Object> result, OnImageLoadedListener listener) {
        if (result != null) {
            String url = (String) result.get("url");
            String key = (String) result.get("key");
            Bitmap bitmap = (Bitmap) result.get("bmp");
            if (bitmap != null) {
                listener.onImageLoaded(url, bitmap); // 回调监听器，加载图片。
                // The bitmap is stored only after a successful decode, so a later loadImage for
                // the same URL takes the synchronous memory path.
                memoryCache.put(key, bitmap);        // 存入内存缓存，用于快速加载。
            }
        }
    }

    /**
     * Result map keys "url", "key" and "bmp" must match the ones notifyImageLoaded reads. It
     * returns null on a failed download or an IOException.
     */
    private Map<String, Object> decodeImage(String... params) {
		String url = params[0];
		String key = params[1];
        try {
            FileInputStream fis;
            FileDescriptor fd;
            DiskCache.Snapshot snapshot;

            /** 读取Bitmap
             * 优先从磁盘缓存读取，如果未读取到（即磁盘缓存不存在该图片），
             * 则通过网络下载图片并且缓存到磁盘，然后再次从磁盘读取出来。
             */
            // 磁盘缓存未打开则从缓存目录打开。
            if (diskCache==null) {
                // Opening the cache is deferred to the first background load, so disk and
                // preference access never happen at construction.
                if (cacheDir==null) cacheDir = getCacheDir(context);
                int versionCode = getAppVersionCode(context);
                // The cache stores one value per entry (index 0 below) and is given a 10 MB size
                // limit. The app version code is passed as its version argument.
                diskCache = DiskCache.open(cacheDir, versionCode, 1, 10 * 1024 * 1024);
            }
            // 磁盘缓存读取Bitmap
            snapshot = diskCache.get(key);
            if (AsyncImageLoader.debug && snapshot != null)
                Log.d("AsyncImageLoader[loadImage]", "^o^ -- 文件图片，URL：" + url + "；Key：" + key);
            // 网络下载 -> 磁盘缓存 -> 读取
            if (snapshot==null) {
                // On a disk miss, the download streams straight into the cache entry; the entry is
                // committed only if the whole copy succeeds, and it is aborted otherwise.
                DiskCache.Editor editor = diskCache.edit(key);
                OutputStream os = editor.newOutputStream(0);
				if (!downloadToStream(url, os)) {
                    editor.abort();
                    return null;
                }
                editor.commit();
                // The entry is read back from the cache, so network and cache hits share one
                // decode path below.
                snapshot = diskCache.get(key);
                if (AsyncImageLoader.debug && snapshot != null)
                    Log.d("AsyncImageLoader[loadImage]", "^o^ -- 网络图片，URL：" + url + "；Key：" + key);
            }
            diskCache.flush();
            // 取得文件描述符
            fis = (FileInputStream) snapshot.getInputStream(0);
            fd = fis.getFD();
            // 读取位图并返回
            if (fd != null) {
                // 节省物理内存，压缩图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                // The bitmap is decoded as purgeable with dithering off, and it uses a fixed 12 KB
                // scratch buffer for decoding.
                options.inPurgeable = true;
                options.inTempStorage = new byte[12 * 1024];
                // 读取文件位图
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                // The stream is closed only after decoding, because the file descriptor stays
                // valid only while its stream is open.
                fis.close();
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("url", url);
                result.put("key", key);
                result.put("bmp", bitmap);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Copies the response body into os byte by byte through 8 KB buffers. It returns true only
	 * when the whole body was copied and flushed, and false on a malformed URL or any I/O error.
	 */
	private boolean downloadToStream(String urls, OutputStream os) {
		URL url;
		HttpURLConnection conn = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		int rwSize = 8 * 1024;
		try {
			url = new URL(urls);
			conn = (HttpURLConnection) url.openConnection();
			if (AsyncImageLoader.debug)
				Log.d("AsyncImageLoader[writeToOsByUrl]", "^o^ -- Content-length：" + conn.getContentLength());
			in = new BufferedInputStream(conn.getInputStream(), rwSize);
			out = new BufferedOutputStream(os, rwSize);
			int b;
			while ((b=in.read())!=-1)
				out.write(b);
			out.flush();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing out also closes the cache editor's stream os, so the caller can commit or
			// abort right after this returns.
			if (conn != null)
				conn.disconnect();
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

    private String md5Key(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; ++i) {
                // Masking with 0xFF makes the signed byte unsigned, and single digits are
                // zero-padded. For example, byte 0x0A gives "a", which is written as "0a", so 16
                // digest bytes always give 32 characters.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() == 1)
                    hexString.append('0');
                hexString.append(shaHex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            if (AsyncImageLoader.debug)
                Log.d("AsyncImageLoader[md5]", "^o^ -- MD5编码出错，Hash编码后的图片文件（Key）名："+ String.valueOf(str.hashCode()));
            // As a fallback, the decimal hashCode string becomes the key; it is shorter and may
            // collide between URLs.
            return String.valueOf(str.hashCode());
        }
    }

    /**
     * Resolves the directory in order: the field, then the path saved in preferences, then a new
     * "bitmap" folder. A path, once saved, is reused on later runs even if storage availability
     * changes.
     */
    private File getCacheDir(Context context) {
        if (cacheDir != null)
            return cacheDir;
        else {
            String cacheDir = prefs.getString("cache_dir", "");
            if (!TextUtils.isEmpty(cacheDir)) {
                this.cacheDir = new File(cacheDir);
                return this.cacheDir;
            }
            else {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        // If the external cache directory cannot be read, the code falls back to
                        // internal cache storage and reports the error to analytics.
                        cacheDir = context.getExternalCacheDir().getAbsolutePath();
                    } catch (Exception e1) {
                        cacheDir = context.getCacheDir().getAbsolutePath();
                        Log.e("AsyncImageLoader", Log.getStackTraceString(e1));
						MobclickAgent.reportError(context, e1);
                    }
                } else
                    cacheDir = context.getCacheDir().getAbsolutePath();
                cacheDir += "/bitmap";
                this.cacheDir = new File(cacheDir);

                // The chosen path is persisted, so later runs skip the storage-state check and
                // reuse the same directory.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("cache_dir", this.cacheDir.getAbsolutePath());
                editor.commit();

                if (AsyncImageLoader.debug)
                    Log.d("AsyncImageLoader[getCacheDir]", "^o^ -- 获取的图片目录：" + this.cacheDir.getAbsolutePath());
                return this.cacheDir;
            }
        }
    }

    private int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (AsyncImageLoader.debug)
                Log.d("AsyncImageLoader[getAppVerCode]", "^o^ -- 获取的APP版本Code：" + packageInfo.versionCode);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AsyncImageLoader[getAppVerCode]", "*∧* -- getAppVerCode has an exception occured.");
            Log.e("AsyncImageLoader", Log.getStackTraceString(e));
            // If the package lookup fails, version 1 is passed to the disk cache instead of the
            // real code.
            return 1;
        }
    }
}
