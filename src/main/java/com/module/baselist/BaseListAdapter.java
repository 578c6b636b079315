/*
 * Feeds BaseItemData items to a SuiteHelper list or grid and loads each item's image URLs into the
 * item's holder. setViewData binds data, the shared click listener and any bitmaps already cached.
 * onStartImage uses a cached bitmap or starts an asynchronous request through the activity's
 * ImageController. onMessage receives the reply, caches the bitmap and posts it through
 * imageHandler to the holder. The listener, which in the shown fragments is the hosting fragment,
 * supplies holders, click handling, scroll reports and the image-size choice. A URL-keyed bitmap
 * cache is shared by both binding paths and is emptied, with recycling, when the activity releases
 * its resources.
 */
package com.module.baselist;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralririo.base.BaseItemData;
import com.fenvatix.net.DataCache.DataCache;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.http.Response;
import com.fenvatix.ui.Listview.SuiteHelper;
import com.lanrilix.app.baseActivity.ActivityHost;
import com.lanrilix.app.baseActivity.MonitoredActivity;

import java.util.ArrayList;

/**
 * BaseListView的数据适配器
 *
 */
public class BaseListAdapter extends SuiteHelper.MyBaseAdapter implements MessageCallback {
    /**
     * items 数据源
     */
    public ArrayList<BaseItemData> items;
    /**
     * pendingRequestId 当前请求的id
     */
    private int pendingRequestId = -100;


    public final String TAG = "com.module.baseListFragment.BaseListAdapter";

    /**
     * The interface Adapter listener.
     */// 适配器监听
    public interface AdapterListener {
        /**
         * 创建新的Holder对象，用来设置ItemView
         * Create new holder base list item holder.
         *
         * @return the base list item holder
         */
        BaseListItemHolder createNewHolder();

        /**
         * 获取当前第一个可视view的下标
         * Scroll position: first visible row and row count.
         *
         * @param position the position
         * @param visibleItemCount the visible item count
         */
        void onScrollPosition(int position, int visibleItemCount);

        /**
         * 设置是否获取缩略图
         * Gets thimal image.
         *
         * @return the thimal image
         */
        boolean getThimalImage();
        /**
         * Item被点击的回调事件
         * On item click.
         *
         * @param parent   ItemView的父视图
         * @param view     当前View
         * @param position 当前Item的下标
         * @param id       the id
         */
        void onItemClick(View parent, View view, int position, long id);
    }

    /**
     * The Listview.
     */
    private ViewGroup listView;
    // 由外部传入进来的监听者
    private AdapterListener listener;

    /**
     * Taken from the list view's context. It supplies the image controller and the destroyed check
     * used in onMessage.
     */
    private MonitoredActivity activity;


    /**
     * One listener is shared by all rows. The position comes from SuiteHelper.getPosition on the
     * clicked view, and the id passed on is always 0.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener!=null) {
                listener.onItemClick(listView, v, SuiteHelper.getPosition(v), 0);
            }
        }
    };

    private ImageController imageLoader;
    private DataCache<String,Bitmap> bitmapCache;
    /**
     * True only while the release callback clears the cache, so the remove listener recycles
     * bitmaps during that clear and not on other removals.
     */
    private boolean releasingCache = false;

    @Override
    public SuiteHelper.Holder createNewHolder() {
        return createHolder();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null rather than throwing.
        return getDataItem(position);
    }

    /**
     * @param listview the listview 和外部传入进来的listview绑定
     */
    public BaseListAdapter(SuiteHelper.SuiteImp listview, AdapterListener observerListener) {
        super(listview);
        listener = observerListener;

        // The passed listview must be a ViewGroup, and its context must be a MonitoredActivity, or
        // these casts throw.
        listView = (ViewGroup) listview;
        activity = (MonitoredActivity) listView.getContext();
        imageLoader = activity.getImageController();
        // Bitmaps leaving the cache on release are recycled by the listener below, so a bitmap
        // read from the cache may already be recycled. Readers check isRecycled before drawing it.
        this.bitmapCache = new DataCache<>(10);
        // 释放资源时从缓存中移除的图片立即回收
        bitmapCache.setOnRemoveListener(new DataCache.OnRemoveListener<String, Bitmap>() {
            @Override
            public void onRemove(String s, Bitmap bitmap) {
                if(releasingCache&&bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        });
        // Registers with the activity's lifecycle. When the activity releases its resources, the
        // cache is cleared so each live cached bitmap is recycled.
        new ActivityHost.LifeCycleAdapter(activity) {
            @Override
            public void onReleaseSource() {
                if(bitmapCache != null){
                    // The flag is set before clear and reset after it, so only this clear recycles
                    // bitmaps.
                    releasingCache = true;
                    bitmapCache.clear();
                    releasingCache = false;
                }
            }
        };
    }

    @Override
    protected void onScrollPosition(int position, int visibleItemCount) {
        // Calls the superclass first, then forwards the same values to the listener.
        super.onScrollPosition(position, visibleItemCount);

        if (listener!=null) {
            listener.onScrollPosition(position, visibleItemCount);
        }
    }

    /**
     *
     * @param list 数据源集合
     * @param <T> 集合中数据的类型
     */
    public <T extends BaseItemData> void setItems(ArrayList<T> list) {
        // Stores the caller's list itself, so BaseListFragment.RemoveData changes that same list.
        // Passing null empties the view, because getCount then returns 0.
        this.items = (ArrayList<BaseItemData>)list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取指定下标的数据，如果没有，则返回null
     * @param position Item的下标值
     * @return 数据
     */
    public BaseItemData getDataItem(int position) {
        // Example: with 3 items, positions 0 to 2 return items, while -1 or 3 return null.
        return items != null && position < items.size() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onStartImage(int position, View convertView, SuiteHelper.Holder holder) {
        // Expects a position within items, because data is used below without a null check.
        BaseItemData data = getDataItem(position);

        ArrayList<String> imgurs = data.getImages();
        // With no listener, images are requested at full size.
        boolean needThimalImage = listener == null ? false : listener.getThimalImage();
        ArrayList<ImageView> imglist = holder.getImageViewList();

        BaseListItemHolder listholder = (BaseListItemHolder) holder;
        // Nothing is bound when the holder has no image view list.
        if (listholder != null && imglist != null) {
            // A null URL list resets every image view of the holder.
            if (imgurs == null) {
                holder.ResetImageView();
            } else {

                for (int i = 0; i < imgurs.size(); i++) {
                    // Slots for which getImageSetting returns true are skipped and left as they
                    // are.
                    if (listholder.getImageSetting(i)) {
                        continue;
                    }

                    String photoUrl = imgurs.get(i);

                    // An empty URL resets the slot and marks it as requesting, but starts no
                    // request.
                    if (TextUtils.isEmpty(photoUrl)) {
                        listholder.ResetImageView(i);
                        listholder.setRequestImageing(true, i);
                        continue;
                    }

                    Bitmap bitmap = bitmapCache.get(photoUrl);

                    // Recycled bitmaps can stay in the cache after a release, so they count as
                    // misses and are fetched again.
                    if (bitmap != null&&!bitmap.isRecycled()) {
                        listholder.setHeadImage(bitmap,position, i);
                    } else {
                        // Starts the asynchronous load, then resets the slot and marks it as
                        // requesting. onMessage clears that mark for this index when the reply
                        // arrives.
                        loadImage(photoUrl, listholder, data, position, i, needThimalImage);
                        listholder.ResetImageView(i);
                        listholder.setRequestImageing(true, i);
                    }
                }
            }
        }
    }

    @Override
    public void setViewData(int position, View convertView, ViewGroup parent, SuiteHelper.Holder holder) {
        BaseItemData data = getDataItem(position);
        if (data!=null) {
            BaseListItemHolder listholder = (BaseListItemHolder) holder;
            // 给Item添加点击事件，如果外边有监听事件的话，这里就回调到数据了
            convertView.setOnClickListener(itemClickListener);
            // Lets the subclass holder bind text and events before any images are applied.
            listholder.setHolderWithDataAndEvent(data, position, convertView);

            ArrayList<String> imgurs = data.getImages();
            ArrayList<ImageView> imglist = listholder.getImageViewList();

            if (imgurs != null&&imglist!=null) {
                for (int i = 0; i < imgurs.size(); i++) {
                    String photoUrl = imgurs.get(i);
                    if(!TextUtils.isEmpty(photoUrl)) {
                        // Only the cache is consulted here. The cached value, which may be null or
                        // recycled, goes straight to the holder; network loads are left to
                        // onStartImage.
                        Bitmap bit = bitmapCache.get(photoUrl);
                        setHolderImage(bit, position, listholder, i);
                    }
                }
            }
        }

    }

    private void setHolderImage(Bitmap bit, int position, BaseListItemHolder holder,int index) {
            holder.setHeadImage(bit,position, index);
    }

    /**
     * 实际创建一个新的holder
     * @return BaseListItemHolder对象
     */
    public BaseListItemHolder createHolder() {
        // Returns null when there is no listener.
        return listener == null ? null : listener.createNewHolder();
    }


  	/**
     * loadImage:加载图片.
     * @param photoUrl  图片地址
     * @param holder  当前正在加载图片
     * @param data  当前要显示的图片属于哪个列表
     * @param position  要显示的图片在ListView或GirdView中的位置
     * @param index  内部子项ImageView的一个标识符
     * @param useThimal  是否是用缩略图
     */
    private void loadImage(String photoUrl, BaseListItemHolder holder,BaseItemData data, int position, int index, boolean useThimal) {
        // Every request is tagged with the same pendingRequestId, and onMessage handles only
        // replies that carry it.
        PadMessage padMessage = new PadMessage(pendingRequestId);
        // The order here (holder, data, position, index, URL) must match the reads in onMessage.
        padMessage.obj = new Object[] { holder ,data, position, index,photoUrl};

        if(useThimal){
            // The sized request asks for 384 by 384 when the listener wants it; otherwise the
            // plain request is used.
            imageLoader.requestImage(this, padMessage, photoUrl, 384, 384);
        }else{
            imageLoader.requestImage(this,padMessage,photoUrl);
        }
    }


    @Override
    public void onMessage(PadMessage message) {

        // Unwraps the original request message and the response from the controller's reply.
        PadMessage mymessage = ImageController.getRequestMessage(message);
        Response responseHeadData = ImageController.getResponse(message);
        if (mymessage.what == pendingRequestId) {


            Object[] objs = (Object[]) mymessage.obj;
            BaseListItemHolder holder = (BaseListItemHolder) objs[0];
            BaseItemData data = (BaseItemData) objs[1];
            int position = (Integer) objs[2];
            int index = (Integer) objs[3];
            String photoUrl = (String) objs[4];
            // Clears the requesting mark whatever the response type, so a reply that is not shown
            // does not leave the slot flagged.
            holder.setRequestImageing(false, index);

            // 缓存图片，并通知界面更新
            if (responseHeadData.type == 3) {
                // Within the type 3 branch, a destroyed activity stops here, before the bitmap is
                // cached or shown.
                if (activity.isDestroy())
                    return;
                Bitmap bm = (Bitmap) responseHeadData.data;
                bitmapCache.put(photoUrl,bm);
                // imageHandler is bound to the looper of the thread that created the adapter, so
                // the holder is updated on that thread rather than on the callback's thread.
                sendImageMessage(position,bm,holder,index);
            }

        }


    }

    /**
     * The Image handler.
     */
    private Handler imageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // objs holds position, bitmap, holder and index, in the order built by
            // sendImageMessage.
            if(msg.what == IMAGE_MESSAGE_WHAT){
                Object objs[] = (Object[]) msg.obj;
                int position = (int) objs[0];
                Bitmap bit = (Bitmap) objs[1];
                BaseListItemHolder holder = (BaseListItemHolder) objs[2];
                int index = (int) objs[3];

                holder.setHeadImage(bit,position, index);
            }
        }
    };


    /**
     * The constant IMAGE_MESSAGE_WHAT.
     */
    public final int IMAGE_MESSAGE_WHAT = 10;

    private void sendImageMessage(int position, Bitmap bitmap,BaseListItemHolder holder,int index){
        // Message.obtain takes a message from Android's pool instead of allocating a new one for
        // each image.
        Message msg = Message.obtain();
        msg.what = IMAGE_MESSAGE_WHAT;
        msg.obj = new Object[]{position,bitmap,holder,index};
        imageHandler.sendMessage(msg);
    }


}
