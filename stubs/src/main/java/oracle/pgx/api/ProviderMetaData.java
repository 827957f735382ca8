// Stand-in for the in-memory graph engine: a vertex or edge provider; its name is its label.
package oracle.pgx.api;

import java.util.List;
import java.util.Set;

public abstract class ProviderMetaData {

  private final String name;
  private final List<PropertyMetaData> properties;

  ProviderMetaData(String name, List<PropertyMetaData> properties) {
    this.name = name;
    this.properties = properties;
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
}
