package com.ixmenex.common.webservice;

import org.apache.commons.lang3.StringUtils;

/**
 * 서버 응답의 TP_ERR: 비어 있으면 NONE, 값이 있으면 ERROR.
 */
public enum ErrorType {
    NONE, ERROR;

    public static ErrorType parse(String tpErr) {
        return StringUtils.isEmpty(tpErr) ? NONE : ERROR;
    }
}
