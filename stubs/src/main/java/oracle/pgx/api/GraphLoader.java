// Stand-in for the in-memory graph engine: reads graphs from an engine config or a graph config
// whose providers are CSV files with a header row. Paths are used as given.
package oracle.pgx.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.pgx.common.GmParseException;
import oracle.pgx.common.PartitionedId;
import oracle.pgx.config.PartitionedGraphConfig;
import oracle.pgx.config.PartitionedGraphConfig.Prop;
import oracle.pgx.config.PartitionedGraphConfig.Provider;

/**
 * Builds graph data from a JSON graph config whose vertex and edge providers point at CSV files.
 * Each file's first line is its header, blank lines are skipped, and cells become properties by
 * column name, with empty cells left out. Ids join the provider name with the key column; edges
 * with no key column are numbered per provider from 0. Vertices load before edges because addEdge
 * needs both ends. A cell that fails to parse becomes an IOException naming the provider and
 * property.
 */
final class GraphLoader {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final AtomicInteger UNNAMED = new AtomicInteger();

  private GraphLoader() {
  }

  /**
   * The graphs of {"preload_graphs": [{"name", "path"}]}, by name.
   */
  static Map<String, PgxGraph> readEngineConfig(InputStream config) throws IOException {
    Map<String, PgxGraph> graphs = new LinkedHashMap<>();
    for (JsonNode entry : MAPPER.readTree(config).path("preload_graphs")) {
      PgxGraph graph = readGraph(entry.path("name").asText(null), entry.path("path").asText());
      graphs.put(graph.getName(), graph);
    }
    return graphs;
  }

  /**
   * The graph of a graph config file, named name, or the config's name when name is null, or a
   * generated unique name when the config has none.
   */
  static PgxGraph readGraph(String name, String configPath) throws IOException {
    PartitionedGraphConfig config = MAPPER.readValue(new File(configPath), PartitionedGraphConfig.class);
    InMemoryGraph data = new InMemoryGraph(name != null ? name
        : config.getName() != null ? config.getName() : "graph_" + UNNAMED.incrementAndGet());
    for (Provider p : config.getVertexProviders()) {
      for (Map<String, String> row : rows(p)) {
        data.addVertex(PartitionedId.createPartitionedId(p.name, row.get(p.keyColumn)), List.of(p.name), props(p, row));
      }
    }
    for (Provider p : config.getEdgeProviders()) {
      int n = 0;
      for (Map<String, String> row : rows(p)) {
        String key = p.keyColumn != null ? row.get(p.keyColumn) : String.valueOf(n++);
        data.addEdge(PartitionedId.createPartitionedId(p.name, key), p.name,
            PartitionedId.createPartitionedId(p.sourceVertexProvider, row.get(p.sourceColumn)),
            PartitionedId.createPartitionedId(p.destinationVertexProvider, row.get(p.destinationColumn)), props(p, row));
      }
    }
    return new PgxGraph(data, config);
  }

  private static Map<String, Object> props(Provider provider, Map<String, String> row) throws IOException {
    Map<String, Object> props = new HashMap<>();
    for (Prop prop : provider.props) {
      String text = row.get(prop.name);
      if (text != null && !text.isEmpty()) {
        try {
          props.put(prop.name, prop.type.parse(text));
        } catch (GmParseException e) {
          throw new IOException("provider " + provider.name + ", property " + prop.name + ": " + e.getMessage(), e);
        }
      }
    }
    return props;
  }

  private static List<Map<String, String>> rows(Provider provider) throws IOException {
    List<Map<String, String>> rows = new ArrayList<>();
    for (String uri : provider.uris) {
      List<String> lines = Files.readAllLines(Path.of(uri));
      List<String> header = lines.isEmpty() ? List.of() : cells(lines.get(0));
      for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
        if (!line.isBlank()) {
          List<String> cells = cells(line);
          Map<String, String> row = new HashMap<>();
          for (int i = 0; i < header.size() && i < cells.size(); i++) {
            row.put(header.get(i), cells.get(i));
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  /**
   * Splits a CSV line at commas; a cell in double quotes may hold commas and "" for a quote.
   */
  private static List<String> cells(String line) {
    List<String> cells = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
        cell.append(c);
        i++;
      } else if (c == '"') {
        quoted = !quoted;
      } else if (c == ',' && !quoted) {
        cells.add(cell.toString());
        cell.setLength(0);
      } else {
        cell.append(c);
      }
    }
    cells.add(cell.toString());
    return cells;
  }
}
