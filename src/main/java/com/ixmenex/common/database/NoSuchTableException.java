package com.ixmenex.common.database;

import android.database.sqlite.SQLiteException;

import org.apache.commons.lang3.StringUtils;

/**
 * 조회 대상 테이블이 어느 DB 에도 없을 때 (기준정보 미다운로드 등).
 */
public class NoSuchTableException extends SQLiteException {

    public NoSuchTableException(String... tableNames) {
        super("no such table: " + StringUtils.join(tableNames, ", "));
    }

    public NoSuchTableException(String message, Throwable cause, String table) {
        super(table == null ? message : message + " (" + table + ")", cause);
    }
}
