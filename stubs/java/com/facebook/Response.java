// Stand-in for the Facebook SDK 3.x request response (com.facebook.Response): the answer, or the error.
package com.facebook;

import org.json.JSONObject;

public class Response {

    final JSONObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
