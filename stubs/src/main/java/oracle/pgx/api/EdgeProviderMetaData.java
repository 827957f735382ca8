// Stand-in for the in-memory graph engine: an edge provider; its name is its label.
package oracle.pgx.api;

import java.util.List;
import java.util.Set;

public class EdgeProviderMetaData {

  private final String name;
  private final List<PropertyMetaData> properties;
  private final String sourceVertexProviderName;
  private final String destinationVertexProviderName;

  EdgeProviderMetaData(String name, List<PropertyMetaData> properties, String sourceVertexProviderName,
      String destinationVertexProviderName) {
    this.name = name;
    this.properties = properties;
    this.sourceVertexProviderName = sourceVertexProviderName;
    this.destinationVertexProviderName = destinationVertexProviderName;
  }

  public String getName() {
    return name;
  }

  public Set<String> getLabels() {
    return Set.of(name);
  }

  public List<PropertyMetaData> getProperties() {
    return properties;
  }

  public String getSourceVertexProviderName() {
    return sourceVertexProviderName;
  }

  public String getDestinationVertexProviderName() {
    return destinationVertexProviderName;
  }
}
