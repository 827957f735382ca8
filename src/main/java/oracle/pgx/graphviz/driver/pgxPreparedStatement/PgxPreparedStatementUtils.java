package oracle.pgx.graphviz.driver.pgxPreparedStatement;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.pgx.common.types.IdType;

public class PgxPreparedStatementUtils {

    /**
     * Each id is parsed with the graph's id type. An empty array gives an empty list.
     */
    public static List<?> getListIds( String[] ids, IdType idType ) {
        Stream<String> idStream = Stream.of( ids );

        return idStream
                .map( id -> idType.parse( id ) )
                .collect( Collectors.toList() );
    }

    public static String joiningConditions( List<StringBuilder> conditions, String operator ) {
        // The operator name is case-insensitive ("and" or "or"). Any other value throws
        // IllegalArgumentException. An empty list joins to "".
        Operator op = Operator.valueOf( operator.toUpperCase() );
        return conditions.stream()
                .map( StringBuilder::toString )
                .collect( Collectors.joining( op.toJoiningString() ) );
    }

    public static String getExpandMatchClause( int hops, String sourceVertexIdentifier, String edgeIdentifier ) {
        String repeatedHops = "";

        // With hops 1 or less the result is "(s)-[e]-()". With hops 3 it is "(s)-()-()-[e]-()".
        while ( hops > 1 ) {
            repeatedHops = String.format( "%s()-", repeatedHops );
            hops--;
        }

        return String.format( "(%s)-%s[%s]-()", sourceVertexIdentifier, repeatedHops, edgeIdentifier );
    }

    /**
     * Escapes " quotes to allow property names with quotes (e.g., a"b) to be used in queries.
     *
     * @param propertyName name of a property
     * @return the property name with escaped quotes
     */
    public static String formatPropertyName( String propertyName ) {
        // The pattern is a regex, but a lone quote has no special meaning, so every quote is
        // doubled.
        return propertyName.replaceAll( "\"", "\"\"" );
    }

}
