package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.soldavex.util.SdkUtils;
import com.soldavex.model.AccountAdapter;
import com.soldavex.widget.IGTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the usernames of saved sessions so the user can pick an account.
 */
public class UsersListFragment extends BaseFragment {

    private static final String TAG = UsersListFragment.class.getSimpleName();

    private ListView userListView;
    /**
     * The static usernames list is rebuilt from scratch on every initViews.
     */
    private static ArrayList usernames;
    private static UsersListFragment instance = null;
    private IGTextView captionView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        instance = this;
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_users_list_layout"), null);

        return rootView;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initViews() {

        usernames = new ArrayList();
        ArrayList sessions = SdkUtils.getSessions();

        // With no saved sessions, the login-method screen replaces this one and the change is
        // added to the back stack. The rest of initViews still runs, with an empty list.
        if (sessions.isEmpty()) {
            ChooseLoginMethodFragment chooseLoginMethodFragment = new ChooseLoginMethodFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"),
                    chooseLoginMethodFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        try {

            // Each session is a JSON string with a "username" field. A parse error ends the loop
            // and keeps the names read before it.
            for (int i = 0; i < sessions.size(); i++) {
                JSONObject session = new JSONObject((String) sessions.get(i));
                usernames.add(session.getString("username"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        captionView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Please select an account" : "Vui lòng chọn tài khoản");
        userListView = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_listUsers"));
        AccountAdapter userAdapter = new AccountAdapter(getActivity(), usernames, SdkUtils.getResourceId(getActivity(),
                "drawable_ingame_img_delete"));
        userListView.setAdapter(userAdapter);
    }

    /**
     * True only while the last created instance is attached and not being removed. It is false
     * before any view has been created.
     */
    public static boolean isShowing() {

        if (instance == null) {
            return false;
        } else {
            return instance.isAdded() && !instance.isRemoving();
        }
    }

}
