/*
 * Retrofit endpoints for publishing RFID UIDs: creating new encode UIDs for one product variant,
 * reporting encode success, discarding UIDs, looking up RFID codes by barcode and recording encode
 * history for an existing UID.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RfiduidPublishRestService {
    /**
     * The quantity to create goes in the path, while style, degree, color and size go in the query
     * string.
     */
    @GET("rfiduidPublish/NewEncodeUidCreate/{QT_ENCODE}")
    Call<List<Uid>> getNewEncodeUidCreate(@Path("QT_ENCODE") int qtUid, @Query("CD_STYLE") String cdStyle, @Query("DS_DEGREE") String dsDegree,
                                          @Query("CD_COLOR") String cdColor, @Query("CD_SIZE") String cdSize);

    @POST("rfiduidPublish/NewEncodeSuccess")
    Call<String> postNewEncodeSuccess(@Body Sdcs<Uid> ssdcs);

    /**
     * Takes plain UID codes and returns each discarded UID with its apply info.
     */
    @POST("rfiduidPublish/Discard")
    Call<List<Uid<Info_Apply>>> postDiscard(@Body List<String> cdUids);

    @GET("rfiduidPublish/RfidcodeByBarcode/{DS_BARCODE}")
    Call<Ds_Product<Uid>> getRfidcodeByBarcode(@Path("DS_BARCODE") String dsBarcode);

    /**
     * The Void reply has no body, so only the HTTP status tells the caller whether the call
     * succeeded.
     */
    @POST("rfiduidPublish/ExistEncodeHistory/{CD_UID}")
    Call<Void> postExistEncodeHistory(@Path("CD_UID") String cdUid);
}
