// Stand-in for the graph query language library: a parsed SELECT query that can be changed and
// printed back as query text.
package oracle.pgql.lang.ir;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;

public class GraphQuery {

  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  public boolean distinct;
  public final List<SelectItem> select = new ArrayList<>();
  public final List<PathPattern> patterns = new ArrayList<>();
  public Expr where;
  /**
   * Negative when there is no LIMIT.
   */
  public long limit = -1;

  /**
   * The result column name of each select item: its alias, else its expression as printed.
   */
  public List<String> getSelectNames() {
    return select.stream().map(i -> i.alias != null ? i.alias : i.expr.toString()).collect(Collectors.toList());
  }

  /**
   * The variable name when select item index is a bare variable, else null.
   */
  public String getSelectedVariable(int index) {
    Expr expr = select.get(index).expr;
    return expr.kind == Expr.Kind.VAR ? expr.name : null;
  }

  public boolean isVertexVariable(String name) {
    return patterns.stream().flatMap(p -> p.vertices.stream()).anyMatch(v -> name.equals(v.name));
  }

  public boolean isEdgeVariable(String name) {
    return getEdgeEndpoints(name) != null;
  }

  /**
   * The vertex variables written before and after a single edge variable (null for anonymous
   * ones), or null when there is no such edge.
   */
  public String[] getEdgeEndpoints(String edgeVariable) {
    for (PathPattern p : patterns) {
      for (int i = 0; i < p.steps.size(); i++) {
        Step step = p.steps.get(i);
        if (!step.quantified && edgeVariable.equals(step.edge.name)) {
          return new String[] {p.vertices.get(i).name, p.vertices.get(i + 1).name};
        }
      }
    }
    return null;
  }

  /**
   * Names every anonymous vertex of the patterns anonymous_1, anonymous_2, ..., skipping names
   * in use.
   */
  public void nameAnonymousVertices() {
    Set<String> used = new HashSet<>();
    patterns.forEach(p -> p.vertices.forEach(v -> used.add(v.name)));
    int n = 0;
    for (PathPattern p : patterns) {
      for (Vertex v : p.vertices) {
        while (v.name == null) {
          String name = "anonymous_" + (++n);
          if (used.add(name)) {
            v.name = name;
          }
        }
      }
    }
  }

  public void addSelectItem(String expressionText, String alias) throws PgqlException {
    GraphQuery parsed = Pgql.parse("SELECT " + expressionText + " FROM MATCH ()");
    if (parsed.select.size() != 1) {
      throw new PgqlException("not a single expression: " + expressionText);
    }
    select.add(new SelectItem(parsed.select.get(0).expr, alias));
  }

  /**
   * Sets the graph of every pattern that names none; null changes nothing.
   */
  public void setGraphName(SchemaQualifiedName name) {
    if (name != null) {
      patterns.stream().filter(p -> p.graph == null).forEach(p -> p.graph = name);
    }
  }

  /**
   * The graph of the first pattern that names one, or null.
   */
  public SchemaQualifiedName getGraphName() {
    return patterns.stream().map(p -> p.graph).filter(g -> g != null).findFirst().orElse(null);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "");
    sb.append(select.stream().map(i -> i.alias == null ? i.expr.toString() : i.expr + " AS " + identifier(i.alias))
        .collect(Collectors.joining(", ")));
    sb.append(" FROM ").append(patterns.stream().map(p -> "MATCH " + p).collect(Collectors.joining(", ")));
    if (where != null) {
      sb.append(" WHERE ").append(where);
    }
    if (limit >= 0) {
      sb.append(" LIMIT ").append(limit);
    }
    return sb.toString();
  }

  /**
   * A plain identifier as it is, anything else in double quotes.
   */
  static String identifier(String name) {
    return IDENTIFIER.matcher(name).matches() ? name : '"' + name.replace("\"", "\"\"") + '"';
  }

  private static String labels(List<String> labels) {
    return labels.isEmpty() ? "" : labels.stream().map(GraphQuery::identifier).collect(Collectors.joining("|", ":", ""));
  }

  public static final class SelectItem {
    public final Expr expr;
    public final String alias;

    public SelectItem(Expr expr, String alias) {
      this.expr = expr;
      this.alias = alias;
    }
  }

  public enum Direction { OUTGOING, INCOMING, ANY }

  public static final class Vertex {
    public String name;
    public final List<String> labels;

    public Vertex(String name, List<String> labels) {
      this.name = name;
      this.labels = labels;
    }

    @Override
    public String toString() {
      return "(" + (name == null ? "" : name) + labels(labels) + ")";
    }
  }

  public static final class Edge {
    public final String name;
    public final List<String> labels;
    public final Direction direction;

    public Edge(String name, List<String> labels, Direction direction) {
      this.name = name;
      this.labels = labels;
      this.direction = direction;
    }

    @Override
    public String toString() {
      String body = name == null && labels.isEmpty() ? "" : "[" + (name == null ? "" : name) + labels(labels) + "]";
      switch (direction) {
      case OUTGOING:
        return body.isEmpty() ? "->" : "-" + body + "->";
      case INCOMING:
        return "<-" + body + (body.isEmpty() ? "" : "-");
      default:
        return "-" + body + (body.isEmpty() ? "" : "-");
      }
    }
  }

  /**
   * One connection between two vertices of a path: an edge, or, when quantified, a repetition of
   * min to max edges (Integer.MAX_VALUE: unbounded). A parenthesized step has an inner vertex and
   * a WHERE checked on every repetition; the vertex after the step is the last inner vertex.
   */
  public static final class Step {
    public final Edge edge;
    public final Vertex inner;
    public final Expr where;
    public final boolean quantified;
    public final int min;
    public final int max;

    public Step(Edge edge, Vertex inner, Expr where, boolean quantified, int min, int max) {
      this.edge = edge;
      this.inner = inner;
      this.where = where;
      this.quantified = quantified;
      this.min = min;
      this.max = max;
    }

    @Override
    public String toString() {
      String quantifier = !quantified ? "" : min == max ? "{" + min + "}"
          : "{" + min + "," + (max == Integer.MAX_VALUE ? "" : max) + "}";
      if (inner == null) {
        return edge + quantifier;
      }
      return " (" + edge + inner + (where == null ? "" : " WHERE " + where) + ")" + quantifier + " ";
    }
  }

  /**
   * A path: vertices.get(i) and vertices.get(i + 1) are joined by steps.get(i). The prefix is
   * null, "ANY", "ANY SHORTEST" or "ALL SHORTEST".
   */
  public static final class PathPattern {
    public final String prefix;
    public final List<Vertex> vertices = new ArrayList<>();
    public final List<Step> steps = new ArrayList<>();
    public SchemaQualifiedName graph;

    public PathPattern(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(vertices.get(0).toString());
      for (int i = 0; i < steps.size(); i++) {
        sb.append(steps.get(i)).append(vertices.get(i + 1));
      }
      String path = prefix == null ? sb.toString() : prefix + " (" + sb + ")";
      return graph == null ? path : path + " ON " + graph;
    }
  }

  /**
   * An expression. name is the variable (VAR, PROP), function (CALL) or operator (OP); value is
   * the literal (LITERAL), the 1-based bind position (BIND), the property name (PROP) or whether
   * a CALL is DISTINCT. COUNT(*) has no arguments.
   */
  public static final class Expr {
    public enum Kind { LITERAL, BIND, VAR, PROP, CALL, OP, LIST }

    public final Kind kind;
    public final String name;
    public final Object value;
    public final List<Expr> args;

    public Expr(Kind kind, String name, Object value, List<Expr> args) {
      this.kind = kind;
      this.name = name;
      this.value = value;
      this.args = args;
    }

    private int precedence() {
      if (kind != Kind.OP) {
        return 5;
      }
      switch (name) {
      case "OR":
        return 1;
      case "AND":
        return 2;
      case "NOT":
        return 3;
      default:
        return 4;
      }
    }

    private String operand(int index, int minPrecedence) {
      Expr arg = args.get(index);
      return arg.precedence() < minPrecedence ? "(" + arg + ")" : arg.toString();
    }

    private String list() {
      return args.stream().map(Expr::toString).collect(Collectors.joining(", "));
    }

    @Override
    public String toString() {
      switch (kind) {
      case LITERAL:
        return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
      case BIND:
        return "?";
      case VAR:
        return name;
      case PROP:
        return name + "." + identifier((String) value);
      case CALL:
        return name + "(" + (Boolean.TRUE.equals(value) ? "DISTINCT " : "") + (args.isEmpty() ? "*" : list()) + ")";
      case LIST:
        return "(" + list() + ")";
      default:
        if (name.equals("NOT")) {
          return "NOT " + operand(0, 3);
        }
        int p = precedence() < 4 ? precedence() : 5;
        return operand(0, p) + " " + name + " " + operand(1, p);
      }
    }
  }
}
