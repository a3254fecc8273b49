package com.soldavex.facebook;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    protected static final String TAG = FacebookManager.class.getSimpleName();
    private static FacebookManager instance;
    private AccessToken accessToken = null;
    private String[] permissions = {"public_profile", "user_friends", "email", "publish_actions"};
    private String appUrl = "https://play.google.com/store/apps/details?id=";
    // 0 = check session, 1 = login, 2 = friend list, 3 = share
    private int pendingAction = -1;
    private String message;
    private boolean friendsRequested = false;
    private ArrayList<FriendInfo> friends;
    private ResponseHandler authParams;
    private List pendingTags;
    private LoginCallback callback = new LoginCallback();

    public void init() {
        authParams = new ResponseHandler();
        friends = new ArrayList<>();
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    private void openSession() {
        Session fbActiveSession = Session.getActiveSession();

        if (null == fbActiveSession || !fbActiveSession.isOpened()) {
            Log.i("Facebook", "session 000000000");
            fbActiveSession = new Session.Builder(SoldaVex.getInstance().getContext()).build();
            Session.setActiveSession(fbActiveSession);
            Log.i("Facebook", "isOpen: " + fbActiveSession.isOpened());
            if (!fbActiveSession.isOpened()) {

                Log.i("Facebook", "session 22222222 " + SoldaVex.getInstance().getContext().getClass().getSimpleName());
                Session.OpenRequest openRequest = new Session.OpenRequest(SoldaVex.getInstance().getContext());
                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                openRequest.setCallback(null);
                openRequest.setPermissions(permissions);
                fbActiveSession.openForPublish(openRequest);
            }
            // A login still under way is finished by onActivityResult2, which goes on from there.
            if (fbActiveSession.isOpened()) {
                callback.onRequestDone(fbActiveSession.getAccessToken());
            }
        } else {
            callback.onRequestDone(fbActiveSession.getAccessToken());
        }
    }

    public void login() {
        pendingAction = 1;
        openSession();
        SdkApiClient.getInstance().getGame(authParams.getDispatchListener(), authParams.getErrorDialogListener());
    }

    public void checkSession() {
        pendingAction = 0;
        if (!isSessionOpen()) {
            Log.i("Facebook", "session invalid");
            openSession();
        } else {
            Log.i("Facebook", "session valid");
            callback.onRequestDone(Session.getActiveSession().getAccessToken());
        }
    }


    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        Log.i("Facebook", "session AuthorizeCallback");
        if (null != Session.getActiveSession()) {
            Session.getActiveSession().onActivityResult(SoldaVex.getInstance().getContext(), requestCode, resultCode, data);
        }
        Session session = Session.getActiveSession();
        if (session == null || session.getState().isClosed()) {
            Log.i("Facebook", "session AuthorizeCallback 0000000");
            session = new Session.Builder(SoldaVex.getInstance().getContext()).build();
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            Log.i("Facebook", "session AuthorizeCallback 111111111111");
            Session.openActiveSession(SoldaVex.getInstance().getContext(), true, new Session.StatusCallback() {
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        Log.i("Facebook", "session AuthorizeCallback 222222222");
                        callback.onRequestDone(session.getAccessToken());
                    }
                }
            });
        }
    }

    public void getFriendList() {
        pendingAction = 2;
        if ((isSessionOpen() && friends.size() > 0) || friendsRequested) {
            JSONArray jsonArray = new JSONArray();
            JSONObject returnFriends = new JSONObject();
            try {
                for (int i = 0; i < friends.size(); i++) {
                    String id = friends.get(i).getId();
                    String name = friends.get(i).getName();
                    String picture = friends.get(i).getPictureUrl();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("picture", picture);
                    jsonArray.put(jsonObject);
                }
                returnFriends = new JSONObject();
                returnFriends.putOpt("datas", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SoldaVex.getInstance().getListener().GetFriendListSuccessListener(returnFriends);
        } else if (isSessionOpen()) {
            fetchFriends();
            SdkUtils.showProgress(SoldaVex.getInstance().getContext());
        } else {
            openSession();
        }
    }

    public ArrayList<FriendInfo> getFriends() {
        return friends;
    }

    private void fetchFriends() {
        //--- get list of friend
        Log.i(TAG, "Get friend lists");
        Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        params.putString("pretty", "0");
        params.putString("limit", "10000");
        if (session != null && session.getState() != null && session.getState().isOpened()) {
            Request frequest = new Request(session, "/me/taggable_friends", params, HttpMethod.GET, new Request.Callback() {

                @Override
                public void onCompleted(Response response) {
                    GraphObject obj = response.getGraphObject();
                    if (obj != null) {
                        JSONObject jsonObject = obj.getInnerJSONObject();
                        parseFriends(jsonObject);
                        callback.onLoginSuccess();
                    } else {
                        SdkUtils.dismissProgress();
                    }
                }

            });
            frequest.executeAsync();
        }
    }

    private void parseFriends(JSONObject response) {
        int i;
        try {
            if (friends.size() > 0) {
                friends = new ArrayList<>();
            }
            JSONArray jsonArray = response.getJSONArray("data");
            for (i = 0; i < jsonArray.length(); i++) {
                FriendInfo f = new FriendInfo();
                String id = jsonArray.getJSONObject(i).getString("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                String picture = jsonArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
                f.setId(id);
                f.setName(name);
                f.setPictureUrl(picture);
                friends.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void postWithTags(final String feedMessage, final List tags) {
        SdkUtils.showProgress(SoldaVex.getInstance().getContext());
        SoldaVex.getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                String selectedTags = "";
                for (int i = 0; i < (null == tags ? 0 : tags.size()); i++) {
                    if (i < tags.size() - 1) {
                        selectedTags = selectedTags + tags.get(i) + ",";
                    } else {
                        selectedTags = selectedTags + tags.get(i);
                    }
                }
                postFeed(feedMessage, selectedTags);
            }
        });
    }

    private void postFeed(final String feedMessage, final String tags) {
        if (!hasPublishPermission()) {
            Log.e(TAG, "Session don't have publishPermission");
        }
        final Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        params.putString("message", feedMessage);
        params.putString("link", appUrl + SoldaVex.getInstance().getContext().getPackageName());
        params.putString("tags", tags);
        params.putString("place", "904590869569829");
        if (session.getState() != null && session.getState().isOpened()) {
            Request frequest = new Request(session, "/me/feed", params, HttpMethod.POST, new Request.Callback() {
                public void onCompleted(Response response) {
                    SdkUtils.dismissProgress();
                    GraphObject obj = response.getGraphObject();
                    if (obj != null) {
                        JSONObject res = obj.getInnerJSONObject();
                        try {
                            if (!TextUtils.isEmpty(res.getString("id"))) {
                                Log.i(TAG, "post completed");

                                SoldaVex.getInstance().getListener().InviteFriendSuccessListener(new ArrayList<String>(Arrays.asList(tags.split(","))));
                                callback.finishIfNeeded();
                                SdkUtils.showToast(SoldaVex.getInstance().getContext(), !SdkUtils.isSessionEmpty() ? "Sent successfully!":"Đã gửi thành công!");
                            } else {
                                Log.e(TAG, "Post failed with error with message : " + obj.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            frequest.executeAsync();
        }

    }

    public void share(String message, List tags) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        if (pendingAction != 1) {
            pendingAction = 3;
        }
        if (isSessionOpen()) {
            this.postWithTags(this.message, tags);
        } else {
            pendingTags = tags;
            openSession();
        }
    }
    public void showFriendsUi() {
        int fragmentFacebookId = SdkUtils.getResourceId(SoldaVex.getInstance().getContext(), "id_fragment_container");
        boolean hasFragmentContainer = SoldaVex.getInstance().getContext().findViewById(fragmentFacebookId) != null;

        if (hasFragmentContainer) {
            FriendListFragment friendListFragment = new FriendListFragment();
            final FragmentManager fragmentManager = SoldaVex.getInstance().getContext().getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(SdkUtils.getResourceId(SoldaVex.getInstance().getContext(), "id_fragment_container"), friendListFragment).commit();
        } else {
            SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(), AdditionalServicesActivity.class);
        }
    }

    private boolean isSessionOpen() {
        return null != Session.getActiveSession() ? Session.getActiveSession().getState().isOpened() : false;
    }


    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private class LoginCallback {

        public void onLoginSuccess() {
            SdkUtils.dismissProgress();
            friendsRequested = true;
            if (pendingAction == 1) {
                showFriendsUi();
            } else {
                getFriendList();
            }
            }

        public void finishIfNeeded() {
            if(!SoldaVex.getInstance().getContext().isTaskRoot()) {
                if (pendingAction == 1) {
                    SoldaVex.getInstance().getContext().finish();
                }
            }
        }

        public void onRequestDone(String accessToken) {
            if (pendingAction == 0) {
                SdkApiClient.getInstance().facebookLogin(accessToken, authParams.getDispatchListener(), authParams.getErrorDialogListener());
            } else if (pendingAction == 1 || pendingAction == 2) {
                fetchFriends();
            } else if (pendingAction == 3) {
                share(message,pendingTags);
            }
            SdkUtils.showProgress(SoldaVex.getInstance().getContext());
        }
    }

}
