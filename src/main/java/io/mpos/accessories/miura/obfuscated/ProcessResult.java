/*
 * Lists the five outcomes a processing step can report, from success to timeout.
 */
package io.mpos.accessories.miura.obfuscated;

public enum ProcessResult {
    RESULT_OK,

    FAILED,

    ERROR,

    CANCELED,

    TIMED_OUT;
}
