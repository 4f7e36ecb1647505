/*
 * Checked exception for record storage failures that carries an error type, so callers can branch
 * on the cause instead of parsing the message.
 */
package io.mpos.core.common.obfuscated;

public class StorageException extends Exception {
  private final StorageErrorType errorType;

  public StorageException(final StorageErrorType errorType, final String msg) {
    super(msg);
    this.errorType = errorType;
  }

  public StorageErrorType getErrorType() {
    return errorType;
  }

  public enum StorageErrorType {
    INVALID_PARAMETER,
    NOT_FOUND,
    INSERT_FAILED,
    READ_FAILED,
    UPDATE_FAILED,
    DELETE_FAILED;
  }
}
