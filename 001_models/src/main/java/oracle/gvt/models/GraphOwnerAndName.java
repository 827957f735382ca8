package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Owner, name and state of a graph
 **/
@ApiModel(description = "Owner, name and state of a graph")
@JsonTypeName("GraphOwnerAndName")

public class GraphOwnerAndName {
  private String schema;
  private String name;
  private GraphState state;

  public GraphOwnerAndName schema(String schema) {
    this.schema = schema;
    return this;
  }

  @ApiModelProperty(value = "schema that owns the graph")
  @JsonProperty("schema")
  public String getSchema() {
    return schema;
  }
  @JsonProperty("schema")
  public void setSchema(String schema) {
    this.schema = schema;
  }

  public GraphOwnerAndName name(String name) {
    this.name = name;
    return this;
  }

  @ApiModelProperty(required = true, value = "name of the graph")
  @JsonProperty("name")
  public String getName() {
    return name;
  }
  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  public GraphOwnerAndName state(GraphState state) {
    this.state = state;
    return this;
  }

  @ApiModelProperty(value = "")
  @JsonProperty("state")
  public GraphState getState() {
    return state;
  }
  @JsonProperty("state")
  public void setState(GraphState state) {
    this.state = state;
  }
}
