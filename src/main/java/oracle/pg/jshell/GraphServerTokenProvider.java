/*
 * Implements token lookup by passing base URL, username and password unchanged to
 * GraphServer.generateToken and returning its response.
 */
package oracle.pg.jshell;

import java.io.IOException;

import oracle.pg.rdbms.GraphServer;
import oracle.pg.rdbms.internal.onprem.TokenResponse;

public class GraphServerTokenProvider implements TokenProvider {

  @Override
  public TokenResponse getToken(String baseUrl, String username, char[] password)
      throws IOException {
    return GraphServer.generateToken(baseUrl, username, password);
  }
}
