// Not a Facebook SDK class: the data the Facebook stand-in answers from (the signed-in user, whose
// id gives the access token, and the user's friends) and the posts it recorded. Tests and the
// example game set and read it.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandInData {
    public static final String DEFAULT_USER_ID = "100001";
    public static final String DEFAULT_USER_NAME = "Test Player";

    public static final class Friend {
        public final String id;
        public final String name;
        public final String pictureUrl;

        Friend(String id, String name, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.pictureUrl = pictureUrl;
        }
    }

    /** A post made to "/me/feed"; tagIds are the comma-separated "tags" parameter split up. */
    public static final class Post {
        public final String id;
        public final String message;
        public final List<String> tagIds;
        public final String link;
        public final String place;

        Post(String id, String message, List<String> tagIds, String link, String place) {
            this.id = id;
            this.message = message;
            this.tagIds = tagIds;
            this.link = link;
            this.place = place;
        }
    }

    private static String userId = DEFAULT_USER_ID;
    private static String userName = DEFAULT_USER_NAME;
    private static final List<Friend> friends = new ArrayList<>();
    private static final List<Post> posts = new ArrayList<>();

    private StandInData() {
    }

    public static void setUser(String id, String name) {
        userId = id;
        userName = name;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getAccessToken() {
        return "fbtoken-" + userId;
    }

    public static void addFriend(String id, String name, String pictureUrl) {
        friends.add(new Friend(id, name, pictureUrl));
    }

    public static List<Friend> getFriends() {
        return Collections.unmodifiableList(new ArrayList<>(friends));
    }

    public static List<Post> getPosts() {
        return Collections.unmodifiableList(new ArrayList<>(posts));
    }

    /** Back to the default user with no friends and no posts, and no active Session. */
    public static void reset() {
        setUser(DEFAULT_USER_ID, DEFAULT_USER_NAME);
        friends.clear();
        posts.clear();
        Session.setActiveSession(null);
    }

    static Post addPost(String message, String tags, String link, String place) {
        List<String> tagIds = tags == null || tags.isEmpty()
                ? Collections.<String>emptyList() : Collections.unmodifiableList(Arrays.asList(tags.split(",")));
        Post post = new Post(String.valueOf(posts.size() + 1), message, tagIds, link, place);
        posts.add(post);
        return post;
    }
}
