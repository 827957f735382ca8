package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.LocalTime;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * Local time bound at a 1-based position with setTime.
 */
public class TimeParameter extends Parameter<LocalTime>{


    public TimeParameter( int i, LocalTime value ) {
        super( i, value );
    }

    /**
     * Text is parsed by the property type. A parse failure becomes a VisualizationException.
     */
    public TimeParameter( int i, String value, PropertyType type ) throws VisualizationException {
        super( i, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setTime( index, value );
    }
}
