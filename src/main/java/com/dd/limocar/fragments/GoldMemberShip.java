/*
 * Shows how many rides the passenger still needs to reach gold membership, with a spinner until
 * the figure is known. The model comes from GoldMemberHelper's static cache when present,
 * otherwise from a request whose callback fills it in. Either way setGoldMembership builds the
 * text with a bold span. Detaching from a MainActivity also pops its fragments.
 */
package com.dd.limocar.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.helpers.GoldMemberHelper;
import com.dd.limocar.network.ApiClient;
import com.dd.limocar.network.IApiInterface;

public class GoldMemberShip extends Fragment {
    private final String ACTION_BAR_TITLE = "Gold Membership";

    TextView goldMembershipTv;
    ProgressBar pbWait;
    GoldMemberHelper.GoldMemberShipModel mGSMModel;
    String goldMembership = "You are <b>0</b> rides away from Gold\n Membership";


    public GoldMemberShip() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gold_member_ship, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    /**
     * A cached model is shown at once. A fetched one is stored first and drawn only if the
     * fragment is still added, because the views and getString need an attached fragment.
     */
    private void initializeViews(View view) {
        goldMembershipTv = (TextView) view.findViewById(R.id.goldmembership);
        pbWait = (ProgressBar) view.findViewById(R.id.pb_wait);
        if (GoldMemberHelper.getmGmsModel() == null) {
            IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
            new GoldMemberHelper(this.getContext(), apiInterface, new GoldMemberHelper.IGoldMembership() {
                @Override
                public void afterCheckGoldEligilbilty(GoldMemberHelper.GoldMemberShipModel model) {
                    mGSMModel = model;
                    if (!isAdded()) return;
                    setGoldMembership();
                }
            }).checkGoldEligibilty();
        } else {
            mGSMModel = GoldMemberHelper.getmGmsModel();
            setGoldMembership();
        }
    }

    private void setGoldMembership() {
        goldMembershipTv.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);

        // Fills the goldmembership string resource with the remaining ride count.
        String goldMembershipString = String.format(getString(R.string.goldmembership), mGSMModel.count);
        SpannableStringBuilder ss = null;
        if (mGSMModel.count == 0) {
            // With zero rides left, the server's own message is shown instead. The bold span runs
            // from its last space up to, but not including, its last period, so the final word is
            // bold.
            ss = getBoldText(mGSMModel.message.lastIndexOf(" "), mGSMModel.message.lastIndexOf("."), mGSMModel.message);
        } else {
            // Bolds the count's digits on the assumption that the formatted text puts the number
            // at index 8. For example, a count of 12 has two digits and gives the span 8 to 10.
            ss = getBoldText(8, (mGSMModel.count + "").length() + 8, goldMembershipString);
        }

        goldMembershipTv.setText(ss);
    }

    /**
     * Applies one bold span over [startIndex, endIndex). The exclusive flags keep text inserted at
     * either edge from taking the style.
     */
    private SpannableStringBuilder getBoldText(int startIndex, int endIndex, String message) {
        SpannableStringBuilder ss = new SpannableStringBuilder(message);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Leaving this screen also pops MainActivity's fragments; the type check skips the pop for any
     * other activity.
     */
    @Override
    public void onDetach() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
        super.onDetach();
    }
}
