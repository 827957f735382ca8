/*
 * Date-time with a UTC offset for one PGQL placeholder, chosen by the factory for
 * TIMESTAMP_WITH_TIMEZONE properties and bound with setTimestampWithTimezone.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.OffsetDateTime;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class TimestampWithTimezoneParameter extends Parameter<OffsetDateTime>{

    public TimestampWithTimezoneParameter( int index, OffsetDateTime value ) {
        super( index, value );
    }

    /**
     * Parses the condition text per the property type; unparseable input is rethrown as
     * VisualizationException.
     */
    public TimestampWithTimezoneParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setTimestampWithTimezone( index, value );
    }
}
