/*
 * Double value for one PGQL placeholder, created by the factory when a condition targets a DOUBLE
 * property; bindValue passes it to setDouble at the position the builder assigned.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class DoubleParameter extends Parameter<Double>{


    public DoubleParameter( int index, Double value ) {
        super( index, value );
    }

    /**
     * Parses the condition string per the property type; failures arrive as
     * VisualizationException.
     */
    public DoubleParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setDouble( index, value );
    }
}
