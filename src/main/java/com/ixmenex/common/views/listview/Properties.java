/*
 * Per-column settings for the list view: visibility, enable state, width, title, gravity, header
 * icons with their click actions, plus/minus button actions, cell click handlers, integer-value
 * handling and an optional text replacement. Setters return this, so a column is configured in one
 * chain starting from a build factory, and applyText turns a Row's cell into display text for a
 * header. Fields are package-private so TextProperties in the same package extends the same state.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;

import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.Function;

import org.apache.commons.lang3.StringUtils;

public class Properties {

    boolean mVisible = true;
    boolean mEnable = true;
    AbstHeader.Type mHeaderType;
    /**
     * Integer settings default to -1, the same value the no-argument build passes for title and
     * width and that AbstHeader.getGravity returns by default.
     */
    int mWidth = -1;
    int mTitleRes = -1;
    int mGravity = -1;
    int mLeftHeaderIconRes = -1;
    int mRightHeaderIconRes = -1;
    int mHeaderIconRes = -1;
    /**
     * Each new Properties starts with EMPTY_AND_ZERO_TO_EMPTY; see IntValueHandleType.replace for
     * what each choice returns.
     */
    IntValueHandleType mIntValueHandleType = IntValueHandleType.EMPTY_AND_ZERO_TO_EMPTY;
    private OnCellClickListener cellClickListener;
    private OnCellLongClickListener cellLongClickListener;
    Action.P2<Context, UsListView> mRightHeaderIconClickListener;
    Action.P2<Context, UsListView> mLeftHeaderIconClickListener;
    Action.P2<Row, Integer> mMinusButtonClickListener;
    Action.P2<Row, Integer> mPlusButtonClickListener;
    OnHeaderClickListener mHeaderClickListener;
    /**
     * When set, this function receives the row and header, and its result replaces the cell's own
     * text in applyText.
     */
    Function.P2<Row, AbstHeader, String> mTextReplaceListener;

    public static Properties build(){
        return build(-1, -1);
    }

    public static Properties build(int titleRes, int width) {
        return build(titleRes, width, null);
    }

    /**
     * Header type stays null when not given, as in the two shorter overloads.
     */
    public static Properties build(int titleRes, int width, AbstHeader.Type type) {
        return new Properties().setTitleRes(titleRes).setWidth(width).setHeaderType(type);
    }
    public Properties setVisible(boolean visible){
        mVisible = visible;
        return this;
    }
    public Properties setWidth(int width){
        mWidth = width;
        return this;
    }
    public Properties setTitleRes(int titleRes){
        mTitleRes = titleRes;
        return this;
    }
    public Properties setGravity(int gravity){
        mGravity = gravity;
        return this;
    }
    public Properties setHeaderType(AbstHeader.Type type){
        mHeaderType = type;
        return this;
    }
    public Properties setHeaderClickListener(int headerIconRes, OnHeaderClickListener headerClickListener){
        mHeaderIconRes = headerIconRes;
        mHeaderClickListener = headerClickListener;
        return this;
    }
    /**
     * Each icon setter pairs an icon resource with the action run on it; the left and right icons
     * take an Action.P2 of Context and UsListView, while the main header icon takes an
     * OnHeaderClickListener with the same arguments.
     */
    public Properties setLeftHeaderIconClickListener(int iconRes, Action.P2<Context, UsListView> leftHeaderIconClickListener){
        mLeftHeaderIconRes = iconRes;
        mLeftHeaderIconClickListener = leftHeaderIconClickListener;
        return this;
    }
    public Properties setRightHeaderIconClickListener(int iconRes, Action.P2<Context, UsListView> rightHeaderIconClickListener){
        mRightHeaderIconRes = iconRes;
        mRightHeaderIconClickListener = rightHeaderIconClickListener;
        return this;
    }
    public Properties setMinusButtonClickListener(Action.P2<Row, Integer> minusButtonClickListener){
        mMinusButtonClickListener = minusButtonClickListener;
        return this;
    }
    public Properties setPlusButtonClickListener(Action.P2<Row, Integer> plusButtonClickListener){
        mPlusButtonClickListener = plusButtonClickListener;
        return this;
    }

    public Properties setTextReplaceListener(Function.P2<Row, AbstHeader, String> onReplaceTextListener){
        mTextReplaceListener = onReplaceTextListener;
        return this;
    }

    /**
     * The replace function, when present, fully decides the text and the cell is not read;
     * otherwise the text comes from row.cell(header), which expects the row to hold a cell for
     * this header. TextProperties overrides this and post-processes the result.
     */
    protected String applyText(AbstHeader header, Row row) {
        String resultText;
        if(mTextReplaceListener != null){
            resultText = mTextReplaceListener.apply(row, header);
        }else {
            resultText = row.cell(header).getText();
        }

        return resultText;
    }

    public int getWidth(){
        return mWidth;
    }
    public int getTitleRes(){
        return mTitleRes;
    }
    public int getHeaderIconRes() {
        return mHeaderIconRes;
    }

    public int getLeftHeaderIconRes() {
        return mLeftHeaderIconRes;
    }

    public int getRightHeaderIconRes() {
        return mRightHeaderIconRes;
    }

    public OnHeaderClickListener getHeaderOnClickListener() {
        return mHeaderClickListener;
    }
    public Action.P2<Context, UsListView> getLeftHeaderIconClickListener() {
        return mLeftHeaderIconClickListener;
    }
    public Action.P2<Context, UsListView> getRightHeaderIconClickListener() {
        return mRightHeaderIconClickListener;
    }
    public Action.P2<Row, Integer> getMinusButtonClickListener() {
        return mMinusButtonClickListener;
    }
    public Action.P2<Row, Integer> getPlusButtonClickListener() {
        return mPlusButtonClickListener;
    }
    public int getGravity(){
        return mGravity;
    }
    public AbstHeader.Type getHeaderType() {
        return mHeaderType;
    }
    public Properties setCellClickListener(OnCellClickListener listener) {
        cellClickListener = listener;
        return this;
    }
    /**
     * Cell listeners receive the header, row and cell together, so one listener can serve every
     * column; the long-click variant returns a boolean result.
     */
    public interface OnCellClickListener {
        void onCellClick(AbstHeader header, Row row, Cell cell);
    }
    public interface OnCellLongClickListener {
        boolean onCellLongClick(AbstHeader header, Row row, Cell cell);
    }
    public interface OnHeaderClickListener {
        void onHeaderClick(Context context, UsListView usListView);
    }
    public Properties setCellLongClickListener(OnCellLongClickListener listener) {
        cellLongClickListener = listener;
        return this;
    }
    /**
     * Unlike the other setters this one returns void, so it cannot sit inside a builder chain.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }
    public Properties setIntValueHandleType(IntValueHandleType intValueHandleType) {
        mIntValueHandleType = intValueHandleType;
        return this;
    }
    public IntValueHandleType getintValueHandleType() {
        return mIntValueHandleType;
    }
    public boolean isEnable() {
        return mEnable;
    }
    public boolean isVisible() {
        return mVisible;
    }
    public OnCellClickListener getCellClickListener() {
        return cellClickListener;
    }
    public OnCellLongClickListener getCellLongClickListener() {
        return cellLongClickListener;
    }

    public enum IntValueHandleType {
        EMPTY_AND_ZERO_TO_ZERO, EMPTY_AND_ZERO_TO_EMPTY, EMPTY_TO_EMPTY;

        /**
         * Only EMPTY_TO_EMPTY reads the input: null or "" yields "" and any other text yields "0".
         * The other two constants return their fixed string whatever the input.
         */
        public String replace(String input) {
            switch (this) {
                case EMPTY_AND_ZERO_TO_ZERO:
                    return "0";
                case EMPTY_AND_ZERO_TO_EMPTY:
                    return "";
                case EMPTY_TO_EMPTY:
                    return StringUtils.isEmpty(input) ? "" : "0";
                default:
                    return input;
            }
        }
    }
}
