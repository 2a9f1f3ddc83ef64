/*
 * Defines the main menus as enum constants, each holding a title resource, its submenu groups and
 * its quick-menu entries. The one constant has no groups and five quick entries that mix form
 * submenus with action submenus.
 */
package com.ixmenex.common.app.menu;

import com.ixmenex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DefMain implements AbstMain {
	TEST(R.string.menu_ixmenex,
		new AbstSubGroup[]{
		},
		new BaseSub[]{
			DefSub.CMN_DOWNLOAD,
			DefSub.CMN_PRODUCT_INSP,
			DefSub.CMN_PRODUCT_SEARCH,
			DefaultActionSub.CMN_OPTIONS,
			DefaultActionSub.CMN_SCANNER_CONNECT,
		}
	),;
	
	ArrayList<AbstSubGroup> mAryGroup;
	ArrayList<BaseSub> mAryQuickMenu;
	String mMenuType;
	
	int titleRes;
	
	DefMain(int titleRes, AbstSubGroup[] aryGroup, BaseSub[] aryMenu){
		this.titleRes = titleRes;
		// The arrays are copied into new ArrayLists, and the getters hand out these same lists, so
		// changes a caller makes persist on the constant.
		this.mAryGroup = new ArrayList<>(Arrays.asList(aryGroup));
		this.mAryQuickMenu = new ArrayList<>(Arrays.asList(aryMenu));
	}
	
	@Override
	public int getTitleRes() {
		return this.titleRes;
	}
	
	@Override
	public String getMenuType() {
		return mMenuType;
	}
	
	@Override
	public List<AbstSubGroup> getGroups() {
		return this.mAryGroup;
	}
	
	@Override
	public List<BaseSub> getQuickMenus() {
		return mAryQuickMenu;
	}
}
