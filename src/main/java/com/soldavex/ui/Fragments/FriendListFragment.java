/*
 * Shows the friends held by FacebookManager in a list. A search box narrows the list by name.
 * Picked friends are kept in a separate list, and their names are joined into a scrollable text
 * view. Tapping the share button passes their ids to FacebookManager.share. initViews loads the
 * friends, wires the search watcher, splits the layout in landscape and sets up the button.
 * selectFriend and deselectFriend are public; they add or remove entries by name and rewrite the
 * joined text, so they rely on initViews having set that view. A static instance field, set by
 * getInstance and again by onCreateView, lets other code reach the fragment.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.facebook.FacebookManager;
import com.soldavex.facebook.FriendInfo;
import com.soldavex.util.SdkUtils;
import com.soldavex.model.FriendListAdapter;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class FriendListFragment extends BaseFragment {
	
	/**
	 * Also assigned in onCreateView, so it ends up pointing at the fragment whose view was
	 * inflated last, not only the one getInstance created.
	 */
	private static FriendListFragment instance;
	/**
	 * Full list from FacebookManager; filtering and selecting both search this list, never the
	 * filtered copy.
	 */
	private ArrayList friends = new ArrayList();
	private ArrayList filteredFriends = new ArrayList();
	private FriendListAdapter friendAdapter;
	private ListView friendListView;
	/**
	 * Holds FriendInfo objects in the order they were picked; buildSelectedNames and the share
	 * click both read it.
	 */
	private ArrayList selectedFriends = new ArrayList();
	private TextView selectedNamesView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),"layout_ingame_friendlist_layout"), null);
		instance = this;
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rewrites the joined names when the fragment comes back; with nothing picked the text is
		// left as it was, so the hint can show.
		if(selectedFriends != null && selectedFriends.size() > 0){
			selectedNamesView.setText(buildSelectedNames());
		}
		return;
	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// Replaces the list with whatever FacebookManager holds at the moment the views are built.
		friends = FacebookManager.getInstance().getFriends();
		friendListView = (ListView) rootView.findViewById(SdkUtils.getResourceId(context, "id_list"));
		friendAdapter = new FriendListAdapter(getActivity(), friends);
		friendListView.setAdapter(friendAdapter);
		
		((IGEditText) rootView.findViewById(SdkUtils.getResourceId(context, "id_searchView1"))).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {            
            	// Each change builds a new adapter over a freshly filtered list rather than
            	// updating the old one; clearing the box gives an empty keyword, which matches
            	// every name.
            	filteredFriends = filterFriends(s.toString());
            	friendAdapter = new FriendListAdapter(getActivity(), filteredFriends);
            	friendListView.setAdapter(friendAdapter);
            }

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
        });
		
		selectedNamesView = (TextView) rootView.findViewById(SdkUtils.getResourceId(context, "id_edit_namelist"));
		selectedNamesView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// English is used unless the UI language is Vietnamese; the share button follows
		// the same rule.
		selectedNamesView.setHint(!SdkUtils.isSessionEmpty() ? 
				"Please pick who you want to send" :
					"Vui lòng chọn người bạn muốn chia sẻ");
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape width to split: screen width less a tenth of it, less 60dp. For example,
			// 1000px at density 2 gives 1000 - 100 - 120 = 780, so each half below is 390px.
			int sw = SdkUtils.getDefaultDisplay2(getActivity()).getWidth() - SdkUtils.getDefaultDisplay2(getActivity()).getWidth()/10 - SdkUtils.dpToPx(getActivity(),60);
	
			RelativeLayout buttonContainer = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_button_send_container"));
			LinearLayout friendContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context,"id_friendlist_container"));
			// Button container, list and friend container each get half the width but keep their
			// current heights; the 10dp right margin separates the button side from the list.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(sw/2,buttonContainer.getLayoutParams().height);
			params1.setMargins(0, 0, SdkUtils.dpToPx(getActivity(),10), 0);
			buttonContainer.setLayoutParams(params1);
			
			friendListView.setLayoutParams(new LinearLayout.LayoutParams(sw/2,friendListView.getLayoutParams().height));
			friendContainer.setLayoutParams(new LinearLayout.LayoutParams(sw/2,friendContainer.getLayoutParams().height));
		}

		Button shareButton = (Button) rootView.findViewById(SdkUtils.getResourceId(context,"id_btn_share"));
		// Uses the same isSessionEmpty test as the hint to pick the label.
		shareButton.setText(!SdkUtils.isSessionEmpty() ? "Send" : "Gửi");
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ids are gathered in selection order; with nothing picked, share is still called
				// with an empty list.
				List selectedIds = new ArrayList();
				for(int i = 0; i < selectedFriends.size(); i++){
					selectedIds.add(((FriendInfo)selectedFriends.get(i)).getId());
				}
				FacebookManager.getInstance().share(null, selectedIds);
			}
		});
	}
	
	public static FriendListFragment getInstance(){
		if(instance == null){
			instance = new FriendListFragment();
		}
		return instance;
	}
	
	public ArrayList getSelectedFriends(){
		return this.selectedFriends;
	}
	
	
	/**
	 * An already-picked name is ignored. Otherwise the first friend in the full list whose name
	 * matches exactly is added and the text is rewritten. A name with no match changes nothing.
	 */
	public void selectFriend(String friendName){
		if(isSelected(friendName)){
			return;
		}
		
		for(int i = 0; i < friends.size(); i++){
			if(((FriendInfo)this.friends.get(i)).getName().equals(friendName)){
				this.selectedFriends.add(friends.get(i));
				selectedNamesView.setText(buildSelectedNames());
				break;
			}
		}
	}
	
	public void deselectFriend(String friendName){
		if(!isSelected(friendName)){
			return;
		}
		// The loop has no break, so every friend sharing the name is removed, each through remove,
		// which drops the first equal entry.
		for(int i = 0; i < friends.size(); i++){
			if(((FriendInfo)this.friends.get(i)).getName().equals(friendName)){
				this.selectedFriends.remove(friends.get(i));
				selectedNamesView.setText(buildSelectedNames());
			}
		}
	}	
	
	/**
	 * Joins names with ";" and no trailing separator: Anna, Bo, Cy gives "Anna;Bo;Cy". An empty
	 * selection gives "".
	 */
	private String buildSelectedNames(){
		String selectedNameList = "";
		
		for(int i = 0; i < selectedFriends.size(); i++){
			if(i < selectedFriends.size() - 1){
				selectedNameList += ((FriendInfo)selectedFriends.get(i)).getName() + ";";
			}else{
				selectedNameList += ((FriendInfo)selectedFriends.get(i)).getName();
			}
		}
		
		return selectedNameList;
	}

	/**
	 * Exact, case-sensitive name comparison, the same rule selectFriend uses, so the same name
	 * cannot be picked twice.
	 */
	private boolean isSelected(String friendName){
		for(int i = 0; i < selectedFriends.size(); i ++){
			if(((FriendInfo)selectedFriends.get(i)).getName().contentEquals(friendName)){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Case-insensitive substring match that keeps the original order; "an" matches both "Anna" and
	 * "Ryan".
	 */
	private ArrayList filterFriends(String keyword){
		ArrayList filteredList = new ArrayList();
		for(int i = 0; i < friends.size(); i++){
			if(((FriendInfo)friends.get(i)).getName().toLowerCase().contains(keyword.toLowerCase())){
				filteredList.add(friends.get(i));
			}
		}
		return filteredList;
	}
}
