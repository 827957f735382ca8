package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
}
