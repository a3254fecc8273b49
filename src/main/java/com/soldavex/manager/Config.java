/*
 * Process-wide singleton, created lazily without locking, that keeps the last request type and the
 * last login type.
 */
package com.soldavex.manager;

/**
 * Holds the type of the request sent last (set by SdkApiClient before each request) and the type
 * of the last login method used.
 */
public class Config {
    private static Config instance;

    /**
     * -1 until the first request sets a type.
     */
    private int requestType = -1;
    private int loginType = 0;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Types 1 to 4 (register, login with password, Facebook, quick login) are also remembered as
     * the login type, which later requests leave unchanged.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
        // For example, setRequestType(3) then setRequestType(7) leaves requestType at 7 and
        // loginType at 3.
        if (requestType >= 1 && requestType <= 4) {
            loginType = requestType;
        }
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * 0 until a login method has been used.
     */
    public int getLoginType() {
        return loginType;
    }
}
