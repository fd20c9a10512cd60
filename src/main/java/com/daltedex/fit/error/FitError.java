/*
 * Result status for an operation: an error type, HTTP and server codes, a message and a built-in
 * data status. A fresh instance defaults to failed, with both codes at -1000. Success can come
 * from the error type or from the built-in data status, and toString renders the whole object as
 * JSON.
 */
package com.daltedex.fit.error;

import com.daltedex.fit.util.GsonUtils;

import java.io.Serializable;

/**
 * Description : 响应状态
 */

public class FitError implements Serializable {

    /**
     * Sentinel for an HTTP or server code that is not known.
     */
    public static final int DEFAULT_UNKNOWN_CODE = -1000;

    int errorType = ErrorType.typeFailed; // see @ErrorType

    int httpCode = DEFAULT_UNKNOWN_CODE;

    int serverCode = DEFAULT_UNKNOWN_CODE;

    String msg;

    int builtInDataStatus = BuiltInDataStatus.statusNone;

    public boolean isSuccessful() {
        return this.errorType == ErrorType.typeSuccess;
    }

    /**
     * Only statusCached counts here; statusPartial, statusLocal and the other statuses do not.
     */
    public boolean isBuildInSuccessful() {
        return this.builtInDataStatus == BuiltInDataStatus.statusCached;
    }

    public boolean isSupportSuccessful() {
        return isSuccessful() || isBuildInSuccessful();
    }

    /**
     * A null argument leaves this instance unchanged.
     */
    public void copyFrom(FitError error) {
        if (error != null) {
            this.errorType = error.getErrorType();
            this.httpCode = error.getHttpCode();
            this.serverCode = error.getServerCode();
            this.msg = error.getMsg();
            this.builtInDataStatus = error.builtInDataStatus;
        }
    }

    /**
     * true gives typeSuccess, HTTP 200 and server code 0; false gives typeFailed with both codes
     * at -1000. msg and builtInDataStatus keep their defaults either way.
     */
    public static FitError create(boolean isSuccessful) {
        FitError error = new FitError();
        error.setErrorType(isSuccessful ? ErrorType.typeSuccess : ErrorType.typeFailed);
        error.setHttpCode(isSuccessful ? 200 : DEFAULT_UNKNOWN_CODE);
        error.setServerCode(isSuccessful ? 0 : DEFAULT_UNKNOWN_CODE);
        return error;
    }

    @Override
    public String toString() {
        // Fallback returned when Gson serialization throws, so toString does not pass that
        // exception on.
        String info = "error";
        try {
            info = GsonUtils.toJson(this);
        } catch (Exception e) {
            // ignore
        }
        return info;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getBuiltInDataStatus() {
        return builtInDataStatus;
    }

    public void setBuiltInDataStatus(int builtInDataStatus) {
        this.builtInDataStatus = builtInDataStatus;
    }

    /**
     * Annotation type holding int constants; errorType stores one of these values.
     */
    public @interface ErrorType {
        int typeFailed = -1; // 出错
        int typeSuccess = 0; // 成功
        int typeWarning = 1; // 警告
        int typeCanceled = 2; // 取消
    }

    /**
     * Description : 内置数据状态
     */
    public @interface BuiltInDataStatus {
        int statusUnknown = -1;
        int statusNone = 0;
        int statusCached = 1;
        int statusPartial = 2;
        int statusLocal = 3;
        @Deprecated
        int statusLegacy = 4;
        int statusOther = 5;
    }
}
