/*
 * Runs PGQL on the in-memory graph engine and describes graphs from their provider metadata. Each
 * call opens a session through openSession and closes the wrapper with try-with-resources. query
 * lets the enhancer from the properties rewrite the statement when its result can be visualized,
 * runs it on the named graph or on the session, and wraps the result for formatting. getGraph
 * gathers labels and property names into sorted sets and returns them through an anonymous
 * GraphInformation that holds only those sets and names.
 */
package oracle.pgx.graphviz.driver;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import oracle.graphviz.pgql.AbstractDriver;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.GraphMetaData;
import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PropertyMetaData;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.formatter.EnhancedResultSet;
import oracle.pgx.graphviz.formatter.Pair;
import oracle.pgx.graphviz.library.enhancer.Enhancement;
import oracle.pgx.graphviz.library.enhancer.Enhancer;

/**
 * Runs queries on the in-memory engine: the instance at "graphviz.driver.base-url" (the embedded
 * one when absent), in the session "graphviz.driver.session" (kept open) or in a new session
 * closed after use.
 */
public class PgxDriver extends AbstractDriver {
  private final ServerInstance instance;

  public PgxDriver(Map<String, Object> properties) {
    super(properties);
    instance = Pgx.getInstance((String) properties.get("graphviz.driver.base-url"), new PgxRealmClient(properties));
  }

  private PgxSessionWrapper openSession(Map<String, Object> properties) {
    String sessionId = (String) properties.get("graphviz.driver.session");
    if (sessionId != null) {
      return new PgxSessionWrapper(instance.getSession(sessionId), true);
    }
    return new PgxSessionWrapper(instance.createSession("graphviz"), false);
  }

  /**
   * Turns a failed graph lookup into PgqlException, so query and getGraph declare only the query
   * exception type.
   */
  private static PgxGraph findGraph(PgxSession session, String graphName) throws PgqlException {
    try {
      return PgxVisualizationUtils.getGraphFromPgqlGraphRef(session, graphName);
    } catch (VisualizationException e) {
      throw new PgqlException(e.getMessage(), e);
    }
  }

  /**
   * With a graph name the query runs on that graph, else on the session; the "enhancer" entry
   * must be set (execute does it).
   */
  @Override
  public EnhancedResultSet query(String query, String graphName, String schema, Map<String, Object> properties)
      throws PgqlException {
    // checkIfVisualizable decides whether a rewrite happens; the original header is stored before
    // enhance, so that entry holds the header of the statement as written.
    Enhancer enhancer = (Enhancer) properties.get("enhancer");
    Pair<Boolean, String> canViz = enhancer.checkIfVisualizable();
    properties.put("original_header", enhancer.getOriginalHeader());
    if (canViz.getFirst()) {
      Enhancement enhancement = enhancer.enhance();
      properties.put("enhancement", enhancement);
      // Only a visualizable statement is replaced by its enhanced form with the prefix comment;
      // any other runs unchanged, and no "enhancement" entry is put.
      query = "/*ALLOW_REFERENCING_ANY_PROPERTY*/ " + enhancement.getQuery().toString();
    }
    try (PgxSessionWrapper session = openSession(properties)) {
      // Without a graph name the statement goes to the session as is; with one, the graph is
      // looked up first and a lookup failure surfaces as PgqlException.
      PgqlResultSet resultSet = graphName == null ? session.getSession().queryPgql(query)
          : findGraph(session.getSession(), graphName).queryPgql(query);
      // canViz.getFirst tells getEnhancedResultSet whether an enhancement was applied.
      return getEnhancedResultSet(resultSet, schema, graphName, canViz.getFirst(), isDirectedSupported(),
          supportsMultipleIterations(), properties);
    } catch (ExecutionException e) {
      // An ExecutionException whose cause is already a PgqlException is unwrapped, so callers see
      // the engine's own error; other causes are wrapped along with the message.
      throw e.getCause() instanceof PgqlException cause ? cause : new PgqlException(e.getMessage(), e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag before converting, so code further up can still see the
      // interruption.
      Thread.currentThread().interrupt();
      throw new PgqlException(e);
    }
  }

  /**
   * Labels and properties come from the graph's vertex and edge providers.
   */
  @Override
  public GraphInformation getGraph(String schemaName, String graphName, Map<String, Object> properties)
      throws PgqlException {
    try (PgxSessionWrapper session = openSession(properties)) {
      PgxGraph graph = findGraph(session.getSession(), graphName);
      GraphMetaData metaData = graph.getMetaData();
      // TreeSets merge labels and property names from all providers into one sorted copy; e.g. two
      // vertex providers both with a "name" property give a single "name" entry.
      Set<String> vertexLabels = new TreeSet<>();
      Set<String> edgeLabels = new TreeSet<>();
      Set<String> vertexProperties = new TreeSet<>();
      Set<String> edgeProperties = new TreeSet<>();
      metaData.getVertexProvidersMetaData().values().forEach(provider -> {
        vertexLabels.addAll(provider.getLabels());
        vertexProperties.addAll(names(provider.getProperties()));
      });
      metaData.getEdgeProvidersMetaData().values().forEach(provider -> {
        edgeLabels.addAll(provider.getLabels());
        edgeProperties.addAll(names(provider.getProperties()));
      });
      // Name and sets are read while the session is open; the returned object captures only them,
      // not the graph, so it stays usable after the session closes.
      String name = graph.getName();
      return new GraphInformation() {
        @Override
        public String getSchema() {
          return schemaName;
        }

        @Override
        public String getGraphName() {
          return name;
        }

        @Override
        public @Nonnull Set<Property> getVertexProperties() {
          // Each call builds a new set of Property objects from the stored names.
          return properties(vertexProperties);
        }

        @Override
        public @Nonnull Set<Property> getEdgeProperties() {
          return properties(edgeProperties);
        }

        @Override
        public @Nonnull Set<String> getEdgeLabels() {
          return edgeLabels;
        }

        @Override
        public @Nonnull Set<String> getVertexLabels() {
          return vertexLabels;
        }
      };
    }
  }

  private static List<String> names(Collection<PropertyMetaData> properties) {
    return properties.stream().map(PropertyMetaData::getName).collect(Collectors.toList());
  }

  private static Set<Property> properties(Set<String> names) {
    // These Property objects do not override equals, so the set relies on the names already being
    // unique; every property is marked selectable.
    return names.stream().map(name -> new Property() {
      @Override
      public @Nonnull String getName() {
        return name;
      }

      @Override
      public boolean isSelectable() {
        return true;
      }
    }).collect(Collectors.toSet());
  }

  @Override
  public boolean supportsMultipleIterations() {
    return true;
  }

  @Override
  public boolean isDirectedSupported() {
    return true;
  }
}
