/*
 * Two-tab screen. A pager holds a dynamic page at index 0 and a friend page at index 1. Clicking a
 * tab switches the page and toggles the text enabled state and the indicators, so the disabled
 * text and the visible bar mark the current tab. A third tab opens AddRecordActivity for a result.
 * When request 111 comes back OK, onActivityResult resets the tabs to page 0.
 */
package com.ralririo.ui.memorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.memorial.adapter.MemorialPagerAdapter;
import com.ralririo.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MemorialFragment extends BaseFragment implements View.OnClickListener {

  //关注动态和好友标签
  private LinearLayout dynamicTab,friendTab;
  private LinearLayout addRecordTab;
  //关注动态和好友的文字
  private TextView dynamicText,friendText,addRecordText;
  //关注动态和好友的下划线
  private View dynamicIndicator,friendIndicator;

  private NoScrollViewPager viewPager;
  private MemorialPagerAdapter pagerAdapter;
  /**
   * The order in which fragments are added sets the page indices (0 dynamic, 1 friend). onClick
   * and onActivityResult use these indices as fixed numbers.
   */
  private List<Fragment> fragments = new ArrayList<>();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment host attaches the returned view itself.
    View view=inflater.inflate(R.layout.fragment_memorial,container,false);

    dynamicTab=(LinearLayout)view.findViewById(R.id.ll_tab_dynamic);
    friendTab=(LinearLayout)view.findViewById(R.id.ll_tab_friend);
    addRecordTab=(LinearLayout)view.findViewById(R.id.ll_add_record);

    dynamicText=(TextView)view.findViewById(R.id.tv_tab_dynamic);
    friendText=(TextView)view.findViewById(R.id.tv_tab_friend);
    addRecordText=(TextView)view.findViewById(R.id.tv_add_record);

    dynamicIndicator=view.findViewById(R.id.v_tab_item1);
    friendIndicator=view.findViewById(R.id.v_tab_item2);

    viewPager=(NoScrollViewPager)view.findViewById(R.id.my_viewpager);

    //添加动态和好友的Fragment到Pager
    fragments.add(DynamicFragment.newInstance());
    fragments.add(FriendFragment.newInstance());
    //初始化Pager
    pagerAdapter=new MemorialPagerAdapter(fragments,getActivity().getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // Only the page is chosen here; the tabs' starting text and indicator states are not set in
    // code.
    viewPager.setCurrentItem(0);

    // Each tab's container and its text both get this listener, and onClick routes both ids to the
    // same case, so a tap on either one behaves the same.
    dynamicTab.setOnClickListener(this);
    friendTab.setOnClickListener(this);
    addRecordTab.setOnClickListener(this);

    dynamicText.setOnClickListener(this);
    friendText.setOnClickListener(this);
    addRecordText.setOnClickListener(this);

    return view;
  }

  public static MemorialFragment newInstance() {
    MemorialFragment fragment = new MemorialFragment();
    return fragment;
  }

  @Override
  public void onClick(View v) {
    // Ids not listed fall to default and do nothing.
    switch (v.getId()){
      case R.id.ll_tab_dynamic:
      case R.id.tv_tab_dynamic:
        //设置文字可选状态（关注动态禁用，好友可选）
        dynamicText.setEnabled(false);
        friendText.setEnabled(true);
        //设置指示条（关注动态显示，好友隐藏）
        dynamicIndicator.setVisibility(View.VISIBLE);
        friendIndicator.setVisibility(View.INVISIBLE);
        //显示第0个页面（关注动态）
        viewPager.setCurrentItem(0);
        break;

      case R.id.ll_tab_friend:
      case R.id.tv_tab_friend:
        //设置文字可选状态（关注动态可选，好友禁用）
        dynamicText.setEnabled(true);
        friendText.setEnabled(false);
        //设置指示条（关注动态隐藏，好友显示）
        dynamicIndicator.setVisibility(View.INVISIBLE);
        friendIndicator.setVisibility(View.VISIBLE);
        //显示第1个页面（好友）
        viewPager.setCurrentItem(1);
        break;

      case R.id.ll_add_record:
      case R.id.tv_add_record:
        //跳转到添加纪念Activity
        //记录当前Fragment
        mActivity.setCurrFragment(this);
        Intent intent=new Intent(mActivity, AddRecordActivity.class);
        // Request code 111 must match the check in onActivityResult, or the switch back to page 0
        // never happens. The activity starts the request, so this fragment sees the result only if
        // the activity passes it on.
        mActivity.startActivityForResult(intent,111);
        break;

      default:
        break;
    }

  }

  /**
   * 获取添加纪念的回调（如果添加纪念成功，切换到关注界面）
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // viewPager is assigned last in onCreateView, so a non-null
    // viewPager means the tab views exist too.
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code, or a cancelled result, leaves the tabs as they are.
    if(requestCode==111&&resultCode==Activity.RESULT_OK&&viewPager!=null){
      //切换到关注界面
      //设置文字可选状态（关注动态禁用，好友可选）
      dynamicText.setEnabled(false);
      friendText.setEnabled(true);
      //设置指示条（关注动态显示，好友隐藏）
      dynamicIndicator.setVisibility(View.VISIBLE);
      friendIndicator.setVisibility(View.INVISIBLE);
      //显示第0个页面（关注动态）
      viewPager.setCurrentItem(0);
    }
  }
}
