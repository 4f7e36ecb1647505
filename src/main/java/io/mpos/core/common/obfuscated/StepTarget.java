/*
 * Declares no members and serves only as a type that classes can implement.
 */
package io.mpos.core.common.obfuscated;

public interface StepTarget {
}
