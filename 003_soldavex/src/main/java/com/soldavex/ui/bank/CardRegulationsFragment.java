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

import com.soldavex.payment.CardSpinnerAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.resource.ResourceHelper;

import java.util.ArrayList;

/**
 * Read-only list of conversion rules, opened from the rate row of the card form.
 */
public class CardRegulationsFragment extends BaseFragment {
    private static final String TAG = CardRegulationsFragment.class.getSimpleName();
    private TextView captionView;
    private LinearLayout containerLayout;
    private ListView regulationList;
    private CardSpinnerAdapter adapter;
    private ArrayList regulations;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar when shown as a dialog. This must happen before the window
        // receives content.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(ResourceHelper.getResourceId(getActivity(), "layout_ingame_card_regulations_layout"), null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // The rules come from getBankPackages and use the same adapter class as the package lists.
        regulations = PaymentConfig.getInstance().getBankPackages();
    }

    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(ResourceHelper.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(!ResourceHelper.isVietnamese() ? "Regulations conversion" : "Quy định chuyển đổi");
        regulationList = (ListView) rootView.findViewById(ResourceHelper.getResourceId(getActivity(), "id_packages"));
        adapter = new CardSpinnerAdapter(getActivity(), regulations);
        regulationList.setAdapter(adapter);

        containerLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getResourceId(context, "id_card_regulations_container"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tablets get 200dp side margins on the caption and list. Phones pad the container
        // instead, with 70dp sides in landscape and 20dp in portrait.
        if (ResourceHelper.isTablet(getActivity())) {
            layoutParams.setMargins(ResourceHelper.dp(getActivity(), 200), 0, ResourceHelper.dp(getActivity(), 200), 0);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerLayout.setPadding(ResourceHelper.dp(context, 20), ResourceHelper.dp(context, 10),
                    ResourceHelper.dp(context, 20), ResourceHelper.dp(context, 3));
        } else {
            containerLayout.setPadding(ResourceHelper.dp(context, 70), ResourceHelper.dp(context, 10),
                    ResourceHelper.dp(context, 70), ResourceHelper.dp(context, 3));
        }

        captionView.setLayoutParams(layoutParams);
        regulationList.setLayoutParams(layoutParams);
    }
}
