/*
 * Result container for a storage read, holding one or more value holders in query order.
 */
package io.mpos.core.common.obfuscated;

import java.util.ArrayList;
import java.util.List;

public class RecordList<T> {

  private List<ValueHolder<T>> values;

  public RecordList(final ValueHolder<T> single) {
    values = new ArrayList<>();
    values.add(single);
  }

  /**
   * The given list is stored as it is, so later changes to it show through.
   */
  public RecordList(final List<ValueHolder<T>> values) {
    this.values = values;
  }

  public ValueHolder<T> getFirst() {
    // A null or empty list gives null instead of throwing.
    if (values == null || values.size() == 0) {
      return null;
    }

    return values.get(0);
  }

  public List<ValueHolder<T>> getValues() {
    return values;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final RecordList<?> that = (RecordList<?>) o;

    // Two lists are equal when their elements are equal in order, or when both are null.
    return values != null ? values.equals(that.values) : that.values == null;
  }

  @Override
  public int hashCode() {
    return values != null ? values.hashCode() : 0;
  }
}
