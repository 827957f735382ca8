package oracle.pgx.api.keys;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

import oracle.pgx.api.beta.annotation.BetaApi;

/**
 * Descriptor of a foreign key column itself.
 * That is, a column of a table that is (part of) a foreign key to (i.e. identifies) primary keys of
 * another table.
 */
@JsonDeserialize(as = ForeignKeyColumnDescriptorImpl.class)
@BetaApi
public interface ForeignKeyColumnDescriptor {

  /**
   * Name of the column.
   *
   * @return the name
   */
  String getName();

  /**
   * If table has forward FK, name of the column that the table forward FK to.
   * If this is a reverse FK, will return null.
   *
   * @return (possibly null) name of the referenced column; null if this is a reverse foreign key
   */
  @Nullable
  String getReferences();

  /**
   * Creates a new {@link ForeignKeyColumnDescriptor} object.
   *
   * @param name             name of the column
   * @param referencedColumn name of the column that the column references (if forwards FK) or
   *                         null (if reverse FK)
   */
  static ForeignKeyColumnDescriptor of(String name, String referencedColumn) {
    // A null referencedColumn marks a reverse foreign key, and getReferences then returns null.
    return new ForeignKeyColumnDescriptorImpl(name, referencedColumn);
  }
}
