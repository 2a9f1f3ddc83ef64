/*
 * Shows a list of items of type T in a dialog whose listener owns the adapter and draws each row.
 * The dialog constructor gives the listener its context and an inflater. After showing, the
 * listener receives the dialog's ListView in single-choice mode, so the adapter can report the
 * checked item. The listener's final button callbacks forward to overloads that receive the
 * adapter, letting the OK handler read getCurrentItem.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixmenex.R;

import java.util.ArrayList;
import java.util.List;

public class UsDlgAdapter extends AbstListenDialog<UsDlgAdapter> {
    /**
     * The listener's context and inflater are set here, and they must be in place before the
     * adapter draws any row. The dialog stays out of the static auto-close slot and gets OK and
     * cancel buttons. No item click listener is passed; the selection is read later from the
     * list's checked position.
     */
    private UsDlgAdapter(Context context, OnAdapterDialogListener onAdapterDialogListener) {
        super(context, onAdapterDialogListener);
        onAdapterDialogListener.context = context;
        onAdapterDialogListener.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setUnRegistAutoCloseDialog(true);

        dialogBuilder.setAdapter(onAdapterDialogListener.mAdapter, null);
        setPositiveButtonListener(R.string.common_ok);
        setNegativeButton();
    }

    @Override
    void onAfterShowingDialog(AlertDialog dialog) {
        super.onAfterShowingDialog(dialog);

        ((OnAdapterDialogListener) mOnUsDialogListener).mListView = dialog.getListView();
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public static UsDlgAdapter build(Context context, OnAdapterDialogListener onAdapterDialogListener) {
        return new UsDlgAdapter(context, onAdapterDialogListener);
    }

    /**
     * This dialog ignores both kinds of scan.
     */
    @Override
    public boolean onScanBarcode(String barcodeData) {
        return false;
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return false;
    }

    /**
     * Each build overwrites this listener's context, inflater and ListView, so one instance serves
     * one dialog at a time.
     */
    public static abstract class OnAdapterDialogListener<T> implements AbstDialog.OnDialogListener {
        final int itemLayoutRes;
        Context context;
        LayoutInflater inflater;
        ListView mListView;
        Adapter mAdapter = new Adapter();

        public OnAdapterDialogListener(int itemLayoutRes) {
            this.itemLayoutRes = itemLayoutRes;
        }

        @Override
        public final void onShowingDailog(AlertDialog dialog, Button negative, Button positive) {
            // Adds the neutral button and the adapter to the arguments passed on to the subclass.
            this.onShowingDailog(dialog, negative, dialog.getButton(AlertDialog.BUTTON_NEUTRAL), positive, mAdapter);
        }

        @Override
        public final void onPositiveBtnClick() {
            onPositiveBtnClick(mAdapter);
        }

        @Override
        public final void onNegativeBtnClick() {
            onNegativeBtnClick(mAdapter);
        }

        @Override
        public final void onNeutralBtnClick() {
            onNeutralBtnClick(mAdapter);
        }

        public void onShowingDailog(AlertDialog dialog, Button negative, Button neutral, Button positive, Adapter adapter) {
        }

        public void onNegativeBtnClick(Adapter adapter) {
        }

        public abstract void onPositiveBtnClick(Adapter adapter);

        public void onNeutralBtnClick(Adapter adapter) {
        }

        /**
         * 항목 레이아웃의 각 자식 뷰마다 호출되어 항목 내용을 그린다
         */
        public abstract void onDrawView(Context context, View view, T obj);

        public class Adapter extends BaseAdapter {
            List<T> itemList = new ArrayList<>();

            public void add(T t) {
                itemList.add(t);
            }

            public int size() {
                return itemList.size();
            }

            public void clear() {
                itemList.clear();
            }

            @Override
            public int getCount() {
                return itemList.size();
            }

            @Override
            public T getItem(int position) {
                return itemList.get(position);
            }

            /**
             * Prefers the checked position, ignoring one that is out of range, such as after
             * clear. Otherwise it falls back to the ListView's selected item, and it returns null
             * before the dialog is shown. For example, with 3 items and row 1 checked it returns
             * getItem(1).
             */
            public T getCurrentItem() {
                if (mListView != null) {
                    int position = mListView.getCheckedItemPosition();
                    if (position != ListView.INVALID_POSITION && position < getCount()) {
                        return getItem(position);
                    }
                    return (T) mListView.getSelectedItem();
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                List<View> views;
                // A new row inflates the item layout once and caches its direct children in the
                // view's tag; recycled views reuse that list. The layout's root must be a
                // ViewGroup, and only direct children are visited, not nested ones.
                if (convertView == null) {
                    convertView = inflater.inflate(itemLayoutRes, null);
                    views = new ArrayList<>();
                    for (int i = 0; i < ((ViewGroup) convertView).getChildCount(); i++) {
                        views.add(((ViewGroup) convertView).getChildAt(i));
                    }
                    convertView.setTag(views);
                } else {
                    views = (ArrayList<View>) convertView.getTag();
                }

                // onDrawView is called once per child with the same item, so it must tell the
                // children apart itself, for example by view id.
                for (View v : views) {
                    onDrawView(context, v, getItem(position));
                }

                return convertView;
            }
        }
    }
}
