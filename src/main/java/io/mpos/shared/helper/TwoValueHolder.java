/*
 * Holds a mutable pair of values with null-safe equality: two holders are equal when both first
 * values and both second values are equal or both null. The hash combines the two values as 31
 * times the first hash plus the second hash, with null counting as 0.
 */
package io.mpos.shared.helper;

public class TwoValueHolder<F, S> {
    F mFirst;
    S mSecond;

    public TwoValueHolder(F first, S second) {
        this.mFirst = first;
        this.mSecond = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TwoValueHolder)) return false;

        TwoValueHolder<?, ?> that = (TwoValueHolder<?, ?>) o;

        if (mFirst != null ? !mFirst.equals(that.mFirst) : that.mFirst != null) return false;
        return !(mSecond != null ? !mSecond.equals(that.mSecond) : that.mSecond != null);

    }

    public F getFirst() {
        return mFirst;
    }

    public S getSecond() {
        return mSecond;
    }

    @Override
    public int hashCode() {
        int result = mFirst != null ? mFirst.hashCode() : 0;
        result = 31 * result + (mSecond != null ? mSecond.hashCode() : 0);
        return result;
    }

    /**
     * The setters change equals and hashCode, so a holder must not be changed while it serves as a
     * key in a hash-based collection.
     */
    public void setFirst(F first) {
        this.mFirst = first;
    }

    public void setSecond(S second) {
        this.mSecond = second;
    }

}
