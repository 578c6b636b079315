/*
 * Shows the member's points total and opens a points log page on tap. onCreateView builds the view
 * and then sends the member.points request, so totalMoney exists before the reply writes to it.
 * onComplete sets the total and keeps a parsed PointBean whose balanceLogs carries the points log
 * list; the click handler opens BalanceLogFragment only once that bean is set.
 */
package com.syvenex.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.data.UserCenterInfo;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.memorial.bean.PointBean;
import com.ralririo.ui.other.BalanceLogFragment;
import com.fenvatix.app.baseFragment.MyFragment;

import org.json.JSONObject;

public class MemberPointsFragment extends MyFragment implements
        View.OnClickListener, ApiInvokeListener {
    /**
     * Shows the points total, filled from either a member.points or a member.info reply.
     */
    TextView totalMoney;
    /**
     * Null until a member.points reply arrives; onClick checks it, so taps before then do nothing.
     */
    PointBean pointBean;
    private ApiClient2 apiClient;
    private AppPrefs session;
    private UserCenterInfo memberInfo;
    private LinearLayout topUpLayout;

    public MemberPointsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiClient2.getInstance(getActivity());
        session = AppPrefs.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jifen, container, false);
        totalMoney = (TextView) view.findViewById(R.id.tv_jifen_total_money);
        topUpLayout = (LinearLayout) view.findViewById(R.id.clay_point_top_up_money);
        topUpLayout.setOnClickListener(this);
        // Sent after the views are found, so totalMoney is ready when the reply arrives.
        loadPoints();
        return view;
    }

    private void loadPoints() {
        apiClient.invoke("member.points", session.buildRequestParams(), this);
    }

    @Override
    public void onReleaseSource() {

    }

    public static MemberPointsFragment newInstance() {
        MemberPointsFragment fragment = new MemberPointsFragment();
        return fragment;
    }

    @Override
    public void onComplete(String api, JSONObject result) {
        // Replies are told apart by API name; any name other than the two handled here is ignored.
        switch (api) {
            case "member.points":
                System.out.println("result=====" + result);
                totalMoney.setText(PointBean.getUser(result).getPoints());
                pointBean = PointBean.parse(result);
                // The points entries are copied into balanceLogs because only balanceLogs is
                // handed to the log page.
                pointBean.balanceLogs.logList=pointBean.pointsLogList;
                break;
            case "member.info":
                try {
                    memberInfo = UserCenterInfo.parse(result);
                    totalMoney.setText(memberInfo.getPoints());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProgressUpdate(String api, String url, int percentage) {

    }

    /**
     * Failures are ignored here and in onApiError, so the total keeps its layout text and the log
     * page stays unavailable.
     */
    @Override
    public void onException(String api, Exception ex) {

    }

    @Override
    public void onApiError(String api, ApiError2 error) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clay_point_top_up_money:
                if (pointBean != null) {
                    // 1203 is passed along with the logs; the balance and red-packet areas in
                    // MemberRemainingFragment pass 1201 and 1202 instead.
                    CommFragmentActivity.start(getActivity(), BalanceLogFragment.newInstance(pointBean.balanceLogs,1203));
                }
                break;
            default:
                break;
        }
    }
}
