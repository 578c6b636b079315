/*
 * Fragment screen where the user rates every product of an order on four five-star scales, writes
 * a text comment and attaches up to five pictures per product, then submits it all in one request.
 * EvaluateAdapter builds one list row per product and binds shared listeners, and each listener
 * works out its row from the index written into a hidden TextView. Per-row state lives in
 * evaluateItems: scores and text as strings, plus two maps from generated picture names to local
 * paths and to server image ids, where "-2" marks an upload in progress and "-1" a failed one.
 * Pictures are uploaded one at a time as they are picked and can be deleted again. submitComment
 * checks that every row is complete and that no upload is pending, then packs the rows into
 * bracketed list strings; responseHandler shows the result and closes the activity.
 */
package com.syvenex.orderInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ViewUtils;
import com.syvenex.adapter.BaseListAdapter;
import com.syvenex.birthdy.LabelLayout;
import com.syvenex.common.PageLayout;
import com.syvenex.main.CommentPictureWindow;
import com.syvenex.main.MyOrderHintDialog;
import com.syvenex.main.PictureUploadDialog;
import com.syvenex.seek.DensityUtil;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.OrderInfoProduct;
import com.ralririo.order.OrderInfoData;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.app.baseCircleLifeTools.checkPicLifeCircle;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.DataCache.ImageController;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.Response;
import com.fenvatix.net.callback_interface.MessageCallback;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;
import com.fenvatix.ui.MyView.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AddOrderCommanFragment extends MyFragment implements MessageCallback {
	/**
	 * Host activity cast in onCreate; it supplies toasts, finish() and isDestroy() to the rest of
	 * the fragment.
	 */
	MyFragmentActivity activity;
	private OrderDateUtils loadingHelper;
	private PageLayout titleBar;
	private View rootView;
	/**
	 * One entry per product row, in the same order as orderInfo.items, so an adapter position is
	 * also an index into this list.
	 */
	private List<Evaluate_Data> evaluateItems;
	/**
	 * Current picture picker; launchPicPicker finishes the previous one before creating a new one.
	 */
	private checkPicLifeCircle picPicker;

	/**
	 * Screen width minus five spacings, set in onCreateView; uploadImage divides it by five to
	 * size the thumbnails.
	 */
	private int availableWidth;
	private int spacingPx;
	private int leftOffset;
	/**
	 * Number of pictures the active row already had when its add button was tapped; chooses the
	 * slot for the next tile.
	 */
	private int imageCountOfItem;
	/**
	 * Never reset, so every new picture name gets a fresh suffix across all rows.
	 */
	private int uploadCounter;
	private int itemIndex;
	/**
	 * Name of the picture being added or replaced, in the form row_image_spec_counter; uploadImage
	 * and onComplete depend on the row index coming before the first underscore.
	 */
	private String pendingImageName;
	private String specText;

	private String escapedContent;
	private String orderId;
	public final String className = "com.syvenex.orderInfo.AddOrderComman";

	/**
	 * These buffers are rebuilt from scratch on each submitComment call; the fields only keep the
	 * last attempt's text.
	 */
	private StringBuffer contentJson;
	private StringBuffer tasteJson;
	private StringBuffer punctualityJson;
	private StringBuffer imageTextJson;
	private StringBuffer serveJson;
	private StringBuffer imageCountJson;
	private StringBuffer imageIdJson;
	private ProductRequests.ReviewParams commentParams;
	private ProductRequests commentRequest;
	private ArrayList<ImageView> previewImages;
	private List<String> uploadNames;
	private LayoutInflater layoutInflater;
	private OrderInfoData orderInfo;
	/**
	 * Alias for the file_imgs map of the row uploadImage should write to; the picture listener and
	 * the failure dialog re-point it before an upload starts.
	 */
	private HashMap<String, String> pendingFiles;
	/**
	 * Alias for the iv_id map of that same row; confirmExit also reads it, so it reflects only the
	 * row touched last.
	 */
	private HashMap<String, String> uploadedIds;
	private checkPicLifeCircle.getPicListener picListener;

	/**
	 * Star views of the row clicked last; each star listener clears and refills its list before
	 * calling its score setter, which selects the stars by index.
	 */
	private ArrayList<View> tasteStars;
	private ArrayList<View> punctualityStars;
	private ArrayList<View> imageTextStars;
	private ArrayList<View> serveStars;
	private MyOrderHintDialog exitDialog;
	private MyOrderHintDialog continueDialog;
	private PictureUploadDialog pictureFailDialog;
	private ImageView addPictureButton;
	private EditText commentEdit;
	/**
	 * These fields describe the picture tile tapped or added last, and the failure dialog and the
	 * delete callback act on them.
	 */
	private ImageView currentPictureView;
	private ProgressBar currentProgressBar;
	private TextView itemPositionText;
	private TextView imageNameText;
	private TextView imageIdText;
	private ImageView deleteButton;
	private LabelLayout imageContainer;
	private View currentItemView;
	private TextView tasteMinute;
	private TextView punctualityMinute;
	private TextView imageTextMinute;
	private TextView serveMinute;

	private PictureClickListener pictureListener;
	private TasteStarListener tasteListener;
	private PunctualityStarListener punctualityListener;
	private ImageTextStarListener imageTextListener;
	private ServeStarListener serveListener;

	/**
	 * Score applied last on each scale; the value kept per row is the string copy in
	 * evaluateItems.
	 */
	private int tasteScore;
	private int punctualityScore;
	private int imageTextScore;
	private int serveScore;

	/**
	 * Factory that stores the Bundle as arguments; onCreate expects an OrderInfoData under the key
	 * "data".
	 */
	public static AddOrderCommanFragment newInstance(Bundle bun) {
		AddOrderCommanFragment fragment = new AddOrderCommanFragment();
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		// Progress helper used around the submit request and dismissed by responseHandler.
		loadingHelper = OrderDateUtils.getInstance(activity);
		Bundle bun = getArguments();
		// Without arguments neither the inflater nor orderInfo is set, and onActivityCreated then
		// closes the activity.
		if (null != bun) {
			layoutInflater = getLayoutInflater();
			orderInfo = (OrderInfoData) bun.getParcelable("data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		titleBar = PageLayout.create(activity, inflater, container);
		titleBar.setContentLayout(R.layout.addcomment_product_page);
		rootView = titleBar.getContentView();
		WindowManager wm = activity.getWindowManager();
		// Raw display width in pixels. For example, a 1080 px screen with 10 dp equal to 30 px
		// leaves 1080 - 150 = 930.
		availableWidth = wm.getDefaultDisplay().getWidth();
		spacingPx = DensityUtil.dip2px(10, activity);
		availableWidth -= spacingPx * 5;
		return titleBar.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No order to review, so there is nothing to show.
		if (null == orderInfo) {
			activity.finish();
			return;
		}
		// The back arrow goes through the same unsaved-changes check as the system back key.
		titleBar.showBackButton(new View.OnClickListener() {@Override
		public void onClick(View v) {confirmExit();}});

		ScrollView evaluate_sv = (ScrollView) rootView
				.findViewById(R.id.evaluate_sv);
		// Dragging the scroll view hides the keyboard and makes the comment field unfocusable so
		// it stops taking focus while the list scrolls; the field's own touch listener in getView
		// makes it focusable again. Returning false lets the scroll view still handle the gesture.
		evaluate_sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (null != commentEdit) {
						commentEdit.setFocusable(false);
						commentEdit.setFocusableInTouchMode(false);
					}
				}
				return false;
			}
		});

		titleBar.setTitle(R.string.product_addcomment_title);
		uploadNames = new ArrayList<String>();
		commentParams = new ProductRequests.ReviewParams();
		previewImages = new ArrayList<ImageView>();

		// The order, product and spec ids are joined into bracketed comma lists with no separator
		// after the last element, for example products p1 and p2 give "[p1,p2]".
		StringBuffer sb_order_id = new StringBuffer();
		StringBuffer sb_product_id = new StringBuffer();
		StringBuffer sb_spec_id = new StringBuffer();
		sb_order_id.append("[");
		sb_product_id.append("[");
		sb_spec_id.append("[");
		// One empty Evaluate_Data per product is created before the adapter, so every row index
		// the listeners parse has an entry.
		evaluateItems = new ArrayList<AddOrderCommanFragment.Evaluate_Data>();
		List<OrderInfoProduct> items = orderInfo.items;
		for (int index = 0; index < items.size(); index++) {
			Evaluate_Data ed = new Evaluate_Data();
			evaluateItems.add(ed);

			String product_id = items.get(index).productId;
			String spec_id = items.get(index).specId;
			if (index != items.size() - 1) {
				sb_product_id.append(product_id + ",");
				sb_spec_id.append(spec_id + ",");
			} else {
				sb_product_id.append(product_id);
				sb_spec_id.append(spec_id);
			}

			// The orderId field ends up holding the last product's order id; the full list goes
			// into commentParams.orderId.
			orderId = items.get(index).orderId;
			if (index != items.size() - 1) {
				sb_order_id.append(orderId + ",");
			} else {
				sb_order_id.append(orderId);
			}
		}
		sb_order_id.append("]");
		sb_product_id.append("]");
		sb_spec_id.append("]");
		commentParams.productId = sb_product_id.toString();
		commentParams.orderId = sb_order_id.toString();
		commentParams.specId = sb_spec_id.toString();

		tasteStars = new ArrayList<View>();
		punctualityStars = new ArrayList<View>();
		imageTextStars = new ArrayList<View>();
		serveStars = new ArrayList<View>();
		ListView evaluate_list = (ListView) rootView
				.findViewById(R.id.evaluate_list);
		EvaluateAdapter adapter = new EvaluateAdapter(items, activity);
		// The list is placed inside a scroll view, so its height is fixed to the total height of
		// all rows and it never scrolls on its own.
		evaluate_list.setAdapter(adapter);
		setListViewHeight(evaluate_list);

		View confirmbutton = rootView.findViewById(R.id.confirmbutton);
		confirmbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		// The listeners are created after the adapter is set; getView binds them by field value,
		// so they have to exist before the rows are first built.
		pictureListener = new PictureClickListener();
		tasteListener = new TasteStarListener();
		punctualityListener = new PunctualityStarListener();
		imageTextListener = new ImageTextStarListener();
		serveListener = new ServeStarListener();
	}

	/**
	 * Handles all five taste stars of every row. The tag of each star is its row view, which gives
	 * the row's stars, its score label and its index text.
	 */
	private class TasteStarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tasteStars.clear();
			View rootview = (View) v.getTag();
			View start_taste1 = rootview.findViewById(R.id.start_taste1);
			View start_taste2 = rootview.findViewById(R.id.start_taste2);
			View start_taste3 = rootview.findViewById(R.id.start_taste3);
			View start_taste4 = rootview.findViewById(R.id.start_taste4);
			View start_taste5 = rootview.findViewById(R.id.start_taste5);

			tasteStars.add(start_taste1);
			tasteStars.add(start_taste2);
			tasteStars.add(start_taste3);
			tasteStars.add(start_taste4);
			tasteStars.add(start_taste5);

			TextView evaluate_item = (TextView) rootview
					.findViewById(R.id.evaluate_item);
			tasteMinute = (TextView) rootview.findViewById(R.id.taste_minute);
			// Row index written by getView as plain digits.
			int tastnum = Integer.parseInt(evaluate_item.getText().toString());

			int id = v.getId();
			switch (id) {
			// Tapping the first star when it alone is already chosen clears the scale to 0; any
			// other tap on it sets 1.
			case R.id.start_taste1:
				if ("1".equals(evaluateItems.get(tastnum).tastscore)) {
					setTasteScore(0, tastnum);
				} else {
					setTasteScore(1, tastnum);
				}
				break;
			case R.id.start_taste2:
				setTasteScore(2, tastnum);
				break;
			case R.id.start_taste3:
				setTasteScore(3, tastnum);
				break;
			case R.id.start_taste4:
				setTasteScore(4, tastnum);
				break;
			case R.id.start_taste5:
				setTasteScore(5, tastnum);
				break;
			}
		}
	}

	/**
	 * Records the score as a string in the row, writes it into the row's label through the
	 * evaluate_grade format, then selects exactly the first score stars, for example 3 selects
	 * stars 1 to 3 and 0 selects none.
	 */
	private void setTasteScore(int score, int tastnum) {
		tasteScore = score;
		evaluateItems.get(tastnum).tastscore = tasteScore + "";
		String args = activity.getString(R.string.evaluate_grade);
		args = String.format(args, tasteScore);
		tasteMinute.setText(args);
		int index;
		for (index = 0; index < tasteStars.size(); index++) {
			tasteStars.get(index).setSelected(false);
		}
		for (index = 0; index < score; index++) {
			tasteStars.get(index).setSelected(true);
		}
	}

	/**
	 * Same scheme as the taste listener, for the punctuality scale and its own view ids.
	 */
	private class PunctualityStarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			punctualityStars.clear();
			View rootview = (View) v.getTag();

			View start_punctuality1 = rootview
					.findViewById(R.id.start_punctuality1);
			View start_punctuality2 = rootview
					.findViewById(R.id.start_punctuality2);
			View start_punctuality3 = rootview
					.findViewById(R.id.start_punctuality3);
			View start_punctuality4 = rootview
					.findViewById(R.id.start_punctuality4);
			View start_punctuality5 = rootview
					.findViewById(R.id.start_punctuality5);

			TextView evaluate_item = (TextView) rootview
					.findViewById(R.id.evaluate_item);
			punctualityMinute = (TextView) rootview
					.findViewById(R.id.punctuality_minute);
			int punctualitynum = Integer.parseInt(evaluate_item.getText()
					.toString());

			punctualityStars.add(start_punctuality1);
			punctualityStars.add(start_punctuality2);
			punctualityStars.add(start_punctuality3);
			punctualityStars.add(start_punctuality4);
			punctualityStars.add(start_punctuality5);

			int id = v.getId();
			switch (id) {
			// First star toggles between 1 and 0, as on the taste scale.
			case R.id.start_punctuality1:
				if ("1".equals(evaluateItems.get(punctualitynum).punctualityscore)) {
					setPunctualityScore(0,punctualitynum);
				} else {
					setPunctualityScore(1,punctualitynum);
				}
				break;
			case R.id.start_punctuality2:
				setPunctualityScore(2,punctualitynum);
				break;
			case R.id.start_punctuality3:
				setPunctualityScore(3,punctualitynum);
				break;
			case R.id.start_punctuality4:
				setPunctualityScore(4,punctualitynum);
				break;
			case R.id.start_punctuality5:
				setPunctualityScore(5,punctualitynum);
				break;
			}
		}
	}

	/**
	 * Same as setTasteScore for the punctuality scale; the parameter is the row index.
	 */
	private void setPunctualityScore(int score,int tastnum) {
		punctualityScore = score;
		evaluateItems.get(tastnum).punctualityscore = punctualityScore+ "";
		String args = activity.getString(R.string.evaluate_grade);
		args = String.format(args, punctualityScore);
		punctualityMinute.setText(args);
		int index;
		for (index = 0; index < punctualityStars.size(); index++) {
			punctualityStars.get(index).setSelected(false);
		}
		for (index = 0; index < score; index++) {
			punctualityStars.get(index).setSelected(true);
		}
	}

	/**
	 * Same scheme for the image-and-text scale.
	 */
	private class ImageTextStarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			imageTextStars.clear();
			View rootview = (View) v.getTag();

			View start_image_text1 = rootview
					.findViewById(R.id.start_image_text1);
			View start_image_text2 = rootview
					.findViewById(R.id.start_image_text2);
			View start_image_text3 = rootview
					.findViewById(R.id.start_image_text3);
			View start_image_text4 = rootview
					.findViewById(R.id.start_image_text4);
			View start_image_text5 = rootview
					.findViewById(R.id.start_image_text5);

			TextView evaluate_item = (TextView) rootview
					.findViewById(R.id.evaluate_item);
			imageTextMinute = (TextView) rootview
					.findViewById(R.id.image_text_minute);
			int image_textnum = Integer.parseInt(evaluate_item.getText()
					.toString());

			imageTextStars.add(start_image_text1);
			imageTextStars.add(start_image_text2);
			imageTextStars.add(start_image_text3);
			imageTextStars.add(start_image_text4);
			imageTextStars.add(start_image_text5);

			int id = v.getId();
			switch (id) {
			// First star toggles between 1 and 0.
			case R.id.start_image_text1:
				if ("1".equals(evaluateItems.get(image_textnum).image_textscore)) {
					setImageTextScore(0,image_textnum);
				} else {
					setImageTextScore(1,image_textnum);
				}
				break;
			case R.id.start_image_text2:
				setImageTextScore(2,image_textnum);
				break;
			case R.id.start_image_text3:
				setImageTextScore(3,image_textnum);
				break;
			case R.id.start_image_text4:
				setImageTextScore(4,image_textnum);
				break;
			case R.id.start_image_text5:
				setImageTextScore(5,image_textnum);
				break;
			}
		}
	}

	/**
	 * Stores the row's image-and-text score and redraws that row's stars and label.
	 */
	private void setImageTextScore(int score,int image_textnum) {
		imageTextScore = score;
		evaluateItems.get(image_textnum).image_textscore = imageTextScore+ "";
		String args = activity.getString(R.string.evaluate_grade);
		args = String.format(args, imageTextScore);
		imageTextMinute.setText(args);
		int index;
		for (index = 0; index < imageTextStars.size(); index++) {
			imageTextStars.get(index).setSelected(false);
		}
		for (index = 0; index < score; index++) {
			imageTextStars.get(index).setSelected(true);
		}
	}

	/**
	 * Same scheme for the service scale.
	 */
	private class ServeStarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			serveStars.clear();
			View rootview = (View) v.getTag();

			View start_serve1 = rootview.findViewById(R.id.start_serve1);
			View start_serve2 = rootview.findViewById(R.id.start_serve2);
			View start_serve3 = rootview.findViewById(R.id.start_serve3);
			View start_serve4 = rootview.findViewById(R.id.start_serve4);
			View start_serve5 = rootview.findViewById(R.id.start_serve5);

			TextView evaluate_item = (TextView) rootview
					.findViewById(R.id.evaluate_item);
			serveMinute = (TextView) rootview.findViewById(R.id.serve_minute);
			int evaluatenum = Integer.parseInt(evaluate_item.getText()
					.toString());
			serveStars.add(start_serve1);
			serveStars.add(start_serve2);
			serveStars.add(start_serve3);
			serveStars.add(start_serve4);
			serveStars.add(start_serve5);

			int id = v.getId();
			switch (id) {
			// First star toggles between 1 and 0.
			case R.id.start_serve1:
				if ("1".equals(evaluateItems.get(evaluatenum).servescore)) {
					setServeScore(0,evaluatenum);
				} else {
					setServeScore(1,evaluatenum);
				}
				break;
			case R.id.start_serve2:
				setServeScore(2,evaluatenum);
				break;
			case R.id.start_serve3:
				setServeScore(3,evaluatenum);
				break;
			case R.id.start_serve4:
				setServeScore(4,evaluatenum);
				break;
			case R.id.start_serve5:
				setServeScore(5,evaluatenum);
				break;
			}
		}
	}

	/**
	 * Stores the row's service score and redraws that row's stars and label.
	 */
	private void setServeScore(int score,int tastnum) {
		serveScore = score;
		evaluateItems.get(tastnum).servescore = serveScore + "";
		String args = activity.getString(R.string.evaluate_grade);
		args = String.format(args, serveScore);
		serveMinute.setText(args);
		int index;
		for (index = 0; index < serveStars.size(); index++) {
			serveStars.get(index).setSelected(false);
		}
		for (index = 0; index < score; index++) {
			serveStars.get(index).setSelected(true);
		}
	}

	/**
	 * Picker result handler. A new picture gets a fresh name and a new tile in slot
	 * imageCountOfItem, while a replacement (againselect) keeps pendingImageName and re-uploads
	 * into the tile tapped last. A null path does nothing.
	 */
	private void handleSelectedPicture(String filePath, boolean isAdd,boolean againselect) {
		if (filePath != null) {
			if (!againselect) {
				uploadCounter += 1;
				// For example row 2, spec 15 and counter 7 give "2_image_15_7".
				pendingImageName = itemIndex + "_" + "image_" + specText + "_" + uploadCounter;
			}
			if (againselect) {
				uploadImage(pendingImageName, filePath, deleteButton,
						currentPictureView, currentProgressBar);
			}else{
				// Slots 0 to 4 hold five pictures; filling slot 4 hides the add button, and counts
				// of five or more add nothing.
				switch (imageCountOfItem) {
				case 0:
					addPictureView(filePath, 0, pendingImageName);
					break;
				case 1:
					addPictureView(filePath, 1, pendingImageName);
					break;
				case 2:
					addPictureView(filePath, 2, pendingImageName);
					break;
				case 3:
					addPictureView(filePath, 3, pendingImageName);
					break;
				case 4:
					addPictureView(filePath, 4, pendingImageName);
					addPictureButton.setVisibility(View.GONE);
					break;
				}
			}
			}
		}

	/**
	 * Starts a picker and routes its single result to handleSelectedPicture; againselect tells
	 * that method whether to add a tile or replace the current one.
	 */
	private void launchPicPicker(final boolean againselect) {
		if (picPicker != null) {
			picPicker.finish();
		}
		picPicker = new checkPicLifeCircle(activity);
		picListener = new checkPicLifeCircle.getPicListener() {
			@Override
			public void updataPic(Bitmap bit, String fileDatas) {
				// Only the file path is used, so the preview bitmap from the picker is recycled at
				// once.
				if (bit != null && !bit.isRecycled()) {
					bit.recycle();
				}
				handleSelectedPicture(fileDatas, false, againselect);
			}
		};
		picPicker.upload(false, picListener);
	}

	/**
	 * Add-picture button handler. It opens the picker and records the row's slot views, container,
	 * spec id, index and maps, which handleSelectedPicture and addPictureView read when the
	 * picture arrives.
	 */
	private class PictureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View rootview = (View) v.getTag();
			launchPicPicker(false);
			pictureView1 = (ImageView) rootview.findViewById(R.id.picture_evaluate1);
			pictureView2 = (ImageView) rootview.findViewById(R.id.picture_evaluate2);
			pictureView3 = (ImageView) rootview.findViewById(R.id.picture_evaluate3);
			pictureView4 = (ImageView) rootview.findViewById(R.id.picture_evaluate4);
			pictureView5 = (ImageView) rootview.findViewById(R.id.picture_evaluate5);
			imageContainer = (LabelLayout) rootview.findViewById(R.id.custom_relation_rl);
			addPictureButton = (ImageView) rootview
					.findViewById(R.id.add_picture);
			commentEdit = (EditText) rootview.findViewById(R.id.fh20_input_nike);
			TextView evaluate_item = (TextView) rootview
					.findViewById(R.id.evaluate_item);
			TextView spec_id = (TextView) rootview.findViewById(R.id.spec_id);
			CharSequence spec_id_cs = spec_id.getText();
			specText = spec_id_cs + "";
			itemIndex = Integer.parseInt(evaluate_item.getText().toString());
			// A row with no pictures yet has an empty map, so the count becomes 0 and the first
			// picture goes into slot 0.
			if (null != evaluateItems.get(itemIndex).file_imgs) {
				imageCountOfItem = evaluateItems.get(itemIndex).file_imgs
						.size();
			}
			// Later uploads write into these maps of the row just tapped.
			pendingFiles = evaluateItems.get(itemIndex).file_imgs;
			uploadedIds = evaluateItems.get(itemIndex).iv_id;
		}
	}

	/**
	 * Inflates one picture tile, stores the local path and the generated name in its hidden text
	 * views, wires preview and delete taps, inserts it at the given slot, moves the add button to
	 * the next slot and starts the upload.
	 */
	public void addPictureView(String tag, int position, String iv_name) {
		View rootView = layoutInflater.inflate(
				R.layout.add_prictes, null, false);
		currentPictureView = (ImageView) rootView.findViewById(R.id.iv);
		currentPictureView.setTag(rootView);
		currentPictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tile tap makes this tile current, so the failure dialog and the delete
				// callback act on it.
				currentItemView = (View) v.getTag();
				imageNameText = (TextView) currentItemView
						.findViewById(R.id.iv_name);
				imageIdText = (TextView) currentItemView
						.findViewById(R.id.iv_id);
				deleteButton = (ImageView) currentItemView
						.findViewById(R.id.delect_tags);
				LabelLayout ll = (LabelLayout) currentItemView.getParent();
				currentPictureView = (ImageView) currentItemView
						.findViewById(R.id.iv);
				currentProgressBar = (ProgressBar) currentItemView
						.findViewById(R.id.iv_pb);
				// The tile sits in the LabelLayout, and two parents up is the row layout that
				// holds the row index text.
				LinearLayout rootview = (LinearLayout) ll.getParent()
						.getParent();
				itemPositionText = (TextView) rootview
						.findViewById(R.id.evaluate_item);
				// Finds the tile's name in every row's path map: "-1" offers the retry, replace or
				// delete dialog, "-2" (still uploading) does nothing, and any other value is a
				// local path to preview.
				for (int index = 0; index < evaluateItems.size(); index++) {
					HashMap<String, String> hm = evaluateItems.get(index).file_imgs;
					Iterator<?> iter = hm.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey(); // 图片的名字
						// 判断图片名字是否相同
						if (imageNameText.getText().toString()
								.equals(key)) {
							String val = (String) entry.getValue(); // 图片所在的路径
							if ("-1".equals(val)) {
								showPictureFailDialog();
							} else if (!"-2".equals(val)) {
								previewImages.clear();
								Bitmap bmp = BitmapFactory.decodeFile(val);
								DisplayMetrics dm = new DisplayMetrics();
								getActivity().getWindowManager()
										.getDefaultDisplay().getMetrics(dm);
								int widthPixels = dm.widthPixels;
								// Preview width is three quarters of the screen but at least 640
								// px, and the height keeps the aspect ratio: a 1080 px screen
								// gives 810, and a 4000x3000 picture then becomes 810x607.
								int w = dm.widthPixels * 3 / 4 > 640 ? (dm.widthPixels * 3 / 4)
										: (640);
								int h = bmp == null ? 0 : w * bmp.getHeight() / bmp.getWidth();
								Bitmap nbmp = null;
								if (bmp != null) {
									nbmp = scaleBitmap(bmp, w, h);
									bmp.recycle();
								}
								ImageView imageView = new ImageView(
										getActivity());
								imageView.setImageBitmap(nbmp);
								previewImages.add(imageView);
								new CommentPictureWindow(getActivity(), null,
										previewImages).showAtLocation(
										(View) getActivity().findViewById(
												android.R.id.content),
										Gravity.CENTER, 0, 0);
							}
						}
					}
				}
			}
		});
		currentProgressBar = (ProgressBar) rootView.findViewById(R.id.iv_pb);
		deleteButton = (ImageView) rootView.findViewById(R.id.delect_tags);
		// The delete button's tag is the tile root, so its handler can read the tile's name.
		deleteButton.setTag(rootView);
		TextView iv_id = (TextView) rootView.findViewById(R.id.iv_id);
		iv_id.setText(tag);
		TextView name = (TextView) rootView.findViewById(R.id.iv_name);
		name.setText(iv_name);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItemView = (View) v.getTag();
				TextView iv_name = (TextView) currentItemView
						.findViewById(R.id.iv_name);
				// Looks the name up in the server id maps; only an entry whose value is a server
				// id leads to a delete request that can succeed.
				for (int index = 0; index < evaluateItems.size(); index++) {
					HashMap<String, String> hm = evaluateItems.get(index).iv_id;
					Iterator<?> iter = hm.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey(); // 图片的key
						if (iv_name.getText().toString().equals(key)) {
							String val = (String) entry.getValue();
							activity.showToast("正在删除中,请稍等");
							deleteUploadedImage(val, key);
						}
					}
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin equals the spacing subtracted from availableWidth in onCreateView.
		params.setMargins(0, 0, spacingPx, 0);
		imageContainer.addView(rootView, position, params);
		adjustAddButtonPosition(position);
		// pendingImageName is used as the upload name, so it has to be set before this method
		// runs.
		uploadImage(pendingImageName, tag, deleteButton, currentPictureView,
				currentProgressBar);
	}

	/**
	 * Scales the whole bitmap to exactly width by height with filtering, ignoring the aspect
	 * ratio; the source bitmap is left alone for the caller to recycle.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int left = 0, top = 0;
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, left, top, w, h, matrix,
				true);
		return newbmp;
	}

	/**
	 * Placeholder slot views of the active row, set by the picture listener; their left edges are
	 * where the add button moves to.
	 */
	private ImageView pictureView1;
	private ImageView pictureView2;
	private ImageView pictureView3;
	private ImageView pictureView4;
	private ImageView pictureView5;

	/**
	 * Moves the add button by setting its left padding to the left edge of the slot after the
	 * given position: -1 means no pictures (slot 1), 0 means slot 2, and so on up to 3 for slot 5.
	 * Any other value keeps the previous offset.
	 */
	public void adjustAddButtonPosition(int position) {
		switch (position) {
		case -1:
			leftOffset = pictureView1.getLeft();
			break;
		case 0:
			leftOffset = pictureView2.getLeft();
			break;

		case 1:
			leftOffset = pictureView3.getLeft();
			break;

		case 2:
			leftOffset = pictureView4.getLeft();
			break;

		case 3:
			leftOffset = pictureView5.getLeft();
			break;
		}
		addPictureButton.setPadding(leftOffset, addPictureButton.getPaddingTop(),
				addPictureButton.getPaddingRight(),
				addPictureButton.getPaddingBottom());
	}

	/**
	 * Uploads one picture under the given name. Both maps of the current row first get "-2" so
	 * submitComment waits, and on failure both get "-1". On success the row parsed from the
	 * returned name gets the path and the server id.
	 */
	public void uploadImage(final String name, final String file_path,
			final ImageView delect_tags, final ImageView iv,
			final ProgressBar iv_pb) {
		pendingFiles.put(name, "-2");
		uploadedIds.put(name, "-2");
		// The row's maps are captured now, so the failure callbacks still mark the right row if
		// pendingFiles and uploadedIds are re-pointed before the reply arrives.
		final HashMap<String, String> rowFiles = pendingFiles;
		final HashMap<String, String> rowIds = uploadedIds;
		HashMap<String, File> hashMap = new HashMap<String, File>();
		hashMap.put(name, new File(file_path));
		ApiClient2 instance = ApiClient2.getInstance(getActivity());
		Bundle bundle = AppPrefs.getInstance(getActivity()).buildRequestParams();
		// Fixed folder value sent with both upload and delete requests.
		bundle.putString("folder", "c");
		bundle.putString("image_name", name);
		instance.invoke("common.upload_image", bundle, hashMap,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String api, String filename,
							int progress) {
						// Only values strictly between 0 and 100 show the bar, and the delete
						// button stays hidden while it is shown.
						if (progress > 0 && progress < 100) {
							iv_pb.setProgress(progress);
							iv_pb.setVisibility(View.VISIBLE);
							delect_tags.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onException(String api, Exception ex) {
						iv.setBackgroundResource(R.drawable.cu_order_upload_failure);
						iv_pb.setVisibility(View.GONE);
						delect_tags.setVisibility(View.INVISIBLE);
						rowIds.put(name, "-1");
						rowFiles.put(name, "-1");
						activity.showToast("上传失败");
					}

					@Override
					public void onComplete(String api, JSONObject jsonObjet) {
						try {
							String imgId = jsonObjet.getString("image_id");
							String imgName = jsonObjet.getString("image_name");
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(file_path, options);
							// No minimum side and a cap of 128*128 = 16384 pixels: a 3000x4000
							// file needs ceil(sqrt(12000000/16384)) = 28, which rounds up to 32; a
							// 640x480 file needs 5, which rounds up to 8.
							options.inSampleSize = calculateInSampleSize(
									options, -1, 128 * 128);
							options.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(file_path,
									options);
							// Square thumbnail side. With availableWidth 930 this is 930 / 5 - 50
							// = 136 px.
							int w = availableWidth / 5 - 50;
							Bitmap nbmp = scaleBitmap(bm, w, w);
							iv.setImageBitmap(nbmp);
							iv_pb.setVisibility(View.GONE);
							delect_tags.setVisibility(View.VISIBLE);
							// The text before the first underscore is the row index put there by
							// handleSelectedPicture, for example "2" from "2_image_15_7".
							String num = imgName
									.substring(0, imgName.indexOf("_"));
							int pictureitem = (int) (Integer.parseInt(num));
							evaluateItems.get(pictureitem).file_imgs.put(name, file_path);
							// The id map is keyed by the name the server returns, which is the key
							// the delete and submit paths look up.
							evaluateItems.get(pictureitem).iv_id.put(imgName, imgId);
							activity.showToast("上传成功");
						} catch (JSONException e) {
							// A reply without image_id or image_name is treated like a network
							// failure and marked "-1".
							onException(api, e);
						}
					}

					@Override
					public void onApiError(String api, ApiError2 error) {
						iv.setBackgroundResource(R.drawable.cu_order_upload_failure);
						iv_pb.setVisibility(View.GONE);
						delect_tags.setVisibility(View.INVISIBLE);
						rowIds.put(name, "-1");
						rowFiles.put(name, "-1");
						activity.showToast("上传失败");
					}
				});
	}

	/**
	 * Asks the server to delete an uploaded image by id. On success the name is removed from every
	 * row's maps and currentItemView is removed from its container, so the tile tapped last must
	 * be the one being deleted.
	 */
	public void deleteUploadedImage(String iv_id, final String iv_name) {
		ApiClient2 instance = ApiClient2.getInstance(getActivity());
		Bundle bundle = AppPrefs.getInstance(getActivity()).buildRequestParams();
		bundle.putString("folder", "c");
		bundle.putString("image_id", iv_id);
		instance.invoke("common.delete_upload_image", bundle,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String api, String filename,
							int progress) {
					}

					@Override
					public void onException(String api, Exception ex) {
						activity.showToast("删除失败");
					}

					@Override
					public void onComplete(String api, JSONObject jsonObjet) {
						// The name is removed from all rows; generated names contain a row index
						// and a counter that only grows.
						for (int index = 0; index < evaluateItems.size(); index++) {
							HashMap<String, String> hm = evaluateItems
									.get(index).iv_id;
							Iterator<Map.Entry<String, String>> it = hm
									.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, String> entry = it.next();
								String key = entry.getKey(); // 图片的key
								if (iv_name.equals(key)) {
									it.remove();
								}
							}
							HashMap<String, String> file_imgs = evaluateItems
									.get(index).file_imgs;
							Iterator<Map.Entry<String, String>> its = file_imgs
									.entrySet().iterator();
							while (its.hasNext()) {
								Map.Entry<String, String> entry = its.next();
								String key = entry.getKey(); // 图片的key
								if (iv_name.equals(key)) {
									its.remove();
								}
							}
						}
						TextView iv_id = (TextView) currentItemView
								.findViewById(R.id.iv_id);
						LabelLayout ll = (LabelLayout) currentItemView
								.getParent();
						LinearLayout rootview = (LinearLayout) ll.getParent()
								.getParent();
						addPictureButton = (ImageView) rootview
								.findViewById(R.id.add_picture);
						// Removing the tile frees a slot, so the add button is moved to the new
						// last position and shown again even if five pictures had hidden it.
						ll.removeView(currentItemView);
						adjustAddButtonPosition(ll.getChildCount() - 1);
						rootview.findViewById(R.id.add_picture).setVisibility(
								View.VISIBLE);
						TextView evaluate_item = (TextView) rootview
								.findViewById(R.id.evaluate_item);
						int pictureitem = (int) (Integer.parseInt(evaluate_item
								.getText().toString()));
						pendingFiles = evaluateItems.get(pictureitem).file_imgs;
						pendingFiles.remove(iv_id.getText().toString());
						activity.showToast("删除成功");
					}

					@Override
					public void onApiError(String api, ApiError2 error) {
						activity.showToast(error.getMessage());
					}
				});
	}

	/**
	 * Builds a new confirm dialog each time; OK closes the activity, and Cancel only dismisses the
	 * dialog.
	 */
	public void showExitDialog() {
		exitDialog = new MyOrderHintDialog(activity,
				R.style.CustomDialog, new MyOrderHintDialog.OrderHintCallback() {
					@Override
					public void OkDown() {
						exitDialog.dismiss();
						activity.finish();
					}
					@Override
					public void CancleDown() {
						exitDialog.dismiss();
					}
				}, "要放弃未填写完的评价吗？", "确定", "取消");
			exitDialog.show();
	}

	/**
	 * Entry point for the host's back key; it runs the same check as the title bar back button.
	 */
	public void onBackPressed() {
		confirmExit();
	}
	/**
	 * Closes at once only when nothing has been entered: every row has empty text and no score on
	 * any scale, and the current row's id map is empty. Otherwise it asks first.
	 */
	public void confirmExit(){
		for (int index = 0; index < evaluateItems.size(); index++) {
			String content = evaluateItems.get(index).content;
			if (!((null == content) || ("".equals(content)))) {
				showExitDialog();
				return;
			}
			String tastscore = evaluateItems.get(index).tastscore;
			if (!(null == tastscore)) {
				showExitDialog();
				return;
			}
			String ontime_score = evaluateItems.get(index).punctualityscore;
			if (!(null == ontime_score)) {
				showExitDialog();
				return;
			}
			String detailed_score = evaluateItems.get(index).image_textscore;
			if (!(null == detailed_score)) {
				showExitDialog();
				return;
			}
			String service_score = evaluateItems.get(index).servescore;
			if (!(null == service_score)) {
				showExitDialog();
				return;
			}
			if(uploadedIds!=null&&uploadedIds.size()>0){
				showExitDialog();
				return;
			}
		}
		activity.finish();
	}
	/**
	 * Shown when a picture failed and forceSubmit is false; the dialog is created once and reused.
	 */
	public void showContinueUploadDialog() {
		if (continueDialog == null) {
			continueDialog = new MyOrderHintDialog(getActivity(),
					R.style.CustomDialog, new MyOrderHintDialog.OrderHintCallback() {
						@Override
						public void OkDown() {
							// Lets the next submitComment skip failed pictures. This class only
							// ever sets it to true, so later submits skip them without asking.
							forceSubmit = true;
							submitComment();
							continueDialog.dismiss();
						}

						@Override
						public void CancleDown() {
							continueDialog.dismiss();
						}
					}, "您有图片未上传成功，是否继续提交？", "继续", "取消");
		}
		continueDialog.show();
	}

	public boolean forceSubmit;

	/**
	 * Dialog for a failed tile, acting on the tile tapped last through imageNameText, imageIdText
	 * and the current tile views.
	 */
	public void showPictureFailDialog() {
		if (pictureFailDialog == null) {
			pictureFailDialog = new PictureUploadDialog(getActivity(),
					R.style.CustomDialog, new PictureUploadDialog.PictureUploadCallback() {
						@Override
						public void DeletePictureDown() {
							// Deletes the server image stored under the tile's name; an entry
							// still marked "-1" is sent to the delete request with that marker as
							// its id.
							for (int index = 0; index < evaluateItems.size(); index++) {
								HashMap<String, String> hm = evaluateItems
										.get(index).iv_id;
								Iterator<?> iter = hm.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									String key = (String) entry.getKey(); // 图片的key
									if (imageNameText.getText().toString()
											.equals(key)) {
										String val = (String) entry.getValue();
										deleteUploadedImage(val, key);
									}
								}
							}
							pictureFailDialog.dismiss();
						}

						@Override
						public void ContinueUploadingDown() {
							// The maps have to point at the tile's row before uploadImage writes
							// "-2" into them.
							int pictureitem = (int) (Integer
									.parseInt(itemPositionText.getText()
											.toString()));
							pendingFiles = evaluateItems.get(pictureitem).file_imgs;
							uploadedIds = evaluateItems.get(pictureitem).iv_id;
							// The tile's iv_id text holds the local path, so the same file is sent
							// again under the same name.
							uploadImage(imageNameText.getText().toString(),
									imageIdText.getText().toString(),
									deleteButton, currentPictureView,
									currentProgressBar);
							pictureFailDialog.dismiss();
						}

						@Override
						public void ChangePictureDown() {
							// Keeps the old name so the replacement overwrites the same entries
							// and tile, since handleSelectedPicture does not rename when
							// againselect is true.
							pendingImageName = imageNameText.getText()
									.toString();
							int pictureitem = (int) (Integer
									.parseInt(itemPositionText.getText()
											.toString()));
							pendingFiles = evaluateItems.get(pictureitem).file_imgs;
							uploadedIds = evaluateItems.get(pictureitem).iv_id;
							launchPicPicker(true);
							pictureFailDialog.dismiss();
						}
					}, "图片上传失败", "继续上传", "更换图片", "删除");
		}
		pictureFailDialog.show();
	}

	/**
	 * Validates every row and packs the data into bracketed strings in commentParams, then sends
	 * them. The first null text or score shows an "incomplete" toast and stops; any "-2" id shows
	 * a wait toast and stops; any "-1" id opens the continue dialog unless forceSubmit is set.
	 */
	private void submitComment() {
		contentJson = new StringBuffer();
		tasteJson = new StringBuffer();
		punctualityJson = new StringBuffer();
		imageTextJson = new StringBuffer();
		serveJson = new StringBuffer();
		imageCountJson = new StringBuffer();
		imageIdJson = new StringBuffer();
		contentJson.setLength(0);
		tasteJson.setLength(0);
		punctualityJson.setLength(0);
		imageTextJson.setLength(0);
		serveJson.setLength(0);
		imageCountJson.setLength(0);
		imageIdJson.setLength(0);

		// Text values are quoted and other values are bare, so two rows give content ["a","b"] and
		// taste [5,3].
		contentJson.append("[\"");
		tasteJson.append("[");
		punctualityJson.append("[");
		imageTextJson.append("[");
		serveJson.append("[");
		imageCountJson.append("[");
		imageIdJson.append("[\"");

		for (int index = 0; index < evaluateItems.size(); index++) {
			String content = evaluateItems.get(index).content;
			// Only a null comment blocks submission; an empty string passes.
			if (null == content) {
				Toast.makeText(activity, "评价未填写完整!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				content = content.replaceAll("\n", "");
				// keep quotes and backslashes from breaking the JSON array
				content = content.replace("\\", "\\\\").replace("\"", "\\\"");
				escapedContent = escapeUnicode(content);
				if (index != evaluateItems.size() - 1) {
					contentJson.append(escapedContent + "\",\"");
				} else {
					contentJson.append(escapedContent);
				}
			}
			String tastscore = evaluateItems.get(index).tastscore;
			if (null == tastscore) {
				Toast.makeText(activity, "评价未填写完整!", Toast.LENGTH_SHORT).show();
				return;
			} else if (index != evaluateItems.size() - 1) {
				tasteJson.append(tastscore + ",");
			} else {
				tasteJson.append(tastscore);
			}

			String ontime_score = evaluateItems.get(index).punctualityscore;
			if (null == ontime_score) {
				Toast.makeText(activity, "评价未填写完整!", Toast.LENGTH_SHORT).show();
				return;
			} else if (index != evaluateItems.size() - 1) {
				punctualityJson.append(ontime_score + ",");
			} else {
				punctualityJson.append(ontime_score);
			}
			String detailed_score = evaluateItems.get(index).image_textscore;
			if (null == detailed_score) {
				Toast.makeText(activity, "评价未填写完整!", Toast.LENGTH_SHORT).show();
				return;
			} else if (index != evaluateItems.size() - 1) {
				imageTextJson.append(detailed_score + ",");
			} else {
				imageTextJson.append(detailed_score);
			}
			String service_score = evaluateItems.get(index).servescore;
			if (null == service_score) {
				Toast.makeText(activity, "评价未填写完整!", Toast.LENGTH_SHORT).show();
				return;
			} else if (index != evaluateItems.size() - 1) {
				serveJson.append(service_score + ",");
			} else {
				serveJson.append(service_score);
			}
			// The last row's ids are not followed by a separator string. For ids 11 and 12 in row
			// 0 and 21 in row 1 the result is ["11,12,","21,"], with each id followed by a comma
			// and the order within a row set by HashMap iteration.
			if (index == evaluateItems.size() - 1) {
				HashMap<String, String> hm = evaluateItems.get(index).iv_id;
				Iterator<?> iter = hm.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String val = (String) entry.getValue(); // 图片的id
					if ("-2".equals(val)) {
						activity.showToast("请稍等，图片正在上传中！");
						return;
					} else if ("-1".equals(val)) {
						// With forceSubmit set, failed pictures are skipped and only their ids are
						// left out.
						if (!forceSubmit) {
							showContinueUploadDialog();
							return;
						}
					} else {
						imageIdJson.append(val + ",");
					}
				}
			} else {
				HashMap<String, String> hm = evaluateItems.get(index).iv_id;
				Iterator<?> iter = hm.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey(); // 图片的key
					String val = (String) entry.getValue(); // 图片的id
					if ("-2".equals(val)) {
						activity.showToast("请稍等，图片正在上传中！");
						return;
					} else if ("-1".equals(val)) {
						if (!forceSubmit) {
							showContinueUploadDialog();
							return;
						}
					} else {
						imageIdJson.append(val + ",");
					}
				}
				imageIdJson.append("\",\"");
			}
		}
		contentJson.append("\"]");
		tasteJson.append("]");
		punctualityJson.append("]");
		imageTextJson.append("]");
		serveJson.append("]");
		imageIdJson.append("\"]");

		commentParams.content = contentJson.toString();
		commentParams.tasteScore = tasteJson.toString();
		commentParams.ontimeScore = punctualityJson.toString();
		commentParams.detailedScore = imageTextJson.toString();
		commentParams.serviceScore = serveJson.toString();
		commentParams.uploadedImageIds = imageIdJson.toString();

		// Counts come from the path maps and so include failed entries, for example [2,1].
		for (int index = 0; index < evaluateItems.size(); index++) {
			if (index != evaluateItems.size() - 1) {
				imageCountJson.append(evaluateItems.get(index).file_imgs.size()
						+ ",");
			} else {
				imageCountJson.append(evaluateItems.get(index).file_imgs.size());
			}
		}
		imageCountJson.append("]");

		commentParams.imageCount = imageCountJson.toString();
		loadingHelper.runWithProgress(new Runnable() {
			@Override
			public void run() {
				if (null == commentRequest) {
					commentRequest = new ProductRequests(activity);
				}
				HttpTask task = commentRequest.submitReview(
						responseHandler, null, commentParams, uploadNames);
				// No task was started, so no message will reach responseHandler to dismiss the
				// progress indicator.
				if (task == null) {
					loadingHelper.dismissProgress();
				}
			}
		}, activity.getString(R.string.product_addcommenting));
	}

	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingHelper.dismissProgress();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			switch (msg.arg2) {
			case 998:
				String result = (String) response.data;
				if (!TextUtils.isEmpty(result)) {
					activity.showToast(result);
				} else {
					Toast toast = Toast.makeText(activity,
							R.string.product_addcomment_sucess,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Static button on the order detail screen, hidden after a successful review.
					if (OrderInfoFragment.rightButton != null) {
						OrderInfoFragment.rightButton.setVisibility(View.GONE);
					}
				}
				AppPrefs.getInstance(getActivity()).setOrderStatus(1);
				activity.finish();
				break;
			case 999:
				activity.showToast((String) response.data);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
	 * them, so it can sit inside a ScrollView. For example three 400 px rows with a 2 px divider
	 * give 1204.
	 */
	public static void setListViewHeight(ListView listView) {
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		int totalHeight = 0;
		for (int index = 0; index < listAdapter.getCount(); index++) {
			View listItem = listAdapter.getView(index, null, listView);
			listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// measure(0, 0) passes unspecified specs, so each row reports its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Rounds the raw sample factor up to a power of two when it is at most 8 and to a multiple of
	 * 8 above that, for example 5 to 8 and 28 to 32.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the factor that keeps the pixel count at or under maxNumOfPixels. upperBound
	 * is the largest factor that keeps the short side at or above minSideLength, or 128 when that
	 * is -1. With only a pixel cap, as uploadImage calls it, lowerBound is always returned.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength != -1) {
				return upperBound;
			}
		}

		return lowerBound;
	}

	public String escapeUnicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int index = 0; index < string.length(); index++) {
			char c = string.charAt(index);
			int cc = c;
			if (cc < 256) {
				unicode.append(c);
			} else {
				unicode.append(String.format("\\u%04x", cc));
			}
		}
		return unicode.toString();
	}

	/**
	 * Per-row form state. Scores stay null until a star is tapped and content stays null until the
	 * text changes, which is how submitComment and confirmExit detect missing input.
	 */
	public class Evaluate_Data {
		/**
		 * Picture name to local path, "-2" while uploading or "-1" after a failure.
		 */
		private HashMap<String, String> file_imgs = new HashMap<String, String>();
		/**
		 * Picture name to server image id with the same markers; submitComment sends these ids and
		 * the delete paths look names up here.
		 */
		private HashMap<String, String> iv_id = new HashMap<String, String>();
		public String tastscore;
		public String punctualityscore;
		public String image_textscore;
		public String servescore;
		public String content;
	}

	/**
	 * Builds one rating row per product and binds the fragment's shared listeners. Each clickable
	 * view's tag is the whole row view, which is how the listeners find the row's other views and
	 * its index.
	 */
	public class EvaluateAdapter extends
			BaseListAdapter<OrderInfoProduct, ListView> {
		AsyncImageLoader helper;
		private List<OrderInfoProduct> products;
		/**
		 * Placeholder for loading, missing and failed images, with corners rounded by 5 px.
		 */
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultplace)
				.showImageForEmptyUri(R.drawable.defaultplace)
				.showImageOnFail(R.drawable.defaultplace)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();

		public EvaluateAdapter(List<OrderInfoProduct> list, Context context) {
			super(context, list);
			helper = AsyncImageLoader.getInstance(context);
			products = list;
		}

		/**
		 * Cached child views of one row, filled once when the row is inflated and reused when the
		 * view is recycled.
		 */
		public class ViewHolder {
			public TextView serveMinute;
			public View serveStar5;
			public EditText commentEdit;
			public ImageView addPicture;
			public TextView itemPosition;
			public TextView specText;
			public TextView tasteMinute;
			public TextView punctualityMinute;
			public TextView imageTextMinute;
			public EditText commentEditAlt;
			public LabelLayout labelContainer;
			public ImageView pictureView1;
			public ImageView pictureView2;
			public ImageView pictureView3;
			public ImageView pictureView4;
			public ImageView pictureView5;
			public MyImageView productImage;
			public TextView productName;
			public TextView productPrice;
			public View tasteContainer;
			public View tasteStar1;
			public View tasteStar2;
			public View tasteStar3;
			public View tasteStar4;
			public View tasteStar5;
			public View punctualityContainer;
			public View punctualityStar1;
			public View punctualityStar2;
			public View punctualityStar3;
			public View punctualityStar4;
			public View punctualityStar5;
			public View imageTextContainer;
			public View imageTextStar1;
			public View imageTextStar2;
			public View imageTextStar3;
			public View imageTextStar4;
			public View imageTextStar5;

			public View serveContainer;
			public View serveStar1;
			public View serveStar2;
			public View serveStar3;
			public View serveStar4;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_evaluate, null);
				holder = new ViewHolder();
				holder.productImage = (MyImageView) convertView
						.findViewById(R.id.product_img);
				holder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.productPrice = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.tasteContainer = convertView
						.findViewById(R.id.start_taste);
				holder.tasteStar1 = holder.tasteContainer
						.findViewById(R.id.start_taste1);
				holder.tasteStar2 = holder.tasteContainer
						.findViewById(R.id.start_taste2);
				holder.tasteStar3 = holder.tasteContainer
						.findViewById(R.id.start_taste3);
				holder.tasteStar4 = holder.tasteContainer
						.findViewById(R.id.start_taste4);
				holder.tasteStar5 = holder.tasteContainer
						.findViewById(R.id.start_taste5);

				holder.punctualityContainer = convertView
						.findViewById(R.id.start_punctuality);
				holder.punctualityStar1 = holder.punctualityContainer
						.findViewById(R.id.start_punctuality1);
				holder.punctualityStar2 = holder.punctualityContainer
						.findViewById(R.id.start_punctuality2);
				holder.punctualityStar3 = holder.punctualityContainer
						.findViewById(R.id.start_punctuality3);
				holder.punctualityStar4 = holder.punctualityContainer
						.findViewById(R.id.start_punctuality4);
				holder.punctualityStar5 = holder.punctualityContainer
						.findViewById(R.id.start_punctuality5);

				holder.imageTextContainer = convertView
						.findViewById(R.id.start_image_text);
				holder.imageTextStar1 = holder.imageTextContainer
						.findViewById(R.id.start_image_text1);
				holder.imageTextStar2 = holder.imageTextContainer
						.findViewById(R.id.start_image_text2);
				holder.imageTextStar3 = holder.imageTextContainer
						.findViewById(R.id.start_image_text3);
				holder.imageTextStar4 = holder.imageTextContainer
						.findViewById(R.id.start_image_text4);
				holder.imageTextStar5 = holder.imageTextContainer
						.findViewById(R.id.start_image_text5);

				holder.serveContainer = convertView
						.findViewById(R.id.start_serve);
				holder.serveStar1 = holder.serveContainer
						.findViewById(R.id.start_serve1);
				holder.serveStar2 = holder.serveContainer
						.findViewById(R.id.start_serve2);
				holder.serveStar3 = holder.serveContainer
						.findViewById(R.id.start_serve3);
				holder.serveStar4 = holder.serveContainer
						.findViewById(R.id.start_serve4);
				holder.serveStar5 = holder.serveContainer
						.findViewById(R.id.start_serve5);

				holder.commentEdit = (EditText) convertView
						.findViewById(R.id.fh20_input_nike);
				holder.addPicture = (ImageView) convertView
						.findViewById(R.id.add_picture);
				holder.itemPosition = (TextView) convertView
						.findViewById(R.id.evaluate_item);
				holder.specText = (TextView) convertView
						.findViewById(R.id.spec_id);

				holder.tasteMinute = (TextView) convertView
						.findViewById(R.id.taste_minute);
				holder.punctualityMinute = (TextView) convertView
						.findViewById(R.id.punctuality_minute);
				holder.imageTextMinute = (TextView) convertView
						.findViewById(R.id.image_text_minute);
				holder.serveMinute = (TextView) convertView
						.findViewById(R.id.serve_minute);

				holder.commentEditAlt = (EditText) convertView
						.findViewById(R.id.fh20_input_nike);
				holder.labelContainer = (LabelLayout) convertView
						.findViewById(R.id.custom_relation_rl);

				holder.pictureView1 = (ImageView) convertView
						.findViewById(R.id.picture_evaluate1);
				holder.pictureView2 = (ImageView) convertView
						.findViewById(R.id.picture_evaluate2);
				holder.pictureView3 = (ImageView) convertView
						.findViewById(R.id.picture_evaluate3);
				holder.pictureView4 = (ImageView) convertView
						.findViewById(R.id.picture_evaluate4);
				holder.pictureView5 = (ImageView) convertView
						.findViewById(R.id.picture_evaluate5);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pictureView2 = (ImageView) convertView
					.findViewById(R.id.picture_evaluate2);
			holder.pictureView3 = (ImageView) convertView
					.findViewById(R.id.picture_evaluate3);
			holder.pictureView4 = (ImageView) convertView
					.findViewById(R.id.picture_evaluate4);
			holder.pictureView5 = (ImageView) convertView
					.findViewById(R.id.picture_evaluate5);

			holder.productName
					.setText(products.get(position).productName);
			ImageLoader.getInstance().displayImage(
					products.get(position).imagePath,
					holder.productImage, imageOptions);
			String args = activity.getString(R.string.protect_price);
			args = String.format(args, products.get(position).price);
			holder.productPrice.setText(args);

			// Listeners and tags are set on every call, not only on inflation, so a recycled row
			// points at its new position.
			holder.tasteStar1.setOnClickListener(tasteListener);
			holder.tasteStar2.setOnClickListener(tasteListener);
			holder.tasteStar3.setOnClickListener(tasteListener);
			holder.tasteStar4.setOnClickListener(tasteListener);
			holder.tasteStar5.setOnClickListener(tasteListener);
			holder.tasteStar1.setTag(convertView);
			holder.tasteStar2.setTag(convertView);
			holder.tasteStar3.setTag(convertView);
			holder.tasteStar4.setTag(convertView);
			holder.tasteStar5.setTag(convertView);

			holder.punctualityStar1.setOnClickListener(punctualityListener);
			holder.punctualityStar2.setOnClickListener(punctualityListener);
			holder.punctualityStar3.setOnClickListener(punctualityListener);
			holder.punctualityStar4.setOnClickListener(punctualityListener);
			holder.punctualityStar5.setOnClickListener(punctualityListener);
			holder.punctualityStar1.setTag(convertView);
			holder.punctualityStar2.setTag(convertView);
			holder.punctualityStar3.setTag(convertView);
			holder.punctualityStar4.setTag(convertView);
			holder.punctualityStar5.setTag(convertView);

			holder.imageTextStar1.setOnClickListener(imageTextListener);
			holder.imageTextStar2.setOnClickListener(imageTextListener);
			holder.imageTextStar3.setOnClickListener(imageTextListener);
			holder.imageTextStar4.setOnClickListener(imageTextListener);
			holder.imageTextStar5.setOnClickListener(imageTextListener);
			holder.imageTextStar1.setTag(convertView);
			holder.imageTextStar2.setTag(convertView);
			holder.imageTextStar3.setTag(convertView);
			holder.imageTextStar4.setTag(convertView);
			holder.imageTextStar5.setTag(convertView);

			holder.serveStar1.setOnClickListener(serveListener);
			holder.serveStar2.setOnClickListener(serveListener);
			holder.serveStar3.setOnClickListener(serveListener);
			holder.serveStar4.setOnClickListener(serveListener);
			holder.serveStar5.setOnClickListener(serveListener);
			holder.serveStar1.setTag(convertView);
			holder.serveStar2.setTag(convertView);
			holder.serveStar3.setTag(convertView);
			holder.serveStar4.setTag(convertView);
			holder.serveStar5.setTag(convertView);

			holder.addPicture.setTag(convertView);
			holder.addPicture.setOnClickListener(pictureListener);
			holder.addPicture = (ImageView) convertView
					.findViewById(R.id.add_picture);

			// Hidden index that every listener parses to find the row's Evaluate_Data; spec_id
			// supplies the spec part of picture names.
			holder.itemPosition.setText(position + "");
			holder.specText.setText(products.get(position).specId);
			holder.commentEditAlt.setTag(convertView);
			// Makes the tapped field the fragment's commentEdit and restores the focusability that
			// the scroll listener removes. Returning false lets the EditText handle the touch.
			holder.commentEditAlt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View rootview = (View) v.getTag();
					commentEdit = (EditText) rootview
							.findViewById(R.id.fh20_input_nike);
					commentEdit.setFocusableInTouchMode(true);
					commentEdit.setFocusable(true);
					commentEdit.requestFocus();
					return false;
				}
			});
			holder.commentEditAlt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The typed text goes straight into the row's entry under the position this
					// getView call was made for.
					evaluateItems.get(position).content = s.toString();
				}
			});
			return convertView;
		}

	}

	@Override
	public void onReleaseSource() {
	}

	/**
	 * Image loader callback. A type 3 response carries a bitmap that is set on the request's
	 * target view on the UI thread. Whether the activity is destroyed is checked again inside the
	 * runnable, because it runs later.
	 */
	@Override
	public void onMessage(PadMessage message) {
		PadMessage mymessage = ImageController.getRequestMessage(message);
		Response responseHeadData = ImageController.getResponse(message);

		if (responseHeadData.type == 3
				&& !activity.isDestroy()) {
			final Bitmap bm = (Bitmap) responseHeadData.data;
			final ImageView view = (ImageView) mymessage.target;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bm != null && !bm.isRecycled() && !activity.isDestroy()) {
						view.setImageBitmap(bm);
					}
				}
			});
		}

	}
}
