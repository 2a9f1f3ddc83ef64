/*
 * Collects RFID tags read by the scanner into a list and sends the ones not yet discarded to the
 * server for discard. Each read goes through onReadRfid into mProductList and is drawn by the
 * adapter's displayProduct, which adds one row per code and tags that row with the code. The
 * discard button gathers the tags of rows whose status isn't SUCCESS, asks for confirmation and
 * calls postDiscard. postDiscard resets those rows, posts the codes and colours each row by its
 * per-code result. Clear empties the product list, redraws the list and clears the scanner.
 */
package com.ixmenex.common.form;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@Page(titleRes = R.string.common_rfid_discard)
@LayoutById(R.layout.form_def_cmn_rfiduid_encode_discard)
public class Form_Def_Cmn_RfiduidEncode_Discard extends AbstPageFragment<Form_Def_Cmn_RfiduidEncode> {

    @ViewById(R.id.us_listView) UsListView mListView;
    // ProductList
    ProductList<Info_Null> mProductList = new ProductList<>();
    @Override
    public boolean onInitializeScanner(boolean isOnPause) {
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    public AbstScanner.Filter usingFilter() {
        return ProjectManager.onScannerSettingListener().getDefaultFilter();
    }
    @Override
    public void onInitRootFragment() {
        mRootFrag.setBottomButtonToClear(()-> mProductList.size() > 1);
        // 페기
        mRootFrag.setBottomButton(R.string.btn_discard, v->{
            // Rows already marked SUCCESS are left out, so a second press resends only codes that
            // failed or were never sent; the row tag holds the code set in displayProduct.
            List<String> uids = new ArrayList<>();
            for(Row row : mListView.rows()) {
                if(row.getRowStatus() != Row.Status.SUCCESS) {
                    uids.add((String)row.getTag());
                }
            }
            // With nothing left to send, a toast is shown and no dialog opens.
            if(uids.size() == 0) {
                UsToast.show(root, R.string.msg_trans_target_no);
                return;
            }
            // The post runs only from the dialog's confirm action.
            UsDlgSimple.build(root, ()->{
                postDiscard(uids);
            }).setMsg(R.string.msg_confirm_discard).setNegativeButton().show();
        });
        // 닫기
        mRootFrag.setBottomButton(R.string.btn_close, v -> {
            DefStaticDlg.showConfirmClose(root, mProductList, null);
        });
    }

    @Override
    protected void onAfterViews() {
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Null>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                        .addHeader(DefHeader.DS_REMARK);

            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_Null> product) {
                for(String code : product.getCodes()) {
                    // A code that already has a row is skipped, so a product is never drawn twice;
                    // e.g. with rows for codes A and B, a product holding A, B and C adds only the
                    // C row.
                    if(adapter.row(code) == null) {
                        Row row = adapter.newRow();
                        row.setTag(code);
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
                        row.cell(DefHeader.CD_RFIDUID).setText(code);
                    }
                }
            }
        });
    }
    // ### 폐기 Post
    protected void postDiscard(List<String> uids) {

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Uid<Info_Apply>>>() {
            @Override
            protected void onPreExecute() {
                // Before sending, non-success rows lose their old colour and remark, so results
                // from an earlier attempt aren't shown while the request is pending.
                for(Row row : mListView.rows()) {
                    if(row.getRowStatus() != Row.Status.SUCCESS) {
                        row.setNormalBackgroundColor();
                        row.cell(DefHeader.DS_REMARK).setText(null);
                    }
                }
                mListView.notifyDataSetChanged();
            }

            @Override
            public List<Uid<Info_Apply>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // Runs synchronously on the background thread; a non-successful response shows its
                // error body and yields null, which onPostExecute treats as nothing to update.
                Response<List<Uid<Info_Apply>>> response = DefRest.RFIDUID_PUBLISH.postDiscard(uids).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    UsToast.showErrorBody(root, response);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Uid<Info_Apply>> ress) {
                if (ress != null) {
                    for(Uid<Info_Apply> res : ress) {
                        // Results are matched to rows by CD_UID, the same code used as the row
                        // tag; a result with no matching row is ignored.
                        Row row = mListView.row(res.CD_UID);
                        if(row != null) {
                            // YN_APPLY chooses the success or error colour, and the server's
                            // DS_MSG becomes the row's remark.
                            if(res.INFO.YN_APPLY) row.setSuccessBackgroundColor(); else row.setErrorBackgroundColor();
                            row.cell(DefHeader.DS_REMARK).setText(res.INFO.DS_MSG);
                        }
                    } // end--for
                    mListView.notifyDataSetChanged();
                } // end--if
            }
        });

    }
    // clear
    @Override
    protected void clear() {
        mProductList.clear();
        mListView.reDraw();
        ScannerHelper.Clear();
    }
    // ### onReadRFID
    @Override
    public boolean onReadRfid(String rfiduid) {
        // A null from add makes this method return false.
        Product<Info_Null> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, rfiduid);
        mListView.displayObject(product);
        return product != null ? true : false;
    }
}
