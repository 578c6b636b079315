/*
 * Stacks a header above a body and makes itself taller than the space it is given by exactly the
 * header's height. onMeasure measures the header at its natural height, forces the body to the
 * full available height and sums the two. onLayout puts the body directly under the header.
 * onLayout needs a completed onMeasure with two children, because that is where headerView,
 * bodyView and headerHeight are set.
 */
package torberio.ui.slideview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用ViewGroup包含Myscrollview和自有设置的View node用于解决同方向滑动冲突
 * 
 * @ClassName: MyScrollContentView
 * @Description: 对于滑动视图的父视图 用于获取到内容区域的高度 交给MyscrollView滑动结合需要的高度
 * 
 */
public class MyScrollContentView extends ViewGroup {

	public final String className = MyScrollContentView.class.getName();
	private int headerHeight;
	/** 第一个视图控件 */
	private View headerView;

	/** 第二个视图控件 */
	private ViewGroup bodyView;
	private Activity activity;


	public MyScrollContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = (Activity) context;
	}

	public MyScrollContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
	}

	public MyScrollContentView(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hh = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);

		int childcount = getChildCount();
		// Only exactly two children are handled: the header first and the body second. The pair is
		// captured on the first measure and reused afterwards.
		if (childcount != 2)
			return;
		if (headerView == null) {
			headerView = getChildAt(0);
			bodyView = (ViewGroup) getChildAt(1);
		}

		// The header gets an unconstrained height so it takes its natural height, while the body
		// is forced to the available height hh. For example, a 300 header and hh 1000 give a total
		// of 1300, and the body is laid out from 300 to 1300.
		headerView.measure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
 
			bodyView.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(hh, MeasureSpec.EXACTLY));
			int bodyHeight = bodyView.getMeasuredHeight();
			bodyHeight = getMeasuredHeight();
			int totalheight = headerHeight + hh + 0;
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(totalheight, MeasureSpec.EXACTLY));
	 
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		bodyView.layout(0, headerHeight, bodyView.getMeasuredWidth(), this.getMeasuredHeight());
		layoutNested(bodyView);

	}

	// 递归遍历嵌套的ViewGroup，本身不做布局
	private void layoutNested(ViewGroup viewg) {
		int childcount = viewg.getChildCount();
		if (childcount < 1) {
			return;
		}
		for (int i = 0; i < childcount; i++) {
			View view = viewg.getChildAt(i);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				layoutNested(group);
			}

		}

	}

 

	/**
	 * Returns the header height, which is how far the total height exceeds the available height.
	 */
	public int getScrooHeight() {

		return headerHeight;
	}

 

}
