/*
 * Wraps an EditText, created in getContentView, inside the AbstView frame and adds a
 * title-and-border style switch, optional integer formatting, read-only toggling, min/max numeric
 * filtering, and Enter-key and button hooks that run the inherited validator. Text goes in through
 * setText or setCDS and comes out through getText; setCDS remembers a code/display pair while
 * setText discards it. The internal TextWatcher recomputes gravity after every edit from
 * mUseNumberFormat, the hint and mDefaultGravity. Most setters dereference mEditView, so they work
 * only after getContentView has created it.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.DefCommon;

public class UsEditText extends AbstView {

    protected static final String TAG = UsEditText.class.getSimpleName();

    /**
     * 밑줄 스타일
     */
    public static final int STYLE_UNDER_LINE = 0;

    /**
     * 외곽선 스타일
     */
    public static final int STYLE_BORDER = 1;

    /**
     * 입력영역 외곽선
     */
    public static final int STYLE_BORDER_EDIT = 2;

    /**
     * 타이틀 외곽선 + 밑줄
     */
    public static final int STYLE_BORDER_TITLE = 3;

    /**
     * 그냥 에딧텍스트
     */
    public static final int STYLE_NONE = 4;

    /**
     * Title View
     */
    public static final int STYLE_TEXT_VIEW = 5;


    /**
     * The single inner editor; text, filter, focus and enable calls on this view are forwarded to
     * it.
     */
    protected EditText mEditView;
    /**
     * The key listener the EditText had on creation, kept so setReadOnly(false) can restore typing
     * after setReadOnly(true) has set the listener to null.
     */
    protected KeyListener mEditKeyListener;

    /**
     * The listener registered through setTextChangedListener, held so the next call can remove it
     * before adding its replacement.
     */
    protected OnTextChangedListener mTextChangedListener;

    /**
     * The code/display pair last passed to setCDS; setText resets it to null, so it lasts only
     * until the next setText call.
     */
    protected CDS mCurrentCds;

    /**
     * When true, setText formats integers and the TextWatcher keeps the text end-aligned.
     */
    private boolean mUseNumberFormat;

    InputMethodManager inputMethodManager;

    /**
     * The text that clear() restores; it is set through setClearText.
     */
    private String mStrClear = "";
    /**
     * The gravity the TextWatcher applies when neither number format nor the empty-with-hint case
     * holds; setGravity updates it.
     */
    private int mDefaultGravity = Gravity.CENTER;

    /**
     * The input type to restore when leaving read-only mode; while it is null, setReadOnly(false)
     * falls back to TYPE_CLASS_TEXT.
     */
    private Integer mLastInputType;

    public UsEditText(Context context) {
        super(context);
    }

    public UsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds and configures the inner EditText and returns it as the content view. It also fetches
     * the input method manager that hideSoftInputAndClearFocus and requestFocusText use, so those
     * methods depend on this one having run.
     */
    @Override
    protected View getContentView() {

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 3 dp converted to pixels for the current density; it is used only for the left and top
        // padding.
        int padding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics()));
        mEditView = new EditText(getContext());
        // Captured before any read-only change, so the default listener can be put back later.
        mEditKeyListener = mEditView.getKeyListener();
        mEditView.setBackgroundResource(R.drawable.selector_us_edit_text_underline);
        mEditView.setSingleLine();

        // The default font size in pixels, applied through setTextSize, which uses
        // COMPLEX_UNIT_PX.
        setTextSize(getResources().getDimensionPixelSize(R.dimen.font_kor_size_def));
        mEditView.setPadding(padding, padding, 0, 0);

        mEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Gravity rule after each change: number format forces end alignment; an empty
                // field with a hint is start-aligned; otherwise the default gravity from
                // setGravity applies.
                if (mUseNumberFormat) {
                    mEditView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                } else if (editable.length() == 0 && mEditView.getHint() != null) {
                    mEditView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    mEditView.setGravity(mDefaultGravity);
                }
            }
        });

        return mEditView;
    }

    @Override
    public void setGravity(int gravity) {

        // Before the inner editor exists, the call goes to the container. After that, the value is
        // stored as the TextWatcher's default and applied to the editor.
        if (mEditView == null) {
            super.setGravity(gravity);
            return;
        }

        mDefaultGravity = gravity;
        mEditView.setGravity(gravity);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        mEditView.clearFocus();
    }

    /**
     * Applies the UsEditText XML attributes and returns without changes when no attributes are
     * given. It dereferences mEditView, so the editor must already exist.
     */
    @Override
    protected void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if (attrs == null) {
            return;
        }

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UsEditText);

        setUseNumberFormat(a.getBoolean(R.styleable.UsEditText_etUseNumberFormat, false));

        // etUseNumberFormat is read before this loop, so number format is in effect before any
        // other attribute is applied. The loop has no case for it.
        int indexCount = a.getIndexCount();
        // Only attributes actually set in XML are visited, in the TypedArray's index order.
        // etTextSize falls back to 15 px, and etReadOnly and etEditable fall back to true.
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case R.styleable.UsEditText_etBold:
                    setBold(a.getBoolean(index, false));
                    break;
                case R.styleable.UsEditText_etEditable:
                    setEditEnable(a.getBoolean(index, true));
                    break;
                case R.styleable.UsEditText_etHint:
                    setHint(a.getString(index));
                    break;
                case R.styleable.UsEditText_etInputType:
                    setInputType(a.getInt(index, 0));
                    break;
                case R.styleable.UsEditText_etReadOnly:
                    setReadOnly(a.getBoolean(index, true));
                    break;
                case R.styleable.UsEditText_etStyle:
                    setStyle(a.getInt(index, 0));
                    break;
                case R.styleable.UsEditText_etText:
                    mEditView.setText(a.getString(index));
                    break;
                case R.styleable.UsEditText_etTextSingleLine:
                    mEditView.setSingleLine(a.getBoolean(index, true));
                    break;
                case R.styleable.UsEditText_etTextSize:
                    setTextSize(a.getDimensionPixelSize(index, 15));
                    break;
            }
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    public EditText getEditText() {
        return mEditView;
    }

    /**
     * Switches formatting and then re-applies the current content so it shows in the new form.
     * Turning formatting off centers the text rather than restoring mDefaultGravity.
     */
    public void setUseNumberFormat(boolean use) {
        mUseNumberFormat = use;
        if (use) {
            mEditView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            mEditView.setGravity(Gravity.CENTER);
        }

        // A stored pair goes back through setCDS, because calling setText alone would set
        // mCurrentCds to null.
        if (getCDS() == null) {
            setText(getText());
        } else {
            setCDS(getCDS());
        }
    }

    public void setHint(String strHint) {
        mEditView.setHint(strHint);
    }

    public void setHint(int hintId) {
        mEditView.setHint(hintId);
    }

    /**
     * Sets title visibility and the title and editor backgrounds for each STYLE_ constant;
     * resource 0 removes a background. STYLE_NONE and STYLE_BORDER_EDIT hide the title, and only
     * STYLE_NONE also sets its weight to 0. Unknown values change nothing.
     */
    public void setStyle(int style) {
        switch (style) {
            case STYLE_TEXT_VIEW:
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setBackgroundResource(0);
                mEditView.setBackgroundResource(0);
                break;
            case STYLE_NONE:
                mTitleView.setVisibility(GONE);
                mTitleView.setBackgroundResource(0);
                setTitleWeight(0);
                mEditView.setBackgroundResource(0);
                break;
            case STYLE_BORDER_TITLE:
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setBackgroundResource(R.drawable.us_edit_text_border);
                mEditView.setBackgroundResource(R.drawable.selector_us_edit_text_underline);
                break;
            case STYLE_BORDER_EDIT:
                mTitleView.setVisibility(GONE);
                mTitleView.setBackgroundResource(0);
                mEditView.setBackgroundResource(R.drawable.us_edit_text_border);
                break;
            case STYLE_BORDER:
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setBackgroundResource(R.drawable.us_edit_text_border);
                mEditView.setBackgroundResource(R.drawable.us_edit_text_border);
                break;
            case STYLE_UNDER_LINE:
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setBackgroundResource(0);
                mEditView.setBackgroundResource(R.drawable.selector_us_edit_text_underline);
                break;
            default:
                break;
        }
    }


    public boolean isValidate() {
        return mValidater.validate(null, getText());
    }

    /**
     * Wraps the click: the keyboard is hidden and focus cleared first, then the validator runs (if
     * one is set) and a failed check stops the click. On success the callback receives this
     * UsEditText, not the button.
     */
    @Override
    public void setOnButtonClickListener(final View.OnClickListener onClick) {
        mButton.setOnClickListener(v -> {

            hideSoftInputAndClearFocus();
            if (mValidater != null && !mValidater.validate(getContext(), getText())) {
                return;
            }

            onClick.onClick(UsEditText.this);
        });
    }

    /**
     * 소프트=키보드 숨기기
     */
    public void hideSoftInputAndClearFocus() {
        // Hides the keyboard using this view's window token, then clears focus from both the
        // container and the editor.
        inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        clearFocus();
    }

    /**
     * 엔터 버튼 눌렀을 때 이벤트
     *
     * @param listener OnKeyEnterDownListener
     */
    public void setOnKeyEnterDownListener(final OnKeyEnterDownListener listener) {

        mEditView.setOnKeyListener((v, keyCode, event) -> {

            // Only ACTION_UP of Enter is handled; ACTION_DOWN returns false and passes on. A
            // released Enter is consumed even when the listener is not called.
            if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }

            hideSoftInputAndClearFocus();

            final String strTxt = getText();
            // The listener gets the text only when it is non-empty and either no validator is set
            // or the validator passes. For example, pressing Enter on empty text only hides the
            // keyboard.
            if (listener != null && !strTxt.isEmpty() && (mValidater == null || mValidater.validate(getContext(), strTxt))) {
                listener.onKeyEnterDown(strTxt);
            }

            return true;
        });
    }

    /**
     * Keeps at most one listener registered through this method: null is ignored, and the previous
     * listener is removed before the new one is added. Watchers added through
     * addTextChangedListener are not tracked here and stay attached.
     */
    public void setTextChangedListener(OnTextChangedListener listener) {

        if (listener == null) {
            return;
        }

        if (mTextChangedListener != null) {
            mEditView.removeTextChangedListener(mTextChangedListener);
        }

        mTextChangedListener = listener;
        mEditView.addTextChangedListener(listener);
    }


    /**
     * if false, no user input is allowed.
     */
    public void setEditEnable(boolean enabled) {
        // Affects only the editor; setEnabled also changes the container.
        mEditView.setEnabled(enabled);
    }

    public boolean isEditEnabled() {
        return mEditView.isEnabled();
    }

    // -------------------------------------------------------------------------
    // TEXT
    // -------------------------------------------------------------------------
    public String getText() {
        return mEditView.getText().toString();
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }

    /**
     * 텍스트 초기화
     */
    @Deprecated
    public void clear() {
        // Restores mStrClear and re-enables both the container and the editor through the
        // overridden setEnabled.
        setText(mStrClear);
        setEnabled(true);
    }

    public void setIntText(int intText) {
        setText(String.valueOf(intText));
    }

    public void setText(int resId, Object... formatArgs) {
        setText(getContext().getString(resId, formatArgs));
    }

    public void setClearText(int resId, Object... formatArgs) {
        setClearText(getContext().getString(resId, formatArgs));
    }

    public void setClearText(String strClear) {
        // Stores the new clear text and applies it at once through clear().
        mStrClear = strClear;
        clear();
    }

    /**
     * With number format on, null or empty text becomes "0". Any other text is parsed with
     * Integer.parseInt and passed to DefCommon.formatDecimal, so text that is not a plain int
     * throws NumberFormatException.
     */
    public void setText(String text) {
        if (mUseNumberFormat) {
            if (text == null || text.isEmpty()) {
                mEditView.setText("0");
            } else {
                mEditView.setText(DefCommon.formatDecimal(Integer.parseInt(text)));
            }
        } else {
            mEditView.setText(text);
        }

        // Any directly set text drops the stored CDS; setCDS stores its pair again right after
        // calling this.
        mCurrentCds = null;
    }

    /**
     * Toggles only FAKE_BOLD_TEXT_FLAG, using bitwise OR to set it and AND-NOT to clear it, so the
     * other paint flags are kept.
     */
    public void setBold(boolean isBold) {
        if (isBold) {
            mEditView.setPaintFlags(mEditView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        } else {
            mEditView.setPaintFlags(mEditView.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
        }
    }

    public void setTextSize(int intSize) {
        mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, intSize);
    }

    public void setCDS(String code, String strDisplay) {
        setCDS(new CDS(code, strDisplay));
    }

    public void setCDS(CDS cds) {
        // setText runs first because it clears mCurrentCds, and the pair is stored afterwards. A
        // null cds shows empty text (or "0" in number format) and stores null.
        setText(cds != null ? cds.getDisplay() : "");
        mCurrentCds = cds;
    }

    public CDS getCDS() {
        return mCurrentCds;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditView.setEnabled(enabled);
    }


    public void setInputType(int inputType) {
        mEditView.setInputType(inputType);
        // Recorded so that setReadOnly(false) restores this type.
        mLastInputType = inputType;
    }

    public void setSelectAll() {
        mEditView.setSelection(0, mEditView.length());
    }

    public void requestFocusText() {
        // Focus and the implicit keyboard request run 50 ms later on the editor's message queue,
        // not synchronously.
        mEditView.postDelayed(() -> {
            mEditView.requestFocus();
            inputMethodManager.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
        }, 50);
    }

    public void setMinMaxValue(long min, long max) {
        // Replaces all filters on the editor, including caps or custom ones; setAllCaps and
        // setFilters likewise replace this filter.
        mEditView.setFilters(new InputFilter[]{new MinMaxInputFilter(min, max)});
    }

    public void setAllCaps(boolean bln) {
        // Passing false clears all filters, which also removes a min/max filter.
        mEditView.setFilters(bln ? new InputFilter[]{new InputFilter.AllCaps()} : new InputFilter[]{});
    }

    public void setFilters(InputFilter[] filters) {
        mEditView.setFilters(filters);
    }

    /**
     * Read-only saves the current input type, switches to TYPE_NULL and sets the key listener to
     * null, so no keyboard input arrives while the text stays selectable. Leaving read-only
     * restores the saved listener and type.
     */
    public void setReadOnly(boolean flag) {
        if (flag) {
            mLastInputType = mEditView.getInputType();
            mEditView.setInputType(InputType.TYPE_NULL);
            mEditView.setKeyListener(null);
        } else {
            mEditView.setKeyListener(mEditKeyListener);
            mEditView.setInputType(mLastInputType != null ? mLastInputType : InputType.TYPE_CLASS_TEXT);
        }

        mEditView.setTextIsSelectable(flag);
        // setTextIsSelectable(false) also resets focusable-in-touch-mode, click, long-click and
        // the movement method, so these are restored explicitly afterwards.
        if (!flag) {
            mEditView.setFocusableInTouchMode(true);
            mEditView.setClickable(true);
            mEditView.setLongClickable(true);
            mEditView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
    }

    @Override
    public boolean isFocused() {
        // Reports the editor's focus, not the container's.
        return mEditView.isFocused();
    }


    /**
     * Accepts an edit only if the resulting text parses as a long that lies within the bounds, or
     * could reach them as more digits are typed; otherwise the inserted text is replaced by an
     * empty string. The bounds may be given in either order.
     */
    private class MinMaxInputFilter implements InputFilter {

        Long min;
        Long max;

        public MinMaxInputFilter(Long min, Long max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend
        ) {

            try {

                // dest with the replaced range from dstart to dend cut out.
                String strTmp = dest
                    .toString()
                    .substring(0, dstart) + dest
                    .toString()
                    .substring(dend, dest
                        .toString()
                        .length());

                // Splices source in at dstart to get the text as it would read after the edit; for
                // example, dest "1" with the cursor at 1 and source "5" gives 15. Empty or
                // non-numeric text throws NumberFormatException and falls through to rejection.
                long input = Long.parseLong(strTmp.substring(0, dstart) + source.toString() +
                    strTmp.substring(dstart, strTmp.length()));

                if (canReachRange(min, max, input)) {
                    return null;
                }
            } catch (NumberFormatException nfe) {
            }

            // Returning an empty string drops the inserted characters. A pure deletion has an
            // empty source, so it takes effect either way.
            return "";
        }

        private boolean isInRange(long a, long b, long c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

        /**
         * Whether c, or c with more digits typed after it, falls within the bounds, so that a
         * value above a minimum such as 10 can be typed digit by digit.
         */
        private boolean canReachRange(long a, long b, long c) {
            long lo = Math.min(a, b);
            long hi = Math.max(a, b);
            long low = c;
            long high = c;
            // Widens [low, high] by one digit per pass to cover every value that c's digits can
            // extend to. For c=1 with bounds 10..100, the span 1..1 misses, then 10..19 overlaps
            // and the method returns true; c=200 with max 100 never enters the loop. A negative c
            // extends downward, so -1 becomes -19..-10.
            while (c >= 0 ? low <= hi : high >= lo) {
                if (low <= hi && high >= lo) {
                    return true;
                }
                // Stops before a multiplication by 10 could overflow a long, and then reports the
                // range as unreachable.
                if (Math.abs(low) >= Long.MAX_VALUE / 10 || Math.abs(high) >= Long.MAX_VALUE / 10) {
                    break;
                }
                low = c >= 0 ? low * 10 : low * 10 - 9;
                high = c >= 0 ? high * 10 + 9 : high * 10;
            }
            return false;
        }
    }

    /**
     * Receives the non-empty text that passed validation when Enter is released.
     */
    public interface OnKeyEnterDownListener {

        void onKeyEnterDown(String strBarcode);
    }

    /**
     * A TextWatcher with empty bodies, so callers override only the callbacks they need.
     */
    public static abstract class OnTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Adds another watcher without replacing or tracking the one set through
     * setTextChangedListener.
     */
    public void addTextChangedListener(OnTextChangedListener listener) {
        mEditView.addTextChangedListener(listener);
    }
}
