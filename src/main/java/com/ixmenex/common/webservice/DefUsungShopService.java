/*
 * Declares the Retrofit endpoints for shop bill handling, grouped by path prefix into the enter,
 * return, rtEnter and rtDelivery flows. Each flow lists bills for a DT_FROM to DT_TO range,
 * deletes a posted list of bills, runs transCheck, and posts trans with nested bill, product and
 * UID quantities. The enter and return flows also offer inquiry endpoints for a date range and for
 * a single bill's detail. DefRest holds the built instance as DEF_USUNG_SHOP.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyFix;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DefUsungShopService {
    @GET("shop/enter/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> enter_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    /**
     * DT_BILL and CD_BILL together pick one bill. Both are sent as path segments, and Retrofit
     * rejects a null path value, so neither may be null.
     */
    @GET("shop/enterInquiry/detail/{DT_BILL}/{CD_BILL}")
    Call<List<Ds_Product<Info_QtyTarget>>> enterInquiry_getDetail(@Path("DT_BILL") String dt_bill, @Path("CD_BILL") String cd_bill);

    /**
     * This inquiry answers with a UsList wrapper, while the return-side inquiry returns a plain
     * List.
     */
    @GET("shop/enterInquiry/billList/{DT_FROM}/{DT_TO}")
    Call<UsList<Bill<Info_QtyTarget>>> enterInquiry_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to,
                                                                @Query("CD_BILL") String cd_bill);

    @POST("shop/enter/deleteBillList")
    Call<List<Bill<Info_Apply>>> enter_postDeleteBillList(@Body List<Bill> list);

    /**
     * The request nests each bill around a UsList of Sscs entries, which carry quantity lists of
     * Uid items with their targets. The reply gives, per bill, the transferred products with
     * remarks. The return, rtEnter and rtDelivery trans endpoints use the same request and reply
     * types.
     */
    @POST("shop/enter/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> enter_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> list);

    /**
     * transCheck posts and returns raw Bill lists, with no type argument on either side.
     */
    @POST("shop/enter/transCheck")
    Call<List<Bill>> transCheck(@Body List<Bill> list);

    @GET("shop/return/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> return_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @GET("shop/returnInquiry/detail/{DT_BILL}/{CD_BILL}")
    Call<List<Ds_Product<Info_QtyFix>>> returnInquiry_getDetail(@Path("DT_BILL") String dt_bill, @Path("CD_BILL") String cd_bill);

    /**
     * Besides the date range, this inquiry can filter by bill, warehouse and TP_SEARCH, each sent
     * as a query parameter.
     */
    @GET("shop/returnInquiry/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_QtyFix>>> returnInquiry_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to, @Query("CD_BILL") String cd_bill,
                                                            @Query("CD_WAREHOUSE") String cd_warehouse, @Query("TP_SEARCH") String tp_search);

    @POST("shop/return/deleteBillList")
    Call<List<Bill<Info_Apply>>> return_postDeleteBillList(@Body List<Bill> list);

    @POST("shop/return/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> return_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> list);

    @POST("shop/return/transCheck")
    Call<List<Bill>> return_transCheck(@Body List<Bill> list);

    @GET("shop/rtEnter/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> rtEnter_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("shop/rtEnter/deleteBillList")
    Call<List<Bill<Info_Apply>>> rtEnter_postDeleteBillList(@Body List<Bill> list);

    @POST("shop/rtEnter/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> rtEnter_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> list);

    @POST("shop/rtEnter/transCheck")
    Call<List<Bill>> rtEnter_transCheck(@Body List<Bill> list);

    @GET("shop/rtDelivery/billList/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Info_DsStyleQty>>> rtDelivery_getBillList(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);

    @POST("shop/rtDelivery/deleteBillList")
    Call<List<Bill<Info_Apply>>> rtDelivery_postDeleteBillList(@Body List<Bill> list);

    @POST("shop/rtDelivery/trans")
    Call<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> rtDelivery_postTrans(@Body List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> list);

    @POST("/shop/rtDelivery/transCheck")
    Call<List<Bill>> rtDelivery_transCheck(@Body List<Bill> list);
}
