/*
 * Shows friends with name, picture and checkbox, and mirrors each check into FriendListFragment's
 * selection. A static checkedStates list holds one Boolean per friend and is filled on a
 * background thread at construction. Friends whose names match the fragment's selected friends are
 * set to true. getView reads this list, and row clicks toggle it and call selectFriend or
 * deselectFriend.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soldavex.facebook.FriendInfo;
import com.soldavex.manager.VolleyHelper;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class FriendListAdapter extends ArrayAdapter{
	private ArrayList friends=new ArrayList();
	private Activity activity;
	private static FriendListAdapter instance;
	/**
	 * Static, so it is shared by all instances and replaced by each adapter built with a non-empty
	 * list; an empty list leaves it as it was.
	 */
	private static ArrayList checkedStates;
	public FriendListAdapter(Activity activity, ArrayList friends) {
		super(activity, android.R.layout.simple_list_item_1);
		this.activity=activity;
		this.friends=friends;
		instance=this;
		if(friends.size()>0){
			checkedStates=new ArrayList();
			markCheckedFriends(friends);
		}
	}
	// Pre-checks friends already selected in the fragment, on a background thread
	private void markCheckedFriends(final ArrayList friendList) {
		// Matching is by name, so two friends with the same name are both checked. The worker
		// first appends one false per friend and then sets the matches, so getView can run before
		// the list is full.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<friendList.size();i++){
					checkedStates.add(false);
				}
				ArrayList list=FriendListFragment.getInstance().getSelectedFriends();
				for(int i=0;i<list.size();i++){
					for(int j=0;j<friendList.size();j++){
						if(((FriendInfo)friendList.get(j)).getName().equals(((FriendInfo)list.get(i)).getName())){
							if(j<checkedStates.size()){
								checkedStates.set(j, true);						
							}else{
								return;
							}
						}
					}
				}				
			}
		}).start();
	}
	@Override
	public int getCount() {
		if(friends!=null){
			return friends.size();
		}		
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View row = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_friendlist_row"), null);
		TextView username=  (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_id_username"));
		username.setText(((FriendInfo)friends.get(position)).getName());
		NetworkImageView icon= (NetworkImageView)row.findViewById(SdkUtils.getResourceId(activity, "id_icon"));
		icon.setImageUrl(((FriendInfo)friends.get(position)).getPictureUrl(), VolleyHelper.getImageLoader());
		final CheckBox checkBox=(CheckBox)row.findViewById(SdkUtils.getResourceId(activity, "id_checkbox"));
		// getView reads an entry only when position is within the list's current size; otherwise
		// the checkbox is left unset.
		if(position<checkedStates.size()){
			checkBox.setChecked((Boolean)checkedStates.get(position));
		}	
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Boolean)checkedStates.get(position)){
					checkBox.setChecked(false);
					checkedStates.set(position, false);
					FriendListFragment.getInstance().deselectFriend(((FriendInfo)friends.get(position)).getName());
				}else{
					checkBox.setChecked(true);
					checkedStates.set(position, true);
					FriendListFragment.getInstance().selectFriend(((FriendInfo)friends.get(position)).getName());
				}
			}
		});
		return row;
	}
}
