/*
 * Declares the backend endpoints that Rest.USUNG implements. These cover a version check, login,
 * shop, warehouse and delivery-type lookups, and a master file download. They also cover the WMS
 * stock, picking and packing operations. Each method returns a Retrofit Call that sends nothing
 * until it is executed or enqueued, and relative paths resolve against the base URL set in Rest.
 * GET methods carry their arguments as path segments in the annotated order. POST methods send
 * their argument as the request body, and wmsPicking_trans and wmsPacking_trans also fill path
 * segments.
 */
package com.ixmenex.ncat.webservice;

import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Delivery;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Shop;
import com.ixmenex.common.model.WareHouse;
import com.ixmenex.ncat.webservice.Model.Category;
import com.ixmenex.ncat.webservice.Model.DeleteBill;
import com.ixmenex.ncat.webservice.Model.DetailBill;
import com.ixmenex.ncat.webservice.Model.Info_PackBill;
import com.ixmenex.ncat.webservice.Model.Info_PickingRegistQty;
import com.ixmenex.ncat.webservice.Model.Info_Product;
import com.ixmenex.ncat.webservice.Model.Info_WmsDelivery;
import com.ixmenex.ncat.webservice.Model.ListBill;
import com.ixmenex.ncat.webservice.Model.Model_Qty;
import com.ixmenex.ncat.webservice.Model.Model_StockBill;
import com.ixmenex.ncat.webservice.Model.PickBill;
import com.ixmenex.ncat.webservice.Model.Pick_Bill;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface UsungService {

    // 버전 조회
    @GET("common/version")
    Call<ResponseBody> common_version();

    // 로그인
    @POST("auth/login")
    Call<LoginResponse<Info_Null>> auth_login(@Body LoginRequest request);

    // 브랜드 목록 조회
    @GET("common/shop")
    Call<List<Shop>> common_shop();

    // 창고 목록 조회
    @GET("common/warehouse")
    Call<List<WareHouse>> common_warehouse();

    // Master 파일 다운로드
    @Streaming
    @GET("common/downloadMaster")
    Call<ResponseBody> common_downloadMaster();

    // 출고 유형 조회
    @GET("common/deliverytype")
    Call<List<Delivery>> common_deliverytype();

    // Wms 재고 등록 저장
    @POST("WmsStock/Trans")
    Call<List<Model_StockBill<Info_Apply>>> wmsStock_trans(@Body List<Model_StockBill<Info_TransProducts<Scs<Info_Qty>>>> list);

    // Wms 재고 등록 전표 삭제
    @POST("WmsStock/delete")
    Call<String> wmsStock_deleteBillList(@Body List<Model_StockBill> bill);

    // 출고 유형의 출고 리스트 조회
    @POST("WmsPicking/List")
    Call<List<com.ixmenex.ncat.webservice.Model.Bill>> wmsPicking_list(@Body ListBill bill);

    // Wms 피킹 등록 상세 리스트
    @POST("WmsPicking/Detail")
    Call<List<Scs<Info_PickingRegistQty>>> wmsPicking_detail(@Body DetailBill detailBill);

    // Wms 피킹 삭제
    @POST("WmsPicking/DeleteBill")
    Call<Info_Apply> wmsPicking_delete(@Body DeleteBill deleteBill);

    // Wms 피킹 저장
    @POST("WmsPicking/Trans/{CD_SHOP}/{TP_FIX}/{CD_DELIVERY}/{TP_DELIVERY}")
    Call<Bill<Info_WmsDelivery>> wmsPicking_trans(@Body Bill bill, @Path("CD_SHOP") String shopCode, @Path("TP_FIX") String tp_fix, @Path("CD_DELIVERY") String deliveryCode, @Path("TP_DELIVERY") String tp_delivery);

    // 피킹번호 조회
    @GET("WmsPicking/SearchPick/{DT_FROM}/{DT_TO}/{CD_WAREHOUSE}/{CD_SHOP}/{CD_DELIVERYPICKBILL}")
    Call<List<PickBill>> wmsPicking_searchPick(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to, @Path("CD_WAREHOUSE") String cd_warehouse, @Path("CD_SHOP") String cd_shop, @Path("CD_DELIVERYPICKBILL") String cd_deliveryPickBill);

    // 카테고리 조회
    @GET("WmsPicking/Categories/{DT_DELIFIX}/{TP_FIX}")
    Call<List<Category>> wmsPicking_categories(@Path("DT_DELIFIX") String dt_delifix, @Path("TP_FIX") String tp_fix);

    // 바코드 상품 확인
    @GET("WmsPicking/checkProd/{TP_DELIVERY}/{DS_BARCODE}/{DT_DATE}")
    Call<String> wmsPicking_checkProd(@Path("TP_DELIVERY") String tp_delivery, @Path("DS_BARCODE") String barcode, @Path("DT_DATE") String dt_date);

    // Wms 패킹 출고 저장
    @POST("WmsPacking/Trans/{DT_TRANS}")
    Call<Bill<Info_WmsDelivery>> wmsPacking_trans(@Body List<Info_PackBill> list, @Path("DT_TRANS") String dt_trans);

    // 패킹번호 조회
    @GET("WmsPacking/SearchBill/{CD_DELIVERYPICKBILL}")
    Call<Pick_Bill> wmsPacking_searchBill(@Path("CD_DELIVERYPICKBILL") String deliveryPickBill);

    // 패킹 번호별 상세 조회
    @GET("WmsPacking/SearchBillDetail/{CD_DELIVERYPICKBILL}")
    Call<List<Info_Product<Model_Qty>>> wmsPacking_searchBillDetail(@Path("CD_DELIVERYPICKBILL") String deliveryPickBill);

    // 재고 등록 전표 리스트
    @GET("WmsStock/lists/{DT_FROM}/{DT_TO}")
    Call<List<Bill<Integer>>> wmsStock_lists(@Path("DT_FROM") String dt_from, @Path("DT_TO") String dt_to);
}
