// Stand-in for the in-memory graph engine: a query on one graph with values bound to its ? marks.
package oracle.pgx.api;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.spatial.Point2D;

public class PgxPreparedStatement implements AutoCloseable {

  private final PgxGraph graph;
  private final GraphQuery query;
  private final Map<Integer, Object> bindValues = new HashMap<>();

  PgxPreparedStatement(PgxGraph graph, GraphQuery query) {
    this.graph = graph;
    this.query = query;
  }

  private void bind(int index, Object value) throws PgqlException {
    if (index < 1) {
      throw new PgqlException("parameter positions start at 1, not " + index);
    }
    bindValues.put(index, value);
  }

  public void setArray(int index, List<?> value) throws PgqlException {
    bind(index, value);
  }

  public void setBoolean(int index, boolean value) throws PgqlException {
    bind(index, value);
  }

  public void setDate(int index, LocalDate value) throws PgqlException {
    bind(index, value);
  }

  public void setDouble(int index, double value) throws PgqlException {
    bind(index, value);
  }

  public void setFloat(int index, float value) throws PgqlException {
    bind(index, value);
  }

  public void setInt(int index, int value) throws PgqlException {
    bind(index, value);
  }

  public void setLong(int index, long value) throws PgqlException {
    bind(index, value);
  }

  public void setString(int index, String value) throws PgqlException {
    bind(index, value);
  }

  public void setTime(int index, LocalTime value) throws PgqlException {
    bind(index, value);
  }

  public void setTimeWithTimezone(int index, OffsetTime value) throws PgqlException {
    bind(index, value);
  }

  public void setTimestamp(int index, LocalDateTime value) throws PgqlException {
    bind(index, value);
  }

  public void setTimestampWithTimezone(int index, OffsetDateTime value) throws PgqlException {
    bind(index, value);
  }

  public void setPoint2D(int index, Point2D value) throws PgqlException {
    bind(index, value);
  }

  public PgqlResultSet executeQuery() throws PgqlException {
    return new PgqlResultSet(PgqlEvaluator.evaluate(query, graph.getData(), bindValues));
  }

  /**
   * close does nothing in this stub, unlike the engine, whose close releases the statement's
   * resources.
   */
  @Override
  public void close() {
  }
}
