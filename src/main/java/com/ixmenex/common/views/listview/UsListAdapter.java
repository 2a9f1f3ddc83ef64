/*
 * Shows a list of Row objects as a horizontal table, with columns taken from an ordered map of
 * AbstHeader to Properties. addHeader registers each column and fills any unset title, width,
 * gravity or type from the header. New rows are built against that same map. getView creates one
 * LinearLayout per recycled row view, holding one cell view per visible column, and keeps those
 * views in a Holder looked up by header tag. On every bind it fills each cell by column type,
 * applies the selection tint and calls the Decorator. Selection, checkbox state (cell text
 * "T"/"F") and JSON export all work on the one shared row list.
 */
package com.ixmenex.common.views.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.views.listview.AbstHeader.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class UsListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Insertion order of this map sets the column order of every row view and the column index
     * used by the header/value searches.
     */
    private Map<AbstHeader, Properties> mColumnHeaders = new LinkedHashMap<>();
    private RowList mRows = new RowList();
    private boolean haveFooter = false;
    private UsListView.OnAdapterInitialize mOnAdapterInitialize;
    /**
     * Opaque identifier given at construction and only handed back by getTag.
     */
    private final Object TAG;
    private boolean isSelectRow = false;
    /**
     * Resolved once in the constructor, then used by getView to tint a selected row whose own
     * background is transparent.
     */
    private final int SELECTED_ROW_COLOR;
    /**
     * Compared by reference in getView; cleared by removeRow and clear, but not by changes made
     * through the list returned from rows().
     */
    private Row mSelectedRow = null;
    private OnRowSelctedChangeListener rowSelctedChangeListener;
    private OnRowLongClickListener rowLongClickListener;

    /**
     * Default decorator alternates cell backgrounds: position 0 gets the even color, 1 the odd, 2
     * the even again. The selection tint in getView goes on the row layout behind these cells.
     */
    private Decorator mDecorator = (view, row, header, position, columnIndex) -> view.setBackgroundResource(position % 2 == 0
            ? R.color.listview_row_def_decorator_even_background_color
            : R.color.listview_row_def_decorator_odd_background_color);

    public UsListAdapter(Context context, Object TAG) {
        mContext = context;
        SELECTED_ROW_COLOR = context.getResources().getColor(R.color.listview_row_selected_color);
        this.TAG = TAG;
    }

    public void setOnAdapterInitialize(UsListView.OnAdapterInitialize initialize) {
        mOnAdapterInitialize = initialize;
    }

    public UsListView.OnAdapterInitialize getOnAdapterInitialize() {
        return mOnAdapterInitialize;
    }

    public Object getTag() {
        return TAG;
    }

    public Map<AbstHeader, Properties> getColumnHeaders() {
        return mColumnHeaders;
    }

    /**
     * footer 보유 여부
     */
    public UsListAdapter isHaveFooter(boolean haveFooter) {
        this.haveFooter = haveFooter;
        return this;
    }

    /**
     * row 꾸미기 관련 작업
     */
    public UsListAdapter setDecorator(Decorator decorator) {
        mDecorator = decorator;
        return this;
    }

    public boolean isHaveFooter() {
        return haveFooter;
    }

    /**
     * row 선택 여부
     */
    public boolean isSelectRow() {
        return isSelectRow;
    }

    public UsListAdapter isSelectRow(boolean isSelectRow) {
        this.isSelectRow = isSelectRow;
        return this;
    }

    public void setSelectedRow(Row SelectedRow) {
        // Ignores null, the row already selected and rows not in the list. The listener runs
        // before the field changes, so inside the callback getSelectedRow still returns the old
        // row. Nothing is redrawn here; the tint shows on the next bind.
        if (SelectedRow != null && mSelectedRow != SelectedRow && mRows.contains(SelectedRow)) {
            if (rowSelctedChangeListener != null) {
                rowSelctedChangeListener.onRowSelctedChange(mSelectedRow, SelectedRow);
            }
            this.mSelectedRow = SelectedRow;

        }
    }

    public void setSelectedRow(int position) {
        // getItem returns null for an out-of-range position, so such a call leaves the selection
        // unchanged.
        setSelectedRow(getItem(position));
    }

    public void setSelectedRow(RowList.OnSearchListener searchListener) {
        setSelectedRow(mRows.row(searchListener));
    }

    protected Row getSelectedRow() {
        return mSelectedRow;
    }

    public OnRowLongClickListener getRowLongClickListener() {
        return rowLongClickListener;
    }

    public UsListAdapter setOnRowSelctedChangeListener(OnRowSelctedChangeListener rowSelctedChangeListener) {
        this.rowSelctedChangeListener = rowSelctedChangeListener;
        return this;
    }

    public UsListAdapter setOnRowLongClickListener(OnRowLongClickListener rowLongClickListener) {
        this.rowLongClickListener = rowLongClickListener;
        return this;
    }

    public UsListAdapter addHeader(AbstHeader header) {
        // Delegates to the Properties overload, which fills values left at -1 from the header
        // itself.
        addHeader(header, Properties.build());
        return this;
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes) {
        addHeader(header, Properties.build().setTitleRes(titleRes));
        return this;
    }

    public UsListAdapter addHeader(AbstHeader header, int titleRes, int width) {
        addHeader(header, Properties.build(titleRes, width));
        return this;
    }

    /**
     * 리스트에 헤더를 추가한다.
     */
    public UsListAdapter addHeader(AbstHeader header, Properties properties) {


        //만약 타이틀이 없다면
        if (properties.getTitleRes() == -1)
            properties.setTitleRes(header.getTitleRes());

        //만약 가로사이즈가 없다면
        if (properties.getWidth() == -1) {

            //설정에서도 없으면
            if (header.getWidth() == -1)
                // 보이지 않게 한다.
                properties.setVisible(false);
            else
                properties.setWidth(header.getWidth());
        }

        //Gravity설정이 없다면
        if (properties.getGravity() == -1 && !(header.getGravity() == -1)) {

            // 헤더에 설정한걸로 복사한다.
            properties.setGravity(header.getGravity());
        }

        //헤더 타입 설정이 없다면
        if (properties.getHeaderType() == null) {

            // getView switches on this type, so every registered column ends up with the header's
            // type when none was given.
            properties.setHeaderType(header.getType());
        }

        // Unlike the fields above, the header's int value handle type overrides whatever the
        // properties already carried.
        if (header.getIntValueHandleType() != null) {
            properties.setIntValueHandleType(header.getIntValueHandleType());
        }

        // By this point a column whose width was -1 both here and on the header is hidden, and
        // getView builds no view for it. Re-adding the same header replaces its properties but
        // keeps its original column position.
        mColumnHeaders.put(header, properties);
        return this;
    }

    /**
     * 리스트로 부터 검색해서 Row 하나를 반환한다.. 없으면 null을 반환한다.
     *
     * @param object 검색할 파라미터값
     */
    public Row row(Object object) {

        // A null search value returns null without scanning.
        if (object == null) return null;

        // Linear scan that returns the first row whose tag equals the object; rows without a tag
        // are skipped.
        for (Row row : rows()) {

            if (row.getTag() != null) {

                if (row.getTag().equals(object))
                    return row;
            }
        }
        return null;
    }

    /**
     * 리스트에서 AbstHeader로 찾아서 반환한다. 없으면 null 반환.
     *
     * @param header value
     */
    public Row row(AbstHeader header, String value) {

        // The column index is the number of headers before the one matching by reference. With
        // headers A, B, C and header C, idx is 2, which is then passed to row.cell(idx).
        int idx = 0;
        for (AbstHeader h : mColumnHeaders.keySet()) {

            if (h == header) break;
            idx++;
        }

        for (Row row : rows()) {

            // value is the receiver of equals, so it must be non-null; the first row whose cell
            // text matches is returned.
            if (value.equals(row.cell(idx).getText()))
                return row;
        }

        return null;
    }

    /**
     * Row 리스트에서 주어진 조건에 부합되는 Row를 한개 반환한다. null 반환시 없음
     *
     * @param searchListener 검색조건
     */
    public Row row(RowList.OnSearchListener searchListener) {

        return mRows.row(searchListener);
    }

    /**
     * Row 리스트에서 주어진 조건에 부합되는 Row를 반환한다.
     *
     * @param searchListener 검색조건
     */
    public RowList rows(RowList.OnSearchListener searchListener) {

        return mRows.rows(searchListener);
    }

    /**
     * Row 리스트에서 주어진 조건에 부합되는 Row를 반환한다.
     *
     * @param header value
     */
    public RowList rows(AbstHeader header, String value) {

        RowList list = new RowList();
        // Same reference-based column index as row(AbstHeader, String), but every matching row is
        // collected, in list order.
        int idx = 0;
        for (AbstHeader h : mColumnHeaders.keySet()) {

            if (h == header) break;
            idx++;
        }

        for (Row row : rows()) {

            if (value.equals(row.cell(idx).getText()))
                list.add(row);
        }
        return list;
    }

    public RowList rows() {
        // Returns the live list. Removing rows through it skips the selection clearing done by
        // removeRow and clear.
        return mRows;
    }

    public Cell cell(int rowIndex, int cellIndex) {
        return mRows.get(rowIndex).cell(cellIndex);
    }

    public Cell cell(int rowIndex, AbstHeader header) {
        return mRows.get(rowIndex).cell(header);
    }

    public Row newRow() {
        // The new row is built from the current header map and appended at the end.
        return newRow(new Row(mContext, mColumnHeaders));
    }

    public Row newRow(Row row) {
        // Appends the caller's row as given, without checking its cells against the current
        // headers.
        mRows.add(row);
        return row;
    }

    public Row newRow(int pos) {
        Row row = new Row(mContext, mColumnHeaders);
        // Inserts at pos, shifting the row there and later rows down by one.
        mRows.add(pos, row);
        return row;
    }

    public boolean removeRow(Row row) {
        // If the removed row was selected, the selection is dropped without calling the selection
        // listener.
        boolean removed = mRows.remove(row);
        if (removed && mSelectedRow == row)
            mSelectedRow = null;
        return removed;
    }

    public void move(Row row, int position) {
        // position is read after the removal. Moving a row from index 1 to 3 in a five-row list
        // places it at index 3 of the new order. A row not in the list is ignored.
        if (mRows.remove(row))
            mRows.add(position, row);
    }

    public void clear() {
        // Like removeRow, this drops the selection without notifying the listener.
        mRows.clear();
        mSelectedRow = null;
    }

    /**
     * Notifies the attached observers that the underlying data has been
     * changed and any View reflecting the data set should refresh itself.
     */
    @Override
    public void notifyDataSetChanged() {
        // In selection mode a non-empty list always gets a selected row, so the listener receives
        // a null oldRow here.
        if (isSelectRow() && mRows.size() != 0) {
            if (mSelectedRow == null)
                setSelectedRow(0);
        }
        // Called last so the views redraw with the selection already decided.
        super.notifyDataSetChanged();
    }

    /**
     * 모든 체크 박스를 업데이트 한다.
     *
     * @param checked 체크 여부
     */
    public void setCheckedAll(boolean checked) {

        // Writes "T"/"F" into every checkbox column cell of every row. Visible checkboxes only
        // change after notifyDataSetChanged rebinds them.
        for (AbstHeader h : mColumnHeaders.keySet()) {

            if (h.getType() == AbstHeader.Type.CHECKBOX) {

                for (Row row : mRows) {

                    row.cell(h).setText(checked ? "T" : "F");
                }
            }
        }

    }

    /**
     * 해당 체크 박스를 업데이트 한다.
     *
     * @param header  체크 박스 헤더
     * @param checked 체크 여부
     */
    public void setChecked(AbstHeader header, boolean checked) {

        // The loop only confirms the header is registered with CHECKBOX type; any other header
        // changes nothing.
        for (AbstHeader h : mColumnHeaders.keySet()) {

            //해당 헤더 체크와 같고 체크 박스가 있는 항목이라면
            if (header == h && h.getType() == AbstHeader.Type.CHECKBOX) {

                for (Row row : mRows) {

                    row.cell(h).setText(checked ? "T" : "F");
                }
            }
        }

    }


    /**
     * 체크 박스에 체크된 항목을 찾아 리스트롤 반환한다.
     */
    public RowList getCheckedRow() {

        RowList list = new RowList();

        // A row checked in several checkbox columns is listed once, in the order the first
        // checking column finds it. The match ignores case, so "t" counts as checked.
        for (AbstHeader h : mColumnHeaders.keySet()) {

            if (h.getType() == AbstHeader.Type.CHECKBOX) {

                for (Row row : mRows) {

                    //체크박스에 T 라면
                    if (row.cell(h).getText().toUpperCase().equals("T")) {

                        //이미 존재하는 row가 아니면 추가
                        if (!list.contains(row)) {

                            list.add(row);
                        }

                    }
                }
            }
        }

        return list;
    }

    /**
     * 체크 박스에 체크된 항목을 찾아 리스트롤 반환한다.
     *
     * @param header 체크 박스 헤더
     */
    public RowList getCheckedRow(AbstHeader header) {

        RowList list = new RowList();

        // Same as getCheckedRow(), limited to the given header when it is a registered checkbox
        // column.
        for (AbstHeader h : mColumnHeaders.keySet()) {

            //해당 헤더 체크와 같고 체크 박스가 있는 항목이라면
            if (header == h && h.getType() == AbstHeader.Type.CHECKBOX) {

                for (Row row : mRows) {

                    //체크박스에 T 라면
                    if (row.cell(h).getText().toUpperCase().equals("T")) {

                        //이미 존재하는 row가 아니면 추가
                        if (!list.contains(row)) {

                            list.add(row);
                        }
                    }
                }
            }
        }

        return list;
    }

    public JsonArray toJson(OnToJsonListener onToJsonListener) {

        // Builds one JSON object per row, with one property per cell holding the cell text.
        JsonArray array = new JsonArray();

        for (Row row : mRows) {

            JsonObject jsonObject = new JsonObject();

            for (Cell cell : row.cells()) {

                // A null mapping falls back to the header's localized title. If two cells map to
                // the same key, Gson keeps the later value.
                String key = onToJsonListener.headerToJsonKeyMapping(cell.getHeader());
                if (key == null) {//만약 키가 없다면 그냥 제목을 키로 등록한다.

                    key = mContext.getString(cell.getHeader().getTitleRes());
                }
                jsonObject.addProperty(key, cell.getText());
            }
            array.add(jsonObject);
        }

        return array;
    }

    public interface Decorator {
        /**
         * onDecorate runs on every bind for each visible cell; onCellCreate runs only when a row
         * layout is first built. cellIndex counts visible columns only.
         */
        void onDecorate(View view, Row row, AbstHeader header, int rowIndex, int cellIndex);

        default void onCellCreate(View view, Row row, AbstHeader header, int rowIndex, int cellIndex) {
        }
    }

    public interface OnRowLongClickListener {
        boolean onRowLongClickListener(Row row);
    }

    public interface OnRowSelctedChangeListener {
        /**
         * oldRow is null when no row was selected before.
         */
        void onRowSelctedChange(Row oldRow, Row newRow);
    }

    public interface OnToJsonListener {
        /**
         * Returning null makes toJson use the header's title as the key.
         */
        String headerToJsonKeyMapping(AbstHeader header);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Row getItem(int position) {

        Row row;

        try {
            // An out-of-range position yields null instead of an exception, which the
            // setSelectedRow(int) overload relies on.
            row = mRows.get(position);
        } catch (Exception e) {

            return null;
        }

        return row;
    }




    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows are inserted or moved.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. The row view is built on first use and re-used through its
     * {@link Holder} when {@code convertView} is not null.
     *
     * @param position    position of the row to be displayed
     * @param convertView the old view to reuse, if possible
     * @param parent      the parent that this view will be attached to
     * @return a View corresponding to the data at the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        int bgColor;
        int idx;
        Row row = mRows.get(position);

        if (convertView == null) {
            idx = 0;
            holder = new Holder();
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // Blocking descendant focus keeps checkboxes and buttons inside the row from taking
            // focus from the list item itself.
            layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // One view per visible column, in map order; hidden columns get no view at all.
            for (Entry<AbstHeader, Properties> entry : mColumnHeaders.entrySet()) {
                if (entry.getValue().isVisible()) {
                    View view = makeView(entry.getKey(), entry.getValue());
                    layout.addView(holder.holdView(view));
                    if (mDecorator != null) {
                        // onCellCreate sees only the row that first needed this layout; later rows
                        // that reuse it only get onDecorate.
                        mDecorator.onCellCreate(view, row, entry.getKey(), position, idx);
                        idx++;
                    }
                }
            }
            // The Holder is stored as the tag so recycled views skip rebuilding. A column added
            // after a layout was built has no view in it and is skipped during binding.
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Selected rows with a transparent background get SELECTED_ROW_COLOR; any other background
        // is darkened instead.
        bgColor = row.getBackgroundColor();
        if (mSelectedRow == row) {
            if (bgColor == Color.TRANSPARENT)
                bgColor = SELECTED_ROW_COLOR;
            else
                bgColor = DefCommon.darkenColor(bgColor);
        }
        // Set on every bind so a recycled view does not keep the previous row's tint.
        convertView.setBackgroundColor(bgColor);

        idx = 0;
        for (Entry<AbstHeader, Properties> entry : mColumnHeaders.entrySet()) {
            final AbstHeader header = entry.getKey();
            final Properties properties = entry.getValue();

            View view = holder.findTextViewByColumnName(header);
            if (view != null && entry.getValue().isVisible()) {
                Cell cell = row.cell(header);
                view.setEnabled(cell.getProperties().isEnable());

                if (properties.getCellClickListener() != null) {
                    // The click handlers look up the row by position at click time rather than
                    // capturing the bound row.
                    view.setOnClickListener(v -> properties.getCellClickListener().onCellClick(header, getItem(position), getItem(position).cell(header)));
                }
                if (properties.getCellLongClickListener() != null) {
                    view.setOnLongClickListener(v -> properties.getCellLongClickListener().onCellLongClick(header, getItem(position), getItem(position).cell(header)));
                }

                Type type = properties.getHeaderType();
                switch (type) {
                    default:
                        //합계는 정렬된 금액 표시를 위해 따로 처리한다
                        if (type == Type.SUM) {
                            // Non-empty text other than "0" is formatted as a decimal. Empty text
                            // and "0" go through the column's int value handle type instead, so
                            // "0" and "1500" take different paths.
                            String text = row.cell(header).getText();
                            ((TextView) view).setText(!StringUtils.isEmpty(text) && !text.equals("0") ? DefCommon.formatDecimal(text) : properties.mIntValueHandleType.replace(text));

                        } else
                            ((TextView) view).setText(properties.applyText(header, row));
                        ((TextView) view).setTextColor(cell.getColor());
                        break;
                    // An empty index cell shows the 1-based position: position 0 displays "1".
                    case INDEX:
                        ((TextView) view).setText(StringUtils.isEmpty(row.cell(header).getText()) ? String.valueOf(position + 1) : row.cell(header).getText());
                        break;
                    case CHECKBOX:
                        CheckBox checkBox = (CheckBox) view;
                        // The listener is replaced before setChecked. Otherwise the old listener
                        // of a recycled checkbox would fire and overwrite the previous row's cell.
                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> getItem(position).cell(header).setText(isChecked ? "T" : "F"));
                        checkBox.setChecked(row.cell(header).getText().equals("T"));
                        break;
                    case CONTROL:
                        // The minus handler stops below zero: at 0, pressing minus leaves "0".
                        // Both buttons change only the displayed text and pass the new quantity,
                        // with the row captured at bind time, to the optional listeners.
                        final TextView tv_qty = (TextView)view.findViewById(R.id.tv_qty);
                        tv_qty.setText(properties.applyText(header, row));
                        UsImageButton ibtnMinus = (UsImageButton) view.findViewById(R.id.btn_minus);
                        ibtnMinus.setOnClickListener(v -> {
                            int qty = Integer.parseInt(tv_qty.getText().toString());
                            qty--;
                            if (qty < 0) return;
                            tv_qty.setText(String.valueOf(qty));
                            if (properties.getMinusButtonClickListener() != null)
                                properties.getMinusButtonClickListener().apply(row, Integer.parseInt(tv_qty.getText().toString()));
                        });
                        UsImageButton ibtnPlus = (UsImageButton) view.findViewById(R.id.btn_plus);
                        ibtnPlus.setOnClickListener(v -> {
                            int qty = Integer.parseInt(tv_qty.getText().toString());
                            qty++;
                            tv_qty.setText(String.valueOf(qty));
                            if (properties.getPlusButtonClickListener() != null)
                                properties.getPlusButtonClickListener().apply(row, Integer.parseInt(tv_qty.getText().toString()));
                        });
                        break;
                }
                // Runs after the content is set, so the decorator can override colors or text.
                if (mDecorator != null) {
                    mDecorator.onDecorate(view, row, entry.getKey(), position, idx);
                    idx++;
                }
            }

        }

        return convertView;
    }

    class Holder {

        /**
         * Views are kept in column order, one per visible column.
         */
        ArrayList<View> mViews = new ArrayList<>();

        private View holdView(View view) {
            mViews.add(view);
            return view;
        }

        private View findTextViewByColumnName(AbstHeader header) {
            for (View view : mViews) {
                // Matches on the header stored as the view's tag in makeView.
                if (view.getTag().equals(header))
                    return view;
            }
            return null;
        }
    }

    private View makeView(AbstHeader header, Properties properties) {
        View view;
        Type headerType = properties.getHeaderType();
        int padding = (int) mContext.getResources().getDimension(R.dimen.very_small_padding);
        // Width is given in dp and converted to pixels: 100 dp at density 2.0 becomes 200 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, properties.getWidth(), mContext.getResources().getDisplayMetrics());

        if (headerType == Type.CHECKBOX) {
            view = new CheckBox(mContext);
        } else if (headerType == Type.CONTROL) {
            // Requires mContext to be an Activity, because of the cast used to reach its layout
            // inflater.
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_plus_minus, null);
        } else {
            view = new TextView(mContext);
            // The single-argument setTextAppearance exists from API level 23 (M); older devices
            // use the Context variant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                ((TextView) view).setTextAppearance(mContext, R.style.style_listview_row);
            else
                ((TextView) view).setTextAppearance(R.style.style_listview_row);

            // Without an explicit gravity, SUM columns align to the end and center vertically, and
            // all other text columns are centered.
            if (properties.getGravity() == -1) {
                //합계 정렬을 위해
                if (headerType == Type.SUM)
                    ((TextView) view).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                else
                    ((TextView) view).setGravity(Gravity.CENTER);
            } else
                ((TextView) view).setGravity(properties.getGravity());
        }
        view.setTag(header);
        view.setPadding(padding, padding, padding, padding);
        // Checkbox columns stay at their width. Other columns get weight 1 and share any leftover
        // row width on top of their dp width.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, headerType == Type.CHECKBOX ? 0 : 1));
        return view;
    }

}
