/*
 * Sends a feedback report to the server as a multipart form. submit fills the bean's header
 * fields, then builds the form from the bean. It returns the Retrofit upload Observable, set to
 * run on the io scheduler and deliver on the main thread. The caller must set the bean's file and
 * sourceId beforehand, since both are written into the form.
 */
package com.selnelia.histor.feedback

import com.selnelia.histor.feedback.bean.HSFeedbackBean
import com.selnelia.histor.kutil.SP
import com.selnelia.histor.network.retrofit2.beans.ResultBean
import com.selnelia.histor.network.server.HSRetrofitClient
import com.selnelia.histor.network.server.HSServerService
import com.selnelia.histor.utils.ToolUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *
 * Class HSFeedbackManager
 *
 */
class HSFeedbackManager {

    /**
     * A new service instance is created from the shared Retrofit client on each call.
     */
    fun submit(feedbackBean : HSFeedbackBean): Observable<ResultBean> {
        //对象单例
        var serverService: HSServerService = HSRetrofitClient.getInstance().create(HSServerService::class.java);
        //Configure common parameters
        configRequestBean(feedbackBean)
        //构造body
        val body = buildBody(feedbackBean)
        return serverService.upload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * configuration information such as the header
     */
    private fun configRequestBean(feedbackBean : HSFeedbackBean ){
        // msgId must be set before the token, because accessToken hashes sourceType, sourceId,
        // msgType and msgId followed by the salt constant; checkId reuses the same msgId.
        feedbackBean.sourceVersion = ToolUtils.getAppVersion()
        feedbackBean.sourceModel = ToolUtils.getPhoneModel();
        feedbackBean.msgId = ToolUtils.getMsgId()
        feedbackBean.accessToken = ToolUtils.md5Encrypt(feedbackBean.sourceType.toString()
                + feedbackBean.sourceId + feedbackBean.msgType + feedbackBean.msgId
                +"YOUR_ACCESS_TOKEN_SALT")
        feedbackBean.checkId = feedbackBean.msgId
    }

    /**
     * Construct the Body to support the Body upload type
     */
    private fun buildBody(feedbackBean: HSFeedbackBean) : MultipartBody{
        // Every bean field becomes a form part, and the log or zip goes in as the "file" part.
        // accountId is read from SP, with -1 when none is stored. file must be non-null, or the !!
        // throws a NullPointerException.
        return MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceType", feedbackBean.sourceType.toString())
                .addFormDataPart("sourceModel", feedbackBean.sourceModel)
                .addFormDataPart("sourceVersion", feedbackBean.sourceVersion)
                .addFormDataPart("sourceId", feedbackBean.sourceId)
                .addFormDataPart("msgType", feedbackBean.msgType.toString())
                .addFormDataPart("msgId", feedbackBean.msgId)
                .addFormDataPart("secretVersion", feedbackBean.secretVersion.toString())
                .addFormDataPart("accessToken", feedbackBean.accessToken)
                .addFormDataPart("contact", feedbackBean.contact)
                .addFormDataPart("accountId", ((SP.get("account_id", -1L) as Long) ).toString())
                .addFormDataPart("envInfo", feedbackBean.envInfo)
                .addFormDataPart("logType", feedbackBean.logType)
                .addFormDataPart("errorCode", feedbackBean.errorCode.toString())
                .addFormDataPart("sysModel", feedbackBean.sysModel)
                .addFormDataPart("errorMsg", feedbackBean.errorMsg)
                .addFormDataPart("checkId", feedbackBean.checkId)
                .addFormDataPart("file",feedbackBean.file!!.name,
                        RequestBody.create(MediaType.parse("multipart/form-data"),feedbackBean.file))
                .build();
    }
}
