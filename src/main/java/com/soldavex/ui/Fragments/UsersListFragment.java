/*
 * Lists the usernames of all saved sessions, building the list from the JSON session strings
 * returned by SdkUtils.getSessions. When there are no saved sessions, it also pushes a
 * LoginFragment into the fragment container. The static instance set in onCreateView lets
 * isShowing report whether the most recently created list is currently on screen.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.soldavex.model.UserListAdapter;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersListFragment extends BaseFragment {
    public static final String TAG = UsersListFragment.class.getSimpleName();

    private static UsersListFragment instance = null;
    private ListView listView;
    /**
     * Static and rebuilt from scratch on each initViews call, so it always reflects the sessions
     * that were read last.
     */
    private static ArrayList usernames;
    private IGTextView captionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the dialog title when this fragment is shown as a dialog; the window feature
            // has to be requested before content is added.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        instance = this;

        // Inflates with no parent, so layout parameters on the layout's root element are not
        // applied against a container.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_users_list_layout"), null);
        return rootView;
    }
    @Override
    protected void onSetup() {

    }

    protected void initViews(){

        usernames = new ArrayList();
        ArrayList whoWantLiveSessions =  SdkUtils.getSessions();
        // With no saved sessions, the login screen replaces the container and goes onto the back
        // stack; the rest of this method still runs and builds an empty list.
        if (whoWantLiveSessions.isEmpty()) {
            LoginFragment loginFragment = new LoginFragment();
            android.app.FragmentManager fragmentManager = getFragmentManager();
            android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), loginFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        try {
            for(int i=0; i < whoWantLiveSessions.size(); i++ )
            {
                // Each entry is cast to String and parsed as JSON. A malformed entry or one
                // missing "username" ends the loop, keeping the names gathered before it.
                JSONObject sessionJson = new JSONObject((String) whoWantLiveSessions.get(i));
                usernames.add(sessionJson.getString("username"));
            }
        } catch (JSONException exception){
            exception.printStackTrace();
        }

        captionText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        // The text choice here is the reverse of UserInfoFragment: the first text is used when
        // isSessionEmpty() returns true.
        captionText.setText(SdkUtils.isSessionEmpty() ? "Danh Sách Tài Khoản" : "Accounts List");
        listView = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_listUsers"));
        final UserListAdapter userListAdapter = new UserListAdapter(getActivity(), usernames,
            SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_delete"));
        listView.setAdapter(userListAdapter);

    }

    public static boolean isShowing() {

        if (instance == null) {
            return false;
        } else {
            // Returns true only if the last created instance is attached and not in the middle of
            // being removed.
            return instance.isAdded() && !instance.isRemoving();
        }
    }

}
