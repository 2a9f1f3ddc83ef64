/*
 * Holds string constants for column and key names, with every value spelled exactly as its field
 * name and fields grouped by prefix. The class has no methods or state, and other code can refer
 * to these fields instead of repeating the literals.
 */
package com.ixmenex.common.database;

public class DefCol {
    /**
     * Being public static final Strings set from literals, these are compile-time constants: the
     * compiler copies the text into every class that reads them, so changing a value leaves the
     * old text in any class that is not recompiled.
     */
    public static final String TP                  ="TP";

    /**
     * Because each value equals its own unique field name, no two constants in the class share a
     * value, and passing either the constant or the same literal gives an equal string.
     */
    public static final String TP_SYSTEM           ="TP_SYSTEM";
    public static final String TP_USERTYPE         ="TP_USERTYPE";
    public static final String TP_SEARCH           ="TP_SEARCH";
    public static final String TP_BILL             ="TP_BILL";
    public static final String TP_WORK             ="TP_WORK";
    public static final String TP_GROUP            ="TP_GROUP";
    public static final String TP_TARGET           ="TP_TARGET";
    public static final String TP_STOCK            ="TP_STOCK";
    public static final String TP_PRODUCT          ="TP_PRODUCT";
    public static final String TP_STATUS           ="TP_STATUS";
    public static final String TP_ERR              ="TP_ERR";
    public static final String TP_APP              ="TP_APP";
    public static final String TP_DEVICE           ="TP_DEVICE";
    public static final String TP_CUSTOMER         ="TP_CUSTOMER";
    public static final String TP_SALE             ="TP_SALE";
    public static final String TP_ORDER            ="TP_ORDER";
    /**
     * TP_BILL, TP_BILL2 and TP_BILL3 are three separate values, and an equality check tells them
     * apart.
     */
    public static final String TP_BILL2            ="TP_BILL2";
    public static final String TP_BILL3            ="TP_BILL3";
    public static final String TP_FORMAT           ="TP_FORMAT";
    public static final String TP_FLAVOR           ="TP_FLAVOR";
    public static final String TP_CODE             ="TP_CODE";
    public static final String TP_CODETYPE         ="TP_CODETYPE";
    public static final String TP_GUBUN            ="TP_GUBUN";
    public static final String TP_RETURN           ="TP_RETURN";
    public static final String TP_MACHINE          ="TP_MACHINE";
    public static final String TP_HISTORY          ="TP_HISTORY";
    public static final String TP_WAREHOUSEGBN     ="TP_WAREHOUSEGBN";

    /**
     * Constant expressions like these may also appear as annotation element values and as switch
     * case labels, which plain variables may not.
     */
    public static final String DS_TEMP             ="DS_TEMP";
    public static final String DS_SEARCH           ="DS_SEARCH";
    public static final String DS_BILL             ="DS_BILL";
    public static final String DS_TARGET           ="DS_TARGET";
    public static final String DS_WORK             ="DS_WORK";
    public static final String DS_TRANS            ="DS_TRANS";
    public static final String DS_MSG              ="DS_MSG";
    public static final String DS_ERROR            ="DS_ERROR";
    public static final String DS_BARCODE          ="DS_BARCODE";
    public static final String DS_COLUMN           ="DS_COLUMN";
    public static final String DS_ZONE             ="DS_ZONE";
    public static final String DS_SHOP             ="DS_SHOP";
    public static final String DS_FSHOP            ="DS_FSHOP";
    public static final String DS_TSHOP            ="DS_TSHOP";
    public static final String DS_CODE             ="DS_CODE";
    public static final String DS_URL              ="DS_URL";
    public static final String DS_LANGUAGE         ="DS_LANGUAGE";
    public static final String DS_ORDER            ="DS_ORDER";
    public static final String DS_DEVICE           ="DS_DEVICE";
    public static final String DS_BOX              ="DS_BOX";
    public static final String DS_WAREHOUSE        ="DS_WAREHOUSE";
    public static final String DS_NOTE             ="DS_NOTE";
    public static final String DS_CUSTOMER         ="DS_CUSTOMER";
    public static final String DS_CATEGORY         ="DS_CATEGORY";
    public static final String DS_BRAND            ="DS_BRAND";
    public static final String DS_STYLENO          ="DS_STYLENO";
    public static final String DS_STYLE            ="DS_STYLE";
    public static final String DS_SIZE             ="DS_SIZE";
    public static final String DS_COLOR            ="DS_COLOR";
    public static final String DS_MAINMENU         ="DS_MAINMENU";
    public static final String DS_SUBMENU          ="DS_SUBMENU";
    public static final String DS_PHONE            ="DS_PHONE";
    public static final String DS_REMARK           ="DS_REMARK";
    public static final String DS_DEGREE           ="DS_DEGREE";
    public static final String DS_SUPPLIER         ="DS_SUPPLIER";
    public static final String DS_LOCATION         ="DS_LOCATION";
    public static final String DS_VERSION          ="DS_VERSION";
    public static final String DS_MACHINE          ="DS_MACHINE";
    public static final String DS_OPTION           ="DS_OPTION";

    /**
     * DM_READ is the only constant with this prefix.
     */
    public static final String DM_READ             ="DM_READ";

    /**
     * CD_SUPPLIER is a leading substring of CD_SUPPLIER_WH, so matching on a string's start rather
     * than on equality cannot distinguish the two.
     */
    public static final String CD_BILL             ="CD_BILL";
    public static final String CD_USER             ="CD_USER";
    public static final String CD_WORK             ="CD_WORK";
    public static final String CD_GROUP            ="CD_GROUP";
    public static final String CD_TARGET           ="CD_TARGET";
    public static final String CD_STYLE            ="CD_STYLE";
    public static final String CD_SHOP             ="CD_SHOP";
    public static final String CD_SIZE             ="CD_SIZE";
    public static final String CD_COLOR            ="CD_COLOR";
    public static final String CD_TSHOP            ="CD_TSHOP";
    public static final String CD_FSHOP            ="CD_FSHOP";
    public static final String CD_COMPANY          ="CD_COMPANY";
    public static final String CD_BUSINESS         ="CD_BUSINESS";
    public static final String CD_WAYBILL          ="CD_WAYBILL";
    public static final String CD_MACHINE          ="CD_MACHINE";
    /**
     * CD_PREENTBILL and CD_RETURNBILL follow the same spelling rule as the rest: the value is the
     * field name letter for letter.
     */
    public static final String CD_PREENTBILL       ="CD_PREENTBILL";
    public static final String CD_SERIALNUM        ="CD_SERIALNUM";
    public static final String CD_ORDERSEQ         ="CD_ORDERSEQ";
    public static final String CD_RFIDUID          ="CD_RFIDUID";
    public static final String CD_ORDER            ="CD_ORDER";
    public static final String CD_BRAND            ="CD_BRAND";
    public static final String CD_SEASON           ="CD_SEASON";
    public static final String CD_WAREHOUSE        ="CD_WAREHOUSE";
    public static final String CD_ITEM             ="CD_ITEM";
    public static final String CD_CATEGORY         ="CD_CATEGORY";
    public static final String CD_RETURNBILL       ="CD_RETURNBILL";
    public static final String CD_ASSORT           ="CD_ASSORT";
    public static final String CD_ORIGINSTYLE      ="CD_ORIGINSTYLE";
    public static final String CD_SUPPLIER         ="CD_SUPPLIER";
    public static final String CD_YEAR             ="CD_YEAR";
    public static final String CD_CODE             ="CD_CODE";
    public static final String CD_CODETYPE         ="CD_CODETYPE";
    public static final String CD_CUSTOMER         ="CD_CUSTOMER";
    public static final String CD_PROD             ="CD_PROD";
    public static final String CD_DEPART           ="CD_DEPART";
    public static final String CD_BRANDCODE        ="CD_BRANDCODE";
    public static final String CD_VERSION          ="CD_VERSION";
    public static final String CD_SUPPLIER_WH      ="CD_SUPPLIER_WH";
    public static final String CD_ZONE             ="CD_ZONE";
    public static final String CD_UID              ="CD_UID";

    /**
     * QT_TRANS_YES and QT_TRANS_NO are two distinct strings rather than one key with a flag.
     */
    public static final String QT_ORDER            ="QT_ORDER";
    public static final String QT_ENTER            ="QT_ENTER";
    public static final String QT_TRANS_YES        ="QT_TRANS_YES";
    public static final String QT_TRANS_NO         ="QT_TRANS_NO";
    public static final String QT_STOCK            ="QT_STOCK";
    public static final String QT_TARGET           ="QT_TARGET";
    public static final String QT_DELIVERY         ="QT_DELIVERY";
    public static final String QT_INSP             ="QT_INSP";
    public static final String QT_STYLE            ="QT_STYLE";

    /**
     * NO_S_POSITION and NO_E_POSITION are separate keys, each holding its own text.
     */
    public static final String NO_DP               ="NO_DP";
    public static final String NO_S_POSITION       ="NO_S_POSITION";
    public static final String NO_E_POSITION       ="NO_E_POSITION";
    public static final String NO_GROUP            ="NO_GROUP";
    public static final String NO_LINE             ="NO_LINE";
    public static final String NO_SEQ              ="NO_SEQ";
    public static final String NO_PACKINGSQ        ="NO_PACKINGSQ";
    public static final String NO_FILE             ="NO_FILE";
    public static final String NO_ORDER            ="NO_ORDER";
    public static final String NO_WAYBILL          ="NO_WAYBILL";
    /**
     * QTY sits in this group but has no NO_ prefix, so filtering constants by prefix would miss
     * it.
     */
    public static final String QTY                 ="QTY";

    /**
     * DT alone is a leading substring of every DT_ value; only exact comparison separates it from
     * them.
     */
    public static final String DT                  ="DT";
    public static final String DT_FROM             ="DT_FROM";
    public static final String DT_TO               ="DT_TO";
    public static final String DT_BILL             ="DT_BILL";
    public static final String DT_ORDER            ="DT_ORDER";
    public static final String DT_TARGET           ="DT_TARGET";
    public static final String DT_TRANS            ="DT_TRANS";
    public static final String DT_WORK             ="DT_WORK";
    /**
     * EDATE and SDATE belong to this group yet do not start with DT_, so prefix-based grouping
     * would not place them here.
     */
    public static final String EDATE               ="EDATE";
    public static final String SDATE               ="SDATE";
    public static final String DT_PAS              ="DT_PAS";
    public static final String DT_START            ="DT_START";
    public static final String DT_END              ="DT_END";
    public static final String DT_DELIVERY         ="DT_DELIVERY";
    public static final String DT_RFIDENT          ="DT_RFIDENT";
    public static final String DT_RFIDDEL          ="DT_RFIDDEL";
    public static final String DT_RFIDRET          ="DT_RFIDRET";
    public static final String DT_ENTER            ="DT_ENTER";
    public static final String DT_DATE             ="DT_DATE";

    /**
     * The YN_ constants run straight into the RESTORE_, UPDATE_ and other keys below with no blank
     * line between groups.
     */
    public static final String YN_TARGET           ="YN_TARGET";
    public static final String YN_PASS             ="YN_PASS";
    public static final String YN_MSG              ="YN_MSG";
    public static final String YN_DEBUG            ="YN_DEBUG";
    public static final String YN_SAVE             ="YN_SAVE";
    public static final String YN_AUTO             ="YN_AUTO";
    public static final String YN_USE              ="YN_USE";
    public static final String YN_GROUP            ="YN_GROUP";
    public static final String YN_BARCODE_BOX      ="YN_BARCODE_BOX";
    public static final String YN_CONTAIN_TARGET   ="YN_CONTAIN_TARGET";
    public static final String YN_RFID             ="YN_RFID";
    public static final String YN_TRANS            ="YN_TRANS";
    public static final String YN_INSPECTED        ="YN_INSPECTED";
    public static final String YN_APPLY            ="YN_APPLY";
    public static final String YN_RFIDUSE          ="YN_RFIDUSE";
    public static final String YN_REGISTED         ="YN_REGISTED";
    /**
     * The six RESTORE_ keys differ only after the shared prefix, so each must be compared in full.
     */
    public static final String RESTORE_MASTER      ="RESTORE_MASTER";
    public static final String RESTORE_TARGET_LIST ="RESTORE_TARGET_LIST";
    public static final String RESTORE_PRODUCT_LIST="RESTORE_PRODUCT_LIST";
    public static final String RESTORE_DETAIL      ="RESTORE_DETAIL";
    public static final String RESTORE_ETC         ="RESTORE_ETC";
    public static final String RESTORE_DATE        ="RESTORE_DATE";
    /**
     * UPDATE_URL and LAST_URL are different strings even though both end the same way.
     */
    public static final String UPDATE_URL          ="UPDATE_URL";
    public static final String UPDATE_NECESSARY    ="UPDATE_NECESSARY";
    public static final String SERVER_VERSION      ="SERVER_VERSION";
    /**
     * SVR_KEY1 and SVR_KEY2 hold only their own names as text; no key material appears in this
     * class.
     */
    public static final String SVR_KEY1            ="SVR_KEY1";
    public static final String SVR_KEY2            ="SVR_KEY2";
    public static final String NETWORK_STATUS      ="NETWORK_STATUS";
    /**
     * The LAST_ keys name the latest request, response, fragment and activity; their values are
     * just these names.
     */
    public static final String LAST_URL            ="LAST_URL";
    public static final String LAST_REQ_RAW        ="LAST_REQ_RAW";
    public static final String LAST_RESP_RAW       ="LAST_RESP_RAW";
    public static final String LAST_FRAGMENT       ="LAST_FRAGMENT";
    public static final String LAST_ACTIVITY       ="LAST_ACTIVITY";
    /**
     * TEMP0 through TEMP3 are four distinct strings told apart only by their final digit.
     */
    public static final String TEMP0               ="TEMP0";
    public static final String TEMP1               ="TEMP1";
    public static final String TEMP2               ="TEMP2";
    public static final String TEMP3               ="TEMP3";
    /**
     * MACHINE is a leading substring of MACHINE_GUBUN and MACHINE_SERIAL, and is distinct from
     * DS_MACHINE, CD_MACHINE and TP_MACHINE.
     */
    public static final String MACHINE             ="MACHINE";

    /**
     * DEVICE_SERIAL and MACHINE_SERIAL are separate keys; a lookup with one never returns the
     * other.
     */
    public static final String DEVICE_SERIAL       ="DEVICE_SERIAL";
    public static final String MACHINE_GUBUN       ="MACHINE_GUBUN";
    public static final String MACHINE_SERIAL      ="MACHINE_SERIAL";

    /**
     * ASN_NO and UN_TAG follow the same rule: the value is the field name exactly.
     */
    public static final String ASN_NO              ="ASN_NO";
    public static final String UN_TAG              ="UN_TAG";

}
