/*
 * Keeps one shared list of AppInfo games built from a server JSON object. Each call to
 * parseGameList replaces the list and also stores the giftcode URL through SdkUtils. getGameList
 * returns the live list itself.
 */
package com.soldavex.model;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListManager 
{
	private ArrayList games=null;
	private static GameListManager instance=null;
	public GameListManager() 
	{
		games=new ArrayList();
	}
	public static GameListManager getInstance()
	{
		if(instance==null){
			instance=new GameListManager();
		}
		return instance;
	}
	public void parseGameList(JSONObject object)
	{
		games=new ArrayList();
		// Without "datas" the list stays empty. A missing giftcodeUrl also leaves it empty,
		// because that key is read first. A missing key in any entry stops parsing there and keeps
		// the games already added. The player count comes from the "view" key.
		if(object.has("datas")){
			try 
			{
				SdkUtils.setGiftcodeUrl(object.getString("giftcodeUrl"));
				JSONArray gameListArray=object.getJSONArray("datas");
				for(int i=0;i<gameListArray.length();i++)
				{
					String name=((JSONObject)gameListArray.get(i)).getString("name");
					String appUrl=((JSONObject)gameListArray.get(i)).getString("appUrl");
					String iconUrl=((JSONObject)gameListArray.get(i)).getString("iconUrl");
					int playerCount=((JSONObject)gameListArray.get(i)).getInt("view");
					int sortId=((JSONObject)gameListArray.get(i)).getInt("sortId");
					AppInfo gi=new AppInfo();
					gi.setName(name);
					gi.setUrl(appUrl);
					gi.setIconUrl(iconUrl);
					gi.setPlayerCount(playerCount);
					gi.setSortId(sortId);
					games.add(gi);
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public ArrayList getGameList() {
		return games;
	}
}
