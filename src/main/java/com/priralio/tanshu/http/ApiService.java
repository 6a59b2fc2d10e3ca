package com.priralio.tanshu.http;

import com.priralio.tanshu.bean.response.LocationInfoRes;
import com.priralio.tanshu.bean.response.OneButtonLoginRes;
import com.priralio.tanshu.bean.response.PermissionSettingRes;
import com.priralio.tanshu.bean.response.StayPointRes;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Server endpoints used by the app. Paths are relative to the base URL set in HttpHelper.
 */
public interface ApiService {

    /**
     * The signed-in user's own positions. Query: from, to (ms) and limit.
     */
    @GET("location/mine")
    Call<LocationInfoRes> getMyLocationInfos(@QueryMap Map<String, Object> map);

    /**
     * Positions of the person with the given refId. Query: from, to (ms), offset and limit.
     */
    @GET("location/{refId}")
    Call<LocationInfoRes> getCarePersonPosition(@Path("refId") String refId, @QueryMap Map<String, Object> map);

    /**
     * Stay points and moves of the person with the given refId. Query: from and to (ms).
     */
    @GET("stay_points/{refId}")
    Call<StayPointRes> getStayPoints(@Path("refId") String refId, @QueryMap Map<String, Object> map);

    /**
     * Permission setting guidance for a phone brand. Query: mobile (brand) and version.
     */
    @GET("guidance")
    Call<List<PermissionSettingRes>> getGuidance(@QueryMap Map<String, Object> map);

    /**
     * One-button sign-in with the phone number of this device.
     */
    @POST("login/one_button")
    Call<OneButtonLoginRes> oneButtonLogin();
}
