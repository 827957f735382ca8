package oracle.pg.rdbms.internal.onprem;

import oracle.pgx.realm.client.RealmClient;

import org.apache.hc.client5.http.cookie.Cookie;

/**
 * Realm client holding the graph server's token. The shell never renews the token, so the client,
 * base url and cookie are not kept.
 */
public class GraphRealmClient implements RealmClient {
  private String token;

  public GraphRealmClient(GraphServerClient client, String baseUrl, String token, Cookie cookie) {
    this.token = token;
  }

  @Override
  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public String getToken() {
    return token;
  }
}
