/*
 * Box-number variant of delivery inspection: the master record and the master list come from the
 * box-number queries of FACT_DELIVERY_INSP, and the form is cleared after a successful save or
 * delete.
 */
package com.ixmenex.common.form;

import com.google.gson.JsonObject;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.views.UsDateView;

/**
 * 입고검품작업 폼 (박스번호 기준)
 */

public class Form_Def_Fact_DeliveryInsp_By_Boxnum extends AbstForm_Def_Fact_DeliveryInsp<Info_Null> {

    @Override
    protected void onPopupMasterList(UsDateView dvWork) {
        // The master list popup picks a date range, whose from and to dates getMasterList passes
        // to the query.
        dvWork.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
    }

    @Override
    protected SelectExecuter.RetObject getMaster(String keyNumber) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMaster(keyNumber);
    }

    @Override
    protected SelectExecuter.RetArray getMasterList(UsDateView dvWork) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.getBoxNumberMasterList(dvWork.getFromDateText(), dvWork.getToDateText());
    }

    @Override
    protected void onClearButtonClick() {

    }

    @Override
    protected boolean saveState(JsonObject state) {
        // Returns false without writing anything to the state; restoreState below ignores whatever
        // it receives.
        return false;
    }

    @Override
    protected void restoreState(JsonObject state) {

    }

    @Override
    protected void onSaveSuccess() {
        // Clearing after a save or delete readies the form for the next box.
        clear();
    }

    @Override
    protected void onDeleteSuccess() {
        clear();
    }



}
