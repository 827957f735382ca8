/*
 * Boolean value for one PGQL placeholder, created by the property factory for BOOLEAN properties
 * and bound with setBoolean at the position the builder assigned.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class BooleanParameter extends Parameter<Boolean>{

    public BooleanParameter( int index, Boolean value ) {
        super( index, value );
    }

    /**
     * Factory route: the string is parsed per the property type, and text it rejects becomes a
     * VisualizationException.
     */
    public BooleanParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setBoolean( index, value );
    }
}
