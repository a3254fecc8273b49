/*
 * Shows a tab listing other games and, when a gift-code URL is set, a second tab that loads that
 * page in a web view. onCreateView asks the API for the game list only when GameListManager holds
 * none, and shows progress. initViews then builds the list from whatever GameListManager holds at
 * that point, wires the two tabs and pads or margins the layout for tablet or phone orientation.
 * Tab taps arrive through onClick. showGiftcode may also be called from outside the class, but it
 * needs initViews to have found the web view.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.GameListAdapter;
import com.soldavex.model.GameListManager;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class GameFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout gameTabContainer;
	private LinearLayout giftcodeContainer;
	private LinearLayout moreGameTab;
	private LinearLayout giftcodeTab;
	private LinearLayout gameContainer;
	private TextView captionView;
	private WebView webView;
	
	/**
	 * Read and cleared in initViews: when true and a gift-code URL exists, initViews switches
	 * straight to the gift-code tab after starting the page load.
	 */
	public boolean pendingReload = false;
	private static GameFragment instance;

	public ListView gameList;
	public GameListAdapter gameAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),"layout_ingame_game"), null);
		// Fetches only when the cached list is empty; the results come back through
		// ResponseHandler's listeners, not to this fragment directly.
		if (GameListManager.getInstance().getGameList().size() == 0){
			ResponseHandler handler = new ResponseHandler();
			SdkApiClient.getInstance().getAdvertise(handler.getGameListListener(), handler.getErrorListener());
			SdkUtils.showProgress(getActivity());
		}

		return rootView;
	}

	public static GameFragment getInstance() {
		if (instance == null) {
			instance = new GameFragment();
		}
		return instance;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(context,"id_tab_MoreGame_Caption"));
		captionView.setVisibility(View.VISIBLE);
		captionView.setText(!SdkUtils.isSessionEmpty() ? "More Games" : "Danh sách trò chơi");
		
		// captionView is reused, so from here on it is the gift-code caption; the layout params
		// set at the end of this method apply to this caption only.
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(context,"id_tab_Giftcode_Caption"));
		captionView.setVisibility(View.VISIBLE);
		captionView.setText(!SdkUtils.isSessionEmpty() ? "Giftcode - Guide" : "Giftcode - Hướng dẫn");
		
		gameContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_game_container"));
		gameTabContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_tab_GameContainer"));
		giftcodeContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_tab_GiftCodeContainer"));
		
		giftcodeContainer.setEnabled(false);
		moreGameTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_tab_MoreGame"));
		giftcodeTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_tab_Giftcode"));

		
		moreGameTab.setSelected(true);
		moreGameTab.setOnClickListener(this);
		giftcodeTab.setOnClickListener(this);
		
		String giftCodeUrl = SdkUtils.getGiftcodeUrl();
		// An empty URL hides the gift-code tab and its container, leaving the more-games tab alone
		// with the rounded background; webView then stays unset.
		if(giftCodeUrl.equals("")){
			giftcodeContainer.setVisibility(View.GONE);
			giftcodeTab.setVisibility(View.GONE);   			
			moreGameTab.setBackground(getActivity().getResources().getDrawable(SdkUtils.getResourceId(context,"drawable_ingame_rounded_button")));
		}else{	
			webView = (WebView) rootView.findViewById(SdkUtils.getResourceId(context, "id_giftcode_view"));
			webView.getSettings().setDefaultFontSize(12);
			webView.getSettings().setSupportZoom(false);
			// Adds the device model name as a query parameter.
			webView.loadUrl(giftCodeUrl+"?device="+SdkUtils.getDeviceModelName());
			if (pendingReload){
				pendingReload = false;
				showGiftcode();
			}
		}
		
		ArrayList gameList = GameListManager.getInstance().getGameList();
		this.gameList = (ListView) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_list"));
		gameAdapter = new GameListAdapter(getActivity(), gameList);
		gameAdapter.notifyDataSetChanged();
		this.gameList.setAdapter(gameAdapter);
		
		// Tablets get 200dp side margins on the gift-code caption and list. Phones get no margins
		// and instead pad the whole game container: 65dp at the bottom in portrait, 3dp otherwise.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(SdkUtils.isTablet(getActivity())){
			params.setMargins(SdkUtils.dpToPx(getActivity(),200), 0, SdkUtils.dpToPx(getActivity(),200), 0);
		}else{
			int orientation = getActivity().getResources().getConfiguration().orientation;
			switch(orientation){
			case Configuration.ORIENTATION_PORTRAIT:
				gameContainer.setPadding(SdkUtils.dpToPx(context,20), SdkUtils.dpToPx(context,10), SdkUtils.dpToPx(context,20), SdkUtils.dpToPx(context,65));
				break;
			default:
				gameContainer.setPadding(SdkUtils.dpToPx(context,70), SdkUtils.dpToPx(context,10), SdkUtils.dpToPx(context,70), SdkUtils.dpToPx(context,3));
				break;
			}
		}
		captionView.setLayoutParams(params);
		this.gameList.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		//================= CHUYỂN TAB============================================		
		int id = v.getId();
        // Ids are resolved by resource name on each click rather than stored.
        if (id ==  SdkUtils.getResourceId(getActivity(),"id_tab_MoreGame"))
        {
            //DRAW VIEW
        	gameTabContainer.setVisibility(View.VISIBLE);
        	giftcodeContainer.setVisibility(View.GONE);
            moreGameTab.setSelected(true);
            giftcodeTab.setSelected(false);
        }
        else if (id == SdkUtils.getResourceId(getActivity(),"id_tab_Giftcode"))
        {
            showGiftcode();
        }
	}
	
	public void showGiftcode(){
		// Reloads only when switching from a hidden gift-code container, so tapping the tab that
		// is already open does not reload the page.
		if (giftcodeContainer.getVisibility() == View.GONE)
		{
		   webView.reload();
		}
		// Swaps container visibility and the tab selected states so that exactly one tab shows as
		// active.
		gameTabContainer.setVisibility(View.GONE);
		giftcodeContainer.setVisibility(View.VISIBLE);
		moreGameTab.setSelected(false);
		giftcodeTab.setSelected(true);

		webView.refreshDrawableState();
	}
}
