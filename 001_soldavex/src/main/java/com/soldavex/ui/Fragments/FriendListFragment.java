package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.storage.UserManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.FriendListAdapter;
import com.soldavex.social.FacebookManager;
import com.soldavex.social.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick Facebook friends by name and share a message that tags them. The static
 * instance is the fragment whose view was created last.
 */
@SuppressLint("NewApi")
public class FriendListFragment extends BaseFragment implements OnClickListener {

    private ListView friendListView;
    /**
     * friends is the full list, filteredFriends the current search result. selectedFriends holds
     * Friend objects taken from friends, in the order they were picked.
     */
    private ArrayList friends = new ArrayList();
    private ArrayList filteredFriends = new ArrayList();
    private FriendListAdapter friendAdapter;
    private static FriendListFragment instance;
    private ArrayList selectedFriends = new ArrayList();

    private TextView selectedNamesView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_friendlist_layout"), null);

        instance = this;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the joined names after a resume. When nothing is selected, the text is left
        // alone so the hint stays visible.
        if (selectedFriends != null && selectedFriends.size() > 0) {
            selectedNamesView.setText(joinSelectedNames());
        }
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void initViews() {
        // friends is replaced with the list from FacebookManager. Search, select and deselect all
        // look up names in this list.
        friends = FacebookManager.getInstance().getFriends();

        friendListView = (ListView) rootView.findViewById(SdkUtils.getResourceId(context, "id_list"));
        friendAdapter = new FriendListAdapter(getActivity(), friends);
        friendListView.setAdapter(friendAdapter);

        TextView titleView = (TextView) rootView.findViewById(SdkUtils.getResourceId(context, "id_text_Title"));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(!SdkUtils.isSessionEmpty() ? "Friend Lists" : "Danh sách bạn bè ");
        SearchView searchView = (SearchView) rootView.findViewById(SdkUtils.getResourceId(context,
                "id_searchView1"));
        searchView.setOnQueryTextListener(new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hides the keyboard on submit. Returning false leaves the default submit handling
                // in place.
                InputMethodManager imm = (InputMethodManager) SoldaVex.getInstance().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change builds a new list and adapter. An empty query matches every friend,
                // because contains("") is always true.
                filteredFriends = filterFriends(newText);
                friendAdapter = new FriendListAdapter(getActivity(), filteredFriends);
                friendListView.setAdapter(friendAdapter);
                return false;
            }
        });
        selectedNamesView = (TextView) rootView.findViewById(SdkUtils.getResourceId(context, "id_edit_namelist"));
        selectedNamesView.setMovementMethod(ScrollingMovementMethod.getInstance());
        selectedNamesView.setHint(!SdkUtils.isSessionEmpty() ? "Please pick who you want to send"
                : "Vui lòng chọn người bạn muốn chia sẻ");

        ImageView shareImage = (ImageView) rootView.findViewById(SdkUtils.getResourceId(context, "id_btn_share"));
        shareImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tags are friend ids in selection order. With nothing selected, an empty list is
                // passed.
                List tagFriends = new ArrayList();
                for (int i = 0; i < selectedFriends.size(); i++) {
                    tagFriends.add(((Friend) selectedFriends.get(i)).getId());
                }
                FacebookManager.getInstance().shareWithTags(!SdkUtils.isSessionEmpty() ? "Come and play game with me!" : "Hãy đến và chơi game cùng tôi nào!", tagFriends);
            }
        });

        ImageView imgLangEn = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_img_lang_en"));
        ImageView imgLangVi = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_img_lang_vi"));
        imgLangEn.setOnClickListener(this);
        imgLangVi.setOnClickListener(this);

    }

    /**
     * Returns the last instance that created a view. A bare fragment is created only when none
     * exists yet.
     */
    public static FriendListFragment getInstance() {
        if (instance == null) {
            instance = new FriendListFragment();
        }

        return instance;
    }

    public ArrayList getSelectedFriends() {
        return selectedFriends;
    }

    /**
     * Friends are matched by name. A name already selected is ignored. If two friends share a
     * name, only the first match is added.
     */
    public void selectFriend(String name) {

        if (isSelected(name)) {
            return;
        }

        for (int i = 0; i < friends.size(); i++) {
            if (((Friend) friends.get(i)).getName().equals(name)) {
                selectedFriends.add(friends.get(i));
                selectedNamesView.setText(joinSelectedNames());
                break;
            }

        }
    }

    /**
     * With no break, every friend carrying this name is removed, not just the first.
     */
    public void deselectFriend(String name) {

        if (!isSelected(name)) {
            return;
        }

        for (int i = 0; i < friends.size(); i++) {
            if (((Friend) friends.get(i)).getName().equals(name)) {
                selectedFriends.remove(friends.get(i));
                selectedNamesView.setText(joinSelectedNames());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
            refreshLanguage();
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
            refreshLanguage();
        }
    }

    private void refreshLanguage() {
        SoldaVex.getInstance().updateLocale(this);
    }

    /**
     * Every name, the last included, is followed by ";". For Ann then Bob this gives "Ann;Bob;".
     * An empty selection gives "".
     */
    private String joinSelectedNames() {
        String names = "";
        for (int i = 0; i < selectedFriends.size(); i++) {
            if (i <= selectedFriends.size() - 1) {
                names += ((Friend) selectedFriends.get(i)).getName() + ";";
            } else {
                names += ((Friend) selectedFriends.get(i)).getName();
            }
        }

        return names;
    }

    private boolean isSelected(String name) {

        for (int i = 0; i < selectedFriends.size(); i++) {
            if (((Friend) selectedFriends.get(i)).getName().contentEquals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-insensitive substring match on the name. For example, "an" matches both "Ann" and
     * "Dan".
     */
    private ArrayList filterFriends(String key) {

        ArrayList filteredFriends = new ArrayList();

        for (int i = 0; i < friends.size(); i++) {
            if (((Friend) (friends.get(i))).getName().toLowerCase().contains(key.toLowerCase())) {
                filteredFriends.add(friends.get(i));
            }
        }

        return filteredFriends;
    }

}
