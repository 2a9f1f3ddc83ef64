/*
 * A ViewPager that holds a list of page fragments owned by a parent sub-menu fragment, with
 * dragging between pages off by default. init must be called before add, because init creates the
 * adapter that add notifies. The adapter serves fragments straight from mPages and takes titles
 * from each page class's Page annotation. Selecting a page clears the parent's bottom buttons and
 * re-initializes that page and its scanner. Touch overrides drop move events unless paging is
 * enabled.
 */
package com.ixmenex.common.views;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.AbstPagingableSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.scanner.connection.AbstScanner;

import java.util.ArrayList;
import java.util.List;

/**
 *  Children 레이아웃을 여러개 통합할때 사용.
 */
public class UsViewPager extends ViewPager {
    /**
     * Created in init; it is null until then.
     */
    FragmentStatePagerAdapter mAdapter;
    List<AbstPageFragment> mPages;
    AbstPagingableSubMenuFragment mParent;
    /**
     * While false, move events are dropped, so the user cannot drag between pages; page changes
     * come from setCurrentItem.
     */
    private boolean enabled = false;
    ViewPager.OnPageChangeListener onPageChangeListener;

    public UsViewPager(Context context) {
        this(context, null);
    }
    public UsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new ArrayList<>();
    }

    public void init(AbstPagingableSubMenuFragment parent) {
        mParent = parent;
        mAdapter = new FragmentStatePagerAdapter(parent.getFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Page page = getPageAnno(position);
                return page != null? getContext().getString(page.titleRes()) : null;
            }
        };

        // Kept in a field so that onPageSelected(int) can run the same page setup without a swipe.
        addOnPageChangeListener(onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                mParent.clearBottomBtnAll();
                ((AbstPageFragment) mAdapter.getItem(position)).onInitRootFragment();
                ((AbstPageFragment) mAdapter.getItem(position)).onInitializeScanner(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        setAdapter(mAdapter);
    }


    public void onPageSelected(int position) {
        onPageChangeListener.onPageSelected(position);
    }

    public AbstPageFragment getPage(int i) {
        return mPages.get(i);
    }

    public Page getPageAnno(int i) {
        return getPage(i).getClass().getAnnotation(Page.class);
    }

    /**
     * A DefaultForm page whose onDefault returns null is rejected with a toast and not added.
     */
    public void add(AbstPageFragment page) {
        if(page instanceof DefaultForm && ((DefaultForm)page).onDefault() == null) {
            UsToast.show(page.getActivity(), "DefaultFormListener is null.");
        } else {
            mPages.add(page);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the exact class only, so subclasses do not match, and an unknown class does nothing.
     * Otherwise it switches pages and then passes object to that page.
     */
    public void set(Class<? extends AbstPageFragment> pageClass, Object object) {
        int i = getIndex(pageClass);
        if(i != -1) {
            setCurrentItem(i);
            mPages.get(i).onRequestPageChange(object);
        }
    }

    public List<AbstPageFragment> pages() {
        return mPages;
    }

    public AbstPageFragment getCurrentPage() {
        return mPages.get(getCurrentItem());
    }

    public int getIndex(Class<? extends AbstPageFragment> pageClass) {
        for (int i = 0; i < mPages.size(); i++) {
            if(mPages.get(i).getClass() == pageClass) return i;
        }
        return -1;
    }

    public AbstScanner.Filter getCurrentFilter() {
        return mPages.get(getCurrentItem()).usingFilter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(enabled) return super.onInterceptTouchEvent(ev);
        // With paging off, only non-move events reach the base class. If it would intercept, the
        // event is still fed to its touch handling, but false is returned so that children keep
        // receiving events.
        if (MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_MOVE) {
            if (super.onInterceptTouchEvent(ev)) {
                // If the current swipe is horizontal rather than vertical, consume it.
                super.onTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(enabled) return super.onTouchEvent(event);
        // With paging off, move events are reported as unhandled, so no drag is tracked.
        return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE && super.onTouchEvent(event);
    }
    public void setPagingEnabled(boolean b) {
        this.enabled = b ;
    }
}
