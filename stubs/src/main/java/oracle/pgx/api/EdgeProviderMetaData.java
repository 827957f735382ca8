// Stand-in for the in-memory graph engine: an edge provider and the vertex providers it joins.
package oracle.pgx.api;

import java.util.List;

public class EdgeProviderMetaData extends ProviderMetaData {

  private final String sourceVertexProviderName;
  private final String destinationVertexProviderName;

  EdgeProviderMetaData(String name, List<PropertyMetaData> properties, String sourceVertexProviderName,
      String destinationVertexProviderName) {
    super(name, properties);
    this.sourceVertexProviderName = sourceVertexProviderName;
    this.destinationVertexProviderName = destinationVertexProviderName;
  }

  public String getSourceVertexProviderName() {
    return sourceVertexProviderName;
  }

  public String getDestinationVertexProviderName() {
    return destinationVertexProviderName;
  }
}
