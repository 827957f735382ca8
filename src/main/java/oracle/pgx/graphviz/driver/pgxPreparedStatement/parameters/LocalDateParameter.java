/*
 * Date value for one PGQL placeholder, chosen by the factory for LOCAL_DATE properties and bound
 * with setDate.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import java.time.LocalDate;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class LocalDateParameter extends Parameter<LocalDate> {

    public LocalDateParameter( int index, LocalDate value ) {
        super( index, value );
    }

    /**
     * Parses the condition string per the property type; unparseable text raises
     * VisualizationException.
     */
    public LocalDateParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setDate( index, value );
    }

}
