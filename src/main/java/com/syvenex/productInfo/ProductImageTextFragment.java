/*
 * Shows a product's images and description under a title bar. onCreate copies the images, extra
 * data and title from the arguments, and onCreateView only inflates the layout. onActivityCreated
 * needs that rootView: it wires the back button to finish the activity and fills two content
 * groups in one fragment transaction. The images fragment is added only when layoutImages reports
 * a positive height, and group1 is then sized to that height; otherwise group1 is hidden. The
 * description fragment always fills the second group.
 */
package com.syvenex.productInfo;

import android.mysupport.v4.app.MyFragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.ProductInfoImage;
import com.fenvatix.app.baseFragment.MyFragment;

import java.util.ArrayList;

public class ProductImageTextFragment extends MyFragment {

	private MyFragmentActivity activity;
	private View rootView;
	private ArrayList<ProductInfoImage> productImages;
	private ProductInfo.extra_data extraData;
	private String title;
	private View imageGroup;

	/**
	 * The bundle must use the keys "extradata", "ProductInfoImage" and "title", which are the keys
	 * onCreate reads.
	 */
	public static ProductImageTextFragment newInstance(Bundle bun) {
		ProductImageTextFragment fragment = new ProductImageTextFragment();
		fragment.setArguments(bun);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyFragmentActivity) getActivity();
		Bundle bun = getArguments();
		// Without arguments, all three fields stay null.
		if (bun != null) {
			extraData = (ProductInfo.extra_data) bun.getParcelable("extradata");
			productImages = bun.getParcelableArrayList("ProductInfoImage");
			title = bun.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.image_text_page, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView fh_page_title = (TextView) rootView
				.findViewById(R.id.fh_page_title);
		fh_page_title.setText(title);
		rootView.findViewById(R.id.fh_page_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

		imageGroup = rootView.findViewById(R.id.product_info_common_group1);
		android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();

		ProductContentImagesFragment imagesFragment = ProductContentImagesFragment
				.newInstance();
		// Runs before the fragment is attached. The returned value is used directly as group1's
		// height in pixels.
		int imgH = imagesFragment.layoutImages(productImages, activity);
		if (imgH > 0) {
			ft.replace(R.id.product_info_common_group1, imagesFragment);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					imgH);
			imageGroup.setLayoutParams(parms);
		} else {
			imageGroup.setVisibility(View.GONE);
		}

		ProductDesFragment2 desFragment = ProductDesFragment2.newInstance(true);
		desFragment.setExtraData(extraData);
		ft.replace(R.id.product_info_common_group2, desFragment);
		// One commit applies both replaces together, after group1's size or visibility has been
		// set.
		ft.commit();
	}

	@Override
	public void onReleaseSource() {

	}

}
