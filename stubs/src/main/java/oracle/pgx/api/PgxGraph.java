// Stand-in for the in-memory graph engine: a loaded graph, its metadata and its queries.
package oracle.pgx.api;

import java.util.Map;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.common.types.IdStrategy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.PartitionedGraphConfig;
import oracle.pgx.config.PartitionedGraphConfig.Prop;
import oracle.pgx.config.PartitionedGraphConfig.Provider;

public class PgxGraph {

  private final InMemoryGraph data;
  private final PartitionedGraphConfig config;

  PgxGraph(InMemoryGraph data, PartitionedGraphConfig config) {
    this.data = data;
    this.config = config;
  }

  public String getName() {
    return data.getName();
  }

  public IdType getVertexIdType() {
    return IdType.STRING;
  }

  public IdStrategy getEdgeIdStrategy() {
    return IdStrategy.PARTITIONED_IDS;
  }

  public GraphMetaData getMetaData() {
    return new GraphMetaData(config);
  }

  public GraphConfig getConfig() {
    return config;
  }

  public InMemoryGraph getData() {
    return data;
  }

  /**
   * Parses the query now; it runs on this graph whatever graph its text names.
   */
  public PgxPreparedStatement preparePgql(String query) throws PgqlException {
    return new PgxPreparedStatement(this, Pgql.parse(query));
  }

  public PgqlResultSet queryPgql(String query) throws PgqlException {
    return new PgqlResultSet(PgqlEvaluator.evaluate(query, data, Map.of()));
  }

  /**
   * The type of the first vertex provider property of that name; null when there is none.
   */
  public VertexProperty getVertexProperty(String name) {
    PropertyType type = propertyType(config.getVertexProviders(), name);
    return type == null ? null : new VertexProperty(type);
  }

  public EdgeProperty getEdgeProperty(String name) {
    PropertyType type = propertyType(config.getEdgeProviders(), name);
    return type == null ? null : new EdgeProperty(type);
  }

  private static PropertyType propertyType(Iterable<Provider> providers, String name) {
    for (Provider provider : providers) {
      for (Prop prop : provider.props) {
        if (prop.name.equals(name)) {
          return prop.type;
        }
      }
    }
    return null;
  }

  public GraphExpander expandGraph() {
    return new GraphExpander(this);
  }
}
