/*
 * Maps each form-based submenu to the fragment class it opens, a title string and an icon. Each
 * constant also acts as a group that holds only itself, so a single submenu can be placed wherever
 * a group is expected. The scanner option, submenu code and menu state are kept in fields that
 * their getters return as stored.
 */
package com.ixmenex.common.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.form.Form_Def_Cmn_ProductInsp;
import com.ixmenex.common.form.Form_Def_Cmn_ProductSearch;
import com.ixmenex.common.form.Form_Def_Cmn_Trans;
import com.ixmenex.common.form.Form_Def_Fact_Download;
import com.ixmenex.common.form.Form_Def_Shop_Enter_Inquiry;
import com.ixmenex.common.form.Form_Def_Shop_Return_Inquiry;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

import java.util.ArrayList;
import java.util.List;

public enum DefSub implements FormSub, AbstSubGroup {
	CMN_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.sub_title_download, R.drawable.sel_menu_down),
	CMN_DATA_TRANS(Form_Def_Cmn_Trans.class, R.string.sub_title_shp_data_trans, R.drawable.sel_menu_trans),	
	CMN_PRODUCT_INSP(Form_Def_Cmn_ProductInsp.class, R.string.submenu_title_product_insp, R.drawable.sel_menu_prod),
	CMN_PRODUCT_SEARCH(Form_Def_Cmn_ProductSearch.class, R.string.submenu_title_product_search, R.drawable.sel_menu_prod_search),
	SHOP_ENTER_INQUIRY(Form_Def_Shop_Enter_Inquiry.class, R.string.submenu_title_enter_inspection_inquiry, R.drawable.sel_menu_prod_search),
	SHOP_RETURN_INQUIRY(Form_Def_Shop_Return_Inquiry.class, R.string.submenu_title_return_inquiry, R.drawable.sel_menu_prod_search),
	FACT_DOWNLOAD(Form_Def_Fact_Download.class, R.string.submenu_title_download, R.drawable.sel_menu_down),
	;
	
	Class<? extends AbstSubMenuFragment> mFormCls;
	int mTitleRes;
	/**
	 * Both constructors overwrite this default with their icon argument.
	 */
	int mIconRes = R.drawable.sel_menu_down;
	AbstFormScannerOption mOption;
	String mCd_submenu;
		
	DefSub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes) {
		this.mFormCls = formCls;
		this.mTitleRes = titleRes;
		this.mIconRes = iconRes;
	}

	DefSub(Class<? extends AbstSubMenuFragment> formCls, int titleRes, int iconRes,
		AbstFormScannerOption option) {
		this.mFormCls = formCls;
		this.mTitleRes = titleRes;
		this.mIconRes = iconRes;
		this.mOption = option;
	}

	@Override
	public Class getFragmentClass() {
		return mFormCls;
	}
	
	@Override
	public List<BaseSub> getSubs() {
		// Builds a new one-element list on each call through an anonymous ArrayList subclass, so a
		// caller can change the list without affecting the constant.
		return new ArrayList<BaseSub>() {{
			add(DefSub.this);
		}};
	}
	
	@Override
	public int getTitleRes() {
		return mTitleRes;
	}
	
	@Override
	public int getIconRes() {
		return mIconRes;
	}
	
	@Override
	public AbstFormScannerOption getOption() {
		return mOption;
	}

	@Override
	public String getSubmenu() {
		return this.mCd_submenu;
	}

	MenuState state;
	
	@Override
	public MenuState state() {
		return state;
	}

}
