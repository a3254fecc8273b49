// Stand-in for the Facebook Android SDK 3.x class Request: a graph request answered from
// StandInData. GET "/me/taggable_friends" lists the friends, POST "/me/feed" records a post.
// The answer reaches the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Returns nothing and makes no network call, while the SDK's executeAsync returns its
     * RequestAsyncTask; here the answer is built on the main thread when the posted task runs.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = new Response(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Null (an error) unless the session is open with the current user's token and holds the
     * permission the path needs, or for a path this stand-in does not serve.
     */
    private GraphObject answer() {
        if (session == null || !session.isOpened() || !StandInData.getAccessToken().equals(session.getAccessToken())) {
            return null;
        }
        try {
            if (httpMethod == HttpMethod.GET && "/me/taggable_friends".equals(graphPath)
                    && session.getPermissions().contains("user_friends")) {
                JSONArray data = new JSONArray();
                for (StandInData.Friend friend : StandInData.getFriends()) {
                    JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", friend.pictureUrl));
                    data.put(new JSONObject().put("id", friend.id).put("name", friend.name).put("picture", picture));
                }
                return new GraphObject(new JSONObject().put("data", data));
            }
            if (httpMethod == HttpMethod.POST && "/me/feed".equals(graphPath)
                    && session.getPermissions().contains("publish_actions")) {
                StandInData.Post post = StandInData.addPost(parameters.getString("message"), parameters.getString("tags"),
                        parameters.getString("link"), parameters.getString("place"));
                return new GraphObject(new JSONObject().put("id", post.id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
