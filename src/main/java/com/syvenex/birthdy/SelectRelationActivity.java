/*
 * Lets the user pick a relation label. onCreate reads the current relation and calls loadTags,
 * which requests "friend.get_relation_tags" and passes the reply to renderTags to fill a
 * FlowLayout of default tags and a LabelLayout of custom tags. Tapping a tag returns it under
 * "select_relation" with result code 500 and finishes. Custom tags are appended or deleted through
 * updateTag, which changes customTags, the static allTags and the rows together only after the
 * server confirms. The edit toggle sets editing, which shows delete icons and blocks picking
 * custom tags; tapping the error view retries the load.
 */
package com.syvenex.birthdy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privino.cake.R;
import com.privino.cake.AppPrefs;
import com.syvenex.seek.DensityUtil;
import com.syvenex.seek.DrawableUtil;
import com.syvenex.seek.FlowLayout;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.ui.base.BaseActivity;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;
import com.fenvatix.common.json.JsonParser;
import com.fenvatix.common.json.ParsedResult;
import com.fenvatix.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectRelationActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	private RelativeLayout relationLayout;
	/**
	 * Holds one inflated row per custom tag, at the same index as that tag in customTags.
	 */
	private LabelLayout customLayout;
	private View mainContent;
	private View loadingView;
	private View errorView;
	private LayoutInflater inflater;
	private FlowLayout tagFlow;
	private TextView tagText;
	private GradientDrawable normalDrawable;
	/**
	 * defaultTags and customTags are rebuilt from scratch by renderTags; customTags also grows and
	 * shrinks with each confirmed updateTag.
	 */
	private List<String> defaultTags;
	public List<String> customTags;
	private View addButton;
	private EditText relationInput;
	private RelativeLayout compileLayout;
	private TextView compileText;
	private ImageView editIcon;
	private RelativeLayout hurdleLayout;
	/**
	 * True while the toggle is in its done state; it decides delete-icon visibility for new rows
	 * and blocks picking custom tags.
	 */
	private boolean editing;
	/**
	 * Copy of the last ACTION_DOWN, recycled before the next one is stored; downX and downY are
	 * its coordinates for the slop checks in onTouch.
	 */
	private MotionEvent downEvent;
	private float downX;
	private float downY;
	/**
	 * Relation passed in as "relation_tv"; the tag equal to it is drawn highlighted. Stays null
	 * when the extra is absent.
	 */
	private String selectedRelation;
	/**
	 * Static, so its contents outlive this activity and are shared by every instance; renderTags
	 * clears it and refills it with the defaults followed by the custom tags.
	 */
	public static List<String> allTags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_relation_page);
		Bundle bundle = getIntent().getExtras();
		if (bundle.getString("relation_tv") != null) {
			selectedRelation = bundle.getString("relation_tv");
		}
		inflater = getLayoutInflater();
		defaultTags = new ArrayList<String>();
		customTags = new ArrayList<String>();
		relationLayout = (RelativeLayout) findViewById(R.id.relation_rl);
		customLayout = (LabelLayout) findViewById(R.id.custom_relation_rl);
		mainContent = findViewById(R.id.mslv);
		loadingView = findViewById(R.id.loading_page_content);
		errorView = findViewById(R.id.error_page_content);
		View go_back = findViewById(R.id.go_back);
		addButton = findViewById(R.id.add_relation);
		addButton.setBackgroundResource(R.drawable.no_add);
		relationInput = (EditText) findViewById(R.id.fh20_input_nike);
		// Only swaps the add button artwork, so text made of spaces still shows the active icon;
		// that case is rejected later in onClick after trimming.
		relationInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					addButton.setBackgroundResource(R.drawable.add_relation);
				} else {
					addButton.setBackgroundResource(R.drawable.no_add);
				}
			}
		});
		compileLayout = (RelativeLayout) findViewById(R.id.compile_rl);
		compileText = (TextView) findViewById(R.id.compile_tv);
		editIcon = (ImageView) findViewById(R.id.tags_iv);
		hurdleLayout = (RelativeLayout) findViewById(R.id.compile_hurdle);
		editIcon.setBackgroundResource(R.drawable.compile_tags);
		go_back.setOnClickListener(this);
		addButton.setOnClickListener(this);
		compileLayout.setOnClickListener(this);
		errorView.setOnTouchListener(this);
		// The loading view stays up until the request ends in renderTags, which shows the content,
		// or in showError.
		loadTags();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(relationInput.getWindowToken(), 0);
	}

	private void loadTags() {
		showLoading();
		ApiClient2 ac = ApiClient2.getInstance(this);
		Bundle requestParams = AppPrefs.getInstance(SelectRelationActivity.this)
				.buildRequestParams();
		ac.invoke("friend.get_relation_tags", requestParams,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String api, String desc,
							int percent) {
					}

					@Override
					public void onException(String api, Exception e) {
						// Only JSON and network exceptions get a toast, but every exception ends
						// in the error view, which the user can tap to retry.
						if (e instanceof JSONException) {
							Toast.makeText(SelectRelationActivity.this
									.getApplication(), R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(SelectRelationActivity.this
									.getApplication(), e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						showError();
					}

					@Override
					public void onComplete(String api, JSONObject result) {
						// The reply is turned back into text because renderTags parses it with
						// JsonParser rather than reading the JSONObject.
						renderTags(result.toString());
					}

					@Override
					public void onApiError(String api, ApiError2 error) {
						showError();
					}
				});
	}

	/**
	 * Rebuilds all three lists in server order. Custom rows are inserted at index i so the
	 * LabelLayout order matches customTags, and the default tags become one new FlowLayout added
	 * to relationLayout.
	 */
	protected void renderTags(String result) {
		ApiResponse json = (ApiResponse) JsonParser.parse(result);
		JsonArrayWrapper dtarray = json.getArray("default_tags");
		JsonArrayWrapper ctarray = json.getArray("custom_tags");
		ParsedResult jsonValue;
		// Clearing first keeps a repeated load from duplicating entries, including in the shared
		// static list.
		defaultTags.clear();
		allTags.clear();
		customTags.clear();
		for (int i = 0; i < dtarray.size(); i++) {
			jsonValue = dtarray.get(i);
			defaultTags.add(jsonValue.toString());
			allTags.add(jsonValue.toString());
		}
		// 没有自定义标签时，隐藏分割线
		if (ctarray.size() == 0) {
			hurdleLayout.setVisibility(View.GONE);
		}
		for (int i = 0; i < ctarray.size(); i++) {
			jsonValue = ctarray.get(i);
			customTags.add(jsonValue.toString());
			addCustomTag(customTags.get(i), i);
			allTags.add(jsonValue.toString());
		}
		tagFlow = createFlow(defaultTags);
		relationLayout.addView(tagFlow);
		showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.add_relation:
			Editable text = relationInput.getText();
			String relation = text.toString();
			// After trimming, input made only of spaces counts as empty, and a stored tag has no
			// outer spaces.
			relation = relation.trim();
			if ("".equals(relation)) {
				Toast.makeText(SelectRelationActivity.this, "请输入自定义关系",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 中文、大、小写字母、数字、下划线、连接线、间隔点
			String regex = "^[\\w\\u4e00-\\u9fa5|\\·|_|-|-| ]+";
			// matches() needs the whole trimmed string to consist of characters from the class,
			// such as \w letters, digits and underscore, the CJK ideograph range, the middle dot,
			// hyphen and space. Example: "表哥_2" passes, while "a@b" fails on the @.
			java.util.regex.Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(relation);
			if (m.matches()) {
				// The new tag is added to the lists and views only after the server confirms it in
				// updateTag's onComplete; the keyboard is hidden right away.
				updateTag("append", relation, null);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				Toast.makeText(SelectRelationActivity.this, "特殊字符只允许空格、下划线(_)、连接线(-)、间隔点(·)",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.compile_rl:
			// The label text is itself the mode flag: while it reads "编辑" a tap enters edit mode,
			// and any other text leaves it.
			if ("编辑".equals(compileText.getText())) {
				compileText.setText("完成");
				compileText.setTextColor(Color.rgb(243, 82, 85));
				editIcon.setBackgroundResource(R.drawable.complete_tags);
				// Existing rows get their delete icon shown here; rows added later read the
				// editing flag instead.
				int childCount = customLayout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (customLayout.getChildAt(i) instanceof View) {
						customLayout.getChildAt(i).findViewById(
								R.id.delect_tags).setVisibility(View.VISIBLE);
					}
				}
				editing = true;
			} else {
				compileText.setText("编辑");
				compileText.setTextColor(Color.rgb(102, 102, 102));
				editIcon.setBackgroundResource(R.drawable.compile_tags);
				int childCount = customLayout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (customLayout.getChildAt(i) instanceof View) {
						customLayout.getChildAt(i).findViewById(
								R.id.delect_tags).setVisibility(View.GONE);
					}
				}
				editing = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Also reassigns the tagFlow field. The tag equal to selectedRelation gets a red background
	 * with white text and the rest get a light background with dark text, while the pressed state
	 * is always the gray rounded rect. Layout uses 15dp padding and vertical gap and a 30dp
	 * horizontal gap.
	 */
	public FlowLayout createFlow(List<String> item) {
		tagFlow = new FlowLayout(this);
		int layoutPadding = DensityUtil.dip2px(15, this);
		int layoutwith = DensityUtil.dip2px(30, this);
		tagFlow.setPadding(layoutPadding, layoutPadding, layoutPadding,
				layoutPadding);
		tagFlow.setHorizontalSpacing(layoutwith);
		tagFlow.setVerticalSpacing(layoutPadding);
		int textPaddingV = DensityUtil.dip2px(7, this);
		int textPaddingH = DensityUtil.dip2px(16, this);
		int chooseColor = 0xFFCECECE;
		int radius = DensityUtil.dip2px(5, this);
		GradientDrawable pressDrawable = DrawableUtil.createRoundRect(chooseColor,
				chooseColor, radius);
		for (String str : item) {
			TextView tv = new TextView(this);
			if (selectedRelation.equals(str)) {
				normalDrawable = DrawableUtil.createRoundRect(
						Color.rgb(243, 82, 85),
						Color.rgb(243, 82, 85), radius);
				tv.setTextColor(Color.rgb(255, 255, 255));
			} else {
				normalDrawable = DrawableUtil.createRoundRect(20,
						chooseColor, radius);
				tv.setTextColor(Color.rgb(73, 73, 73));
			}

			// normalDrawable is overwritten on every pass, so the selector has to be built now
			// while it holds this tag's background.
			StateListDrawable selector = DrawableUtil.createSelector(
					normalDrawable, pressDrawable);
			tv.setBackgroundDrawable(selector);
			tv.setText(str);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(textPaddingH, textPaddingV, textPaddingH,
					textPaddingV);
			tv.setTag(str);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is read back from the view tag set above, so the returned value is
					// exactly the string from the server.
					String tags = (String) v.getTag();
					Intent data = new Intent();
					data.putExtra("select_relation", tags);
					setResult(500, data);
					SelectRelationActivity.this.finish();
				}
			});
			tagFlow.addView(tv);
		}
		return tagFlow;
	}

	/**
	 * showContent, showError and showLoading each leave exactly one of the three views visible.
	 */
	public void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		mainContent.setVisibility(View.VISIBLE);
	}

	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		mainContent.setVisibility(View.GONE);
	}

	/**
	 * Turns a short tap on the error view into a retry, while a larger drag does not trigger one.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The previous copy from obtain must be recycled before it is replaced, or it is never
			// returned to the pool.
			if (downEvent != null) {
				downEvent.recycle();
			}
			downEvent = MotionEvent.obtain(event);
			downX = downEvent.getX();
			downY = downEvent.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float xDiff = Math.abs(event.getX() - downX);
			float yDiff = Math.abs(event.getY() - downY);
			// Past a 10px slop on either axis, a move that isSmallAngle accepts ends the gesture
			// by returning false.
			if (yDiff > 10 || xDiff > 10) {
				if (CommonUtils.isSmallAngle(xDiff, yDiff)) {
					return false;
				}
			}
			// a move that is not a scroll keeps the gesture; only the release retries
			return true;
		case MotionEvent.ACTION_UP:
			xDiff = Math.abs(event.getX() - downX);
			yDiff = Math.abs(event.getY() - downY);
			// Example: down at (100,100) and up at (105,108) gives diffs of 5 and 8, both within
			// 10, so loadTags runs; up at (100,115) gives a yDiff of 15, so nothing is retried.
			if (yDiff > 10 || xDiff > 10) {
				return false;
			} else {
				loadTags();
			}
			return true;
		}
		return false;
	}

	/**
	 * Inflates one add_tays row and inserts it into customLayout at index i, with 10dp left and
	 * right margins and 5dp below. Colors follow the same highlight rule as createFlow.
	 */
	public void addCustomTag(String str, int i) {
		int layoutPadding = DensityUtil.dip2px(5, this);
		int layoutwith = DensityUtil.dip2px(10, this);
		int textPaddingV = DensityUtil.dip2px(7, this);
		int textPaddingH = DensityUtil.dip2px(16, this);
		int chooseColor = 0xFFCECECE;
		int radius = DensityUtil.dip2px(5, this);
		View rootView = inflater.inflate(R.layout.add_tays, null, false);
		tagText = (TextView) rootView.findViewById(R.id.tv);
		GradientDrawable pressDrawable = DrawableUtil.createRoundRect(chooseColor,
				chooseColor, radius);
		if (selectedRelation.equals(str)) {
			normalDrawable = DrawableUtil.createRoundRect(
					Color.rgb(243, 82, 85),
					Color.rgb(243, 82, 85), radius);
			tagText.setTextColor(Color.rgb(255, 255, 255));
		} else {
			normalDrawable = DrawableUtil.createRoundRect(20,
					chooseColor, radius);
			tagText.setTextColor(Color.rgb(73, 73, 73));
		}
		StateListDrawable selector = DrawableUtil.createSelector(
				normalDrawable, pressDrawable);
		ImageView delect_tags = (ImageView) rootView
				.findViewById(R.id.delect_tags);
		// A row added while editing must show its delete icon at once to match the rows the toggle
		// has already updated.
		if (editing) {
			delect_tags.setVisibility(View.VISIBLE);
		} else {
			delect_tags.setVisibility(View.GONE);
		}
		// The row is stored on the icon so its click handler can find both the view to remove and
		// its label.
		delect_tags.setTag(rootView);
		delect_tags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View tag = (View) v.getTag();
				TextView tv1 = (TextView) tag.findViewById(R.id.tv);
				updateTag("delete", tv1.getText() + "", tag);
			}
		});
		tagText.setBackgroundDrawable(selector);
		tagText.setText(str);
		tagText.setTag(str);
		tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tagText.setGravity(Gravity.CENTER);
		tagText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Custom tags can be picked only outside edit mode.
				if (!editing) {
					String tags = (String) v.getTag();
					Intent data = new Intent();
					data.putExtra("select_relation", tags);
					setResult(500, data);
					SelectRelationActivity.this.finish();
				}
			}
		});
		tagText.setPadding(textPaddingH, textPaddingV, textPaddingH,
				textPaddingV);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(layoutwith, 0, layoutwith, layoutPadding);
		customLayout.addView(rootView, i, params);
	}

	/**
	 * The callers here pass "append" or "delete" as handle_type. For deletes, tag is the row to
	 * remove; for appends it is null. Local lists and views change only in onComplete, after the
	 * reply.
	 */
	public void updateTag(final String handle_type, final String tags,
			final View tag) {
		Bundle requestParams = AppPrefs.getInstance(SelectRelationActivity.this)
				.buildRequestParams();
		requestParams.putString("handle_type", handle_type);
		requestParams.putString("tag", tags);
		ApiClient2.getInstance(SelectRelationActivity.this).invoke(
				"friend.update_custom_relation", requestParams,
				new ApiInvokeListener() {
					@Override
					public void onProgressUpdate(String api, String desc,
							int percent) {
					}

					@Override
					public void onException(String api, Exception e) {
						if (e instanceof JSONException) {
							Toast.makeText(SelectRelationActivity.this
									.getApplication(), R.string.ui_e_msg_json,
									Toast.LENGTH_SHORT).show();
						} else if (e instanceof ApiNetException) {
							Toast.makeText(SelectRelationActivity.this
									.getApplication(), e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onComplete(String api, JSONObject result) {
						try {
							String success = result.getString("success");
							// Any success value other than "append_success" is handled as a
							// delete.
							if ("append_success".equals(success)) {
								relationInput.setText("");
								addButton
										.setBackgroundResource(R.drawable.no_add);
								// The new tag goes last in customTags and allTags, and its row at
								// the same last index, which keeps the orders aligned. The divider
								// is shown because at least one custom tag now exists.
								customTags.add(tags);
								allTags.add(tags);
								addCustomTag(
										customTags.get(customTags.size() - 1),
										customTags.size() - 1);
								hurdleLayout.setVisibility(View.VISIBLE);
							} else {
								customLayout.removeView(tag);
								// List.remove(Object) drops only the first equal entry, so with
								// duplicate labels one copy stays.
								customTags.remove(tags);
								if (customTags.size() == 0) {
									hurdleLayout.setVisibility(View.GONE);
								}
								allTags.remove(tags);
							}
						} catch (JSONException e) {
							// A reply without "success" leaves the lists and views unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onApiError(String api, ApiError2 error) {
						// Server-side errors only show a toast; no local state changes.
						showToast(error.getCode() + ":" + error.getMessage());
					}
				});
	}
}
