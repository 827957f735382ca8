package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.GmParseException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;

/**
 * One prepared statement argument. Its 1-based index must match the position of its "?" in the
 * query text.
 */
public abstract class Parameter<T> {

    protected int index;

    /**
     * Value of the parameter
     */
    protected T value;

    /**
     * Constructor for setting the value of the parameter
     * @param index Position of the parameter. Its index always starts from 1
     * @param value The value of the parameter
     */
    public Parameter( int index, T value ) {
        this.index = index;
        this.value = value;
    }

    /**
     * Constructor for parsing the parameter per an id type
     * @param index Position of the parameter. Its index always starts from 1
     * @param value String representation of the parameter's value
     * @param type Type of the id that the parameter represent
     */
    public Parameter( int index, String value, IdType type ) {
        this.index = index;
        // The cast is unchecked. A parse result of another class fails only later, when bindValue
        // uses value.
        this.value = ( T ) type.parse( value );
    }

    /**
     * Constructor for parsing the parameter per a property type
     * @param index Position of the parameter. Its index always starts from 1
     * @param value String representation of the parameter's value
     * @param type Type of the property that the parameter represent
     * @throws VisualizationException if the string <code>value</code> cannot be parsed per the <code>type</code>
     */
    public Parameter( int index, String value, PropertyType type ) throws VisualizationException {
        this.index = index;
        try {
            // The cast is unchecked here as well. Only GmParseException is turned into a
            // VisualizationException.
            this.value = ( T ) type.parse( value );
        } catch ( GmParseException e ) {
            throw new VisualizationException(
                    String.format( "Cannot parse the parameter '%s' of type '%s'", value, type ), e
            );
        }

    }

    public T getValue() {
        return value;
    }

    /**
     * Sets value at index on the statement, using the setter that matches T.
     */
    public abstract void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException;

    /**
     * Factory method for creating a parameters who have their type defined with an id type
     * @param stringValue String representation of the parameter's value
     * @param type Type of the id that the parameter represent
     * @param index Position of the parameter. Its index always starts from 1
     * @return An instance of the parameter
     * @throws VisualizationException if the string <code>value</code> cannot be parsed per the <code>type</code>
     */
    public static Parameter<?> createParameter( String stringValue, IdType type, int index ) throws VisualizationException {
        // Only STRING, INTEGER and LONG ids are supported. Every other id type throws.
        switch ( type ) {
            case STRING:
                // Strings keep the raw text, with no parsing step.
                return new StringParameter( index, stringValue );
            case INTEGER:
                return new IntegerParameter( index, stringValue, type );
            case LONG:
                return new LongParameter( index, stringValue, type );
            default:
                throw new VisualizationException(
                        String.format( "The type '%s' of the parameter '%s' is not well defined", type, stringValue ) );
        }
    }

    /**
     * Factory method for creating a parameters who have their type defined with a property type
     * @param stringValue String representation of the parameter's value
     * @param type Type of the property that the parameter represent
     * @param index Position of the parameter. Its index always starts from 1
     * @return An instance of the parameter
     * @throws VisualizationException if the string <code>value</code> cannot be parsed per the <code>type</code>
     */
    public static Parameter<?> createParameter( String stringValue, PropertyType type, int index ) throws VisualizationException {
        switch ( type ) {
            case DOUBLE:
                return new DoubleParameter( index, stringValue, type );
            case STRING:
                return new StringParameter( index, stringValue );
            case LONG:
                return new LongParameter( index, stringValue, type );
            case FLOAT:
                return new FloatParameter( index, stringValue, type );
            case TIME:
                return new TimeParameter( index, stringValue, type );
            case INTEGER:
                return new IntegerParameter( index, stringValue, type );
            case BOOLEAN:
                return new BooleanParameter( index, stringValue, type );
            case LOCAL_DATE:
                return new LocalDateParameter( index, stringValue, type );
            case TIMESTAMP:
                return new TimestampParameter( index, stringValue, type );
            case POINT2D:
                // Points are read as WKT text rather than through the property type parser.
                return new Point2DParameter( index, Point2D.fromWkt( stringValue ) );
            case TIME_WITH_TIMEZONE:
                return new TimeWithTimezoneParameter( index, stringValue, type );
            case TIMESTAMP_WITH_TIMEZONE:
                return new TimestampWithTimezoneParameter( index, stringValue, type );
            // Property types not listed above throw, so a new type needs its own case here.
            default:
                throw new VisualizationException(
                        String.format( "The type '%s' of the parameter %s is not well defined", type, stringValue ) );
        }
    }

}
