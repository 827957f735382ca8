// Stand-in for the in-memory graph engine: an edge property of a graph.
package oracle.pgx.api;

import oracle.pgx.common.types.PropertyType;

public class EdgeProperty {

  private final PropertyType type;

  EdgeProperty(PropertyType type) {
    this.type = type;
  }

  public PropertyType getType() {
    return type;
  }
}
