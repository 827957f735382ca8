package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;
import java.util.List;

import oracle.pgx.common.types.PropertyType;

/**
 * A graph made of vertex and edge providers, read from JSON with snake_case keys. The source and
 * query fields are set for a subgraph taken from a database.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartitionedGraphConfig extends GraphConfig {

  private List<Provider> vertexProviders = new ArrayList<>();
  private List<Provider> edgeProviders = new ArrayList<>();
  private String sourceName;
  private String sourceType;
  private String pgViewName;
  private List<String> queries;
  private List<Object> preparedQueries;

  public List<Provider> getVertexProviders() {
    return vertexProviders;
  }

  public List<Provider> getEdgeProviders() {
    return edgeProviders;
  }

  public String getSourceName() {
    return sourceName;
  }

  public String getSourceType() {
    return sourceType;
  }

  public String getPgViewName() {
    return pgViewName;
  }

  public List<String> getQueries() {
    return queries;
  }

  public List<Object> getPreparedQueries() {
    return preparedQueries;
  }

  /**
   * A vertex or edge table: its name is the label of its elements; the edge fields stay null for
   * vertices. Each prop is read from the column of the same name.
   */
  @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Provider {
    public String name;
    public List<String> uris = new ArrayList<>();
    public String keyColumn;
    public String sourceColumn;
    public String destinationColumn;
    public String sourceVertexProvider;
    public String destinationVertexProvider;
    public List<Prop> props = new ArrayList<>();
  }

  public static class Prop {
    public String name;
    public PropertyType type;
  }
}
