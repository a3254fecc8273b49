/*
 * Keeps a list of AppInfo entries that parseApps rebuilds from a server JSON response and getApps
 * returns. Callers usually go through getInstance, which creates one shared store on first use,
 * though the public constructor can still make separate copies.
 */
package com.soldavex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListStore {

    private ArrayList<AppInfo> apps = null;
    private static AppListStore instance = null;

    public AppListStore() {
        apps = new ArrayList<AppInfo>();
    }

    /**
     * Creates the store on the first call and returns that same object on every later call.
     */
    public static AppListStore getInstance() {
        if (instance == null) {
            instance = new AppListStore();
        }
        return instance;
    }

    /**
     * Parse apps from a json response
     * @param response json response
     */
    public void parseApps(JSONObject response) {
        // The old list is replaced before parsing, so a response without "datas" leaves an empty
        // list rather than the previous apps.
        apps = new ArrayList<AppInfo>();
        if (response.has("datas")) {
            try {
                JSONArray arr = response.getJSONArray("datas");
                String name = "";
                String appUrl = "";
                String iconUrl = "";
                int playerCount = 0;
                int sortId = 0;
                // Each element must carry name, appUrl, iconUrl, view and sortId; the "view"
                // number becomes the player count.
                for(int i = 0; i < arr.length(); i++){
                    name = ((JSONObject)arr.get(i)).getString("name");
                    appUrl = ((JSONObject)arr.get(i)).getString("appUrl");
                    iconUrl = ((JSONObject)arr.get(i)).getString("iconUrl");
                    playerCount = ((JSONObject)arr.get(i)).getInt("view");
                    sortId = ((JSONObject)arr.get(i)).getInt("sortId");
                    AppInfo newInfo = new AppInfo();
                    newInfo.setName(name);
                    newInfo.setUrl(appUrl);
                    newInfo.setIconUrl(iconUrl);
                    newInfo.setPlayerCount(playerCount);
                    newInfo.setSortId(sortId);
                    apps.add(newInfo);

                }
            } catch (JSONException e) {
                // A missing key or wrong type ends the loop, but entries added before it stay in
                // the list; for example, a bad third element leaves two apps.
                e.printStackTrace();
            }
        }

    }

    public ArrayList<AppInfo> getApps() {
        return apps;
    }
}
