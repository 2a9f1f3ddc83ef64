/*
 * A compound view that shows one or two tappable dates and lets the user change each one through a
 * dialog holding a calendar. getContentView builds a row of a From text, a "~" separator and a To
 * text, and the selection mode decides whether the From half is visible. Tapping a date opens the
 * dialog, and confirming writes the picked day into mFromCalendar or mToCalendar, redraws both
 * texts through displayDate and notifies the listener. Setters and getters work on the same two
 * calendars, with strings converted in the CODE format and shown in the DISPLAY format.
 */
package com.ixmenex.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 날자 입력 뷰(달력 사용)
 */
public class UsDateView extends AbstView implements View.OnClickListener {

	/**
	 * These match the literal cases 1 and 3 in setSelectionMode and displayDate, so changing a
	 * value here needs those switches changed too.
	 */
	public static int SELECTION_MODE_SINGLE = 1;
	public static int SELECTION_MODE_RANGE = 3;

	private LinearLayout mContentLayout;
	private TextView mTvFrom, mTvTo, mTvWave;

	private int mSundayColor, mSaturdayColor;

	/**
	 * Starts at 0, which matches no case, so until setSelectionMode sets a real mode, displayDate
	 * writes no text.
	 */
	private int mSelectionMode;
	/**
	 * Holds the open picker dialog so that a second tap cannot stack another dialog on top of it.
	 */
	private AlertDialog dlg;
	/**
	 * To is the only date in single mode, and getDateText() reads it. From is the start of the
	 * range in range mode.
	 */
	private Calendar mFromCalendar, mToCalendar;
	private OnDateSelectedListener mListener;

	public UsDateView(Context context) {
		super(context);
	}

	public UsDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsDateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public UsDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected View getContentView() {
		mContentLayout = new LinearLayout(getContext());
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		int txtSize = (int) getResources().getDimension(R.dimen.font_kor_size_def);

		mTvFrom = new TextView(getContext());
		// A zero width with weight 1 makes the two date texts share the leftover width equally
		// around the "~".
		mTvFrom.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		mTvFrom.setSingleLine();
		mTvFrom.setTextColor(DefConst.COLOR_STATE_LIST);
		mTvFrom.setGravity(Gravity.CENTER);
		mTvFrom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
		mTvFrom.setOnClickListener(this);
		mTvFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		mTvWave = new TextView(getContext());
		mTvWave.setText("~");

		mTvTo = new TextView(getContext());
		mTvTo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		mTvTo.setSingleLine();
		mTvTo.setTextColor(DefConst.COLOR_STATE_LIST);
		mTvTo.setGravity(Gravity.CENTER);
		mTvTo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
		mTvTo.setOnClickListener(this);
		mTvTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		mContentLayout.addView(mTvFrom);
		mContentLayout.addView(mTvWave);
		mContentLayout.addView(mTvTo);

		return mContentLayout;
	}

	@Override
	public void onClick(final View v) {
		// A new dialog opens only when none exists or the previous one has already closed.
		if (dlg == null || !dlg.isShowing()) {
			final MaterialCalendarView mcv = inflateMcv();

			if (v == mTvTo) {
				// A new calendar is built on every tap, so it has to be moved to and marked on the
				// date stored for the tapped text.
				mcv.setCurrentDate(mToCalendar);
				mcv.setSelectedDate(mToCalendar);
			} else if (v == mTvFrom) {
				mcv.setCurrentDate(mFromCalendar);
				mcv.setSelectedDate(mFromCalendar);
			}

			dlg = UsDlgSimple.build(getContext(), new AbstDialog.OnDialogListener() {
				@Override
				public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button negativeBtn) {
					// block the positive button while no date is selected
					positiveBtn.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							// Returning true consumes the touch, so the button gets no click and
							// the dialog stays open while the calendar has no selected day.
							return mcv.getSelectedDates().size() == 0;
						}
					});
				}

				@Override
				public void onPositiveBtnClick() {
					if (v == mTvTo) {
						// The old text is read before the setter runs so the listener can get both
						// old and new CODE strings.
						String oldDate = getToDateText();
						setDateTo(mcv.getSelectedDate().getDate());
						if (mListener != null) {
							mListener.onDataSelected(Type.TO, oldDate, getToDateText());
						}
					} else if (v == mTvFrom) {
						String oldDate = getFromDateText();
						setDateFrom(mcv.getSelectedDate().getDate());
						if (mListener != null) {
							mListener.onDataSelected(Type.FROM, oldDate, getFromDateText());
						}
					}
					// Clearing the field lets the next tap open a new dialog without calling
					// isShowing on this one.
					UsDateView.this.dlg = null;
				}
			})
			.setView(mcv)
			.setNegativeButton()
			.setUnRegistAutoCloseDialog(true)
			.show();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		mListener = l;
	}

	/**
	 * An overload taking a Type, not an override of View.setOnTouchListener. It replaces the touch
	 * listener on only one of the two texts.
	 */
	public void setOnTouchListener(final Type type, final View.OnTouchListener l) {
		if (Type.FROM == type) {
			mTvFrom.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Only ACTION_DOWN is forwarded, and it is passed with this whole view
						// instead of the text. If l returns true, the down is consumed and the
						// text's click, and so the dialog, does not happen for that gesture.
						return l.onTouch(UsDateView.this, event);
					}
					return false;
				}
			});
		} else if (Type.TO == type) {
			mTvTo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						return l.onTouch(UsDateView.this, event);
					}
					return false;
				}
			});
		}
	}

	@Override
	protected void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mSaturdayColor = getResources().getColor(R.color.us_dateview_saturday);
		mSundayColor = getResources().getColor(R.color.us_dateview_sunday);

		// Sets From to seven days before now and To to now. mSelectionMode is still 0 here, so no
		// text is drawn until setSelectionMode runs below.
		setToday();

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UsDateView);
			// Because mSelectionMode is still 0, this call always takes effect unless the
			// attribute itself is 0.
			setSelectionMode(a.getInt(R.styleable.UsDateView_dvSelectionMode, SELECTION_MODE_SINGLE));

			int indexCount = a.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				a.getIndex(i);
			}
			// The TypedArray must be recycled once it has been read.
			a.recycle();
		} else {
			setSelectionMode(SELECTION_MODE_SINGLE);
		}
	}

	public void setSelectionMode(int mode) {
		// Setting the current mode again does nothing. A value other than 1 or 3 is stored but
		// changes no visibility, and displayDate then writes nothing.
		if (mSelectionMode != mode) {
			mSelectionMode = mode;
			switch (mode) {
			case 1:
				mTvFrom.setVisibility(View.GONE);
				mTvWave.setVisibility(View.GONE);
				break;
			case 3:
				mTvFrom.setVisibility(View.VISIBLE);
				mTvWave.setVisibility(View.VISIBLE);
				break;
			}
			displayDate();
		}
	}

	public long getDaysBetweenFromTo() {
		// The absolute difference is truncated to whole days, so the order of the two dates does
		// not matter, and 36 hours apart gives 1.
		return TimeUnit.MILLISECONDS.toDays(Math.abs(mFromCalendar.getTimeInMillis() - mToCalendar.getTimeInMillis()));
	}

	public String getFromDateText() {
		return DefCommon.formatDate(CDS.Type.CODE, mFromCalendar);
	}

	public String getToDateText() {
		return DefCommon.formatDate(CDS.Type.CODE, mToCalendar);
	}

	/**
	 * Returns the live calendar. Changing it directly does not redraw the text, and a later
	 * setToday swaps in new instances, so a saved reference stops being used.
	 */
	public Calendar getCalendar(Type type) {
		return type == Type.FROM ? mFromCalendar : mToCalendar;
	}

	public String getDateText() {
		return getToDateText();
	}

	public String getDateText(Type type) {
		return type == Type.FROM ? getFromDateText() : getToDateText();
	}

	public void setDateFrom(String date) {
		try {
			setDateFrom(DefCommon.parseDate(CDS.Type.CODE, date));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDateTo(String date) {
		try {
			setDateTo(DefCommon.parseDate(CDS.Type.CODE, date));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDateFrom(Date date) {
		mFromCalendar.setTime(date);
		displayDate();
	}

	public void setDateTo(Date date) {
		mToCalendar.setTime(date);
		displayDate();
	}

	public void setDate(Type type, String date) {
		if (type == Type.FROM) {
			setDateFrom(date);
		} else {
			setDateTo(date);
		}
	}

	public void setDate(String date) {
		setDate(date, date);
	}

	public void setDate(String from, String to) {
		// Unlike the single-date string setters, parse failures are not caught here and reach the
		// caller.
		setDate(DefCommon.parseDate(CDS.Type.CODE, from), DefCommon.parseDate(CDS.Type.CODE, to));
	}

	public void setDate(Date from, Date to) {
		mFromCalendar.setTime(from);
		mToCalendar.setTime(to);
		displayDate();
	}

	/**
	 * field and value follow Calendar.add, so (Type.FROM, Calendar.MONTH, -1) moves From back one
	 * month. A null type changes nothing but still redraws.
	 */
	public void addCalendar(Type type, int field, int value) {
		if (type == Type.FROM) {
			mFromCalendar.add(field, value);
		} else if (type == Type.TO) {
			mToCalendar.add(field, value);
		}
		displayDate();
	}

	public void setToday() {
		setToday(Calendar.DAY_OF_MONTH, -7);
	}

	/**
	 * Both calendars are replaced with new ones taken from the current time, and then only From is
	 * shifted. For example, (Calendar.MONTH, -1) gives a range from one month ago until now.
	 */
	public void setToday(int field, int amount) {
		mToCalendar = Calendar.getInstance();
		mFromCalendar = Calendar.getInstance();
		mFromCalendar.add(field, amount);
		displayDate();
	}

	private void displayDate() {
		switch (mSelectionMode) {
		// In single mode only To is written, because From is hidden.
		case 1:
			mTvTo.setText(DefCommon.formatDate(CDS.Type.DISPLAY, mToCalendar));
			break;
		case 3:
			mTvFrom.setText(DefCommon.formatDate(CDS.Type.DISPLAY, mFromCalendar));
			mTvTo.setText(DefCommon.formatDate(CDS.Type.DISPLAY, mToCalendar));
			break;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mContentLayout.setEnabled(enabled);
		mTvFrom.setEnabled(enabled);
		mTvTo.setEnabled(enabled);
	}

	/**
	 * Unlike setEnabled, this leaves this view's own enabled state unchanged and toggles only the
	 * inner layout and the two texts.
	 */
	public void setDateEnabled(boolean enabled) {
		mContentLayout.setEnabled(enabled);
		mTvFrom.setEnabled(enabled);
		mTvTo.setEnabled(enabled);
	}

	public void setEnabled(Type type, boolean enabled) {
		// The whole view and the layout follow the flag, but only the chosen text does. The other
		// text keeps its own state.
		super.setEnabled(enabled);
		mContentLayout.setEnabled(enabled);
		if (type == Type.FROM) {
			mTvFrom.setEnabled(enabled);
		} else if (type == Type.TO) {
			mTvTo.setEnabled(enabled);
		}
	}

	/**
	 * Opens the To picker as if the user had tapped the text, which means it needs a visible,
	 * enabled text with its click listener still attached.
	 */
	public void performTo() {
		mTvTo.performClick();
	}

	public void performFrom() {
		mTvFrom.performClick();
	}

	private MaterialCalendarView inflateMcv() {
		MaterialCalendarView mcv = new MaterialCalendarView(getContext());
		// The picker allows a single day only. In range mode, each end is chosen in its own
		// dialog.
		mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
		mcv.addDecorators(
				new DayViewDecorator() {
					@Override public boolean shouldDecorate(CalendarDay day) {
						// Colors the day numbers of Saturdays, and the next decorator colors
						// Sundays, using the colors loaded in init.
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
					}
					@Override public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(mSaturdayColor));
					}
				},
				new DayViewDecorator() {
					@Override public boolean shouldDecorate(CalendarDay day) {
						return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
					}
					@Override public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(mSundayColor));
					}
				}
		);
		return mcv;
	}

	public interface OnDateSelectedListener {
		/**
		 * oldDate and newDate are CODE-format strings taken before and after the change.
		 */
		void onDataSelected(Type type, String oldDate, String newDate);
	}

	public enum Type {
		FROM,
		TO;

		/**
		 * Gives the other end of the range, so FROM becomes TO and TO becomes FROM.
		 */
		public Type reverse() {
			return this == FROM ? TO : FROM;
		}
	}
}
