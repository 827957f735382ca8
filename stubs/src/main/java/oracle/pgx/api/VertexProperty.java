// Stand-in for the in-memory graph engine: a vertex property of a graph.
package oracle.pgx.api;

import oracle.pgx.common.types.PropertyType;

public class VertexProperty {

  private final PropertyType type;

  VertexProperty(PropertyType type) {
    this.type = type;
  }

  public PropertyType getType() {
    return type;
  }
}
