/*
 * Gson model for one entry of the token file. Each getter returns the JSON key named in its
 * @SerializedName, and a key the entry lacks gives 0, false or null.
 */
package com.welbetro.news.model;

import com.google.gson.annotations.SerializedName;

/**
 * The newest app version, whether updating to it is forced, and the page access token.
 */
public class TokenData {

    @SerializedName("app_version")
    private int app_version;
    @SerializedName("force_update")
    private boolean force_update;
    @SerializedName("fb_access_token")
    private String fb_access_token;

    public int getApp_version() {
        return app_version;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public String getFb_access_token() {
        return fb_access_token;
    }
}
