/**
 * Sets the JAXB XML schema namespace for the types in this package.
 */
@XmlSchema(namespace = "http://pgx.oracle.com/api")
package oracle.pgx.api.beta.annotation;

import javax.xml.bind.annotation.XmlSchema;
