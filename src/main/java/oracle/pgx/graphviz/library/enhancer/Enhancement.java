package oracle.pgx.graphviz.library.enhancer;

import java.util.List;
import java.util.Map;

import oracle.pgql.lang.ir.GraphQuery;

/**
 * An enhanced query and, for each vertex or edge it draws, the 1-based result columns that hold
 * its id, labels (label for edges) and properties; for edges also the columns of the ids of the
 * vertices written left and right of it and of is_source_of(e, left).
 */
public class Enhancement {
  private final GraphQuery query;
  private final String schema;
  private final String graphName;
  private final List<Element> elements;

  /**
   * The schema and graph name come from the graph information; either may be null.
   */
  public Enhancement(GraphQuery query, String schema, String graphName, List<Element> elements) {
    this.query = query;
    this.schema = schema;
    this.graphName = graphName;
    this.elements = elements;
  }

  public GraphQuery getQuery() {
    return query;
  }

  public String getSchema() {
    return schema;
  }

  public String getGraphName() {
    return graphName;
  }

  public List<Element> getElements() {
    return elements;
  }

  public record Element(boolean vertex, int id, int labels, Map<String, Integer> properties, int left, int right,
      int isSourceOfLeft) {
  }
}
