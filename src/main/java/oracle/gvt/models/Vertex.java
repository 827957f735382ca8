/*
 * Carries one vertex of a result in the GVT JSON format: a string id, a label list and a map of
 * property names to values. Fields are set through chaining methods or Jackson setters. Equality
 * and hashing cover all three fields, and toString prints them as an indented block.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Vertex on GVT format
 **/
@ApiModel(description = "Vertex on GVT format")
@JsonTypeName("Vertex")

public class Vertex {
  private String id;
  private List<String> labels;
  private Map<String, Object> properties;

  public Vertex id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Marked required only in the API description; setId and id accept null.
   */
  @ApiModelProperty(required = true, value = "id of the vertex")
  @JsonProperty("id")
  public String getId() {
    return id;
  }
  @JsonProperty("id")
  public void setId(String id) {
    this.id = id;
  }

  public Vertex labels(List<String> labels) {
    this.labels = labels;
    return this;
  }

  @ApiModelProperty(value = "labels of the vertex")
  @JsonProperty("labels")
  public List<String> getLabels() {
    return labels;
  }
  @JsonProperty("labels")
  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  public Vertex addLabelsItem(String labelsItem) {
    if (this.labels == null) {
      this.labels = new ArrayList<String>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  /**
   * Values are plain Objects, so the JSON written for each depends on its runtime type.
   */
  public Vertex properties(Map<String, Object> properties) {
    this.properties = properties;
    return this;
  }

  @ApiModelProperty(value = "property names and values of the vertex")
  @JsonProperty("properties")
  public Map<String, Object> getProperties() {
    return properties;
  }
  @JsonProperty("properties")
  public void setProperties(Map<String, Object> properties) {
    this.properties = properties;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so a subclass instance never equals a plain Vertex, which
    // keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Vertex vertex = (Vertex) o;
    return Objects.equals(this.id, vertex.id) &&
        Objects.equals(this.labels, vertex.labels) &&
        Objects.equals(this.properties, vertex.properties);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, so equal vertices give equal hash codes;
    // changing a field while the vertex sits in a hash set changes its hash.
    return Objects.hash(id, labels, properties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Vertex {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    labels: ").append(toIndentedString(labels)).append("\n");
    sb.append("    properties: ").append(toIndentedString(properties)).append("\n");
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
    // For example, a value printing as "a\nb" becomes "a\n    b", so continuation lines line up
    // under the field.
    return o.toString().replace("\n", "\n    ");
  }
}
