package io.mpos.shared.util;

/**
 * An immutable pair of two values; either may be null. component1/component2 let Kotlin callers
 * destructure it.
 */
public class Pair<F, S> {
    /**
     * equals and hashCode are not overridden. Two pairs are equal only when they are the same
     * object, even if their components are equal.
     */
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    /**
     * This returns the same value as getFirst.
     */
    public F component1() {
        return first;
    }

    /**
     * This returns the same value as getSecond.
     */
    public S component2() {
        return second;
    }

    @Override
    public String toString() {
        // Null components print as "null", e.g. Pair{null, 5}.
        return "Pair{" + first + ", " + second + "}";
    }
}
