/*
 * Builds a vertically scrolling list from a header row, a RecyclerView and a footer row, all
 * stacked in one vertical LinearLayout that is the scroll view's single child. Every constructor
 * ends in initLayout, which creates the three parts and adds them from top to bottom.
 * setHeaderTitle then fills the header with one column label per entry. setAdapter wraps a
 * ProductList in a new UsRecyclerViewAdapter and attaches it to the list.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmenex.R;
import com.ixmenex.common.domain.ProductList;

public class UsRecyclerView extends NestedScrollView {
    private Context mContext;
    private LinearLayoutManager mLayoutManager;

    public static final String TAG = UsRecyclerView.class.getSimpleName();

    private LinearLayout mParent;
    private RecyclerView mContent;
    private LinearLayout mHeader;
    private LinearLayout mFooter;

    public UsRecyclerView(Context context) {
        this(context, null);
    }

    public UsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so the child layout exists on every
     * creation path before any setter touches mHeader or mContent.
     */
    public UsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initLayout();
    }

    private void initLayout() {
        mParent = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParent.setOrientation(LinearLayout.VERTICAL);
        mParent.setLayoutParams(params);

        attachHeader();

        attachContentLayout();

        attachFooter();

        // The explicit indices 0 to 2 fix the order as header, list, footer. The three attach
        // methods must run first because they create the views added here.
        mParent.addView(mHeader, 0);
        mParent.addView(mContent, 1);
        mParent.addView(mFooter, 2);
        // A NestedScrollView accepts only one direct child, which is why the three rows are
        // wrapped in mParent.
        addView(mParent);
    }

    private void attachContentLayout() {
        mContent = new RecyclerView(mContext);
        // A height of 0 with weight 1 lets the list take whatever vertical space the header and
        // footer leave over.
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mContent.setLayoutParams(lpContent);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setInitialPrefetchItemCount(50);
        mLayoutManager.setItemPrefetchEnabled(true);
        mContent.setHasFixedSize(true);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mContent.setLayoutManager(mLayoutManager);
        mContent.setVerticalScrollBarEnabled(false);
        mContent.setHorizontalScrollBarEnabled(false);
        mContent.setFocusable(true);
    }

    private void attachFooter() {
        mFooter = new LinearLayout(mContext);
        mFooter.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooter.setLayoutParams(lp);
    }

    private void attachHeader() {
        mHeader = new LinearLayout(mContext);
        mHeader.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(lp);
        mHeader.setBackgroundResource(R.color.listview_header_background);
    }

    /**
     * Each call builds a fresh adapter with a new diff callback and replaces the previous adapter;
     * the rows are read straight from productList.
     */
    public <T> void setAdapter(ProductList<T> productList) {
        UsRecyclerViewAdapter usRecyclerViewAdapter = new UsRecyclerViewAdapter<>(new UsRecyclerViewAdapter.UsDiffUtilCallbacks<>(), productList);
        mContent.setAdapter(usRecyclerViewAdapter);
        usRecyclerViewAdapter.submitList(productList);
    }

    /**
     * Appends one label per header without clearing earlier ones, so a second call adds a second
     * set of columns. An empty array adds nothing. Each label keeps its AbstHeader as its tag.
     */
    public void setHeaderTitle(AbstHeader[] headers) {
        for (AbstHeader header : headers) {
            TextView tv = new TextView(mContext);
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, header.getWidth(), getResources().getDisplayMetrics());
            tv.setText(header.getTitleRes());
            tv.setTag(header);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_kor_size_l));
            // The width is converted from dp to pixels; for example, 100 dp at a display density
            // of 2.0 gives 200 px. A CHECKBOX column gets weight 0 and keeps exactly that width,
            // while every other column gets weight 1 and also shares the row's spare width.
            tv.setLayoutParams(new LinearLayout.LayoutParams(pixel, ViewGroup.LayoutParams.MATCH_PARENT, header.getType() == AbstHeader.Type.CHECKBOX ? 0 : 1));

            mHeader.addView(tv);
        }
    }
}
