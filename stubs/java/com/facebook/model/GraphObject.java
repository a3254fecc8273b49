// Stand-in for the Facebook Android SDK 3.x type model.GraphObject: wraps the JSON object a
// graph request answered with.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, while the SDK's GraphObject is an interface.
 */
public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "GraphObject" + json;
    }
}
