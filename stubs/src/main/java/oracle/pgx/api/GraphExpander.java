// Stand-in for the in-memory graph engine: builds a new snapshot of a graph holding the vertices
// and edges that a MATCH text matches in it.
package oracle.pgx.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.InMemoryGraph.Edge;
import oracle.pgx.api.InMemoryGraph.Vertex;
import oracle.pgx.config.PartitionedGraphConfig;

public class GraphExpander {

  private final PgxGraph graph;
  private String matchText;

  GraphExpander(PgxGraph graph) {
    this.graph = graph;
  }

  public GraphExpander withPgql() {
    return this;
  }

  /**
   * matchText is "MATCH ... [WHERE ...]", without SELECT.
   */
  public GraphExpander queryPgql(String matchText) {
    this.matchText = matchText;
    return this;
  }

  /**
   * The new snapshot keeps the graph's name and config.
   */
  public PgxGraph expandNewSnapshot() throws ExecutionException, InterruptedException {
    Map<String, Vertex> vertices = new LinkedHashMap<>();
    Map<String, Edge> edges = new LinkedHashMap<>();
    try {
      new PgqlEvaluator(Pgql.parse("SELECT 1 FROM " + matchText), graph.getData(), Map.of()).run(binding -> {
        for (Object value : binding.values()) {
          for (Object element : value instanceof PgqlEvaluator.Group group ? group : List.of(value)) {
            if (element instanceof Edge e) {
              edges.put(e.id, e);
              vertices.put(e.source.id, e.source);
              vertices.put(e.destination.id, e.destination);
            } else {
              vertices.put(((Vertex) element).id, (Vertex) element);
            }
          }
        }
        return true;
      });
    } catch (PgqlException e) {
      throw new ExecutionException(e);
    }
    InMemoryGraph snapshot = new InMemoryGraph(graph.getName());
    vertices.values().forEach(v -> snapshot.addVertex(v.id, v.labels, v.props));
    edges.values().forEach(e -> snapshot.addEdge(e.id, e.label, e.source.id, e.destination.id, e.props));
    return new PgxGraph(snapshot, (PartitionedGraphConfig) graph.getConfig());
  }
}
