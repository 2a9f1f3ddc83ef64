/*
 * A compact selector view that shows one code/display entry (CDS) in a text view and, on click,
 * opens a searchable list dialog of its entries. Entries live in mCdsList. Picking one goes
 * through setSelectedCDS, which stores it, notifies the OnSpinnerListener and renders it through
 * displayCds in the current display type. XML attributes are applied in init, which relies on
 * mTvSpinner already having been built by getContentView. An entry outside the list can be shown
 * with setTempCds, and an optional touch listener can load entries in the background before the
 * dialog first opens.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgListView.ListViewHeight;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class UsSpinner  extends AbstView {
    public static final int STYLE_NONE = 0;
    public static final int STYLE_DOWN_ARROW = 1;
    public static final int DISPLAY_TYPE_ONLY_CODE = 0;
    public static final int DISPLAY_TYPE_ONLY_DISPLAY = 1;
    public static final int DISPLAY_TYPE_BOTH = 2;

    /**
     * Column header for the code column of the popup list; its width value is 30, against 150 for
     * DISPLAY.
     */
    static final AbstHeader CODE = new AbstHeader() {

        @Override
        public Type getType() {
            return Type.NONE;
        }

        @Override
        public int getTitleRes() {
            return R.string.common_code;
        }

        @Override
        public int getWidth() {
            return 30;
        }

        @Override
        public String name() {
            return "CODE";
        }
    };
    static final AbstHeader DISPLAY = new AbstHeader() {

        @Override
        public Type getType() {
            return Type.NONE;
        }

        @Override
        public int getTitleRes() {
            return R.string.common_display;
        }

        @Override
        public int getWidth() {
            return 150;
        }

        @Override
        public String name() {
            return "DISPLAY";
        }
    };
    /**
     * Package-visible backing list of selectable entries; getCdsList hands out this same instance,
     * so callers can change it directly.
     */
    CDSList mCdsList;
    private TextView mTvSpinner;
    /**
     * Holds one of the DISPLAY_TYPE_ constants. It is 0 (ONLY_CODE) until set, and init sets it to
     * BOTH when XML attributes are present but spDisplayType is not.
     */
    private int mDisplayType;
    private ListViewHeight mListViewHeight;
    /**
     * These four stay null unless set, and onInitialize applies each one only when it is non-null,
     * otherwise the column keeps its own default.
     */
    Integer mHeaderCodeTitleRes;
    Integer mHeaderCodeGravity;
    Integer mHeaderDisplayTitleRes;
    Integer mHeaderDisplayGravity;
    /**
     * Entry shown through setTempCds; it need not be a member of mCdsList.
     */
    private CDS mTempCDS;
    private CDS mSelectedCDS;
    private CDS mHintCDS;
    /**
     * Remembered so that setDisplayType can redraw the current text in the new format.
     */
    private CDS mLastDisplayCDS;
    private OnSpinnerListener mOnSpinnerListener;
    private int mPopupTitleRes;


    public UsSpinner(Context context) {
        super(context);

    }

    public UsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View getContentView() {
        // getDimension returns pixels, which is why setTextSize below is given COMPLEX_UNIT_PX.
        int text_size = (int)getResources().getDimension(R.dimen.font_kor_size_def);
        mTvSpinner = new TextView(getContext());
        // Width 0 with weight 1 makes the text view take the remaining horizontal space of a
        // LinearLayout parent.
        mTvSpinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mTvSpinner.setSingleLine();
        mTvSpinner.setTextColor(DefConst.COLOR_STATE_LIST);
        mTvSpinner.setGravity(Gravity.CENTER);
        mTvSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        // Each click builds a fresh dialog; the list height falls back to WEIGHT when none was
        // configured.
        mTvSpinner.setOnClickListener(v->{
            UsDlgListView.build(getContext(), mListViewHeight==null? ListViewHeight.WEIGHT : mListViewHeight, new UsDlgListView.OnLayoutInflateListener() {
                // Kept as a field of the listener so that onReDrawAll can read the search text
                // from the box created in onLayoutInflated.
                UsEditText et_search;

                @Override
                public void onLayoutInflated(UsDlgListView dlgView, UsListView listView) {
                    et_search = dlgView.addView(UsEditText.class);
                    et_search.setTitle(R.string.common_search);
                    et_search.useSideButton(true);
                    // Pressing Enter in the search box does the same as the side button: the list
                    // is redrawn with the current filter.
                    et_search.setOnKeyEnterDownListener(s -> et_search.performButtonClick());
                    et_search.setOnButtonClickListener(v -> listView.reDraw());
                    listView.setAdapter(new UsListView.OnAdapterInitialize<CDS>() {
                        @Override
                        public void onInitialize(UsListAdapter adapter) {
                            // The code column is hidden only for ONLY_DISPLAY and the display
                            // column only for ONLY_CODE, so BOTH shows both columns.
                            Properties codeProperties = Properties.build().setVisible(getDisplayType() != DISPLAY_TYPE_ONLY_DISPLAY);
                            if(mHeaderCodeTitleRes != null) codeProperties.setTitleRes(mHeaderCodeTitleRes);
                            if(mHeaderCodeGravity != null) codeProperties.setGravity(mHeaderCodeGravity);
                            Properties displayProperties = Properties.build().setVisible(getDisplayType() != DISPLAY_TYPE_ONLY_CODE);
                            if(mHeaderDisplayTitleRes != null) displayProperties.setTitleRes(mHeaderDisplayTitleRes);
                            if(mHeaderDisplayGravity != null) displayProperties.setGravity(mHeaderDisplayGravity);

                            adapter.addHeader(CODE, codeProperties)
                                    .addHeader(DISPLAY, displayProperties)
                                    .isSelectRow(true);
                        }

                        @Override
                        public void onReDrawAll(UsListAdapter adapter) {
                            // Case-insensitive substring filter on code or display. For example,
                            // "ab" keeps code "XAB1" or display "Lab". An empty search lists every
                            // entry.
                            String search = et_search.getText().toUpperCase();
                            for (CDS cds : mCdsList) {
                                if (!search.isEmpty()) {
                                    if(!cds.getCode().toUpperCase().contains(search) && !cds.getDisplay().toUpperCase().contains(search)) {
                                        continue;
                                    }
                                }

                                Row row = adapter.newRow();
                                row.cell(CODE).setText(cds.getCode());
                                row.cell(DISPLAY).setText(cds.getDisplay());
                                // The tag carries the CDS so that onPositiveBtnClick can recover
                                // it from the selected row.
                                row.setTag(cds);
                            }

                        }
                    });
                }

                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    Row row = listView.getSelectedRow();
                    // Confirming with no row selected clears the selection, and the listener is
                    // still called, with null.
                    setSelectedCDS(row==null? null : (CDS)row.getTag());
                }
            }).setTitle(mPopupTitleRes).show();
        });
        return mTvSpinner;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Created before the attributes are read, because spPreDefine adds entries to it.
        mCdsList = new CDSList();

        if(attrs != null) {
            // Styleable entries are read by their R.styleable index. This uses mTvSpinner, so
            // getContentView must already have built it.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UsSpinner);
            // Icon style and display type are applied even when absent from the XML, with the down
            // arrow and BOTH as defaults.
            setSpinnerIconStyle(a.getInt(R.styleable.UsSpinner_spIconStyle, STYLE_DOWN_ARROW));
            setDisplayType(a.getInt(R.styleable.UsSpinner_spDisplayType, DISPLAY_TYPE_BOTH));
            if(a.hasValue(R.styleable.UsSpinner_spPreDefine)) setPreDefine(PreDefine.parse(a));

            // The remaining attributes are visited only if present, by walking the indices that
            // were actually set.
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.UsSpinner_spAlignGravity:
                        setSpinnerGravity(a.getInt(attr, -1));
                        break;
                    case R.styleable.UsSpinner_spHeaderCodeTitle:
                        setHeaderCodeTitleRes(a.getResourceId(attr, R.string.common_code));
                        break;
                    case R.styleable.UsSpinner_spHeaderDisplayTitle:
                        setHeaderDisplayTitleRes(a.getResourceId(attr, R.string.common_display));
                        break;
                    case R.styleable.UsSpinner_spBlankHint:
                    setHint(a.getString(attr));
                    break;
                    case R.styleable.UsSpinner_spPopupTitle:
                        setPopupTitleRes(a.getResourceId(attr, 0));
                        break;
                    case R.styleable.UsSpinner_spTextColor:
                        mTvSpinner.setTextColor(a.getColorStateList(attr));
                        break;
                    case R.styleable.UsSpinner_spListHeight:
                        // The stored integer is turned into a ListViewHeight by
                        // ListViewHeight.parse.
                        setListViewHeight(ListViewHeight.parse(a.getInt(attr, 0)));
                        break;
                }
            }
            a.recycle();
        }
    }

    public void setPopupTitleRes(int popupTitleRes) {
        mPopupTitleRes = popupTitleRes;
    }

    /**
     * On the first touch, onInitialize runs in the background through UsAsync, and the touch is
     * consumed so the dialog does not open yet. When it returns true, the flag is set and
     * performClick opens the dialog. A false or null result leaves the flag unset, so the next
     * touch tries again. Touches made while another UsAsync task is running are consumed and do
     * nothing. Passing null removes the handler.
     */
    public void setOnInitializeTouchListener(OnInitializeListener onInitializeListener) {
        setOnTouchListener(onInitializeListener != null? new View.OnTouchListener() {
            boolean isInitialized = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!isInitialized) {
                    if(!UsAsync.isRunning()) {
                        UsAsync.execute(getContext(), new UsAsync.OnExecuteCallback<Boolean>() {

                            @Override
                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                return onInitializeListener.onInitialize(getContext(), UsSpinner.this);
                            }

                            @Override
                            public void onPostExecute(Boolean aBoolean) {
                                if(aBoolean != null && aBoolean) {
                                    isInitialized = true;
                                    v.performClick();
                                }
                            }
                        });
                    }
                    return true;
                }
                // Once initialized, returning false lets the text view's normal click handling
                // open the dialog.
                return false;
            }
        } : null);
    }

    public interface OnInitializeListener {
        boolean onInitialize(Context context, UsSpinner thiz) throws IOException;
    }

    public void setListViewHeight(ListViewHeight listViewHeight) {
        this.mListViewHeight = listViewHeight;
    }

    public void setHint(int resId) {
        mTvSpinner.setHint(resId);
    }
    public void setHint(String hint) {
        mTvSpinner.setHint(hint);
    }
    public void setHeaderCodeTitleRes(Integer headerCodeTitleRes) {
        mHeaderCodeTitleRes = headerCodeTitleRes;
    }

    public void setHeaderDisplayTitleRes(Integer headerDisplayTitleRes) {
        mHeaderDisplayTitleRes = headerDisplayTitleRes;
    }

    /**
     * Any other style value leaves resId at 0, as STYLE_NONE does, which removes the right-hand
     * drawable.
     */
    public void setSpinnerIconStyle(int style) {
        int resId = 0;
        switch(style) {
            case STYLE_NONE:
                break;
            case STYLE_DOWN_ARROW:
                resId = R.drawable.selector_us_date_view;
                break;
        }
        mTvSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override
    public boolean performClick() {
        return mTvSpinner.performClick();
    }

    /**
     * Builds only an ACTION_DOWN at (0,0). That is the one action the wrapped touch listener
     * forwards, so the initialize-on-touch path runs without a real touch. The event is recycled
     * after dispatch.
     */
    public boolean performTouchEvent() {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0);
        boolean handled = mTvSpinner.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    public void performCdsSelectedListener() {
        if(mOnSpinnerListener != null) mOnSpinnerListener.onCdsSelected(mSelectedCDS);
    }

    public void setSpinnerGravity(int gravity) {
        mTvSpinner.setGravity(gravity);
    }

    /**
     * Applies one gravity to both popup columns.
     */
    public void setPopupGravity(int gravity) {
        setPopupCodeGravity(gravity);
        setPopupDisplayGravity(gravity);
    }

    public void setPopupCodeGravity(int gravity) {
        mHeaderCodeGravity = gravity;
    }

    public void setPopupDisplayGravity(int gravity) {
        mHeaderDisplayGravity = gravity;
    }

    /**
     * The listener is attached to the inner text view and only sees ACTION_DOWN, with UsSpinner as
     * the view argument. Other actions return false and are left to normal click handling.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mTvSpinner.setOnTouchListener(listener != null? (v, event)->{
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return listener.onTouch(UsSpinner.this, event);
            }
            return false;
        }: null);
    }

    /**
     * SCANNER_READING adds two unit entries, with codes 1 and 2, shows only their display text,
     * then selects the last one (code 2). The listener is set before setLast, so it fires once at
     * once and turns continuous reading on, because the code equals 2.
     */
    public void setPreDefine(UsSpinner.PreDefine preDefine) {
        switch(preDefine) {
            case SCANNER_READING:
                setTitle(R.string.common_unit);
                add(new CDS(1, getResources().getString(R.string.common_unit_pcs)));
                add(new CDS(2, getResources().getString(R.string.common_unit_box)));
                setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
                setOnSpinnerListener(cds -> { if (cds != null) ScannerHelper.SetContinousReading(Integer.parseInt(cds.getCode()) == 2); });
                setLast();
                break;
        }
    }

    public enum PreDefine {
        SCANNER_READING
        ;

        /**
         * Attribute value 0 maps to SCANNER_READING; any other value, including the -1 default,
         * yields null.
         */
        public static PreDefine parse(TypedArray a) {
            switch (a.getInt(R.styleable.UsSpinner_spPreDefine, -1)) {
                case 0: return SCANNER_READING;
            } return null;
        }
    }

    /**
     * Redraws the entry last displayed so that the new format shows at once.
     */
    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
        displayCds(mLastDisplayCDS);
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public void setTempCdsString(String tempCdsString) {
        setTempCds(tempCdsString == null? null : new CDS(tempCdsString, tempCdsString));
    }
    /**
     * Makes the entry the selection and shows it without notifying the listener.
     */
    public void setTempCds(CDS tempCds) {
        mTempCDS = tempCds;
        mSelectedCDS = tempCds;
        displayCds(tempCds);
    }

    public void clearTempCds() {
        mTempCDS = null;
        // build-variant check
        if(!Objects.equals("SITE_A", "SITE_B")) mSelectedCDS = null;
        // Displays null, which empties the text.
        displayCds(mTempCDS);
    }

    /**
     * The listener is notified with null first; then the hint entry is shown but not selected.
     */
    @Deprecated
    public void selectHintCds() {
        setSelectedCDS(null);
        displayCds(mHintCDS);
    }

    public void add(String value) {
        mCdsList.add(new CDS(value, value));
    }
    public void add(CDS cds) {
        mCdsList.add(cds);
    }
    public void addAll(Collection<CDS> cdsCollection) {
        mCdsList.addAll(cdsCollection);
    }
    /**
     * Sorts the passed list in place, so the caller's list order changes. Only the appended
     * entries end up sorted; entries already present keep their positions.
     */
    public void addAll(CDSList cds, Comparator<CDS> comparator) {
        Collections.sort(cds, comparator);
        addAll(cds);
    }
    /**
     * Empties the entries and the temporary state and blanks the text, without calling the
     * listener.
     */
    public void clear() {
        mCdsList.clear();
        clearTempCds();
    }
    public CDS get(int index) {
        return mCdsList.get(index);
    }
    public CDS getSelectedCDS() {
        return mSelectedCDS;
    }
    public Integer getSelectedCDSIntCode() {
        return (mSelectedCDS == null ? null : mSelectedCDS.getIntCode());
    }
    public String getSelectedBy(CDS.Type type) {
        return (mSelectedCDS == null ? null : mSelectedCDS.get(type));
    }
    public CDS getBy(CDS.Type type, String v) {
        return mCdsList.get(type, v);
    }
    public void set(int index) {
        setSelectedCDS(mCdsList.get(index));
    }
    /**
     * Same as set, but the listener is not notified.
     */
    public void setSilently(int index) {
        setSilentlySelectedCDS(mCdsList.get(index));
    }
    public void setLast() {
        setSelectedCDS(mCdsList.getLast());
    }
    /**
     * Compares the chosen field of the last entry with v using equals.
     */
    public boolean isLast(CDS.Type type, String v) {
        return mCdsList.getLast().get(type).equals(v);
    }
    public boolean contains(CDS.Type type, String v) {
        for (CDS cds : mCdsList) {
            if(Objects.equals(cds.get(type), v)) return true;
        }
        return false;
    }
    public void setBy(CDS.Type type, String v) {
        setSelectedCDS(mCdsList.get(type, v));
    }
    public void setSilentlyBy(CDS.Type type, String v) {
        setSilentlySelectedCDS(mCdsList.get(type, v));
    }
    public void setByCode(String code) {
        setSelectedCDS(mCdsList.get(CDS.Type.CODE, code));
    }
    public void setByDisplay(String display) {
        setSelectedCDS(mCdsList.get(CDS.Type.DISPLAY, display));
    }
    @Deprecated
    public void setHintCds(String hint) {
        mHintCDS = new CDS(hint, hint);
    }
    public int size() {
        return mCdsList.size();
    }

    public CDSList getCdsList() {
        return mCdsList;
    }

    public CDS getLastCDS() {
        return mCdsList.getLast();
    }

    /**
     * The listener runs before the text is redrawn, so during the callback getSelectedCDS already
     * returns the new entry while the text still shows the old one.
     */
    final void setSelectedCDS(CDS selectedCDS) {
        mSelectedCDS = selectedCDS;
        performCdsSelectedListener();
        displayCds(mSelectedCDS);
    }

    private void setSilentlySelectedCDS(CDS selectedCDS) {
        mSelectedCDS = selectedCDS;
        displayCds(mSelectedCDS);
    }

    /**
     * A null entry blanks the text. For BOTH, code "01" with display "Box" renders as "01  Box",
     * with two spaces. An unknown type leaves the text as it was, though mLastDisplayCDS is still
     * updated.
     */
    private void displayCds(CDS cds) {
        mLastDisplayCDS = cds;
        if(cds == null) { mTvSpinner.setText(""); return; }
        switch (mDisplayType) {
            case DISPLAY_TYPE_ONLY_CODE:
                mTvSpinner.setText(cds.getCode());
                break;
            case DISPLAY_TYPE_ONLY_DISPLAY:
                mTvSpinner.setText(cds.getDisplay());
                break;
            case DISPLAY_TYPE_BOTH:
                mTvSpinner.setText(mLastDisplayCDS.getCode() + "  " + mLastDisplayCDS.getDisplay());
                break;
        }
    }

    public void setOnSpinnerListener(OnSpinnerListener listener) {
        mOnSpinnerListener = listener;
    }

    /**
     * Keeps the inner text view, which receives the clicks, in step with the wrapper's enabled
     * state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTvSpinner.setEnabled(enabled);
    }

    public interface OnSpinnerListener {
        void onCdsSelected(CDS cds);
    }
}
