/*
 * Turns the provider's callback-based accessory connection and the printer component's receipt
 * printing into suspend functions. Each method registers a one-off listener and starts the
 * provider call. The listener then removes itself and resumes the suspended coroutine, wrapping
 * any MposError in PrintException. connect stores the accessory and its printer component in
 * fields, complete prints through that component, and cancel clears both, so complete prints only
 * after a successful connect and before cancel. Accessory parameters are read and the connected
 * accessory is cached by accessoryId, and the print layout is read by paymentDetailsId.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.PrintingProcessor.PrintException
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.Provider
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.PrintLayout
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AccessorySession(
    private var provider: Provider,
    private val accessoryParamsMemCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val accessoryMemCache: MemoryCache<String, Accessory>
) : AccessoryConnector {
    companion object

    /**
     * Value returned by connectToAccessory; disconnect and cancel hand it back to the provider,
     * and cancel resets it to null.
     */
    private var accessory: Accessory? = null
    /**
     * Set in the connect-success callback; stays null when the accessory has no printer component,
     * which makes complete fail.
     */
    private var printerComponent: PrinterAccessoryComponent? = null

    override suspend fun connect(accessoryId: String) {
        suspendCoroutine { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {
                override fun onAccessoryConnectFailure(error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintException(error))
                }

                override fun onAccessoryConnectSuccess(accessory: Accessory) {
                    // The safe cast yields null both when the component is missing and when it is
                    // not a PrinterAccessoryComponent; in that case the accessory is not cached.
                    printerComponent =
                        accessory.getAccessoryComponent(AccessoryComponentType.PRINTER) as? PrinterAccessoryComponent
                    if (printerComponent == null) {
                        provider.removeAccessoryConnectionStateListener(this)

                        continuation.resumeWithException(
                            PrintException(
                                DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND)
                            )
                        )
                    } else {
                        provider.removeAccessoryConnectionStateListener(this)
                        accessoryMemCache.put(accessoryId, accessory)
                        continuation.resume(Unit)
                    }
                }
            })
            accessory = provider.connectToAccessory(accessoryParamsMemCache.get(accessoryId))
        }
    }

    override suspend fun disconnect() {
        // Ends on the cancel-connect callbacks, not the disconnect ones, and leaves both fields
        // and accessoryMemCache untouched, unlike cancel.
        suspendCoroutine { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {
                override fun onAccessoryCancelConnectFailure(accessory: Accessory?, error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintException(error))
                }

                override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resume(Unit)
                }
            })
            provider.cancelConnectToAccessory(accessory)
        }
    }

    override suspend fun cancel(accessoryId: String) {
        suspendCoroutine { continuation ->
            provider.addAccessoryConnectionStateListener(object : AccessoryConnectionStateAdapter() {
                // The parameter is not named accessory, so the assignment below clears the field;
                // in the failure callback the parameter shadows it.
                override fun onAccessoryDisconnectSuccess(disconnectedAccessory: Accessory?) {
                    accessoryMemCache.remove(accessoryId)
                    accessory = null
                    printerComponent = null
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resume(Unit)
                }

                override fun onAccessoryDisconnectFailure(accessory: Accessory?, error: MposError) {
                    provider.removeAccessoryConnectionStateListener(this)
                    continuation.resumeWithException(PrintException(error))
                }
            })
            provider.disconnectFromAccessory(accessory)
        }
    }

    /**
     * The layout is looked up by paymentDetailsId before the printer check, and the coroutine
     * resumes only when the printer reports success or failure.
     */
    override suspend fun complete(paymentDetailsId: String) {
        suspendCoroutine { continuation ->
            val layout = receiptLayoutMemCache.get(paymentDetailsId)
            // With no printer component the continuation is resumed with an error instead of
            // printing.
            val printer = printerComponent
            if (printer == null) {
                continuation.resumeWithException(
                    PrintException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND))
                )
            } else {
                printer.printReceipt(layout, ContinuationPrintListener(continuation))
            }
        }
    }

    /**
     * Bridges one print job's result to its coroutine; each instance must receive a single
     * callback, since resuming the same continuation twice throws IllegalStateException.
     */
    class ContinuationPrintListener(
        private val continuation: Continuation<Unit>
    ) : ReceiptPrintingListener {
        override fun failure(layout: PrintLayout, error: MposError) {
            continuation.resumeWithException(PrintException(error))
        }

        override fun success(layout: PrintLayout) {
            continuation.resume(Unit)
        }

    }
}
