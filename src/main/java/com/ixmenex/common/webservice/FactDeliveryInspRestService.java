/*
 * Declares the Retrofit endpoints for delivery inspection under fact/deliveryInsp. They cover a
 * bill search over a date range, a transfer post, a bill delete and a transfer check. Each method
 * returns a Call that the caller executes or enqueues.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FactDeliveryInspRestService {
    /**
     * Both dates are placed into the path as given, so their text format must match what the
     * server parses.
     */
    @GET("fact/deliveryInsp/SearchBills/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> getSearchBills(@Path("DT_FROM") String dtFrom, @Path("DT_TO") String dtTo);

    /**
     * The request sends each bill with a list of strings, and the reply returns each bill with its
     * transferred products.
     */
    @POST("fact/deliveryInsp/trans")
    Call<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> postTrans(@Body List<Bill<List<String>>> bills);

    @POST("fact/deliveryInsp/DeleteBills")
    Call<List<Bill<Info_Apply>>> postDeleteBills(@Body List<Bill> bills);

    @POST("fact/deliveryinsp/transCheck")
    Call<List<Bill>> packing_trans_check(@Body List<Bill> bills);
}
