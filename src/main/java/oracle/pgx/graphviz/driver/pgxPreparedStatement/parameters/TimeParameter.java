/*
 * Time-of-day value for one PGQL placeholder, chosen by the factory for TIME properties and bound
 * with setTime.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.LocalTime;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class TimeParameter extends Parameter<LocalTime>{


    public TimeParameter( int index, LocalTime value ) {
        super( index, value );
    }

    /**
     * Parses the string per the property type; text that fails to parse raises
     * VisualizationException.
     */
    public TimeParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setTime( index, value );
    }
}
