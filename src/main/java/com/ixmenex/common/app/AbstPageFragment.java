package com.ixmenex.common.app;

import android.view.View;

import com.ixmenex.common.scanner.connection.AbstScanner;

/**
 * One page of a paging sub menu. The parent fragment forwards clicks and scanner events only to
 * the page that is currently shown.
 */
public abstract class AbstPageFragment<RootFrag extends AbstPagingableSubMenuFragment> extends AnnotationFragment implements View.OnClickListener {

	protected MenuActivity root;
	protected RootFrag mRootFrag;

	/**
	 * 최초 화면 생성시, 실행한다.
	 */
	public abstract void onInitRootFragment();

	/**
	 * The MenuActivity is copied from the parent at this point, so root stays null until this is
	 * called. Returns this for chaining.
	 */
	public AbstPageFragment setRootFrag(RootFrag mRootFrag) {
		this.mRootFrag = mRootFrag;
		this.root = mRootFrag.root;
		return this;
	}

	/**
	 * 현재 Page 의 스캐너 초기화 시 호출된다.
	 */
	public boolean onInitializeScanner(boolean isOnPause) {
		// The parent returns this value as its own initializeScanner result.
		return false;
	}

	/**
	 * 데이터를 재조회할 필요가 있는 경우
	 * {@link AbstPagingableSubMenuFragment#requestPageChange(Class, Object)} 로 동작한다.
	 * 
	 * @param param 전달하고자 하는 데이터
	 */
	public void onRequestPageChange(Object param) {}

	/**
	 * Tab 이 터치된 경우, 현재 Page 에서 호출된다.
	 * 
	 * @param touchedPage 터치된 Tab 의 Page
	 * @return true 인 경우 터치 이벤트를 소비한다.
	 */
	public boolean onTabTouch(AbstPageFragment<RootFrag> touchedPage) {
		return false;
	}

	/**
	 * 스캐너 동작을 필터링하기 위한 필터를 리턴한다.
	 */
	public AbstScanner.Filter usingFilter() {
		return null;
	}

	/**
	 * 상위 SubMenuFragment 의 클릭 이벤트가 현재 Page 로 전달된다.
	 */
	@Override
	public void onClick(View v) {}

	public void onScannerWrite(boolean isSuccess, String epc) {}

	public void onScannerWriteKillPw(boolean isSuccess, String epc) {}

	public void onScannerWriteAccessPw(boolean isSuccess, String epc) {}

	public void onScannerTagLock(boolean isSuccess, String epc) {}

	/** 스캔 버튼이 눌러져서 스캔을 시작한 경우에 호출됨 */
	public void onScannerStart() {}

	/** 스캔 버튼 눌러졌다가 스캔 중지 상태가 된 경우에 호출됨*/
	public void onScannerStop() {}

	/**
	 * Returning false reports the tag as not handled to the parent's scanner callback.
	 */
	public boolean onReadRfid(String epc) {
		return false;
	}

	public boolean onFind(String value) {
		return false;
	}

	public void onReadBarcode(String barcode) {}

}
