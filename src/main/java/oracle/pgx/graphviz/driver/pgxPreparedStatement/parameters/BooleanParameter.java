package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * Boolean value bound at a 1-based position with setBoolean.
 */
public class BooleanParameter extends Parameter<Boolean>{

    public BooleanParameter( int i, Boolean value ) {
        super( i, value );
    }

    /**
     * Text is parsed by the property type. A parse failure becomes a VisualizationException.
     */
    public BooleanParameter( int i, String value, PropertyType type ) throws VisualizationException {
        super( i, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setBoolean( index, value );
    }
}
