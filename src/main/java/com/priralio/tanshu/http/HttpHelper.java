package com.priralio.tanshu.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.priralio.tanshu.R;
import com.priralio.tanshu.util.UserManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the retrofit service once and hands it out. The base URL is the server_url setting.
 */
public class HttpHelper {

    /**
     * Created lazily on the first getApiService call.
     */
    private static ApiService sApiService;

    private HttpHelper() {

    }

    public static synchronized ApiService getApiService() {
        if (sApiService == null) {
            String baseUrl = Utils.getApp().getString(R.string.server_url);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(createClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // The callbacks update views, so they run on the main thread on every VM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            sApiService = retrofit.create(ApiService.class);
        }
        return sApiService;
    }

    /**
     * The token is read on each request, so a sign-in or sign-out takes effect at once. No header
     * is added while the token is empty.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = UserManager.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        request = request.newBuilder()
                                .header("token", token)
                                .build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }
}
