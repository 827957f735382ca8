package oracle.datastudio.graphviz.gvt.json;

import java.util.List;

import oracle.gvt.models.Edge;
import oracle.gvt.models.Vertex;

/**
 * The graph part of a visualization result, as JSON.
 */
public class ResultGraph {
  public List<Vertex> vertices;
  public List<Edge> edges;
  public Long numResults;
  public String graphOwner;
  public String graphName;
  public Boolean isLastResultSet;
}
