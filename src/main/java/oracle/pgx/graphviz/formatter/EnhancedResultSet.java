package oracle.pgx.graphviz.formatter;

import java.util.ArrayList;
import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;

/**
 * A query result read in full: the constructor reads every row and closes the result set, so it
 * can be formatted after its connection or session is gone.
 */
public abstract class EnhancedResultSet {
  private final String schema;
  private final String graphName;
  private final List<String> header;
  protected final List<List<Object>> rows = new ArrayList<>();

  protected EnhancedResultSet(ResultSet resultSet, String schema, String graphName, List<String> header)
      throws PgqlException {
    this.schema = schema;
    this.graphName = graphName;
    this.header = header;
    try (resultSet) {
      int columns = resultSet.getColumnNames().size();
      while (resultSet.next()) {
        List<Object> row = new ArrayList<>(columns);
        for (int i = 1; i <= columns; i++) {
          row.add(resultSet.getObject(i));
        }
        rows.add(row);
      }
    }
  }

  public String getSchema() {
    return schema;
  }

  public String getGraphName() {
    return graphName;
  }

  public List<String> getHeader() {
    return header;
  }

  /**
   * The rows cut to the header's columns, dropping what an enhancement appended.
   */
  public List<List<Object>> getTableRows() {
    List<List<Object>> table = new ArrayList<>();
    for (List<Object> row : rows) {
      table.add(row.subList(0, Math.min(header.size(), row.size())));
    }
    return table;
  }
}
