/*
 * Lets the user pick up to a capped number of local JPEG or PNG images and returns their paths to
 * the caller. On start, loadImages queries MediaStore on a worker thread and groups rows by parent
 * folder, counting image files on disk for each one. It keeps the folder with the most images as
 * currentDir, then signals handler. On the UI thread, handler shows that folder in the grid and
 * builds the folder popup; picking a folder there calls onDirSelected, which swaps the grid
 * adapter. Selections live in selectedPaths as full paths, so they survive folder switches, and
 * confirm joins them with ";" into the "select" extra.
 */
package com.ralririo.ui.memorial;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ChoosePicActivity extends BaseActivity implements View.OnClickListener, ImageDirPopup.ImageDirSelectedListener
{
	static int screenWidth;
	private ProgressDialog loadingDialog;
	/**
	 * Holds the file count of the largest folder found, which is also the count of currentDir,
	 * since both are set together during the scan.
	 */
	private int maxPicCount; //最多图片数量 默认为0
	private int maxCount;
	/**
	 * 所有的图片
	 */
	private List<String> currentImages;
	/**
	 * 用于显示图片的gridview
	 */
	private GridView gridView;
	private ImageGridAdapter gridAdapter;
	/**
	 * 底部布局
	 */
	private RelativeLayout bottomLayout;
	/**
	 * 用于显示当前文件夹的名字
	 */
	private TextView dirNameView;
	TextView confirmButton;	
	/**
	 * 用于显示当前文件夹的图片数量
	 */
	private TextView totalCountView;
	/**
	 * 包含图片的文件夹列表
	 */
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();
	/**
	 * 扫描描的总图片数
	 */
	int totalCount = 0;
	private int screenHeight;
	/**
	 * 保存当前选择的文件夹
	 */
	private File currentDir;
	/**
	 * 选择文件夹的popupwindow
	 */
	private ImageDirPopup dirPopup;
	/**
	 * Parent folders already turned into an ImageFolder during the scan, so each folder gets one
	 * entry even when it has many MediaStore rows.
	 */
	private HashSet<String> visitedDirs = new HashSet<String>();
	/**
	 * Full paths (folder + "/" + file name), kept in tap order across every folder shown; this
	 * order is the order returned on confirm.
	 */
	public List<String> selectedPaths = new LinkedList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pic);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		gridView = (GridView) findViewById(R.id.gv_choose_pic);
		confirmButton = (TextView) findViewById(R.id.confirmbutton);
		dirNameView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);
		bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		// Selection cap from the caller's "max" extra, 6 when absent.
		maxCount = getIntent().getIntExtra("max", 6);
		loadImages();
		setupBottomClick();
	}

	private void setupBottomClick()
	{
		bottomLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// dirPopup is built only after the background scan posts to handler, so taps on
				// the bottom bar before then do nothing.
				if (dirPopup == null) return;
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomLayout, 0, 0);
				//设置背景变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window while the popup is open; the dismiss listener set in
				// showDirPopup sets alpha back to 1.0.
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/***
	 * 展示当前的文件夹图片
	 */
	private void showCurrentDir()
	{
		// currentDir stays null when no scanned folder held at least one matching file, because it
		// is only set when a count beats maxPicCount, which starts at 0.
		if (currentDir == null)
		{
			Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}
		// Lists the image files in the folder with the same extension filter onDirSelected uses,
		// and shows the image count of this folder.
		currentImages = Arrays.asList(currentDir.list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				String lower = filename.toLowerCase();
				return lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg");
			}
		}));
		// The adapter gets bare file names plus the folder's absolute path, and rebuilds each full
		// path as dirPath + "/" + name.
		gridAdapter = new ImageGridAdapter(getApplicationContext(), currentImages, R.layout.grid_item, currentDir.getAbsolutePath());
		gridView.setAdapter(gridAdapter);
		// maxPicCount matches currentDir here because the scan assigned both in the same step.
		totalCountView.setText(maxPicCount + "张");
	}

	/**
	 * 加载本地图片
	 */
	private void loadImages()
	{
		// Without mounted external storage, no scan starts and handler never fires, so the grid
		// and popup stay empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ChoosePicActivity.this.getContentResolver();
				// Only image/jpeg and image/png rows, ordered by DATE_MODIFIED (SQL ascending by
				// default), so the first row seen in a folder becomes its first image path.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);				
				Log.e("TAG", mCursor.getCount() + "");				
				while (mCursor.moveToNext())
				{
					// The DATA column holds the file's path on disk, which is used to find the
					// parent folder.
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String displayName=mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					Log.e("TAG",path);
					if (firstImage == null)
					{
						firstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					// Skips rows whose parent folder is missing or cannot be listed.
					if (parentFile == null || parentFile.list() == null) continue;
					String dirPath = parentFile.getAbsolutePath();
					if (visitedDirs.contains(dirPath))
					{
						continue;
					}
					visitedDirs.add(dirPath);
					ImageFolder imageFloder = new ImageFolder();
					imageFloder.setDirPath(dirPath);
					imageFloder.setFirstImagePath(path);

					// Counts files on disk by extension, ignoring case, so ".JPG" files are
					// counted too.
					int picSize = parentFile.list(new FilenameFilter()
					{						
						@Override
						public boolean accept(File dir, String filename)
						{
							if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".jpeg")) return true;
							return false;
						}
					}).length;						
					totalCount += picSize;
					imageFloder.setImageCount(picSize);
					folders.add(imageFloder);
					// Strict comparison, so on a tie the folder met first keeps its place.
					// Example: folders with 4, then 7, then 7 images leave currentDir on the first
					// folder with 7 and maxPicCount at 7.
					if (picSize > maxPicCount)
					{
						maxPicCount = picSize;
						currentDir = parentFile;
					}
				}
				mCursor.close();		
				visitedDirs = null;
				// Hands off to the UI thread; folders, currentDir and maxPicCount are complete
				// once this message is sent.
				handler.sendEmptyMessage(0x110);
			}
		}).start();
	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void showDirPopup()
	{
		// Popup is full width and 70% of screen height, for example 1344 px on a 1920 px screen.
		// It shares the same folders list filled by the scan.
		dirPopup = new ImageDirPopup(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7), folders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		dirPopup.setListener(this);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; msg.what is not
	 * checked. The order matters: close the dialog, fill the grid, then build the popup.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			showCurrentDir();
			showDirPopup();
		}
	};

	/**
	 * Binds one grid cell per file name of the current folder and toggles that file's full path in
	 * the activity's shared selectedPaths.
	 */
	class ImageGridAdapter extends CommonAdapter<String>
	{

		private String dirPath;

		public ImageGridAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath)
		{
			super(context, mDatas, itemLayoutId);
			this.dirPath = dirPath;
		}

		@Override
		public void convert(ViewHolder helper, final String item)
		{
			// Resets the cell to a placeholder, an unchecked box and no tint before loading, so a
			// reused cell never keeps another file's state; the selected look is reapplied at the
			// end.
			helper.setImageResource(R.id.id_item_image, R.drawable.default_icon);
			helper.setImageResource(R.id.id_item_select, R.drawable.check_unselected_l);
			helper.setImageUrl(R.id.id_item_image, this.dirPath + "/" + item);
			final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
			final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
			mImageView.setColorFilter(null);
			mImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap removes a selected path, refuses a new one once maxCount paths are
					// held, or else adds it and darkens the thumbnail with a translucent black
					// filter. Example: with max 6 and 6 picked, a seventh tap only shows the
					// toast.
					if (selectedPaths.contains(dirPath + "/" + item))
					{
						selectedPaths.remove(dirPath + "/" + item);
						mSelect.setImageResource(R.drawable.check_unselected_l);
						mImageView.setColorFilter(null);
					}
					else if (selectedPaths.size() >= maxCount)
					{
						Toast.makeText(context, "最多上传6张图片", Toast.LENGTH_SHORT).show();
					}
					else
					{
						selectedPaths.add(dirPath + "/" + item);
						mSelect.setImageResource(R.drawable.check_selected_l);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			});

			if (selectedPaths.contains(dirPath + "/" + item))
			{
				mSelect.setImageResource(R.drawable.check_selected_l);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
	}

	/**
	 * 选择文件夹的popupWindow展示的回调
	 */
	@Override
	public void onDirSelected(ImageFolder floder)
	{
		// Rebuilds the grid for the chosen folder with the same extension filter as the scan. The
		// count shown is the one stored at scan time, not recounted.
		currentDir = new File(floder.getDirPath());
		currentImages = Arrays.asList(currentDir.list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".jpeg")) return true;
				return false;
			}
		}));
		gridAdapter = new ImageGridAdapter(getApplicationContext(), currentImages, R.layout.grid_item, currentDir.getAbsolutePath());
		gridView.setAdapter(gridAdapter);
		totalCountView.setText(floder.getImageCount() + "张");
		dirNameView.setText(floder.getDirName());
		// Dismissing fires the popup's dismiss listener, which restores full window brightness.
		dirPopup.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.confirmbutton:
				Intent intent = new Intent();
				String selectStr="";
				StringBuffer sb=new StringBuffer();
				// Builds "path;" for each selection, then drops the last separator. Example: two
				// picks give "/a/1.jpg;/b/2.png".
				for (int i=0; i<selectedPaths.toArray().length;i++){
					sb.append(selectedPaths.toArray()[i]+";");
				}
				// With nothing selected, the activity stays open and sets no result.
				if(sb.toString().length()!=0){
					selectStr = sb.toString().substring(0, sb.toString().length() - 1);
					intent.putExtra("select", selectStr);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}

}
