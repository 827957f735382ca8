/*
 * Adds the name of the schema that owns the graph to the graph information model, read and written
 * under the JSON key "schema".
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * General information of a graph stored in the database, with its schema
 **/
@ApiModel(description = "General information of a graph stored in the database, with its schema")
@JsonTypeName("DatabaseGraphInformation")

public class DatabaseGraphInformation extends GraphInformation {
  private String schema;

  /**
   * Returns this, so calls chain in one expression.
   */
  public DatabaseGraphInformation schema(String schema) {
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
}
