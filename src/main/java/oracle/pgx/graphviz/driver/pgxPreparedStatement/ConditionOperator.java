package oracle.pgx.graphviz.driver.pgxPreparedStatement;

import java.util.Arrays;

/**
 * Comparison operators accepted in expand conditions. Each constant holds the exact symbol a
 * condition must carry.
 */
public enum ConditionOperator {

    LESS("<"),
    LESS_OR_EQUAL("<="),
    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    EQUAL("="),
    NOT_EQUAL("!=");

    String operator;

    ConditionOperator( String op ) {
        operator = op;
    }

    /**
     * Checks if the operator belongs to the list of operators {@link ConditionOperator}
     * @param op The operator that we want to check
     * @return The operator <code>op</code> if it belong to the list of operators, if not throws an <code>IllegalArgumentException</code>
     */
    public static String validateOperator( String op ) {
        // Matching is exact and case-sensitive. A null op matches no constant and throws.
        if ( Arrays.stream( values() ).filter( c -> c.operator.equals( op ) ).count() > 0) {
            return op;
        } else
            throw new IllegalArgumentException( String.format( "The condition operator '%s' is not well defined", op ) );
    }

}
