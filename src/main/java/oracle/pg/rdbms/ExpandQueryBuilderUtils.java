package oracle.pg.rdbms;

import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Nullable;

/**
 * Utility methods for expand action in both pgql and sql property graph. 
 * 
 */
public class ExpandQueryBuilderUtils {
  /**
   * Format for a schema-qualified name: the quoted schema, a dot, then the quoted graph name.
   */
  private static final String ENQUOTED_SCHEMA_AND_GRAPH_NAME = "%s.%s";

  /**
   * Helper function to add optional schema and suitable enquotations to the
   * graph name.
   */
  public static String enquotedGraphName(
    Statement statement,
    @Nullable String schemaName,
    String graphName)
  {
    String enquotedGraphName = "";
    try {
      // With alwaysQuote true the name is always put in double quotes, so its case and any special
      // characters are kept as given.
      enquotedGraphName = statement.enquoteIdentifier(graphName, true);
      // Without a schema only the quoted graph name is returned.
      if (schemaName == null) {
        return enquotedGraphName;
      }
      String enquotedSchema = statement.enquoteIdentifier(schemaName, true);
      return String.format(ENQUOTED_SCHEMA_AND_GRAPH_NAME, enquotedSchema, enquotedGraphName);
    } catch (SQLException e) {
      // The checked SQLException is rethrown unchecked so callers need not declare it.
      throw new IllegalArgumentException("Could not enquote this schema or graph name.", e);
    }
  }

}
