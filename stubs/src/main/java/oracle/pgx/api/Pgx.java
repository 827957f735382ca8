// Stand-in for the in-memory graph engine: the entry point that hands out the embedded instance
// or a remote one. A remote instance checks its token once with GET <baseUrl>/version and then
// serves sessions from the engine in this JVM.
package oracle.pgx.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import oracle.pgx.common.util.Constants;
import oracle.pgx.config.ClientConfig;
import oracle.pgx.realm.client.RealmClient;

public final class Pgx {

  private static final ServerInstance EMBEDDED = new ServerInstance(null);

  private Pgx() {
  }

  public static ServerInstance getInstance(ClientConfig config) {
    return connect(config.getBaseUrl(), config.getAccessToken());
  }

  public static ServerInstance getInstance(ClientConfig config, RealmClient realmClient) {
    return connect(config.getBaseUrl(), realmClient.getToken());
  }

  /**
   * A null or empty baseUrl gives the embedded instance.
   */
  public static ServerInstance getInstance(String baseUrl, RealmClient realmClient) {
    return connect(baseUrl, realmClient == null ? null : realmClient.getToken());
  }

  /**
   * A server answer other than 2xx throws IllegalStateException with its status and body.
   */
  private static ServerInstance connect(String baseUrl, String token) {
    if (baseUrl == null || baseUrl.isEmpty()) {
      return EMBEDDED;
    }
    String url = baseUrl.replaceAll("/+$", "") + "/version";
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
    if (token != null) {
      request.header(Constants.AUTHORIZATION_HEADER_NAME, Constants.BEARER_PREFIX + token);
    }
    try {
      HttpResponse<String> response =
          HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() / 100 != 2) {
        throw new IllegalStateException("GET " + url + " failed: " + response.statusCode() + " " + response.body());
      }
    } catch (IOException e) {
      throw new UncheckedIOException("cannot reach " + url, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("interrupted while reaching " + url, e);
    }
    return new ServerInstance(baseUrl);
  }
}
