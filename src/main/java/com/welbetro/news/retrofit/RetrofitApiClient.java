/*
 * Builds a new Retrofit instance on every call, on BASE_URL, with its own OkHttp client. The
 * optional interceptor rewrites only the scheme, host and port of each outgoing address.
 */
package com.welbetro.news.retrofit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client on the Graph API. When the system property SERVER_PROPERTY names
 * another server (such as http://127.0.0.1:8080), every request, full URLs included, goes to that
 * server instead, with its own path and query.
 */
public class RetrofitApiClient {

    public static final String BASE_URL = "https://graph.facebook.com/v3.2/";
    public static final String SERVER_PROPERTY = "news.server";

    public static Retrofit getClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // HttpUrl.get throws IllegalArgumentException for a value that is not an http or https
            // address, so a malformed property makes getClient fail.
            HttpUrl target = HttpUrl.get(server);
            // Example: with a property of scheme http and port 8080, a request for
            // /v3.2/ExampleNewsPage/feed?limit=5 keeps that path and query and goes over http to
            // the property's host on port 8080. Any path in the property itself is dropped.
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build())
                    .build()));
        }
        return new Retrofit.Builder().baseUrl(BASE_URL).client(client.build()).build();
    }
}
