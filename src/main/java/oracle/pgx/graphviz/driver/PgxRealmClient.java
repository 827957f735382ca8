/*
 * Holds the access token and sticky cookie for a PGX realm client, read once from the driver
 * properties under "graphviz.driver.access-token" and "graphviz.driver.sticky-cookie". A missing
 * key leaves that value null. setToken can later replace the token, but the cookie is fixed at
 * construction.
 */
package oracle.pgx.graphviz.driver;

import java.util.Map;

import oracle.pgx.realm.client.RealmClient;

import org.apache.hc.client5.http.cookie.Cookie;

public class PgxRealmClient implements RealmClient {
  private String token;
  private final Cookie clientStickyCookie;

  public PgxRealmClient(Map<String, Object> properties) {
    token = (String) properties.get("graphviz.driver.access-token");
    clientStickyCookie = (Cookie) properties.get("graphviz.driver.sticky-cookie");
  }

  @Override
  public void setToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }

  public Cookie getPgxInstanceStickyCookie() {
    return clientStickyCookie;
  }
}
