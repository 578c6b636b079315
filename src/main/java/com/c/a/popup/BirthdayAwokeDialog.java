/*
 * Shows a birthday reminder popup naming a person over the host activity, with a full-screen
 * tinted view added to the content view underneath it. Every button dismisses the popup, and the
 * coupon button first opens the coupon page. On dismissal the caller's listener runs and the
 * tinted view is removed. As an image-load callback it also puts the compressed form of a received
 * bitmap into the target image view. It keeps one such avatar at a time and recycles it on
 * replacement or release.
 */
package com.c.a.popup;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.fenvatix.util.BitmapCompressor;
import com.fenvatix.common.view.ViewInflater;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;
import com.lanrilix.app.baseActivity.ActivityHost;

public class BirthdayAwokeDialog extends ActivityHost.LifeCycleAdapter implements MessageCallback {
    private PopupWindow.OnDismissListener dismissListener;
    private ViewInflater inflater;
    private Bitmap avatar = null;
    public final String tag = "com.cn.tools.popwindow.BirthdayAwokeDialog";

    public BirthdayAwokeDialog(ActivityHost managerInterface) {
        super(managerInterface);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener lister) {
        this.dismissListener = lister;
    }

    public void show(String person_name) {
        // The tint view fills the activity's content view and is removed in the dismiss listener
        // below, so each show call adds one and each dismissal removes it.
        View view = new View(this.mActivity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(this.mActivity.getResources().getColor(R.color.fh20_25black_color));
        this.mActivity.get_ContentView().addView(view);
        // The inflater is created once and reused, so a later show call reuses it and replaces its
        // dismiss listener.
        if (this.inflater == null) {
            this.inflater = new ViewInflater(this.mActivity);
        }
        View contentView = this.inflater.inflate(R.layout.birthday_pop_layout_awoke, false);
        TextView tomorrow_birthday_name = (TextView) contentView.findViewById(R.id.tomorrow_birthday_name);
        tomorrow_birthday_name.setText(person_name);
        TextView dateView = (TextView) contentView.findViewById(R.id.tomorrow_birthday_date);
        final View close = contentView.findViewById(R.id.birthday_pop_close_icon);
        final View birthday_give_cake = contentView.findViewById(R.id.birthday_give_cake);
        final View birthday_give_coupon = contentView.findViewById(R.id.birthday_give_coupon);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the coupon button opens the coupon page, with 0 as its argument; the close
                // and cake buttons just dismiss.
                if (!(v == close || v == birthday_give_cake)) {
                    CommFragmentActivityOld.startCouponInfo(BirthdayAwokeDialog.this.mActivity, 0);
                }
                BirthdayAwokeDialog.this.inflater.dismiss();
            }
        };
        close.setOnClickListener(click);
        birthday_give_cake.setOnClickListener(click);
        birthday_give_coupon.setOnClickListener(click);
        this.inflater.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (BirthdayAwokeDialog.this.dismissListener != null) {
                    BirthdayAwokeDialog.this.dismissListener.onDismiss();
                }
                BirthdayAwokeDialog.this.mActivity.get_ContentView().removeView(view);
            }
        });
    }

    @Override
    public void onMessage(PadMessage message) {
        PadMessage mymessage = ImageController.getRequestMessage(message);
        Response responseHeadData = ImageController.getResponse(message);
        // Only responses with type 3 are handled, and none while the activity is destroyed; the
        // request's target must be an ImageView.
        if (responseHeadData.type == 3 && !this.mActivity.isDestroy()) {
            final ImageView view = (ImageView) mymessage.target;
            final Bitmap bm = (Bitmap) responseHeadData.data;
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap and activity state are checked again inside the runnable because
                    // either can change between posting and running.
                    if (bm != null && !bm.isRecycled() && !BirthdayAwokeDialog.this.mActivity.isDestroy()) {
                        // The previous avatar is recycled before the new one is stored, so only
                        // the latest compressed bitmap is held.
                        if (BirthdayAwokeDialog.this.avatar != null && !BirthdayAwokeDialog.this.avatar.isRecycled()) {
                            BirthdayAwokeDialog.this.avatar.recycle();
                            BirthdayAwokeDialog.this.avatar = null;
                        }
                        BirthdayAwokeDialog.this.avatar = BitmapCompressor.compress(bm);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setImageBitmap(BirthdayAwokeDialog.this.avatar);
                    }
                }
            });
        }
    }

    @Override
    public void onReleaseSource() {
        // The null and recycled checks make repeated calls harmless.
        if (this.avatar != null && !this.avatar.isRecycled()) {
            this.avatar.recycle();
            this.avatar = null;
        }
    }
}
