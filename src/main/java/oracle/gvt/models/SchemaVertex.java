/*
 * Describes one kind of vertex in a graph schema as a bean that Jackson serializes and Swagger
 * documents. It holds a label list and a property-schema list. Each can be set through a chaining
 * method that returns this, through a getter and setter that Jackson maps to the JSON name, or
 * through an add method that creates the list on first use.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of vertex in a graph schema: its labels and properties
 **/
@ApiModel(description = "A kind of vertex in a graph schema: its labels and properties")
@JsonTypeName("SchemaVertex")

public class SchemaVertex {
  private List<String> labels;
  private List<PropertySchema> properties;

  public SchemaVertex labels(List<String> labels) {
    this.labels = labels;
    return this;
  }

  @ApiModelProperty(value = "labels of the vertices")
  @JsonProperty("labels")
  public List<String> getLabels() {
    return labels;
  }
  @JsonProperty("labels")
  public void setLabels(List<String> labels) {
    this.labels = labels;
  }

  public SchemaVertex addLabelsItem(String labelsItem) {
    if (this.labels == null) {
      this.labels = new ArrayList<String>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  public SchemaVertex properties(List<PropertySchema> properties) {
    this.properties = properties;
    return this;
  }

  @ApiModelProperty(value = "properties of the vertices")
  @JsonProperty("properties")
  public List<PropertySchema> getProperties() {
    return properties;
  }
  @JsonProperty("properties")
  public void setProperties(List<PropertySchema> properties) {
    this.properties = properties;
  }

  /**
   * Allocates an ArrayList only while the field is null; a list handed over through properties
   * receives the item itself.
   */
  public SchemaVertex addPropertiesItem(PropertySchema propertiesItem) {
    if (this.properties == null) {
      this.properties = new ArrayList<PropertySchema>();
    }
    this.properties.add(propertiesItem);
    return this;
  }
}
