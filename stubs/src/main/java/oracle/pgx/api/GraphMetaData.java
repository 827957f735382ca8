// Stand-in for the in-memory graph engine: the providers and id types of a graph.
package oracle.pgx.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.pgx.common.types.IdType;
import oracle.pgx.config.PartitionedGraphConfig;
import oracle.pgx.config.PartitionedGraphConfig.Provider;

public class GraphMetaData {

  private final Map<String, VertexProviderMetaData> vertexProviders = new LinkedHashMap<>();
  private final Map<String, EdgeProviderMetaData> edgeProviders = new LinkedHashMap<>();

  GraphMetaData(PartitionedGraphConfig config) {
    for (Provider p : config.getVertexProviders()) {
      vertexProviders.put(p.name, new VertexProviderMetaData(p.name, properties(p)));
    }
    for (Provider p : config.getEdgeProviders()) {
      edgeProviders.put(p.name,
          new EdgeProviderMetaData(p.name, properties(p), p.sourceVertexProvider, p.destinationVertexProvider));
    }
  }

  private static List<PropertyMetaData> properties(Provider provider) {
    return provider.props.stream().map(p -> new PropertyMetaData(p.name, p.type)).collect(Collectors.toList());
  }

  /**
   * isPartitioned is fixed at true and getEdgeIdType at STRING, whatever the config says, unlike
   * the engine, which reports them for the loaded graph.
   */
  public boolean isPartitioned() {
    return true;
  }

  public IdType getEdgeIdType() {
    return IdType.STRING;
  }

  public Map<String, VertexProviderMetaData> getVertexProvidersMetaData() {
    return vertexProviders;
  }

  public Map<String, EdgeProviderMetaData> getEdgeProvidersMetaData() {
    return edgeProviders;
  }
}
