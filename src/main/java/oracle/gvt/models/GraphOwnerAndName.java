/*
 * Names a graph by owning schema and name and marks its GraphState for JSON listing, with value
 * equality over the three fields and a multi-line toString.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Owner, name and state of a graph
 **/
@ApiModel(description = "Owner, name and state of a graph")
@JsonTypeName("GraphOwnerAndName")

public class GraphOwnerAndName {
  private String schema;
  private String name;
  /**
   * GraphState has only DATABASE; Jackson writes enums by name, so this appears as "DATABASE" or
   * null.
   */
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

  /**
   * required = true only documents the field; a JSON body without a name still binds, leaving it
   * null.
   */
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GraphOwnerAndName graphOwnerAndName = (GraphOwnerAndName) o;
    // Equal only when schema, name and state all match, with two nulls counting as equal.
    return Objects.equals(this.schema, graphOwnerAndName.schema) &&
        Objects.equals(this.name, graphOwnerAndName.name) &&
        Objects.equals(this.state, graphOwnerAndName.state);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields as equals, so equal objects give equal hashes.
    return Objects.hash(schema, name, state);
  }

  @Override
  public String toString() {
    // For schema null, name "g" and state DATABASE the text is "class GraphOwnerAndName {", then
    // the lines schema: null, name: g and state: DATABASE, each indented by 4 spaces, and a
    // closing brace.
    StringBuilder sb = new StringBuilder();
    sb.append("class GraphOwnerAndName {\n");
    
    sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
