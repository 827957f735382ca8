/*
 * Gives PGQL drivers a shared base. execute reads the first word of a statement, skipping leading
 * whitespace and block comments. It sends SELECT through a QueryEnhancer, the driver's query
 * method and a formatter, and sends INSERT, UPDATE, DELETE, CREATE and DROP to modify, create and
 * drop, whose answers come back as TEXT results. getEnhancedResultSet lets subclasses wrap a PGQL
 * result set using entries of the properties map. Every other operation here throws
 * UnsupportedOperationException naming the runtime class.
 */
package oracle.graphviz.pgql;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.datastudio.graphviz.gvt.GvtFormatter;
import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.gvt.models.GraphCount;
import oracle.gvt.models.GraphSchema;
import oracle.gvt.models.Graphs;
import oracle.gvt.models.ResultNetwork;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ResultSet;
import oracle.pgx.graphviz.driver.CursorWrapper;
import oracle.pgx.graphviz.driver.Driver;
import oracle.pgx.graphviz.driver.GraphName;
import oracle.pgx.graphviz.driver.exception.CursorException;
import oracle.pgx.graphviz.driver.exception.GetGraphCountException;
import oracle.pgx.graphviz.driver.exception.GetGraphInformationException;
import oracle.pgx.graphviz.driver.exception.GetGraphListException;
import oracle.pgx.graphviz.driver.exception.GetGraphSchemaException;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;
import oracle.pgx.graphviz.library.QueryEnhancer;
import oracle.pgx.graphviz.library.TableOnlyResultSet;
import oracle.pgx.graphviz.library.VisualResultSet;
import oracle.pgx.graphviz.library.enhancer.Enhancement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches statements to query, modify, create and drop; the operations a backend lacks throw
 * UnsupportedOperationException.
 */
public abstract class AbstractDriver implements Driver {
  /**
   * Static and keyed to AbstractDriver, so every subclass shares this one logger and its messages
   * appear under AbstractDriver's name, not the subclass's.
   */
  protected static final Logger LOG = LoggerFactory.getLogger(AbstractDriver.class);

  /**
   * First word of a statement, after any leading comments such as hints.
   */
  private static final Pattern KEYWORD = Pattern.compile("^(?:\\s|/\\*.*?\\*/)*(\\w+)", Pattern.DOTALL);

  /**
   * One mapper per driver instance; with FAIL_ON_UNKNOWN_PROPERTIES off, JSON keys that the target
   * class lacks are dropped instead of raising an error.
   */
  protected final ObjectMapper mapper =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  protected AbstractDriver(Map<String, Object> properties) {
  }

  /**
   * A SELECT runs through {@link #query} with the enhancer that the "query_enhancer" entry makes
   * (stored as "enhancer"), and is formatted by that enhancer's formatter; the map must be mutable.
   */
  @Override
  public Optional<Result> execute(String query, String schema, String graphName, Map<String, Object> properties)
      throws PgqlException, SQLException, IOException {
    Matcher keyword = KEYWORD.matcher(query);
    // Locale.ROOT keeps words such as insert matching under any default locale; a statement
    // starting with a symbol such as "(" gives no match and the empty string, which falls to the
    // default branch.
    String kind = keyword.find() ? keyword.group(1).toUpperCase(Locale.ROOT) : "";
    switch (kind) {
      case "SELECT":
        QueryEnhancer queryEnhancer = (QueryEnhancer) properties.get("query_enhancer");
        // Without a supplied enhancer, a new one is built on each call around this driver and a
        // fresh GvtFormatter.
        if (queryEnhancer == null) {
          queryEnhancer = new QueryEnhancer(this, new GvtFormatter());
        }
        // Put before query runs, so the map that query receives already holds the enhancer; any
        // earlier "enhancer" entry is overwritten.
        properties.put("enhancer", queryEnhancer.createEnhancer(query, schema, graphName, properties));
        // query takes graphName before schema, the reverse of execute's order.
        EnhancedResultSet resultSet = query(query, graphName, schema, properties);
        // Each branch returns a present Optional or throws, so execute never yields
        // Optional.empty().
        return Optional.of(queryEnhancer.getGvtFormatter().format(resultSet, properties));
      case "INSERT":
      case "UPDATE":
      case "DELETE":
        // modify gets the graph name but no schema, and create and drop get neither; unless
        // overridden they throw the unchecked UnsupportedOperationException, which passes out of
        // execute.
        return Optional.of(new Result(ResultType.TEXT, modify(query, graphName, properties)));
      case "CREATE":
        return Optional.of(new Result(ResultType.TEXT, create(query, properties)));
      case "DROP":
        return Optional.of(new Result(ResultType.TEXT, drop(query, properties)));
      default:
        // Also reached by statements that start with other words, such as WITH, and by an empty
        // statement.
        throw new PgqlException(String.format("Unsupported statement: %s", query));
    }
  }

  /**
   * Reads all rows of the result set now, as a VisualResultSet (from the "enhancement" entry)
   * when the query is visualizable, else as a TableOnlyResultSet; both keep the columns of the
   * "original_header" entry as the table.
   */
  @SuppressWarnings("unchecked")
  protected EnhancedResultSet getEnhancedResultSet(ResultSet resultSet, String schema, String graphName,
      boolean visualizable, boolean directed, boolean multipleIterations, Map<String, Object> properties)
      throws PgqlException {
    // A missing entry gives a null header, passed on unchanged; the unchecked cast does not check
    // element types.
    List<String> header = (List<String>) properties.get("original_header");
    if (visualizable) {
      // Only this branch uses directed and the enhancement, and only the table-only branch gets
      // graphName; an "enhancement" entry of another type fails here with ClassCastException.
      return new VisualResultSet(resultSet, (Enhancement) properties.get("enhancement"), schema, header, directed,
          multipleIterations);
    }
    return new TableOnlyResultSet(resultSet, graphName, schema, header, multipleIterations);
  }

  /**
   * Built from the runtime class, so a subclass FooDriver reports "This operation is not supported
   * by FooDriver."
   */
  private UnsupportedOperationException unsupported() {
    return new UnsupportedOperationException(
        String.format("This operation is not supported by %s.", getClass().getSimpleName()));
  }

  @Override
  public String modify(String query, String graphName, Map<String, Object> properties)
      throws PgqlException, SQLException {
    throw unsupported();
  }

  @Override
  public String create(String query, Map<String, Object> properties) throws PgqlException, SQLException {
    throw unsupported();
  }

  @Override
  public String drop(String query, Map<String, Object> properties) throws PgqlException, SQLException {
    throw unsupported();
  }

  @Override
  public Collection<GraphName> getGraphs(Map<String, Object> properties) throws SQLException, PgqlException {
    throw unsupported();
  }

  @Override
  public void close() {
  }

  @Override
  public CursorWrapper createCursorWrapper(String connectionId, String query, Map<String, Object> properties)
      throws CursorException {
    throw unsupported();
  }

  @Override
  public Future<CursorWrapper> createCursorWrapperAsync(String connectionId, String query,
      Map<String, Object> properties) throws CursorException {
    throw unsupported();
  }

  @Override
  public oracle.gvt.models.GraphInformation getGraphInformation(String graphName, String schemaName,
      Map<String, Object> properties) throws GetGraphInformationException {
    throw unsupported();
  }

  @Override
  public ResultNetwork expandGraph(String schema, String graphName, String[] selectedVertices, int hops,
      DynamicForms dynamicFormsParams, Map<String, Object> properties) throws VisualizationException {
    throw unsupported();
  }

  @Override
  public ResultNetwork smartExpandGraph(String schema, String graphName, String[] selectedVertices,
      ExpandTemplate expandTemplate, DynamicForms dynamicFormsParams, Map<String, Object> properties)
      throws VisualizationException {
    throw unsupported();
  }

  @Override
  public GraphSchema getGraphSchema(String graphOwner, String graphName, Map<String, Object> properties)
      throws GetGraphSchemaException {
    throw unsupported();
  }

  @Override
  public GraphCount getCountsForUniqueElementId(String query, List<String> vertexColumns, List<String> edgeColumns,
      Map<String, Object> properties) throws GetGraphCountException {
    throw unsupported();
  }

  @Override
  public Graphs getGraphsList(Map<String, Object> properties) throws GetGraphListException {
    throw unsupported();
  }
}
