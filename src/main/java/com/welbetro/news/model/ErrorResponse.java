/*
 * Gson model for the JSON body of a failed call, and only error.code is read from it. A body
 * without those keys leaves getError, or getCode, null.
 */
package com.welbetro.news.model;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a failed Graph API call.
 */
public class ErrorResponse {

    @SerializedName("error")
    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {

        @SerializedName("code")
        private Integer code;

        public Integer getCode() {
            return code;
        }
    }
}
