/*
 * initData starts an asynchronous inventory query on PaymentActivity's billing helper and reads
 * the package list from PaymentConfig. initViews binds that list to the list view and applies the
 * same tablet or phone layout rules as the game screen. A tapped row starts the purchase flow,
 * whose result goes to PaymentActivity's purchase listener. The two flag images store a language
 * in UserManager, then ask SoldaVex to update the locale for this fragment.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.CardValueAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.payment.PurchasePackage;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.PaymentActivity;

import java.util.ArrayList;

/**
 * Lists the Google Play packages from PaymentConfig and starts a purchase for the one tapped.
 */
public class GooglePaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    private static final String TAG = GooglePaymentFragment.class.getSimpleName();

	private ArrayList packages;
	private CardValueAdapter packageAdapter;
	private ListView packageListView;
	private TextView captionView;
	private LinearLayout containerLayout;
	private ImageView imgLangEn, imgLangVi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When shown as a dialog, the title bar is dropped; this happens before the view is
		// inflated and returned because a window feature has to be requested before content is
		// added.
		if(getDialog() != null){
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_google_payment_layout"),null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initData() {
	    Log.i(TAG, "Querying inventory.");
	    // Results go to PaymentActivity's inventory listener; the package list on the next line
	    // comes from PaymentConfig, not from this query.
	    PaymentActivity.getBillingHelper().queryInventoryAsync(PaymentActivity.inventoryListener);
		// initViews hands this list to the adapter, so it must be filled before the views are
		// built.
		packages =  PaymentConfig.getInstance().getGooglePackages();
	}

	@Override
	protected void initViews() {
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),"id_caption_id"));
		captionView.setVisibility(View.VISIBLE);
		captionView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Google" : "Thanh toán qua Google");
		
		packageListView = (ListView)rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
		packageAdapter = new CardValueAdapter(getActivity(), packages);
		packageListView.setAdapter(packageAdapter);
		packageListView.setOnItemClickListener(this);
		
		imgLangEn = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
		imgLangVi = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
		imgLangEn.setOnClickListener(this);
		imgLangVi.setOnClickListener(this);
		
		containerLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_google_payment_container"));
	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Tablets get 200dp side margins on the caption and list. Phones pad the container
		// instead: more at the bottom in portrait (65dp) than otherwise (3dp).
		if(SdkUtils.isTablet(getActivity())){
			params.setMargins(SdkUtils.dpToPx(getActivity(),200), 0, SdkUtils.dpToPx(getActivity(),200),0);
		}else{
			int orientation = getActivity().getResources().getConfiguration().orientation;
			switch(orientation){
			case Configuration.ORIENTATION_PORTRAIT:
				containerLayout.setPadding(SdkUtils.dpToPx(context,20), SdkUtils.dpToPx(context,10), SdkUtils.dpToPx(context,20), SdkUtils.dpToPx(context,65));
			break;
			default:
				containerLayout.setPadding(SdkUtils.dpToPx(context,70), SdkUtils.dpToPx(context,10), SdkUtils.dpToPx(context,70), SdkUtils.dpToPx(context,3));
			break;
			}
		}
		
		captionView.setLayoutParams(params);
		packageListView.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row position indexes packages directly, which holds because the adapter was built on
		// the same list. Request code 10001 and an empty payload string are passed, and progress
		// is shown until the listener responds.
		PaymentActivity.billingHelper.launchPurchaseFlow(getActivity(), ((PurchasePackage)packages.get(position)).getProductId(),10001,PaymentActivity.purchaseListener,"");
	    SdkUtils.showProgress(getActivity());
   }

	public void refreshLanguage() {
		SoldaVex.getInstance().updateLocale(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
			// Stores the chosen language first, so updateLocale sees the new value when it runs.
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
			refreshLanguage();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
			refreshLanguage();
		}
	}
}
