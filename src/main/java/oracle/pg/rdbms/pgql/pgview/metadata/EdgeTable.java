package oracle.pg.rdbms.pgql.pgview.metadata;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An edge element table of a graph with its labels and the vertex element tables it connects.
 */
public class EdgeTable {

  private final Map<String, Label> labels;
  private final String source;
  private final String destination;

  EdgeTable(Map<String, Label> labels, String source, String destination) {
    this.labels = labels;
    this.source = source;
    this.destination = destination;
  }

  public Set<Label> getLabels() {
    return new LinkedHashSet<>(labels.values());
  }

  /**
   * Name of the vertex element table the edges start from.
   */
  public String getSource() {
    return source;
  }

  /**
   * Name of the vertex element table the edges end at.
   */
  public String getDestination() {
    return destination;
  }
}
