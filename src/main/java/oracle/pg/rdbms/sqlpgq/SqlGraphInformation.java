/*
 * Builds a description of a SQL property graph from the database's property graph catalog views,
 * sorting label and property names into vertex and edge lists. Two catalog queries run one after
 * the other on the given connection, each bound to the same owner and graph name. Each query's
 * rows are split by element kind into the vertex or edge list.
 */
package oracle.pg.rdbms.sqlpgq;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.gvt.models.DatabaseGraphInformation;
import oracle.gvt.models.GraphState;

public class SqlGraphInformation {
  /**
   * Joins labels to their elements on owner, graph and element name so each row carries the
   * element kind. A label shared by two elements comes back twice.
   */
  static final String QUERY_TO_GET_LABEL_OF_SQL_PROPERTY_GRAPH = "SELECT l.label_name, e.element_kind "
    + "FROM ALL_PG_ELEMENT_LABELS l INNER JOIN "
    + "ALL_PG_ELEMENTS e ON l.OWNER = e.OWNER AND l.GRAPH_NAME = e.GRAPH_NAME AND l.ELEMENT_NAME = e.ELEMENT_NAME "
    + "WHERE l.owner = ? AND l.graph_name = ?";

  /**
   * The extra join on label name gives one row per property of each label an element carries. A
   * property reached through several elements or labels is added more than once.
   */
  static final String QUERY_TO_GET_PROPERTIES_OF_SQL_PROPERTY_GRAPH = "SELECT lp.property_name, e.element_kind \n"
    + "    FROM ALL_PG_ELEMENT_LABELS l \n"
    + "        INNER JOIN \n"
    + "        ALL_PG_ELEMENTS e ON l.OWNER = e.OWNER AND l.GRAPH_NAME = e.GRAPH_NAME AND l.ELEMENT_NAME = e.ELEMENT_NAME \n"
    + "        INNER JOIN\n"
    + "        ALL_PG_LABEL_PROPERTIES lp ON l.OWNER = lp.OWNER AND l.GRAPH_NAME = lp.GRAPH_NAME AND l.LABEL_NAME = lp.LABEL_NAME\n"
    + "    WHERE l.owner = ? AND l.graph_name = ?";

  /**
   * Get label(s) and properties of nodes and edges for a SQL graph
   * @param owner owner of the schema
   * @param name name of the sql graph
   * @param conn connection to use
   * @return information about the sql graph
   * @throws SQLException
   */
  public static DatabaseGraphInformation getSqlGraphInformation(String owner, String name, Connection conn) throws SQLException {
    DatabaseGraphInformation information = new DatabaseGraphInformation();

    // Lists start empty, so a graph with no matching rows yields empty lists.
    information.setEdgeLabels(new ArrayList<>());
    information.setVertexLabels(new ArrayList<>());
    information.setEdgeProperties(new ArrayList<>());
    information.setVertexProperties(new ArrayList<>());

    information.setSchema(owner);
    information.setState(GraphState.DATABASE);

    try (PreparedStatement statement =
      conn.prepareStatement(QUERY_TO_GET_LABEL_OF_SQL_PROPERTY_GRAPH))
    {
      // Both values are compared with "=", so they must match the catalog's stored names exactly.
      statement.setString(1, owner);
      statement.setString(2, name);

      try(ResultSet rs = statement.executeQuery()) {
        while(rs.next()) {
          String labelName = rs.getString(1);
          String elementKind = rs.getString(2);
          // Any element kind other than "VERTEX" is treated as an edge.
          if (elementKind.equals("VERTEX")) {
            information.addVertexLabelsItem(labelName);
          } else {
            information.addEdgeLabelsItem(labelName);
          }
        }
      }
    }

    try(PreparedStatement statement =
      conn.prepareStatement(QUERY_TO_GET_PROPERTIES_OF_SQL_PROPERTY_GRAPH))
    {
      statement.setString(1, owner);
      statement.setString(2, name);

      try(ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          String propertyName = rs.getString(1);
          String elementKind = rs.getString(2);
          if (elementKind.equals("VERTEX")){
            information.addVertexPropertiesItem(propertyName);
          } else {
            information.addEdgePropertiesItem(propertyName);
          }
        }
      }
    }

    return information;
  }
}
