// Stand-in for the graph query language library: a point of the plane read from WKT.
package oracle.pgql.lang.spatial;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Point2D {

  private static final Pattern WKT = Pattern.compile("\\s*POINT\\s*\\(\\s*(\\S+)\\s+(\\S+)\\s*\\)\\s*",
      Pattern.CASE_INSENSITIVE);

  private final double x;
  private final double y;

  private Point2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Reads "POINT(x y)"; other text throws IllegalArgumentException.
   */
  public static Point2D fromWkt(String wkt) {
    Matcher m = WKT.matcher(wkt);
    if (!m.matches()) {
      throw new IllegalArgumentException("not a WKT point: " + wkt);
    }
    return new Point2D(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
  }

  @Override
  public String toString() {
    return "POINT(" + x + " " + y + ")";
  }
}
