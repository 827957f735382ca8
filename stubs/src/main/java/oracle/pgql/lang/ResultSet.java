// Stand-in for the graph query language library: a cursor over the rows of a query result.
package oracle.pgql.lang;

import java.util.List;

public interface ResultSet extends AutoCloseable {

  /**
   * Moves to the next row; false once past the last one.
   */
  boolean next() throws PgqlException;

  /**
   * Value of column col (1-based) in the current row.
   */
  Object getObject(int col) throws PgqlException;

  /**
   * String.valueOf of the value; null stays null.
   */
  String getString(int col) throws PgqlException;

  List<String> getColumnNames();

  @Override
  void close() throws PgqlException;
}
