package com.ixmenex.common.dialog;

/**
 * 선택 결과를 넘겨받는 리스너
 */
public interface OnButtonClickListener<T> {
    void onClick(T t);
}
