/*
 * Describes a graph's state together with the label and property names found in it, held as four
 * string lists next to a GraphState value. Every field starts null. The fluent methods, the
 * Jackson accessors and the add and remove helpers set or change the fields, and each add helper
 * allocates its list on first use. equals, hashCode and toString cover all five fields in the same
 * order.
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
 * Object to describe general information of the graph
 **/
@ApiModel(description = "Object to describe general information of the graph")
@JsonTypeName("GraphInformation")

public class GraphInformation {
  /**
   * Marked required only in the API documentation. Nothing here rejects null, so an instance built
   * without state or setState carries a null state.
   */
  private GraphState state;
  /**
   * All four name lists start null rather than empty, so readers must handle null as well as an
   * empty list.
   */
  private List<String> vertexLabels;
  private List<String> edgeLabels;
  private List<String> vertexProperties;
  private List<String> edgeProperties;

  public GraphInformation state(GraphState state) {
    this.state = state;
    return this;
  }

  
  @ApiModelProperty(required = true, value = "")
  @JsonProperty("state")
  public GraphState getState() {
    return state;
  }
  @JsonProperty("state")
  public void setState(GraphState state) {
    this.state = state;
  }

  /**
   * Stores the given reference, so later add or remove calls on this object change that
   * caller-supplied list.
   */
  public GraphInformation vertexLabels(List<String> vertexLabels) {
    this.vertexLabels = vertexLabels;
    return this;
  }

  
  @ApiModelProperty(example = "[\"EMPLOYEE\",\"COUNTRY\",\"CITY\"]", value = "String array with the vertex labels in the graph")
  @JsonProperty("vertexLabels")
  public List<String> getVertexLabels() {
    return vertexLabels;
  }
  @JsonProperty("vertexLabels")
  public void setVertexLabels(List<String> vertexLabels) {
    this.vertexLabels = vertexLabels;
  }

  /**
   * The first call on a new instance allocates the list. For example, adding "EMPLOYEE" and then
   * "CITY" yields [EMPLOYEE, CITY]. Duplicates are kept.
   */
  public GraphInformation addVertexLabelsItem(String vertexLabelsItem) {
    if (this.vertexLabels == null) {
      this.vertexLabels = new ArrayList<String>();
    }
    this.vertexLabels.add(vertexLabelsItem);
    return this;
  }

  /**
   * Removes one matching entry only: with [EMPLOYEE, CITY, EMPLOYEE], removing EMPLOYEE leaves
   * [CITY, EMPLOYEE]. A null argument or a null list is ignored.
   */
  public GraphInformation removeVertexLabelsItem(String vertexLabelsItem) {
    if (vertexLabelsItem != null && this.vertexLabels != null) {
      this.vertexLabels.remove(vertexLabelsItem);
    }
    return this;
  }

  public GraphInformation edgeLabels(List<String> edgeLabels) {
    this.edgeLabels = edgeLabels;
    return this;
  }

  
  @ApiModelProperty(example = "[\"WORKS_FOR\",\"WORKS_IN\"]", value = "String array with the edge labels in the graph")
  @JsonProperty("edgeLabels")
  public List<String> getEdgeLabels() {
    return edgeLabels;
  }
  @JsonProperty("edgeLabels")
  public void setEdgeLabels(List<String> edgeLabels) {
    this.edgeLabels = edgeLabels;
  }

  /**
   * Same lazy allocation as addVertexLabelsItem, applied to the edge label list.
   */
  public GraphInformation addEdgeLabelsItem(String edgeLabelsItem) {
    if (this.edgeLabels == null) {
      this.edgeLabels = new ArrayList<String>();
    }
    this.edgeLabels.add(edgeLabelsItem);
    return this;
  }

  public GraphInformation removeEdgeLabelsItem(String edgeLabelsItem) {
    if (edgeLabelsItem != null && this.edgeLabels != null) {
      this.edgeLabels.remove(edgeLabelsItem);
    }
    return this;
  }

  public GraphInformation vertexProperties(List<String> vertexProperties) {
    this.vertexProperties = vertexProperties;
    return this;
  }

  
  @ApiModelProperty(example = "[\"NAME\",\"AGE\",\"EMAIL\"]", value = "String array with the vertex properties in the graph")
  @JsonProperty("vertexProperties")
  public List<String> getVertexProperties() {
    return vertexProperties;
  }
  @JsonProperty("vertexProperties")
  public void setVertexProperties(List<String> vertexProperties) {
    this.vertexProperties = vertexProperties;
  }

  /**
   * Appends in call order, so the list keeps property names in the order they were added.
   */
  public GraphInformation addVertexPropertiesItem(String vertexPropertiesItem) {
    if (this.vertexProperties == null) {
      this.vertexProperties = new ArrayList<String>();
    }
    this.vertexProperties.add(vertexPropertiesItem);
    return this;
  }

  public GraphInformation removeVertexPropertiesItem(String vertexPropertiesItem) {
    if (vertexPropertiesItem != null && this.vertexProperties != null) {
      this.vertexProperties.remove(vertexPropertiesItem);
    }
    return this;
  }

  public GraphInformation edgeProperties(List<String> edgeProperties) {
    this.edgeProperties = edgeProperties;
    return this;
  }

  
  @ApiModelProperty(example = "[\"AMOUNT\"]", value = "String array with the edge properties in the graph")
  @JsonProperty("edgeProperties")
  public List<String> getEdgeProperties() {
    return edgeProperties;
  }
  @JsonProperty("edgeProperties")
  public void setEdgeProperties(List<String> edgeProperties) {
    this.edgeProperties = edgeProperties;
  }

  /**
   * Lazily creates the edge property list, then appends, keeping duplicates.
   */
  public GraphInformation addEdgePropertiesItem(String edgePropertiesItem) {
    if (this.edgeProperties == null) {
      this.edgeProperties = new ArrayList<String>();
    }
    this.edgeProperties.add(edgePropertiesItem);
    return this;
  }

  public GraphInformation removeEdgePropertiesItem(String edgePropertiesItem) {
    if (edgePropertiesItem != null && this.edgeProperties != null) {
      this.edgeProperties.remove(edgePropertiesItem);
    }
    return this;
  }


  /**
   * A null list and an empty list differ here. An instance where addEdgeLabelsItem ran and
   * removeEdgeLabelsItem then emptied the list does not equal a new instance.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GraphInformation graphInformation = (GraphInformation) o;
    return Objects.equals(this.state, graphInformation.state) &&
        Objects.equals(this.vertexLabels, graphInformation.vertexLabels) &&
        Objects.equals(this.edgeLabels, graphInformation.edgeLabels) &&
        Objects.equals(this.vertexProperties, graphInformation.vertexProperties) &&
        Objects.equals(this.edgeProperties, graphInformation.edgeProperties);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, in the same order, so equal objects hash alike.
    return Objects.hash(state, vertexLabels, edgeLabels, vertexProperties, edgeProperties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GraphInformation {\n");
    
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    vertexLabels: ").append(toIndentedString(vertexLabels)).append("\n");
    sb.append("    edgeLabels: ").append(toIndentedString(edgeLabels)).append("\n");
    sb.append("    vertexProperties: ").append(toIndentedString(vertexProperties)).append("\n");
    sb.append("    edgeProperties: ").append(toIndentedString(edgeProperties)).append("\n");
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
    // For example "a\nb" becomes "a\n    b", keeping nested multi-line values aligned. A null
    // field prints as null.
    return o.toString().replace("\n", "\n    ");
  }
}
