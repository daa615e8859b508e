/*
 * Starts the Spring Boot gateway and scans for Feign client interfaces.
 */
package com.welranix.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@EnableFeignClients
public class GatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }

    // Feign's decoder needs these to read ResultModel; a reactive app makes none.
    @Bean
    public HttpMessageConverters messageConverters() {
        // The no-argument constructor gathers Spring's default converters found on the classpath,
        // such as Jackson for JSON.
        return new HttpMessageConverters();
    }
}
