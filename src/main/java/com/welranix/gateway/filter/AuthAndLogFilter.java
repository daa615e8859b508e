/*
 * Gateway-wide filter that forwards requests whose path starts with a configured prefix unchecked,
 * and otherwise requires secretKey and intCode headers. Both values go to the auth service through
 * a blocking Feign call run off the event loop, and only a result code equal to OK lets the
 * request continue down the chain. A missing header or any other code ends the exchange with a
 * JSON ResultModel body written by getVoidMono. Being refresh-scoped, the bean can be rebuilt with
 * a new prefix list when configuration is refreshed.
 */
package com.welranix.gateway.filter;

import com.alibaba.fastjson.JSONObject;
import com.welranix.enums.ResultEnum;
import com.welranix.gateway.feign.DeptFeignService;
import com.welranix.model.ResultModel;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@RefreshScope
@Component
public class AuthAndLogFilter implements GlobalFilter {


    /**
     * Comma-separated path prefixes that skip the header checks; entries are not trimmed, so a
     * space after a comma becomes part of the next prefix.
     */
    @Value("${gate.ignore.startWith}")
    private String startWith;
    @Autowired
    private DeptFeignService deptFeignService;

    @Override
    public Mono<Void> filter(ServerWebExchange serverWebExchange, GatewayFilterChain gatewayFilterChain) {
        // The path checked is that of the last URL recorded before gateway rewriting, not the
        // rewritten path within the application, with its dot segments resolved.
        LinkedHashSet<URI> uris = serverWebExchange
                .getRequiredAttribute(ServerWebExchangeUtils.GATEWAY_ORIGINAL_REQUEST_URL_ATTR);
        ServerHttpRequest request = serverWebExchange.getRequest();
        String url = request.getPath().pathWithinApplication().value();
        if (uris != null) {
            for (URI uri : uris) {
                url = StringUtils.cleanPath(uri.getPath());
            }
        }
        String method = Objects.requireNonNull(request.getMethod()).toString();
        ServerHttpRequest.Builder mutate = request.mutate();
        // No changes are made on the builder, so the forwarded request keeps the incoming headers
        // and path.
        ServerHttpRequest build = mutate.build();
        if (isStartWith(url)) {
            return gatewayFilterChain.filter(serverWebExchange.mutate().request(build).build());
        }
        // Only the first value of each header is used, and an absent header returns an error
        // without calling the auth service.
        List<String> secretKeys = request.getHeaders().get("secretKey");
        String secretKey = null;
        if (null != secretKeys) {
            secretKey = secretKeys.get(0);
        }
        if (null == secretKey) {
            return getVoidMono(serverWebExchange, ResultModel.error(ResultEnum.ERROR_INVALID_SECRET_KEY));
        }
        List<String> intCodes = request.getHeaders().get("intCode");
        String intCode = null;
        if (null != intCodes) {
            intCode = intCodes.get(0);
        }
        if (null == intCode) {
            return getVoidMono(serverWebExchange, ResultModel.error(ResultEnum.ERROR_INT_CODE));
        }
        // The Feign call blocks, so it runs on the bounded elastic scheduler instead of the
        // reactive event loop.
        return Mono.fromCallable(() -> deptFeignService.test(secretKeys.get(0), intCodes.get(0)))
                .subscribeOn(Schedulers.boundedElastic()).flatMap(resultModel -> {
                    // A code other than OK is sent back to the client exactly as the auth service
                    // returned it.
                    if (!ResultEnum.OK.getCode().equals(resultModel.getCode())) {
                        return getVoidMono(serverWebExchange, resultModel);
                    }
                    return gatewayFilterChain.filter(serverWebExchange.mutate().request(build).build());
                });
    }

    @NotNull
    private Mono<Void> getVoidMono(ServerWebExchange serverWebExchange, ResultModel resultModel) {
        ServerHttpResponse originalResponse = serverWebExchange.getResponse();
        // The status is 200 even for rejections, so clients tell success from failure by the code
        // inside the JSON body.
        originalResponse.setStatusCode(HttpStatus.OK);

        byte[] bytes = JSONObject.toJSONString(resultModel)
                .getBytes(StandardCharsets.UTF_8);
        DataBuffer wrap = serverWebExchange.getResponse().bufferFactory().wrap(bytes);
        return serverWebExchange.getResponse().writeWith(Flux.just(wrap));
    }

    //启动不拦截的url地址
    private boolean isStartWith(String requestUri) {
        // Example: with "/login,/public" the URL "/public/img" matches the second prefix and
        // bypasses authentication.
        for (String s : startWith.split(",")) {
            if (requestUri.startsWith(s)) {
                return true;
            }
        }
        return false;
    }
}
