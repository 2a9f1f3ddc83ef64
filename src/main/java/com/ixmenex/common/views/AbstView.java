/*
 * Builds a horizontal row made of an optional title on the left and a content area on the right,
 * where the content area holds the view a subclass returns from getContentView plus an optional
 * image button. Every constructor funnels into initAbstractView, which creates the title, content
 * layout, content view and button in that order, then calls the subclass init hook, and only then
 * applies XML attributes. Later setters reshape the same child views. The button follows the row's
 * enabled state unless it is pinned with setFixButtonEnabled.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.DefConst;

/**
 * 
 * - 타이틀, 내용 뷰, 사이드 버튼을 가지고 있는 뷰<Br>
 * 
 * 1. 타이틀 관련<Br>
 *    - {@link #setTitle(String)} {@link #setTitle(int)} {@link #setTitleTextColor(int)}<Br>
 *    - OnTitleClickListener{@link #setOnTitleClickListener(OnClickListener)}<Br>
 *    - 사이즈 조절{@link #setTitleWeight(float)}
 * 
 * 2. 버튼 관련<Br>
 *    - OnButtonClickListener {@link #setOnButtonClickListener(OnClickListener)}<Br>
 *    - 사이드 버튼 사용 여부 {@link #useSideButton(boolean)}, 기본값은 사용 안함<Br>
 *     <br>
 * 3. 전체 활성화 관련<Br>
 *    - {@link #setEnabled(boolean)}, {@link #setFixButtonEnabled(boolean)}가 true이면 버튼 활성화는 변경하지 않음
 * 
 * 4. 입력(내용 뷰 부분) 관련<Br>
 *    - Validater {@link #setValidater(Validater)}<Br>
 *    - contentWeightByTotalButton = "5:2" <Br>
 *      -> 뷰 전체에서 입력창과 버튼 크기 비율<Br>
 *         예1) 5:2 -> '입력창 : 버튼' => 5 : 2<Br>
 *         예2) 4:1 -> '입력창 : 버튼' => 4 : 1
 * * */
public abstract class AbstView extends LinearLayout
{
    private static final String TAG = AbstView.class.getSimpleName();

    /**
     * Checks an input string; an implementation returns false to reject it and may show its own
     * message only when it is given a non-null context.
     */
    public interface Validater {
    	/**
    	 * @param context - null이면 Toast 메세지 출력안함.*/
    	public boolean validate(Context context, String value);
    	
		/**
		 * Accepts a value whose length is at least DefConst.LENGTH_DEFAULT_SEARCH; on failure it
		 * shows a toast naming that limit, but only when a context was supplied, so callers can
		 * validate silently by passing null.
		 */
		public final Validater DefaultLength = (context, value)->{
			boolean valid = value.length() >= DefConst.LENGTH_DEFAULT_SEARCH;
			if(!valid && context != null)
				UsToast.show(context, R.string.msg_default_input_upper_length, DefConst.LENGTH_DEFAULT_SEARCH);
			return valid;
		};
	}

	/**
	 * 타이틀*/
	protected TextView mTitleView;
	/**
	 * 사이드 버튼*/
    protected ImageButton mButton;
	/**
	 * 내부 전체 영역*/
	private LinearLayout mContentLayout;
	/**
	 * {@link #getContentView()}로 받은 내용 뷰*/
	private View mContentView;
    /**
     * Held for callers through setValidater and getValidater; package visibility lets other
     * classes in this package read it directly.
     */
    Validater mValidater;
	/**
	 * When true, setEnabled leaves the side button's enabled state alone, so setButtonEnabled
	 * alone decides it.
	 */
	private boolean fixButtonEnabled = false;

    public AbstView(Context context) {
        super(context);
		initAbstractView(null, 0, 0);
    }

    public AbstView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initAbstractView(attrs, 0, 0);
    }

    public AbstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		initAbstractView(attrs, defStyleAttr, 0);
    }

    public AbstView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initAbstractView(attrs, defStyleAttr, defStyleRes);
	}

	public void setContentBackground(Drawable drawable) {
		mContentLayout.setBackground(drawable);
	}

	public void setTitleBackground(Drawable drawable) {
		mTitleView.setBackground(drawable);
	}

	private void initAbstractView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The row can take focus itself in touch mode, and it is offered focus before any of its
		// children.
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		// Any padding side that is 0 after XML or style processing is replaced by the matching
		// default margin dimension, so a side set to 0 on purpose also ends up with the default.
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		Resources resources = getResources();

		if (paddingLeft == 0) {
			paddingLeft = resources.getDimensionPixelSize(R.dimen.margin_abst_view_left);
		}
		if (paddingTop == 0) {
			paddingTop = resources.getDimensionPixelSize(R.dimen.margin_abst_view_top);
		}
		if (paddingRight == 0) {
			paddingRight = resources.getDimensionPixelSize(R.dimen.margin_abst_view_right);
		}
		if (paddingBottom == 0) {
			paddingBottom = resources.getDimensionPixelSize(R.dimen.margin_abst_view_bottom);
		}

		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		setFocusableInTouchMode(true);

		{
			// 타이틀
			mTitleView = new TextView(getContext());
			mTitleView.setGravity(Gravity.CENTER);
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,getResources().getDimension(R.dimen.font_kor_size_def));
			// The title stays hidden until one of the setTitle overloads or avTitleText makes it
			// visible.
			mTitleView.setVisibility(View.GONE);
			mTitleView.setTextColor(Color.BLACK);
			// The title and the content layout both start with weight 1, so once the title is
			// shown they split the row width 1:1.
			setTitleWeight(1);
			addView(mTitleView);
		}

		{
			// 내용
			mContentLayout = new LinearLayout(getContext());
			// A width of 0 with weight 1 lets the content layout take its weighted share of the
			// row instead of its measured width.
			mContentLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mContentLayout.setGravity(Gravity.CENTER);
			mContentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			mContentLayout.setFocusableInTouchMode(true);
			addView(mContentLayout);

			{
				// getContentView is called while the superclass constructor is still running, so a
				// subclass's own field initializers have not run yet and the returned view must
				// not depend on them.
				mContentView = getContentView();
				mContentView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				mContentLayout.addView(mContentView);
			}

			// 사이드 버튼
			mButton = new ImageButton(getContext());

			// Zero minimum width and zero vertical padding keep the button from widening or
			// heightening the row; it stretches to the content layout's height instead.
			mButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			mButton.setMinimumWidth(0);
			mButton.setPadding(mButton.getPaddingLeft(), 0, mButton.getPaddingRight(), 0);
			// The button never takes focus, so clicking it does not pull focus away from the
			// content view.
			mButton.setFocusable(false);
			mButton.setBackgroundResource(R.drawable.abstview_btn);
			// The button stays hidden until useSideButton(true) or the avButtonVisible attribute
			// shows it.
			mButton.setVisibility(View.GONE);
			setButtonImage(R.drawable.vector_btn_search);
			mContentLayout.addView(mButton);
		}

		// The subclass hook runs after every child exists and before XML attributes are applied,
		// so attribute values override anything init sets on the same views.
		init(attrs, defStyleAttr, defStyleRes);

		if (attrs != null) {

			TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.AbstView);

			// R.styleable.AbstView 내 속성 인덱스
			final int N = a.getIndexCount();
			// Only attributes that are actually set appear in this loop, so unset ones keep the
			// values assigned above.
			for (int i = 0; i < N; ++i)
			{
				int attr = a.getIndex(i);
				switch (attr)
				{
					case R.styleable.AbstView_avButtonVisible:
						useSideButton(a.getBoolean(attr, false));
						break;

					case R.styleable.AbstView_avContentButtonWeight:
						// The value must have the form "content:button", and only the first two
						// parts are read; for example, "5:2" gives the content view weight 5 and
						// the button weight 2, so they take 5/7 and 2/7 of the content layout's
						// width.
						String perButtonWeight = a.getString(attr);
						String[] perButtonWeightArr = perButtonWeight.split(":");
						setContentPerButtonWeight(Float.parseFloat(perButtonWeightArr[0]), Float.parseFloat(perButtonWeightArr[1]));
						break;

					case R.styleable.AbstView_avTitleSize:
						setTitleTextSize(a.getDimensionPixelSize(attr, 15));
						break;

					case R.styleable.AbstView_avTitleColor:
						setTitleTextColor(a.getColor(attr, Color.BLACK));
						break;

					case R.styleable.AbstView_avTitleWeight:
						setTitleWeight(a.getFloat(attr, 1));
						break;

					case R.styleable.AbstView_avTitleText:
						setTitle(a.getString(attr));
						break;

					case R.styleable.AbstView_avButtonImage:
						setButtonImage(a.getResourceId(attr, R.drawable.vector_btn_search));
						break;

					case R.styleable.AbstView_avEnabled:
						// setEnabled checks fixButtonEnabled at call time, so avButtonKeepEnabled
						// shields the button only if the loop reached it before avEnabled.
						setEnabled(a.getBoolean(attr, true));
						break;

					case R.styleable.AbstView_avButtonKeepEnabled:
						setFixButtonEnabled(a.getBoolean(attr, false));
						break;

					case R.styleable.AbstView_avContentBackground:
						setContentBackground(a.getDrawable(attr));
						break;

					case R.styleable.AbstView_avTitleBackground:
						setTitleBackground(a.getDrawable(attr));
						break;
				}
			}
			// The styled attributes go back to the shared pool here and must not be read
			// afterwards.
			a.recycle();
		}
	}

	protected abstract void init(AttributeSet attrs, int defStyle, int defStyleRes);

	public void setValidater(Validater v) {
		mValidater = v;
	}

	public Validater getValidater() {
		return mValidater;
	}

	/**
	 * The size is taken in raw pixels, matching how the default title size is applied from the
	 * dimension resource.
	 */
	public void setTitleTextSize(int sizePx) {
    	mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	public void setTitleTextColor(int color) {
    	mTitleView.setTextColor(color);
	}

    public void setOnTitleClickListener(OnClickListener l) {
        mTitleView.setOnClickListener(l);
    }

	/**
	 * 타이틀 뷰의 비율을 설정한다.*/
	public void setTitleWeight(float weight) {
		// The width is 0, so the weight is measured against the content layout's weight of 1; for
		// example, weight 2 gives the title 2/3 of the row.
		mTitleView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
	}

    public String getTitle() {
        return mTitleView.getText().toString();
    }

	public void setTitle(String title) {
		mTitleView.setVisibility(VISIBLE);
        mTitleView.setText(title);
    }

    public void setTitle(int res) {
		mTitleView.setVisibility(VISIBLE);
        mTitleView.setText(res);
    }

	protected abstract View getContentView();

	public void useSideButton(boolean use) {
		mButton.setVisibility(use ? VISIBLE : GONE);
    }

	@Override
	public void setEnabled(boolean enabled) {
		// super.setEnabled changes only this container's own state; the button is the only child
		// updated here, and only when it is not pinned.
		super.setEnabled(enabled);

		if (!fixButtonEnabled) {
			mButton.setEnabled(enabled);
		}
	}

	public void setButtonEnabled(boolean enabled) {
		mButton.setEnabled(enabled);
	}

	public boolean isButtonEnabled() {
		return mButton.isEnabled();
	}

	public void setFixButtonEnabled(boolean enabled) {
		this.fixButtonEnabled = enabled;
	}

    public void setOnButtonClickListener(final OnClickListener l) {
		// The click is forwarded with this AbstView as the source view instead of the ImageButton,
		// so one listener can tell several instances apart.
		mButton.setOnClickListener(v->l.onClick(this));
    }

	public void setButtonImage(int res) {
		mButton.setImageResource(res);
	}

	public void setContentPerButtonWeight(float content, float button) {
		// Both children get width 0, so the two weights alone split the content layout; this
		// replaces the WRAP_CONTENT width the button received at construction.
		mContentView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, content));
		mButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, button));
	}

	public boolean performButtonClick() {
		// Runs the button's click handling as if it had been tapped and returns true when a click
		// listener was attached and called.
		return mButton.performClick();
	}
}
