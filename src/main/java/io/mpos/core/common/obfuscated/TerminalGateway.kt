/*
 * Specialises the generic Gateway with TransactionRequest2 and TransactionStatus2 as its two type
 * arguments, in that order.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

internal interface TerminalGateway : Gateway<TransactionRequest2, TransactionStatus2>
