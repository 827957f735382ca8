// Stand-in for the in-memory graph engine: a vertex provider.
package oracle.pgx.api;

import java.util.List;

public class VertexProviderMetaData extends ProviderMetaData {

  VertexProviderMetaData(String name, List<PropertyMetaData> properties) {
    super(name, properties);
  }
}
