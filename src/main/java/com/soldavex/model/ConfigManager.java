/*
 * Turns a configuration JSON string into payment settings: three on/off flags, a currency name,
 * payment packages split by type, and a card list. setConfigJson must be called before load, which
 * first resets every list to empty and then, if a string is present, parses flags, packages and
 * cards in that order. Flags and lists are static, so every caller sees the results of the latest
 * load. Each parsing step catches its own JSON errors, so a failure in one step does not stop the
 * later ones.
 */
package com.soldavex.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * False until a load reads them; load never resets them, so a missing key keeps the value from
     * the previous load.
     */
    private static boolean bankEnabled = false;
    private static boolean cardEnabled = false;
    private static boolean googleEnabled = false;
    /**
     * Read last in parseFlags, so it keeps its current value if any of the three flags or the
     * currency key is missing.
     */
    private String gameCurrency = "KNB"; // default value

    /*
        Package list for each payment type
     */
    private static ArrayList<PaymentPackage> typePay1Packages;
    private static ArrayList<PaymentPackage> typePay2Packages;
    private static ArrayList<PaymentPackage> googlePackages;

    private static ArrayList<CardItem> cards;
    private static ArrayList<CardItem> otherList;

    private static ConfigManager instance = null;

    private JSONObject config;

    /**
     * Static, so the string set through any ConfigManager object is the one load parses.
     */
    private static String configJson;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void load() {
        // The lists are rebuilt before parsing so a reload never appends to the old results and
        // the getters do not return null after load.
        typePay1Packages = new ArrayList<PaymentPackage>();
        typePay2Packages = new ArrayList<PaymentPackage>();
        googlePackages = new ArrayList<PaymentPackage>();
        cards = new ArrayList<CardItem>();
        otherList = new ArrayList<CardItem>();

        try {
            // With no config string, load leaves every list empty and the flags unchanged.
            if (getConfigJson() != null) {
                config = new JSONObject(getConfigJson());
                parseFlags();
                // Packages copy gameCurrency, so parseFlags must run before parsePackages; for
                // example, a config with gameCurrency "GOLD" gives packages labelled "GOLD", not
                // the default.
                parsePackages();

                loadCards();
            }

        } catch (JSONException e) {
            Log.e(TAG, "Cannot load config object!!");
        }

    }

    private void loadCards() {
        parseCardList();
    }

    private void parseCardList() {
        try {
            JSONArray arr = config.getJSONArray("cards");
            CardItem card = null;
            for (int i = 0; i < arr.length(); i++) {
                card = new CardItem();
                JSONObject obj = arr.getJSONObject(i);
                // Every card loaded here gets type 1.
                card.setCardType(1);
                card.setId(obj.getInt("id"));
                card.setName(obj.getString("value"));
                card.setValue(obj.getString("name"));
                cards.add(card);
            }
        } catch (JSONException e) {
            // A bad element ends the loop, and the cards added before it are kept.
            Log.e(TAG, "Failed to load LoadListCard!!");
        }
    }

    private void parseFlags() {
        try {
            bankEnabled = config.getBoolean("bank");
            cardEnabled = config.getBoolean("card");
            googleEnabled = config.getBoolean("google");
            gameCurrency = config.getString("gameCurrency");
        } catch (JSONException e) {
            Log.e(TAG, "Cannot load config value!!");
        }
    }

    private void parsePackages() {
        try {
            JSONArray arr = config.getJSONArray("datas");
            PaymentPackage p = null;
            for (int i = 0; i < arr.length(); i++) {
                p = new PaymentPackage();
                JSONObject obj = arr.getJSONObject(i);
                p.setAmount(obj.getString("amount"));
                p.setType(obj.getInt("typePay"));
                p.setValue(obj.getString("value"));
                p.setCurrency(gameCurrency);

                // Type 2 and type 1 go to their own lists, and type 3 also reads productId and
                // goes to the Google list; any other typePay, such as 5, is dropped.
                if (p.getType() == 2) {
                    typePay2Packages.add(p);
                } else if (p.getType() == 1) {
                    typePay1Packages.add(p);
                } else if (p.getType() == 3) {
                    // productId is required only for type 3; if it is missing, the exception stops
                    // the rest of the packages from being parsed.
                    p.setProductId(obj.getString("productId"));
                    googlePackages.add(p);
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

    /**
     * The getters return the shared static lists themselves, so a caller that changes one changes
     * it for every other caller too.
     */
    public ArrayList getTypePay1Packages() {
        return typePay1Packages;
    }

    public ArrayList getTypePay2Packages() {
        return typePay2Packages;
    }

    public ArrayList getGooglePackages() {
        return googlePackages;
    }

    public ArrayList getCards() {
        return cards;
    }

    public ArrayList getOtherList() {
        return otherList;
    }

}
