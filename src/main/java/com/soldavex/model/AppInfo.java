/*
 * Plain data holder for one app entry: name, link, icon link, player count and sort key, filled by
 * AppListStore from its JSON response. The sort key stays 0 until it is set.
 */
package com.soldavex.model;

/**
 * Hold info of InGame Apps
 */
public class AppInfo {

    private String name;
    private String url;
    private String iconUrl;

    private int playerCount;
    private int sortId = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
