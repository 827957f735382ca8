package oracle.pgx.graphviz.library;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.SchemaQualifiedName;
import oracle.pgx.graphviz.library.misc.MalformedQueryException;

public class QueryEnhancerUtils {

  /**
   * Parses the query and, when a graph name is given, sets it on the patterns that name no graph.
   */
  public static GraphQuery parseQuery(String query, String schema, String graphName)
      throws PgqlException, MalformedQueryException {
    if (query == null || query.isBlank()) {
      throw new MalformedQueryException("The query is empty");
    }
    GraphQuery graphQuery = Pgql.parse(query);
    if (graphName != null) {
      graphQuery.setGraphName(new SchemaQualifiedName(schema, graphName));
    }
    return graphQuery;
  }
}
