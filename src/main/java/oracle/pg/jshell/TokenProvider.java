/*
 * Abstracts token retrieval from a base URL and credentials so callers can swap the mechanism.
 */
package oracle.pg.jshell;

import java.io.IOException;

import oracle.pg.rdbms.internal.onprem.TokenResponse;

public interface TokenProvider {

  /**
   * Generates token
   *
   * @return generated token
   */
  TokenResponse getToken(String baseUrl, String username, char[] password) throws IOException;
}
