/*
 * Declares the program's fixed database queries as annotated interface methods, grouped into
 * nested interfaces by table family, and exposes each group as a constant built by
 * StaticQuery.create from that interface's class. Methods marked @QString return SelectExecuter
 * result types (RetBoolean, RetArray or RetObject). @QueryInsert, @QueryUpdate and @QueryDelete
 * methods return the matching executer and name their target tables in the annotation. Parameters
 * carry their column binding through @Where (a filter, optionally IN over a list) or @Set (an
 * assigned value), so the annotation value decides the column, not the parameter name. Every group
 * except Cmn repeats one master/detail pattern: insertMaster and insertDetail, updateTrans on the
 * master row, a delete keyed by CD_BILL, and getTransList, getTransStatus and checkIsUsedUids
 * lookups.
 */
package com.ixmenex.common.database;

import com.ixmenex.R;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;

import java.util.List;

/**
 * Fields in an interface are implicitly public static final and nested interfaces implicitly
 * public static, so the explicit final modifiers change nothing. All seven field initializers run
 * together, in declaration order, the first time any of these constants is read.
 */
public interface DefStaticQueryService {

    /**
     * StaticQuery.create receives the nested interface's Class, and its result is stored typed as
     * that interface, so callers reach a query as CMN.getShop(code). If any create call in this
     * interface throws, initialization of DefStaticQueryService fails as a whole and none of its
     * constants can be read afterwards.
     */
    final Cmn CMN = StaticQuery.create(Cmn.class);

    /**
     * Shared lookups (code tables, product, style, barcode, supplier, warehouse and shop
     * searches); it declares no insert, update or delete methods.
     */
    interface Cmn {

        @QString
        SelectExecuter.RetBoolean isRfidProduct(@Where("CD_STYLE")String cdStyle, @Where("CD_COLOR")String cdColor, @Where("CD_SIZE")String cdSize);

        @QString
        SelectExecuter.RetArray getCodeOptions();

        @QString
        SelectExecuter.RetArray getCodeMst();

        /**
         * Binds the argument to CD_CODETYPE; the RetArray return type allows several code rows for
         * one type.
         */
        @QString
        SelectExecuter.RetArray getCodeMstByType(@Where("CD_CODETYPE")String cdCodeType);

        @QString
        SelectExecuter.RetArray getCodeMstByTypeEland(@Where("CD_CODETYPE")String cdCodeType);

        /**
         * Where.Type.IN binds the whole list to CD_STYLE as an IN filter, so one call covers many
         * styles instead of one query per style.
         */
        @QString
        SelectExecuter.RetArray getYNRFID(@Where(type = Where.Type.IN, value = "CD_STYLE")List<String> cdStyle);

        @QString
        SelectExecuter.RetArray searchStyle(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray getMappingCodes();

        @QString
        SelectExecuter.RetArray getSearchProductByBarcode(@Where("DS_BARCODE") String cdBarcode);

        /**
         * The only filter is CD_STYLE, even though the method name mentions a barcode, and the
         * result is a single RetObject rather than an array.
         */
        @QString
        SelectExecuter.RetObject getProductInfoByBarcode(@Where("CD_STYLE") String cdStyle);

        /**
         * Five String filters bound in this order: free text DS_SEARCH, then CD_YEAR, CD_SEASON,
         * CD_BRAND and CD_ITEM. All five share one type, so swapped arguments still compile and
         * silently filter the wrong columns.
         */
        @QString
        SelectExecuter.RetArray searchProductByBrandYearSeason(@Where("DS_SEARCH")String dsSearch,
                                                               @Where("CD_YEAR")String cdYear,
                                                               @Where("CD_SEASON") String cdSeason, 
                                                               @Where("CD_BRAND") String cdBrand,
                                                               @Where("CD_ITEM") String cdItem);

        /**
         * Same five bindings in the same order as searchProductByBrandYearSeason, but a query of
         * its own.
         */
        @QString
        SelectExecuter.RetArray searchProductByBrandYearSeasonEland(@Where("DS_SEARCH")String dsSearch,
                                                                    @Where("CD_YEAR")String cdYear,
                                                                    @Where("CD_SEASON") String cdSeason, 
                                                                    @Where("CD_BRAND") String cdBrand,
                                                                    @Where("CD_ITEM") String cdItem);

        @QString
        SelectExecuter.RetArray searchProductCode(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchBarcodeByStyle(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchStyleColor(@Where("DS_SEARCH") String dsSearch);

        /**
         * Uses the same DS_BARCODE column as getSearchProductByBarcode but returns one RetObject
         * instead of a RetArray.
         */
        @QString
        SelectExecuter.RetObject getProductByBarcode(@Where("DS_BARCODE") String dsBarcode);


        @QString
        SelectExecuter.RetArray searchSupplier(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray getWorkTypeList(@Where("CD_BUSINESS") String cdBusiness);

        @QString
        SelectExecuter.RetArray searchWarehouse(@Where("DS_SEARCH") String dsSearch);

        @QString
        SelectExecuter.RetArray searchShop(@Where("DS_SEARCH") String dsSearch);

        @QString
        @Deprecated
        SelectExecuter.RetArray get25();

        @QString
        SelectExecuter.RetObject getShop(@Where("CD_SHOP") String cdShop);

        @QString(R.string.query_Cmn_getStyleCodeName)
        SelectExecuter.RetObject getStyleCodeName(@Where("CD_STYLE") String cdStyle);
    }

    final Fact_DeliveryInsp FACT_DELIVERY_INSP = StaticQuery.create(Fact_DeliveryInsp.class);

    interface Fact_DeliveryInsp {

        /**
         * The YN_TRANS filter is a boxed Boolean, while updateTrans sets that column from a
         * primitive boolean, so callers can pass null here.
         */
        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS")Boolean ynTrans);

        /**
         * Sets YN_TRANS, DT_TRANS and DS_TRANS on master rows. Rows are picked by the CD_BILL
         * argument together with the whereEqual columns CD_COMPANY, CD_DEPART and CD_CUSTOMER,
         * whose values the caller does not pass.
         */
        @QueryUpdate(table = "FACT_DELIVERY_INSP_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);

        /**
         * Column values are not fixed parameters; the caller supplies them through the
         * OnParamSetter callback, so the column list lives with the caller.
         */
        @QueryInsert(table = "FACT_DELIVERY_INSP_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * One CD_BILL drives the delete across all three listed tables, scoped by the same three
         * whereEqual columns, so a bill's master, detail and target-detail rows go together.
         */
        @QueryDelete(table = {"FACT_DELIVERY_INSP_MST", "FACT_DELIVERY_INSP_DET", "FACT_DELIVERY_TARGET_DET"},
                whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        /**
         * Master and detail inserts are separate calls with separate executers; nothing in these
         * declarations orders them or joins them in one transaction.
         */
        @QueryInsert(table = "FACT_DELIVERY_INSP_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "FACT_DELIVERY_TARGET_DET")
        InsertExecuter insertTargetDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        /**
         * The first parameter is named dtDeliv but is bound to DT_BILL; the list becomes an IN
         * filter on CD_UID beside the DT_BILL and CD_BILL filters.
         */
        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtDeliv, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID")List<String> cdUids);

        /**
         * Checks a batch of CD_UID values in one IN filter, with no date or bill filter.
         */
        @QString
        SelectExecuter.RetArray checkIsExistAtTarget(@Where(type = Where.Type.IN, value = "CD_UID")List<String> cdUids);

        @QString
        SelectExecuter.RetArray getLocalSeqMasterList(@Where("DT_BILL") String dtBill);

        /**
         * Filters on both DT_BILL and CD_BILL and returns one RetObject, whereas
         * getLocalSeqMasterList filters only on DT_BILL and returns an array.
         */
        @QString
        SelectExecuter.RetObject getLocalSeqMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetObject getBoxNumberMaster(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getBoxNumberMasterList(@Where("DT_FROM")String dtFrom, @Where("DT_TO")String dtTo);

        @QString
        SelectExecuter.RetArray getTransDetail(@Where("CD_BILL") String cdBill);

        @QString
        SelectExecuter.RetArray getStyleList(@Where("CD_SEASON") String cdSeason, @Where("CD_BRAND") String cdBrand);

        /**
         * Both this and getProductByProductCode bind their argument to DS_BARCODE; only the query
         * each one runs tells them apart.
         */
        @QString
        SelectExecuter.RetArray getProductByUidCode(@Where("DS_BARCODE") String dsBarcode);

        @QString
        SelectExecuter.RetArray getProductByProductCode(@Where("DS_BARCODE") String dsBarcode);
    }

    final Cmn_Inventory CMN_INVENTORY = StaticQuery.create(Cmn_Inventory.class);

    interface Cmn_Inventory {

        @QueryUpdate(table = "CMN_INVENTORY_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);

        @QueryInsert(table = "CMN_INVENTORY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * This is the only delete in this interface that needs DT_BILL as well as CD_BILL, so both
         * must be given to remove a bill's master and detail rows.
         */
        @QueryDelete(table = {"CMN_INVENTORY_MST", "CMN_INVENTORY_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL")String cdBill, @Where("DT_BILL")String dtBill);

        @QueryInsert(table = "CMN_INVENTORY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * The argument is bound to DT_BILL.
         */
        @QString(R.string.query_Cmn_Inventory_InventoryList)
        SelectExecuter.RetArray InventoryList(@Where("DT_BILL")String dtBill);

        @QString(R.string.query_Cmn_Inventory_checkIsUsedUids)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL")String dtInventory, @Where("CD_BILL")String cdBill, @Where(type = Where.Type.IN, value = "CD_UID")List<String> cdUids);

        @QString(R.string.query_Cmn_Inventory_getTransList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String DT_FROM, @Where("DT_TO") String DT_TO, @Where("YN_TRANS")Boolean ynTrans);

        @QString(R.string.query_Cmn_Inventory_InventoryDetail)
        SelectExecuter.RetArray InventoryDetail(@Where("DT_BILL")String dtBill, @Where("CD_BILL")String cdBill);

        /**
         * Bound to CD_CODETYPE like Cmn.getCodeMstByType, but through this group's own string
         * resource.
         */
        @QString(R.string.query_Cmn_Inventory_InventoryZone)
        SelectExecuter.RetArray InventoryZone(@Where("CD_CODETYPE")String cdCodeType);

        @QString(R.string.query_Cmn_Inventory_getTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String DT_FROM, @Where("DT_TO") String DT_TO);

    }

    final Shop_Enter_Inspection SHOP_ENTER_INSPECTION = StaticQuery.create(Shop_Enter_Inspection.class);

    interface Shop_Enter_Inspection {
        @QString(R.string.query_Shop_Enter_Inspection_checkIsUsedUids)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtEnter, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);

        @QueryDelete(table = {"SHOP_ENTER_INSPECTION_MST", "SHOP_ENTER_INSPECTION_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        /**
         * YN_CONTAIN_TARGET is a primitive boolean, so it can only be bound as true or false,
         * never null.
         */
        @QString(R.string.query_Shop_Enter_Inspection_getDetail)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill, @Where("YN_CONTAIN_TARGET") boolean isContainTarget);

        @QString(R.string.query_Shop_Enter_Inspection_getMaster)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        @QString(R.string.query_Shop_Enter_Inspection_getNotTransList)
        SelectExecuter.RetArray getNotTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QString(R.string.query_Shop_Enter_Inspection_getTargetDetail)
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        /**
         * Two boxed Boolean filters, YN_TRANS then YN_INSPECTED; both have the same type, so
         * swapped arguments compile without warning.
         */
        @QString(R.string.query_Shop_Enter_Inspection_getTransList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans, @Where("YN_INSPECTED") Boolean ynInspected);

        @QString(R.string.query_Shop_Enter_Inspection_getTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QueryInsert(table = "SHOP_ENTER_INSPECTION_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHOP_ENTER_INSPECTION_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        /**
         * Same three-column whereEqual scope as the other updateTrans methods, applied to
         * SHOP_ENTER_INSPECTION_MST for one CD_BILL.
         */
        @QueryUpdate(table = "SHOP_ENTER_INSPECTION_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);
    }

    final Shop_Rt_Delivery SHOP_RT_DELIVERY = StaticQuery.create(Shop_Rt_Delivery.class);

    /**
     * Besides the master/detail tables, this group looks up targets by four key values, and reads
     * saved target rows back by CD_BILL instead.
     */
    interface Shop_Rt_Delivery {

        @QString(R.string.query_Shop_Rt_Delivery_checkIsUsedUids)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtEnter, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);

        @QueryDelete(table = {"SHOP_RT_DELIVERY_MST","SHOP_RT_DELIVERY_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

        @QString(R.string.query_Shop_Rt_Delivery_getDetail)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill, @Where("YN_CONTAIN_TARGET") boolean isContainTarget);

        @QString(R.string.query_Shop_Rt_Delivery_getMaster)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * A target is identified by four String filters, DT_TARGET, CD_TARGET, TP_TARGET and
         * CD_TSHOP; getTargetDetail takes the same four in the same order.
         */
        @QString(R.string.query_Shop_Rt_Delivery_getTarget)
        SelectExecuter.RetObject getTarget(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("TP_TARGET") String tpTarget, @Where("CD_TSHOP") String cdTshop);

        @QString(R.string.query_Shop_Rt_Delivery_getTargetDetail)
        SelectExecuter.RetArray getTargetDetail(@Where("DT_TARGET") String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("TP_TARGET") String tpTarget, @Where("CD_TSHOP") String cdTshop);

        /**
         * Reads target rows by the saved bill's CD_BILL instead of the four target keys.
         */
        @QString(R.string.query_Shop_Rt_Delivery_getTargetDetailSaved)
        SelectExecuter.RetArray getTargetDetailSaved(@Where("CD_BILL") String cdBill);

        /**
         * Filters a DT_FROM to DT_TO range further by TP_TARGET and TP_WORK.
         */
        @QString(R.string.query_Shop_Rt_Delivery_getTargetList)
        SelectExecuter.RetArray getTargetList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("TP_TARGET") String tpTarget, @Where("TP_WORK") String tpWork);

        @QString(R.string.query_Shop_Rt_Delivery_getTransList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("YN_TRANS") Boolean ynTrans, @Where("YN_INSPECTED") Boolean ynInspected);

        @QString(R.string.query_Shop_Rt_Delivery_getTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QueryInsert(table = "SHOP_RT_DELIVERY_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHOP_RT_DELIVERY_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryUpdate(table = "SHOP_RT_DELIVERY_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);
    }

    final Shop_Return_Regist SHOP_RETURN_REGIST = StaticQuery.create(Shop_Return_Regist.class);

    interface Shop_Return_Regist {

        @QString
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtReturn, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID")List<String> cdUids);

        /**
         * Lists only the MST and DET tables, so rows written by insertBillNumber into
         * SHOP_RETURN_REGIST_BILL are outside this delete.
         */
        @QueryDelete(table = {"SHOP_RETURN_REGIST_MST","SHOP_RETURN_REGIST_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL")String cdBill);

        @QString
        SelectExecuter.RetArray getDetail(@Where("CD_BILL")String cdBill);

        /**
         * Three target keys here (DT_TARGET, CD_TARGET, TP_TARGET), one fewer than
         * Shop_Rt_Delivery.getTarget, which also needs CD_TSHOP.
         */
        @QString(R.string.query_Shop_Return_Regist_getTarget)
        SelectExecuter.RetObject getTarget(@Where("DT_TARGET")String dtTarget, @Where("CD_TARGET") String cdTarget, @Where("TP_TARGET") String tpTarget);

        @QString(R.string.query_Shop_Return_Regist_getTargetDetail)
        SelectExecuter.RetArray getTargetDetail(@Where("DT_TARGET")String dtTarget, @Where("CD_TARGET")String cdTarget, @Where("TP_TARGET")String tpTarget);

        /**
         * Keyed by NO_ORDER and CD_RETURN rather than the DT_TARGET, CD_TARGET and TP_TARGET trio
         * used by getTargetDetail.
         */
        @QString(R.string.query_Shop_Return_Regist_getTargetDetailForEland)
        SelectExecuter.RetArray getTargetDetailForEland(@Where("NO_ORDER")String noOrder, @Where("CD_RETURN")String cdReturn);

        @QString(R.string.query_Shop_Return_Regist_getTargetDetailSaved)
        SelectExecuter.RetArray getTargetDetailSaved(@Where("CD_BILL")String cdBill);

        /**
         * The shop list is bound as an IN filter on CD_SHOP, so one call returns targets for all
         * listed shops.
         */
        @QString(R.string.query_Shop_Return_Regist_getTargetForEland)
        SelectExecuter.RetArray getTargetForEland(@Where(type = Where.Type.IN, value = "CD_SHOP") List<String> cdShop);

        /**
         * Takes a single date column DT instead of a DT_FROM and DT_TO range, plus TP_TARGET and
         * TP_WORK.
         */
        @QString(R.string.query_Shop_Return_Regist_getTargetList)
        SelectExecuter.RetArray getTargetList(@Where("DT")String dt, @Where("TP_TARGET")String tpTarget, @Where("TP_WORK")String tpWork);

        @QString
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String DT_FROM, @Where("DT_TO") String DT_TO, @Where("YN_TRANS")Boolean ynTrans);

        @QString
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String DT_FROM, @Where("DT_TO") String DT_TO);

        @QueryInsert(table = "SHOP_RETURN_REGIST_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHOP_RETURN_REGIST_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryUpdate(table = "SHOP_RETURN_REGIST_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);

        /**
         * Inserts through the same OnParamSetter callback style as the master and detail inserts;
         * the caller provides every column value.
         */
        @QueryInsert(table = "SHOP_RETURN_REGIST_BILL")
        InsertExecuter insertBillNumber(InsertExecuter.OnParamSetter onParamSetter);

        @QString(R.string.query_Shop_Return_Regist_getLocalSeqMaster)
        SelectExecuter.RetObject getLocalSeqMaster(@Where("DT_BILL") String dtBill, @Where("CD_BILL") String cdBill);

        @QString(R.string.query_Shop_Return_Regist_getLocalSeqMasterList)
        SelectExecuter.RetArray getLocalSeqMasterList(@Where("DT_BILL") String dtBill);

        @QString
        SelectExecuter.RetObject getMaster(@Where("CD_BILL")String cdBill);
    }

    final Shop_Rotation_Enter SHOP_ROTATION_ENTER = StaticQuery.create(Shop_Rotation_Enter.class);

    /**
     * Every insert, update and delete in this group targets SHOP_RT_ENTER_MST or
     * SHOP_RT_ENTER_DET, whatever the interface name says.
     */
    interface Shop_Rotation_Enter {

        @QString(R.string.query_Shop_Rotation_Enter_getDetail)
        SelectExecuter.RetArray getDetail(@Where("CD_BILL") String cdBill, @Where("YN_CONTAIN_TARGET") boolean isContainTarget);


        @QString(R.string.query_Shop_Rotation_Enter_getMaster)
        SelectExecuter.RetObject getMaster(@Where("CD_BILL") String cdBill);

        /**
         * Adds a CD_BILL filter between the date range and the two Boolean flags; the argument
         * order is DT_FROM, DT_TO, CD_BILL, YN_TRANS, YN_INSPECTED.
         */
        @QString(R.string.query_Shop_Rotation_Enter_getTransList)
        SelectExecuter.RetArray getTransList(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo, @Where("CD_BILL") String cdBill, @Where("YN_TRANS") Boolean ynTrans, @Where("YN_INSPECTED") Boolean ynInspected);

        @QString(R.string.query_Shop_Rotation_Enter_getTransStatus)
        SelectExecuter.RetObject getTransStatus(@Where("DT_FROM") String dtFrom, @Where("DT_TO") String dtTo);

        @QueryInsert(table = "SHOP_RT_ENTER_DET")
        InsertExecuter insertDetail(InsertExecuter.OnParamSetter onParamSetter);

        @QueryInsert(table = "SHOP_RT_ENTER_MST")
        InsertExecuter insertMaster(InsertExecuter.OnParamSetter onParamSetter);

        @QueryUpdate(table = "SHOP_RT_ENTER_MST", whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        UpdateExecuter updateTrans(@Set("YN_TRANS") boolean ynTrans, @Set("DT_TRANS") String dtTrans, @Set("DS_TRANS") String dsTrans, @Where("CD_BILL") String cdBill);

        @QString(R.string.query_Shop_Rotation_Enter_getTargetDetail)
        SelectExecuter.RetArray getTargetDetail(@Where("CD_BILL") String cdBill);

        @QString(R.string.query_Shop_Rotation_Enter_checkIsUsedUids)
        SelectExecuter.RetArray checkIsUsedUids(@Where("DT_BILL") String dtEnter, @Where("CD_BILL") String cdBill, @Where(type = Where.Type.IN, value = "CD_UID") List<String> cdUids);

        /**
         * Removes a bill's rows from both tables in one call, with the same CD_COMPANY, CD_DEPART
         * and CD_CUSTOMER scope that updateTrans uses.
         */
        @QueryDelete(table = {"SHOP_RT_ENTER_MST","SHOP_RT_ENTER_DET"}, whereEqual = {"CD_COMPANY", "CD_DEPART", "CD_CUSTOMER"})
        DeleteExecuter delete(@Where("CD_BILL") String cdBill);

    }
}
