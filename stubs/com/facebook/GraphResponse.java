package com.facebook;

import org.json.JSONObject;

/** Stand-in for com.facebook.GraphResponse (facebook-core): a Graph API answer or its error. */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * A plain message here; the real method returns a FacebookRequestError.
     */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "responseCode: 200, graphObject: " + jsonObject
                : "error: " + error) + "}";
    }
}
