package com.soldavex.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;
import com.soldavex.social.Friend;
import com.soldavex.ui.Fragments.FriendListFragment;

import java.util.ArrayList;

/**
 * One checkbox row per Friend. Checked states are static, so every instance shares them, and the
 * newest adapter replaces instance.
 */
public class FriendListAdapter extends ArrayAdapter {
    private Activity activity;

    private ArrayList friends = new ArrayList();

    private static ArrayList checkedStates;

    private static FriendListAdapter instance;
    public FriendListAdapter(final Activity activity, final ArrayList friends) {
        super(activity, android.R.layout.simple_list_item_1);

        this.activity = activity;
        this.friends = friends;
        instance = this;
        // For an empty list, checkedStates is not recreated and keeps whatever it held before.
        if (friends.size() > 0) {
            checkedStates = new ArrayList();

            syncCheckedState(friends);
        }
    }

    /**
     * Runs on a worker thread, so getView may run before the states are filled. Friends whose name
     * matches one selected in FriendListFragment get marked.
     */
    private void syncCheckedState(final ArrayList friendList) {
        SdkUtils.showProgress(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fill every slot with false first, so set(j) below always has an index to write.
                for (int j = 0; j < friendList.size(); j++) {
                    checkedStates.add(false);
                }

                ArrayList<Friend> selectedFriends = FriendListFragment.getInstance().getSelectedFriends();
                for (int i = 0; i < selectedFriends.size(); i++) {
                    for (int j = 0; j < friendList.size(); j++) {
                        // Matching is by name, so all friends sharing a selected name get checked.
                        if (((Friend) friendList.get(j)).getName().equals(selectedFriends.get(i).getName())) {

                            // defensive to avoid index out of bounds
                            if (j >= checkedStates.size()) {
                                return;
                            }
                            checkedStates.set(j, true);
                        }
                    }
                }
                SdkUtils.dismissProgress();
            }
        }).start();
    }

    @Override
    public int getCount() {
        if (friends != null) {
            return friends.size();
        } else {
            return 0;
        }
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        row = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_friendlist_row"),null);

        TextView title = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_id_username"));
        title.setText(((Friend)friends.get(position)).getName());

        final ImageView icon = (ImageView) row.findViewById(SdkUtils.getResourceId(activity, "id_icon"));
        if (((Friend)friends.get(position)).getPicture() != null) {
            icon.setImageDrawable(((Friend)friends.get(position)).getPicture());
        }

        final CheckBox checkBox = (CheckBox) row.findViewById(SdkUtils.getResourceId(activity, "id_checkbox"));
        // States may still be loading. Rows past the filled range show unchecked.
        if (position < checkedStates.size()) {
            checkBox.setChecked((boolean) checkedStates.get(position));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored state and mirrors it into the fragment's selection by name.
                if ((boolean) checkedStates.get(position)) {
                    checkBox.setChecked(false);
                    checkedStates.set(position, false);
                    FriendListFragment.getInstance().deselectFriend(((Friend) friends.get(position)).getName());
                } else {
                    checkBox.setChecked(true);
                    checkedStates.set(position, true);
                    FriendListFragment.getInstance().selectFriend(((Friend) friends.get(position)).getName());
                }
            }
        });
        return row;
    }
}
