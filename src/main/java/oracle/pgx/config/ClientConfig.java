package oracle.pgx.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Settings of a client of the graph engine. A field that was not set has its default value.
 */
public class ClientConfig {

  /**
   * The settings and their default values.
   */
  public enum Field {
    BASE_URL(null),
    ACCESS_TOKEN(null),
    TRUSTSTORE(null),
    KEYSTORE(null),
    PREFETCH_SIZE(4096),
    UPLOAD_BATCH_SIZE(4096),
    REMOTE_FUTURE_TIMEOUT(0),
    REMOTE_FUTURE_PENDING_RETRY_INTERVAL(500),
    ENABLE_CCTRACE(false),
    MAX_CLIENT_HTTP_CONNECTIONS(2),
    CLIENT_SERVER_INTERACTION_MODE(InteractionMode.ASYNC_POLLING),
    CREATE_PARTITIONED_GRAPHS_WITH_GRAPH_BUILDER(false);

    private final Object defaultVal;

    Field(Object defaultVal) {
      this.defaultVal = defaultVal;
    }

    /**
     * The lower-case name, e.g. "base_url".
     */
    public String toKey() {
      return name().toLowerCase();
    }

    public Object getDefaultVal() {
      return defaultVal;
    }
  }

  private final Map<Field, Object> values;

  ClientConfig(Map<Field, Object> values) {
    this.values = new EnumMap<>(values);
  }

  public Object getValue(Field field) {
    return values.containsKey(field) ? values.get(field) : field.getDefaultVal();
  }

  public String getBaseUrl() {
    return (String) getValue(Field.BASE_URL);
  }

  /**
   * Null in embedded mode, where no token is needed.
   */
  public String getAccessToken() {
    return (String) getValue(Field.ACCESS_TOKEN);
  }
}
