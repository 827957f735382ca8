/*
 * Describes one kind of edge in a graph schema as a bean that Jackson serializes and Swagger
 * documents. It holds four list fields. Each can be set through a chaining method that returns
 * this, through a getter and setter pair that Jackson maps to the JSON name, or through an add
 * method that builds the list on first use. Lists handed in are stored as given, not copied.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of edge in a graph schema: its labels, properties and the labels of its endpoints
 **/
@ApiModel(description = "A kind of edge in a graph schema: its labels, properties and the labels of its endpoints")
@JsonTypeName("SchemaEdge")

public class SchemaEdge {
  /**
   * Each list stays null until a setter, a chaining method or an add method assigns it.
   */
  private List<String> labels;
  private List<PropertySchema> properties;
  private List<String> sourceVertexLabels;
  private List<String> targetVertexLabels;

  /**
   * Keeps the caller's list itself, so later changes the caller makes show here, and addLabelsItem
   * appends into that same list.
   */
  public SchemaEdge labels(List<String> labels) {
    this.labels = labels;
    return this;
  }

  @ApiModelProperty(value = "labels of the edges")
  @JsonProperty("labels")
  public List<String> getLabels() {
    return labels;
  }
  @JsonProperty("labels")
  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  /**
   * Allocates an ArrayList only while the field is null, so the first call on a fresh edge yields
   * a one-element list; on a list passed in earlier, the item goes into that list.
   */
  public SchemaEdge addLabelsItem(String labelsItem) {
    if (this.labels == null) {
      this.labels = new ArrayList<String>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  public SchemaEdge properties(List<PropertySchema> properties) {
    this.properties = properties;
    return this;
  }

  @ApiModelProperty(value = "properties of the edges")
  @JsonProperty("properties")
  public List<PropertySchema> getProperties() {
    return properties;
  }
  @JsonProperty("properties")
  public void setProperties(List<PropertySchema> properties) {
    this.properties = properties;
  }

  public SchemaEdge addPropertiesItem(PropertySchema propertiesItem) {
    if (this.properties == null) {
      this.properties = new ArrayList<PropertySchema>();
    }
    this.properties.add(propertiesItem);
    return this;
  }

  /**
   * Labels of the vertices the edges start from, kept apart from targetVertexLabels; both follow
   * the same null-until-set rule.
   */
  public SchemaEdge sourceVertexLabels(List<String> sourceVertexLabels) {
    this.sourceVertexLabels = sourceVertexLabels;
    return this;
  }

  @ApiModelProperty(value = "labels of the source vertices")
  @JsonProperty("sourceVertexLabels")
  public List<String> getSourceVertexLabels() {
    return sourceVertexLabels;
  }
  @JsonProperty("sourceVertexLabels")
  public void setSourceVertexLabels(List<String> sourceVertexLabels) {
    this.sourceVertexLabels = sourceVertexLabels;
  }

  public SchemaEdge addSourceVertexLabelsItem(String sourceVertexLabelsItem) {
    if (this.sourceVertexLabels == null) {
      this.sourceVertexLabels = new ArrayList<String>();
    }
    this.sourceVertexLabels.add(sourceVertexLabelsItem);
    return this;
  }

  public SchemaEdge targetVertexLabels(List<String> targetVertexLabels) {
    this.targetVertexLabels = targetVertexLabels;
    return this;
  }

  @ApiModelProperty(value = "labels of the target vertices")
  @JsonProperty("targetVertexLabels")
  public List<String> getTargetVertexLabels() {
    return targetVertexLabels;
  }
  @JsonProperty("targetVertexLabels")
  public void setTargetVertexLabels(List<String> targetVertexLabels) {
    this.targetVertexLabels = targetVertexLabels;
  }

  /**
   * The list is not checked for the item, so adding the same label twice stores it twice.
   */
  public SchemaEdge addTargetVertexLabelsItem(String targetVertexLabelsItem) {
    if (this.targetVertexLabels == null) {
      this.targetVertexLabels = new ArrayList<String>();
    }
    this.targetVertexLabels.add(targetVertexLabelsItem);
    return this;
  }
}
