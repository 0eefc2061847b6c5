/*
 * Retrofit declaration of the Graph API requests. Relative paths resolve against
 * RetrofitApiClient.BASE_URL, every QueryMap entry becomes a query parameter, and getByUrl takes a
 * complete address such as a paging.next value and ignores the base.
 */
package com.welbetro.news.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Graph API calls, on the page named in Constants.FB_URL. Every body is read as text.
 */
public interface IApiInterface {

    @GET("ExampleNewsPage")
    Call<ResponseBody> fetchCoverPhoto(@QueryMap Map<String, String> options);

    @GET("ExampleNewsPage/feed")
    Call<ResponseBody> getFeedList(@QueryMap Map<String, String> options);

    @GET
    Call<ResponseBody> getByUrl(@Url String url);

    /**
     * postId fills {post_id}, so post 1001_7 is requested at the path /v3.2/1001_7/attachments
     * under the base.
     */
    @GET("{post_id}/attachments")
    Call<ResponseBody> getAttachments(@Path("post_id") String postId, @QueryMap Map<String, String> options);
}
