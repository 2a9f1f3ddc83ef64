package com.ixmenex.common.views.listview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.ixmenex.R;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.views.UsCountView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 화면의 리스트 형태 표현 
 */
public class UsListView extends HorizontalScrollView  {

	private static final String TAG = UsListView.class.getSimpleName();
	
	/** 어댑터의 태그를 지정하지 않을 시 기본 태그명 */
	public static final String ADAPTER_TAG_DEFAULT = "adapter_tag_default";
	
	/** 상단 헤더가 선택 타입일 경우 체크박스의 선택 유무 확인 변수 */
	private boolean isChecked = false;
	
	/** 리스트뷰 스크롤 리스너 */
	private AbsListView.OnScrollListener mOnScrollListener;
	
	/** 리스트뷰 포함 모든 화면을 포함하는 레이아웃 */
	private LinearLayout mParentLayout;
	
	/** 상단 헤더를 구성하는 레이아웃 */
	private LinearLayout mHeaderLayout;
	
	/** 내용을 구성하는 변수 */
	private ListView mListView;
	
	/** 하단 푸터를 구성하는 레이아웃 */
	private LinearLayout mFooterLayout;
	
	/** 하단 푸터의 내용부분 맵 */
	private Map<AbstHeader, TextView> mFooterSumuryViewMap = new ArrayMap<>();

	/** 
	 * 리스트뷰 생성시 다수 리스트뷰 형태를 지원하기 위한 키(Object) - 어댑터(UsListAdapter) 구조
	 **/  
	private Map<Object, UsListAdapter> mAdapters = new HashMap<>();

	/** 선택된 Row를 반환 */
	public Row getSelectedRow () {
		// Needs an adapter to be set; like most delegating methods here, it does not check for
		// null.
		return getAdapter().getSelectedRow();
	}
	
	/**
	 * 기본 어댑터를 셋팅한다.
	 * @param onAdapterInitialize 리스트뷰 초기화를 지원하는 리스너
	 */
	public void setAdapter (OnAdapterInitialize onAdapterInitialize) {
		setAdapter(ADAPTER_TAG_DEFAULT, onAdapterInitialize);
	}
	
	/** 
	 * 각각 TAG값을 가진 Adapter 세팅<br>
	 * - Adapter를 추가한 후 해당 Adapter로 변경한다.
	 */
	public void setAdapter (Object adapterTag, OnAdapterInitialize onAdapterInitialize) {
		
		addAdapter(adapterTag, onAdapterInitialize);
		changeAdapter(adapterTag);
	}
	
	/** 
	 * TAG값을 가진 Adapter를 추가
	 * - 이미 해당 TAG의 Adapter가 있을 경우 기존 값을 대체
	 */
	public void addAdapter(Object adapterTag, OnAdapterInitialize onAdapterInitialize) {
		
		// Builds a new adapter on every call and replaces any adapter stored under the same tag;
		// it becomes visible only through changeAdapter.
		final UsListAdapter newListAdapter = new UsListAdapter(getContext(), adapterTag);
		// onInitialize must run before onAfterInitialize, since the latter reads the column
		// headers the former defines.
		onAdapterInitialize.onInitialize(newListAdapter);
		onAdapterInitialize.onAfterInitialize(newListAdapter);
		newListAdapter.setOnAdapterInitialize(onAdapterInitialize);
		mAdapters.put(adapterTag, newListAdapter);
	}
	
	/** 
	 * 등록된 TAG의 Adapter로 변경한다.
	 * - 등록된 Adapter가 없을 경우 값을 무시
	 */
	@SuppressWarnings("unchecked")
	public void changeAdapter (Object adapterTag) {

		// Adapter가 없거나 등록한 대상과 다른 adapter일 경우
		if (mListView == null //
				|| mListView.getAdapter() == null //
				|| !((UsListAdapter) mListView.getAdapter()).getTag().equals(adapterTag)) {
		
			// Only a tag different from the one shown gets this far; asking for the tag already
			// shown leaves the screen as it is, even if addAdapter has just replaced that tag's
			// adapter.
			final UsListAdapter newListAdapter = mAdapters.get(adapterTag);
			
			if (newListAdapter != null) {
				
				// Drops the whole previous layout, so header and footer views from the old adapter
				// go with it; initLayout then builds a new ListView, which is why the scroll
				// listener and click listeners are set again below.
				removeView(mParentLayout);
				initLayout();
				
				// Cleared before the footer views are rebuilt below, because createHeaderView with
				// turnHeader false registers each SUM or CONTROL column here again.
				mFooterSumuryViewMap.clear();
				mListView.setAdapter(newListAdapter);
				newListAdapter.getOnAdapterInitialize().onAdapterChanged(this);
				
				if (mOnScrollListener != null) {
					mListView.setOnScrollListener(mOnScrollListener);
				}
				
				/* beg :: Row 클릭 지원 */
				if (newListAdapter.isSelectRow()) {
					
					mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							getAdapter().setSelectedRow(position);
							getAdapter().notifyDataSetChanged();
						}
					});
				} else {
					
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					mListView.setOnItemClickListener(null);
				}
				
				if (newListAdapter.getRowLongClickListener() != null) {
					mListView.setOnItemLongClickListener((parent, view, position, id) -> {
						
						UsListAdapter adapter = (UsListAdapter) parent.getAdapter();
						final Row row = adapter.getItem(position);
						
						/* beg :: Row 길게누르기 지원 */
						if (row != null) {
							
							adapter.getRowLongClickListener().onRowLongClickListener(row);
							// Returning true consumes the long press so no click follows; a null
							// row returns false and lets normal handling continue.
							return true;
						}
						/* end :: Row 길게누르기 지원 */
						
						return false;
					});
				}
				else {
					mListView.setOnItemLongClickListener(null);
					mListView.setLongClickable(false);
				}
				/* end :: Row 클릭 지원 */
				
				// addHeaders 설정 반영
				Map<AbstHeader, Properties> headers = newListAdapter.getColumnHeaders();
				// One header view per visible column, and one matching footer view when the
				// adapter has a footer, so footer cells line up with header columns.
				for (Map.Entry entry : headers.entrySet()) {

					// 해당 Header가 보여지도록 정의된 Header일 경우
					if ( ((Properties) entry.getValue()).isVisible()) {
						AbstHeader header = (AbstHeader) entry.getKey();
						
						mHeaderLayout.addView(createHeaderView(header, (Properties) entry.getValue()));
						if ( newListAdapter.isHaveFooter() )
							mFooterLayout.addView(createHeaderView(header, (Properties) entry.getValue(), false));
					}
					
				}
				
				// footer 표시 유무 설정
				mFooterLayout.setVisibility(newListAdapter.isHaveFooter() ? View.VISIBLE : View.GONE);
				
				// Fills the new, empty adapter through onReDrawAll.
				reDraw();
			}
		}
	}
	
	/** 
	 * 들어온 object를 화면에 표현한다.<br>
	 * 해당 로직은 OnAdapterInitialize 를 통해 정의된 처리를 따라간다.
	 * @param object 화면에 표현할 객체
	 * @return 화면에 정상적으로 표현되었을경우 true
	 */
	@SuppressWarnings("unchecked")
	public boolean displayObject (Object object) {

		if (object == null) return false;
		final UsListAdapter usListViewAdapter = getAdapter();

		if (usListViewAdapter != null) {
			
			OnAdapterInitialize onAdapterInitialize = usListViewAdapter.getOnAdapterInitialize();
			onAdapterInitialize.onNewDisplay(usListViewAdapter, object);

			// Off the main thread the row is added but the view is not refreshed; the caller must
			// call notifyDataSetChanged on the main thread later. The result is still true.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				notifyDataSetChanged();
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * 현재 리스트뷰의 태그값
	 */
	public Object getAdapterTag () {
		// mListView is never null after construction, since every constructor calls initLayout.
		if ( mListView.getAdapter() != null) {
			return ((UsListAdapter) mListView.getAdapter()).getTag();
		}
		else{
			return null;
		}
	}
	
	/** Row의 개수를 반환 */
	public int getCount() {
		return mListView.getAdapter().getCount();
	}

	/** 현재 적용되어 있는 Adapter */
	public UsListAdapter getAdapter() {
		return (UsListAdapter) mListView.getAdapter();
	}

	/** 
	 * 리스트에서 해당하는 Row를 삭제한다.
	 * @param row 삭제될 row객체
	 */
	public boolean removeRow (Row row) {
		return getAdapter().removeRow(row);
	}
	
	/** 특정 좌표의 Cell을 반환 */
	public Cell cell (int rowIndex, int columnIndex) {
		return getAdapter().cell(rowIndex, columnIndex);
	}
	
	/** 
	 * 해당 Row index의 해당 lable열의 Cell 데이터를 반환한다.
	 */
	public Cell cell (final int rowIndex, final AbstHeader lable) {
		return getAdapter().cell(rowIndex, lable);
	}
	
	/** 
	 * 모든 Row에서 해당 lable열의 Cell 목록을 반환한다.
	 */
	public List<Cell> cells (final AbstHeader lable) {
		List<Cell> result = new ArrayList<>();
		int columnIdx = 0;
		// columnIdx counts every column header, visible or not, and the key is matched by
		// identity; an unknown label gives an empty list.
		for (Map.Entry entry : getAdapter().getColumnHeaders().entrySet()) {
			if ( entry.getKey() == lable) {
				for ( Row row : rows() ) {
					result.add(row.cell(columnIdx));
				}
			}
			columnIdx++;
		}
		return result;
	}
	
	/**
	 * Row의 태그를 만족하는 Row 객체를 반환
	 * @param tag
	 */
	@SuppressWarnings("unchecked")
	public Row row(Object tag) {
		return getAdapter().row(tag);
	}
	
	/**
	 * 유효 Row 객체를 반환
	 * @param position
	 */
	public Row row(int position) {
		return getAdapter().getItem(position);
	}
	
	/**
	 * 입력열의 데이터가 입력값과 같은 Row를 찾아서 반환
	 * @param columnLable 검색열의 Lable
	 * @param value 비교 데이터
	 */
	public Row row(AbstHeader columnLable, String value) {
		return getAdapter().row(columnLable, value);
	}
	
	/** 현재 UsListView의 모든 row 데이터 반환 */
	public RowList rows() {
		return getAdapter().rows();
	}

	/**
	 * 입력열의 데이터가 입력값과 같은 Row 목록을 반환한다.
	 * @param columnLable 검색열의 Lable
	 * @param value 비교 데이터
	 */
	public RowList rows(AbstHeader columnLable, String value) {
		return getAdapter().rows(columnLable, value);
	}

	/**
	 * 반복문을 통한 조건 검색
	 * @param listener
	 */
	public RowList rows(final RowList.OnSearchListener listener) {
		return getAdapter().rows(listener);
	}

	/**
	 * 반복문을 통한 조건 검색 - 첫번째 조건 만족 Row 반환
	 * @param listener
	 */
	public Row row(final RowList.OnSearchListener listener) {
		return getAdapter().row(listener);
	}

	/** 새로운 Row 생성 */
	public Row newRow() {
		return getAdapter() != null ? getAdapter().newRow() : null;
	}
	
	/** 인수의 position 값으로 새로운 Row 생성 */
	public Row newRow(int position) {
		return getAdapter() != null ? getAdapter().newRow(position) : null; 
	}
	
	/**
	 * 인수의 Row를 기준으로 새로운 Row 객체를 생성하여 반환한다.
	 */
	public Row newRow(Row row) {
		return getAdapter() != null ? getAdapter().newRow(row) : null; 
	}
	
	/** seletecRow 를 지정한다 */
	public void setSelectedRow(Row row) {
		getAdapter().setSelectedRow(row);
	}
	
	/** seletecRow 를 지정한다 */
	public void setSelectedRow(int idx) {
		getAdapter().setSelectedRow(idx);
	}
	
	/** 
	 * 조건 만족 Row 검색 첫번째 조건 만족 값으로 제어<br>
	 * 사용 예<br>
	 * setSelectedRow(row -> row.cell(2).getText().equals("검색값"));
	 * @param listener
	 */
	public void setSelectedRow(final RowList.OnSearchListener listener) {
		getAdapter().setSelectedRow(listener);
	}
	
	/** Row 위치까지 SmoothScroll 수행 */
	public void smoothScrollTo(int rowIdx) {
		smoothScrollTo(rowIdx, null);
	}
	
	/** Row 위치까지 SmoothScroll 수행 */
	public void smoothScrollTo(int rowIdx, Integer offset) {
		// Also rejects -1, which indexOf returns for a row not in the list, so scrolling to an
		// absent row does nothing.
		if (rowIdx >= 0
				&& rowIdx < getAdapter().rows().size()) {
			if (offset == null) {
				mListView.smoothScrollToPosition(rowIdx);
			}
			else {
				mListView.smoothScrollToPositionFromTop(rowIdx, offset);
			}
			
		}
	}
	
	/** Row 위치까지 SmoothScroll 수행 */
	public void smoothScrollTo(Row row) {
		smoothScrollTo(row, null);
	}
	
	/** Row 위치까지 SmoothScroll 수행 */
	public void smoothScrollTo(Row row, Integer offset) {
		smoothScrollTo(getAdapter().rows().indexOf(row), offset);
	} 
	
	/** setSelectedRow + smoothScrollTo 기능 수행 */
	public void setSelectedAndSmoothScrollTo(Row row) {
		setSelectedAndSmoothScrollTo(row, null);
	}

	/** setSelectedRow + smoothScrollTo 기능 수행 */
	public void setSelectedAndSmoothScrollTo(Row row, Integer offset) {
		if (row != null) {
			setSelectedRow(row);
			smoothScrollTo(row, offset);
		}
	}
	
	/** 
	 * 조건 만족 Row 검색 첫번째 조건 만족 값으로 제어<br>
	 * 사용 예<br>
	 * setSelectedAndSmoothScrollTo(row -> row.cell(2).getText().equals("검색값"));
	 * @param listener
	 */
	public void setSelectedAndSmoothScrollTo(final RowList.OnSearchListener listener) {
		
		setSelectedAndSmoothScrollTo(getAdapter().row(listener));
	}

	/** setSelectedRow + smoothScrollTo 기능 수행 */
	public void setSelectedAndSmoothScrollTo(final RowList.OnSearchListener listener, Integer offset) {
		
		setSelectedAndSmoothScrollTo(getAdapter().row(listener), offset);
	}
	
	/** 현재까지 삽입된 행을 갱신한다. */
	public void notifyDataSetChanged() {
		
		final UsListAdapter adapter = getAdapter();
		if (adapter != null) {
			
			adapter.notifyDataSetChanged();
			
			if (adapter.isHaveFooter()) {
				
				for (Map.Entry<AbstHeader, TextView> entry : mFooterSumuryViewMap.entrySet()) {

					// 합계처리 - 오류 발생 시 0으로 표시
					int dataTotal = 0;
					// Commas are removed and blank cells count as 0, so "1,200" and "" total 1200.
					// Any text Integer.parseInt rejects, such as "1.5" or a value beyond int
					// range, makes the whole column show 0.
					try {
						
						int sum = 0;
						for (Row row : adapter.rows()) {
							
							String text = row.cell(entry.getKey()).getText().replace(",", "");
							if (DefCommon.isNullOrBlank(text))
								text = "0";
							sum += Integer.parseInt(text);
						}
						dataTotal = sum;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					entry.getValue().setText(DefCommon.formatDecimal(dataTotal));
				}
				
			}
			
		}
	}
	
	/** 현재 List에 표현된 모든 값을 비운다. 화면에 표현된 객체를 reload 한다. */
	@SuppressWarnings("unchecked")
	public void reDraw() {
		
		UsListAdapter adapter = getAdapter();
		if ( adapter != null && adapter.getOnAdapterInitialize() != null ) {
			// Empties the list and refreshes before onReDrawAll refills it; the final refresh also
			// recomputes the footer totals.
			adapter.clear();
			notifyDataSetChanged();
			adapter.getOnAdapterInitialize().onReDrawAll(adapter);
		}
		notifyDataSetChanged();
	}
	
	/** 현재 List에 표현된 모든 값을 비운다 */
	public void clear() {
		
		final UsListAdapter adapter = getAdapter();
		if ( adapter != null ) {
			adapter.clear();
		}
		notifyDataSetChanged();
		
		// Unchecking a header checkbox fires its change listener, which also resets isChecked.
		for ( int i = 0; i < mHeaderLayout.getChildCount(); i++) {
			final View view = mHeaderLayout.getChildAt(i);
			if ( view instanceof CheckBox) {
				((CheckBox) view).setChecked(false);
			}
		}
	}
	
	/** 
	 * Row 선택 가능 여부 반환
	 */
	public boolean isSelectRow() {
		return getAdapter().isSelectRow();
	}

	/** 
	 * 선택 타입의 Header를 가지고 있는 리스트뷰에서 Check된 Row를 반환
	 */
	public RowList getCheckedRow() {
		return getAdapter() != null ? getAdapter().getCheckedRow() : null;
	}
	
	/** 
	 * Header별로 각각 체크 처리한 행 반환
	 * @param header 
	 */
	public RowList getCheckedRow(AbstHeader header) {
		return getAdapter() != null ? getAdapter().getCheckedRow(header) : null;
	}
	
	/** 상단 헤더의 CHECKBOX 타입인 헤더 선택 유무 반환 */
	public boolean isChecked() {
		return isChecked;
	}

	/** 
	 * 상단 헤더의 모든 체크박스와 Row의 체크 상태를 지정
	 * @param isChecked 선택처리 유무
	 */
	public void setCheckedAll(boolean isChecked) {
		// setChecked on a header checkbox fires its listener, which writes "T" or "F" into enabled
		// cells of that column before the adapter applies the same state.
		for (int i = 0; i < mHeaderLayout.getChildCount(); i++) {
			View view = mHeaderLayout.getChildAt(i);
			if (view instanceof CheckBox) {
				((CheckBox) view).setChecked(isChecked);
			}
		}
		getAdapter().setCheckedAll(isChecked);
		notifyDataSetChanged();
	}
	
	/** 
	 * 해당 Header별로 각각 체크 처리
	 * @param header 
	 */
	public void setChecked(AbstHeader header, boolean isChecked) {
		for (int i = 0; i < mHeaderLayout.getChildCount(); i++) {
			View view = mHeaderLayout.getChildAt(i);
			
			/* 체크박스 형태로 선언된 View만 처리 && 지정된 Header와 일치시 처리 */
			if (view instanceof CheckBox && view.getTag() == header) {
				((CheckBox) view).setChecked(isChecked);
			}
		}
		getAdapter().setChecked(header, isChecked);
		notifyDataSetChanged();
	}
	
	/**
	 * 제품에 대한 어댑터 정의시 사용하는 리스너 타입<br>
	 * OnCollectionAdapterInitialize 의 기능을 상속한다.
	 */
	public static abstract class OnProductAdapterInitialize <T>
										extends OnCollectionAdapterInitialize<Product<T>> {

		UsCountView countView;
		
		public OnProductAdapterInitialize(ProductList<T> collection) {
			super(collection);
		}


		public OnProductAdapterInitialize(ProductList<T> collection, UsCountView countView) {
			super(collection);
			this.countView = countView;
		}
		@Override
		public void onAfterInitialize(final UsListAdapter adapter) {

			/* 제품코드 헤더에 정렬 아이콘 처리 */
			Map<AbstHeader, Properties> headers = adapter.getColumnHeaders();
			
			for (Map.Entry entry : headers.entrySet()) {
				
				// A sort action is added to the product code column only when no right icon action
				// is set yet, so an action defined in onInitialize is kept.
				if (entry.getKey() == DefHeader.CD_PROD &&
						((Properties) entry.getValue()).getRightHeaderIconClickListener() == null) {
					
					((Properties) entry.getValue()).setRightHeaderIconClickListener (
							R.drawable.vector_sort, new Action.P2<Context, UsListView>() {
								// The first tap sorts descending, then each tap alternates; the
								// state lives in this action, one per adapter initialization.
								Order order = Order.DESC;
								@Override
								public void apply(Context p1, UsListView p2) {
									((ProductList<T>) collection).sort(order);
									order = order == Order.DESC ? Order.ASC : Order.DESC;
									p2.reDraw();
								}
					});
				}
			}
		}
		
		@Override
		public final void displayObject(UsListAdapter listAdapter, Product<T> data) {
			displayProduct(listAdapter, data);
			
		}
		@Override
		public void onDrawEnd() {
			if ( countView != null )
				countView.setTotal( ((ProductList<T>) collection).sizeOfQty());
		}
		
		/**
		 * 어댑터에서 해당 데이터를 화면에 표현하는 방식을 재정의 한다.
		 */
		public abstract void displayProduct(final UsListAdapter adapter, final Product<T> product);

	}
	
	public static abstract class OnCollectionAdapterInitialize<T> implements OnAdapterInitialize<T> {

		protected Collection<T> collection;
		
		public OnCollectionAdapterInitialize(Collection<T> collection) {
			this.collection = collection;
		}
		@Override
		public void onReDrawAll(UsListAdapter usListViewAdapter) {
			
			// Draws every item of the shared collection and calls onDrawEnd once at the end,
			// whereas onNewDisplay calls it after each single item.
			for ( T data : collection ) {
				
				displayObject(usListViewAdapter, data);
			}
			onDrawEnd();
		}
		
		@Override
		public void onNewDisplay(UsListAdapter usListViewAdapter, T data) {
			displayObject(usListViewAdapter, data);
			onDrawEnd();
		}

		public abstract void displayObject(UsListAdapter usListViewAdapter, T data);
		
		public void onDrawEnd() {}
	}
	
	public interface OnAdapterInitialize <T> {
		
		/** 
		 * 해당 리스트에 따른 헤더를 정의한다.
		 */
		void onInitialize(UsListAdapter usListViewAdapter);
		
		/** 헤더 정의가 모두 끝난 후 호출 */
		default void onAfterInitialize (UsListAdapter usListViewAdapter) {}
		
		/** 리스트뷰의 데이터를 완전 재갱신할때 호출 */
		default void onReDrawAll (UsListAdapter usListViewAdapter) {}
		
		/** 새 객체를 화면에 표현할 때 호출 */
		default void onNewDisplay (UsListAdapter usListViewAdapter, T data) {};
		
		default void onAdapterChanged(UsListView usListView) {};
	}

	public UsListView (Context context) {
		this(context, null);
	}
	
	public UsListView (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UsListView (Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		// Lets the content stretch to the full width when the columns are narrower than the
		// screen.
		setFillViewport(true);

		initLayout();
	}
	
	public UsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		
		super(context, attrs, defStyleAttr, defStyleRes);
		
		setFillViewport(true);
		
		initLayout();
	}
	
	/** 리스트 초기 레이아웃 구조 설정 */
	private void initLayout() {
		
		mParentLayout = new LinearLayout(getContext());
		mParentLayout.setOrientation(LinearLayout.VERTICAL);
		// Width is WRAP_CONTENT so wide column sets can exceed the screen and scroll horizontally.
		mParentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT));
		
		mHeaderLayout = new LinearLayout(getContext());
		mHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mHeaderLayout.setBackgroundResource(R.color.listview_header_background);
		
		mListView = new ListView(getContext());
		mListView.setFocusable(true);

		// Height 0 with weight 1 makes the list take all space left between header and footer.
		mListView.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, 0, 1));

		mListView.setBackgroundColor(getContext().getResources().getColor(R.color.listview_background_color));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		mListView.setScrollbarFadingEnabled(false);
		
		mFooterLayout = new LinearLayout(getContext());
		mFooterLayout.setOrientation(LinearLayout.HORIZONTAL);
		mFooterLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mFooterLayout.setBackgroundResource(R.color.listview_header_background);
		
		mParentLayout.addView(mHeaderLayout, 0);
		mParentLayout.addView(mListView, 1);
		mParentLayout.addView(mFooterLayout, 2);
		
		addView(mParentLayout);
		
		// JELLY_BEAN 이하에서 가로 스크롤과 리스트 스크롤 충돌 방지
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			mListView.setOnTouchListener((v, event) -> {
				// Keeps the horizontal scroll view from taking over vertical drags on the list;
				// returning false lets the list still handle the touch.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false; 
			});
		}
	}
	
	/** 
	 * 스크롤 처리를 위한 리스너 지정<br>
	 * - Adapter 변경 시 mListView에 다시 등록할 수 있도록 리스너를 따로 저장한다.
	 */
	public void setOnScrollListener (AbsListView.OnScrollListener onScrollListener) {
		// Only stored: it is attached when changeAdapter builds a new ListView, so setting it
		// after an adapter is shown has no effect until the next adapter change.
		mOnScrollListener = onScrollListener;
	}
	
	/** 필요 Header 컬럼을 생성한다. */
	protected View createHeaderView(AbstHeader header, final Properties properties) {
		return createHeaderView(header, properties, true);
	}
	
	/** 필요 Header 컬럼을 생성한다. */
	protected View createHeaderView(AbstHeader header, final Properties properties, boolean turnHeader) {

		View headerView;
		Resources resources = getContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		
		int textSize = (int) resources.getDimension(R.dimen.font_kor_size_def);
		int padding = (int) resources.getDimension(R.dimen.very_small_padding);
		int cellLinePxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		float layoutWeight = 1.0f;
		int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, properties.getWidth(), resources.getDisplayMetrics());
		
		
		if ( turnHeader ) {
			
			switch (properties.getHeaderType()) {
			case CHECKBOX:
				headerView = new CheckBox(getContext());
				
				/* beg :: Header View 체크 처리 지원 */
				((CheckBox) headerView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
						
						// isChecked is shared by all checkbox headers, so it holds the state of
						// the last one changed.
						isChecked = checked;
						for (final Row row : getAdapter().rows()) {
							
							for (Map.Entry entry : row.getHeaders()) {
								
								// Only enabled cells of the column tied to this checkbox, and only
								// if that column is of CHECKBOX type, receive "T" or "F".
								if (buttonView.getTag() == entry.getKey()
										&& ((Properties) entry.getValue()).getHeaderType() == AbstHeader.Type.CHECKBOX) {
									
									final Cell cell = row.cell((AbstHeader) entry.getKey());
									if (cell.getProperties().isEnable())
										cell.setText(checked ? "T" : "F");
								}
							}
						}
						getAdapter().notifyDataSetChanged();
					}
				});
				
				break;
			default:
				headerView = new TextView(getContext());
				
				/* beg :: Header Icon 처리 지원 */
				if (properties.getHeaderIconRes() != -1) {

					((TextView)headerView).setCompoundDrawablesWithIntrinsicBounds(0, 0, properties.getHeaderIconRes(), 0);
					
					headerView.setOnClickListener (clicked -> {
						
						properties.getHeaderOnClickListener().onHeaderClick(getContext(), this);
					});
				}
				
				/* 헤더 좌 우 아이콘 처리 지원(클릭 위치 처리) */
				if (properties.getLeftHeaderIconRes() != -1 || properties.getRightHeaderIconRes() != -1) {

					// LEFT - Top - RIGHT - Bottom 순으로 Draw 처리 
					
					((TextView)headerView).setCompoundDrawablesWithIntrinsicBounds(
							( properties.getLeftHeaderIconRes() == -1 
							? 0 : properties.getLeftHeaderIconRes() ), 0, 
							( properties.getRightHeaderIconRes() == -1 
							? 0 : properties.getRightHeaderIconRes() ), 0);
					
					// Touches on the left third go to the left icon action and the rest to the
					// right; a 300px wide header sends x up to 100 to the left. Only ACTION_DOWN
					// triggers an action.
					headerView.setOnTouchListener((view, event) -> {
						
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							
							final int headerWidth = view.getWidth();
							final boolean onLeft = (headerWidth / 3) >= event.getX(); 
							
							// touch_down 위치에 따른 특정좌표에 따른 이벤트 처리 분기
							if (onLeft) {
								if (properties.getLeftHeaderIconClickListener() != null) {
									properties.getLeftHeaderIconClickListener().apply(getContext(), this);
								}
							} else { 
								if (properties.getRightHeaderIconClickListener() != null)  {
									properties.getRightHeaderIconClickListener().apply(getContext(), this);
								}
							}
						}
						// Consuming every touch means the click listener set above for the single
						// header icon never fires when left or right icons are set.
						return true; 
					});
				}
				/* end :: 헤더 좌 우 아이콘 처리 지원(클릭 위치 처리) */
				
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
					((TextView) headerView).setTextAppearance(getContext(), R.style.style_listview_row);
				}
				else {
					((TextView) headerView).setTextAppearance(R.style.style_listview_row);
				}
				
				((TextView) headerView).setText(properties.getTitleRes());
				((TextView) headerView).setGravity(Gravity.CENTER);
				((TextView) headerView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				((TextView) headerView).setSingleLine();
				((TextView) headerView).setTextColor(Color.BLACK);
				
				break;
			}
			
		}
		else {
			switch (properties.getHeaderType()) {
			// SUM and CONTROL footer cells are registered in mFooterSumuryViewMap so
			// notifyDataSetChanged can write their totals; other columns get an empty view that
			// only keeps the alignment.
			case SUM: 
			case CONTROL:
				
				headerView = new TextView(getContext());
				
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
					((TextView) headerView).setTextAppearance(getContext(), R.style.style_listview_row);
				}
				else {
					((TextView) headerView).setTextAppearance(R.style.style_listview_row);
				}

				((TextView) headerView).setGravity(Gravity.RIGHT);
				((TextView) headerView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				((TextView) headerView).setSingleLine();
				((TextView) headerView).setText("0");
				
				mFooterSumuryViewMap.put(header, ((TextView) headerView));
				
				break;
			default:
				headerView = new TextView(getContext());
				break;
			}
		}
		
		
		// Width is properties.getWidth() in dp converted to px, such as 80dp at density 2.0 giving
		// 160px; height is MATCH_PARENT. CHECKBOX columns get weight 0 and keep their fixed
		// width while other columns share the extra space.
		LinearLayout.LayoutParams columnParam = 
				new LinearLayout.LayoutParams(pxWidth,
						LayoutParams.MATCH_PARENT,
						/* CHECKBOX 형도 바로 선택할수있는 길이까지 padding을 주기위해 */ 
						header.getType() == AbstHeader.Type.CHECKBOX ? 0 : layoutWeight );
		
		// The 1dp gaps on top, right and bottom show the parent background between cells as grid
		// lines.
		columnParam.setMargins(0, cellLinePxWidth, cellLinePxWidth, cellLinePxWidth);
		headerView.setLayoutParams(columnParam);
		headerView.setPadding(padding, padding, padding, padding);
		headerView.setBackgroundColor(Color.parseColor("#DCDCDC"));
		// setChecked and the header checkbox listener find the column through this tag.
		headerView.setTag(header);
		
		return headerView;
	}
	
	public JsonArray toJson(final UsListAdapter.OnToJsonListener onToJsonListener) {
		return getAdapter().toJson(onToJsonListener);
	}
}
