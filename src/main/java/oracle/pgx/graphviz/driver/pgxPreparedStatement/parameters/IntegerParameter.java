package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * Integer value bound with setInt. It is built from either an id type or a property type.
 */
public class IntegerParameter extends Parameter<Integer> {

    public IntegerParameter( int i, Integer value ) {
        super( i, value );
    }

    /**
     * Parsing by id type wraps no exception, unlike the property type constructor.
     */
    public IntegerParameter( int i, String value, IdType type ) {
        super( i, value, type );
    }

    /**
     * Parse failures by property type become a VisualizationException.
     */
    public IntegerParameter( int i, String value, PropertyType type ) throws VisualizationException {
        super( i, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setInt( index, value );
    }

}
