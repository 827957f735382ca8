package oracle.pg.rdbms.pgql.pgview.metadata;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A vertex element table of a graph with its labels.
 */
public class VertexTable {

  private final Map<String, Label> labels;

  VertexTable(Map<String, Label> labels) {
    this.labels = labels;
  }

  public Set<Label> getLabels() {
    return new LinkedHashSet<>(labels.values());
  }
}
