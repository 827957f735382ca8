// Stand-in for the graph query language library: a name with an optional schema part.
package oracle.pgql.lang.ir;

public class SchemaQualifiedName {

  private final String schemaName;
  private final String name;

  public SchemaQualifiedName(String schemaName, String name) {
    this.schemaName = schemaName;
    this.name = name;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getName() {
    return name;
  }

  /**
   * "S"."N", or "N" without a schema; inner double quotes are doubled.
   */
  @Override
  public String toString() {
    return (schemaName == null ? "" : quote(schemaName) + ".") + quote(name);
  }

  private static String quote(String part) {
    return '"' + part.replace("\"", "\"\"") + '"';
  }
}
