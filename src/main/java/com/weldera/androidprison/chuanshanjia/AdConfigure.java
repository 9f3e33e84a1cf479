/*
 * Fetches a remote switch that decides whether ads are shown and reports the answer to a Handler
 * as one of three message codes. getAdConfigure builds a Retrofit client with a string converter.
 * It sends plan id "11" with the app's version code and market channel, then posts SHOW_AD,
 * HIDE_AD or ERROR_AD from the asynchronous callback.
 */
package com.weldera.androidprison.chuanshanjia;

import android.content.Context;
import android.os.Handler;

import com.weldera.androidprison.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdConfigure {

    /**
     * Message.what codes posted to the caller's Handler, which tells the outcomes apart by
     * switching on them.
     */
    public static final int SHOW_AD = 5;
    public static final int HIDE_AD = 6;
    public static final int ERROR_AD = 7;

    public static void getAdConfigure(Context context, Handler handler) {
        // Without a network no request is made and no message is posted, so the caller must not
        // wait for one.
        if (Utils.isNetworkAvailable(context)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://appserver.example/appsystem/main/checkConfigV2/")
                    .addConverterFactory(new ToStringConverterFactory())
                    .build();
            Ad.AdData adData = retrofit.create(Ad.AdData.class);
            int version = Utils.getVersionCode(context);
            String channel = Utils.getMarket(context);
            Call<String> call = adData.getAdShow("11",version,channel);
            EyeLog.logi("AdConfigure->id:"+"11"+",verCode:"+version+",channel:"+channel);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String body = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        EyeLog.logi("getAdConfigure:"+body);
                        // optInt yields 0 when "showad" is absent or not numeric, so {"showad":1}
                        // posts SHOW_AD while {} posts HIDE_AD.
                        int showAd = jsonObject.optInt("showad");
                        jsonObject.optInt("showProduct");
                        if(showAd != 0) {
                            handler.sendEmptyMessage(SHOW_AD);
                        } else {
                            handler.sendEmptyMessage(HIDE_AD);
                        }
                    } catch (JSONException e) {
                        // A malformed body lands here. So does a null body, which body() returns
                        // for a non-2xx reply, though it may land in the next catch instead. Both
                        // catches post ERROR_AD.
                        e.printStackTrace();
                        handler.sendEmptyMessage(ERROR_AD);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ERROR_AD);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handler.sendEmptyMessage(ERROR_AD);
                }
            });
        }

    }
}
