/*
 * Fills a list with PaymentConfig's card packages through CardValueAdapter and lays it out by
 * device type and orientation. initData has to load the packages before initViews builds the
 * adapter from them.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.model.CardValueAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * Read-only list of card conversion values from PaymentConfig. It is opened from the rate row of
 * the card payment screen.
 */
public class RegulationsFragment extends BaseFragment {

	private static final String TAG = RegulationsFragment.class.getSimpleName();
	private TextView captionText;

	private ListView regulationsList;
	private CardValueAdapter regulationsAdapter;
	/**
	 * Loaded once in initData and handed as is to the adapter.
	 */
	private ArrayList regulations;

	private LinearLayout containerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title bar is dropped only when the fragment runs as a dialog, before the layout
		// becomes the dialog's content.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_card_regulations_layout"), null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		regulations = PaymentConfig.getInstance().getCardPackages();
	}

	@Override
	protected void initViews() {
		captionText = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_caption_id"));
		captionText.setVisibility(View.VISIBLE);
		captionText.setText((SdkUtils.isSessionEmpty()) ? "Quy định chuyển đổi"
				: "Regulations conversion");
		regulationsList = (ListView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_packages"));
		regulationsAdapter = new CardValueAdapter(getActivity(), regulations);
		regulationsList.setAdapter(regulationsAdapter);

		containerLayout = (LinearLayout) rootView
				.findViewById(SdkUtils.getResourceId(activity,
						"id_card_regulations_container"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Tablets get 200dp side margins on the caption and the list. Phones pad the container
		// instead: 20dp sides in portrait and 70dp in landscape, with 10dp at the top and 3dp at
		// the bottom in both.
		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0,
					SdkUtils.dpToPx(getActivity(), 200), 0);
		} else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				containerLayout.setPadding(SdkUtils.dpToPx(activity, 20),
						SdkUtils.dpToPx(activity, 10),
						SdkUtils.dpToPx(activity, 20),
						SdkUtils.dpToPx(activity, 3));
			} else {
				containerLayout.setPadding(SdkUtils.dpToPx(activity, 70),
						SdkUtils.dpToPx(activity, 10),
						SdkUtils.dpToPx(activity, 70),
						SdkUtils.dpToPx(activity, 3));
			}
		}

		// On phones these params carry no margins, so the caption and the list fill the padded
		// container's width.
		captionText.setLayoutParams(params);
		regulationsList.setLayoutParams(params);
	}
}
