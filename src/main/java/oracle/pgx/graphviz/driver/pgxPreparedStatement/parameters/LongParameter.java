/*
 * Long value for one PGQL placeholder; the id factory creates it for LONG vertex or edge ids and
 * the property factory for LONG properties.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class LongParameter extends Parameter<Long>{


    public LongParameter( int index, Long value ) {
        super( index, value );
    }

    /**
     * Id route: IdType parsing without the VisualizationException wrapping that the property route
     * applies.
     */
    public LongParameter( int index, String value, IdType type ) {
        super( index, value, type );
    }

    public LongParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setLong( index, value );
    }
}
