// Stand-in for the in-memory graph engine: the column names and rows a query gave.
package oracle.pgx.api;

import java.util.List;

public class QueryRows {

  private final List<String> columnNames;
  private final List<List<Object>> rows;

  QueryRows(List<String> columnNames, List<List<Object>> rows) {
    this.columnNames = columnNames;
    this.rows = rows;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  public List<List<Object>> getRows() {
    return rows;
  }
}
