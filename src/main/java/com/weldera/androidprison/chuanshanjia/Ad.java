/*
 * Declares the Retrofit endpoint that POSTs a plan id, version code and channel as query
 * parameters and hands back the raw reply as a String.
 */
package com.weldera.androidprison.chuanshanjia;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class Ad {

    public interface AdData {
        @POST("https://appserver.example/appsystem/main/checkConfigV2/")
        Call<String> getAdShow(@Query("id") String planId, @Query("version") int versionCode, @Query("channel") String channel);
    }
}
