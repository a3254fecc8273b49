/*
 * Parses a payment JSON string into enable flags, the game id and currency, purchase packages
 * split by pay type, and card and SMS option lists. setConfigJson must be called before load,
 * which resets the lists and then runs settings, packages and lists in that order. All of this
 * lives in static fields, so every instance, including the one from getInstance, sees the same
 * data.
 */
package com.soldavex.payment;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfig {
	private static final String TAG = PaymentConfig.class.getSimpleName();
	
	private static PaymentConfig instance = null;
	
	private static String configJson = null;
	
	private static boolean bankEnabled = false;
	private static boolean cardEnabled = false;
	private static boolean googleEnabled = false;
	private static boolean smsEnabled = false;
	
	private static String gameId = null;
	
	private static ArrayList bankPackages;
	private static ArrayList cardPackages;
	private static ArrayList googlePackages;
	private static ArrayList smsPackages;
	
	private static ArrayList cardList;
	private static ArrayList smsList;
	
	private JSONObject config;
	
	private String gameCurrency = "KNB";
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PaymentConfig getInstance(){
		if(instance == null){
			instance = new PaymentConfig();
		}
		return instance;
	}
	
	/**
	 * The lists are replaced with empty ones first. A null string or unparseable JSON therefore
	 * leaves them empty, while the flags, game id and currency keep their earlier values.
	 */
	public void load(){
		
		this.bankPackages = new ArrayList();
		this.cardPackages = new ArrayList();
		this.googlePackages = new ArrayList();
		this.smsPackages = new ArrayList();
		
		this.cardList = new ArrayList();
		this.smsList = new ArrayList();
		
		try {
			String s = this.getConfigJson();
			if(s != null){
				this.config = new JSONObject(s);
				// loadSettings must run before loadPackages, because each package copies
				// gameCurrency.
				this.loadSettings();
				this.loadPackages();
				this.loadLists();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Cannot load config object!!");
		}
	}
	
	private void loadLists() {
		this.loadCardList();
		this.loadSmsList();
	}

	/**
	 * Reads "smss" into type 6 options holding amount and short code. A missing key on any entry
	 * throws and ends the loop, but entries already added are kept.
	 */
	private void loadSmsList() {
		JSONArray cardList = null;
		LoadOption tmp = null;
		try {
			cardList = this.config.getJSONArray("smss");
			for(int i=0; i<cardList.length(); i++){
				tmp = new LoadOption();
				JSONObject item = cardList.getJSONObject(i);
				
				tmp.setType(6);
				tmp.setAmount(item.getString("amount"));
				tmp.setShortCode(item.getString("shortCode"));
				
				this.smsList.add(tmp);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Failed to load LoadListSMS!!");
		}		
	}

	/**
	 * Reads "cards" into type 1 options holding id, value and name. As with SMS, the first bad
	 * entry ends the loop, and earlier entries stay.
	 */
	private void loadCardList() {
		JSONArray cardList = null;
		LoadOption tmp = null;
		try {
			cardList = this.config.getJSONArray("cards");
			for(int i=0; i<cardList.length(); i++){
				tmp = new LoadOption();
				JSONObject item = cardList.getJSONObject(i);
				
				tmp.setType(1);
				tmp.setId(item.getInt("id"));
				tmp.setValue(item.getString("value"));
				tmp.setName(item.getString("name"));
				this.cardList.add(tmp);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Failed to load LoadListCard!!");
		}		
	}

	private void loadSettings() {
		// The keys are read in this order, and the first missing or mistyped key stops the rest.
		// For example, a missing "google" leaves googleEnabled, smsEnabled, gameCurrency and
		// gameId at their previous values.
		try {
			this.bankEnabled = this.config.getBoolean("bank");
			this.cardEnabled = this.config.getBoolean("card");
			this.googleEnabled = this.config.getBoolean("google");
			this.smsEnabled = this.config.getBoolean("sms");
			this.gameCurrency = this.config.getString("gameCurrency");
			gameId = this.config.getString("gameId");
		} catch (JSONException e) {
			Log.e(TAG, "Cannot load config value!!");
		}
	}
	
	/**
	 * typePay picks the list: 1 card, 2 bank, 3 Google (which also needs productId), 5 SMS. Any
	 * other type is dropped.
	 */
	private void loadPackages(){
		JSONArray datas = null;
		PurchasePackage p = null;
		try {
			datas = this.config.getJSONArray("datas");
			for(int i=0; i<datas.length(); i++){
				p = new PurchasePackage();
				JSONObject data = datas.getJSONObject(i);
				
				p.setAmount(data.getString("amount"));
				p.setType(data.getInt("typePay"));
				p.setValue(data.getString("value"));
				// This is the value set by loadSettings, or the initial "KNB" if loadSettings
				// never reached that key.
				p.setCurrency(this.gameCurrency);
				if(p.getType() == 2){
					this.bankPackages.add(p);
				} else if(p.getType() == 1){
					this.cardPackages.add(p);
				} else if(p.getType() == 3){
					// An entry with typePay 3 but no productId throws here, so it is never added
					// and the loop ends.
					p.setProductId(data.getString("productId"));
					this.googlePackages.add(p);
				} else if(p.getType() == 5){
					this.smsPackages.add(p);
				}
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "Failed to load packages!!");
		}
	}
	
	public String getConfigJson() {
		return configJson;
	}

	public void setConfigJson(String configJson) {
		this.configJson = configJson;
	}

	public boolean isBankEnabled() {
		return bankEnabled;
	}

	public boolean isCardEnabled() {
		return cardEnabled;
	}

	public boolean isGoogleEnabled() {
		return googleEnabled;
	}

	public boolean isSmsEnabled() {
		return smsEnabled;
	}	

	public String getGameId() {
		return gameId;
	}

	public ArrayList getBankPackages() {
		return bankPackages;
	}

	public ArrayList getCardPackages() {
		return cardPackages;
	}

	public ArrayList getGooglePackages() {
		return googlePackages;
	}

	public ArrayList getSmsPackages() {
		return smsPackages;
	}

	public ArrayList getCardList() {
		return cardList;
	}

	public ArrayList getSmsList() {
		return smsList;
	}
}
