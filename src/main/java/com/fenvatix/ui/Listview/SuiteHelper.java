/*
 * Binds list rows to reusable holders and puts off image loading until scrolling stops.
 * MyBaseAdapter.getView creates or reuses a Holder, tags the row view with a position-based tag
 * and the holder, and rebinds only when the item object changes. MyScrollListener serves either
 * list type and tracks the visible range. When scrolling settles, it finds each visible row by its
 * tag and asks the adapter to load that row's images. Holder keeps flags for each image, so a
 * bitmap is applied only once and only to the row position it was requested for.
 */
package com.fenvatix.ui.Listview;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvatix.ui.PLAListView.internal.PLA_AbsListView;

import java.util.ArrayList;

public class SuiteHelper
{
	/**
	 * Added to a row's position to form its plain tag, so rows can be found with findViewWithTag;
	 * getPosition subtracts it back, e.g. tag 110000007 gives position 7.
	 */
	private static final int Tag_Key=110000000;
	
	/**
	 * Both tags are needed: one lets the row be found by position, the other lets its holder be
	 * read back. getView calls this on every bind, so a recycled view is retagged with its new
	 * position.
	 */
	static void setHolder(int position,View v,Holder holder) {
		v.setTag(Tag_Key+position);
		v.setTag(Holder.Holder_Key, holder);
	}
	public static void clearHolder(View v) {
		if (v!=null) {
			v.setTag(Holder.Holder_Key, null);
		}
	}
	public static int getPosition(View v) {
		return (Integer)v.getTag()-Tag_Key;
	}
	public static Holder getHolder(View v) {
		if (v==null) {
			return null;
		}
		Holder holder=(Holder) v.getTag(Holder.Holder_Key);
		return holder;
	}
	/**
	 * Searches the list's view tree for the row tagged with this position; a row that is off
	 * screen or recycled to another position gives null.
	 */
	public static Holder getHolder(View suiteView,int position) {
		View v=suiteView.findViewWithTag(Tag_Key+position);
		if (v==null) {
			return null;
		}
		Holder holder=(Holder) v.getTag(Holder.Holder_Key);
		return holder;
	}
	public static View getContentView(View suiteView,int position) {
		View v=suiteView.findViewWithTag(Tag_Key+position);
		return v;
	}
	/**
	 * Serves both the platform list and the PLA list by forwarding to shared methods. The last
	 * onScroll values are kept in fields because onScrollStateChanged does not receive them.
	 */
	static class MyScrollListener implements AbsListView.OnScrollListener,PLA_AbsListView.OnScrollListener
	{
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;
		
		private MyBaseAdapter adapter;
		private boolean end;
		private ScrollEndListener scrollEndListener;
		/**
		 * Read by the adapter through SuiteImp to skip image loading during a touch scroll or
		 * fling.
		 */
		boolean isMoving;
		void SetMyBaseAdapter(MyBaseAdapter adapter) {
			this.adapter=adapter;
		}
		void setScrollEndListener(ScrollEndListener listener) {
			this.scrollEndListener=listener;
		}
	
 		private Parcelable saveState;

		public Parcelable getSaveState() {
			return saveState;
		}
		/**
		 * Previous scroll state, -1 before the first change; lets the settle check see that a
		 * fling has just ended.
		 */
		private int lastState=-1;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			onScrollStateChangedNative(view, scrollState);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			onScrollNative(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			onScrollStateChangedNative(view, scrollState);
		}
		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			onScrollNative(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}	
		
		private void onScrollStateChangedNative(View view, int scrollState) {
			isMoving=(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)?true:false;
			// Once scrolling settles, requests images for the visible rows plus up to two rows
			// before them. Example: first 5, visible 4 and 8 items give end 9, clipped to 8, and
			// start 3, so rows 3 to 7 are requested; rows with no view on screen are skipped.
			if ((scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE||(!isMoving&&lastState==AbsListView.OnScrollListener.SCROLL_STATE_FLING))&&adapter!=null) {
				int end=firstVisibleItem+visibleItemCount;
				if (end>adapter.getCount()) {
					end=adapter.getCount();
				}
				int start;
				if (firstVisibleItem>1) {
					start=firstVisibleItem-2;
				}else {
					start=firstVisibleItem;
				}
				for (int i = start; i < end; i++) {
					View content=getContentView(view, i);
					if (content!=null) {
						adapter.onStartImage(i, content, getHolder(content));
					}
				}
			}
			// This end is the boolean field set by onScroll, not the range end above. A new touch
			// scroll that starts while the visible range reaches the total notifies the scroll-end
			// listener.
			if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&end&&scrollEndListener!=null) {
				scrollEndListener.onScrollEnd();
			}
			lastState=scrollState;

		}
		
		/**
		 * Called on every scroll frame; the adapter hook runs first, then the range is stored for
		 * the next state change.
		 */
		private void onScrollNative(View view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (adapter!=null) {
				adapter.onScrollPosition(firstVisibleItem, visibleItemCount);
			}
			this.firstVisibleItem=firstVisibleItem;
			this.visibleItemCount=visibleItemCount;
			this.totalItemCount=totalItemCount;
			// True when the visible range reaches or passes the last item, e.g. first 6 plus 4
			// visible with 10 in total.
			end=(firstVisibleItem+visibleItemCount>=totalItemCount)?true:false;
			
		}
		
	}
	public interface SuiteImp
	{
		public boolean isMoving();
	}
	/**
	 * Holds one row's state: its position, the bound data item and the row's image views, each
	 * with a set flag and a request flag at the same index. Adding image views rebuilds both flag
	 * lists to match the image count; clearImage drops all three lists.
	 */
	public static abstract class Holder 
	{
		protected int position;
		private Object data;
		private ArrayList<ImageView> imgs;
		/**
		 * Key under which setHolder stores the holder on the row view and getHolder reads it back.
		 */
		public static final int Holder_Key=100000008;
		public ArrayList<Boolean> isSettingList;
		private ArrayList<Boolean> isRequestImages;
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position=position;
		}
		
		public abstract View getHolderView(ViewGroup parent,int position);
		
		public void setData(Object data) {
			this.data=data;
		}
		
		public Object getData() {
			return data;
		}
		
		/**
		 * Indexes out of range and missing lists are ignored, so these setters do nothing before
		 * any image view is added.
		 */
		public void setImageSeting(boolean setting,int position) {
			if (isSettingList==null) {
				return;
			}
			if (position+1>isSettingList.size()) {
				return;
			}
			isSettingList.set(position, setting);
		}
		public void setRequestImageing(boolean isGeting,int position) {
			if (isRequestImages == null) {
				return;
			}
			if (position+1>isRequestImages.size()) {
				return;
			}
			isRequestImages.set(position, isGeting);
		}
		/**
		 * An index out of range or a missing list reads as true, the same as an image already
		 * requested or set, so callers do no work for it.
		 */
		public boolean isGetingImg(int position) {
			if (isRequestImages == null) {
				return true;
			}
			if (position+1>isRequestImages.size()) {
				return true;
			}
			return isRequestImages.get(position);
		}
		public boolean getImageSetting(int position) {
			if (isSettingList==null) {
				return true;
			}
			if (position+1>isSettingList.size()) {
				return true;
			}
			return isSettingList.get(position);
		}
		
		/**
		 * Each added view resets every flag to false, including the flags of views added earlier.
		 */
		public void setImageView(ImageView img) {
			if (imgs==null) {
				imgs=new ArrayList<ImageView>();
			}
			imgs.add(img);
			resetImageView();
		}
		/**
		 * An index past the end appends the view instead. Otherwise the insert shifts the old view
		 * to index+1, which is then removed; e.g. with three views, index 1 puts the new view at 1
		 * and drops the old one from 2. Flags are reset only when appending, and nothing happens
		 * while no list exists.
		 */
		public void replaceImageView(ImageView img,int position) {
			if (imgs != null) {
				if (position>imgs.size()-1) {
					setImageView(img);
				}else {
					imgs.add(position, img);
					imgs.remove(position+1);
				}
			}
		}
		/**
		 * Appends to an existing list, or uses the given list itself as storage when none exists;
		 * flags are reset either way.
		 */
		public void setImageViewList(ArrayList<ImageView> imgs) {
			if (this.imgs!=null) {
				this.imgs.addAll(imgs);
			}else {
				this.imgs=imgs;
			}
			resetImageView();
		}
		public void clearImage() {
			imgs=null;
			isSettingList=null;
			isRequestImages=null;
		}
		/**
		 * Rebuilds both flag lists with one false entry for each image view.
		 */
		private void resetImageView() {
			if (imgs==null) {
				return;
			}
			// 初始化加载状态
			isSettingList=new ArrayList<Boolean>();
			isRequestImages = new ArrayList<Boolean>();
			for (int i = 0; i <imgs.size(); i++) {
				isSettingList.add(false);
				isRequestImages.add(false);
			}
		}
		public ArrayList<ImageView> getImageViewList() {
			return imgs;
		}
		public ImageView getImagView(int position) {
			if (imgs==null) {
				return null;
			}
			if (position+1>imgs.size()) {
				return null;
			}
			return imgs.get(position);
		}
		/**
		 * Resource applied when an image is reset: 0 clears the image, a positive id shows that
		 * drawable and -1 hides the view.
		 */
		public int getImageResid(int position) {
			return 0;
		}
		/**
		 * Resets the image at this index according to getImageResid and clears both of its flags,
		 * so the image can be loaded and set again.
		 */
		public void ResetImageView(int position) {
			int resid = getImageResid(position);
			if (imgs != null) {
				ImageView img =getImagView(position);
				if (img!=null) {
					if (resid>0) {
						img.setVisibility(ImageView.VISIBLE);
						img.setImageResource(resid);
					}else if(resid==-1){
						img.setVisibility(ImageView.GONE);
					}else {
						img.setImageDrawable(null);
					}
					setImageSeting(false, position);
					setRequestImageing(false, position);
				}
			}
		}
		public void ResetImageView() {
			if (imgs==null) {
				return;
			}
			for (int i = 0; i < imgs.size(); i++) {
				ResetImageView(i);
			}
		}
		
		/**
		 * Applies a loaded bitmap only if it is usable, still meant for the row this holder now
		 * shows and not yet set at that index. The set flag is raised before drawing, so later
		 * deliveries are dropped.
		 */
		public void setHeadImage(Bitmap bit,int position,int imgIndex) {
			if (bit==null || bit.isRecycled()) {
				return;
			}
			// A recycled holder that now shows another row ignores a bitmap requested for its old
			// position.
			if (this.position!=position) {
				return;
			}
			if (imgs==null) {
				return;
			}
			if (getImageSetting(imgIndex)) {
				return;
			}
			setImageSeting(true, imgIndex);
			ImageView img=getImagView(imgIndex);
			if (img!=null) {
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(bit);
			}
		}
	}
	/**
	 * Base adapter for rows built from Holders; subclasses create the holders, fill the row views
	 * and start image loads. move supplies the scroll state, and cake_lv is an optional second
	 * list that updataView also refreshes.
	 */
	public static abstract class MyBaseAdapter extends BaseAdapter
	{
		private SuiteImp move;
		private SuiteImp cake_lv;
		
		
		public MyBaseAdapter(SuiteImp move){
			this.move=move;
		}
		public MyBaseAdapter(SuiteImp move,SuiteImp cake_lv) {
			this.move=move;
			this.cake_lv=cake_lv;
		}

		public abstract Holder createNewHolder() ;
		
		/**
		 * Final, so every row goes through holder tagging. A new row view comes from a new holder;
		 * a recycled one brings its holder and previous item. If createNewHolder returns null, the
		 * row itself is null.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			Object currData=null;
			Object lastData=null;

			if (convertView==null) {
				holder =createNewHolder();
				if (holder==null) {
					return null;
				}
				convertView=holder.getHolderView(parent, position);
			}else {
				holder=getHolder(convertView);
				lastData=holder.data;
			}
			currData=getItem(position);
			holder.setPosition(position);
			holder.setData(currData);
			setHolder(position, convertView, holder);
			// Compared by reference: the same item object on a recycled row skips rebinding, the
			// image reset and loading.
			if (currData!=lastData) {	
				setViewData(position, convertView,parent, holder);
				holder.ResetImageView();
				// While the list is moving, loading waits until MyScrollListener requests it as
				// scrolling settles.
				if (!move.isMoving()) {
					onStartImage(position, convertView, holder);
				}
			}
			return convertView;
		}
		
		protected void onScrollPosition(int firstVisibleItem, int visibleItemCount){
			
		}
		
		/**
		 * Rebinds one row in place. The casts need both SuiteImp objects to be ViewGroups. Rows
		 * not on screen are skipped, and the second list is refreshed before the first.
		 */
		public void updataView(int position ) {
			ViewGroup move_lv=(ViewGroup)move;
			ViewGroup cake_lv1=(ViewGroup)cake_lv;

			Holder move_holder=getHolder(move_lv,position);
			View move_view=getContentView(move_lv, position);
			if (cake_lv1!=null) {
				Holder cake_holder=getHolder(cake_lv1,position);
				View cake_view=getContentView(cake_lv1, position);
				if (cake_holder!=null) {
					setViewData(position, cake_view, cake_lv1, cake_holder);
				}
			}
			if (move_holder==null) {
				return;
			}
			setViewData(position, move_view, move_lv, move_holder);
			
		}
		
		/**
		 * Called for a row that should start loading its images: from getView when the list is
		 * idle, and from the scroll listener when it settles. The first argument is the row
		 * position.
		 */
		public abstract void onStartImage(int firstVisibleItem,View view,Holder holder) ;
		
		  public abstract void setViewData(int position, View view,ViewGroup parent, Holder holder);
		
	}
	
	public interface ScrollEndListener
	{
		public void onScrollEnd();
	}

	

}
