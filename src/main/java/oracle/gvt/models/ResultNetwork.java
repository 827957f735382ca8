/*
 * Carries a query or expand result as JSON: the graph's schema and name, a result set id, a
 * tab-separated table, a Graph and a ResultType. The first five keys match those of the envelope
 * GvtFormatter writes, though that envelope holds a ResultGraph under "graph" and keeps its type
 * in a Result instead.
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Result of a query or expand: its graph and table
 **/
@ApiModel(description = "Result of a query or expand: its graph and table")
@JsonTypeName("ResultNetwork")

public class ResultNetwork {
  private String schema;
  private String name;
  private String resultSetId;
  /**
   * For the header A, B and one row 1, 2 the text is "A\tB\n1\t2"; a reader splits on newlines for
   * rows, then on tabs for cells.
   */
  private String table;
  private Graph graph;
  /**
   * This is the ResultType of this package, not the formatter ResultType that GvtFormatter uses.
   */
  private ResultType resultType;

  public ResultNetwork schema(String schema) {
    this.schema = schema;
    return this;
  }

  @ApiModelProperty(value = "schema of the graph")
  @JsonProperty("schema")
  public String getSchema() {
    return schema;
  }
  @JsonProperty("schema")
  public void setSchema(String schema) {
    this.schema = schema;
  }

  public ResultNetwork name(String name) {
    this.name = name;
    return this;
  }

  @ApiModelProperty(value = "name of the graph")
  @JsonProperty("name")
  public String getName() {
    return name;
  }
  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Stored as given; GvtFormatter fills the same key with a random UUID on each call.
   */
  public ResultNetwork resultSetId(String resultSetId) {
    this.resultSetId = resultSetId;
    return this;
  }

  @ApiModelProperty(value = "id of the result set")
  @JsonProperty("resultSetId")
  public String getResultSetId() {
    return resultSetId;
  }
  @JsonProperty("resultSetId")
  public void setResultSetId(String resultSetId) {
    this.resultSetId = resultSetId;
  }

  public ResultNetwork table(String table) {
    this.table = table;
    return this;
  }

  @ApiModelProperty(value = "header line and rows, cells separated by tabs and rows by newlines")
  @JsonProperty("table")
  public String getTable() {
    return table;
  }
  @JsonProperty("table")
  public void setTable(String table) {
    this.table = table;
  }

  public ResultNetwork graph(Graph graph) {
    this.graph = graph;
    return this;
  }

  @ApiModelProperty(value = "")
  @JsonProperty("graph")
  public Graph getGraph() {
    return graph;
  }
  @JsonProperty("graph")
  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  public ResultNetwork resultType(ResultType resultType) {
    this.resultType = resultType;
    return this;
  }

  @ApiModelProperty(value = "")
  @JsonProperty("resultType")
  public ResultType getResultType() {
    return resultType;
  }
  @JsonProperty("resultType")
  public void setResultType(ResultType resultType) {
    this.resultType = resultType;
  }
}
