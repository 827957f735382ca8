/*
 * Holds the vertex ids that addVertices parses per the graph's vertex id type, and binds them as
 * one array to the id(s) IN ? placeholder.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;

public class ArrayParameter extends Parameter<List<?>> {

    public ArrayParameter( int index, List<?> value ) {
        super( index, value );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setArray( index, value );
    }

}
