/*
 * Runs common server requests through UsAsync and writes stock quantities back into a ProductList.
 * Each doInBackground builds a list of Scs keys from style, color and size, then runs the Retrofit
 * call synchronously. On success it returns true, and onPostExecute shows a success toast and
 * redraws the list. On an HTTP error it toasts the error body and returns false, which skips the
 * refresh. Products are matched by a PRODUCT_CODE key made by joining style, color and size.
 */
package com.ixmenex.common.utils.code;

import android.content.Context;

import com.google.gson.JsonArray;
import com.ixmenex.R;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.OnExecuteReturnableCallback;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * @apiNote 자주 사용되는 통신 정의
 */
public class DefStaticAsync {

    /**
     * 업무타입 조회(RFID 업무타입 셋팅용)
     *
     * @param context  Context
     * @param fragment invoke Fragment
     * @param callback Return Value Callback
     */
    public static void getWorkTypeList(final Context context, LocalWork fragment, Action.P1<JsonArray> callback) {
        // The request and result handling live in GetWorkTypeList; this method only schedules it.
        UsAsync.execute(context, new OnExecuteReturnableCallback.GetWorkTypeList(context, fragment, callback));
    }

    /**
     * 상품리스트에 재고수량을 적용한다
     *
     * @param context     Context
     * @param mListView   가용수량 표시하는 {@link UsListView}
     * @param productList 가용수량 표시하는 {@link ProductList}
     * @param applyAction {@link Product} + 가용 수량
     * @param <T>         InfoClass (좌측 Product 의 Generic 과 동일해야 함)
     */
    public static <T> void setStockQty(Context context,
                                       UsListView mListView,
                                       ProductList<T> productList,
                                       Action.P2<Product<T>, Integer> applyAction) {
        UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                // One Scs per product, carrying only style, color and size.
                List<Scs> param = new ArrayList<>();
                for (Product product : productList) {
                    Scs scs = new Scs();
                    scs.CD_STYLE = product.style;
                    scs.CD_COLOR = product.color;
                    scs.CD_SIZE = product.size;
                    param.add(scs);
                }

                // execute() blocks, which is acceptable because this runs inside doInBackground.
                Response<List<Scs<Integer>>> response = DefRest.DEF_USUNG_COMMON.postStockQty(param).execute();
                if (response.isSuccessful()) {
                    List<Scs<Integer>> stocks = response.body();
                    for (Scs<Integer> stock : stocks) {
                        // The key is the plain concatenation, e.g. style "AB1", color "BK" and
                        // size "095" give "AB1BK095"; stock rows with no matching product are
                        // ignored.
                        Product product = productList.find(Product.Field.PRODUCT_CODE, stock.CD_STYLE + stock.CD_COLOR + stock.CD_SIZE);
                        // How the quantity is stored is left to applyAction, since the info type T
                        // is generic.
                        if (product != null)
                            applyAction.apply(product, stock.INFO);
                    }
                    return true;
                } else {
                    UsToast.show(context, response.errorBody().string());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a true result triggers the message and redraw; false or null leaves the
                // list as it is.
                if (result != null && result) {
                    UsToast.show(context, R.string.msg_search_stock_success);
                    mListView.reDraw();
                }
            }
        });
    }

    /**
     * 특정 상품 혹은 스타일에 대한 수량
     *
     * @param context     Context
     * @param mListView   Listview
     * @param mProductList Product List
     * @param style       스타일
     * @param color       컬러
     * @param size        사이즈
     */
    public static void getInventoryStock(Context context, UsListView mListView, ProductList<Info_Qty> mProductList, String style, String color, String size) {
        UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                List<Scs> param = new ArrayList<>();
                Scs scs = new Scs();
                scs.CD_STYLE = style;
                // When the "all" label is selected, color stays null instead of sending the label
                // text; size below works the same way.
                if(!color.equals(context.getString(R.string.common_all))){
                    scs.CD_COLOR = color;
                }
                if(!size.equals(context.getString(R.string.common_all))){
                    scs.CD_SIZE = size;
                }
                param.add(scs);

                // Uses a different endpoint from setStockQty.
                Response<List<Scs<Integer>>> response = DefRest.DEF_USUNG_COMMON.stockQtyByProductSearch(param).execute();
                if (response.isSuccessful()) {
                    List<Scs<Integer>> stocks = response.body();
                    // For an empty list, every returned row becomes a new Product built from the
                    // Scs, with its quantity placed in Info_Qty.
                    if (mProductList.size() == 0) {
                        for (Scs<Integer> stock : stocks) {
                            Product<Info_Qty> product = new Product<>(stock);
                            // INFO is created when the constructor left it null, so the QTY
                            // assignment cannot throw.
                            if (product.INFO == null) {
                                product.INFO = new Info_Qty();
                            }
                            product.INFO.QTY = stock.INFO;
                            mProductList.add(product);
                        }

                    } else {
                        // For a non-empty list, rows are merged: existing products get a new
                        // quantity and unknown rows are appended.
                        for (Scs<Integer> stock : stocks) {
                            Product product = mProductList.find(Product.Field.PRODUCT_CODE, stock.CD_STYLE + stock.CD_COLOR + stock.CD_SIZE);
                            if (product != null) {
                                if (product.INFO == null) {
                                    product.INFO = new Info_Qty();
                                }
                                ((Info_Qty) product.INFO).QTY = stock.INFO;
                            } else {
                                product = new Product<>(stock);
                                if (product.INFO == null) {
                                    product.INFO = new Info_Qty();
                                }
                                ((Info_Qty) product.INFO).QTY = stock.INFO;
                                mProductList.add(product);
                            }
                        }
                    }

                } else {
                    UsToast.show(context, response.errorBody().string());
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result) {

                    UsToast.show(context, R.string.msg_search_stock_success);
                    // notifyDataSetChanged is needed because rows may have been added here, unlike
                    // setStockQty, which only changes values.
                    mListView.notifyDataSetChanged();
                    mListView.reDraw();
                }
            }
        });
    }

}
