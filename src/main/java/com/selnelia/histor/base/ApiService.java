/*
 * Declares Retrofit GET endpoints, each returning an RxJava Observable of the decoded reply: one
 * reads disk quota data, and two set or clear file protection on the config endpoint.
 */
package com.selnelia.histor.base;

import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.ui.mvp.ResponseBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("/rest/1.0/quota?")
    Observable<HSH100DiskList> getDiskInfor(
            @Query("access_token") String authorization
            , @Query("action") String version
    );


    /**
     * The argument named version is sent as the action query value, and secure_id is sent as
     * remove_protect_file.
     */
    @GET("/rest/1.1/config?")
    Observable<ResponseBean> closeProtectReq(
            @Query("access_token") String authorization
            , @Query("action") String version
            , @Query("remove_protect_file") String secure_id
    );

    @GET("/rest/1.1/config?")
    Observable<ResponseBean> openProtectReq(
            @Query("access_token") String authorization
            , @Query("action") String version
            , @Query("set_protect_file") String secure_id
    );
}
