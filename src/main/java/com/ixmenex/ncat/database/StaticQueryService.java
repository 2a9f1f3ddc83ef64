/*
 * Declares the app's local database queries as annotated interface methods grouped by screen, with
 * one instance per interface built by StaticQuery.create. A parameter marked @Where names the
 * column its value is matched against, and one marked @Set names a column to write. Interface
 * fields are implicitly static and final, so each instance is created once when this interface is
 * initialized and is then shared. Stock rows sit in a master table and a detail table keyed by
 * work date and bill code, and both the stock screen and the upload screen query them.
 */
package com.ixmenex.ncat.database;

import com.ixmenex.common.database.DeleteExecuter;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.database.StaticQuery;
import com.ixmenex.common.database.UpdateExecuter;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;

public interface StaticQueryService {
    // ===========================================================
    // 납품 피킹등록 및 현황
    // ===========================================================
    StaticQueryService.Wms_PickingDeliveryRegist WMS_PICKING_DELIVERY_REGIST = StaticQuery.create(StaticQueryService.Wms_PickingDeliveryRegist.class);
    /**
     * This interface declares no methods, so the WMS_PICKING_DELIVERY_REGIST proxy exposes no queries.
     */
    interface Wms_PickingDeliveryRegist

    {

    }
    // ===========================================================
    // 재고등록
    // ===========================================================
    StaticQueryService.Wms_Regist_Stock WMS_REGIST_STOCK = StaticQuery.create(StaticQueryService.Wms_Regist_Stock.class);
    /**
     * Holds the queries for the stock registration screen, which cover bill lists by date, one
     * bill's details and remark, its upload state, and inserts and deletes.
     */
    interface Wms_Regist_Stock

    {
        //조회
        @QString
        SelectExecuter.RetArray getListBill(@Where(Col.DT_WORK) String strDT_WORK);
        @QString
        SelectExecuter.RetObject getLastBill(@Where(Col.DT_WORK) String strDT_WORK);
        @QString
        SelectExecuter.RetArray getListDetail(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);

        /**
         * Both the master and the detail table are listed under the same date and bill conditions,
         * so one call addresses a bill's rows in both tables.
         */
        @QueryDelete(table = {"WMS_REGIST_STOCK_MST", "WMS_REGIST_STOCK_DET"})
        DeleteExecuter delete(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);


        // 상세 등록
        @QueryInsert(table = "WMS_REGIST_STOCK_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter paramSetter);
        /**
         * Both insert methods get their column values from the callback passed in rather than from
         * method parameters.
         */
        @QueryInsert(table = "WMS_REGIST_STOCK_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter paramSetter);
        @QString
        SelectExecuter.RetObject getRemark(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);

        @QString
        SelectExecuter.RetBoolean transCheck(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);
    }

    // ===========================================================
    // 업로드
    // ===========================================================
    StaticQueryService.Wms_Trans WMS_TRANS = StaticQuery.create(StaticQueryService.Wms_Trans.class);
    interface Wms_Trans

    {
        /**
         * Filters master rows by a work-date range bound to SDATE and EDATE, and also by the
         * upload flag and the remark.
         */
        @QString
        SelectExecuter.RetArray getListMST(@Where("SDATE") String strDT_WORK_FROM, @Where("EDATE") String strDT_WORK_TO, @Where(Col.YN_TRANS) String strYN_TRANS, @Where(Col.DS_REMARK) String strDS_REMARK);
        @QString
        SelectExecuter.RetArray getListDET(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);

        @QueryDelete(table = {"WMS_REGIST_STOCK_MST", "WMS_REGIST_STOCK_DET"})
        DeleteExecuter delete(@Where(Col.DT_WORK) String strDT_WORK, @Where("CD_BILL") String strCD_BILL);
        // 업데이트
        @QueryUpdate(table = "WMS_REGIST_STOCK_MST", whereEqual = {"CD_COMPANY", "CD_DEPART"})
        UpdateExecuter updateTrans(@Set(Col.YN_TRANS) String strYN_TRANS, @Where(Col.DT_WORK) String DT_WORK, @Where("CD_BILL") String CD_BILL);
        /**
         * Both overloads update only the master table and add equality conditions on CD_COMPANY
         * and CD_DEPART, which have no method parameter, and this overload also writes DT_TRANS
         * along with YN_TRANS.
         */
        @QueryUpdate(table = "WMS_REGIST_STOCK_MST", whereEqual = {"CD_COMPANY", "CD_DEPART"})
        UpdateExecuter updateTrans(@Set(Col.YN_TRANS) String strYN_TRANS, @Set("DT_TRANS") String DT_TRANS, @Where(Col.DT_WORK) String DT_WORK, @Where("CD_BILL") String CD_BILL);
    }
    // ===========================================================
    // 공용 쿼리
    // ===========================================================
    StaticQueryService.Common CMN = StaticQuery.create(StaticQueryService.Common.class);
    interface    Common

    {
        @QString
        SelectExecuter.RetArray getListCodeMst();

        /**
         * Returns a single object for one barcode, while searchBarcode below returns an array for
         * a style code.
         */
        @QString
        SelectExecuter.RetObject getProduct(@Where("DS_BARCODE") String strDS_BARCODE);

        @QString
        SelectExecuter.RetArray getListWareHouse();

        @QString
        SelectExecuter.RetArray searchBarcode(@Where("CD_STYLE") String strStyle);
    }
}
