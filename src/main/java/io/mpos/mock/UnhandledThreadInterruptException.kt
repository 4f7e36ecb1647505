/*
 * Unchecked exception DefaultMockDelay throws when an interrupt cuts a sleep short.
 */
package io.mpos.mock

class UnhandledThreadInterruptException : RuntimeException("Unhandled thread interrupt")
