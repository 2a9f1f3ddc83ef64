/*
 * Shows the main menu's groups in an expandable list inside a drawer and reports the chosen entry
 * to the host activity. onAttach casts the activity to the callback interface, and onCreateView
 * builds the list in code. setUp must run after the activity layout exists and before openDrawer
 * or any tap, because it sets the drawer and container view that those paths use. The adapter
 * reads the shared mGroups on every call, so replacing that list and notifying is enough to
 * refresh the rows.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;

import java.util.ArrayList;
import java.util.List;

/**
 * Side drawer of MenuActivity listing the groups of the main menu and their submenus. A group with
 * a single submenu opens it directly; a tapped entry closes the drawer and goes to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity must implement this interface, because onAttach casts the activity to it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(BaseSub baseSub);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ExpandableListView mListView;
    private List<AbstSubGroup> mGroups = new ArrayList<>();
    private final DrawerAdapter mAdapter = new DrawerAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the callbacks throws ClassCastException here, at
        // attach time.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ExpandableListView(getActivity());
        mListView.setBackgroundColor(Color.WHITE);
        // Passing null removes the expand arrow, so group rows show only their icon and title.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        // Returning true consumes the click, so a one-entry group opens its entry without
        // expanding. Returning false lets the list expand or collapse the group as usual.
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            List<BaseSub> subs = mGroups.get(groupPosition).getSubs();
            // A group with no subs also falls through to false, and it expands to nothing because
            // getChildrenCount gives 0.
            if (subs.size() == 1) {
                selectItem(subs.get(0));
                return true;
            }
            return false;
        });
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // childPosition indexes the group's full subs list directly, because only groups with
            // two or more subs show children.
            selectItem(mAdapter.getChild(groupPosition, childPosition));
            return true;
        });
        return mListView;
    }

    /**
     * fragmentId is this fragment's id in the activity layout; mainMenu null leaves the list empty.
     */
    public void setUp(AbstMain mainMenu, int fragmentId, DrawerLayout drawerLayout) {
        // The view is looked up in the activity layout, so the fragment must be attached and that
        // layout set before this call.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The whole list reference is replaced rather than copied, and the notify below makes the
        // adapter re-read it.
        mGroups = mainMenu != null ? mainMenu.getGroups() : new ArrayList<>();
        mAdapter.notifyDataSetChanged();
    }

    public void openDrawer() {
        // This needs setUp to have run first, otherwise mDrawerLayout is still null.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    private void selectItem(BaseSub sub) {
        // The drawer is closed before the host is notified, and the same order holds for group and
        // child taps.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(sub);
    }

    private TextView itemView(View convertView, int titleRes, int iconRes, boolean child) {
        // Rows for both groups and children come from this method, so a recycled view may come
        // from either kind. That is why padding, text size and icon are reset on every call.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
        int pad = dp(8);
        // With a density of 2, pad is 16 px, the top and bottom padding is 24 px and a child's
        // left indent is 80 px.
        tv.setPadding(child ? dp(40) : pad, pad * 3 / 2, pad, pad * 3 / 2);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(pad);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, child ? 15 : 17);
        tv.setText(titleRes);
        // An iconRes of 0 means no icon. Passing null to setCompoundDrawables clears any icon left
        // on a recycled row.
        Drawable icon = iconRes != 0 ? getResources().getDrawable(iconRes) : null;
        // setCompoundDrawables draws nothing without bounds, so the icon is sized here to a 28 dp
        // square.
        if (icon != null) icon.setBounds(0, 0, dp(28), dp(28));
        tv.setCompoundDrawables(icon, null, null, null);
        return tv;
    }

    private int dp(int dp) {
        // The cast truncates, so 28 dp at a density of 1.33 gives 37.24 px, which becomes 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class DrawerAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A single-entry group is opened by its own row, so it shows no children.
            List<BaseSub> subs = mGroups.get(groupPosition).getSubs();
            // A group with 1 sub reports 0 children, one with 3 reports 3, and one with 0 reports
            // 0.
            return subs.size() == 1 ? 0 : subs.size();
        }

        @Override
        public AbstSubGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public BaseSub getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).getSubs().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The ids are just positions, and hasStableIds returns false, so they are not kept
            // stable across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AbstSubGroup group = getGroup(groupPosition);
            return itemView(convertView, group.getTitleRes(), group.getIconRes(), false);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            BaseSub sub = getChild(groupPosition, childPosition);
            return itemView(convertView, sub.getTitleRes(), sub.getIconRes(), true);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener to receive taps.
            return true;
        }
    }
}
