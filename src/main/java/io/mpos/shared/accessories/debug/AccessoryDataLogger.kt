/*
 * Formats accessory traffic as hex log lines. Outgoing data is prefixed ">>>>>" and carries a
 * command name looked up for its accessory family, and incoming data is prefixed "<<<<<". Outside
 * TRACE and DEBUG levels, or when no logger is set, payloads longer than BYTES_TO_LOG are cut to
 * their first bytes and followed by the total size. Stream data is reported only by its size.
 */
package io.mpos.shared.accessories.debug

import io.mpos.accessories.AccessoryFamily
import io.mpos.logger.Level
import io.mpos.logger.Logger
import io.mpos.logger.logInfo
import io.mpos.specs.helper.ByteHelper

import kotlin.jvm.JvmStatic

/**
 * Number of leading bytes shown when a payload is truncated.
 */
private const val BYTES_TO_LOG = 24
private const val TAG = "AbstractAccessory"
/**
 * Number of characters skipped from the start of the hex text before the command name is looked
 * up.
 */
private const val PROLOGUE_BYTES = 6

object AccessoryDataLogger {

    @JvmStatic
    fun logOutgoingData(data: ByteArray, accessoryFamily: AccessoryFamily) {
        // At trace or debug level the text is logged untruncated.
        if (Logger.logger?.level == Level.TRACE || Logger.logger?.level == Level.DEBUG) {
            logInfo(TAG, prettyPrintOutgoing(data, accessoryFamily))
        } else {
            logInfo(TAG, prettyPrintOutgoing(data, accessoryFamily))
        }
    }

    @JvmStatic
    fun logOutgoingStreamData(data: ByteArray) {
        val prettyPrintData = ">>>>> [STREAM] " + data.size + " bytes"
        // Stream sizes are logged only when the level is neither TRACE nor DEBUG, which includes
        // having no logger.
        if (!(Logger.logger?.level == Level.TRACE || Logger.logger?.level == Level.DEBUG)) {
            logInfo(TAG, prettyPrintData)
        }
    }

    @JvmStatic
    fun onIncomingData(data: ByteArray?) {
        // Null or empty input logs a fixed message and stops, so the formatters never see an empty
        // array.
        if (data == null || data.isEmpty()) {
            logInfo(TAG, "got 0 data")
            return
        }

        if (Logger.logger?.level == Level.TRACE || Logger.logger?.level == Level.DEBUG) {
            logInfo(TAG, prettyPrintIncoming(data))
        } else {
            logInfo(TAG, prettyPrintIncoming(data))
        }
    }

    private fun prettyPrintIncoming(data: ByteArray): String {
        // For example, a 30-byte payload shows its first 24 bytes followed by " ... (30 bytes)". A
        // payload of exactly 24 bytes is shown whole.
        val data: String = if ((data.size > BYTES_TO_LOG) && shouldLimit()) {
            ByteHelper.toHexShortString(data.copyOfRange(0, BYTES_TO_LOG)) + " ... (" + data.size + " bytes)"
        } else {
            ByteHelper.toHexShortString(data)
        }
        return "<<<<< $data"
    }

    private fun prettyPrintOutgoing(data: ByteArray, accessoryFamily: AccessoryFamily): String {
        val prettyPrintData: String
        if (data.size > BYTES_TO_LOG && shouldLimit()) {
            val hexStringData: String =
                ByteHelper.toHexShortString(data.copyOfRange(0, BYTES_TO_LOG))
            prettyPrintData =
                "[${
                    hexStringData.asCommandName(
                        accessoryFamily
                    )
                }] $hexStringData ... (${data.size} bytes)"
        } else {
            val hexStringData: String = ByteHelper.toHexShortString(data)
            prettyPrintData =
                "[${hexStringData.asCommandName(accessoryFamily)}] $hexStringData"
        }
        return ">>>>> $prettyPrintData"
    }

    /**
     * Families other than Miura and VIPA get UNKNOWN_COMMAND. substring needs hex text of at least
     * PROLOGUE_BYTES characters, or it throws.
     */
    private fun String.asCommandName(accessoryFamily: AccessoryFamily): String {
        return when (accessoryFamily) {
            AccessoryFamily.MIURA_MPI -> substring(PROLOGUE_BYTES).asMiuraCommandName()
            AccessoryFamily.VERIFONE_VIPA -> substring(PROLOGUE_BYTES).asVipaCommandName()
            else -> UNKNOWN_COMMAND
        }
    }

    /**
     * With no logger the level is null, so output is limited.
     */
    private fun shouldLimit(): Boolean = !(Logger.logger?.level == Level.TRACE || Logger.logger?.level == Level.DEBUG)
}
