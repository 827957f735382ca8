/*
 * Collects client settings in an enum-keyed map and hands that map to ClientConfig on build, where
 * any setting never set falls back to its field's default. Start with forBaseUrl, chain setters
 * that each return this same builder, then call build.
 */
package oracle.pgx.config;

import java.util.EnumMap;
import java.util.Map;

import oracle.pgx.config.ClientConfig.Field;

/**
 * Collects client settings and builds a {@link ClientConfig}.
 */
public class ClientConfigBuilder {

  /**
   * One entry per field, so setting a field twice keeps the last value; ClientConfig copies this
   * map, so setter calls after build do not change a config already built.
   */
  private final Map<Field, Object> values = new EnumMap<>(Field.class);

  public static ClientConfigBuilder forBaseUrl(String baseUrl) {
    return new ClientConfigBuilder().set(Field.BASE_URL, baseUrl);
  }

  /**
   * Every public setter goes through here. A stored null, e.g. from setAccessToken(null), is
   * returned as null by ClientConfig.getValue rather than the default, because getValue checks
   * containsKey and not the value.
   */
  private ClientConfigBuilder set(Field field, Object value) {
    values.put(field, value);
    return this;
  }

  public ClientConfigBuilder setPrefetchSize(int prefetchSize) {
    return set(Field.PREFETCH_SIZE, prefetchSize);
  }

  public ClientConfigBuilder setUploadBatchSize(int uploadBatchSize) {
    return set(Field.UPLOAD_BATCH_SIZE, uploadBatchSize);
  }

  public ClientConfigBuilder setRemoteFutureTimeout(int remoteFutureTimeout) {
    return set(Field.REMOTE_FUTURE_TIMEOUT, remoteFutureTimeout);
  }

  public ClientConfigBuilder setRemoteFuturePendingRetryInterval(int interval) {
    return set(Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL, interval);
  }

  public ClientConfigBuilder setEnableCctrace(boolean enableCctrace) {
    return set(Field.ENABLE_CCTRACE, enableCctrace);
  }

  public ClientConfigBuilder setMaxClientHttpConnections(int maxConnections) {
    return set(Field.MAX_CLIENT_HTTP_CONNECTIONS, maxConnections);
  }

  public ClientConfigBuilder setClientServerInteractionMode(InteractionMode mode) {
    return set(Field.CLIENT_SERVER_INTERACTION_MODE, mode);
  }

  public ClientConfigBuilder setCreatePartitionedGraphsWithGraphBuilder(boolean value) {
    return set(Field.CREATE_PARTITIONED_GRAPHS_WITH_GRAPH_BUILDER, value);
  }

  public ClientConfigBuilder setAccessToken(String accessToken) {
    return set(Field.ACCESS_TOKEN, accessToken);
  }

  public ClientConfig build() {
    return new ClientConfig(values);
  }
}
