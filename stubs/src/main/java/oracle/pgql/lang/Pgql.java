// Stand-in for the graph query language library: the parser of the SELECT subset that the
// project writes, from query text to GraphQuery.
package oracle.pgql.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.pgql.lang.ir.GraphQuery;
import oracle.pgql.lang.ir.GraphQuery.Direction;
import oracle.pgql.lang.ir.GraphQuery.Edge;
import oracle.pgql.lang.ir.GraphQuery.Expr;
import oracle.pgql.lang.ir.GraphQuery.Expr.Kind;
import oracle.pgql.lang.ir.GraphQuery.PathPattern;
import oracle.pgql.lang.ir.GraphQuery.SelectItem;
import oracle.pgql.lang.ir.GraphQuery.Step;
import oracle.pgql.lang.ir.GraphQuery.Vertex;
import oracle.pgql.lang.ir.SchemaQualifiedName;

public final class Pgql {

  private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
  private static final Set<String> TWO_CHAR_OPERATORS = Set.of("<=", ">=", "<>", "!=");
  private static final String PUNCTUATION = "()[]{},.:|-<>=?*+";
  private static final List<String> COMPARISONS = List.of("=", "<>", "!=", "<=", ">=", "<", ">");
  private static final Set<String> FUNCTIONS =
      Set.of("id", "label", "labels", "has_label", "is_source_of", "array_agg", "count");

  private Pgql() {
  }

  /**
   * Parses a SELECT query; text outside the subset throws PgqlException. Comments are skipped,
   * so a leading hint is accepted and dropped.
   */
  public static GraphQuery parse(String query) throws PgqlException {
    // In this stub parse is a static method that returns the GraphQuery itself and throws
    // PgqlException on text it cannot read. In the PGQL library, parse is an instance method on a
    // Pgql object that returns a PgqlResult, and syntax errors are reported through that result's
    // isQueryValid and getErrorMessages rather than thrown.
    return new Parser(tokenize(query)).query();
  }

  /**
   * A token: i identifier, q quoted identifier, s string, n number, p punctuation, e end.
   */
  private record Token(char type, String text) {
  }

  private static List<Token> tokenize(String s) throws PgqlException {
    List<Token> tokens = new ArrayList<>();
    int i = 0;
    int n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      } else if (s.startsWith("/*", i)) {
        i = s.indexOf("*/", i + 2) + 2;
        if (i < 2) {
          throw new PgqlException("unterminated comment");
        }
      } else if (Character.isLetter(c) || c == '_') {
        while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) {
          i++;
        }
        tokens.add(new Token('i', s.substring(start, i)));
      } else if (Character.isDigit(c)) {
        Matcher m = NUMBER.matcher(s).region(i, n);
        m.lookingAt();
        i = m.end();
        tokens.add(new Token('n', m.group()));
      } else if (c == '\'' || c == '"') {
        StringBuilder sb = new StringBuilder();
        for (i++; ; i++) {
          if (i >= n) {
            throw new PgqlException("unterminated quote at position " + start);
          }
          if (s.charAt(i) == c && (i + 1 >= n || s.charAt(i + 1) != c)) {
            break;
          }
          if (s.charAt(i) == c) {
            i++;
          }
          sb.append(s.charAt(i));
        }
        i++;
        tokens.add(new Token(c == '\'' ? 's' : 'q', sb.toString()));
      } else if (i + 1 < n && TWO_CHAR_OPERATORS.contains(s.substring(i, i + 2))) {
        i += 2;
        tokens.add(new Token('p', s.substring(start, i)));
      } else if (PUNCTUATION.indexOf(c) >= 0) {
        i++;
        tokens.add(new Token('p', String.valueOf(c)));
      } else {
        throw new PgqlException("unexpected character '" + c + "' at position " + i);
      }
    }
    tokens.add(new Token('e', "end of query"));
    return tokens;
  }

  private static Expr expr(Kind kind, String name, Object value, Expr... args) {
    return new Expr(kind, name, value, List.of(args));
  }

  private static final class Parser {
    private final List<Token> tokens;
    private int pos;
    private int bindCount;

    Parser(List<Token> tokens) {
      this.tokens = tokens;
    }

    private Token peek(int ahead) {
      return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private PgqlException error() {
      return new PgqlException("syntax error at '" + peek(0).text() + "' (token " + (pos + 1) + ")");
    }

    private boolean is(int ahead, String punctuation) {
      return peek(ahead).type() == 'p' && peek(ahead).text().equals(punctuation);
    }

    private boolean accept(String punctuation) {
      if (is(0, punctuation)) {
        pos++;
        return true;
      }
      return false;
    }

    private void expect(String punctuation) throws PgqlException {
      if (!accept(punctuation)) {
        throw error();
      }
    }

    private boolean isKeyword(String keyword) {
      return peek(0).type() == 'i' && peek(0).text().equalsIgnoreCase(keyword);
    }

    private boolean acceptKeyword(String keyword) {
      if (isKeyword(keyword)) {
        pos++;
        return true;
      }
      return false;
    }

    private void expectKeyword(String keyword) throws PgqlException {
      if (!acceptKeyword(keyword)) {
        throw error();
      }
    }

    private boolean isName() {
      return peek(0).type() == 'i' || peek(0).type() == 'q';
    }

    private String name() throws PgqlException {
      if (!isName()) {
        throw error();
      }
      return tokens.get(pos++).text();
    }

    private long number() throws PgqlException {
      if (peek(0).type() != 'n') {
        throw error();
      }
      return Long.parseLong(tokens.get(pos++).text());
    }

    GraphQuery query() throws PgqlException {
      GraphQuery q = new GraphQuery();
      expectKeyword("SELECT");
      q.distinct = acceptKeyword("DISTINCT");
      do {
        Expr e = expression();
        q.select.add(new SelectItem(e, acceptKeyword("AS") ? name() : null));
      } while (accept(","));
      expectKeyword("FROM");
      SchemaQualifiedName from = isKeyword("MATCH") ? null : graphName();
      expectKeyword("MATCH");
      do {
        acceptKeyword("MATCH");
        PathPattern p = path();
        p.graph = acceptKeyword("ON") ? graphName() : from;
        q.patterns.add(p);
      } while (accept(","));
      // Only WHERE and then LIMIT are read after the patterns, so anything else ends in a syntax
      // error here. This includes GROUP BY, HAVING, ORDER BY and OFFSET, which the PGQL library
      // accepts in a SELECT query.
      if (acceptKeyword("WHERE")) {
        q.where = expression();
      }
      if (acceptKeyword("LIMIT")) {
        q.limit = number();
      }
      if (peek(0).type() != 'e') {
        throw error();
      }
      return q;
    }

    private SchemaQualifiedName graphName() throws PgqlException {
      String first = graphNamePart();
      return accept(".") ? new SchemaQualifiedName(first, graphNamePart()) : new SchemaQualifiedName(null, first);
    }

    /**
     * An unquoted graph or schema name is taken in upper case, a quoted one as written.
     */
    private String graphNamePart() throws PgqlException {
      boolean quoted = peek(0).type() == 'q';
      String name = name();
      return quoted ? name : name.toUpperCase();
    }

    private PathPattern path() throws PgqlException {
      String prefix = null;
      if (acceptKeyword("ANY")) {
        prefix = acceptKeyword("SHORTEST") ? "ANY SHORTEST" : "ANY";
      } else if (acceptKeyword("ALL")) {
        expectKeyword("SHORTEST");
        prefix = "ALL SHORTEST";
      }
      boolean wrapped = prefix != null && is(0, "(") && is(1, "(");
      if (wrapped) {
        pos++;
      }
      PathPattern p = new PathPattern(prefix);
      p.vertices.add(vertex());
      while (is(0, "-") || is(0, "<") || is(0, "(") && (is(1, "-") || is(1, "<"))) {
        p.steps.add(step());
        p.vertices.add(vertex());
      }
      if (wrapped) {
        expect(")");
      }
      return p;
    }

    private Vertex vertex() throws PgqlException {
      expect("(");
      String name = isName() ? name() : null;
      List<String> labels = labels();
      expect(")");
      return new Vertex(name, labels);
    }

    private List<String> labels() throws PgqlException {
      List<String> labels = new ArrayList<>();
      if (accept(":")) {
        do {
          labels.add(name());
        } while (accept("|"));
      }
      return labels;
    }

    private Step step() throws PgqlException {
      boolean group = accept("(");
      Edge edge = edge();
      Vertex inner = null;
      Expr where = null;
      if (group) {
        inner = vertex();
        where = acceptKeyword("WHERE") ? expression() : null;
        expect(")");
      }
      int min = 1;
      int max = 1;
      boolean quantified = true;
      if (accept("*")) {
        min = 0;
        max = Integer.MAX_VALUE;
      } else if (accept("+")) {
        max = Integer.MAX_VALUE;
      } else if (accept("{")) {
        min = is(0, ",") ? 0 : (int) number();
        max = !accept(",") ? min : is(0, "}") ? Integer.MAX_VALUE : (int) number();
        expect("}");
      } else {
        quantified = group;
      }
      return new Step(edge, inner, where, quantified, min, max);
    }

    private Edge edge() throws PgqlException {
      boolean left = accept("<");
      expect("-");
      String name = null;
      List<String> labels = List.of();
      if (accept("[")) {
        name = isName() ? name() : null;
        labels = labels();
        expect("]");
        expect("-");
      }
      boolean right = accept(">");
      if (left && right) {
        throw error();
      }
      return new Edge(name, labels, left ? Direction.INCOMING : right ? Direction.OUTGOING : Direction.ANY);
    }

    private Expr expression() throws PgqlException {
      Expr left = conjunction();
      while (acceptKeyword("OR")) {
        left = expr(Kind.OP, "OR", null, left, conjunction());
      }
      return left;
    }

    private Expr conjunction() throws PgqlException {
      Expr left = negation();
      while (acceptKeyword("AND")) {
        left = expr(Kind.OP, "AND", null, left, negation());
      }
      return left;
    }

    private Expr negation() throws PgqlException {
      return acceptKeyword("NOT") ? expr(Kind.OP, "NOT", null, negation()) : comparison();
    }

    private Expr comparison() throws PgqlException {
      Expr left = primary();
      if (acceptKeyword("IN")) {
        if (is(0, "?")) {
          return expr(Kind.OP, "IN", null, left, primary());
        }
        expect("(");
        List<Expr> items = new ArrayList<>();
        do {
          items.add(expression());
        } while (accept(","));
        expect(")");
        return expr(Kind.OP, "IN", null, left, new Expr(Kind.LIST, null, null, items));
      }
      for (String op : COMPARISONS) {
        if (accept(op)) {
          return expr(Kind.OP, op.equals("!=") ? "<>" : op, null, left, primary());
        }
      }
      return left;
    }

    private Expr primary() throws PgqlException {
      Token t = peek(0);
      if (t.type() == 's') {
        pos++;
        return expr(Kind.LITERAL, null, t.text());
      }
      if (t.type() == 'n' || is(0, "-") && peek(1).type() == 'n') {
        String text = (accept("-") ? "-" : "") + tokens.get(pos++).text();
        boolean decimal = text.contains(".") || text.contains("e") || text.contains("E");
        return expr(Kind.LITERAL, null, decimal ? (Object) Double.parseDouble(text) : (Object) Long.parseLong(text));
      }
      if (accept("?")) {
        return expr(Kind.BIND, null, ++bindCount);
      }
      if (accept("(")) {
        Expr e = expression();
        expect(")");
        return e;
      }
      if (t.type() == 'i' && is(1, "(")) {
        // Calls are limited to this fixed set of names, and any other name throws "unknown
        // function". The PGQL library parses calls to other function names as well, such as
        // user-defined functions, instead of rejecting them while parsing.
        if (!FUNCTIONS.contains(t.text().toLowerCase())) {
          throw new PgqlException("unknown function " + t.text());
        }
        pos += 2;
        boolean distinct = acceptKeyword("DISTINCT");
        List<Expr> args = new ArrayList<>();
        if (!accept("*") && !is(0, ")")) {
          do {
            args.add(expression());
          } while (accept(","));
        }
        expect(")");
        return new Expr(Kind.CALL, t.text(), distinct, args);
      }
      if (isKeyword("TRUE") || isKeyword("FALSE")) {
        return expr(Kind.LITERAL, null, Boolean.valueOf(tokens.get(pos++).text().toLowerCase()));
      }
      String name = name();
      return accept(".") ? expr(Kind.PROP, name, name()) : expr(Kind.VAR, name, null);
    }
  }
}
