/*
 * Search and filter screen for products. A text box offers earlier searches from saved preferences
 * and shows a clear icon while it holds text; the keyboard's search key runs a keyword search. At
 * start the filter options are requested under a progress dialog. A successful reply stores them
 * in filterParams, builds one tag grid per group, sets up the brand picker and reveals the filter
 * area. The filter button runs a keyword search when text is entered; otherwise it collects the
 * selected tags and the chosen brand. Both paths open the results through startSiftProduct.
 */
package com.syvenex.product;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.c.a.popup.WheelPopup;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.product.ProductFilterParams;
import com.ralririo.product.ProductFilterParams.GroupParams;
import com.ralririo.product.ProductFilterParams.ParamsItemData;
import com.fenvatix.util.dialog.OrderDateUtils;
import com.fenvatix.app.baseFragment.MyFragment;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.ProductRequests;
import com.fenvatix.ui.Listview.MyGridView;
import com.fenvatix.util.CommonUtils;

import java.util.ArrayList;

public class SiftProductFragment extends MyFragment
{

	public final String name = "com.syvenex.product.SiftProductFragment";

	private View rootView;
	private MyFragmentActivity host;
	
	private ProductRequests loader;
	private AutoCompleteTextView searchInput;
	private BitmapDrawable clearIcon;
	private OrderDateUtils taskRunner;
	private ProductFilterParams filterParams;
	private ArrayList<String> historyList;
	private TextView brandNameView;
	private String selectedBrandId,selectedTags;
	
	
	public static SiftProductFragment newInstance()
	{
		SiftProductFragment fragement = new SiftProductFragment();
		return fragement;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

                host = (MyFragmentActivity) getActivity();
		loader = new ProductRequests(host);
		taskRunner = OrderDateUtils.getInstance(host);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater
				.inflate(R.layout.search_product_layout, container, false);
		 
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The search box is ready before the filters arrive; the filter area waits for the network
		// reply.
		initSearchBox();
		loadFilterParams();
	}
	
	private void initSearchBox(){
		this.searchInput = (AutoCompleteTextView) rootView
				.findViewById(R.id.search_product_autocomplete);

		// History is one comma-separated string. With none stored, historyList stays null until
		// the first search creates it.
		String history = AppPrefs.getInstance(getActivity()).getHistory();

		if (!TextUtils.isEmpty(history))
		{
			historyList = new ArrayList<String>();
			String[] historys = history.split(",");
			for (int i = 0; i < historys.length; i++)
			{
				historyList.add(historys[i]);
			}

			// The dropdown uses the split array as loaded, not entries added to historyList later.
			ArrayAdapter adapter = new ArrayAdapter<String>(host,
					android.R.layout.simple_dropdown_item_1line, historys);

			searchInput.setAdapter(adapter);
		}

		searchInput.setOnTouchListener(new ClearIconTouchListener());
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// 按完搜索
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					submitSearch();
				}
				// Returning false lets the keyboard keep its default handling after the search
				// starts.
				return false;
			}
		});

		searchInput.addTextChangedListener(new SearchTextWatcher());
		Bitmap cancel = BitmapFactory.decodeResource(getResources(),
				R.drawable.fh20_ic_wode_delete);
		clearIcon = new BitmapDrawable(cancel);
		// setCompoundDrawables draws with the drawable's own bounds, so the full bitmap size is
		// set here; without it the icon would have zero size.
		clearIcon
				.setBounds(0, 0, cancel.getWidth(), cancel.getHeight());
	}
	
	private void initBrandPicker(){
		//品牌选择器
		View search_product_choose_brands = rootView.findViewById(R.id.search_product_choose_brands);
		 this.brandNameView = (TextView)search_product_choose_brands.findViewById(R.id.search_product_brand_name);
		final WheelPopup<ParamsItemData> vaildpop = new WheelPopup<ParamsItemData>(host);
		// The wheel starts at the first brand. A choice stores its id for submitFilter and shows
		// its label in the picker row.
		vaildpop.setItems(filterParams.brands, 0, new  WheelPopup.OnItemSelectedListener<ParamsItemData>()
		{
			@Override
			public void onItemSelected(int index,
					ParamsItemData data)
			{
				selectedBrandId = data.id;
				brandNameView.setText(data.toString());
			}
		});
		
		search_product_choose_brands.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				vaildpop.show();
			}
		});
	}
	
	private void showFilters(ProductFilterParams params){
		
		rootView.findViewById(R.id.search_product_sift_group).setVisibility(View.VISIBLE);
		
		// filterParams is stored before the groups and the brand picker are built, since both read
		// it.
		this.filterParams = params;
		buildFilterGroups();
		initBrandPicker();
		
		//筛选按钮
		View shaixuan_button = rootView.findViewById(R.id.shaixuan_button);
		shaixuan_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String key = searchInput.getText().toString();
				// Typed text takes precedence over any tag or brand choice.
				if (!TextUtils.isEmpty(key))
				{
					submitSearch();
				} else
				{
					rootView.findViewById(R.id.search_product_choose_brands);
					submitFilter();
				}
			}
		});
	}

	private void buildFilterGroups()
	{
		//tag Group
		ViewGroup viewgroup = (ViewGroup)rootView.findViewById(R.id.search_product_gridview_group);
		// Group views are appended in the order of filterParams.groups.
		for(int i = 0; i < filterParams.groups.size();i++){
			addFilterGroup(filterParams.groups.get(i),viewgroup);			
		}
	}

	private void addFilterGroup( GroupParams group,ViewGroup viewgroup)
	{
		//Group Widget
		View gridRoot = host.getLayoutInflater().inflate(R.layout.product_shaixuan_gridview_layout, viewgroup, false);
		viewgroup.addView(gridRoot);
		
		//添加标题
		TextView shaixuan_item_title = (TextView)gridRoot.findViewById(R.id.shaixuan_item_title);
		shaixuan_item_title.setText(group.name);
		
		//组件
		MyGridView shaixuan_gridview = (MyGridView)gridRoot.findViewById(R.id.shaixuan_item_gridview);
		// submitFilter later reads isSelect on this group's tags to build the query.
		FilterGridAdapter adapter = new FilterGridAdapter(shaixuan_gridview,  host);		
		adapter.setItems(group.tags);		
		shaixuan_gridview.setAdapter(adapter);
	}

	private void loadFilterParams()
	{
		// The progress dialog shown here is dismissed by responseHandler once a reply arrives.
		taskRunner.runWithProgress(new Runnable()
		{
			@Override
			public void run()
			{
				loader.getProductFilters(responseHandler, null);
			}
		},null);
		
	}
	
	
	private void submitSearch(){
		String key = this.searchInput.getText().toString();
		if (!TextUtils.isEmpty(key))
		{
			if (historyList == null)
				historyList = new ArrayList<String>();
			// A repeated key is stored again.
			this.historyList.add(key);
			// Example: list [x, y] plus key z writes "z,y,x,". String.split drops the trailing
			// empty entry on the next load, and at the tenth entry the loop stops before adding a
			// comma.
			int j = 0;
			StringBuffer buf = new StringBuffer();
			// keep the ten most recent entries, newest first
			for (int i = historyList.size() - 1; i > -1; i--)
			{
				buf.append(historyList.get(i));
				j++;
				if (j == 10)
					break;
				buf.append(",");
			}

			AppPrefs.getInstance(host).setHistory(buf.toString());

			// The keyword search passes no brand or tags.
			CommFragmentActivityOld.startSiftProduct(host, key, null, null);
		} else
		{
			// An empty key shakes the box and shows the hint instead of searching.
			CommonUtils.shakeView(searchInput);
			host.showToast(R.string.search_product_hint);
		}
		
	}
	
	
	private void submitFilter(){
		
		StringBuffer bufTag = null;
		selectedTags = null;
		// The break takes only the first selected tag in each group. For example, tag 3 selected
		// in group one and tag 7 in group two give "3,7".
		for(int i = 0; i < filterParams.groups.size();i++){
			GroupParams group = filterParams.groups.get(i);
			for(int j = 0; j < group.tags.size();j++){
				ParamsItemData item = group.tags.get(j);
				if(!item.isSelect) continue;
				if(bufTag == null){
					
					bufTag = new StringBuffer();	
					bufTag.append(item.id);
				}else{
					bufTag.append(",");	
					bufTag.append(item.id);
				}
				break;
			}			
		}
		
		String brand = brandNameView.getText().toString();
		
		// Selected tags go through even with no brand. With no tags and an empty brand label, the
		// hint is shown and nothing opens. A brand label alone searches by selectedBrandId.
		if(bufTag != null)
		{
			selectedTags = bufTag.toString();
		}
		else if("".equals(brand))
		{
			
			host.showToast(R.string.search_tag_product_hint);
			return;
		}
			
		CommFragmentActivityOld.startSiftProduct(host, null, selectedBrandId, selectedTags);
	}
	

	private Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;
			// Replies that arrive after the host is destroyed are ignored, before the progress
			// dialog is touched.
			if (host.isDestroy())
				return;
			taskRunner.dismissProgress();
			// 998 carries the data, 997 and 999 carry a message
			switch (msg.arg2)
			{			
			case 997:
			case 999:
				host.showToast((String) response.data);
				break;
			case 998:
				showFilters((ProductFilterParams) response.data);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReleaseSource()
	{
		
	}
	
	
	

	// 清空按钮显示
	private void showClearIcon()
	{
		searchInput.setCompoundDrawables(null, null, clearIcon, null);
	}

	// 隐藏清空按钮
	private void hideClearIcon()
	{
		searchInput.setCompoundDrawables(null, null, null, null);
	}

	private class ClearIconTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean isTouch = true;
			final float x = event.getX();
			// The clear icon is hit-tested as the last 40 pixels of the box's width. For example,
			// width 600 gives the zone between 560 and 600, both ends excluded.
			final float clearIconMinX = searchInput.getWidth() - 40f;
			final float clearIconMaxX = searchInput.getWidth();
			switch (event.getAction())
			{
			// A press in that zone clears the text and consumes the event, so the box never sees
			// it. Other presses reach the box normally.
			case MotionEvent.ACTION_DOWN:
				if (x > clearIconMinX && x < clearIconMaxX)
				{

					searchInput.setText("");
					hideClearIcon();
					return true;
				} else
				{
					isTouch = searchInput.onTouchEvent(event);
				}

				break;
			case MotionEvent.ACTION_UP:
				if (x > clearIconMinX && x < clearIconMaxX)
				{
					return true;
				} else
				{
					isTouch = searchInput.onTouchEvent(event);
				}
				break;
			// Other actions, such as moves, return true without reaching the box.
			default:
				break;
			}
			return isTouch;
		}
	}

	private class SearchTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence sqe, int start, int before, int count)
		{

			boolean isNull = TextUtils.isEmpty(sqe);

			if (isNull)
			{
				hideClearIcon();
			} else
			{
				showClearIcon();
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

			// The icon is hidden again whenever the text is empty after the change.
			if (searchInput.getText().toString().equals(""))
			{
				hideClearIcon();
			}
		}
	}

}
