/*
 * Fixed catalogue of result codes and their messages, copied into response bodies by
 * ResultModel.error; 200 means success, 1001 and 1002 report rejected credentials.
 */
package com.welranix.enums;

public enum ResultEnum {

    OK(200, "success"),
    ERROR_INVALID_SECRET_KEY(1001, "invalid secretKey"),
    ERROR_INT_CODE(1002, "invalid intCode");

    private final Integer code;
    private final String message;

    ResultEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
