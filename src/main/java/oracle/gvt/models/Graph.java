/*
 * Carries a graph result as lists of Edge and Vertex objects plus metadata: a result count, owner
 * and name strings, a last-result-set flag and two optional lists of ID column names. Each list
 * has a fluent setter, a Jackson-annotated getter and setter, and add and remove helpers that
 * change the stored list in place. Nothing here keeps numResults in step with the sizes of edges
 * or vertices, so callers set it separately. equals, hashCode and toString each cover all eight
 * fields.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Object to describe the Graph on GVT format
 **/
@ApiModel(description = "Object to describe the Graph on GVT format")
@JsonTypeName("Graph")

public class Graph {
  /**
   * edges and vertices start as empty lists, so a new Graph can be filled with addEdgesItem or
   * addVerticesItem directly, and JSON that omits them leaves them empty.
   */
  private List<Edge> edges = new ArrayList<Edge>();
  private List<Vertex> vertices = new ArrayList<Vertex>();
  /**
   * numResults, graphOwner, graphName and isLastResultSet start null. The required = true on their
   * getter annotations is Swagger documentation only and is not checked when Jackson reads JSON.
   */
  private Integer numResults;
  private String graphOwner;
  private String graphName;
  private Boolean isLastResultSet;
  /**
   * Unlike edges and vertices, these two lists start null, so toString prints null for them until
   * a setter or add method runs.
   */
  private List<String> vertexIdColumnNames;
  private List<String> edgeIdColumnNames;

  /**
   * Stores the passed list itself, so a caller that keeps and mutates that list also changes this
   * Graph.
   */
  public Graph edges(List<Edge> edges) {
    this.edges = edges;
    return this;
  }

  
  @ApiModelProperty(required = true, value = "array with the edges")
  @JsonProperty("edges")
  public List<Edge> getEdges() {
    return edges;
  }
  @JsonProperty("edges")
  public void setEdges(List<Edge> edges) {
    this.edges = edges;
  }

  /**
   * Allocates a new ArrayList only when edges is null, for example after setEdges(null), and then
   * appends. The same Edge can be added twice.
   */
  public Graph addEdgesItem(Edge edgesItem) {
    if (this.edges == null) {
      this.edges = new ArrayList<Edge>();
    }
    this.edges.add(edgesItem);
    return this;
  }

  /**
   * List.remove finds the first element equal to edgesItem under Edge's equals and removes only
   * that one. A null item or a null list is ignored.
   */
  public Graph removeEdgesItem(Edge edgesItem) {
    if (edgesItem != null && this.edges != null) {
      this.edges.remove(edgesItem);
    }
    return this;
  }

  public Graph vertices(List<Vertex> vertices) {
    this.vertices = vertices;
    return this;
  }

  
  @ApiModelProperty(required = true, value = "array with the vertices")
  @JsonProperty("vertices")
  public List<Vertex> getVertices() {
    return vertices;
  }
  @JsonProperty("vertices")
  public void setVertices(List<Vertex> vertices) {
    this.vertices = vertices;
  }

  public Graph addVerticesItem(Vertex verticesItem) {
    if (this.vertices == null) {
      this.vertices = new ArrayList<Vertex>();
    }
    this.vertices.add(verticesItem);
    return this;
  }

  /**
   * Same rule as removeEdgesItem, with matching decided by Vertex's equals.
   */
  public Graph removeVerticesItem(Vertex verticesItem) {
    if (verticesItem != null && this.vertices != null) {
      this.vertices.remove(verticesItem);
    }
    return this;
  }

  public Graph numResults(Integer numResults) {
    this.numResults = numResults;
    return this;
  }

  
  @ApiModelProperty(required = true, value = "number of results that the graph contains")
  @JsonProperty("numResults")
  public Integer getNumResults() {
    return numResults;
  }
  @JsonProperty("numResults")
  public void setNumResults(Integer numResults) {
    this.numResults = numResults;
  }

  public Graph graphOwner(String graphOwner) {
    this.graphOwner = graphOwner;
    return this;
  }

  
  @ApiModelProperty(value = "username that owns the graph")
  @JsonProperty("graphOwner")
  public String getGraphOwner() {
    return graphOwner;
  }
  @JsonProperty("graphOwner")
  public void setGraphOwner(String graphOwner) {
    this.graphOwner = graphOwner;
  }

  public Graph graphName(String graphName) {
    this.graphName = graphName;
    return this;
  }

  
  @ApiModelProperty(value = "name of the graph")
  @JsonProperty("graphName")
  public String getGraphName() {
    return graphName;
  }
  @JsonProperty("graphName")
  public void setGraphName(String graphName) {
    this.graphName = graphName;
  }

  public Graph isLastResultSet(Boolean isLastResultSet) {
    this.isLastResultSet = isLastResultSet;
    return this;
  }

  
  /**
   * The JSON key is isLastResultSet even though the accessor is named getIsLastResultSet. The
   * annotations on both accessors read and write under that one key.
   */
  @ApiModelProperty(value = "flag to know if already reached last result")
  @JsonProperty("isLastResultSet")
  public Boolean getIsLastResultSet() {
    return isLastResultSet;
  }
  @JsonProperty("isLastResultSet")
  public void setIsLastResultSet(Boolean isLastResultSet) {
    this.isLastResultSet = isLastResultSet;
  }

  public Graph vertexIdColumnNames(List<String> vertexIdColumnNames) {
    this.vertexIdColumnNames = vertexIdColumnNames;
    return this;
  }

  @ApiModelProperty(required = false, value = "Array of column names for vertex IDs")
  @JsonProperty("vertexIdColumnNames")
  public List<String> getVertexIdColumnNames() {
    return vertexIdColumnNames;
  }

  @JsonProperty("vertexIdColumnNames")
  public void setVertexIdColumnNames(List<String> vertexIdColumnNames) {
    this.vertexIdColumnNames = vertexIdColumnNames;
  }

  /**
   * Because this list starts null, the first call on a new Graph is the one that allocates it.
   */
  public Graph addVertexIdColumnNamesItem(String vertexIdColumnNamesItem) {
    if (this.vertexIdColumnNames == null) {
      this.vertexIdColumnNames = new ArrayList<String>();
    }
    this.vertexIdColumnNames.add(vertexIdColumnNamesItem);
    return this;
  }

  public Graph removeVertexIdColumnNamesItem(String vertexIdColumnNamesItem) {
    if (vertexIdColumnNamesItem != null && this.vertexIdColumnNames != null) {
      this.vertexIdColumnNames.remove(vertexIdColumnNamesItem);
    }
    return this;
  }

  public Graph edgeIdColumnNames(List<String> edgeIdColumnNames) {
    this.edgeIdColumnNames = edgeIdColumnNames;
    return this;
  }

  @ApiModelProperty(required = false, value = "Array of column names for edge IDs")
  @JsonProperty("edgeIdColumnNames")
  public List<String> getEdgeIdColumnNames() {
    return edgeIdColumnNames;
  }

  @JsonProperty("edgeIdColumnNames")
  public void setEdgeIdColumnNames(List<String> edgeIdColumnNames) {
    this.edgeIdColumnNames = edgeIdColumnNames;
  }

  public Graph addEdgeIdColumnNamesItem(String edgeIdColumnNamesItem) {
    if (this.edgeIdColumnNames == null) {
      this.edgeIdColumnNames = new ArrayList<String>();
    }
    this.edgeIdColumnNames.add(edgeIdColumnNamesItem);
    return this;
  }

  public Graph removeEdgeIdColumnNamesItem(String edgeIdColumnNamesItem) {
    if (edgeIdColumnNamesItem != null && this.edgeIdColumnNames != null) {
      this.edgeIdColumnNames.remove(edgeIdColumnNamesItem);
    }
    return this;
  }

  /**
   * The getClass comparison means a subclass instance never equals a plain Graph. Lists compare
   * element by element in order, so the same vertices in a different order make two graphs
   * unequal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Graph graph = (Graph) o;
    return Objects.equals(this.edges, graph.edges) &&
        Objects.equals(this.vertices, graph.vertices) &&
        Objects.equals(this.numResults, graph.numResults) &&
        Objects.equals(this.graphOwner, graph.graphOwner) &&
        Objects.equals(this.graphName, graph.graphName) &&
        Objects.equals(this.isLastResultSet, graph.isLastResultSet) &&
        Objects.equals(this.vertexIdColumnNames, graph.vertexIdColumnNames) &&
        Objects.equals(this.edgeIdColumnNames, graph.edgeIdColumnNames);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal graphs get equal hash codes.
    // Changing a list after the Graph is stored in a hash set changes its hash.
    return Objects.hash(edges, vertices, numResults, graphOwner, graphName, isLastResultSet,
        vertexIdColumnNames, edgeIdColumnNames);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Graph {\n");
    
    sb.append("    edges: ").append(toIndentedString(edges)).append("\n");
    sb.append("    vertices: ").append(toIndentedString(vertices)).append("\n");
    sb.append("    numResults: ").append(toIndentedString(numResults)).append("\n");
    sb.append("    graphOwner: ").append(toIndentedString(graphOwner)).append("\n");
    sb.append("    graphName: ").append(toIndentedString(graphName)).append("\n");
    sb.append("    isLastResultSet: ").append(toIndentedString(isLastResultSet)).append("\n");
    sb.append("    vertexIdColumnNames: ").append(toIndentedString(vertexIdColumnNames)).append("\n");
    sb.append("    edgeIdColumnNames: ").append(toIndentedString(edgeIdColumnNames)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a vertex whose text spans lines stays
    // under the vertices entry. A null value prints as the text null.
    return o.toString().replace("\n", "\n    ");
  }
}
