/*
 * Collects the bare vertex and edge variables a query selects, then appends select items so each
 * result row also holds their ids, labels and properties. The constructor records the original
 * header and the selected variables. checkIfVisualizable reports whether there is anything to
 * draw. enhance then rewrites the shared GraphQuery in place and returns an Enhancement that maps
 * each element to its new 1-based columns. Property columns come only from the selectable
 * properties in the GraphInformation, so without it only id, label and direction columns are
 * added.
 */
package oracle.pgx.graphviz.library.enhancer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgx.graphviz.driver.GraphInformation;
import oracle.pgx.graphviz.driver.Property;
import oracle.pgx.graphviz.formatter.Pair;

/**
 * Decides whether a query can be drawn and rewrites it so that its result holds the vertices and
 * edges it selects.
 */
public class Enhancer {
  private final GraphQuery query;
  private final GraphInformation information;
  /**
   * Copied from the select names before enhance appends items, so it keeps the query's own
   * columns.
   */
  private final List<String> originalHeader;
  /**
   * Bare vertex and edge variables among the select items, in order, without repeats.
   */
  private final List<String> selected = new ArrayList<>();

  public Enhancer(GraphQuery query, GraphInformation information) {
    this.query = query;
    this.information = information;
    this.originalHeader = new ArrayList<>(query.getSelectNames());
    for (int i = 0; i < originalHeader.size(); i++) {
      String variable = query.getSelectedVariable(i);
      // A select item that is not a bare variable, such as n.name, gives no variable and is
      // skipped; a variable selected twice is kept once.
      if (variable != null && (query.isVertexVariable(variable) || query.isEdgeVariable(variable))
          && !selected.contains(variable)) {
        selected.add(variable);
      }
    }
  }

  public List<String> getOriginalHeader() {
    return originalHeader;
  }

  /**
   * Drawing is possible as soon as at least one vertex or edge variable is selected; the message
   * names them or gives the reason.
   */
  public Pair<Boolean, String> checkIfVisualizable() {
    if (selected.isEmpty()) {
      return new Pair<>(false, "The query selects no vertex or edge");
    }
    return new Pair<>(true, "The query selects " + String.join(", ", selected));
  }

  /**
   * Appends select items for each selected element and for the endpoints of selected edges
   * (anonymous ones are named first); the query is changed in place.
   */
  public Enhancement enhance() throws PgqlException {
    // Anonymous vertices are named first so that the endpoints of selected edges have variables to
    // use in id() and is_source_of() items.
    query.nameAnonymousVertices();
    List<String> vertices = new ArrayList<>();
    List<String> edges = new ArrayList<>();
    // Vertices are gathered in first-seen order: the selected ones plus the endpoints of selected
    // edges, each once, so an edge's endpoints get id columns even when they are not selected
    // themselves.
    for (String variable : selected) {
      if (query.isEdgeVariable(variable)) {
        edges.add(variable);
        for (String endpoint : query.getEdgeEndpoints(variable)) {
          if (!vertices.contains(endpoint)) {
            vertices.add(endpoint);
          }
        }
      } else if (!vertices.contains(variable)) {
        vertices.add(variable);
      }
    }
    // Without graph information no property columns are added; otherwise only selectable
    // properties are added, sorted by name.
    Set<String> vertexProperties = information == null ? Set.of() : names(information.getVertexProperties());
    Set<String> edgeProperties = information == null ? Set.of() : names(information.getEdgeProperties());
    Map<String, Integer> vertexIds = new LinkedHashMap<>();
    List<Enhancement.Element> elements = new ArrayList<>();
    // Columns follow the original ones: for SELECT v with selectable properties NAME and AGE,
    // id(v) is 2, labels(v) 3, v."AGE" 4 and v."NAME" 5.
    for (String vertex : vertices) {
      int id = addColumn("id(" + vertex + ")");
      vertexIds.put(vertex, id);
      // The three endpoint columns are 0 for vertices; they are read only for edges.
      elements.add(new Enhancement.Element(true, id, addColumn("labels(" + vertex + ")"),
          addProperties(vertex, vertexProperties), 0, 0, 0));
    }
    for (String edge : edges) {
      String[] endpoints = query.getEdgeEndpoints(edge);
      int id = addColumn("id(" + edge + ")");
      int label = addColumn("label(" + edge + ")");
      Map<String, Integer> properties = addProperties(edge, edgeProperties);
      // is_source_of is taken against the left endpoint, which tells a reader whether the stored
      // edge runs from left to right.
      int isSourceOfLeft = addColumn("is_source_of(" + edge + ", " + endpoints[0] + ")");
      // Both endpoints are in vertexIds because the first loop added them, so the unboxed lookups
      // find a value.
      elements.add(new Enhancement.Element(false, id, label, properties, vertexIds.get(endpoints[0]),
          vertexIds.get(endpoints[1]), isSourceOfLeft));
    }
    // The query is changed in place, so each call appends another full set of items.
    return information == null ? new Enhancement(query, null, null, elements)
        : new Enhancement(query, information.getSchema(), information.getGraphName(), elements);
  }

  /**
   * Keeps only the names of selectable properties; the TreeSet sorts them, so column order does
   * not depend on the iteration order of the given set.
   */
  private static Set<String> names(Set<Property> properties) {
    Set<String> names = new TreeSet<>();
    for (Property property : properties) {
      if (property.isSelectable()) {
        names.add(property.getName());
      }
    }
    return names;
  }

  private Map<String, Integer> addProperties(String variable, Set<String> names) throws PgqlException {
    Map<String, Integer> columns = new LinkedHashMap<>();
    for (String name : names) {
      // Double quotes in a name are doubled inside the quoted identifier: a"b on v becomes
      // v."a""b".
      columns.put(name, addColumn(variable + ".\"" + name.replace("\"", "\"\"") + "\""));
    }
    return columns;
  }

  /**
   * Appends a select item and returns its 1-based column.
   */
  private int addColumn(String expression) throws PgqlException {
    // The new column is one past the current select count, and its alias is gv_ plus that number:
    // a query with two items gets column 3 and alias gv_3, so aliases never repeat.
    int column = query.getSelectNames().size() + 1;
    query.addSelectItem(expression, "gv_" + column);
    return column;
  }
}
