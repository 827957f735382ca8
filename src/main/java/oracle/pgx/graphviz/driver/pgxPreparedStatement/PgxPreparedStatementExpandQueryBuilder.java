package oracle.pgx.graphviz.driver.pgxPreparedStatement;

import java.util.ArrayList;
import java.util.List;

import oracle.gvt.models.ExpandCondition;
import oracle.gvt.models.ExpandConditions;
import oracle.gvt.models.ExpandTemplate;
import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxPreparedStatement;
import oracle.pgx.common.types.IdStrategy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.graphviz.driver.exception.VisualizationException;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.ArrayParameter;
import oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters.Parameter;

/**
 * Prepares the expand queries related to different expand return types
 */
public class PgxPreparedStatementExpandQueryBuilder {

    //Parameters

    private PgxGraph graph;

    /**
     * Each condition is kept apart so it can be joined later with the operator named by the
     * template.
     */
    private List<StringBuilder> navigationsConditions = new ArrayList<>();
    private String navigationsOperator;

    private List<StringBuilder> destinationsConditions = new ArrayList<>();
    private String destinationsOperator;

    /**
     * Bound in list order, but each parameter carries its own index. Indexes must follow the order
     * of "?" in the final query text.
     */
    private List<Parameter<?>> parameters = new ArrayList<>();

    // It tracks the index of the next parameter that we should bind
    // It always starts from 1 up to number_of_parameters.
    private int lastPosition = 1;

    /**
     * "*" allows any number of repetitions in the smart expand path. A hop count replaces it, e.g.
     * 3 gives "{,3}".
     */
    private String hops = "*";

    private String query;

    //Constants

    public static final String VERTEX = "v";

    public static final String SOURCE_VERTEX = "s";

    public static final String EDGE = "e";

    public static final String DESTINATION = "d";

    public static final String NAVIGATION = "n";

    public static final String EDGES_LIMIT = "100";

    /**
     * The single "?" is the source vertex id array, so addVertices must run before buildForExpand.
     */
    private final static String EXPAND_QUERY = "SELECT DISTINCT id(e) " +
            "FROM MATCH %s " +
            "WHERE id(s) IN ? " +
            "LIMIT " + EDGES_LIMIT;

    /**
     * The %s slots are filled in order: graph name, navigation WHERE, hop quantifier, destination
     * filter. Navigation "?" marks come first in the text, then "id(s) IN ?", then destination
     * ones.
     */
    private final static String SMART_EXPAND_QUERY = "SELECT ARRAY_AGG(DISTINCT id(ne)) AS edges " +
            "FROM \"%s\" " +
            " MATCH ALL SHORTEST((s) (-[ne]-(nv) %s)%s (dv)), ()-[de]-(dv) " +
            "WHERE (id(s) IN ? ) %s";

    public PgxPreparedStatementExpandQueryBuilder( PgxGraph graph ) {
        this.graph = graph;
    }

    public void addVertices( String[] vertexIds ) {
        parameters.add( new ArrayParameter( lastPosition, PgxPreparedStatementUtils.getListIds(vertexIds, graph.getVertexIdType() ) ) );
        lastPosition++;
    }

    public void setExpandTemplate( String[] vertexIds, ExpandTemplate expandTemplate ) throws VisualizationException {

        IdType vertexIdType = graph.getVertexIdType();
        // With partitioned ids, edge ids are compared as strings whatever the metadata edge id
        // type is.
        IdType edgeIdType = graph.getEdgeIdStrategy().equals(IdStrategy.PARTITIONED_IDS) ? IdType.STRING : graph.getMetaData().getEdgeIdType();

        if ( expandTemplate.getNumberOfHops() != null )
            hops = String.format( "{,%d}", expandTemplate.getNumberOfHops() );

        setSmartExpandPgqlWhereClause( NAVIGATION, expandTemplate.getNavigation(), vertexIdType, edgeIdType, navigationsConditions );

        navigationsOperator = expandTemplate.getNavigation().getOperator();

        // Must sit between the navigation and destination steps so its position matches "id(s) IN
        // ?" in SMART_EXPAND_QUERY.
        addVertices( vertexIds );

        setSmartExpandPgqlWhereClause( DESTINATION, expandTemplate.getDestination(), vertexIdType, edgeIdType, destinationsConditions );
        destinationsOperator = expandTemplate.getDestination().getOperator();

    }


    /**
     * Converts the {@link ExpandConditions} into a string
     * @param start The label that identify the start of the query
     * @param expandConditions The object that holds the information of {@link ExpandConditions}
     * @param vertexIdType The vertex id type
     * @param edgeIdType The edge id type
     * @param queryConditions The container(list of {@link StringBuilder}) where the constructed where conditions will be inserted
     * @throws VisualizationException
     */
    private void setSmartExpandPgqlWhereClause( String start, ExpandConditions expandConditions, IdType vertexIdType, IdType edgeIdType,
            List<StringBuilder> queryConditions
    )
            throws VisualizationException {

        // Every condition uses exactly one position, taken from lastPosition and advanced after
        // the condition is stored.
        for ( ExpandCondition condition : expandConditions.getConditions() ) {

            StringBuilder resultingString = new StringBuilder();

            // Getting component (vertex/edge)
            boolean isVertexComponent = condition.getComponent().equals( "vertex" );

            // Yields identifiers of the query pattern, e.g. "nv" for a navigation vertex or "de"
            // for a destination edge.
            String name = start + ( isVertexComponent ? VERTEX : EDGE );

            // Getting operator
            String conditionOperator = ConditionOperator.validateOperator( condition.getOperator() );
            boolean isNotEqualsOperator = conditionOperator.equals( ConditionOperator.NOT_EQUAL.operator );
            // Only the id branch uses this translated form. The property branch appends the symbol
            // as given.
            String operator = isNotEqualsOperator ? "<>" : conditionOperator;

            // checking if property is different from id and label
            if ( condition.getProperty().equals( "id" ) ) {

                IdType type = isVertexComponent ? vertexIdType : edgeIdType;
                // the following query gives us something like this: id(v | e) <operator> ?
                resultingString.append( String.format( "id( %s ) %s ?", name, operator ) );
                parameters.add( Parameter.createParameter( condition.getValue(), type, lastPosition ) );

            } else if ( condition.getProperty().equals( "label" ) ) {

                // apply PGQL function to check the label of a vertex/edge
                resultingString.append( isNotEqualsOperator ? "not " : "" );
                // For "!=" the test is prefixed with "not". The value is always bound as a string
                // label.
                resultingString.append( "has_label(" ).append( name ).append( ", ?)" );
                parameters.add( Parameter.createParameter( condition.getValue(), PropertyType.STRING, lastPosition ) );

            } else {

                PropertyType type = getPropertyType( condition );

                // the following query gives us something like this: v | e).<property_name> <operator> ?
                resultingString.append( name );
                // The property name is double-quoted, with inner quotes doubled so names such as
                // a"b stay one identifier.
                resultingString.append( "." ).append( '"' ).append( PgxPreparedStatementUtils.formatPropertyName( condition.getProperty() ) )
                        .append('"').append( " " );
                resultingString.append( conditionOperator );
                resultingString.append( " ?" );
                parameters.add( Parameter.createParameter( condition.getValue(), type, lastPosition ) );

            }

            queryConditions.add( resultingString );
            lastPosition++;

        }

    }

    /* Prepare PGQL query related to expand_1_hop, expand_n_hops and neighborhood */
    public PgxPreparedStatement buildForExpand( int hops ) throws PgqlException {

        // Only the vertex array parameter is bound here. Conditions from setExpandTemplate would
        // also be bound if present.
        query = String.format( EXPAND_QUERY, PgxPreparedStatementUtils.getExpandMatchClause( hops, SOURCE_VERTEX, EDGE ) );

        return getPgxPreparedStatement();
    }

    /* Prepare PGQL query related to smart expand */
    public PgxPreparedStatement buildForSmartExpand() throws PgqlException {

        String graphName = graph.getName();

        String navigation = PgxPreparedStatementUtils.joiningConditions( navigationsConditions, navigationsOperator );
        // With no navigation conditions, the path pattern gets no inner WHERE.
        navigation = navigation.length() > 0 ? String.format( "WHERE %s", navigation ) : "";

        String destination = PgxPreparedStatementUtils.joiningConditions( destinationsConditions, destinationsOperator );
        // Destination conditions are ANDed after the source vertex filter and kept in parentheses,
        // so OR stays grouped.
        destination = destination.length() > 0 ? String.format( "AND (%s)", destination ) : "";

        query = String.format( SMART_EXPAND_QUERY, graphName, navigation, hops, destination );

        return getPgxPreparedStatement();
    }

    private PgxPreparedStatement getPgxPreparedStatement() throws PgqlException {

        // Binds every parameter collected so far onto the freshly prepared statement.
        PgxPreparedStatement pgxPreparedStatement = graph.preparePgql( query );

        for ( Parameter<?> param : parameters )
            param.bindValue( pgxPreparedStatement );

        return pgxPreparedStatement;
    }

    /**
     * Any component other than "vertex" is looked up as an edge property.
     */
    private PropertyType getPropertyType( ExpandCondition condition ) {
        return condition.getComponent().equals( "vertex" )
                ? graph.getVertexProperty( condition.getProperty() ).getType()
                : graph.getEdgeProperty( condition.getProperty() ).getType();
    }

}
