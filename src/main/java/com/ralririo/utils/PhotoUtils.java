/*
 * Starts the gallery, camera and crop activities with fixed request codes and keeps the camera and
 * crop output Uris in static fields for the caller's result handling. Each output goes to a
 * timestamped file in the app's external cache directory. getPathKitKat and getPath turn a
 * returned Uri into a file path through the media DATA column, and decodeBitmap loads a file at
 * reduced size.
 */
package com.ralririo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture picking for the avatar: gallery (request 5002), camera (5001) into cameraUri, and a
 * square crop (5003) into cropUri. Also resolves a picture Uri to a file path and decodes a
 * scaled-down bitmap.
 */
public class PhotoUtils {
    public static final int REQUEST_CAMERA = 5001;
    public static final int REQUEST_GALLERY = 5002;
    public static final int REQUEST_CROP = 5003;

    /**
     * Overwritten by each openCamera or startCrop call, so they point at the file of the most
     * recent request.
     */
    public static Uri cameraUri;
    public static Uri cropUri;

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openCamera(Activity activity) {
        File file = new File(activity.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Removes the file the camera was asked to write, when the shot was cancelled. */
    public static void onCameraCanceled(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        }
    }

    public static void startCrop(Activity activity, Uri source) {
        File file = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        cropUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop activity read a content: source it could not open on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the cropped JPEG is written to cropUri instead of coming back
        // inside the result Intent; aspect 1:1 and output 300 by 300 give a square picture.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The file path of a file: Uri, or of a media content: Uri; null when it has none. */
    public static String getPath(Context context, Uri uri) {
        // Other schemes go to the content resolver, which yields null for a Uri with no DATA row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    /** As getPath, and also resolves the document Uris of the media provider. */
    @TargetApi(19)
    public static String getPathKitKat(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id has the form type:number, for example image:42, and the number
            // after the colon is looked up as _id in the external images table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                long id;
                try {
                    // Downloads ids are expected to be plain numbers; any other form gives up with
                    // null rather than throwing.
                    id = Long.parseLong(DocumentsContract.getDocumentId(uri));
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                return queryData(context, contentUri, null, null);
            }
        }
        return getPath(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            // Only the first row counts; the finally closes the cursor on every path, including an
            // exception from getString.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Decodes the picture at path, sampled down to about width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half the sampled size still reaches the target on either side.
        // For 4000 by 3000 into 1000 by 1000: at 1 the width over 2 is 2000, so 2; at 2 the width
        // over 4 is 1000, so 4; at 4 the sizes over 8 are 500 and 375, both short, so decoding is
        // at 1000 by 750. A zero or negative target keeps full size.
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
