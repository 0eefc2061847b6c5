/*
 * Shared constants: contact details and page links, response codes, preference keys, date patterns
 * and the address of the remote token config that TokenFetcher requests.
 */
package com.welbetro.news.util;

public class Constants {

    public static final String EMAIL = "contact@newsapp.example";

    public static final String PHONE = "0100000000";

    public static final String WEB_URL = "";

    public static final String MESSENGER_URL = "https://m.me/ExampleNewsPage";

    public static final String FB_URL = "https://www.facebook.com/ExampleNewsPage";

    public static final String PROFILE_URL = "https://graph.facebook.com/ExampleNewsPage/picture?type=large";

    public static final Integer CODE_BAD_REQUEST = 400;
    public static final Integer OAUTH_ERROR = 104;

    /**
     * Key under which TokenFetcher saves the fetched access token with FastSave.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String COVER_PHOTO_URL = "cover_photo_url";
    public static final String NEXT_URL = "next_url";

    /**
     * Date and time joined by a literal T, with no zone or fractional seconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String DATE_TEXT_FORMAT = "dd MMM yyyy";

    public static final String TOKEN_URL = "https://www.newsconfig.example/token.json";

}
