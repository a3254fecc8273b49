/*
 * Drives a login through the Facebook Android SDK and then runs one deferred action: a backend
 * login, opening the services screen for invites, handing the taggable-friend list to the SDK
 * listener, or posting a tagged message to the feed. Each public entry point sets pendingAction
 * and, if the session is not open, starts the authorize dialog, whose onComplete routes back
 * through LoginCallback.onAccessToken to dispatch on that value. Friend fetches fill the static
 * friends list, after which onLoginCompleted either opens the services activity or reports the
 * list. init must run before any entry point, and the host activity must forward onActivityResult.
 */
package com.soldavex.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.common.Constants;
import com.soldavex.facebook.FriendInfo;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.AdditionalServicesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	protected static final String TAG = FacebookManager.class.getSimpleName();

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static FacebookManager instance = null;

	private Facebook facebook;
	private AccessToken accessToken = null;
	/**
	 * Requested together in the one authorize call; hasPublishPermission later checks the session
	 * for "publish_actions" from this set.
	 */
	private String[] permissions = new String[] { "public_profile",
			"user_friends", "email", "publish_actions" };
	/**
	 * Raw list holding FriendInfo objects filled by parseFriends; init replaces it with a new
	 * empty list, dropping any cached friends.
	 */
	private static ArrayList friends;
	/**
	 * Joined with the app's package name to form the link attached to every feed post.
	 */
	private String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
	private SessionResponseHandler listener;
	private LoginCallback loginCallback = new LoginCallback();
	
	// 0 = login, 1 = invite friends, 2 = get friend list, 3 = share
	private int pendingAction = -1;
	/**
	 * Saved only when shareWithTags must log in first; onAccessToken replays them when
	 * pendingAction is 3.
	 */
	private String pendingMessage;
	private List pendingTags;
	
	/**
	 * Set once a friend fetch completes, so getFriendList can report even an empty result instead
	 * of fetching again.
	 */
	private boolean friendListReady = false;
	
	/**
	 * Receives the token after login and the result of the friend fetch, choosing the next step
	 * from pendingAction.
	 */
	private class LoginCallback {
		public void onLoginCompleted() {
			SdkUtils.dismissProgress();
			friendListReady = true;
			// Only the invite action opens the services screen; any other value reports the list,
			// and getFriendList then sets pendingAction to 2.
			if(pendingAction == 1) {
				openServicesActivity();
			} else {
				getFriendList();
			}			
		}
		
		public void closeActivity() {
			// Finishes the current activity only for the invite action and only when it is not the
			// task root, so the root screen is kept.
			if(!SoldaVex.getInstance().getContext().isTaskRoot() && pendingAction == 1) {
				SoldaVex.getInstance().getContext().finish();
			}
		}
		
		/**
		 * The progress indicator is shown after every dispatch; the fetch and post callbacks
		 * dismiss it.
		 */
		public void onAccessToken(String accessToken) {
			if(pendingAction == 0) {
				SdkApiClient.getInstance().facebookLogin(accessToken, listener.createResponseListener(), listener.createDialogErrorListener());
			} else if(pendingAction == 1 || pendingAction == 2) {
				fetchTaggableFriends();
			} else if(pendingAction == 3) {
				shareWithTags(pendingMessage, pendingTags);
			}
			SdkUtils.showProgress(SoldaVex.getInstance().getContext());
		}
	}

	/**
	 * The Facebook object is built once and reused, while the handler and friend list are
	 * recreated on every call.
	 */
	public void init() {
		if (facebook == null) {
			facebook = new Facebook(Utility.getMetadataApplicationId(SoldaVex
					.getInstance().getContext()));
		}

		listener = new SessionResponseHandler();

		friends = new ArrayList<FriendInfo>();
	}

	public static FacebookManager getInstance() {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}
	
	// Invite
	public void inviteFriends() {
		pendingAction = 1;
		if (!isLoggedIn()) {
			login();
		} else {
			// With cached friends the services screen opens at once; an empty list triggers a
			// fetch whose callback opens it.
			if(getFriends().size() == 0) {
				fetchTaggableFriends();
				SdkUtils.showProgress(SoldaVex.getInstance().getContext());
			} else {
				openServicesActivity();
			}
		}
	}

	// Login	
	public void requestLogin() {
		pendingAction = 0;
		if (!isLoggedIn()) {
			login();
		} else {
			// Already logged in, so the dialog is skipped and the existing token is dispatched
			// directly.
			loginCallback.onAccessToken(facebook.getAccessToken());
		}
	}

	// Create login dialog
	private void login() {
		// The result comes back through onActivityResult, authorizeCallback and then
		// dialogListener.
		facebook.authorize(SoldaVex.getInstance().getContext(), permissions, dialogListener);
	}

	// Parse the login result
	private Facebook.DialogListener dialogListener = new Facebook.DialogListener() {

		// Cancel and both error callbacks only log, so the pending action is not run.
		@Override
		public void onCancel() {
			Log.d(TAG, "Facebook login was cancelled ");

		}

		@Override
		public void onComplete(Bundle arg0) {
			loginCallback.onAccessToken(facebook.getAccessToken());
		}

		@Override
		public void onError(DialogError arg0) {
			Log.e(TAG,"Facebook login error with message: " + arg0.getMessage());
		}

		@Override
		public void onFacebookError(FacebookError arg0) {
			Log.e(TAG,"Facebook login error with message: " + arg0.getMessage());
		}

	};

	// When login result received
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host activity's onActivityResult or the dialog listener is never
		// reached.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	private boolean hasPublishPermission() {
		Session session = facebook.getSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	private boolean isLoggedIn() {
		// False when facebook or its session is null, otherwise the session's opened state.
		return facebook != null && facebook.getSession() != null ? facebook
				.getSession().isOpened() : false;
	}

	// Request friend list
	private void fetchTaggableFriends() {
		Log.i(TAG, "Get friend lists");
		Session session = facebook.getSession();

		Bundle params = new Bundle();
		params.putString("pretty", "0");
		// Asks for up to 10000 friends in one page; no further pages are requested.
		params.putString("limit", "10000");

		// The request is sent only for an opened session.
		if (session != null && session.getState() != null
				&& session.getState().isOpened()) {
			new Request(session, "/me/taggable_friends", params, HttpMethod.GET,
					new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							GraphObject go = response.getGraphObject();
							// Without a graph object nothing is parsed and onLoginCompleted is not
							// called.
							// The progress indicator is hidden then.
							if (go != null) {
								JSONObject json = go.getInnerJSONObject();
								parseFriends(json);
								loginCallback.onLoginCompleted();
							} else {
								SdkUtils.dismissProgress();
							}
						}
					}).executeAsync();
		}
	}

	/**
	 * Replaces the friends. An entry missing id, name or picture.data.url throws, which ends the
	 * loop but keeps the entries added before it.
	 */
	private void parseFriends(JSONObject json) {
		// Cleared first, so each parse replaces the previous list rather than appending.
		friends.clear();
		try {
			JSONArray datas = json.getJSONArray("data");
			for (int i = 0; i < datas.length(); i++) {
				FriendInfo f = new FriendInfo();
				String id = datas.getJSONObject(i).getString("id");
				String name = datas.getJSONObject(i).getString("name");
				String picUrl = datas.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
				f.setId(id);
				f.setName(name);
				f.setPictureUrl(picUrl);
				friends.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Get game friends
	public void getFriendList() {
		// Recorded so that a login started from here continues with a friend fetch.
		pendingAction = 2;
		// Reports from the cache when logged in with friends, or once a fetch has completed even
		// if it found none.
		if((isLoggedIn() && friends.size() > 0) || friendListReady) {
			JSONArray datas = new JSONArray();
			JSONObject datasObj = new JSONObject();
			try {				
				for(int i = 0; i < friends.size(); i++) {
					String id = ((FriendInfo) friends.get(i)).getId();
					String name = ((FriendInfo) friends.get(i)).getName();
					String picUrl = ((FriendInfo) friends.get(i)).getPictureUrl();
					
					JSONObject feedObj = new JSONObject();
					feedObj.put("id", id);
					feedObj.put("name", name);
					feedObj.put("picture", picUrl);
					
					datas.put(feedObj);
				}
				// For two friends this yields {"datas":[{"id":…,"name":…,"picture":url},{…}]}; on
				// JSONException the listener still gets the empty object made above.
				datasObj = new JSONObject();
				datasObj.putOpt("datas", datas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SoldaVex.getInstance().getListener().GetFriendListSuccessListener(datasObj);
		} else {
			if(isLoggedIn()) {
				fetchTaggableFriends();
				SdkUtils.showProgress(SoldaVex.getInstance().getContext());
			} else {
				login();
			}
		}		
	}

	public ArrayList getFriends() {
		return friends;
	}

	// Share with tags
	public void shareWithTags(final String message, final List tags) {
		// nếu nhảy vào shareWithTags() từ Invite friends thì k cần set pendingAction nữa
		if(pendingAction != 1) {
			pendingAction = 3;
		}

		if (isLoggedIn()) {
			postWithTags(message, tags);
		} else {
			// Kept so onAccessToken can post them once login finishes.
			pendingMessage = message;
			pendingTags = tags;
			login();
		}
	}

	private void postWithTags(final String message, final List tags) {
		SdkUtils.showProgress(SoldaVex.getInstance().getContext());
		// The tags are joined and the request built on the UI thread of the context activity.
		SoldaVex.getInstance().getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String _tags = "";

				// ["a","b","c"] becomes "a,b,c"; a null or empty list gives "".
				for (int i = 0; tags != null && i < tags.size(); i++) {
					if (i < tags.size() - 1) {
						_tags += tags.get(i) + ",";
					} else {
						_tags += tags.get(i);
					}
				}

				postToFeed(message, _tags);
			}
		});
	}

	private void postToFeed(String message, String tags) {
		// A missing permission is only logged; the post is still attempted.
		if (!hasPublishPermission()) {
			Log.e(TAG, "Session don't have publishPermission");
		}
		Session session = facebook.getSession();
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("link", storeUrlPrefix
				+ SoldaVex.getInstance().getContext().getPackageName());
		params.putString("tags", tags);
		// Fixed place id attached to the post
		params.putString("place", "904590869569829");

		// The post is sent only when the session state is open.
		if (session.getState() != null && session.getState().isOpened()) {
			Request request = new Request(session, "/me/feed", params,
					HttpMethod.POST, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							SdkUtils.dismissProgress();
							GraphObject go = response.getGraphObject();
							if (go != null) {
								JSONObject json = go.getInnerJSONObject();
								try {
									// A non-empty id in the response counts as success, which
									// notifies the listener, may close the activity and shows a
									// toast whose text depends on SdkUtils.isSessionEmpty.
									if (!TextUtils.isEmpty(json
											.getString("id"))) {
										Log.i(TAG, "post completed");	
										SoldaVex.getInstance().getListener().InviteFriendSuccessListener();
										loginCallback.closeActivity();
										SdkUtils.showToast(SoldaVex.getInstance()
												.getContext(), !SdkUtils.isSessionEmpty() ? "Sent successfully!" : "Đã gửi thành công!");
									} else {
										Log.e(TAG,
												"Post failed with error with message : "
														+ go.toString());
									}									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			request.executeAsync();
		}
	}
	
	/**
	 * Open AdditionalServicesActivity
	 */
	public void openServicesActivity() {
		// The target activity receives Constants.SERVICE_ADDITIONAL under the "ingame_service_id"
		// extra.
		Intent intent = new Intent(SoldaVex.getInstance().getContext(), AdditionalServicesActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("ingame_service_id", Constants.SERVICE_ADDITIONAL);			
		intent.putExtras(extras);
		SoldaVex.getInstance().getContext().startActivity(intent);
		
		// The current activity is finished unless it is the task root.
		if(!SoldaVex.getInstance().getContext().isTaskRoot()) {
			SoldaVex.getInstance().getContext().finish();
		}
	}
}
