/*
 * Boots the whole gateway on a random port and checks its filtering end to end against an
 * in-process JDK HTTP server. The server's port goes into the Feign client URL property before the
 * context starts, so auth calls and routed requests both reach it. Tests set authAnswer before a
 * request and read authQuery afterwards.
 */
package com.welranix.gateway;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GatewayApplicationTests {

    static HttpServer server;
    /**
     * Volatile because the server's handler thread reads authAnswer and writes authQuery, while
     * the test thread does the reverse.
     */
    static volatile String authAnswer;
    static volatile String authQuery;

    @Autowired
    WebTestClient client;
    @Autowired
    ConfigurableEnvironment environment;

    @DynamicPropertySource
    static void services(DynamicPropertyRegistry registry) throws Exception {
        // Plays the auth service on /test and the routed service on any other path.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Echoes the request path, so a test sees what the gateway forwarded; for example, /api/x
        // arrives as /x.
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath();
            if (body.equals("/test")) {
                authQuery = exchange.getRequestURI().getQuery();
                body = authAnswer;
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The route's uri reads the same property.
        registry.add("spring.cloud.openfeign.client.config.welranix-auth.url",
                () -> "http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Headers alternate name then value, so an odd count throws. Every call asserts status 200,
     * rejections included.
     */
    String get(String path, String... headers) {
        return client.get().uri(path).headers(h -> {
            for (int i = 0; i < headers.length; i += 2) {
                h.add(headers[i], headers[i + 1]);
            }
        }).exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void ignoredPrefixIsForwardedWithoutHeaders() {
        assertEquals("/open/a", get("/api/open/a"));
    }

    @Test
    void missingHeaderAnswersItsError() {
        assertEquals("{\"code\":1001,\"message\":\"invalid secretKey\"}", get("/api/x"));
        // Reaching /api/x via /api/open/.. gets the same rejection, so dot segments don't pass as
        // the ignored prefix.
        assertEquals(get("/api/x"), get("/api/open/../x"));
        assertEquals("{\"code\":1002,\"message\":\"invalid intCode\"}", get("/api/x", "secretKey", "k"));
    }

    @Test
    void authRejectionComesBackUnchanged() {
        authAnswer = "{\"code\":1001,\"message\":\"denied\"}";
        assertEquals(authAnswer, get("/api/x", "secretKey", "k", "intCode", "c"));
        // The gateway passes both headers to auth as query parameters, secretKey first.
        assertEquals("secretKey=k&intCode=c", authQuery);
    }

    @Test
    void authOkIsForwarded() {
        authAnswer = "{\"code\":200,\"message\":\"success\"}";
        assertEquals("/x", get("/api/x", "secretKey", "k", "intCode", "c"));
    }

    @Test
    void refreshReloadsIgnoredPrefixes() {
        // addFirst makes this source override the configured ignore list, and the refresh then
        // rebinds it.
        environment.getPropertySources().addFirst(
                new MapPropertySource("changed", Map.of("gate.ignore.startWith", "/api/open,/api/new")));
        client.post().uri("/actuator/refresh").exchange().expectStatus().isOk();
        assertEquals("/new/a", get("/api/new/a"));
    }
}
