/*
 * Forwards card-present transaction requests to the SDK backend and reports progress. Each of the
 * four handlers sends a status before and after its backend call. Requests enter through
 * handleRequest and are dispatched by subtype to the register, execute, finalize or void handler.
 * Each handler builds merchant credentials from the merchant cache and builds its request body
 * from the other caches. Registration stores the transaction under the client id, then moves it
 * under the backend identifier. Execute, finalize and void look up payment details by that
 * transaction id, so those details must be cached before execute or finalize runs. Execute also
 * writes the backend's payment details back into the cache.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.FinalizeTransaction
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.Reader
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransaction
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.Transaction
import io.mpos.backend.api.VoidTransaction
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.helper.TimeHelper
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsIccDataDTO
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionWorkflowType
import kotlinx.coroutines.CoroutineScope

/**
 * All five caches are keyed by strings. Accessories are looked up by accessory id and merchant
 * secrets by merchant id. Transaction records and payment details are looked up by client id
 * during registration and by transaction id afterwards.
 */
internal class ServerGateway(
    private val backendApi: SdkBackendApi,
    private val accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
    private val merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    private val transactionMemCache: MemoryCache<String, TransactionRequest3>,
    private val paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>,
    scope: CoroutineScope
) : BaseGateway<TransactionRequest2, TransactionStatus2>(scope, "ServerGateway"), TerminalGateway {

    /**
     * Copies four fields from the accessory's details in a fixed positional order: type, software
     * version, OS version and serial number. Only registration sends this reader info.
     */
    private fun createReaderInfo(accessory: AbstractPaymentAccessory): ReaderInfo {
        return ReaderInfo(
            accessory.accessoryDetails.type,
            accessory.accessoryDetails.softwareVersion,
            accessory.accessoryDetails.osVersion,
            accessory.accessoryDetails.serialNumber
        )
    }

    /**
     * Besides the request's own values, the body always carries an empty details map with false,
     * the current time zone string and the literals "CHARGE" and "POS". The Reader pairs the
     * requested accessory id with the cached accessory's type as a string.
     */
    private fun buildRegisterTransactionRequest(
        request: TransactionRequest2.RegisterTransaction2,
        accessory: AbstractPaymentAccessory
    ): RegisterTransactionRequest {
        return RegisterTransactionRequest(
            RegisterTransaction(
                request.amount,
                request.autoCapture,
                request.currency,
                RegisterTransaction.Details(emptyMap(), false),
                TimeHelper.getCurrentTimeZoneString(),
                request.providerMode,
                Reader(
                    request.accessoryId, accessory.accessoryDetails.accessoryType.toString()
                ),
                request.subject,
                "CHARGE",
                "POS"
            )
        )
    }

    /**
     * The request body is built from the payment details cached under the transaction id. After
     * the call, that same entry is updated with the details the backend returns.
     */
    private suspend fun executeTransaction(request: TransactionRequest2.ExecuteTransaction) {
        sendResponse(TransactionStatus2.TransactionExecuting(request.accessoryId, request.transactionId))
        val response = backendApi.executeTransaction(
            loadMerchantCredentials(request),
            request.transactionId,
            buildExecuteTransactionRequest(request.transactionId, request.accessoryId)
        )
        // The copy replaces only allData with the converted backend map and keeps every other
        // field of the cached entry. The !! throws if the entry is gone by this point.
        paymentDetailsMemCache.putSafe(
            request.transactionId,
            paymentDetailsMemCache.getSafe(request.transactionId)!!.copy(allData = toPaymentDetailsData(response.data.transaction))
        )
        sendResponse(TransactionStatus2.TransactionExecuted(request.accessoryId, request.transactionId))
    }

    /**
     * The backend response is not read. The Finalized status is sent once the call returns without
     * throwing.
     */
    private suspend fun finalizeTransaction(request: TransactionRequest2.FinalizeTransaction2) {
        sendResponse(TransactionStatus2.TransactionFinalizing(request.accessoryId, request.transactionId))
        backendApi.finalizeTransaction(
            loadMerchantCredentials(request),
            request.transactionId,
            buildFinalizeTransactionRequest(request.transactionId)
        )
        sendResponse(TransactionStatus2.TransactionFinalized(request.accessoryId, request.transactionId))
    }

    /**
     * The record is cached under the client id before any status or backend call, so it already
     * exists while the Registering status is out.
     */
    private suspend fun registerTransaction(request: TransactionRequest2.RegisterTransaction2) {
        transactionMemCache.putSafe(request.clientTransactionId, TransactionRequest3(request.clientTransactionId, request.amount, request.currency, request.subject))
        sendResponse(TransactionStatus2.TransactionRegistering(request.clientTransactionId))
        // The !! throws if no accessory is cached under the id. By then the Registering status has
        // already been sent.
        val accessory = accessoryMemCache.getSafe(request.accessoryId)!!
        val response = backendApi.registerTransaction(
            loadMerchantCredentials(request),
            createReaderInfo(accessory),
            buildRegisterTransactionRequest(request, accessory)
        )
        val clientTransactionId = request.clientTransactionId
        // The entry is rekeyed to the backend identifier. For example, client id "c1" and
        // identifier "t9" leave the record only under "t9", with id set to "t9". Later steps look
        // it up by that transaction id.
        val cachedTransaction = transactionMemCache.getSafe(clientTransactionId)!!
        transactionMemCache.removeSafe(clientTransactionId)
        val transactionId = response.data.identifier
        transactionMemCache.putSafe(transactionId, cachedTransaction.copy(id = transactionId))
        sendResponse(TransactionStatus2.TransactionRegistered(clientTransactionId, transactionId))
    }

    /**
     * The reason is sent to the backend as its toString text. The original value is passed back
     * unchanged in the Voided status.
     */
    private suspend fun voidTransaction(request: TransactionRequest2.VoidTransaction2) {
        sendResponse(TransactionStatus2.TransactionVoiding(request.accessoryId, request.transactionId))
        backendApi.voidTransaction(
            loadMerchantCredentials(request),
            request.transactionId,
            buildVoidTransactionRequest(request.transactionId, request.voidReason.toString())
        )
        sendResponse(TransactionStatus2.TransactionVoided(request.accessoryId, request.transactionId, request.voidReason))
    }

    /**
     * Copying allData into a fresh DefaultPaymentDetails lets PaymentDetailsIccWrapper read ICC
     * fields from it. Any ICC value that is missing becomes an empty string rather than null. Both
     * cache lookups throw if their entry is absent.
     */
    private suspend fun buildExecuteTransactionRequest(transactionId: String, accessoryId: String): ExecuteTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)!!
        val accessory = accessoryMemCache.getSafe(accessoryId)!!
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(DefaultPaymentDetails().apply {
            data.putAll(paymentDetails.allData)
        })
        val transactionTimeZoneOffset = TimeHelper.getCurrentTimeZoneString()
        val maskedAccountNumber = paymentDetailsIccWrapper.iccInformation?.maskedAccountNumber ?: ""
        val maskedTrack2 = paymentDetailsIccWrapper.iccInformation?.maskedTrack2 ?: ""
        val paymentCaptureDevice = paymentDetails.source.toString()
        val paymentScheme = paymentDetails.paymentScheme
        val verificationMethod = paymentDetails.verificationMethod
        val reader = Reader(accessoryId, accessory.accessoryDetails.accessoryType.toString())
        val transactionOriginatedFrom = "POS"

        // Card Present
        val iccData = ExecuteTransactionRequest.CardPresent.IccData(
            paymentDetailsIccWrapper.dataAac?.let { encodeTlvObjects(it) } ?: "",
            paymentDetailsIccWrapper.dataArqc?.let { encodeTlvObjects(it) } ?: "",
            paymentDetailsIccWrapper.dataTc?.let { encodeTlvObjects(it) } ?: "",
        )
        // The SRED block is always present. When ICC information is missing, its data and KSN are
        // empty strings.
        val sredData = ExecuteTransactionRequest.CardPresent.EncryptedData(paymentDetailsIccWrapper.iccInformation?.sredData ?: "", paymentDetailsIccWrapper.iccInformation?.sredKSN ?: "")
        // PIN data is only sent when both the block and its KSN are present
        val pinData = paymentDetailsIccWrapper.iccInformation
            ?.takeIf { it.pinData != null && it.pinKSN != null }
            ?.let { ExecuteTransactionRequest.CardPresent.EncryptedData(it.pinData, it.pinKSN) }

        // The constructor arguments are positional, so their order must match the CardPresent
        // declaration exactly.
        val cardPresent = ExecuteTransactionRequest.CardPresent(iccData, maskedAccountNumber, maskedTrack2, paymentCaptureDevice, paymentScheme, reader, sredData, verificationMethod, pinData)

        return ExecuteTransactionRequest(cardPresent, transactionTimeZoneOffset, transactionOriginatedFrom)
    }

    /**
     * The body carries only the TC cryptogram, along with the masked account and track 2, the time
     * zone and false. Missing values become "", and the cache lookup throws if no payment details
     * are stored.
     */
    private suspend fun buildFinalizeTransactionRequest(transactionId: String): FinalizeTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)!!
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(DefaultPaymentDetails().apply {
            data.putAll(paymentDetails.allData)
        })
        val transactionTimeZoneOffset = TimeHelper.getCurrentTimeZoneString()
        val maskedAccountNumber = paymentDetailsIccWrapper.iccInformation?.maskedAccountNumber ?: ""
        val maskedTrack2 = paymentDetailsIccWrapper.iccInformation?.maskedTrack2 ?: ""
        val tcData = paymentDetailsIccWrapper.dataTc?.let { encodeTlvObjectsForFinalize(it) } ?: ""
        val finalize = FinalizeTransaction(false, transactionTimeZoneOffset, FinalizeTransaction.PaymentDetails(maskedAccountNumber, maskedTrack2, FinalizeTransaction.PaymentDetails.IccData(tcData)))
        return FinalizeTransactionRequest(finalize)
    }

    /**
     * All three encoders do the same work: flat TLV serialization followed by a hex string. Each
     * request type has its own encoder name.
     */
    private fun encodeTlvObjects(objects: Array<TlvObject>): String = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))
    private fun encodeTlvObjectsForFinalize(objects: Array<TlvObject>): String = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))
    private fun encodeTlvObjectsForVoid(objects: Array<TlvObject>): String = ByteHelper.toHexShortString(TLVHelper.serializeFlatTlvObjects(objects))

    /**
     * Copies the backend's payment details field by field into a DTO, including the four ICC
     * cryptograms. It then converts the DTO under the POS workflow. The cast throws
     * ClassCastException if the helper returns anything other than DefaultPaymentDetails, and the
     * result is that object's data map.
     */
    private fun toPaymentDetailsData(transaction: Transaction): Map<String, Any> {
        val paymentDetails = transaction.paymentDetails
        return (DTOConversionHelper().createPaymentDetailsFromDTO(BackendPaymentDetailsDTO().apply {
            scheme = paymentDetails.scheme
            source = paymentDetails.source
            maskedAccount = paymentDetails.maskedAccount
            cardholderName = paymentDetails.cardholderName
            maskedTrack2 = paymentDetails.maskedTrack2
            additionalCustomerVerification = paymentDetails.additionalCustomerVerification
            iccData = BackendPaymentDetailsIccDataDTO().apply {
                arqc  = paymentDetails.iccData.arqc
                arpc = paymentDetails.iccData.arpc
                aac = paymentDetails.iccData.aac
                tc = paymentDetails.iccData.tc
            }
        }, TransactionWorkflowType.POS) as DefaultPaymentDetails).data
    }

    /**
     * Throws through !! if no secret is cached for the merchant id. The provider mode comes from
     * the request, not from the cache.
     */
    private suspend fun loadMerchantCredentials(request: TransactionRequest2): MerchantCredentials {
        return merchantMemCache.getSafe(request.merchantId)!!.value.let { merchantSecret ->
            MerchantCredentials(request.merchantId, merchantSecret, request.providerMode)
        }
    }

    /**
     * Unlike execute and finalize, this method works without cached payment details. The masked
     * account, track 2 and ARQC are then sent as null instead of "".
     */
    private suspend fun buildVoidTransactionRequest(transactionId: String, reason: String): VoidTransactionRequest {
        val paymentDetails = paymentDetailsMemCache.getSafe(transactionId)
        val paymentDetailsIccWrapper = paymentDetails?.let { PaymentDetailsIccWrapper(DefaultPaymentDetails().apply {
            data.putAll(it.allData)
        }) }
        return VoidTransactionRequest(
            VoidTransaction(
                false,
                TimeHelper.getCurrentTimeZoneString(),
                VoidTransaction.PaymentDetails(
                    paymentDetailsIccWrapper?.iccInformation?.maskedAccountNumber,
                    paymentDetailsIccWrapper?.iccInformation?.maskedTrack2,
                    VoidTransaction.PaymentDetails.IccData(
                        paymentDetailsIccWrapper?.dataArqc?.let { encodeTlvObjectsForVoid(it) }
                    )
                )
            ),
            reason
        )
    }

    /**
     * Each request subtype maps to exactly one handler. Any exception a handler throws propagates
     * out of this call.
     */
    protected suspend fun processRequest(request: TransactionRequest2): Unit =
        when (request) {
            is TransactionRequest2.RegisterTransaction2 -> registerTransaction(request)

            is TransactionRequest2.ExecuteTransaction -> executeTransaction(request)

            is TransactionRequest2.FinalizeTransaction2 -> finalizeTransaction(request)

            is TransactionRequest2.VoidTransaction2 -> voidTransaction(request)
        }

    /**
     * This is BaseGateway's entry point for every request. It delegates directly, with no extra
     * handling of its own.
     */
    override suspend fun handleRequest(request: TransactionRequest2) {
        processRequest(request)
    }
}
