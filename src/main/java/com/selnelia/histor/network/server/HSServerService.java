package com.selnelia.histor.network.server;

import com.selnelia.histor.feedback.bean.HSGraySwitchResultBean;
import com.selnelia.histor.login.deviceinfo.HSAccountBean;
import com.selnelia.histor.network.retrofit2.QueryServerBean;
import com.selnelia.histor.network.retrofit2.beans.LocationBean;
import com.selnelia.histor.network.retrofit2.beans.ResultBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API of the account server used by the feedback, gray-switch and web-server managers.
 * Every JSON call goes to the gateway; the operation is the msgType in the body's head.
 */
public interface HSServerService {

    @POST("file/upload/")
    Observable<ResultBean> upload(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<HSGraySwitchResultBean> queryGraySwitch(@Body RequestBody body);

    @POST("gateway/api/")
    Call<HSGraySwitchResultBean> baseOneSwitch(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<LocationBean> queryLocation(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<QueryServerBean> queryServer(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<ResultBean> speedTestUpload(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<ResultBean> getVericode(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<HSAccountBean> login(@Body RequestBody body);

    @POST("gateway/api/")
    Observable<ResultBean> logout(@Body RequestBody body);
}
