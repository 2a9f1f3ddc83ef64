/*
 * Runs the style/color/size search for ScsPopupListener. It reads the owner's filter spinners and
 * style input and feeds each JSON result into the upper list through displayObject. With spinners
 * it queries by style, brand, year, season and item; without them, by style only. A
 * NoSuchTableException becomes a prompt to download product data.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.NoSuchTableException;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

class ScsPopupCallback extends UsAsync.OnExecuteCallback<Boolean> {
    final ScsPopupListener owner;
    final boolean useSpinner;
    final Context context;
    ScsPopupCallback(ScsPopupListener owner, boolean useSpinner, Context context){
        this.owner = owner;
        this.useSpinner = useSpinner;
        this.context = context;
    }

    @Override
    protected void onPreExecute(){
        // The upper list is cleared on the UI thread before the query so old results do not
        // remain.
        owner.popListviewUpper.clear();
    }

    @Override
    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        if (useSpinner) {
            // The "all" entry has a null code and becomes "". Codes longer than two characters use
            // characters 2 to 4, so "2024" becomes "24"; shorter codes pass unchanged.
            String cdYear = (owner.spnYear.getSelectedCDS().getCode() == null) ? "" : (owner.spnYear.getSelectedCDS().getCode().length() > 2 ? owner.spnYear.getSelectedCDS().getCode().substring(2, 4) : owner.spnYear.getSelectedCDS().getCode());
            String cdSeason = (owner.spnSeason.getSelectedCDS().getCode() == null) ? "" : owner.spnSeason.getSelectedCDS().getCode();
            String cdBrand = (owner.spnBrand.getSelectedCDS().getCode() == null) ? "" : owner.spnBrand.getSelectedCDS().getCode();
            String cdItem = (owner.spnItem.getSelectedCDS().getCode() == null) ? "" : owner.spnItem.getSelectedCDS().getCode();

            // With every filter on "all" and no style text, the search is refused and false is
            // returned.
            if (cdYear.equals("") && cdSeason.equals("") && cdBrand.equals("") && cdItem.equals("") && StringUtils.isEmpty(owner.popEtStyle.getText())) {
                UsToast.show(context, "스타일 5자리를 입력해주세요.");
                return false;
            }

            for (JsonElement styleJa : DefStaticQueryService.CMN.searchProductByBrandYearSeason(owner.popEtStyle.getText(), cdYear, cdSeason, cdBrand, cdItem).execute()) {
                // Each element goes to displayObject; the upper list's adapter in ScsPopupListener
                // decides whether to add a row.
                owner.popListviewUpper.displayObject(styleJa);
            }
        } else {
            for (JsonElement styleJa : DefStaticQueryService.CMN.searchProductCode(owner.popEtStyle.getText()).execute()) {
                owner.popListviewUpper.displayObject(styleJa);
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success){
        // Any non-null result refreshes the list, including the false of a refused search.
        if (success != null) owner.popListviewUpper.notifyDataSetChanged();
    }

    @Override
    public boolean onException(Context context, Exception e){
        if(e instanceof NoSuchTableException){
            UsToast.show(context, R.string.msg_plz_download_becuase_product_data_is_empty);
            // Returning true marks the exception as handled here; other exceptions go to the
            // default handling.
            return true;
        } else {
            return super.onException(context, e);
        }
    }
}
