/*
 * Loads images by url with a disk cache in front of the network. requestImage answers at once from
 * the cached file when one exists; otherwise it queues a GET through the TaskManager, and onResult
 * gets the bytes, passes them on and writes them to the cache. deliver decodes a Bitmap and calls
 * the MessageCallback with a what-10 message pairing the caller's message with the Response. After
 * release, requests are ignored and results dropped.
 */
package com.fenvatix.net.DataCache;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Callback;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.RequestParams;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.http.TaskManager;
import com.fenvatix.util.StorageManager;
import com.ralririo.api.DigestUtil;

import java.io.File;

/**
 * Image loading of a host: downloads through the http task queue, keeps the bytes in a disk
 * cache, and answers the caller's MessageCallback with a message whose request message and
 * Response (type 3 = ok, data = Bitmap) are read with getRequestMessage and getResponse.
 * Also keeps cached reply texts by url and saves bitmaps picked by the user.
 */
public class ImageController implements Callback {
	private TaskManager taskManager;
	private boolean released;

	private ImageController(Context context, int channels) {
		taskManager = TaskManager.create(context, channels);
	}

	public static ImageController obtain(Context context, int channels) {
		return new ImageController(context, channels);
	}

	public static PadMessage getRequestMessage(PadMessage message) {
		// Only messages built by deliver, with what 10, carry the request message and Response
		// pair; others give null.
		return message.what != 10 ? null : (PadMessage) ((Object[]) message.obj)[0];
	}

	public static Response getResponse(PadMessage message) {
		return message.what != 10 ? null : (Response) ((Object[]) message.obj)[1];
	}

	public void requestImage(MessageCallback callback, PadMessage message, String url) {
		requestImage(callback, message, url, 0, 0);
	}

	/** width/height > 0 ask for a bitmap scaled down to about that size. */
	public void requestImage(MessageCallback callback, PadMessage message, String url, int width, int height) {
		if (released || callback == null) {
			return;
		}
		// Index layout read by onResult and deliver: 0 caller's message, 1 callback, 2 url, 3
		// width, 4 height.
		Object[] request = new Object[] { message, callback, url, width, height };
		String file = getCachePath(url);
		// A cache hit is answered on the calling thread before requestImage returns, with no
		// network task.
		if (file != null && new File(file).exists()) {
			Response response = new Response();
			response.url = url;
			byte[] data = StorageManager.getInstance().readBytes(file);
			deliver(request, response, data);
			return;
		}
		RequestParams params = new RequestParams();
		// The request array travels as the target and comes back in onResult.
		params.setGet(url, 1, request);
		taskManager.createTask(this, params);
	}

	@Override
	public void onResult(Response response, HttpTask task, Object target) {
		task.cancel();
		Object[] request = (Object[]) target;
		byte[] data = null;
		if (response.type == 3) {
			data = (byte[]) response.data;
		}
		deliver(request, response, data);
		// deliver turns type 3 into 5 when the bytes do not decode, so only bytes that gave a
		// bitmap are cached, and only after the caller has its answer.
		if (data != null && response.type == 3) {
			String file = getCachePath((String) request[2]);
			if (file != null) {
				StorageManager.getInstance().saveStream(file, new java.io.ByteArrayInputStream(data));
			}
		}
	}

	private void deliver(Object[] request, Response response, byte[] data) {
		if (released) {
			return;
		}
		Bitmap bitmap = null;
		if (data != null) {
			try {
				int width = (Integer) request[3];
				// Scaling is asked for only when width is above 0, as set by requestImage.
				bitmap = StorageManager.loadBitmapFromBytes(data, width > 0, width, (Integer) request[4], width <= 0);
			} catch (Exception e) {
				bitmap = null;
			}
		}
		if (bitmap != null) {
			response.type = 3;
			response.data = bitmap;
		} else {
			// Bytes that arrived (type 3) but decode to no bitmap become type 5; other types keep
			// their value, and data is cleared either way.
			if (response.type == 3) {
				response.type = 5;
			}
			response.data = null;
		}
		PadMessage message = new PadMessage();
		message.what = 10;
		message.obj = new Object[] { request[0], response };
		((MessageCallback) request[1]).onMessage(message);
	}

	/** The reply text cached for url by storeImage, or null. */
	public String saveImage(String url) {
		String file = getCachePath(url);
		return file == null ? null : StorageManager.getInstance().readText(file + ".txt");
	}

	public void storeImage(String text, String url) {
		String file = getCachePath(url);
		if (file != null && text != null) {
			StorageManager.getInstance().saveText(file + ".txt", text);
		}
	}

	/** Saves bitmap as a JPEG file and gives its path, or null. */
	public String saveBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		String path = StorageManager.getInstance().getExternalPath() + "/dgss/Image/dgss_" + System.currentTimeMillis() + ".jpg";
		return StorageManager.getInstance().saveBitmap(path, bitmap, 90) ? path : null;
	}

	public long getCacheSize() {
		return StorageManager.getInstance().getFileSize(new File(getCacheDir()));
	}

	public void clearCache() {
		StorageManager.getInstance().deleteRecursive(getCacheDir());
	}

	public void release() {
		// Set first so results still in flight are dropped by deliver.
		released = true;
		if (taskManager != null) {
			taskManager.stop();
			taskManager = null;
		}
	}

	private static String getCacheDir() {
		return StorageManager.getInstance().getExternalPath() + "/dgss/cache";
	}

	private static String getCachePath(String url) {
		if (url == null) {
			return null;
		}
		try {
			// The file name is a digest of the url; any failure gives null, and then requestImage
			// skips the cache check and onResult skips saving.
			return getCacheDir() + "/" + DigestUtil.digest(url);
		} catch (Exception e) {
			return null;
		}
	}
}
