package com.selnelia.histor.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.selnelia.histor.bean.HSAdBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;
import com.socks.library.KLog;

import java.io.File;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Splash advertising: asks the cloud (118) for the ads of a screen and caches the first one, its
 * picture saved under FileConstants.AD_LOCAL_PATH, as "LocalAdListBean", which the splash shows on
 * the next start; with no ad the cache is emptied.
 */
public class AdUtil {
    private static final String TAG = "AdUtil";

    /** position: 1 splash, 2 home; terminalType: 1 tablet, 2 phone. */
    public static void queryAdInfo(Context context, int position, int terminalType) {
        if (position != 1) {
            return; // only the splash has a place that shows an ad
        }
        HSRetrofitClient.getInstance().create(WebService.class)
                .queryAdInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API118, position, terminalType))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    if (bean.getCode() != 200) {
                        return;
                    }
                    List<HSAdBean.DataBean.AdvertListBean> ads = bean.getData() == null ? null : bean.getData().getAdvertList();
                    String cached = "";
                    if (ads != null && !ads.isEmpty()) {
                        HSAdBean.DataBean.AdvertListBean ad = ads.get(0);
                        File picture = new File(FileConstants.AD_LOCAL_PATH, ad.getPictureMd5());
                        if (!picture.exists()) {
                            picture = HSOkHttp.getInstance().syncDownload(null, ad.getPictureUrl(), FileConstants.AD_LOCAL_PATH, ad.getPictureMd5(), null);
                        }
                        if (picture == null) {
                            return;
                        }
                        ad.setLocalPath(picture.getPath());
                        cached = ad.toJsonString();
                    }
                    SharedPreferencesUtil.setParam(context, "LocalAdListBean", cached);
                }, e -> KLog.e(TAG, "queryAdInfo failed: " + e));
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
