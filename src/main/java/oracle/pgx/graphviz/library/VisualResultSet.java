package oracle.pgx.graphviz.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.gvt.models.Edge;
import oracle.gvt.models.Vertex;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.library.enhancer.Enhancement;

/**
 * The result of an enhanced query: the vertices and edges of its rows (each id once) and the table
 * of the original columns. Rows are read once, in full, so a backend without multiple iterations
 * needs nothing more.
 */
public class VisualResultSet extends EnhancedResultSet {
  private final Map<String, Vertex> vertices = new LinkedHashMap<>();
  private final Map<String, Edge> edges = new LinkedHashMap<>();

  /**
   * An edge whose is_source_of(e, left) is false points from right to left, whether or not the
   * backend is directed, so undirected patterns draw each edge the way it is stored. The schema is
   * the one of the enhancement's graph, else the given one.
   */
  public VisualResultSet(ResultSet resultSet, Enhancement enhancement, String schema, List<String> header,
      boolean directed, boolean multipleIterations) throws PgqlException {
    super(resultSet, enhancement.getSchema() == null ? schema : enhancement.getSchema(), enhancement.getGraphName(),
        header);
    for (List<Object> row : rows) {
      for (Enhancement.Element element : enhancement.getElements()) {
        Object id = row.get(element.id() - 1);
        if (id == null) {
          continue;
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        element.properties().forEach((name, column) -> {
          Object value = row.get(column - 1);
          if (value != null) {
            properties.put(name, value instanceof Number || value instanceof Boolean ? value : value.toString());
          }
        });
        List<String> labels = labels(row.get(element.labels() - 1));
        if (element.vertex()) {
          vertices.putIfAbsent(id.toString(), new Vertex().id(id.toString()).labels(labels).properties(properties));
        } else {
          String source = String.valueOf(row.get(element.left() - 1));
          String target = String.valueOf(row.get(element.right() - 1));
          if (Boolean.FALSE.equals(row.get(element.isSourceOfLeft() - 1))) {
            String left = source;
            source = target;
            target = left;
          }
          edges.putIfAbsent(id.toString(),
              new Edge().id(id.toString()).source(source).target(target).labels(labels).properties(properties));
        }
      }
    }
  }

  private static List<String> labels(Object value) {
    List<String> labels = new ArrayList<>();
    if (value instanceof Collection<?> collection) {
      collection.forEach(label -> labels.add(String.valueOf(label)));
    } else if (value != null) {
      labels.add(value.toString());
    }
    return labels;
  }

  public List<Vertex> getVertices() {
    return new ArrayList<>(vertices.values());
  }

  public List<Edge> getEdges() {
    return new ArrayList<>(edges.values());
  }
}
