// Stand-in for the Facebook Android SDK 3.x class Response: the answer handed to a
// Request.Callback. A failed request has no graph object.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    /**
     * No getError() here, unlike the SDK's Response, so a failure shows only as a null graph
     * object.
     */
    public GraphObject getGraphObject() {
        return graphObject;
    }
}
