package oracle.pgx.common.types;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.format.DateTimeParseException;

import oracle.pgx.common.GmParseException;

/**
 * Types a vertex or edge property can have. parse turns the text form of a value into a value of
 * this type.
 */
public enum PropertyType {
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  BOOLEAN,
  STRING,
  LOCAL_DATE,
  TIME,
  TIMESTAMP,
  TIME_WITH_TIMEZONE,
  TIMESTAMP_WITH_TIMEZONE,
  POINT2D;

  /**
   * Reads a type name in any case, e.g. "integer" or "LOCAL_DATE".
   */
  @JsonCreator
  public static PropertyType fromName(String name) {
    return valueOf(name.toUpperCase());
  }

  /**
   * Numbers, booleans and ISO-8601 dates and times are read; points are read from WKT elsewhere,
   * so POINT2D throws like any text that does not fit the type.
   */
  public Object parse(String value) throws GmParseException {
    try {
      switch (this) {
      case INTEGER:
        return Integer.parseInt(value.trim());
      case LONG:
        return Long.parseLong(value.trim());
      case FLOAT:
        return Float.parseFloat(value);
      case DOUBLE:
        return Double.parseDouble(value);
      case BOOLEAN:
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
          return Boolean.parseBoolean(value);
        }
        break;
      case STRING:
        return value;
      case LOCAL_DATE:
        return LocalDate.parse(value);
      case TIME:
        return LocalTime.parse(value);
      case TIMESTAMP:
        return LocalDateTime.parse(value);
      case TIME_WITH_TIMEZONE:
        return OffsetTime.parse(value);
      case TIMESTAMP_WITH_TIMEZONE:
        return OffsetDateTime.parse(value);
      default:
        break;
      }
    } catch (NumberFormatException | DateTimeParseException | NullPointerException e) {
      throw new GmParseException("cannot parse '" + value + "' as " + this, e);
    }
    throw new GmParseException("cannot parse '" + value + "' as " + this);
  }
}
