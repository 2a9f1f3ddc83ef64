package com.ixmenex.common.scanner;

/**
 * Reader mode. The name is stored in DefPref.LAST_READER_MODE; scanners without modes report BOTH.
 */
public enum MODE {
    RFID, BARCODE, BOTH
}
