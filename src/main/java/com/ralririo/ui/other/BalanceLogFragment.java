/*
 * Shows one list of wallet log entries, picked by showType from the WalletLogs object passed to
 * newInstance. onCreateView sets the page title and feeds the matching list to BalanceLogAdapter.
 * Each adapter row is either a section title or a log entry, and both kinds are drawn from one
 * shared item layout. The title bar's back button closes the page.
 */
package com.ralririo.ui.other;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.data.WalletLogItem;
import com.ralririo.data.WalletLogs;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommonPageView;

import java.util.ArrayList;

public class BalanceLogFragment extends BaseFragment implements View.OnClickListener {

  static final String TAG = BalanceLogFragment.class.getSimpleName();

  private BaseActivity activity;

  private CommonPageView pageLayout;
  private View           contentView;
  private ListView       listView;

  private BalanceLogAdapter adapter;

  private WalletLogs balanceLogs = null;
  /**
   * Picks both the title and the list. 1201 and 1202 use string resources with getMoneyLogs and
   * getRedLogs, and 1203 uses a literal title with logList. Any other value sets neither, so the
   * adapter keeps a null list and the page stays empty.
   */
  private int        showType    = 0;

  /**
   * The values are kept in plain fields rather than fragment arguments, and onCreateView reads
   * them directly.
   */
  public static BalanceLogFragment newInstance(WalletLogs logs, int type) {
    BalanceLogFragment fragment = new BalanceLogFragment();
    fragment.balanceLogs = logs;
    fragment.showType = type;
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof BaseActivity) {
      this.activity = (BaseActivity) activity;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    pageLayout = CommonPageView.create(activity, inflater, container);
    pageLayout.setContentLayout(R.layout.fragment_balance_log);
    pageLayout.setBackClickListener(this);
    switch (showType) {
      case 1201:
        pageLayout.setTitleRes(R.string.ui_balance_log_title_money);
        break;
      case 1202:
        pageLayout.setTitleRes(R.string.ui_balance_log_title_red);
        break;
      case 1203:
        pageLayout.setTitle("积分明细");
        break;
    }
    contentView = pageLayout.getContentView();
    listView = (ListView) contentView.findViewById(R.id.lv_balance_log);


    adapter = new BalanceLogAdapter(activity);
    listView.setAdapter(adapter);
    switch (showType) {
      case 1201:
        adapter.setItems(balanceLogs.getMoneyLogs());
        break;
      case 1202:
        adapter.setItems(balanceLogs.getRedLogs());
        break;
      case 1203:
        adapter.setItems(balanceLogs.logList);
        break;
    }
    adapter.notifyDataSetChanged();

    return pageLayout.getRootView();
  }

  /**
   * 点击事件回调函数
   *
   * @param v 被点击的View
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lay_title_bar_back:
        finish();
        break;
    }
  }

  /**
   * Adapter over a list that mixes title rows and log rows. getCount treats a null or empty list
   * as zero rows, so the adapter can be attached before any list is set.
   */
  private class BalanceLogAdapter extends BaseAdapter {

    private ArrayList<WalletLogItem> items;
    private Activity                 activity;
    private LayoutInflater           inflater;

    public BalanceLogAdapter(Activity activity) {
      this.activity = activity;
      this.inflater = this.activity.getLayoutInflater();
    }

    public void setItems(ArrayList<WalletLogItem> items) {
      this.items = items;
    }

    /**
     * Every row inflates the same layout and only toggles its title and data groups, so a recycled
     * view of either kind can be reused. The holder stored as the view's tag avoids repeating the
     * findViewById calls.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      final ViewHolder holder;

      if (view == null) {
        holder = new ViewHolder();

        view = inflater.inflate(R.layout.item_balance_log, null);
        holder.titleGroup = view.findViewById(R.id.lay_item_balance_log_title_group);
        holder.dataGroup = view.findViewById(R.id.lay_item_balance_log_data_group);
        holder.titleText = (TextView) view.findViewById(R.id.tv_item_balance_log_title);
        holder.amountText = (TextView) view.findViewById(R.id.tv_item_balance_log_amout);
        holder.messageText = (TextView) view.findViewById(R.id.tv_item_balance_log_msg);
        holder.dateText = (TextView) view.findViewById(R.id.tv_item_balance_log_date);

        view.setTag(holder);
      }
      else {
        holder = (ViewHolder) view.getTag();
      }

      WalletLogItem logItem = getLogItem(i);
      if (logItem.isTitle()) {
        holder.titleGroup.setVisibility(View.VISIBLE);
        holder.dataGroup.setVisibility(View.GONE);

        holder.titleText.setText(logItem.getTitle());
      }
      else {
        holder.titleGroup.setVisibility(View.GONE);
        holder.dataGroup.setVisibility(View.VISIBLE);

        holder.amountText.setText(logItem.getLog().getAmount());
        holder.messageText.setText(logItem.getLog().getText());
        holder.dateText.setText(logItem.getLog().getCreatedAt());

        // Income amounts are shown in green and all other amounts in orange.
        if (logItem.getLog().isIncome()) {
          holder.amountText.setTextColor(Color.rgb(0, 170, 16));
        }
        else {
          holder.amountText.setTextColor(Color.rgb(255, 120, 0));
        }
      }

      return view;
    }

    @Override
    public Object getItem(int i) {
      return getLogItem(i);
    }

    public WalletLogItem getLogItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The position doubles as the row id.
      return i;
    }

    @Override
    public int getCount() {
      return ((items != null && items.size() > 0) ? items.size() : 0);
    }

    class ViewHolder {

      View titleGroup;
      View dataGroup;

      TextView titleText;
      TextView amountText;
      TextView messageText;
      TextView dateText;
    }
  }
}
