package oracle.pgx.graphviz.formatter;

/**
 * A formatted result: NETWORK and TABLE carry a JSON envelope, TEXT a plain message.
 */
public class Result {
  private final ResultType type;
  private final String json;

  public Result(ResultType type, String json) {
    this.type = type;
    this.json = json;
  }

  public ResultType getType() {
    return type;
  }

  public String getJson() {
    return json;
  }
}
