/*
 * Date-time value without offset for one PGQL placeholder, used by the factory for TIMESTAMP
 * properties and bound with setTimestamp.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.LocalDateTime;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class TimestampParameter extends Parameter<LocalDateTime>{

    public TimestampParameter( int index, LocalDateTime value ) {
        super( index, value );
    }

    /**
     * Parses the condition string per the property type; failures surface as
     * VisualizationException.
     */
    public TimestampParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setTimestamp( index, value );
    }
}
