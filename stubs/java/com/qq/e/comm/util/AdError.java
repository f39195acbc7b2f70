// Stand-in for the GDT (Tencent) ad SDK, which can't be had: its ads never arrive here.
package com.qq.e.comm.util;

/**
 * Why an ad could not be shown.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
