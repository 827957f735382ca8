/*
 * Point value for one PGQL placeholder, bound with setPoint2D.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

public class Point2DParameter extends Parameter<Point2D> {

    /**
     * The property factory uses this constructor for POINT2D, converting the string with
     * Point2D.fromWkt first, so the condition value must be well-known text.
     */
    public Point2DParameter( int index, Point2D value ) {
        super( index, value );
    }

    public Point2DParameter( int index, String value, PropertyType type ) throws VisualizationException {
        super( index, value, type );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setPoint2D( index, value );
    }
}
