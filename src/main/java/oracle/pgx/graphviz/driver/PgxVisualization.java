/*
 * Runs neighbourhood-expansion queries on graphs in one PGX session and returns formatted visual
 * results. Both expand methods look up the graph by name and, for offloaded subgraphs, load a new
 * snapshot. They then either query one-hop edges directly, or first collect edge ids with a
 * prepared expand query and fetch those edges again by id through the shared PgxVisualQuery. The
 * String overloads decode their JSON arguments with the shared ObjectMapper before delegating.
 * When no edge ids are found, the result is an empty NETWORK result and no final query is run.
 */
package oracle.pgx.graphviz.driver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.api.PgxSession;
import oracle.pgx.common.types.IdStrategy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.PgxPreparedStatementExpandQueryBuilder;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.PgxPreparedStatementUtils;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.ArrayParameter;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.Parameter;
import oracle.pgx.graphviz.formatter.Result;
import oracle.pgx.graphviz.formatter.ResultType;

/**
 * Visual Analysis implementation for embedded PGX.
 */
public class PgxVisualization {

  /**
   * Serialization leaves out null and empty values, and deserialization ignores unknown fields, so
   * extra keys in request JSON do not make parsing fail.
   */
  protected final ObjectMapper mapper =
      new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * The anonymous subclass keeps the generic type, so readValue builds a HashMap of String to
   * String from the dynamic-forms JSON.
   */
  protected final TypeReference<HashMap<String, String>> dynamicFormParamsTypeRef =
      new TypeReference<HashMap<String, String>>() {
      };

  protected final PgxSession session;
  protected final PgxVisualQuery visualQuery;
  /**
   * getFeatureFlags returns this empty JSON object unchanged.
   */
  protected final String defaultFeatureFlags = "{}";
  /**
   * Used as the LIMIT of the one-hop query, so a one-hop expansion returns at most 100 edges.
   */
  protected final String edgesLimit = "100";
  /**
   * In expandGraph this is an exclusive upper bound, which allows 1 to 5 hops. In smartExpandGraph
   * it is the hop count used when the template gives none.
   */
  protected static final int DEFAULT_MAX_NUMBER_OF_HOPS = 6;

  /**
   * Constructor.
   *
   * @param session PgxSession to create the graph in
   * @param properties driver properties
   *
   * @throws Exception failed to create the visual query
   */
  public PgxVisualization(PgxSession session, Map<String, Object> properties) throws Exception {
    this.session = session;
    // This writes into the caller's map, before PgxVisualQuery is built from it, so the map handed
    // to the visual query already carries the session id.
    properties.put("graphviz.driver.session", session.getId());
    visualQuery = new PgxVisualQuery(properties);
  }

  /**
   * Constructor that set up the query configuration.
   *
   * @param session PgxSession to create the graph in
   * @param visualQuery visual query used to run the queries
   */
  public PgxVisualization(PgxSession session, PgxVisualQuery visualQuery) throws Exception {
    // Unlike the other constructor, this one does not put the session id into any properties; the
    // visual query is used exactly as given.
    this.session = session;
    this.visualQuery = visualQuery;
  }

  public ObjectMapper getMapper() {
    return this.mapper;
  }

  public PgxSession getSession() {
    return this.session;
  }

  /**
   *
   * @param graphName name of the graph to check
   * @return true if the graph can be found in the session, false otherwise
   */
  public boolean isGraphLoaded(String graphName) throws VisualizationException {
    // A lookup that throws VisualizationException counts as not loaded, just as a null graph does.
    try {
      return PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, graphName) != null;
    } catch (VisualizationException e) {
      return false;
    }
  }

  /**
   * Expands the graph around the selected vertices up to the given number of hops.
   *
   * @param selectedVertices selected vertices.
   * @param hops max number of hops.
   * @param dynamicFormsParams additional information to consider for hops
   * @return a viz object that contains a gvt image with the expanded graph and property table.
   *
   */
  public Result expandGraph(String graphName, String[] selectedVertices, int hops, DynamicForms dynamicFormsParams)
      throws VisualizationException {
    if (selectedVertices.length < 1) {
      throw new VisualizationException("No vertex ids provided.");
    }
    // For example, hops = 5 passes and hops = 6 is rejected, as are 0 and negative values.
    if (hops < 1 || hops >= DEFAULT_MAX_NUMBER_OF_HOPS) {
      throw new VisualizationException("Number of hops must be strictly positive and less than 6");
    }

    PgxGraph graph = PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, graphName);
    // Any later query in this method uses the graph returned here, which may be a new snapshot
    // rather than the one found by name.
    graph = expandOffloadedSubGraph(graph, selectedVertices, hops, dynamicFormsParams);

    IdType vertexIdType = graph.getVertexIdType();
    IdType edgeIdType;
    // With partitioned ids, edge ids are handled as strings; otherwise the metadata edge id type
    // is used. getListIds needs this type to convert the string ids before binding them.
    if (graph.getEdgeIdStrategy().equals(IdStrategy.PARTITIONED_IDS)) {
      edgeIdType = IdType.STRING;
    } else {
      edgeIdType = graph.getMetaData().getEdgeIdType();
    }

    if (hops == 1) {
      // One hop needs no id collection: the undirected pattern matches edges in either direction
      // that touch any selected vertex, bound as the single array parameter.
      String finalQuery = String.format("SELECT e FROM MATCH (s)-[e]-() WHERE id(s) IN ? LIMIT %s", edgesLimit);
      List<Parameter<?>> parameters = new ArrayList<>();
      // The selected vertex strings are converted to the graph's vertex id type, and index 1 binds
      // them to the only '?' in the query.
      parameters.add(new ArrayParameter(1, PgxPreparedStatementUtils.getListIds(selectedVertices, vertexIdType)));
      return PgxVisualizationUtils.queryPgql(visualQuery, graph, finalQuery, parameters);
    } else {
      String[] edgeIds;
      try {
        PgxPreparedStatementExpandQueryBuilder builder = new PgxPreparedStatementExpandQueryBuilder(graph);
        builder.addVertices(selectedVertices);
        // try-with-resources closes the statement and the result set as soon as the edge ids are
        // read, before the final query runs.
        try (PgxPreparedStatement statement = builder.buildForExpand(hops);
            PgqlResultSet resultSet = statement.executeQuery()) {
          edgeIds = PgxVisualizationUtils.getEdgesIds(resultSet);
        }
      } catch (PgqlException e) {
        throw new VisualizationException("Failed to execute the expand query", e);
      }

      // No reachable edges gives a NETWORK result with an empty body instead of running a query
      // with an empty IN list.
      if (edgeIds == null || edgeIds.length == 0) {
        return new Result(ResultType.NETWORK, "");
      }
      List<Parameter<?>> parameters = new ArrayList<>();
      parameters.add(new ArrayParameter(1, PgxPreparedStatementUtils.getListIds(edgeIds, edgeIdType)));
      // Running a second query by id lets the visual query format the collected edges; there is no
      // LIMIT, so every collected id is fetched.
      String finalQuery = "SELECT e FROM MATCH ()-[e]-() WHERE id(e) IN ? ";
      return PgxVisualizationUtils.queryPgql(visualQuery, graph, finalQuery, parameters);
    }
  }

  public Result expandGraph(String graphName, String selectedVerticesJson, int hops,
      String dynamicFormsParamsJson) throws VisualizationException {
    try {
      // The dynamic-forms JSON must be an object of string values and the vertices JSON an array
      // of strings. Any parse error becomes a VisualizationException.
      Map<String, String> dynamicFormsParams = mapper.readValue(dynamicFormsParamsJson, dynamicFormParamsTypeRef);
      DynamicForms dynamicForms = new DynamicForms();
      dynamicForms.setMap(dynamicFormsParams);
      String[] selectedVertices = mapper.readValue(selectedVerticesJson, String[].class);
      return expandGraph(graphName, selectedVertices, hops, dynamicForms);
    } catch (JsonProcessingException e) {
      throw new VisualizationException("Could not format provided Json Strings", e);
    }
  }

  public PgxGraph expandOffloadedSubGraph(PgxGraph graph, String[] selectedVertices, int hops, DynamicForms dynamicFormsParams)
      throws VisualizationException {
    // Only offloaded subgraphs are expanded. A reachability query built from the selected vertices
    // and hop count is loaded into a new snapshot, and any other graph is returned unchanged.
    if (PgxVisualizationUtils.isOffloadedSubgraph(graph)) {
      try {
        IdType vertexIdType = graph.getVertexIdType();
        String query = PgxVisualizationUtils.getReachabilityQueries(selectedVertices, vertexIdType, hops);
        return graph.expandGraph()
            .withPgql()
            .queryPgql(query)
            .expandNewSnapshot();
      } catch (ExecutionException e) {
        throw new VisualizationException(String.format("Failed to expand a new snapshot of the graph '%s'", graph.getName()), e);
      } catch (InterruptedException e) {
        // The interrupt flag is set again before wrapping, so callers further up can still see
        // that the thread was interrupted.
        Thread.currentThread().interrupt();
        throw new VisualizationException(String.format("Failed to expand a new snapshot of the graph '%s'", graph.getName()), e);
      }
    }
    return graph;
  }

  /**
   * Smart version of graph traversing that will reduce the number of nodes explored.
   *
   * @param selectedVertices selected vertices.
   * @param expandTemplate min number of hops, max number of hops and limits.
   * @param dynamicFormsParams additional information to consider for hops
   * @return a viz object that contains a gvt image with the expanded graph and property table.
   *
   */
  public Result smartExpandGraph(String graphName, String[] selectedVertices, ExpandTemplate expandTemplate,
      DynamicForms dynamicFormsParams) throws VisualizationException {
    if (selectedVertices.length < 1) {
      throw new VisualizationException("At least one vertex id must be provided");
    }
    // A null hop count is allowed and zero or negative counts are rejected. Unlike expandGraph,
    // there is no upper bound here.
    if (expandTemplate.getNumberOfHops() != null && expandTemplate.getNumberOfHops() < 1) {
      throw new VisualizationException("Number of hops must be strictly positive");
    }

    PgxGraph graph = PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, graphName);
    // For example, a template without a hop count expands an offloaded snapshot over 6 hops.
    Integer numberOfHops = expandTemplate.getNumberOfHops() != null ? expandTemplate.getNumberOfHops() : DEFAULT_MAX_NUMBER_OF_HOPS;
    graph = expandOffloadedSubGraph(graph, selectedVertices, numberOfHops, dynamicFormsParams);

    IdType edgeIdType;
    if (graph.getEdgeIdStrategy().equals(IdStrategy.PARTITIONED_IDS)) {
      edgeIdType = IdType.STRING;
    } else {
      edgeIdType = graph.getMetaData().getEdgeIdType();
    }


    String[] edgeIds;
    try {
      PgxPreparedStatementExpandQueryBuilder builder = new PgxPreparedStatementExpandQueryBuilder(graph);
      builder.setExpandTemplate(selectedVertices, expandTemplate);
      try (PgxPreparedStatement statement = builder.buildForSmartExpand();
          PgqlResultSet resultSet = statement.executeQuery()) {
        edgeIds = PgxVisualizationUtils.getEdgesIds(resultSet);
      }
    } catch (PgqlException e) {
      throw new VisualizationException("Failed to execute the smart expand query", e);
    }

    if (edgeIds == null || edgeIds.length == 0) {
      return new Result(ResultType.NETWORK, "");
    }
    List<Parameter<?>> parameters = new ArrayList<>();
    parameters.add(new ArrayParameter(1, PgxPreparedStatementUtils.getListIds(edgeIds, edgeIdType)));
    String finalQuery = "SELECT e FROM MATCH ()-[e]-() WHERE id(e) IN ? ";
    return PgxVisualizationUtils.queryPgql(visualQuery, graph, finalQuery, parameters);
  }

  /**
   * The template JSON is read into ExpandTemplate under the same lenient mapper settings, so
   * unknown template fields are ignored.
   */
  public Result smartExpandGraph(String graphName, String selectedVerticesJson, String expandTemplateJson,
      String dynamicFormsParamsJson) throws VisualizationException {
    try {
      ExpandTemplate template = mapper.readValue(expandTemplateJson, ExpandTemplate.class);
      Map<String, String> dynamicFormsParams = mapper.readValue(dynamicFormsParamsJson, dynamicFormParamsTypeRef);
      DynamicForms dynamicForms = new DynamicForms();
      dynamicForms.setMap(dynamicFormsParams);
      String[] selectedVertices = mapper.readValue(selectedVerticesJson, String[].class);
      return smartExpandGraph(graphName, selectedVertices, template, dynamicForms);
    } catch (JsonProcessingException e) {
      throw new VisualizationException("Could not format provided Json Strings", e);
    }
  }

  public String getFeatureFlags() throws VisualizationException {
    return defaultFeatureFlags;
  }

  /**
   * stringPropertyNames includes defaults but skips entries whose key or value is not a String.
   * The session id is added last, so it overrides any "graphviz.driver.session" value in the
   * input.
   */
  protected Map<String, Object> getProperties(Properties properties) {
    Map<String, Object> props = new HashMap<>();
    for (String key : properties.stringPropertyNames()) {
      props.put(key, properties.getProperty(key));
    }
    props.put("graphviz.driver.session", session.getId());
    return props;
  }
}
