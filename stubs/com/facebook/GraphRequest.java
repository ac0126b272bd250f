package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for com.facebook.GraphRequest (facebook-core). Only the "/me" request: it is answered
 * from the Facebook user set with FacebookSdk.setSignedInUser, when the token was issued to that
 * user; the "fields" parameter limits the fields returned. Like the real one, the callback runs
 * on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The lookup itself also runs on the main thread here; the real SDK sends the request from
        // a background task and only calls back on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject user = FacebookSdk.getSignedInUser();
        if (accessToken == null || user == null || !accessToken.getUserId().equals(user.optString("id"))) {
            return new GraphResponse(null, "OAuthException: invalid access token");
        }
        try {
            JSONObject me = new JSONObject(user.toString());
            String fields = parameters.getString("fields");
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.split(","));
                for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!wanted.contains(key)) {
                        me.remove(key);
                    }
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
