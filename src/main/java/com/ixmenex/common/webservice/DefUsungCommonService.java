/*
 * Declares the Retrofit endpoints for shared lookups (departments, customers, barcode to RFID
 * code), stock quantities, reader failure reports, UID history and database downloads. Each method
 * returns a Call that the caller must execute. DefRest holds the built instance as
 * DEF_USUNG_COMMON.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Business;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Depart;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Reader;
import com.ixmenex.common.model.Info_RfidStatus;
import com.ixmenex.common.model.PageInfo;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Uid;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface DefUsungCommonService {
    @POST("common/stockQty")
    Call<List<Scs<Integer>>> postStockQty(@Body List<Scs> list);

    @POST("common/PostReaderConnectionFailInfo")
    Call<String> postReaderConnectionFailInfo(@Body Info_Reader reader);

    @POST("common/stockQtyByProductSearch")
    Call<List<Scs<Integer>>> stockQtyByProductSearch(@Body List<Scs> list);

    @GET("common/Departs")
    Call<List<Depart>> getDeparts();

    @GET("common/Customers/{customerType}")
    Call<List<Customer>> getCustomers(@Path("customerType") String customerType);

    @GET("common/getRfidcodeByBarcode/{DS_BARCODE}")
    Call<String> getRfidcodeByBarcode(@Path("DS_BARCODE") String ds_barcode);

    /**
     * The Streaming annotation makes Retrofit return the body without buffering it in memory, so
     * the caller reads the download as a stream and must close it.
     */
    @GET("common/infodb/{gap}")
    @Streaming
    Call<ResponseBody> getInfoDb(@Path("gap") int gap);

    /**
     * This is the same download without the gap path segment.
     */
    @GET("common/infodb")
    @Streaming
    Call<ResponseBody> getInfoDb();

    @GET("common/masterdb")
    @Streaming
    Call<ResponseBody> getMasterDb();

    @GET("common/transedBusinessesCount/{DT_FROM}/{DT_TO}")
    @Streaming
    Call<List<Business<Info_Qty>>> getTransedBusinessesCount(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to, @Query("businessNames") String businessNames);

    /**
     * The page number goes in the path and every filter is a query parameter. Retrofit leaves out
     * a query parameter whose value is null, so unused filters can be passed as null.
     */
    @GET("common/uidsHistory/{page}")
    Call<PageInfo<List<Uid<Info_RfidStatus>>>> getUidsHistory(@Path("page") int page, @Query("CD_SUPPLIER") String cd_supplier,
                                                                         @Query("CD_UID") String cd_uid, @Query("CD_STYLE") String cd_style,
                                                                         @Query("CD_COLOR") String cd_color, @Query("CD_SIZE") String cd_size,
                                                                         @Query("TP_HISTORY") String tp_history, @Query("TP_STATUS") String tp_status);

    /**
     * Unlike the other endpoints in this interface, this path sits under fact/ rather than
     * common/.
     */
    @GET("fact/deliveryInsp/getBoxData/{CD_PREENTBILL}")
    Call<String> getBoxData(@Path("CD_PREENTBILL") String CD_PREENTBILL);

    @GET("common/version")
    Call<ResponseBody> common_version();
}
