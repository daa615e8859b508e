/*
 * Declares a Feign client to the welranix-auth service, whose GET /test call sends secretKey and
 * intCode as query parameters and returns a ResultModel.
 */
package com.welranix.gateway.feign;

import com.welranix.model.ResultModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "welranix-auth")
public interface DeptFeignService {

    @GetMapping("/test")
    public ResultModel test(@RequestParam("secretKey") String secretKey, @RequestParam("intCode") String intCode);

}
