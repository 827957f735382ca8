package oracle.pg.rdbms.pgql.pgview;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.pgql.lang.PgqlException;

/**
 * Labels and properties of a graph, read from its metadata when constructed.
 */
public class PgViewInformation extends PgViewMetadataInformation {

  public PgViewInformation(String schemaName, String graphName, Connection conn)
      throws PgqlException, SQLException {
    super(schemaName, graphName, conn);
  }
}
