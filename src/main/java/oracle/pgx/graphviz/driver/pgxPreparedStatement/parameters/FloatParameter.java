/*
 * Float value for one PGQL placeholder, chosen by the factory for FLOAT properties and bound
 * through setFloat at its 1-based position.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class FloatParameter extends Parameter<Float>{


    public FloatParameter( int index, Float value ) {
        super( index, value );
    }

    /**
     * Factory route: the string is parsed per the property type, and a parse failure becomes a
     * VisualizationException.
     */
    public FloatParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setFloat( index, value );
    }
}
