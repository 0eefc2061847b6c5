/*
 * Gson wrapper for the token file. Its entries sit under data, and getData is null when that key
 * is absent.
 */
package com.welbetro.news.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The token file at Constants.TOKEN_URL.
 */
public class TokenResponse {

    @SerializedName("data")
    private List<TokenData> data;

    public List<TokenData> getData() {
        return data;
    }
}
