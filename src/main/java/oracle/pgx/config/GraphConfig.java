package oracle.pgx.config;

/**
 * Configuration of a graph to load.
 */
public abstract class GraphConfig {

  private String name;

  public String getName() {
    return name;
  }
}
