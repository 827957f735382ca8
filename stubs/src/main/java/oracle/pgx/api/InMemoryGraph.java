// Stand-in for the in-memory graph engine: the vertices and edges of one graph, with their
// labels and properties.
package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds vertices and edges by id in insertion order. addVertex and addEdge copy the given labels
 * and props and reject a repeated id; addEdge also needs both end vertices present, and links the
 * stored edge into their out and in lists.
 */
public class InMemoryGraph {

  private final String name;
  final Map<String, Vertex> vertices = new LinkedHashMap<>();
  final Map<String, Edge> edges = new LinkedHashMap<>();

  public InMemoryGraph(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * A second vertex with the same id throws IllegalArgumentException.
   */
  public void addVertex(String id, Collection<String> labels, Map<String, Object> props) {
    if (vertices.putIfAbsent(id, new Vertex(id, new ArrayList<>(labels), new HashMap<>(props))) != null) {
      throw new IllegalArgumentException("duplicate vertex " + id);
    }
  }

  /**
   * Both end vertices must exist; a second edge with the same id throws IllegalArgumentException.
   */
  public void addEdge(String id, String label, String sourceId, String destinationId, Map<String, Object> props) {
    Vertex source = vertices.get(sourceId);
    Vertex destination = vertices.get(destinationId);
    if (source == null || destination == null) {
      throw new IllegalArgumentException("edge " + id + " joins a missing vertex: " + sourceId + ", " + destinationId);
    }
    Edge edge = new Edge(id, label, source, destination, new HashMap<>(props));
    if (edges.putIfAbsent(id, edge) != null) {
      throw new IllegalArgumentException("duplicate edge " + id);
    }
    source.out.add(edge);
    destination.in.add(edge);
  }

  static final class Vertex {
    final String id;
    final List<String> labels;
    final Map<String, Object> props;
    final List<Edge> out = new ArrayList<>();
    final List<Edge> in = new ArrayList<>();

    Vertex(String id, List<String> labels, Map<String, Object> props) {
      this.id = id;
      this.labels = labels;
      this.props = props;
    }
  }

  static final class Edge {
    final String id;
    final String label;
    final Vertex source;
    final Vertex destination;
    final Map<String, Object> props;

    Edge(String id, String label, Vertex source, Vertex destination, Map<String, Object> props) {
      this.id = id;
      this.label = label;
      this.source = source;
      this.destination = destination;
      this.props = props;
    }
  }
}
