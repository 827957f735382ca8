/*
 * Tests for the text form of PartitionedId (a table name followed by comma-separated key values in
 * parentheses), including quoting, parsing, rejection of malformed text and typed key reading. It
 * also round-trips ForeignKeyColumnDescriptor through Jackson JSON and checks that boolean parsing
 * rejects other words.
 */
package oracle.pgx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.pgx.api.keys.ForeignKeyColumnDescriptor;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;

class PartitionedIdTest {

  @Test
  void idIsWrittenAndParsedBack() {
    // The long 1 is written bare; values containing a comma or quote are quoted, with inner quotes
    // doubled, so x"y becomes "x""y".
    String id = PartitionedId.createPartitionedId("T", 1L, "a,b", "x\"y");
    assertEquals("T(1,\"a,b\",\"x\"\"y\")", id);
    PartitionedId parsed = PartitionedId.parse(id);
    // Parsed key values are strings, so 1L comes back as "1".
    assertEquals(new PartitionedId("T", "1", "a,b", "x\"y"), parsed);
    // The index is zero-based, so 1 selects the second key, "a,b".
    assertEquals("a,b", parsed.getKeyValue(1, IdType.STRING));
    // A quoted table name may contain parentheses.
    assertEquals(PartitionedId.parse("\"P(1)\"(7)").getTableName(), "P(1)");
  }

  @Test
  void malformedIdsParseToNull() {
    // Each malformed text gives null instead of an exception: empty, no key list, unclosed list,
    // text after the list, and the two quoted forms.
    for (String bad : new String[] {"", "T", "T(1", "T(1)x", "T(\"a\")", "T(\"a,b)"}) {
      assertNull(PartitionedId.parse(bad), bad);
    }
  }

  @Test
  void keyIsReadInTheRequestedType() {
    // getKey converts a single key to the requested type; several keys give
    // UnsupportedOperationException, and a non-numeric key read as INTEGER gives
    // NumberFormatException.
    PartitionedId id = PartitionedId.parse("PERSON(42)");
    assertEquals("42", id.getKey(IdType.STRING));
    assertEquals(42, id.getKey(IdType.INTEGER));
    assertEquals(42L, id.getKey(IdType.LONG));
    assertThrows(UnsupportedOperationException.class, () -> PartitionedId.parse("T(1,2)").getKey(IdType.LONG));
    assertThrows(NumberFormatException.class, () -> PartitionedId.parse("T(x)").getKey(IdType.INTEGER));
  }

  @Test
  void foreignKeyDescriptorIsMadeAndReadFromJson() throws Exception {
    // Serialising with of(name, references) and reading back keeps both fields; JSON without
    // "references" leaves that field null.
    ForeignKeyColumnDescriptor made = ForeignKeyColumnDescriptor.of("DEPT_ID", "ID");
    ForeignKeyColumnDescriptor read = new ObjectMapper().readValue(
        new ObjectMapper().writeValueAsString(made), ForeignKeyColumnDescriptor.class);
    assertEquals("DEPT_ID", read.getName());
    assertEquals("ID", read.getReferences());
    assertNull(new ObjectMapper().readValue("{\"name\":\"C\"}", ForeignKeyColumnDescriptor.class).getReferences());
  }

  @Test
  void booleanRejectsOtherWords() {
    // Only boolean words are accepted; "yes" is rejected with GmParseException.
    assertThrows(GmParseException.class, () -> PropertyType.BOOLEAN.parse("yes"));
  }
}
