package com.selnelia.histor.loader;

import com.selnelia.histor.bean.h100.FirstClassAlbumListBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface of the device's album grid: every album with its cover and count.
 */
public interface FirstAlbumService {

    @GET("/rest/1.1/album?action=get_all_album_list")
    Observable<FirstClassAlbumListBean> getAllAlbum(@Query("access_token") String accessToken);
}
