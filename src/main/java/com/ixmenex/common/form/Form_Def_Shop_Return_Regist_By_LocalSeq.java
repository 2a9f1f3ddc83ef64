/*
 * A return registration form whose bill numbers come from a local sequence. It passes LOCAL_SEQ to
 * the shared base and answers the base's master-list and single-master queries from the local
 * static query service, keyed by bill date. Bill cells are rendered with the local-sequence
 * replace listener.
 */
package com.ixmenex.common.form;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.TextProperties;

/***
 * 반품등록
 */
@LayoutById(R.layout.mst_def_shop_return_regist)
public class Form_Def_Shop_Return_Regist_By_LocalSeq extends AbstForm_Def_Shop_Return_Regist {

    public Form_Def_Shop_Return_Regist_By_LocalSeq() {
        super(BillGenerateType.LOCAL_SEQ);
    }

    @Override
    protected SelectExecuter.RetArray getMasterList(UsDlgListView listView, UsDateView mDateView, Boolean findAllUser) {
        // Filters only by the date in the given date view. The listView and findAllUser arguments
        // are not used.
        return DefStaticQueryService.SHOP_RETURN_REGIST.getLocalSeqMasterList(mDateView.getDateText());
    }

    @Override
    protected SelectExecuter.RetObject getMaster(String cdBill) {
        // Takes the date from this form's mDvBill rather than from a parameter, so that view must
        // already hold the bill's date.
        return DefStaticQueryService.SHOP_RETURN_REGIST.getLocalSeqMaster(mDvBill.getDateText(), cdBill);
    }

    @Override
    protected TextProperties.OnReplaceListener getBillReplaceListener() {
        return new TextProperties.OnReplaceListener.LocalSeq();
    }

    @Override
    protected boolean saveState(JsonObject jo) {
        // Saves nothing and returns false; restoreState is empty to match.
        return false;
    }

    @Override
    protected void restoreState(JsonObject jo) {

    }
}
