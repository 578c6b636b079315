/*
 * Shows the tag list of one anniversary group. start packs a MemorialBean and a group position
 * into the intent, onCreate reads them back, and loadTags adds one tag view per group tag, in
 * order. Tapping a tag builds a recommend bean from that tag's id and name, opens
 * AddBirthdayActivity with it and closes this screen. The back area also just finishes.
 */
package com.ralririo.ui.memorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.birthdy.LabelLayout;
import com.syvenex.seek.DensityUtil;
import com.syvenex.seek.DrawableUtil;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.memorial.bean.MemorialBean;

public class MemorialListActivity extends BaseActivity implements View.OnClickListener {
    LabelLayout labelLayout;
    MemorialBean memorial;
    FrameLayout backLayout;
    /**
     * -1 means no position was given, and loadTags then shows nothing.
     */
    int position = -1;
    TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorial_list);

        backLayout = (FrameLayout) findViewById(R.id.fh_page_back);
        titleView = (TextView) findViewById(R.id.add_memorial_title);
        labelLayout = (LabelLayout) findViewById(R.id.custom_relation_rl);

        position = getIntent().getIntExtra("position",-1);
        memorial = (MemorialBean) getIntent().getSerializableExtra("memorial");
        backLayout.setOnClickListener(this);
        //加载标签
        inflater = getLayoutInflater();
        loadTags();
    }
    private void loadTags(){
        // position must be a valid index into getAnniversaries(). A position of -1 or a null
        // memorial skips all loading, leaving the title and tags untouched.
        if(memorial != null && position != -1){
            String title = memorial.getAnniversaries().get(position).getGroup_name();
            titleView.setText(title);
            // i is both the insert index into labelLayout and the index the tag's click handler
            // reads back, so tags appear in the group's order.
            for(int i = 0; i< memorial.getAnniversaries().get(position).getGroup_tags().size(); i++){
                addTag(memorial.getAnniversaries().get(position).getGroup_tags().get(i).getName(),i);
            }
        }
    }
    public static void start(Context context ,int position,MemorialBean memorial){
        Intent intent = new Intent(context,MemorialListActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("memorial",memorial);
        context.startActivity(intent);
    }

    private LayoutInflater inflater;
    /**
     * tagView and tagDrawable are overwritten on each addTag call, so they end up holding only the
     * last tag.
     */
    private TextView tagView;
    private GradientDrawable tagDrawable;

    public void addTag(String label,final int index) {

        // These dp values are converted to pixels for the screen's density, then used as padding,
        // margins and corner radius.
        int layoutPadding = DensityUtil.dip2px(5, this);
        int layoutwith = DensityUtil.dip2px(10, this);
        int textPaddingV = DensityUtil.dip2px(7, this);
        int textPaddingH = DensityUtil.dip2px(16, this);
        int backColor = 0xffcecece;
        int radius = DensityUtil.dip2px(5, this);

        // Inflated without a parent; the LayoutParams built below are what the label layout uses.
        View rootView = inflater.inflate(R.layout.add_tays, null, false);
        tagView = (TextView) rootView.findViewById(R.id.tv);
        GradientDrawable pressDrawable = DrawableUtil.createRoundRect(backColor, backColor, radius);
        tagDrawable = DrawableUtil.createRoundRect(20, backColor, radius);

        tagView.setTextColor(Color.rgb(73, 73, 73));
        StateListDrawable selector = DrawableUtil.createSelector(tagDrawable, pressDrawable);
        ImageView imageView = (ImageView)rootView.findViewById(R.id.delect_tags);
        // The tag layout's delete icon is hidden, so tags here can only be tapped.
        imageView.setVisibility(View.GONE);
        tagView.setBackgroundDrawable(selector);
        tagView.setText(label);
        tagView.setTag(label);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tagView.setGravity(Gravity.CENTER);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemorialBean.RecommendsBean recommendbean = new MemorialBean.RecommendsBean();
                // Reads the tag again through the position and index captured when it was added,
                // so the memorial data must not change while the screen is open.
                String id = memorial.getAnniversaries().get(position).getGroup_tags().get(index).getId();
                String name = memorial.getAnniversaries().get(position).getGroup_tags().get(index).getName();
                recommendbean.setId(id);
                recommendbean.setName(name);
                // Flag 2002 opens AddBirthdayActivity in the anniversary layout. This screen then
                // finishes, so any result goes to whoever handles it, not here.
                AddBirthdayActivity.startWithRecommend(MemorialListActivity.this, 2002, recommendbean);
                finish();
            }
        });

        tagView.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sets 10dp on the left and right, none on top and 5dp below, which spaces out the wrapped
        // tags.
        layoutParams.setMargins(layoutwith, 0, layoutwith, layoutPadding);

        labelLayout.addView(rootView, index, layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fh_page_back:
                finish();
                break;
        }
    }
}
