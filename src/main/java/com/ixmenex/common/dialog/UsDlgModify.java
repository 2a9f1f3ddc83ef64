/*
 * Builds an edit dialog from two lists of queued views: read-only UsEditText fields filled from a
 * Row cell, and editable AbstView fields created by reflection. Adding a view only queues it.
 * onBeforeCreateDialog first lets OnModifyListener.onInitializeModifyViews add views, then places
 * the display views followed by the modify views in a vertical layout, each with a bottom margin,
 * and sets that layout as the dialog view. OK and neutral clicks go through delegate listeners to
 * the callback, which receives the dialog itself.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Cell;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class UsDlgModify extends AbstListenDialog<UsDlgModify> {

    public interface OnModifyListener extends OnDialogListener{
        void onInitializeModifyViews(UsDlgModify dlg, Context context);
        void onOkButtonClick(UsDlgModify dlg);
        default public void onNeutralButtonClick(UsDlgModify dlg){};
        default boolean onScanBarcode(UsDlgModify dlg, String barcode){ return false; };
        default boolean onScanRfid(UsDlgModify dlg, String rfid){ return false; };

        @Override
        default void onNegativeBtnClick(){}

        @Override
        default void onPositiveBtnClick(){}

        @Override
        default void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton){}
    }

    /**
     * Read-only fields from newDisplayView; they are laid out before every entry of modifyviews.
     */
    List<UsEditText> displayEditview = new ArrayList<>();
    /**
     * Editable views from addModifyView, laid out in insertion order.
     */
    List<AbstView> modifyviews = new ArrayList<>();
    LinearLayout contentLayout;
    OnModifyListener mCallback;

    /**
     * The delegates are fields, so setPositiveButtonTitle and setNeutralButton can be called again
     * with a new title and still reach the callback. With a null callback they do nothing.
     */
    DialogInterface.OnClickListener mOnOkClickDelegate = (dialog, which) -> {
        if (mCallback != null)
            mCallback.onOkButtonClick(this);
    };
    DialogInterface.OnClickListener mOnNeutralClickDelegate = (dialog, what) -> {
        if (mCallback != null)
            mCallback.onNeutralButtonClick(this);
    };

    public UsDlgModify(Context context, OnModifyListener callback){
        super(context, callback);
        mCallback = callback;
        contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setUnRegistAutoCloseDialog(true);
        setPositiveButtonTitle(R.string.common_ok);
        setNegativeButton();
        setTitle(R.string.dlg_title_modify);
    }

    /**
     * Changes the OK title while keeping the delegate that calls onOkButtonClick.
     */
    public UsDlgModify setPositiveButtonTitle(int title){
        setPositiveButtonListener(title, mOnOkClickDelegate);
        return this;
    }

    @Override
    public UsDlgModify setNeutralButton(int title){
        setNeutralButtonListener(title, mOnNeutralClickDelegate);
        return this;
    }

    static public UsDlgModify build(Context c, OnModifyListener callback){
        return new UsDlgModify(c, callback);
    }

    /**
     * Creates and queues the view without setting its title or value.
     */
    public <T extends AbstView> T addModifyView(Class<T> cls){
        return addModifyView(cls, null, null);
    }

    /**
     * Needs a public (Context) constructor. On any exception the stack trace is printed and the
     * view is not queued; the result is null if construction itself failed.
     */
    public <T extends AbstView> T addModifyView(Class<T> cls, Row row, AbstHeader header){
        T view = null;
        try {
            Constructor<T> constructor = cls.getConstructor(Context.class);
            view = constructor.newInstance(mContext);
            // Title and value are copied only when both row and header are given.
            if(row != null && header != null){
                Cell cell = row.cell(header);
                Properties property = row.properties(header);
                view.setTitle(property.getTitleRes());
                // This is an exact class check, so a subclass of UsEditText gets neither the text
                // nor numeric input.
                if(cls == UsEditText.class){
                    ((UsEditText)view).setText(cell.getText());
                    // Columns whose header type is SUM accept only numeric input.
                    if(property.getHeaderType() == AbstHeader.Type.SUM) {
                        ((UsEditText)view).setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }
            modifyviews.add(settingView(view));
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The field is disabled so it only displays the value. When the row has no cell for the
     * header, the title comes from the header itself and the text stays empty.
     */
    public UsEditText newDisplayView(Row row, AbstHeader header){
        UsEditText editText = new UsEditText(mContext);
        Cell cell = row.cell(header);
        if(cell != null) {
            editText.setTitle(row.properties(header).getTitleRes());
            editText.setText(cell.getText());
        }else{
            editText.setTitle(header.getTitleRes());
        }
        editText.setEnabled(false);
        settingView(editText);
        displayEditview.add(editText);
        return editText;
    }

    /**
     * Display and modify views share the same 0.3 title weight.
     */
    private AbstView settingView(AbstView view){
        view.setTitleWeight(0.3f);
        return view;
    }

    @Override
    void onBeforeCreateDialog() {
        // The callback runs first so that any views it adds are already in the lists before
        // layout.
        if (mCallback != null) {
            mCallback.onInitializeModifyViews(this, mContext);
        }
        for(View view : displayEditview){
            contentLayout.addView(view);
            // The params are read after addView, so they are the ones the view holds inside
            // contentLayout, and the margin change affects that layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.small_margin));
        }
        for(View view : modifyviews){
            contentLayout.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.small_margin));
        }
        dialogBuilder.setView(contentLayout);
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        // Always returns false, so scanned barcodes are left unhandled by this dialog.
        return false;
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return false;
    }

}
