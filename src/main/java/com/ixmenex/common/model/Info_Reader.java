/*
 * Holds reader connection statistics sent to the server: connection times as text, counts of
 * tries, failures and disconnects, reads and a remark.
 */
package com.ixmenex.common.model;

/**
 * 리더기 연결 실패 정보 (서버 전송용)
 */
public class Info_Reader {
    public String START_READER_CONNECTION_TIME;
    public String END_READER_CONNECTION_TIME;
    public Integer TRY_CONNECTION_TIMES;
    public Integer FAIL_CONNECTION_TIMES;
    public Integer DISCONNECT_TIMES;
    public String LAST_ACTIVITY;
    public String LAST_FRAGMENT;
    public int OPERATION_HOUR;     // 동작시간
    public Integer TOTAL_READ_TIMES;
    public String REMARK;
}
