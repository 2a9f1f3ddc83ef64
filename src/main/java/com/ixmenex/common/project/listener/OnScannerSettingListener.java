/*
 * Defines the hooks a project supplies for barcode and RFID scanning, each with a default so an
 * implementer overrides only what differs. The defaults load code-position options and product
 * lookups from the server through the shared query service. Most parsing and display hooks pass
 * input through or return null, and reconnection goes through ScannerHelper. The style/color/size
 * search reverses each field into code segments, joins adjacent segments into runs, and turns each
 * run into a Bluebird selection criterion or a Zebra pre-filter.
 */
package com.ixmenex.common.project.listener;

import android.content.Context;

import co.kr.veldazo.sled.SelectionCriterias;

import com.google.common.collect.Iterables;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.connection.Swing;
import com.ixmenex.common.scanner.connection.Zebra;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.webservice.DefRest;
import com.zebra.rfid.api3.PreFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public interface OnScannerSettingListener {
    /**
     * By default every equipment kind is offered.
     */
    default EQUIPMENT[] useScanner() {
        return EQUIPMENT.values();
    }

    /**
     * 서버에 등록된 코드 옵션을 조회하여 CodeOption 목록으로 변환한다.
     */
    default List<CodeOption> getCodeOptionList() {
        List<CodeOption> codeOptions = new ArrayList<>();

        // The two literals differ, so the server query always runs.
        if(!StringUtils.equals("NCAT", "FOREST")) {
            // Each JSON element from the server becomes one CodeOption, kept in the order
            // received.
            for (JsonElement jCodeOption : DefStaticQueryService.CMN.getCodeOptions().execute()) {
                CodeOption codeOption;

                // TP_FORMAT picks the option kind: HEXA and MAPPING get their own types, MAPPING
                // also taking TP_CODETYPE, and any other value falls back to Normal.
                switch (DefRest.getString(jCodeOption, "TP_FORMAT")) {
                    case "HEXA":
                        codeOption = new CodeOption.Hexa(DefRest.getInt(jCodeOption, "NO_S_POSITION"), DefRest.getInt(jCodeOption, "NO_E_POSITION"));
                        break;
                    case "MAPPING":
                        codeOption = new CodeOption.Mapping(DefRest.getInt(jCodeOption, "NO_S_POSITION"), DefRest.getInt(jCodeOption, "NO_E_POSITION"), DefRest.getString(jCodeOption, "TP_CODETYPE"));
                        break;
                    default:
                        codeOption = new CodeOption.Normal(DefRest.getInt(jCodeOption, "NO_S_POSITION"), DefRest.getInt(jCodeOption, "NO_E_POSITION"));
                }

                codeOption.setName(DefRest.getString(jCodeOption, "DS_OPTION"), DefRest.getString(jCodeOption, "DS_COLUMN"));

                try {
                    codeOption.setGroup(Product.Field.valueOf(DefRest.getString(jCodeOption, "TP_GROUP")), DefRest.getInt(jCodeOption, "NO_GROUP"));
                } catch (Exception e) {
                    // 그룹 정보가 없거나 잘못된 경우 그룹 없이 사용한다.
                }

                codeOptions.add(codeOption);
            }
        }
        return codeOptions;
    }

    /**
     * 서버로 부터 입력된 바코드에 대하여 해석하도록 한다.
     */
    default JsonObject onConvertBarcodeToProduct(String barcode) {
        // The default returns the server's JSON object for the barcode as is.
        return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
    }

    /**
     * 바코드에 대하여 다른 처리가 필요한 경우
     */
    default boolean discernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec, String barcode) { return false; }

    /**
     * 바코드 스펙을 어떤 순서로 먼저 해석할 것인가에 대한 로직(optional)
     */
    default int orderDiscernDefBarcodeSpec(DefBarcodeSpec defBarcodeSpec) {
        // Returning 0 for every spec gives all specs the same priority.
        return 0;
    }

    /**
     * 각 필드정보에 대해서 코드값 기초정보를 변환함. (ex B01 -> 블랙)
     */
    default String displayProduct(Product.Field field, Product product) { return null; }

    /**
     * RFID 코드 해석을 재정의 하고자 하는 경우에는 CodeOption 인자를 참고하여 재정의 한다.
     * @param codeOption option
     * @param code code
     */
    default String onRfidCodeParse(CodeOption codeOption, String code) { return code; }

    /**
     * 코드 -> 기초코드 변환을 재정의하기 위한 로직.
     * @param field field
     * @param code code
     */
    default String onCustomCodeParse(Product.Field field, String code) { return null; }

    /**
     * RFID 코드 역변환을 재정의한다.
     * @param codeOption option
     * @param code code
     */
    default String onRfidCodeReverse(CodeOption codeOption, String code) { return code; }

    /**
     * 기본값으로 설정을 원할 때 사용
     */
    default void onDefaultSetting(AbstScanner abstScanner, ScannerSetting scannerSetting) { }

    /**
     * RfidUtils 초기화를 건너뛸지 여부
     */
    default boolean onPassRfidUtilsInitialize() {
        return false;
    }

    /**
     * RfidUtils 초기화 시작 시 프로젝트별 추가 초기화
     */
    default void onCustomInitialize() { }

    /**
     * The default reconnects directly to the given kind and address; the context is not used.
     */
    default void onRequestConnectLastScanner(Context context, EQUIPMENT scannerKind, String address) {
        ScannerHelper.connect(scannerKind, address);
    }

    /**
     * 기본 스캐너 필터를 반환한다.
     */
    default AbstScanner.Filter getDefaultFilter() { return null; }

    /**
     * 임의의 스캐너 정보에 대해서 필터링하도록 하는 경우
     */
    default Object onScanerSearch(AbstScanner scanner, String barcode) {
        // Each scanner family gets its own filter form: Swing gets a string with the barcode
        // between fixed runs of x, Bluebird gets criteria built at offset 4, and Zebra gets a
        // pre-filter at offset 32, or null when makePreFilter reports failure.
        if(scanner instanceof Swing) {
            return "xxxx" + barcode + "xxxxxxxxxxxxxxxxxxxx";
        } else if(scanner instanceof Bluebird) {
            SelectionCriterias selectionCriterias = new SelectionCriterias();
            Bluebird.makeCriteria(selectionCriterias, barcode, 4, true);
            return selectionCriterias;
        } else if(scanner instanceof Zebra) {
            PreFilters.PreFilter preFilter = new PreFilters().new PreFilter();
            if(Zebra.makePreFilter(preFilter, barcode, 32, true))
                return preFilter;
        }
        return null;
    }

    default Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl() { return null; }

    /**
     * 바코드 스펙 오류 메시지를 재정의한다.
     */
    default String getDefBarcodeSpecErrorString(Context context, DefBarcodeSpec discernDefBarcodeSpec, String barcode) { return null; }
    /**
     * 임의의 스캐너 정보에 대해서 필터링하도록 하는 경우
     * @return SelectionCriterias (Bluebird) / PreFilters.PreFilter[] (Zebra). 그 외 스캐너는 null
     */
    default Object onScanerSearch(AbstScanner scanner, String style, String color, String size) throws DefConst.MappingListNotFoundException {
        // Only Bluebird and Zebra get filters; any other scanner gets null.
        if(scanner instanceof Bluebird || scanner instanceof Zebra) {
            Map<CodeOption, String> values = new HashMap<>();

            // Each non-null field is reversed into code-option segments with their text. All-null
            // input leaves the map empty, which yields an empty criteria set or a zero-length
            // filter array.
            if(style != null)
                values.putAll(RfidCodeUtils.reverse(Product.Field.STYLE, style));
            if(color != null)
                values.putAll(RfidCodeUtils.reverse(Product.Field.COLOR, color));
            if(size != null)
                values.putAll(RfidCodeUtils.reverse(Product.Field.SIZE, size));

            List<CodeOption> codeOptions = new ArrayList<>(values.keySet());

            // Sorting by start position lets adjacent segments be joined in one pass.
            Collections.sort(codeOptions, (co1, co2) -> Integer.compare(co1.begin, co2.begin));

            List<List<CodeOption>> groupedCodeOptions = new ArrayList<>();

            for (CodeOption codeOption : codeOptions) {
                // A segment continues the current run only when it starts exactly where the
                // previous one ended. Example: segments 0–4, 4–6 and 10–12 give runs {0–4, 4–6}
                // and {10–12}.
                if (groupedCodeOptions.size() == 0 || Iterables.getLast(Iterables.getLast(groupedCodeOptions)).end != codeOption.begin) {
                    List<CodeOption> group = new ArrayList<>();
                    groupedCodeOptions.add(group);
                    group.add(codeOption);
                } else
                    Iterables.getLast(groupedCodeOptions).add(codeOption);
            }

            Map<String, Integer> filterGroup = new LinkedHashMap<>();

            for (List<CodeOption> group : groupedCodeOptions) {
                StringBuilder builder = new StringBuilder();

                for (CodeOption codeOption : group)
                    builder.append(values.get(codeOption));

                // Each run's key is its segments' text joined in order, and its offset is the
                // run's start plus 4, so the run {0–4, 4–6} gets 4. Runs with the same text share
                // one entry, which keeps the first position and the later offset.
                filterGroup.put(builder.toString(), group.get(0).begin + 4);
            }

            // Only the final entry's text is flagged as last when the filters are built.
            String lastValue = null;
            for(Map.Entry<String, Integer> entry : filterGroup.entrySet())
                lastValue = entry.getKey();

            if(scanner instanceof Bluebird) {
                SelectionCriterias selectionCriterias = new SelectionCriterias();

                for (Map.Entry<String, Integer> entry : filterGroup.entrySet()) {
                    // A nonzero result from makeCriteria drops the whole filter, and null is
                    // returned.
                    if (Bluebird.makeCriteria(selectionCriterias, entry.getKey(), entry.getValue(), entry.getKey().equals(lastValue)) != 0)
                        return null;
                }

                return selectionCriterias;
            } else {
                final String FILL_CHAR = "0";
                PreFilters.PreFilter[] filters = new PreFilters.PreFilter[filterGroup.size()];

                int i = 0;
                for (Map.Entry<String, Integer> entry : filterGroup.entrySet()) {
                    PreFilters.PreFilter preFilter = new PreFilters().new PreFilter();

                    // 첫 번째 필터만 부족한 자리수를 우측에 '0'으로 채운다.
                    String value = entry.getKey();
                    int begin = entry.getValue();

                    // Only the first filter is padded, and only when its text is shorter than its
                    // offset; e.g. AB12 with offset 8 becomes AB120000.
                    if(value.length() < begin && i == 0)
                        value = StringUtils.rightPad(value, begin, FILL_CHAR);

                    // The last flag compares the unpadded key, and any failed filter makes the
                    // whole search return null.
                    if (!Zebra.makePreFilter(preFilter, value, entry.getValue(), entry.getKey().equals(lastValue)))
                        return null;

                    filters[i++] = preFilter;
                }

                return filters;
            }
        }
        return null;
    }
}
