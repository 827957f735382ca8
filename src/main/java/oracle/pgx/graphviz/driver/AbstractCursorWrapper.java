package oracle.pgx.graphviz.driver;

/**
 * Holds the state every cursor wrapper shares: the connection id, how many rows the cursor has
 * delivered (-1 before the first page and after close), and whether the result set and the cursor
 * are done.
 */
public abstract class AbstractCursorWrapper implements CursorWrapper {
  private final String connectionId;
  private long cursorPosition = -1;
  private boolean resultSetDone;
  private boolean cursorDone;

  protected AbstractCursorWrapper(String connectionId) {
    this.connectionId = connectionId;
  }

  @Override
  public String getConnectionId() {
    return connectionId;
  }

  public long getCursorPosition() {
    return cursorPosition;
  }

  public void setCursorPosition(long cursorPosition) {
    this.cursorPosition = cursorPosition;
  }

  public boolean isResultSetDone() {
    return resultSetDone;
  }

  public void setIsResultSetDone(boolean resultSetDone) {
    this.resultSetDone = resultSetDone;
  }

  public boolean isCursorDone() {
    return cursorDone;
  }

  public void setIsCursorDone(boolean cursorDone) {
    this.cursorDone = cursorDone;
  }
}
