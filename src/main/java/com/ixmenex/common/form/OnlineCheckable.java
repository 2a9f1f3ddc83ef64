package com.ixmenex.common.form;

/***
 * 온라인 확인이 가능한 작업 표시용 Interface
 */
public interface OnlineCheckable {
}
