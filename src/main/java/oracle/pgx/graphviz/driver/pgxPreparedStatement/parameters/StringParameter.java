/*
 * Text value for one placeholder, stored unparsed; created for STRING ids, STRING properties and
 * every has_label check, then bound with setString.
 */
package oracle.pgx.graphviz.driver.pgxPreparedStatement.parameters;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgxPreparedStatement;

public class StringParameter extends Parameter<String>{


    public StringParameter( int index, String value ) {
        super( index, value );
    }

    @Override public void bindValue( PgxPreparedStatement pgxPreparedStatement ) throws PgqlException {
        pgxPreparedStatement.setString( index, value );
    }
}
