/*
 * Value pair of schema and graph name, equal and hashed by both parts; either part may be null,
 * which Objects.equals and Objects.hash accept.
 */
package oracle.pgx.graphviz.driver;

import java.util.Objects;

public class GraphName {
  private final String schema;
  private final String graphName;

  public GraphName(String schema, String graphName) {
    this.schema = schema;
    this.graphName = graphName;
  }

  public String getSchema() {
    return schema;
  }

  public String getGraphName() {
    return graphName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GraphName other && Objects.equals(schema, other.schema)
        && Objects.equals(graphName, other.graphName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(schema, graphName);
  }

  @Override
  public String toString() {
    // A null part prints as "null", e.g. "null.G".
    return schema + "." + graphName;
  }
}
