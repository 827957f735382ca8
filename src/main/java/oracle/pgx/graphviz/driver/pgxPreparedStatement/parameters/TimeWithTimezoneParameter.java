/*
 * Time with a UTC offset for one PGQL placeholder; the factory picks it for TIME_WITH_TIMEZONE
 * properties, and setTimeWithTimezone binds it.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.OffsetTime;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class TimeWithTimezoneParameter extends Parameter<OffsetTime> {

    public TimeWithTimezoneParameter( int index, OffsetTime value ) {
        super( index, value );
    }

    /**
     * Parses the condition text per the property type; a parse failure is rethrown as
     * VisualizationException.
     */
    public TimeWithTimezoneParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setTimeWithTimezone( index, value );
    }
}
