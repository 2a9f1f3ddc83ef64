package com.ixmenex.common.form;

/**
 * Marker of a LocalWork form whose failed transfer rows get LocalWork.onExceptionAction.
 */
public interface ExceptionHandleable {
}
