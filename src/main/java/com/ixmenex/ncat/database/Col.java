/*
 * Collects database column names as string constants and adds this module's columns to those
 * inherited from DefCol. Each value equals its constant's name. StaticQueryService passes them to
 * @Where and @Set, so query parameters bind to these columns.
 */
package com.ixmenex.ncat.database;

import com.ixmenex.common.database.DefCol;

public class Col extends DefCol {
    public static final String DS_REMARK = "DS_REMARK"; // 비고
    public static final String TP_FIX = "TP_FIX";
    public static final String DT_FROM = "DT_FROM";
    public static final String DT_TO = "DT_TO";
    public static final String CD_DELIVERY = "CD_DELIVERY";
    public static final String DS_CATEGORY0 = "DS_CATEGORY0";
    public static final String DS_CATEGORY1 = "DS_CATEGORY1";
    public static final String DS_CATEGORY2 = "DS_CATEGORY2";
    public static final String DS_CATEGORY3 = "DS_CATEGORY3";
    public static final String DS_CATEGORY4 = "DS_CATEGORY4";
    public static final String CD_SUBCLASS = "CD_SUBCLASS";
    public static final String CD_SHOP = "CD_SHOP"; // 매장
    public static final String CD_DELIVERYPICKBILL = "CD_DELIVERYPICKBILL"; // 피킹전표번호
    public static final String QT_DELIVERY = "QT_DELIVERY"; // 납품요청수량
    public static final String QT_REAL = "QT_REAL"; // 피킹수량
    public static final String QT_PACK = "QT_PACK"; // 패킹수량
    public static final String QT_TOTAL = "QT_TOTAL"; // 입고전표 총수량
    /**
     * Together with CD_BILL, this identifies one stock bill in every Wms_Regist_Stock and
     * Wms_Trans query that takes a bill code.
     */
    public static final String DT_WORK = "DT_WORK"; // 일자(yyyyMMdd)
    /**
     * The upload list filter and both updateTrans queries in StaticQueryService bind to this
     * column.
     */
    public static final String YN_TRANS = "YN_TRANS"; // 전송여부
    public static final String CD_CODETYPE = "CD_CODETYPE";
    public static final String DS_ZONE = "DS_ZONE";
    public static final String DS_FLOORS = "DS_FLOORS";
    public static final String DT_DELIFIX = "DT_DELIFIX"; // 납품확정일
    public static final String TP_DELIVERY = "TP_DELIVERY"; // 전표유형
    public static final String CD_DELIFIXBILL = "CD_DELIFIXBILL";
}
