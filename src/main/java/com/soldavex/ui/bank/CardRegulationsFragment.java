/*
 * Shows the card conversion rules as a read-only list under a caption, using the same adapter
 * class as the package lists, with no click handling. CardPaymentFragment opens it from its rate
 * row, either as a dialog or in the fragment container.
 */
package com.soldavex.ui.bank;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.payment.CardSpinnerAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardRegulationsFragment extends BaseFragment {
    private static final String TAG = CardRegulationsFragment.class.getSimpleName();
    private TextView captionView;
    private LinearLayout containerLayout;
    private ListView regulationList;
    private CardSpinnerAdapter adapter;
    private ArrayList regulations;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar only when shown as a dialog; it must be done before the content is
        // set.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_card_regulations_layout"), null);
        return rootView;
    }

    @Override
    public void onResume() {
        // Adds nothing to the base onResume.
        super.onResume();
    }

    @Override
    protected void loadData() {
        // The rules come from getCardPackages and use the same adapter class as the package lists.
        regulations = PaymentConfig.getInstance().getCardPackages();
    }

    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Regulations conversion" : "Quy định chuyển đổi");
        // The list reuses the "id_packages" view id that the package screens use.
        regulationList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        adapter = new CardSpinnerAdapter(getActivity(), regulations);
        regulationList.setAdapter(adapter);

        containerLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_card_regulations_container"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tablets get 200dp side margins on the caption and list. Phones pad the container by 20dp
        // sides in portrait or 70dp otherwise, with a 3dp bottom in both.
        if (SdkUtils.isTablet(getActivity())) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 3));
        } else {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
        }

        captionView.setLayoutParams(layoutParams);
        regulationList.setLayoutParams(layoutParams);
    }
}
