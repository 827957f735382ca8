/*
 * Wraps a list of GraphOwnerAndName entries under the JSON key "graphs".
 */
package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * List of graphs
 **/
@ApiModel(description = "List of graphs")
@JsonTypeName("Graphs")

public class Graphs {
  /**
   * Null until set or added to, so a Graphs with nothing added writes "graphs": null under
   * Jackson's default settings.
   */
  private List<GraphOwnerAndName> graphs;

  public Graphs graphs(List<GraphOwnerAndName> graphs) {
    this.graphs = graphs;
    return this;
  }

  @ApiModelProperty(value = "the graphs")
  @JsonProperty("graphs")
  public List<GraphOwnerAndName> getGraphs() {
    return graphs;
  }
  @JsonProperty("graphs")
  public void setGraphs(List<GraphOwnerAndName> graphs) {
    this.graphs = graphs;
  }

  public Graphs addGraphsItem(GraphOwnerAndName graphsItem) {
    // Created on the first add, so adding works without setting a list first.
    if (this.graphs == null) {
      this.graphs = new ArrayList<GraphOwnerAndName>();
    }
    this.graphs.add(graphsItem);
    return this;
  }
}
