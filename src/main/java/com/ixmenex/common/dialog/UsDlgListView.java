/*
 * Builds an alert dialog whose content is a vertical LinearLayout holding a UsListView, with
 * optional extra views placed above or below the list. The constructor creates the layout and
 * sizes the list according to ListViewHeight. It then hands the list to the
 * OnLayoutInflateListener so the list can be filled before the builder receives the view, and
 * wires the OK and negative buttons. Scan events and the OK click go to that same listener. For
 * WEIGHT height, once the dialog is shown, the window attributes copied at creation are reused to
 * stretch the window and three levels of enclosing containers to full height.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ixmenex.R;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;

import java.lang.reflect.Constructor;

public class UsDlgListView extends AbstListenDialog<UsDlgListView>{
    /**
     * Decides how the list view's height is set inside the content layout.
     */
    public static enum ListViewHeight {
        WRAP_CONTENT, WEIGHT;
        static public ListViewHeight parse(int value){
            // Maps 0 to WRAP_CONTENT and any other value, e.g. 1 or -1, to WEIGHT.
            return value == 0 ? WRAP_CONTENT : WEIGHT;
        }
    }

    private static final String TAG = UsDlgListView.class.getSimpleName();
    private UsListView listView;
    /**
     * Vertical root of the dialog content. listView is added to it in the constructor, and addView
     * places other views relative to the list's current position.
     */
    private LinearLayout mParnetLayout;
    private OnLayoutInflateListener mCallback;
    private ListViewHeight mListViewHeight;
    /**
     * Holds a copy of the window attributes taken in onAfterCreateDialog; onAfterShowingDialog
     * changes only its height and applies it back to the window.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    /**
     * Receives the list view right after creation and again on the OK click. Every method here
     * except onLayoutInflated has an empty or false-returning default.
     */
    public static interface OnLayoutInflateListener extends OnDialogListener {
        public void onLayoutInflated(UsDlgListView dailog, UsListView view);

        @Override
        default void onNegativeBtnClick(){}

        @Override
        default void onPositiveBtnClick(){}

        /**
         * Called by the positive button listener with the dialog's list view, so an implementation
         * can read the list's state on OK.
         */
        default public void onPositiveBtnClick(UsListView view){ };

        /**
         * Returning false leaves the barcode unhandled; the dialog's own onScanBarcode returns
         * this value unchanged.
         */
        default boolean onScanBarcode(String barcode){
            return false;
        }

        default boolean onScanRfid(String rfid){
            return false;
        }

        @Override
        default void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton){}
    }

    /**
     * callback may be null; then no inflate hook runs, and OK clicks and scans do nothing.
     */
    public UsDlgListView(Context context, ListViewHeight listViewHeight, OnLayoutInflateListener callback) {
        super(context, callback);
        setUnRegistAutoCloseDialog(true);
        mParnetLayout = new LinearLayout(context);
        mParnetLayout.setOrientation(LinearLayout.VERTICAL);
        listView = new UsListView(context);
        mListViewHeight = listViewHeight;
        switch(mListViewHeight){
            // A height of 0 with weight 1 lets the list take whatever space the other children
            // leave. It only fills the screen after onAfterShowingDialog stretches the parents.
            case WEIGHT: listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)); break;
            case WRAP_CONTENT: listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); break;
        }
        mParnetLayout.addView(listView);
        if (callback != null) {
            mCallback = callback;
            // Runs before the builder receives the layout, so the callback can fill the list or
            // call addView while the content is still being assembled.
            mCallback.onLayoutInflated(this, listView);
        }
        dialogBuilder.setView(mParnetLayout);
        // Dispatches to this class's override, so the OK click passes listView to the callback.
        setPositiveButtonListener(R.string.common_ok);
        setNegativeButton();
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        return mCallback != null ? mCallback.onScanBarcode(barcode) : false;
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return mCallback != null ? mCallback.onScanRfid(rfid) : false;
    }

    public static enum ContentLayoutType {
        TOP, BOTTOM
    }

    @Override
    void onAfterCreateDialog(AlertDialog dialog) {
        super.onAfterCreateDialog(dialog);
        // The window attributes can only be copied after the dialog is created; the copy is reused
        // when the dialog is shown.
        params.copyFrom(dialog.getWindow().getAttributes());
    }

    @Override
    void onAfterShowingDialog(AlertDialog dialog) {
        // Stretch the dialog's enclosing containers and window so the weighted list can fill the screen
        if(mListViewHeight == ListViewHeight.WEIGHT){
            // The three ancestors of the content layout exist only after the dialog is shown.
            // Nothing is changed unless all three are present.
            ViewGroup layout1 = (ViewGroup) mParnetLayout.getParent();
            if(layout1 != null){
                ViewGroup layout2 = (ViewGroup) layout1.getParent();
                if(layout2 != null) {
                    ViewGroup layout3 = (ViewGroup) layout2.getParent();
                    if (layout3 != null) {
                        layout1.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layout2.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layout3.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Stretching only the containers would leave the window at its own height,
                        // so the copied attributes are applied with height MATCH_PARENT.
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(params);
                    }
                }
            }
        }
    }

    @Override
    public UsDlgListView setPositiveButtonListener(int titleRes) {
        // The dialog and which arguments are ignored; only the callback, if there is one, is
        // notified, and it receives the list view.
        setPositiveButtonListener(titleRes, (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onPositiveBtnClick(listView);
            }
        });
        return this;
    }

    /**
     * Creates a view of cls through its public (Context) constructor and places it above the list.
     * If there is no such constructor or construction throws, the stack trace is printed and null
     * is returned.
     */
    public <T extends View> T addView(Class<T> cls){
        try {
            Constructor<T> constructor = cls.getConstructor(Context.class);
            T view = constructor.newInstance(mContext);
            return addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same reflective construction as the single-argument form, with the position chosen
     * by type.
     */
    public <T extends View> T addView(ContentLayoutType type, Class<T> cls){
        try {
            Constructor<T> constructor = cls.getConstructor(Context.class);
            T view = constructor.newInstance(mContext);
            return addView(type, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public <T extends View> T addView(T view){
        return addView(ContentLayoutType.TOP, view);
    }

    public <T extends View> T addView(ContentLayoutType type, T view){
        // TOP inserts at the list's current index. Adding A and then B gives the order A, B, list:
        // each new view lands directly above the list and below the views added earlier.
        if(type == ContentLayoutType.TOP) {
            for (int i = 0; i < mParnetLayout.getChildCount(); i++) {
                if (mParnetLayout.getChildAt(i) == listView) {
                    mParnetLayout.addView(view, i);
                    break;
                }
            }
        }else if(type == ContentLayoutType.BOTTOM){
            // BOTTOM appends after the list and after any earlier bottom views.
            mParnetLayout.addView(view);
        }
        // The adjustments below apply whatever the type is. With a null type the view is not added
        // but is still adjusted and returned.
        if(view instanceof AbstView){
            ((AbstView)view).setTitleWeight(0.3f);
        }
        if (view instanceof UsSpinner) {
            ((UsSpinner)view).useSideButton(true);
        }
        if (view instanceof RadioGroup) {
            ((RadioGroup)view).setOrientation(LinearLayout.HORIZONTAL);
        }

        return view;
    }

    /**
     * Returns the first direct child of the content layout that satisfies condition, which can be
     * the list view itself, or null when nothing matches.
     */
    public View findViewBy(Function.P1<View, Boolean> condition){
        for(int i =0; i < mParnetLayout.getChildCount(); i++){
            if(condition.apply(mParnetLayout.getChildAt(i))){
                return mParnetLayout.getChildAt(i);
            }
        }
        return null;
    }

    static public UsDlgListView build(Context c, UsDlgListView.OnLayoutInflateListener callback) {
        // Defaults to WEIGHT, so the list grows to fill a full-height dialog.
        return build(c, ListViewHeight.WEIGHT, callback);
    }

    static public UsDlgListView build(Context c, ListViewHeight listViewHeight, UsDlgListView.OnLayoutInflateListener callback) {
        return new UsDlgListView(c, listViewHeight, callback);
    }
}
