// Stand-in for the in-memory graph engine: runs a parsed query over an InMemoryGraph. Each path
// is matched from its first vertex, or from an earlier bound one, and each AND-part of WHERE is
// checked as soon as its variables are bound.
package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import oracle.pgql.lang.Pgql;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.GraphQuery.Direction;
import oracle.pgql.lang.ir.GraphQuery.Expr;
import oracle.pgql.lang.ir.GraphQuery.Expr.Kind;
import oracle.pgql.lang.ir.GraphQuery.PathPattern;
import oracle.pgql.lang.ir.GraphQuery.Step;
import oracle.pgx.api.InMemoryGraph.Edge;
import oracle.pgx.api.InMemoryGraph.Vertex;

public final class PgqlEvaluator {

  /**
   * Receives each match (variable name to Vertex, Edge or Group); false stops the matching.
   */
  interface Sink {
    boolean accept(Map<String, Object> binding) throws PgqlException;
  }

  /**
   * The elements a quantified variable binds to, or the values of an expression over them.
   */
  static final class Group extends ArrayList<Object> {
    Group(Collection<?> items) {
      super(items);
    }
  }

  /**
   * One matching step: bind or check vertex to (step null), or go from vertex from to vertex to
   * over step, against the written direction when reversed.
   */
  private record Op(GraphQuery.Vertex from, Step step, boolean reversed, GraphQuery.Vertex to, String prefix) {
  }

  private record Hop(Edge edge, Vertex vertex) {
  }

  private final InMemoryGraph graph;
  private final Map<Integer, Object> bindValues;
  private final Map<Object, String> anonymousNames = new IdentityHashMap<>();
  private final List<Op> ops = new ArrayList<>();
  /**
   * checks.get(k): the WHERE parts tested once the first k ops have bound their variables.
   */
  private final List<List<Expr>> checks = new ArrayList<>();

  PgqlEvaluator(GraphQuery query, InMemoryGraph graph, Map<Integer, Object> bindValues) throws PgqlException {
    this.graph = graph;
    this.bindValues = bindValues;
    List<Set<String>> boundAfter = new ArrayList<>();
    Set<String> bound = new HashSet<>();
    boundAfter.add(Set.of());
    for (PathPattern p : query.patterns) {
      int start = 0;
      for (int i = 0; i < p.vertices.size(); i++) {
        if (bound.contains(name(p.vertices.get(i)))) {
          start = i;
          break;
        }
        if (i < p.steps.size() && p.steps.get(i).quantified) {
          break;
        }
      }
      ops.add(new Op(null, null, false, p.vertices.get(start), null));
      for (int j = start; j < p.steps.size(); j++) {
        ops.add(new Op(p.vertices.get(j), p.steps.get(j), false, p.vertices.get(j + 1), p.prefix));
      }
      for (int j = start - 1; j >= 0; j--) {
        ops.add(new Op(p.vertices.get(j + 1), p.steps.get(j), true, p.vertices.get(j), p.prefix));
      }
      while (boundAfter.size() <= ops.size()) {
        Op op = ops.get(boundAfter.size() - 1);
        bound.add(name(op.to));
        if (op.step != null) {
          bound.add(name(op.step.edge));
          bound.add(groupVertexName(op.step));
        }
        boundAfter.add(new HashSet<>(bound));
      }
    }
    List<Expr> parts = new ArrayList<>();
    splitAnd(query.where, parts);
    boundAfter.forEach(b -> checks.add(new ArrayList<>()));
    for (Expr part : parts) {
      Set<String> vars = variables(part, new HashSet<>());
      int k = 0;
      while (k < boundAfter.size() && !boundAfter.get(k).containsAll(vars)) {
        k++;
      }
      if (k == boundAfter.size()) {
        throw unknownVariable(vars, bound);
      }
      checks.get(k).add(part);
    }
    for (GraphQuery.SelectItem item : query.select) {
      Set<String> vars = variables(item.expr, new HashSet<>());
      if (!bound.containsAll(vars)) {
        throw unknownVariable(vars, bound);
      }
    }
  }

  public static QueryRows evaluate(String query, InMemoryGraph graph, Map<Integer, Object> bindValues)
      throws PgqlException {
    return evaluate(Pgql.parse(query), graph, bindValues);
  }

  /**
   * Rows of the query; with aggregates (ARRAY_AGG, COUNT) one row over all matches.
   */
  public static QueryRows evaluate(GraphQuery query, InMemoryGraph graph, Map<Integer, Object> bindValues)
      throws PgqlException {
    PgqlEvaluator evaluator = new PgqlEvaluator(query, graph, bindValues);
    List<Expr> items = new ArrayList<>();
    query.select.forEach(i -> items.add(i.expr));
    long aggregates = items.stream().filter(PgqlEvaluator::isAggregate).count();
    List<List<Object>> rows = new ArrayList<>();
    if (aggregates > 0) {
      if (aggregates < items.size()) {
        // This stub reads no GROUP BY, which PGQL supports, so a select that mixes aggregates with
        // plain items always throws here.
        throw new PgqlException("select items must all be aggregates when one is (no GROUP BY here)");
      }
      List<Collection<Object>> values = new ArrayList<>();
      items.forEach(e -> values.add(Boolean.TRUE.equals(e.value) ? new LinkedHashSet<>() : new ArrayList<>()));
      evaluator.run(b -> {
        for (int i = 0; i < items.size(); i++) {
          Expr e = items.get(i);
          Object value = e.args.isEmpty() ? Boolean.TRUE : evaluator.eval(e.args.get(0), b);
          if (value instanceof Group group) {
            group.stream().filter(v -> v != null).forEach(values.get(i)::add);
          } else if (value != null) {
            values.get(i).add(value);
          }
        }
        return true;
      });
      List<Object> row = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        boolean count = items.get(i).name.equalsIgnoreCase("count");
        Collection<Object> v = values.get(i);
        row.add(count ? (Object) (long) v.size() : v.isEmpty() ? null : new ArrayList<>(v));
      }
      rows.add(row);
    } else if (query.limit != 0) {
      Collection<List<Object>> out = query.distinct ? new LinkedHashSet<>() : rows;
      evaluator.run(b -> {
        List<Object> row = new ArrayList<>();
        for (Expr e : items) {
          row.add(evaluator.eval(e, b));
        }
        out.add(row);
        return query.limit < 0 || out.size() < query.limit;
      });
      if (out != rows) {
        rows.addAll(out);
      }
    }
    return new QueryRows(query.getSelectNames(), rows);
  }

  /**
   * Hands every match of the query's patterns and WHERE to sink.
   */
  void run(Sink sink) throws PgqlException {
    Map<String, Object> binding = new HashMap<>();
    if (passes(0, binding)) {
      extend(0, binding, sink);
    }
  }

  /**
   * Only ARRAY_AGG and COUNT are treated as aggregates here; PGQL also defines SUM, MIN, MAX and
   * AVG, which reach call and throw in this stub.
   */
  private static boolean isAggregate(Expr e) {
    return e.kind == Kind.CALL && (e.name.equalsIgnoreCase("array_agg") || e.name.equalsIgnoreCase("count"));
  }

  private static PgqlException unknownVariable(Set<String> vars, Set<String> bound) {
    vars.removeAll(bound);
    return new PgqlException("unknown variable " + String.join(", ", vars));
  }

  private static void splitAnd(Expr e, List<Expr> parts) {
    if (e != null && e.kind == Kind.OP && e.name.equals("AND")) {
      splitAnd(e.args.get(0), parts);
      splitAnd(e.args.get(1), parts);
    } else if (e != null) {
      parts.add(e);
    }
  }

  private static Set<String> variables(Expr e, Set<String> vars) {
    if (e.kind == Kind.VAR || e.kind == Kind.PROP) {
      vars.add(e.name);
    }
    if (e.args != null) {
      e.args.forEach(a -> variables(a, vars));
    }
    return vars;
  }

  private String name(Object patternElement) {
    String name = patternElement instanceof GraphQuery.Vertex v ? v.name
        : patternElement instanceof GraphQuery.Edge e ? e.name : null;
    return name != null ? name : anonymousNames.computeIfAbsent(patternElement, k -> "$" + anonymousNames.size());
  }

  private String groupVertexName(Step step) {
    return name(step.inner != null ? step.inner : step);
  }

  private boolean passes(int k, Map<String, Object> binding) throws PgqlException {
    for (Expr check : checks.get(k)) {
      if (!Boolean.TRUE.equals(eval(check, binding))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Binds name to value, or checks that it is bound to value already.
   */
  private boolean bind(Map<String, Object> binding, String name, Object value) {
    Object old = binding.putIfAbsent(name, value);
    return old == null || old == value;
  }

  private boolean next(int k, Map<String, Object> binding, Sink sink) throws PgqlException {
    return !passes(k + 1, binding) || extend(k + 1, binding, sink);
  }

  private boolean extend(int k, Map<String, Object> binding, Sink sink) throws PgqlException {
    if (k == ops.size()) {
      return sink.accept(binding);
    }
    Op op = ops.get(k);
    String to = name(op.to);
    if (op.step == null) {
      Object current = binding.get(to);
      for (Vertex v : current != null ? List.of((Vertex) current) : graph.vertices.values()) {
        Map<String, Object> b = new HashMap<>(binding);
        if (hasLabel(v.labels, op.to.labels) && bind(b, to, v) && !next(k, b, sink)) {
          return false;
        }
      }
      return true;
    }
    Vertex from = (Vertex) binding.get(name(op.from));
    Direction direction = op.step.edge.direction;
    if (op.reversed && direction != Direction.ANY) {
      direction = direction == Direction.OUTGOING ? Direction.INCOMING : Direction.OUTGOING;
    }
    if (!op.step.quantified) {
      for (Hop hop : hops(from, direction)) {
        Map<String, Object> b = new HashMap<>(binding);
        if (hasLabel(List.of(hop.edge.label), op.step.edge.labels) && hasLabel(hop.vertex.labels, op.to.labels)
            && bind(b, name(op.step.edge), hop.edge) && bind(b, to, hop.vertex) && !next(k, b, sink)) {
          return false;
        }
      }
      return true;
    }
    return paths(k, op, from, direction, binding, sink);
  }

  private static List<Hop> hops(Vertex v, Direction direction) {
    List<Hop> hops = new ArrayList<>();
    if (direction != Direction.INCOMING) {
      v.out.forEach(e -> hops.add(new Hop(e, e.destination)));
    }
    if (direction != Direction.OUTGOING) {
      v.in.stream().filter(e -> direction == Direction.INCOMING || e.source != e.destination)
          .forEach(e -> hops.add(new Hop(e, e.source)));
    }
    return hops;
  }

  /**
   * A quantified step: finds, level by level, the least number of repetitions (at least min, at
   * most max) that reaches each vertex, then binds every such path (ALL SHORTEST) or one of them.
   * levels.get(k) maps each vertex reached in k repetitions to the hops that reach it.
   */
  private boolean paths(int k, Op op, Vertex from, Direction direction, Map<String, Object> binding, Sink sink)
      throws PgqlException {
    Step step = op.step;
    List<Map<Vertex, List<Hop>>> levels = new ArrayList<>();
    Map<Vertex, Integer> reached = new LinkedHashMap<>();
    Map<Vertex, List<Hop>> level = new LinkedHashMap<>();
    level.put(from, List.of());
    for (int n = 0; ; n++) {
      levels.add(level);
      if (n >= step.min) {
        for (Vertex v : level.keySet()) {
          reached.putIfAbsent(v, n);
        }
      }
      if (n == step.max || level.isEmpty()) {
        break;
      }
      Map<Vertex, List<Hop>> nextLevel = new LinkedHashMap<>();
      for (Vertex u : level.keySet()) {
        for (Hop hop : hops(u, direction)) {
          if (!reached.containsKey(hop.vertex) && stepMatches(step, hop, binding)) {
            nextLevel.computeIfAbsent(hop.vertex, v -> new ArrayList<>()).add(new Hop(hop.edge, u));
          }
        }
      }
      level = nextLevel;
    }
    String to = name(op.to);
    for (Map.Entry<Vertex, Integer> end : reached.entrySet()) {
      if (!hasLabel(end.getKey().labels, op.to.labels)) {
        continue;
      }
      List<Group[]> walks = new ArrayList<>();
      walks(levels, end.getValue(), end.getKey(), new LinkedList<>(), new LinkedList<>(),
          "ALL SHORTEST".equals(op.prefix), walks);
      for (Group[] walk : walks) {
        Map<String, Object> b = new HashMap<>(binding);
        if (bind(b, to, end.getKey()) && bind(b, name(step.edge), walk[0]) && bind(b, groupVertexName(step), walk[1])
            && !next(k, b, sink)) {
          return false;
        }
      }
    }
    return true;
  }

  private static void walks(List<Map<Vertex, List<Hop>>> levels, int n, Vertex v, LinkedList<Object> edges,
      LinkedList<Object> vertices, boolean all, List<Group[]> out) {
    if (n == 0) {
      out.add(new Group[] {new Group(edges), new Group(vertices)});
      return;
    }
    for (Hop hop : levels.get(n).get(v)) {
      edges.addFirst(hop.edge);
      vertices.addFirst(v);
      walks(levels, n - 1, hop.vertex, edges, vertices, all, out);
      edges.removeFirst();
      vertices.removeFirst();
      if (!all) {
        break;
      }
    }
  }

  private boolean stepMatches(Step step, Hop hop, Map<String, Object> binding) throws PgqlException {
    if (!hasLabel(List.of(hop.edge.label), step.edge.labels)) {
      return false;
    }
    if (step.inner == null) {
      return true;
    }
    Map<String, Object> b = new HashMap<>(binding);
    b.put(name(step.edge), hop.edge);
    b.put(name(step.inner), hop.vertex);
    return hasLabel(hop.vertex.labels, step.inner.labels) && (step.where == null || Boolean.TRUE.equals(eval(step.where, b)));
  }

  private static boolean hasLabel(List<String> labels, List<String> wanted) {
    return wanted.isEmpty() || wanted.stream().anyMatch(w -> labels.stream().anyMatch(w::equalsIgnoreCase));
  }

  private static Object each(Object element, Function<Object, Object> f) {
    if (element instanceof Group group) {
      Group values = new Group(List.of());
      group.forEach(e -> values.add(f.apply(e)));
      return values;
    }
    return f.apply(element);
  }

  private static List<String> labels(Object element) {
    return element instanceof Vertex v ? v.labels : List.of(((Edge) element).label);
  }

  private static Object bound(String name, Map<String, Object> binding) throws PgqlException {
    if (!binding.containsKey(name)) {
      throw new PgqlException("unknown variable " + name);
    }
    return binding.get(name);
  }

  private static Object element(Expr e, Map<String, Object> binding) throws PgqlException {
    if (e.kind != Kind.VAR) {
      throw new PgqlException("a variable is expected, not " + e);
    }
    return bound(e.name, binding);
  }

  private Object eval(Expr e, Map<String, Object> binding) throws PgqlException {
    switch (e.kind) {
    case LITERAL:
      return e.value;
    case BIND:
      if (!bindValues.containsKey(e.value)) {
        throw new PgqlException("no value bound for parameter " + e.value);
      }
      return bindValues.get(e.value);
    case VAR:
      return each(element(e, binding), PgqlEvaluator::id);
    case PROP:
      return each(bound(e.name, binding), x -> property(x instanceof Vertex v ? v.props : ((Edge) x).props, (String) e.value));
    case CALL:
      return call(e, binding);
    case LIST:
      List<Object> values = new ArrayList<>();
      for (Expr item : e.args) {
        values.add(eval(item, binding));
      }
      return values;
    default:
      return operation(e, binding);
    }
  }

  /**
   * The property of that name, else the one whose name differs only in case (the database keeps
   * unquoted names in upper case); null when there is none.
   */
  private static Object property(Map<String, Object> props, String name) {
    if (props.containsKey(name)) {
      return props.get(name);
    }
    return props.entrySet().stream().filter(p -> p.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue)
        .findFirst().orElse(null);
  }

  private static Object id(Object element) {
    return element instanceof Vertex v ? v.id : ((Edge) element).id;
  }

  private Object call(Expr e, Map<String, Object> binding) throws PgqlException {
    switch (e.name.toLowerCase()) {
    case "id":
      return each(element(e.args.get(0), binding), PgqlEvaluator::id);
    case "label":
      return each(element(e.args.get(0), binding), x -> labels(x).size() == 1 ? labels(x).get(0) : null);
    case "labels":
      return each(element(e.args.get(0), binding), PgqlEvaluator::labels);
    case "has_label":
      String label = String.valueOf(eval(e.args.get(1), binding));
      return each(element(e.args.get(0), binding), x -> labels(x).stream().anyMatch(label::equalsIgnoreCase));
    case "is_source_of":
      return ((Edge) element(e.args.get(0), binding)).source == element(e.args.get(1), binding);
    default:
      // Any other function name throws in this stub, although PGQL defines many more, such as
      // UPPER, LOWER and ABS.
      throw new PgqlException(e.name + " is only allowed as a whole select item");
    }
  }

  private Object operation(Expr e, Map<String, Object> binding) throws PgqlException {
    Object left = eval(e.args.get(0), binding);
    switch (e.name) {
    case "NOT":
      return left == null ? null : !(Boolean) left;
    case "AND":
    case "OR":
      Boolean stop = e.name.equals("OR");
      if (stop.equals(left)) {
        return stop;
      }
      Object right = eval(e.args.get(1), binding);
      return stop.equals(right) ? stop : left == null || right == null ? null : !stop;
    case "IN":
      Object items = eval(e.args.get(1), binding);
      if (!(items instanceof Collection<?> collection)) {
        throw new PgqlException("IN needs a list, not " + items);
      }
      if (left == null) {
        return null;
      }
      return collection.stream().anyMatch(item -> item != null && Integer.valueOf(0).equals(compare(left, item)));
    default:
      Object other = eval(e.args.get(1), binding);
      if (left == null || other == null) {
        return null;
      }
      Integer c = compare(left, other);
      if (e.name.equals("=") || e.name.equals("<>")) {
        return (c != null && c == 0) == e.name.equals("=");
      }
      return c == null ? null : e.name.equals("<") ? c < 0 : e.name.equals("<=") ? c <= 0 : e.name.equals(">") ? c > 0 : c >= 0;
    }
  }

  /**
   * Numbers compare by value whatever their boxed type; other values of one class by their
   * order; values that cannot be ordered give 0 when equal, else null.
   */
  @SuppressWarnings("unchecked")
  private static Integer compare(Object a, Object b) {
    if (a instanceof Number x && b instanceof Number y) {
      return integral(x) && integral(y) ? Long.compare(x.longValue(), y.longValue())
          : Double.compare(x.doubleValue(), y.doubleValue());
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable<Object>) a).compareTo(b);
    }
    return a.equals(b) ? 0 : null;
  }

  private static boolean integral(Number n) {
    return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
  }
}
