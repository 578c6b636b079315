/*
 * Wraps a two-item AlertDialog whose click handler maps item 0 to the gallery callback and item 1
 * to the camera callback.
 */
package com.ralririo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A small chooser for a picture: from the gallery or from the camera. build() makes the dialog,
 * setListener receives the choice, show()/dismiss() open and close it.
 */
public class PhotoDialog {

    public interface PhotoDialogListener {
        void onPickFromGallery();

        void onTakePhoto();
    }

    private final Activity activity;
    private AlertDialog dialog;
    private PhotoDialogListener listener;

    public PhotoDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before show or dismiss, which otherwise dereference a null dialog.
     */
    public PhotoDialog build() {
        dialog = new AlertDialog.Builder(activity)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at click time, so setListener may come before or
                        // after build; with none set, a tap only closes the dialog.
                        if (listener == null) {
                            return;
                        }
                        if (which == 0) {
                            listener.onPickFromGallery();
                        } else {
                            listener.onTakePhoto();
                        }
                    }
                }).create();
        return this;
    }

    public void setListener(PhotoDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
