/*
 * Kinds of mock call recorded in MockTransactionState's calls list.
 */
package io.mpos.mock

enum class MockCallType {
    EXECUTE,
    FINALIZE,
    VOID
}
