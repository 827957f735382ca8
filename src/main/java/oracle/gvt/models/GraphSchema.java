/*
 * Lists the vertex and edge kinds of a graph as two lists bound to the JSON keys "vertices" and
 * "edges", which can be set whole or grown one item at a time.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema of a graph: its kinds of vertices and edges
 **/
@ApiModel(description = "Schema of a graph: its kinds of vertices and edges")
@JsonTypeName("GraphSchema")

public class GraphSchema {
  /**
   * Both lists stay null until set or until the first add.
   */
  private List<SchemaVertex> vertices;
  private List<SchemaEdge> edges;

  /**
   * Stores the caller's list, so later adds go into that same list.
   */
  public GraphSchema vertices(List<SchemaVertex> vertices) {
    this.vertices = vertices;
    return this;
  }

  @ApiModelProperty(value = "kinds of vertices")
  @JsonProperty("vertices")
  public List<SchemaVertex> getVertices() {
    return vertices;
  }
  @JsonProperty("vertices")
  public void setVertices(List<SchemaVertex> vertices) {
    this.vertices = vertices;
  }

  public GraphSchema addVerticesItem(SchemaVertex verticesItem) {
    // Starts an ArrayList on the first add, so the add methods work on a new schema; the edges
    // list follows the same rule.
    if (this.vertices == null) {
      this.vertices = new ArrayList<SchemaVertex>();
    }
    this.vertices.add(verticesItem);
    return this;
  }

  public GraphSchema edges(List<SchemaEdge> edges) {
    this.edges = edges;
    return this;
  }

  @ApiModelProperty(value = "kinds of edges")
  @JsonProperty("edges")
  public List<SchemaEdge> getEdges() {
    return edges;
  }
  @JsonProperty("edges")
  public void setEdges(List<SchemaEdge> edges) {
    this.edges = edges;
  }

  public GraphSchema addEdgesItem(SchemaEdge edgesItem) {
    if (this.edges == null) {
      this.edges = new ArrayList<SchemaEdge>();
    }
    this.edges.add(edgesItem);
    return this;
  }
}
