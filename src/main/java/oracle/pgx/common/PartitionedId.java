package oracle.pgx.common;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import oracle.pgx.api.beta.annotation.BetaApi;
import oracle.pgx.api.keys.KeyUtils;
import oracle.pgx.common.types.IdType;

/**
 * An external element ID made of a table (provider) name and one or more key values, all held as
 * Strings. Its text form is table(key0,...,keyN); createPartitionedId writes it and parse reads
 * it.
 */
public class PartitionedId {
  private final String provider;
  private final Object[] keyValues;  // MUST always contain at least one (not null) value.

  public PartitionedId(final String provider, final String key) {
    this(provider, new Object[] {key});
  }

  /**
   * The given array is stored without a copy, and non-String values are replaced inside it by
   * their toString(), so a caller's Object[] is changed. A null element throws
   * NullPointerException here. After conversion, new PartitionedId("T", 5L) equals new
   * PartitionedId("T", "5").
   */
  public PartitionedId(final String provider, final Object... keyValues) {
    this.provider = provider;
    this.keyValues = keyValues;
    // Convert any non-String key values into internal String format.
    for (int i = 0; i < this.keyValues.length; i++) {
      final Object value = this.keyValues[i];
      if (!(value instanceof String)) {
        this.keyValues[i] = value.toString();
      }
    }
  }

  public String getTableName() {
    return provider;
  }

  /**
   * <p>Gets the single key value of this Partitioned ID converted to the given type.</p>
   * <p>This ID is expected to have exactly one key column.</p>
   *
   * @param type requested data type of the key
   * @return the key value in the requested type
   * @see #getKeyValue(int, IdType) to access IDs with multiple key columns
   */
  public Object getKey(IdType type) {
    KeyUtils.assertHasOneKeyColumnLegacy(keyValues.length);
    return getKeyValue(0, type);
  }

  /**
   * Returns the ID part's value at {@code idIndex}.
   *
   * @param idIndex index of the ID part to get
   * @param keyType requested data type of the ID part
   * @return the ID part's value at {@code idIndex}
   */
  @BetaApi
  public Object getKeyValue(int idIndex, IdType keyType) {
    // An idIndex outside 0..count-1 throws ArrayIndexOutOfBoundsException. LONG and INTEGER throw
    // NumberFormatException on text that does not parse, e.g. "abc", or "3000000000" as INTEGER.
    String keyValue = keyValues[idIndex].toString();

    switch (keyType) {
    case LONG:
      return Long.parseLong(keyValue);
    case INTEGER:
      return Integer.parseInt(keyValue);
    case STRING:
      return keyValue;
    default:
      throw new UnsupportedOperationException("unsupported id type " + keyType);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PartitionedId that = (PartitionedId) o;
    // This compares the stored Strings, so it relies on the constructor having converted every
    // key.
    return Objects.equals(provider, that.provider) && Arrays.equals(keyValues, that.keyValues);
  }

  @Override
  public int hashCode() {
    // This hashes the same provider and array contents that equals compares.
    int result = Objects.hash(provider);
    result = 31 * result + Arrays.hashCode(keyValues);
    return result;
  }

  @Override
  public String toString() {
    return createPartitionedId(provider, keyValues);
  }

  /**
   * Creates an external ID string given a table name and one or more key values.
   * <p>
   * Format: {@code $tableName(key0,key1,...,keyN)}
   *
   * @param tableName the partition table name of the provider that loaded the element this ID
   *                  refers to
   * @param keyValues the key values
   * @return a partitioned id usable by the PGX client api
   */
  public static String createPartitionedId(final String tableName, final Object... keyValues) {
    // This is checked only when assertions are enabled; otherwise an empty array yields "T()".
    assert keyValues.length > 0;

    // Example: table T with keys 1 and "a,b" gives T(1,"a,b").
    return Arrays.stream(keyValues)
        .map(Object::toString) // do no other conversions (like append .0 to numbers) or preprocessing besides calling toString()
        .map(PartitionedId::escapeIdPart)
        .collect(Collectors.joining(",", escapeIdPart(tableName) + '(', ")"));
  }

  /**
   * Escapes one part of a partitioned id by quoting it (and doubling inner double quotes) if it contains
   * {@code "}, {@code (}, {@code ,} or {@code )}.
   *
   * @param id for the row
   * @return the escaped id, valid to be used in a PartitionedId.
   */
  private static String escapeIdPart(String id) {
    // Only these four characters force quoting; spaces and empty strings are written unchanged.
    // Example: x"y becomes "x""y".
    if (id.contains("\"") || id.contains("(") || id.contains(",") || id.contains(")")) {
      return '"' + id.replace("\"", "\"\"") + '"';
    } else {
      return id;
    }
  }

  /**
   * Dual to {@link #createPartitionedId(String, Object...)}. Parses a partitioned id into a {@code PartitionedId}
   * object.
   *
   * @param partitionedId partitioned id
   * @return a {@code PartitionedId} object representing the given partitioned id. Returns {@code null} in case the
   * given
   * partitioned id is malformed.
   */
  public static PartitionedId parse(String partitionedId) {
    final int length = partitionedId.length();

    // For empty input parseValue returns "" rather than null, so the length check is what rejects
    // it. That check must come before the charAt(0) below.
    String providerName = parseValue(partitionedId, 0, length);
    // no need check for unescaped quotes as they are invalid chars already caught by parseValue

    if (providerName == null || length == 0) {
      return null;
    }

    // This is the raw width of the provider in the input. A quoted name adds 2 for the quotes plus
    // 1 per inner quote, since those are doubled. Example: "a,b"(1) gives 3 + 2 = 5, the index of
    // '('.
    int curPos = providerName.length() + (partitionedId.charAt(0) == '"' ? 2 + numDoubleQuotes(providerName) : 0);

    // the provider name must be followed by a parenthesized list of key values
    if (curPos == length || partitionedId.charAt(curPos) != '(' || partitionedId.charAt(length - 1) != ')') {
      return null;
    }

    List<String> keyValues = new LinkedList<>();
    curPos++; // Skip '('
    // Each pass consumes one value plus the separator after it. Example T(1,2): "1" moves curPos
    // to 4 with ',' at 3, then "2" moves it to 6 == length with ')' at 5.
    while (curPos < length) {
      String nextKey = parseValue(partitionedId, curPos, length);
      if (nextKey == null) {
        return null;
      }
      // Example: "a""b" parses to a"b, of length 3, so 3 + 2 + 1 = 6 input characters are skipped.
      if (partitionedId.charAt(curPos) == '"') {
        curPos += 2 + numDoubleQuotes(nextKey); // 2 × " + double quotes because they are duplicated
      }
      keyValues.add(nextKey);
      curPos += nextKey.length() + 1; // Skip key value + comma/paren
      // The consumed separator must be ',' between values and ')' only as the very last character.
      if (partitionedId.charAt(curPos - 1) != (curPos == length ? ')' : ',')) {
        return null;
      }
    }

    // Anything other than ending exactly at length means the key list did not close cleanly.
    if (curPos != length) {
      return null;
    }

    assert !keyValues.isEmpty();

    // All values are already Strings, so the constructor converts nothing. It keeps the fresh
    // array from toArray.
    return new PartitionedId(providerName, keyValues.toArray());
  }

  /**
   * Parse one part of the external ID.
   *
   * @param partitionedId External ID
   * @param begin         First index of the part (inclusive)
   * @param length        Length of the external ID string (available to avoid repeated calls to String.length())
   * @return In case of success, the referenced part of the external ID or {@code null} in case of malformed input.
   */
  private static String parseValue(final String partitionedId,
      final int begin,
      final int length) {
    // This is reached only for empty input; otherwise callers always pass begin < length.
    if (length == 0) {
      return "";
    }
    int i;
    final char c = partitionedId.charAt(begin);
    // Inside quotes, "" is an escaped quote and a single " ends the value.
    if (c == '"') {
      i = begin + 1;
      boolean done = false;
      while (!done && i < length) {
        if (partitionedId.charAt(i) == '"') {
          i++;
          if (i < length && partitionedId.charAt(i) == '"') {
            i++;
          } else {
            done = true;
          }
        } else {
          i++;
        }
      }
      // This rejects an unterminated value and a lone opening quote at the end.
      if (partitionedId.charAt(i - 1) != '"' || begin == i - 1) {
        return null;
      }
      String value = partitionedId.substring(begin + 1, i - 1).replace("\"\"", "\"");
      // Quoting is accepted only where escapeIdPart would have used it, so each value has one
      // encoding: "abc" is rejected, abc is accepted.
      if (!(value.contains("\"") || value.contains("(") || value.contains(",") || value.contains(")"))) {
        return null; // quotes are there, but value does not need it -> probably wrong format
      }
      return value;
    } else {
      // unquoted value
      i = begin;
      char ci = c;
      // The scan stops at the first special character or at the end. That character is not
      // consumed; the caller checks it.
      while (ci != '"' && ci != '(' && ci != ',' && ci != ')' && ++i != length) {
        ci = partitionedId.charAt(i);
      }
      return partitionedId.substring(begin, i);
    }
  }

  /**
   * Counts the occurrences of the double quote char {@code "} in a value.
   *
   * @param value value of id/key
   * @return the number of double quotes in the value.
   */
  private static int numDoubleQuotes(final String value) {
    // This recovers the escaped length of an unescaped value, since each inner quote took two
    // input characters.
    return (int) value.chars().filter(c -> c == '"').count();
  }
}
