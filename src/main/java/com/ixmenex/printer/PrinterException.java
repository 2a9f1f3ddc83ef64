package com.ixmenex.printer;

/**
 * 프린터 작업 실패. 원인(cause)은 항상 있다.
 */
public class PrinterException extends RuntimeException {

    public PrinterException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
