/*
 * Carries one graph edge between JSON and Java: its id, the ids of its source and target vertices,
 * its labels and a property map. It has fluent setters, a label list created on the first add,
 * value equality over all five fields and a multi-line toString.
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
 * Edge on GVT format
 **/
@ApiModel(description = "Edge on GVT format")
@JsonTypeName("Edge")

public class Edge {
  private String id;
  private String source;
  private String target;
  private List<String> labels;
  private Map<String, Object> properties;

  public Edge id(String id) {
    this.id = id;
    return this;
  }

  /**
   * required = true only documents the field for Swagger; Jackson still accepts JSON without an id
   * and leaves it null.
   */
  @ApiModelProperty(required = true, value = "id of the edge")
  @JsonProperty("id")
  public String getId() {
    return id;
  }
  @JsonProperty("id")
  public void setId(String id) {
    this.id = id;
  }

  public Edge source(String source) {
    this.source = source;
    return this;
  }

  @ApiModelProperty(required = true, value = "id of the source vertex")
  @JsonProperty("source")
  public String getSource() {
    return source;
  }
  @JsonProperty("source")
  public void setSource(String source) {
    this.source = source;
  }

  public Edge target(String target) {
    this.target = target;
    return this;
  }

  @ApiModelProperty(required = true, value = "id of the target vertex")
  @JsonProperty("target")
  public String getTarget() {
    return target;
  }
  @JsonProperty("target")
  public void setTarget(String target) {
    this.target = target;
  }

  /**
   * Stores the caller's list itself, so later addLabelsItem calls write into it; a list from
   * List.of then throws UnsupportedOperationException on add.
   */
  public Edge labels(List<String> labels) {
    this.labels = labels;
    return this;
  }

  @ApiModelProperty(value = "labels of the edge")
  @JsonProperty("labels")
  public List<String> getLabels() {
    return labels;
  }
  @JsonProperty("labels")
  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  public Edge addLabelsItem(String labelsItem) {
    // Creates the list only when none is set, so adding the first label works on a fresh edge.
    if (this.labels == null) {
      this.labels = new ArrayList<String>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  public Edge properties(Map<String, Object> properties) {
    this.properties = properties;
    return this;
  }

  @ApiModelProperty(value = "property names and values of the edge")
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Edge edge = (Edge) o;
    // All five fields take part; labels compare in order and properties by entries, using each
    // value's own equals.
    return Objects.equals(this.id, edge.id) &&
        Objects.equals(this.source, edge.source) &&
        Objects.equals(this.target, edge.target) &&
        Objects.equals(this.labels, edge.labels) &&
        Objects.equals(this.properties, edge.properties);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals; since all are mutable, changing one after the edge is in a
    // hash set or is a map key hides it from later lookups.
    return Objects.hash(id, source, target, labels, properties);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Edge {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    target: ").append(toIndentedString(target)).append("\n");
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
    // A null field prints as the text null.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first, so a value whose text is "a\nb" prints as "a\n    b"
    // under its field.
    return o.toString().replace("\n", "\n    ");
  }
}
