package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * Long value bound with setLong. It is built from either an id type or a property type.
 */
public class LongParameter extends Parameter<Long>{


    public LongParameter( int i, Long value ) {
        super( i, value );
    }

    /**
     * Parsing by id type wraps no exception, unlike the property type constructor.
     */
    public LongParameter( int i, String value, IdType type ) {
        super( i, value, type );
    }

    /**
     * Parse failures by property type become a VisualizationException.
     */
    public LongParameter( int i, String value, PropertyType type ) throws VisualizationException {
        super( i, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setLong( index, value );
    }
}
