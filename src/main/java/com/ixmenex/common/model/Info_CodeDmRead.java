package com.ixmenex.common.model;

/**
 * CODE	RFID 코드
 * DM_READ	읽은 시각(ms)
 */
public class Info_CodeDmRead {
    public String CODE;
    public long DM_READ;

    public Info_CodeDmRead(String code, long dmRead) {
        this.CODE = code;
        this.DM_READ = dmRead;
    }
}
