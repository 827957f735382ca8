package oracle.pgx.graphviz.library;

import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;

/**
 * The result of a query that cannot be drawn: only its table. Rows are read once, in full, so a
 * backend without multiple iterations needs nothing more.
 */
public class TableOnlyResultSet extends EnhancedResultSet {

  public TableOnlyResultSet(ResultSet resultSet, String graphName, String schema, List<String> header,
      boolean multipleIterations) throws PgqlException {
    super(resultSet, schema, graphName, header);
  }
}
