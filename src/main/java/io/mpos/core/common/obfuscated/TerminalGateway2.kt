/*
 * Gateway taking AccessoryOperation inputs and emitting AccessoryEvent outputs.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Gateway

internal interface TerminalGateway2 : Gateway<AccessoryOperation, AccessoryEvent>
