package oracle.pg.rdbms.internal.onprem;

import org.apache.hc.client5.http.cookie.Cookie;

/**
 * Access token of the graph server and the sticky cookie that came with it (null when none came).
 */
public class TokenResponse {
  private final String token;
  private final Cookie cookie;

  public TokenResponse(String token, Cookie cookie) {
    this.token = token;
    this.cookie = cookie;
  }

  public String getToken() {
    return token;
  }

  public Cookie getCookie() {
    return cookie;
  }
}
