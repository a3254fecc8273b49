// Stand-in for the Facebook Android SDK 3.x enum HttpMethod: the verb of a graph Request.
package com.facebook;

public enum HttpMethod {
    /**
     * No DELETE here, unlike the SDK's enum.
     */
    GET, POST
}
