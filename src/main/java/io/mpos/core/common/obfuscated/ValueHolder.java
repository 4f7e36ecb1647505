/*
 * Wraps one record value with value-based, null-safe equality and hash code, so RecordList
 * comparisons compare contents.
 */
package io.mpos.core.common.obfuscated;

public class ValueHolder<T> {
  private T value;

  public ValueHolder(final T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ValueHolder<?> that = (ValueHolder<?>) o;

    // Two holders of null are equal; null never equals a non-null value.
    return value != null ? value.equals(that.value) : that.value == null;
  }

  @Override
  public int hashCode() {
    return value != null ? value.hashCode() : 0;
  }
}
