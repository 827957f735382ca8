/*
 * Logical connectives that join expand-query conditions; toJoiningString pads the name with
 * spaces, giving " AND ".
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement;

public enum Operator {

    AND,
    OR;

    String toJoiningString() {
        return " " + name() + " ";
    }

}
