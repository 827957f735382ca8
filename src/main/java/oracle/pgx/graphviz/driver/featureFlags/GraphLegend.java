/*
 * Two optional legend switches, for vertices and edges; setters return this for chaining, and
 * unset flags read as null.
 */
package oracle.pgx.graphviz.driver.featureFlags;

public class GraphLegend {
  private Boolean vertices;
  private Boolean edges;

  public Boolean getVertices() {
    return vertices;
  }

  public GraphLegend setVertices(Boolean vertices) {
    this.vertices = vertices;

    return this;
  }

  public Boolean getEdges() {
    return edges;
  }

  public GraphLegend setEdges(Boolean edges) {
    this.edges = edges;

    return this;
  }
}
