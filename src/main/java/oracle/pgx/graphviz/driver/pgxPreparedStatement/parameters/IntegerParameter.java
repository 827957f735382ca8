/*
 * Integer value for one PGQL placeholder, reached from both factories: for INTEGER vertex or edge
 * ids and for INTEGER properties.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class IntegerParameter extends Parameter<Integer> {

    public IntegerParameter( int index, Integer value ) {
        super( index, value );
    }

    /**
     * Id route: parses with IdType and, unlike the property route, wraps no parse error in
     * VisualizationException.
     */
    public IntegerParameter( int index, String value, IdType type ) {
        super( index, value, type );
    }

    /**
     * Property route, where parse errors are wrapped in VisualizationException.
     */
    public IntegerParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setInt( index, value );
    }

}
