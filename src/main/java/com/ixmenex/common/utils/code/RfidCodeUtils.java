/*
 * Keeps static tables that initialize() builds and every other method reads. These are the code
 * master per code type, the mapping codes for Mapping options, the option list from the scanner
 * setting listener, and the options grouped per Product.Field and sorted by mGroupIndex. parse
 * builds a field value by joining each option's parsed slice in group order. reverse splits a
 * field value back into per-option pieces. initialize has to run before the lookups return
 * anything.
 */
package com.ixmenex.common.utils.code;

import com.google.gson.JsonElement;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class RfidCodeUtils {
    /**
     * Keyed by CD_CODETYPE.
     */
    private static Map<String, CDSList> CODE_MST = new HashMap<>();
    /**
     * Keyed by TP_CODE and filled only for types used by a Mapping option; isInitialize checks
     * whether it is non-empty.
     */
    private static Map<String, CDSList> MAPPING_MAP = new HashMap<>();
    private static List<CodeOption> CODE_OPTION_LIST = new ArrayList<>();
    private static Map<Product.Field, List<CodeOption>> FIELD_OPTION_MAP = new HashMap<>();

    /**
     * Uses the first option whose column matches; returns null when none does.
     */
    public static String getRfidUidOption(String column, String uid) {
        for (CodeOption option : CODE_OPTION_LIST) {
            if (Objects.equals(option.mColumn, column)) {
                return option.parse(uid);
            }
        }
        return null;
    }

    /**
     * A CODE lookup returns the display text and a DISPLAY lookup returns the code; returns null
     * when the type or value is unknown.
     */
    public static String getCodeMst(String code_type, CDS.Type type, String value) {
        return CODE_MST.containsKey(code_type) ? (CODE_MST.get(code_type).get(type, value) != null ? (type == CDS.Type.CODE ? CODE_MST.get(code_type).get(type, value).getDisplay() : CODE_MST.get(code_type).get(type, value).getCode()) : null) : null;
    }

    public static boolean containsCodeMst(String codeType, CDS.Type type, String codeVal) {
        return CODE_MST.containsKey(codeType) && CODE_MST.get(codeType).get(type, codeVal) != null;
    }

    public static Map<CodeOption, String> reverse(Product.Field column, String value) {
        Map<CodeOption, String> map = new HashMap<>();
        if (FIELD_OPTION_MAP.containsKey(column)) {
            List<CodeOption> list = FIELD_OPTION_MAP.get(column);
            // A single option receives the whole value.
            if (list.size() == 1) {
                CodeOption option = list.get(0);
                map.put(option, option.reverse(ProjectManager.onScannerSettingListener().onRfidCodeReverse(option, value)));
            } else {
                for (CodeOption option : list) {
                    // With several options, the value is consumed left to right; e.g. Normal 0-3
                    // then Hexa 3-7 on "ABCDE" gives "ABC" and then (7-3)/2 = 2 characters, "DE".
                    int length = option.end - option.begin;
                    if (option instanceof CodeOption.Hexa)
                        length = length / 2;
                    map.put(option, option.reverse(ProjectManager.onScannerSettingListener().onRfidCodeReverse(option, StringUtils.left(value, length))));
                    // StringUtils.substring returns "" past the end, so a short value yields empty
                    // pieces rather than an exception.
                    value = StringUtils.substring(value, length);
                }
            }
        }
        return map;
    }

    public static String parse(Product.Field column, String value) {
        String stringByOption;
        // A non-null result from the listener overrides option parsing entirely.
        if (null != (stringByOption = ProjectManager.onScannerSettingListener().onCustomCodeParse(column, value))) {
            return stringByOption;
        }
        if (FIELD_OPTION_MAP.containsKey(column)) {
            StringBuilder concat = new StringBuilder();
            for (CodeOption option : FIELD_OPTION_MAP.get(column)) {
                // Options arrive in mGroupIndex order, and the listener may replace each parsed
                // piece.
                concat.append(ProjectManager.onScannerSettingListener().onRfidCodeParse(option, option.parse(value)));
            }
            return concat.toString();
        }
        // Returns null for a field that has no options.
        return null;
    }

    public static boolean isInitialize() {
        // The listener can report the tables as initialized even when no mapping codes were
        // loaded.
        return MAPPING_MAP.size() != 0 || ProjectManager.onScannerSettingListener().onPassRfidUtilsInitialize();
    }

    public static boolean initialize() {
        // Clearing first means a failed reload leaves empty tables rather than stale ones.
        CODE_MST.clear();
        MAPPING_MAP.clear();
        CODE_OPTION_LIST.clear();
        FIELD_OPTION_MAP.clear();
        try {
            ProjectManager.onScannerSettingListener().onCustomInitialize();
            CODE_OPTION_LIST = ProjectManager.onScannerSettingListener().getCodeOptionList();
            // An empty option list skips loading both tables.
            if (CODE_OPTION_LIST.size() != 0) {
                for (CodeOption codeOption : CODE_OPTION_LIST) {
                    if (codeOption.mGroup != null) {
                        List<CodeOption> options;
                        if (FIELD_OPTION_MAP.containsKey(codeOption.mGroup)) {
                            options = FIELD_OPTION_MAP.get(codeOption.mGroup);
                        } else {
                            options = new ArrayList<>();
                            FIELD_OPTION_MAP.put(codeOption.mGroup, options);
                        }
                        options.add(codeOption);
                    }
                }
                for (List<CodeOption> options : FIELD_OPTION_MAP.values()) {
                    Collections.sort(options, (o1, o2) -> Integer.compare(o1.mGroupIndex, o2.mGroupIndex));
                }
                // 매핑 옵션에 해당하는 매핑코드 적재
                for (JsonElement element : DefStaticQueryService.CMN.getMappingCodes().execute()) {
                    String tpCode = DefRest.getString(element, "TP_CODE");
                    // A mapping row is kept only when some Mapping option uses its type.
                    for (CodeOption option : CODE_OPTION_LIST) {
                        if (option instanceof CodeOption.Mapping) {
                            if (((CodeOption.Mapping) option).getCodeType().equals(tpCode)) {
                                CDSList values = MAPPING_MAP.get(tpCode);
                                if (values == null) {
                                    values = new CDSList();
                                    MAPPING_MAP.put(tpCode, values);
                                }
                                values.add(new CDS(DefRest.getString(element, "CD_CODE"), DefRest.getString(element, "DS_CODE")));
                            }
                        }
                    }
                }
                // 코드 마스터를 코드타입별로 적재
                for (JsonElement element : DefStaticQueryService.CMN.getCodeMst().execute()) {
                    String codeType = DefRest.getString(element, "CD_CODETYPE");
                    CDSList list;
                    if (CODE_MST.containsKey(codeType))
                        list = CODE_MST.get(codeType);
                    else {
                        list = new CDSList();
                        CODE_MST.put(codeType, list);
                    }
                    list.add(new CDS(DefRest.getString(element, "CD_CODE"), DefRest.getString(element, "DS_CODE")));
                }
            }
            // Success depends on the mapping table or the listener, not on the code master.
            return isInitialize();
        } catch (Exception ignored) {

        }
        // Any exception during loading ends here with false, and the tables may be partly filled.
        return false;
    }

    /**
     * Same lookup rule as getCodeMst, applied to the mapping table; package-private for
     * CodeOption.Mapping.
     */
    static String getRfidMapping(String codeType, CDS.Type type, String codeVal) {
        return MAPPING_MAP.containsKey(codeType) ? (MAPPING_MAP.get(codeType).get(type, codeVal) != null ? (type == CDS.Type.CODE ? MAPPING_MAP.get(codeType).get(type, codeVal).getDisplay() : MAPPING_MAP.get(codeType).get(type, codeVal).getCode()) : null) : null;
    }

    public static CDSList getRfidMappingCdsList(String codeType) {
        // An unknown type gets a new empty list, which is not stored in the map.
        return MAPPING_MAP.containsKey(codeType) ? MAPPING_MAP.get(codeType) : new CDSList();
    }
}
