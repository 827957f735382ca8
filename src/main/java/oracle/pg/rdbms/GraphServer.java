/*
 * Static helpers that read this build's version.properties, add its distribution and version to a
 * server instance's version display, and log in to a graph server for a token through a
 * short-lived HTTP client.
 */
package oracle.pg.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import oracle.pg.rdbms.internal.onprem.GraphServerClient;
import oracle.pg.rdbms.internal.onprem.TokenResponse;
import oracle.pgx.api.ServerInstance;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;

/**
 * Product version and graph server login.
 */
public final class GraphServer {

  private GraphServer() {}

  /**
   * The properties {@code distribution} and {@code sombrero_version} of this build.
   */
  public static Properties getProductVersion() {
    Properties properties = new Properties();
    // The resource name is relative, so it is looked up next to this class, in oracle/pg/rdbms.
    try (InputStream in = GraphServer.class.getResourceAsStream("version.properties")) {
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return properties;
  }

  public static TokenResponse generateToken(String baseUrl, String username, char[] password)
      throws IOException {
    // The client lives only for this call and is closed once getToken returns or throws.
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      return new GraphServerClient(httpClient).getToken(baseUrl, username, password);
    }
  }

  /**
   * Adds this build's distribution and version to the instance's version display fields.
   */
  public static ServerInstance addVersionInfo(ServerInstance instance) {
    // Reads the file again on every call; the distribution becomes the map key and the version its
    // value.
    Properties properties = getProductVersion();
    instance.getVersion().getDisplayFields()
        .put(properties.getProperty("distribution"), properties.getProperty("sombrero_version"));
    return instance;
  }
}
