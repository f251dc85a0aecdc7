package com.zebra.printconnect.print;

/**
 * Result of a print service action: one of the PrinterService result codes, the exception that
 * caused a failure (if any) and extra text for the notification message.
 */
public class ResponseData {
    private final Exception exception;
    private final int resultCode;
    private String msgInfo;

    public ResponseData() {
        this(null, PrinterService.SUCCESS);
    }

    public ResponseData(Exception exception, int resultCode) {
        this.exception = exception;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Exception getException() {
        return exception;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
