/*
 * Declares the web API endpoints as Retrofit POST calls returning RxJava Observables. Each method
 * takes a RequestBody built by the caller and lets the configured converter parse the reply into
 * the declared bean type. All methods but upload share the gateway/api/ path, so the server
 * distinguishes operations by body content, not URL. The method chosen here only decides which
 * type the reply is parsed into.
 */
package com.selnelia.intel.net;

import com.selnelia.histor.bean.CustomServiceBean;
import com.selnelia.histor.bean.HSAdBean;
import com.selnelia.histor.bean.HSBaseRequestResult;
import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.bean.QueryServerBean;
import com.selnelia.histor.bean.RemoteSwitchBean;
import com.selnelia.histor.feedback.bean.HSGraySwitchResultBean;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.vip.bean.PlatformPayInfo;
import com.selnelia.histor.vip.bean.TradeInfo;
import com.selnelia.histor.vip.bean.VipInfo;
import com.selnelia.intel.model.IntelUserInfoBean;
import com.selnelia.intel.model.PersonInfoBean;
import com.selnelia.intel.model.RedemptionCodeInfoBean;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.model.WebResUploadBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WebService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path. It is
     * the only endpoint here that is not on gateway/api/.
     */
    @POST("file/upload/")
    Observable<WebResUploadBean> upload(@Body RequestBody requestBody);


    /**
     * Every gateway/api/ method shares one URL, and the operation performed depends entirely on
     * what the caller puts in requestBody. Sending a body built for one call through another
     * method gets the reply parsed into the wrong bean type.
     */
    @POST("gateway/api/")
    Observable<CustomServiceBean> customServiceUrl(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<QueryServerBean> queryServer(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<LoginBean> login(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> sendCheckCodeReq(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> checkPhoneNum(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> bindDev(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> modifyUserInfo(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<RedemptionCodeInfoBean> redredemptionCode(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<IntelUserInfoBean> getUserInfo(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<PersonInfoBean> getOneUserInfo(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> bindInviteDev(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> removeUserReq(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> changeAdmin(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<WebResBaseBean> changePhoneNum(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<RemoteSwitchBean> remoteSwitch(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<HSGraySwitchResultBean> queryGraySwitch(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<HSRepairFirmwareBean> queryFirmwareVersionRepair(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<HSAdBean> queryAdInfo(@Body RequestBody requestBody);

    /**
     * These three return the generic HSBaseRequestResult. Its type argument is part of the
     * declared return type that Retrofit hands the converter, so changing it changes how the reply
     * is parsed.
     */
    @POST("gateway/api/")
    Observable<HSBaseRequestResult<VipInfo>> queryVipInfo(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<HSBaseRequestResult<PlatformPayInfo>> queryPayInfo(@Body RequestBody requestBody);

    @POST("gateway/api/")
    Observable<HSBaseRequestResult<TradeInfo>> createTradeId(@Body RequestBody requestBody);

}
