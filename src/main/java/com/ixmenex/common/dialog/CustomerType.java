/*
 * Describes three kinds of party that can be looked up. Each carries string resource ids for the
 * code and name headers, plus the JSON column names that hold its code and name. search(keyword)
 * runs the matching static query. The list view overload turns the results into rows of code and
 * display name, using an English name column for English and Vietnamese locales when one is
 * present.
 */
package com.ixmenex.common.dialog;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.util.Locale;

public enum CustomerType {
    SHOP(
            R.string.common_code,
            R.string.common_shop,
            "CD_SHOP",
            "DS_SHOP"),
    SUPPLIER(
            R.string.common_code,
            R.string.common_supplier_company,
            "CD_SUPPLIER",
            "DS_SUPPLIER"),
    WAREHOUSE(
            R.string.common_code,
            R.string.common_warehouse,
            "CD_WAREHOUSE",
            "DS_WAREHOUSE");
    public String mCdColumnName;
    public String mDsColumnName;
    int cdHeaderTitleRes;
    int dsHeaderTitleRes;

    CustomerType(int cdHeaderTitleRes, int dsHeaderTitleRes, String cdColumnName, String dsColumnName) {
        this.cdHeaderTitleRes = cdHeaderTitleRes;
        this.dsHeaderTitleRes = dsHeaderTitleRes;
        mCdColumnName = cdColumnName;
        mDsColumnName = dsColumnName;
    }

    public JsonArray search(String keyword) {
        switch (this) {
            case SHOP:
                return DefStaticQueryService.CMN.searchShop(keyword).execute();
            case SUPPLIER:
                return DefStaticQueryService.CMN.searchSupplier(keyword).execute();
            case WAREHOUSE:
                return DefStaticQueryService.CMN.searchWarehouse(keyword).execute();
            default:
                return new JsonArray();
        }
    }

    /**
     * Returns false without touching the list view when nothing matches. Otherwise it appends one
     * row per result and returns true.
     */
    public boolean search(UsListView usListView, String keyword) {
        JsonArray searchResult = search(keyword);
        if (searchResult.size() == 0) {
            return false;
        }

        boolean useEngColumn = false;
        String useDsColumnName = null;
        // For en and vi, the _ENG column is used only if the first result contains it; for
        // example, SHOP looks for DS_SHOP_ENG. Other languages read the base column.
        switch (Locale.getDefault().getLanguage()) {
            case "en":
            case "vi":
                if (DefRest.contains(searchResult.get(0), mDsColumnName + "_ENG")) {
                    useEngColumn = true;
                    useDsColumnName = mDsColumnName + "_ENG";
                }
        }
        if (!useEngColumn) {
            useDsColumnName = mDsColumnName;
        }

        CDS cds;
        for (JsonElement jsonElement : searchResult) {
            Row row = usListView.newRow();
            String name = DefRest.getStringIfNotNull(jsonElement, useDsColumnName);

            // A row whose English name is missing falls back to the base name column.
            if (name == null && useEngColumn) {
                name = DefRest.getString(jsonElement, mDsColumnName);
            }
            cds = new CDS(DefRest.getString(jsonElement, mCdColumnName), name);
            // The tag keeps both the code and name pair and the raw JSON record, so either can be
            // read back from the row.
            row.setTag(new Pair<>(cds, jsonElement));

            // TEMP0 shows the code and TEMP1 the chosen name.
            row.cell(DefHeader.TEMP0).setText(cds.getCode());
            row.cell(DefHeader.TEMP1).setText(cds.getDisplay());

        }
        return true;
    }
}
