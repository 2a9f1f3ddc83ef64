/*
 * Holds the app's shared constants: database file names, menu, user, request and business type
 * codes, JSON field keys, local table names, scanner intent names, a check-box color list, and a
 * few mutable static flags and lengths. Every member is static, so values are read as DefConst.X
 * or through the nested holder classes without creating objects. Most codes are plain Strings
 * compared by value, so two constants with equal text are interchangeable wherever they are
 * compared.
 */
package com.ixmenex.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.res.ColorStateList;
import android.graphics.Color;

public class DefConst {
    private static final String TAG = DefConst.class.getSimpleName();

    /**
     * Looked up once, when DefConst is first initialized, and shared by every caller; on a device
     * without Bluetooth the platform returns null, so callers must check for null before use.
     */
    public static final BluetoothAdapter BLUETOOTH_ADAPTER = BluetoothAdapter.getDefaultAdapter();
    /**
     * Three distinct int codes; an equality check or switch tells them apart, so any added beep
     * code needs a value other than 1001, 1002 and 1003.
     */
    public static final int BEEP_SUCCESS = 1001;
    public static final int BEEP_FAILD = 1002;
    public static final int BEEP_READING = 1003;

    /**
     * Unlike most members here, these two flags are mutable statics shared by the whole process;
     * both start false and keep whatever value was last assigned.
     */
    public static boolean CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
    public static boolean IS_SHOWN_FORM_UPDATE_ALERT = false;
    /**
     * A compile-time constant, so Java copies its value into each class that reads it; turning it
     * on means rebuilding those classes, not just this one.
     */
    public static final boolean ENABLE_SCREENSHOT_MODE = false;

    /* DB [START] */
    public static final String DB_MASTER = "master.db";
    /**
     * Plain file names with no directory part, each naming a separate local database file.
     */
    public static final String DB_INFO = "info.db";
    public static final String DB_DATA = "data.db";
    public static final String DB_REQUEST = "request.db";
    public static final String DB_STYLIES = "stylies.db";

    /* DB [END] */

    /* PDA-Key [START] */
    public static final String DOWN_GISI_TYPE_1 = "1";          // 현재일자
    /**
     * The DOWN_GISI_TYPE codes are the Strings "1" to "8", not ints, so they are matched with
     * equals rather than by parsing or ==.
     */
    public static final String DOWN_GISI_TYPE_2 = "2";          // 3월(10년에 걸쳐서)
    public static final String DOWN_GISI_TYPE_3 = "3";          // 6월(10년에 걸쳐서)
    public static final String DOWN_GISI_TYPE_4 = "4";          // 9월(10년에 걸쳐서)
    public static final String DOWN_GISI_TYPE_5 = "5";          // 12월(10년에 걸쳐서)
    public static final String DOWN_GISI_TYPE_6 = "6";          // 2월 (10월중에..)
    public static final String DOWN_GISI_TYPE_7 = "7";          // 5월 (10월중에..)
    public static final String DOWN_GISI_TYPE_8 = "8";          // 8월 (10월중에..)
    /**
     * The main-menu codes C, L, M and S hold the same text as TP_GUBUN_C, L, M and S below, so
     * MAINMENU_TYPE_C.equals(TP_GUBUN_C) is true; MAINMENU_TYPE_COMMON and TP_GUBUN_ADMIN have no
     * counterpart in the other set.
     */
    public static final String MAINMENU_TYPE_C = "C";           // 메인메뉴 유통가공(production)
    public static final String MAINMENU_TYPE_L = "L";           // 메인메뉴 물류(logistics)
    public static final String MAINMENU_TYPE_M = "M";           // 메인메뉴 본사관리(Management)
    public static final String MAINMENU_TYPE_S = "S";           // 메인메뉴 매장(store)
    public static final String MAINMENU_TYPE_COMMON = "CMN";    // 메인메뉴 공통(common)
    /**
     * Submenu codes pair a letter with a number, such as "E3" or "S1"; every submenu value in this
     * class is distinct, so each code selects one submenu.
     */
    public static final String SUBMENU_TYPE_WMS_STOCK_TAKING = "C4";        // 서브메뉴 실사
    public static final String SUBMENU_TYPE_SHP_RETURN = "E3";              // 서브메뉴 반품
    public static final String SUBMENU_TYPE_SHP_STOCK_TAKING = "E4";        // 매장실사
    public static final String SUBMENU_TYPE_SCM_SHIPPING_INSPECTION = "S1"; // 입고검수(매장)
    public static final String SUBMENU_TYPE_E1 = "E1";          // 재고
    public static final String SUBMENU_TYPE_E2 = "E2";          // 판매
    public static final String SUBMENU_TYPE_E99 = "E99";        // 기타 핸드폰에 들어있는 앙케트
    public static final String SUBMENU_TYPE_E98 = "E98";

    /**
     * Each value spells out its own constant name, for example MENU3_SELECTED holds
     * "MENU3_SELECTED", so renaming a constant leaves the stored key text unchanged.
     */
    public static final String PR_PDAGATE_SELECT = "PR_PDAGATE_SELECT";
    public static final String MENU2_SELECTED = "MENU2_SELECTED";
    public static final String MENU3_SELECTED = "MENU3_SELECTED";
    public static final String MENU4_SELECTED = "MENU4_SELECTED";
    public static final String MENU5_SELECTED = "MENU5_SELECTED";
    public static final String MENU6_SELECTED = "MENU6_SELECTED";

    public static final String TP_GUBUN_C = "C";                // C : 생산
    public static final String TP_GUBUN_L = "L";                // L : 물류
    public static final String TP_GUBUN_M = "M";                // M : 본사
    public static final String TP_GUBUN_S = "S";                // S : 판매(매장)
    public static final String TP_GUBUN_ADMIN = "ADMIN";        // ADMIN : 관리자

    public static final String SUBMENU_TYPE_SHP_FILL_UP = "E7";    // 서브메뉴 매장충원
    public static final String SUBMENU_TYPE_SHP_FILL_UP_ROUNDING = "E8";    // 매장 순회충원
    public static final String SUBMENU_TYPE_SHP_FITTING_LOG = "E9";    // 피팅로그

    /* PDA-Key [ END ] */

    /* JSON-Key [START] */
    public static final String JSON_KEY_RFIDUIDS = "RFIDUIDS";
    /**
     * JSON member names are case-sensitive, so these upper-case values must match the other side's
     * text exactly; "cd_shop" would not match JSON_KEY_CD_SHOP.
     */
    public static final String JSON_KEY_CD_SHOP = "CD_SHOP";
    public static final String JSON_KEY_CD_STYLE = "CD_STYLE";
    public static final String JSON_KEY_CD_COLOR = "CD_COLOR";
    public static final String JSON_KEY_CD_SIZE = "CD_SIZE";
    public static final String JSON_KEY_QT_SALE = "QT_SALE";
    public static final String JSON_KEY_AM_SALE = "AM_SALE";
    public static final String JSON_KEY_UN_SALE = "UN_SALE";
    public static final String JSON_KEY_TP_SALE = "TP_SALE";
    public static final String JSON_KEY_DT_DATE = "DT_DATE";
    public static final String JSON_KEY_CD_SUBSHOP = "CD_SUBSHOP";
    public static final String JSON_KEY_DT_TRANS = "DT_TRANS";
    public static final String JSON_KEY_BOXS = "BOXS";
    public static final String JSON_KEY_DS_BARCODE = "DS_BARCODE";
    public static final String JSON_KEY_DS_DEGREE = "DS_DEGREE";
    public static final String JSON_KEY_DS_SUBMENU = "DS_SUBMENU";
    public static final String JSON_KEY_TP_GUBUN = "TP_GUBUN";
    public static final String JSON_KEY_CD_RFIDUID = "CD_RFIDUID";
    public static final String JSON_KEY_CD_BILLNO = "CD_BILLNO";
    public static final String JSON_KEY_DS_REMARK = "DS_REMARK";
    public static final String JSON_KEY_PAS_BOXNO = "PAS_BOXNO";
    public static final String JSON_KEY_PRODUCTS = "PRODUCTS";
    /* JSON-Key [ END ] */

    /* Request-DataType [START] */
    public static final String REQUEST_DATA_TYPE_BRAND = "0";       // 브랜드정보
    /**
     * Request data types are the Strings "0" to "6", the same text as USER_TYPE_ADMIN through
     * USER_TYPE_M, so a value alone does not tell which set it came from.
     */
    public static final String REQUEST_DATA_TYPE_CUSTOMER = "1";    // 거래선정보
    public static final String REQUEST_DATA_TYPE_USER = "2";        // 사용자정보
    public static final String REQUEST_DATA_TYPE_PRODSERH = "3";    // 상품검색조건
    public static final String REQUEST_DATA_TYPE_PRODMASTER = "4";  // 상품MST 정보(상품 리스트정보)
    public static final String REQUEST_DATA_TYPE_BARCODE = "5";     // 오프라인용BarCode정보
    public static final String REQUEST_DATA_TYPE_RFIDCODE = "6";    // 오프라인용RFIDCode정보
    /* Request-DataType [ END ] */

    public static final String SALES_REG_TYPE_1 = "S";
    /**
     * "S" here also equals MAINMENU_TYPE_S and TP_GUBUN_S, so these sets must be kept apart when
     * comparing.
     */
    public static final String SALES_REG_TYPE_2 = "R";

    /**
     * User type codes run "0" to "5" and then jump to "9" for USER_TYPE_B, so "6" to "8" match no
     * user type here.
     */
    public static final String USER_TYPE_ADMIN = "0";
    public static final String USER_TYPE_HQ = "1";
    public static final String USER_TYPE_C = "2";
    public static final String USER_TYPE_S = "3";
    public static final String USER_TYPE_L = "4";
    public static final String USER_TYPE_M = "5";
    public static final String USER_TYPE_B = "9";

    /**
     * BSN_TYPE4 and BSN_TYPE_SCM_SEARCH_BARCODE hold identical text, as do BSN_TYPE3 and
     * Table.RFIDCODE, so a map keyed on these strings cannot tell them apart and a switch listing
     * both as case labels fails to compile.
     */
    public static final String BSN_TYPE1 = "박스바코드";
    public static final String BSN_TYPE2 = "RFID검증";
    public static final String BSN_TYPE3 = "RFIDCODE";
    public static final String BSN_TYPE4 = "바코드";
    public static final String BSN_TYPE5 = "상품정보";
    public static final String BSN_TYPE6 = "지정실사";
    public static final String BSN_TYPE7 = "판매상품";
    public static final String BSN_TYPE8 = "매장판매";
    public static final String BSN_TYPE9 = "매장입점";
    public static final String BSN_TYPE10 = "입점삭제";
    public static final String BSN_TYPE11 = "판매번호";
    public static final String BSN_TYPE12 = "판매내역";
    public static final String BSN_TYPE13 = "판매삭제";
    public static final String BSN_TYPE14 = "로고이미지";
    public static final String BSN_TYPE15 = "재고생성";
    public static final String BSN_TYPE16 = "RMANO";
    public static final String BSN_TYPE17 = "재고조회";
    public static final String BSN_TYPE18 = "매장반품";
    public static final String BSN_TYPE19 = "특정상품";
    public static final String BSN_TYPE20 = "매장실사";
    public static final String BSN_TYPE21 = "과부족";
    public static final String BSN_TYPE22 = "인코딩";
    public static final String BSN_TYPE23 = "태그";
    public static final String BSN_TYPE24 = "입고패킹";

    /* Business [Defines ] [START] */
    public static final String BSN_TYPE_SHP_GEN_WAYBILL = "운송장생성";
    /**
     * Values here mix Korean text with upper-case ASCII codes such as "DOWN_DPL_MST" and
     * "EAS_STOCK"; equals compares them exactly, so both script and case of each value matter.
     */
    public static final String BSN_TYPE_SCM_DEPACKING_BILL = "DOWN_DPL_MST";
    public static final String BSN_TYPE_SCM_DEPACKING_DELETED_LIST = "디패킹전표삭제리스트";
    public static final String BSN_TYPE_SCM_DEPACKING_LIST = "DOWN_DPL_LIST";
    public static final String BSN_TYPE26 = "미검수운송장리스트";
    public static final String BSN_TYPE27 = "피팅룸정보";
    public static final String BSN_TYPE28 = "피팅룸상태(룸)";
    public static final String BSN_TYPE29 = "피팅룸상태(태그)";
    public static final String BSN_TYPE30 = "피팅룸상태(태그리스트)";
    public static final String BSN_TYPE_SCM_SEARCH_BARCODE = "바코드";
    public static final String BSN_TYPE_SCM_SEARCH_BARCODE2 = "바코드2";
    public static final String BSN_TYPE_WMS_ENTER_INSP_BILL = "입고검수전표";
    public static final String BSN_TYPE_WMS_RETURN_INSP_BILL = "반품검수전표";
    public static final String BSN_TYPE_WMS_DELIVERY_INSP_BILL = "출고검수전표";
    public static final String BSN_TYPE_WMS_RETURN_WAYBILL = "반품운송장";
    public static final String BSN_TYPE_WMS_STOCK_ZONE = "물류실사구역";
    public static final String BSN_TYPE_WMS_STOCK_TAKING = "물류실사내역";
    public static final String BSN_TYPE_WMS_NO_ASN_BOX = "ASN박스번호";
    public static final String BSN_TYPE_WMS_NO_PAS_BOX = "PAS박스번호";
    public static final String BSN_TYPE_SHP_UN_INSPECTED_WAYBILL = "미검수운송장";
    public static final String BSN_TYPE_SHP_STOCK_ZONE = "매장실사구역";
    public static final String BSN_TYPE_SHP_UN_INSPECTED_ASN = "미검수ASN";
    public static final String BSN_TYPE_SHP_EAS_INVENTORY_SERCH = "EAS_STOCK";
    public static final String BSN_TYPE_SHP_RT_ENTER = "회전입고";
    public static final String BSN_TYPE_CMN_DEL_TEMP_BILL = "임시전표삭제";
    public static final String BSN_TYPE_SHP_DETAIL_LIST_FILLUP = "필업내역";
    public static final String BSN_TYPE_SHP_FILLUP_SEARCH = "필업조회";
    public static final String BSN_TYPE_CMN_LIST_AUTHED_DEVICE = "장비인증리스트";

    public static final String BSN_TYPE_PRODUCT_MASTER = "상품마스터";

    /**
     * Underscores are kept in some base-data values and dropped in others: SHOP_DP is "SHOPDP" but
     * SHOP_DP_LAYERANDJONING keeps them, so copy the value rather than derive it from the constant
     * name.
     */
    public static final String BSN_TYPE_BASE_DATA_AUTH_INFO = "AUTHINFO";
    public static final String BSN_TYPE_BASE_DATA_BRAND = "BRAND";
    public static final String BSN_TYPE_BASE_DATA_CODE_MST = "CODEMST";
    public static final String BSN_TYPE_BASE_DATA_CUSTOMER = "CUSTOMER";
    public static final String BSN_TYPE_BASE_DATA_MAPPING = "MAPPING";
    public static final String BSN_TYPE_BASE_DATA_SHOP_DP = "SHOPDP";
    public static final String BSN_TYPE_BASE_DATA_SHOP_DP_LAYERANDJONING = "SHOP_DP_LAYERANDJONING";

    /* Business [Defines ] [ END ] */

    public class Bussines {
        /**
         * Bussines is an inner class, not static like the holders below, but its members are
         * compile-time constant Strings, so DefConst.Bussines.SHOP_SALE_REGIST is read without any
         * DefConst instance.
         */
        public static final String SHOP_ENTER_INSPECTION = "SHOP_ENTER_INSPECTION";
        public static final String SHOP_RETURN_REGIST = "SHOP_RETURN_REGIST";
        public static final String SHOP_SALE_REGIST = "SHOP_SALE_REGIST";
        public static final String FACT_DELIVERY = "FACT_DELIVERY";
        public static final String K2_FACT_DELIVERY_REGIST = "K2_FACT_DELIVERY_REGIST";
        public static final String K2_FACT_PRE_QC = "K2_FACT_PRE_QC";
        public static final String K2_QC_QC = "K2_QC_QC";
        public static final String SHOP_INVENTORY = "SHOP_INVENTORY";
        public static final String WMS_INVENTORY = "WMS_INVENTORY";
        public static final String SHOP_RT_ENTER = "SHOP_RT_ENTER";
        public static final String SHOP_RT_DELIVERY = "SHOP_RT_DELIVERY";
        public static final String LOCAL_WORK_VERSION = "LOCAL_WORK_VERSION";
        public static final String LOCAL_WORK_DELETE_LOG = "LOCAL_WORK_DELETE_LOG";
        public static final String UPDATE_ALERTABLE_VERSION = "UPDATE_ALERTABLE_VERSION";
    }

    public static class Table {
        /**
         * Each table name equals its constant name exactly, including the SHOP_RETRUN_ spelling,
         * so a name typed by hand must match that text.
         */
        public static final String SHOP_ENTER_TARGET_MST = "SHOP_ENTER_TARGET_MST";
        public static final String SHOP_ENTER_TARGET_DET = "SHOP_ENTER_TARGET_DET";
        public static final String SHOP_ENTER_INSPECTION_MST = "SHOP_ENTER_INSPECTION_MST";
        public static final String SHOP_ENTER_INSPECTION_DET = "SHOP_ENTER_INSPECTION_DET";
        public static final String SHOP_RETRUN_TARGET_MST = "SHOP_RETRUN_TARGET_MST";
        public static final String SHOP_RETRUN_TARGET_DET = "SHOP_RETRUN_TARGET_DET";
        public static final String SHOP_RETURN_REGIST_MST = "SHOP_RETURN_REGIST_MST";
        public static final String SHOP_RETURN_REGIST_DET = "SHOP_RETURN_REGIST_DET";
        public static final String SHOP_SALE_REGIST_MST = "SHOP_SALE_REGIST_MST";
        public static final String SHOP_SALE_REGIST_DET = "SHOP_SALE_REGIST_DET";
        public static final String FACT_DELIVERY_TARGET_DET = "FACT_DELIVERY_TARGET_DET";       // 출고처리 대상상품정보
        public static final String FACT_DELIVERY_INSP_MST = "FACT_DELIVERY_INSP_MST";         // 출고검수 물류 마스터
        public static final String FACT_DELIVERY_INSP_DET = "FACT_DELIVERY_INSP_DET";  // 출고검수 물류 상세
        public static final String CMN_INVENTORY_MST = "CMN_INVENTORY_MST";
        public static final String CMN_INVENTORY_DET = "CMN_INVENTORY_DET";
        public static final String CMN_INVENTORY_INFO = "CMN_INVENTORY_INFO";
        public static final String RFIDCODE = "RFIDCODE";
        public static final String BARCODE = "BARCODE";
        public static final String SHOP_RT_ENTER_MST = "SHOP_RT_ENTER_MST";
        public static final String SHOP_RT_ENTER_DET = "SHOP_RT_ENTER_DET";
        public static final String SHOP_RT_DELIVERY_MST = "SHOP_RT_DELIVERY_MST";
        public static final String SHOP_RT_DELIVERY_DET = "SHOP_RT_DELIVERY_DET";
        public static final String SHOP_RETURN = "SHOP_RETURN";
    }

    public static class Extra {
        /**
         * Key names for battery minimum, maximum and current values; whoever writes and whoever
         * reads them must use these exact strings.
         */
        public static final String BATTERY_MIN = "extraBatteryMin";
        public static final String BATTERY_MAX = "extraBatteryMax";
        public static final String BATTERY_CURRENT = "extraBatteryCurrent";
    }

    public static class Action {
        /**
         * Action, category and data-key names for the scanner service's intent interface; they
         * must match that service's strings exactly or intents are neither delivered nor
         * recognized.
         */
        public static final String DW_ACTION = "com.symbol.datawedge.api.ACTION";
        public static final String DW_APIRESULT_ACTION = "com.symbol.datawedge.api.RESULT_ACTION";
        public static final String DW_BARCODE_ACTION = "com.symbol.dwsingleusertokens.single";
        public static final String DW_BARCODE_CATEGORY = "zebra.intent.dwsingleusertokens.SINGLE";
        public static final String DW_DATA_STRING = "com.symbol.datawedge.data_string";
        public static final String DW_DATA_LABEL_TYPE = "com.symbol.datawedge.label_type";

        public static final String ZEBRA_DATA_WEDGE_INPUT_PLUGIN = "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN";
        public static final String ZEBRA_DATA_WEDGE_INPUT_PLUGIN_ENABLE = "ENABLE_PLUGIN";
        public static final String ZEBRA_DATA_WEDGE_INPUT_PLUGIN_DISABLE = "DISABLE_PLUGIN";
        public static final String ZEBRA_DATA_WEDGE_PROFILE_NAME = "PROFILE_NAME";
        public static final String ZEBRA_DATA_WEDGE_RECEIVED_IDENTIFIER = "COMMAND_IDENTIFIER";

        /**
         * App-defined action names under the com.ixmenex prefix rather than the scanner's
         * com.symbol one; a receiver must register the exact text, including the capital C in
         * onScannerDisConnected.
         */
        public static final String ON_SCANNER_CONNECTED = "com.ixmenex.onScannerConnected";
        public static final String ON_SCANNER_DISCONNECTED = "com.ixmenex.onScannerDisConnected";
        public static final String ON_SCANNER_BATTERY_CHANGED = "com.ixmenex.onScannerBatteryChanged";
    }

    /**
     * A checked exception with no fields or message of its own; any method throwing it must
     * declare it, and callers must catch or rethrow it.
     */
    public static class MappingListNotFoundException extends Exception {
    }

    /**
     * ColorStateList returns the color of the first state set matching the view's states, in array
     * order. Every view is enabled or disabled, so the first or second entry always matches; a
     * disabled, pressed view stops at {-state_enabled}. All colors are black, so every state gives
     * black, and one instance is shared by every view using it.
     */
    public static final ColorStateList COLOR_STATE_LIST = new ColorStateList(
            new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            },
            new int[]{
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK
            }
    );

    /**
     * Not final, so an assignment anywhere changes the value for every later reader in the
     * process, and nothing here restores the starting value.
     */
    public static int LENGTH_DEFAULT_SEARCH = 5;
    public static int LENGTH_DEFAULT_500BYTES = 165;
}
