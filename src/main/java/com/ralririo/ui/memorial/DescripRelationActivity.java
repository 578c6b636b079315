/*
 * Lets the user choose a relation label, either by tapping a tag from server-provided groups or by
 * typing one, and returns it as "select_relation" with result code 500. onCreate reads the current
 * relation from "relation_tv", then loadRelations calls "friend.relations" and parses the JSON
 * reply with Gson into relationBean. buildRelationViews then inflates one collapsible group per
 * relation group, filling each with tags through addTagView. The tag that equals the current
 * relation is drawn highlighted.
 */
package com.ralririo.ui.memorial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.privino.cake.AppPrefs;
import com.syvenex.birthdy.LabelLayout;
import com.syvenex.seek.DensityUtil;
import com.syvenex.seek.DrawableUtil;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.memorial.bean.RelationBean;
import com.ralririo.utils.KeyboardUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class DescripRelationActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout backLayout;
	// 页面上方的文本信息
	private TextView titleView;
	

	private TextView confirmButton;
	private EditText relationEdit;
	private LayoutInflater inflater;
	
	private ApiClient2 api;
	private AppPrefs prefs;
	/**
	 * When true, tags show a delete icon and tapping a tag returns nothing; it starts false.
	 */
	private boolean editMode;
	private RelationBean relationBean;
	private boolean loaded = false;
	private GradientDrawable tagDrawable;
	
	//标签内容文本
	private TextView tagTextView;
	/**
	 * Current relation from the caller; may be null, which addTagView guards with
	 * TextUtils.isEmpty.
	 */
	private String selectedRelation;
	private LinearLayout relationContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_descrip_relation);
		relationContainer=(LinearLayout)findViewById(R.id.ll_relation);
		selectedRelation = getIntent().getStringExtra("relation_tv");
		backLayout = (FrameLayout) findViewById(R.id.fh_page_back);
		relationEdit = (EditText) findViewById(R.id.et_relation);
		titleView = (TextView) findViewById(R.id.add_memorial);
		confirmButton = (TextView) findViewById(R.id.confirmbutton);
		// 确定按钮图标显示
		confirmButton.setVisibility(View.VISIBLE);
		// 页面顶部文字显示
		titleView.setText("描述关系");
		inflater = getLayoutInflater();
		api = ApiClient2.getInstance(this);
		prefs = AppPrefs.getInstance(this);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		loadRelations();
	}
	//加载待选关系标签
	private void loadRelations() {
		Bundle params = AppPrefs.getInstance(this).buildRequestParams();
		// Tags are built only in onComplete; on an exception or API error nothing is added to the
		// page.
		ApiClient2.getInstance(this).invoke("friend.relations", params, new ApiInvokeListener() {
			@Override
			public void onProgressUpdate(String api, String message, int progress) {
			}
			@Override
			public void onComplete(String api, JSONObject data) {
				relationBean=new Gson().fromJson(data.toString(), RelationBean.class);
				buildRelationViews();
			}
			@Override
			public void onException(String api, Exception e) {
			}
			@Override
			public void onApiError(String api, ApiError2 error) {
			}
		});
	}
	//动态加载待选关系标签
	protected void buildRelationViews() {
		// Each group becomes one inflated row with a header and a LabelLayout of tags. Tapping the
		// header toggles the tag area and divider and swaps the arrow icon; the starting
		// visibility comes from the layout.
		for (int i =0; i < relationBean.getRelations().size(); i++) {
			final RelationBean.RelationsBean beans = relationBean.getRelations().get(i);
			View child = View.inflate(this, R.layout.item_relation, null);
			LinearLayout ll_relation_item1=(LinearLayout) child.findViewById(R.id.ll_relation_item1);
			TextView tv_relation_name=(TextView) child.findViewById(R.id.tv_relation_name);
			final View v_line=child.findViewById(R.id.v_line);
			final ImageView iv_relation_tag=(ImageView) child.findViewById(R.id.iv_relation_tag);
			final LabelLayout custom_relation_rl=(LabelLayout) child.findViewById(R.id.custom_relation_rl);
			tv_relation_name.setText(beans.getGroup_name());
			for (int j = 0; j < beans.getGroup_tags().size(); j++) {
				// Passing j as the index keeps tags in the server's order within the group.
				addTagView(custom_relation_rl, beans.getGroup_tags().get(j).getName(), j);
			}
			ll_relation_item1.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(custom_relation_rl.getVisibility()==View.VISIBLE){
						custom_relation_rl.setVisibility(View.GONE);
						iv_relation_tag.setImageResource(R.drawable.icon_tag_up);
						v_line.setVisibility(View.GONE);
					}else{
						custom_relation_rl.setVisibility(View.VISIBLE);
						iv_relation_tag.setImageResource(R.drawable.icon_tag_down);
						v_line.setVisibility(View.VISIBLE);
					}
				}
			});
			relationContainer.addView(child);
		}
	}
	/**
	 * 初始化标签内容的视图
	 * @param custom_relation_rl 标签的父容器
	 * @param tag 要加载的内容文本
	 * @param i 标签在父容器中的位置
	 */
	public void addTagView(LabelLayout custom_relation_rl, String tag, int i) {
		int layoutPadding = DensityUtil.dip2px(5, this);// 标签之间的间距
		int layoutwith = DensityUtil.dip2px(10, this);// 布局左右的边距
		int textPaddingV = DensityUtil.dip2px(7, this);// 标签的上下内边距
		int textPaddingH = DensityUtil.dip2px(16, this);// 标签的左右内边距
		int backColor = 0xffcecece;// 背景底色
		int radius = DensityUtil.dip2px(5, this);// 标签的圆角弧度
		// 单个标签所包含的视图容器
		View rootView = inflater.inflate(R.layout.add_tays, null, false);
		// 标签内容文本
		tagTextView = (TextView) rootView.findViewById(R.id.tv);
		// 获取按下时图片
		GradientDrawable pressDrawable = DrawableUtil.createRoundRect(backColor, backColor, radius);
		// Highlighting is an exact string match against the caller's relation, giving a red fill
		// with white text; other tags get dark gray text on a different drawable.
		if (!TextUtils.isEmpty(selectedRelation) && selectedRelation.equals(tag)) {
			tagDrawable = DrawableUtil.createRoundRect(Color.rgb( 243, 82, 85), Color.rgb( 243, 82, 85), radius);
			// 设置选中标签的文字颜色
			tagTextView.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tagDrawable = DrawableUtil.createRoundRect(20, backColor, radius);
			tagTextView.setTextColor(Color.rgb(73, 73, 73));
		}		  	    
		StateListDrawable selector = DrawableUtil.createSelector(tagDrawable, pressDrawable); // 创建图片选择器	 
		// 删除按钮
		ImageView delect_tags = (ImageView) rootView.findViewById(R.id.delect_tags);
		if (editMode) {
			// 显示删除按钮
			delect_tags.setVisibility(View.VISIBLE);
		} else {
			// 不显示删除按钮
			delect_tags.setVisibility(View.GONE);
		}

		// Sets the tag's background to a selector of its own drawable and the gray pressed one.
		tagTextView.setBackgroundDrawable(selector); // 设置标签背景图片选择器
		tagTextView.setText(tag); // 设置标签的内容文字

		// The text is stored as the view's tag, because tagTextView is reassigned on every call;
		// the click handler reads it from v, so each tag returns its own text.
		tagTextView.setTag(tag); // 在控件中绑定对应标签内容
		tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); // 设置文字大小
		tagTextView.setGravity(Gravity.CENTER); // 设置文字居中
		// 设置点击事件监听器
		tagTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!editMode) { // 不为编辑模式时
					String tags = (String) v.getTag();
					Intent data = new Intent();
					data.putExtra("select_relation", tags);
					// Uses the same result code and extra key as the typed-in path on confirm.
					setResult(500, data);
					finish();
				}
			}
		});
		// 设置标签内容的内边距
		tagTextView.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
		// 标签的布局参数，宽高随内容自适应
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Horizontal margins on both sides and spacing only below each tag, with no top margin.
		params.setMargins(layoutwith, 0, layoutwith, layoutPadding);
		// 将容器视图加入到总父容器
		custom_relation_rl.addView(rootView, i, params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fh_page_back:
				finish();
				break;
			
			case R.id.confirmbutton:
				// Hides the keyboard before the activity closes.
				KeyboardUtils.hideSoftInput(relationEdit, this);
				// Removes every space, not just those at the ends. Example: " best friend "
				// becomes "bestfriend".
				String mark = relationEdit.getText().toString().replace(" ", "");
				// Blank or all-space input closes the activity without setting a result.
				if (TextUtils.isEmpty(mark)) {
					finish();
					break;
				}
				Intent data = new Intent();
				data.putExtra("select_relation", mark);
				setResult(500, data);
				finish();
				break;
			default:
				break;
			}
	}
}
