/*
 * Carries a code and message pair that the gateway serialises as JSON, with code first. Its
 * setters also let a decoder fill one from a response.
 */
package com.welranix.model;

import com.welranix.enums.ResultEnum;

public class ResultModel {

    private Integer code;
    private String message;

    /**
     * Accepts any entry, OK included; for example, ERROR_INT_CODE yields code 1002 with message
     * "invalid intCode".
     */
    public static ResultModel error(ResultEnum resultEnum) {
        ResultModel resultModel = new ResultModel();
        resultModel.setCode(resultEnum.getCode());
        resultModel.setMessage(resultEnum.getMessage());
        return resultModel;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
