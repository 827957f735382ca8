// Stand-in for the database's query-language connection: a wrapper around a JDBC connection that
// runs graph statements on the tables of that database.
package oracle.pg.rdbms.pgql;

import java.sql.Connection;

public class PgqlConnection {

  private final Connection connection;

  private PgqlConnection(Connection connection) {
    this.connection = connection;
  }

  public static PgqlConnection getConnection(Connection connection) {
    return new PgqlConnection(connection);
  }

  public PgqlStatement createStatement() {
    return new PgqlStatement(connection);
  }

  public PgqlPreparedStatement prepareStatement(String query) {
    return new PgqlPreparedStatement(connection, query);
  }
}
