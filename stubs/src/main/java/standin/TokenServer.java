// Stand-in for the graph server's login endpoint: it hands out access tokens and checks them.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import oracle.pgx.common.util.Constants;

/**
 * Usage: {@code TokenServer PORT USERS_FILE}, the file holding {@code user=password} lines.
 * {@code POST /auth/token} with {@code {"username", "password"}} gives {@code {"access_token"}}
 * and the sticky cookie; {@code GET /version} needs {@code Authorization: Bearer <token>}.
 */
public class TokenServer {
  public static void main(String[] args) throws IOException {
    Properties users = new Properties();
    try (InputStream in = new FileInputStream(args[1])) {
      users.load(in);
    }
    // Tokens stay in this in-memory set until the process ends and never expire, unlike the graph
    // server's tokens, which do.
    Set<String> tokens = ConcurrentHashMap.newKeySet();
    ObjectMapper mapper = new ObjectMapper();
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/auth/token", exchange -> {
      JsonNode login = mapper.readTree(exchange.getRequestBody());
      String password = users.getProperty(login.path("username").asText());
      if (!"POST".equals(exchange.getRequestMethod()) || password == null
          || !password.equals(login.path("password").asText(null))) {
        send(exchange, 401, "{\"message\": \"invalid username or password\"}");
        return;
      }
      String token = UUID.randomUUID().toString();
      tokens.add(token);
      exchange.getResponseHeaders().add("Set-Cookie",
          Constants.PGX_INSTANCE_STICKY_COOKIE_IDENTIFIER + "=" + UUID.randomUUID() + "; Path=/");
      send(exchange, 200, mapper.writeValueAsString(Map.of("access_token", token)));
    });
    server.createContext("/version", exchange -> {
      String header = exchange.getRequestHeaders().getFirst(Constants.AUTHORIZATION_HEADER_NAME);
      if (header == null || !header.startsWith(Constants.BEARER_PREFIX)
          || !tokens.contains(header.substring(Constants.BEARER_PREFIX.length()))) {
        send(exchange, 401, "{\"message\": \"invalid token\"}");
        return;
      }
      // Answers an empty JSON object, where the graph server reports its version details.
      send(exchange, 200, "{}");
    });
    server.start();
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
