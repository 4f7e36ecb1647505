/*
 * Defines the closed set of immutable commands sent to a card accessory. They cover connecting and
 * disconnecting, starting a transaction on a chosen set of card interfaces, passing on an approved
 * online authorisation, showing a predefined text and detecting a magstripe. Because the class is
 * sealed, a when over it can be exhaustive without an else branch.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

sealed class AccessoryCommand {
    /**
     * AccessoryEvent.Connected carries this same clientSideAccessoryId together with the
     * accessoryId.
     */
    data class ConnectToAccessory(
        val clientSideAccessoryId: String,
        val accessoryParameters: AccessoryParameters
    ) : AccessoryCommand()
    data class DisconnectFromAccessory(val accessoryId: String): AccessoryCommand()
    data class StartTransaction(
        val transactionId: String,
        val accessoryId: String,
        val interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>
    ): AccessoryCommand()
    data class OnlineAuthorisationApproved(
        val transactionId: String,
        val accessoryId: String
    ): AccessoryCommand()
    /**
     * The text and duration come from fixed enums, so only these predefined messages and lengths
     * can be requested.
     */
    data class DisplayText(
        val accessoryId: String,
        val terminalText: TerminalText,
        val duration: Duration
    ): AccessoryCommand() {
        enum class TerminalText {
            REGISTERING_TRANSACTION,
            TRANSACTION_APPROVED,
            REMOVE_CARD,
            MAGSTRIPE_SWIPE,
            GENERIC_ERROR,
            TRANSACTION_ABORTING
        }

        enum class Duration {
            DEFAULT, SHORT, LONG
        }
    }

    data class DetectMagstripe(
        val transactionId: String,
        val accessoryId: String
    ): AccessoryCommand()
}
