/*
 * Wraps a caller-supplied Apache HttpClient to get a graph server access token. getToken posts the
 * username and password as JSON and checks the status. It then pulls access_token from the reply
 * and picks out the sticky cookie, returning both in a TokenResponse. The client is not closed
 * here; its owner closes it.
 */
package oracle.pg.rdbms.internal.onprem;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.pgx.common.util.Constants;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * HTTP calls to the graph server.
 */
public class GraphServerClient {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final CloseableHttpClient httpClient;

  public GraphServerClient(CloseableHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  /**
   * Logs in at {@code <baseUrl>/auth/token}; a refusal throws IOException with the server's answer.
   */
  public TokenResponse getToken(String baseUrl, String username, char[] password)
      throws IOException {
    Map<String, String> body = new HashMap<>();
    body.put("username", username);
    body.put("password", password == null ? null : new String(password));
    // Trailing slashes are stripped first, so a base url ending in "base//" yields
    // "base/auth/token".
    String url = baseUrl.replaceAll("/+$", "") + "/auth/token";
    HttpPost post = new HttpPost(url);
    post.setEntity(new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));
    HttpClientContext context = HttpClientContext.create();
    // A fresh cookie store for each call means only cookies set by this login response are
    // searched below.
    context.setCookieStore(new BasicCookieStore());
    return httpClient.execute(post, context, response -> {
      String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
      // Any status but 200, other 2xx codes included, is treated as a refusal.
      if (response.getCode() != 200) {
        throw new IOException("cannot get a token from " + url + ": "
            + response.getCode() + " " + response.getReasonPhrase() + " " + text);
      }
      JsonNode token = MAPPER.readTree(text).get("access_token");
      if (token == null) {
        throw new IOException("no access_token in the answer of " + url);
      }
      // The first cookie with the sticky identifier is kept; when there is none, the cookie is
      // null.
      Cookie sticky = context.getCookieStore().getCookies().stream()
          .filter(c -> c.getName().equals(Constants.PGX_INSTANCE_STICKY_COOKIE_IDENTIFIER))
          .findFirst().orElse(null);
      return new TokenResponse(token.asText(), sticky);
    });
  }
}
