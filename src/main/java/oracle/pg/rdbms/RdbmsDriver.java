/*
 * Base for drivers that reach a relational database through a javax.sql.DataSource passed under
 * the "datasource" key of a properties map. Each connection-based operation validates the map,
 * pulls the DataSource and obtains a JDBC connection that the caller must close; getVersion does
 * this itself with try-with-resources. Smart expansion is rejected for every driver of this
 * family.
 */
package oracle.pg.rdbms;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.sql.DataSource;
import javax.ws.rs.NotSupportedException;

import oracle.graphviz.pgql.AbstractDriver;
import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.gvt.models.ResultNetwork;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * Abstract Driver for RDBMS data access. This method is called the RDBMS
 * driver since a DataSource is always needed. A DataSource is the actual
 * relational database (the jdbc url) and credentials.
 * 
 */
public abstract class RdbmsDriver extends AbstractDriver {

  public static final String DATASOURCE_ATTRIBUTE = "datasource";

  public static final String MAX_POOL_SIZE_ATTRIBUTE = "graphviz.driver.rdbms.max_pool_size";

  public RdbmsDriver(Map<String, Object> properties) {
    super(properties);
  }

  /**
   * Reports the database version as major.minor from connection metadata; for example, major 19
   * and minor 3 give "19.3". The connection is closed before the string is returned.
   */
  public String getVersion(Map<String, Object> properties) throws SQLException {
    try (Connection conn = getConnection(properties)) {
      DatabaseMetaData metaData = conn.getMetaData();
      return metaData.getDatabaseMajorVersion() + "." + metaData.getDatabaseMinorVersion();
    }
  }

  /**
   * Fails with IllegalArgumentException in three distinct cases: a null map, an absent key, or a
   * value that is not a DataSource. The message tells which case occurred.
   */
  protected DataSource getDataSource(Map<String, Object> properties) {
    if (properties == null) {
      throw new IllegalArgumentException("Properties map must not be null");
    }
    Object dataSource = properties.get(DATASOURCE_ATTRIBUTE);
    if (dataSource == null) {
      throw new IllegalArgumentException("Missing DATASOURCE_ATTRIBUTE property");
    }
    if (dataSource instanceof DataSource) {
      return (DataSource) dataSource;
    } else {
      throw new IllegalArgumentException(
        "DATASOURCE_ATTRIBUTE property is not of type "
          + DataSource.class.getName());
    }
  }

  /**
   * Each call asks the DataSource for a connection, and the caller owns it and must close it.
   */
  protected Connection getConnection(Map<String, Object> properties) throws SQLException {
    return getDataSource(properties).getConnection();
  }

  @Override
  public ResultNetwork smartExpandGraph(
    @Nullable String schema,
    String graphName,
    String[] selectedVertices,
    ExpandTemplate expandTemplate,
    DynamicForms dynamicFormsParams,
    Map<String, Object> properties)
    throws VisualizationException
  {
    // NotSupportedException is unchecked, so it escapes even though only VisualizationException is
    // declared.
    throw new NotSupportedException("Smart expand graph action is only supported for PGX Graphs");
  }

}
