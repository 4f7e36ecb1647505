/*
 * Supplies a record collection for a given DTO type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposRuntimeException;

public interface DatabaseProvider {

  <T> RecordCollection<T> getCollection(final Class<T> type) throws MposRuntimeException;
}
