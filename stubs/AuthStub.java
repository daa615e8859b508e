// Stand-in for the auth service welranix-auth and for the services behind the gateway's route.
// Arguments: port, then intCode=secretKey pairs.
// GET /test answers a ResultModel JSON with ResultEnum's codes; any other path answers that path.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class AuthStub {

    public static void main(String[] args) throws Exception {
        Map<String, String> keys = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            keys.put(args[i].split("=")[0], args[i].split("=")[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath();
            if (body.equals("/test")) {
                Map<String, String> query = new HashMap<>();
                for (String part : exchange.getRequestURI().getQuery().split("&")) {
                    query.put(part.split("=")[0], part.substring(part.indexOf('=') + 1));
                }
                String secretKey = keys.get(query.get("intCode"));
                body = secretKey == null ? "{\"code\":1002,\"message\":\"invalid intCode\"}"
                        : !secretKey.equals(query.get("secretKey")) ? "{\"code\":1001,\"message\":\"invalid secretKey\"}"
                        : "{\"code\":200,\"message\":\"success\"}";
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
