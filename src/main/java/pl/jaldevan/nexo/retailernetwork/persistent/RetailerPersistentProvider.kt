/*
 * Converts retailer protocol objects to and from XML with the Simple XML library, using one
 * registry that maps value types to string transformers. The registry is built once per provider
 * instance, and each read or write builds a fresh Persister around it, so both directions convert
 * timestamps, byte data and the coded RTR value types the same way. Any exception from parsing or
 * serializing is printed and rethrown as RetailerParsingException, which the request factory
 * relies on instead of library exceptions.
 */
package pl.jaldevan.nexo.retailernetwork.persistent

import java.io.ByteArrayOutputStream
import java.io.Reader

import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.transform.RegistryMatcher
import org.threeten.bp.LocalDateTime

import pl.jaldevan.nexo.network.converter.xml.persister.XmlBytesTransformer
import pl.jaldevan.nexo.network.converter.xml.persister.XmlCustomDateFormatTransformer
import pl.jaldevan.nexo.platformtypes.Bytes
import pl.jaldevan.nexo.retailerapi.RTRAlignment
import pl.jaldevan.nexo.retailerapi.RTRAlignmentTransformer
import pl.jaldevan.nexo.retailerapi.RTRAuthenticationMethod
import pl.jaldevan.nexo.retailerapi.RTRAuthenticationMethodTransformer
import pl.jaldevan.nexo.retailerapi.RTRBarcodeType
import pl.jaldevan.nexo.retailerapi.RTRBarcodeTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRCharacterHeight
import pl.jaldevan.nexo.retailerapi.RTRCharacterHeightTransformer
import pl.jaldevan.nexo.retailerapi.RTRCharacterStyle
import pl.jaldevan.nexo.retailerapi.RTRCharacterStyleTransformer
import pl.jaldevan.nexo.retailerapi.RTRCharacterWidth
import pl.jaldevan.nexo.retailerapi.RTRCharacterWidthTransformer
import pl.jaldevan.nexo.retailerapi.RTRCheckTypeCode
import pl.jaldevan.nexo.retailerapi.RTRCheckTypeCodeTransformer
import pl.jaldevan.nexo.retailerapi.RTRColor
import pl.jaldevan.nexo.retailerapi.RTRColorTransformer
import pl.jaldevan.nexo.retailerapi.RTRCustomerOrderReq
import pl.jaldevan.nexo.retailerapi.RTRCustomerOrderReqTransformer
import pl.jaldevan.nexo.retailerapi.RTRDocumentQualifier
import pl.jaldevan.nexo.retailerapi.RTRDocumentQualifierTransformer
import pl.jaldevan.nexo.retailerapi.RTREntryMode
import pl.jaldevan.nexo.retailerapi.RTREntryModeTransformer
import pl.jaldevan.nexo.retailerapi.RTRErrorConditionType
import pl.jaldevan.nexo.retailerapi.RTRErrorConditionTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRForceEntryMode
import pl.jaldevan.nexo.retailerapi.RTRForceEntryModeTransformer
import pl.jaldevan.nexo.retailerapi.RTRGenericProfile
import pl.jaldevan.nexo.retailerapi.RTRGenericProfileTransformer
import pl.jaldevan.nexo.retailerapi.RTRGlobalStatus
import pl.jaldevan.nexo.retailerapi.RTRGlobalStatusTransformer
import pl.jaldevan.nexo.retailerapi.RTRIdentificationSupport
import pl.jaldevan.nexo.retailerapi.RTRIdentificationSupportTransformer
import pl.jaldevan.nexo.retailerapi.RTRIdentificationType
import pl.jaldevan.nexo.retailerapi.RTRIdentificationTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRInstalmentType
import pl.jaldevan.nexo.retailerapi.RTRInstalmentTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRLoyaltyHandling
import pl.jaldevan.nexo.retailerapi.RTRLoyaltyHandlingTransformer
import pl.jaldevan.nexo.retailerapi.RTRLoyaltyUnit
import pl.jaldevan.nexo.retailerapi.RTRLoyaltyUnitTransformer
import pl.jaldevan.nexo.retailerapi.RTRMenuEntryTag
import pl.jaldevan.nexo.retailerapi.RTRMenuEntryTagTransformer
import pl.jaldevan.nexo.retailerapi.RTRMessageCategory
import pl.jaldevan.nexo.retailerapi.RTRMessageCategoryTransformer
import pl.jaldevan.nexo.retailerapi.RTRMessageClass
import pl.jaldevan.nexo.retailerapi.RTRMessageClassTransformer
import pl.jaldevan.nexo.retailerapi.RTRMessageType
import pl.jaldevan.nexo.retailerapi.RTRMessageTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTROutputFormat
import pl.jaldevan.nexo.retailerapi.RTROutputFormatTransformer
import pl.jaldevan.nexo.retailerapi.RTRPaymentInstrumentType
import pl.jaldevan.nexo.retailerapi.RTRPaymentInstrumentTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRPaymentType
import pl.jaldevan.nexo.retailerapi.RTRPaymentTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRPoiCapability
import pl.jaldevan.nexo.retailerapi.RTRPoiCapabilityTransformer
import pl.jaldevan.nexo.retailerapi.RTRReconciliationType
import pl.jaldevan.nexo.retailerapi.RTRReconciliationTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRResultType
import pl.jaldevan.nexo.retailerapi.RTRResultTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRReversalReason
import pl.jaldevan.nexo.retailerapi.RTRReversalReasonTransformer
import pl.jaldevan.nexo.retailerapi.RTRSaleCapability
import pl.jaldevan.nexo.retailerapi.RTRSaleCapabilityTransformer
import pl.jaldevan.nexo.retailerapi.RTRServiceProfile
import pl.jaldevan.nexo.retailerapi.RTRServiceProfileTransformer
import pl.jaldevan.nexo.retailerapi.RTRTerminalEnvironment
import pl.jaldevan.nexo.retailerapi.RTRTerminalEnvironmentTransformer
import pl.jaldevan.nexo.retailerapi.RTRTokenRequestedType
import pl.jaldevan.nexo.retailerapi.RTRTokenRequestedTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRTransactionType
import pl.jaldevan.nexo.retailerapi.RTRTransactionTypeTransformer
import pl.jaldevan.nexo.retailerapi.RTRUnitOfMeasure
import pl.jaldevan.nexo.retailerapi.RTRUnitOfMeasureTransformer
import pl.jaldevan.nexo.retailernetwork.model.exception.RetailerParsingException

class RetailerPersistentProvider {
    /**
     * Built once when the provider is constructed, so these transformer instances are reused by
     * every read and write of this provider. Entries are keyed by class, so the order of the bind
     * calls does not matter, but binding the same class again would replace the earlier
     * transformer.
     */
    private val typeMatcher: RegistryMatcher = RegistryMatcher().apply {
        // Bytes and threeten LocalDateTime values go through the network converter transformers
        // when written as attribute or element text, rather than through the library's default
        // handling.
        bind(Bytes::class.java, XmlBytesTransformer())
        bind(LocalDateTime::class.java, XmlCustomDateFormatTransformer())
        // Each coded RTR type gets its own transformer, which turns the XML string into the
        // matching RTR value on read and back on write; a model type with no entry here is left to
        // the library's own conversion.
        bind(RTRAlignment::class.java, RTRAlignmentTransformer())
        bind(RTRAuthenticationMethod::class.java, RTRAuthenticationMethodTransformer())
        bind(RTRBarcodeType::class.java, RTRBarcodeTypeTransformer())
        bind(RTRCharacterHeight::class.java, RTRCharacterHeightTransformer())
        bind(RTRCharacterStyle::class.java, RTRCharacterStyleTransformer())
        bind(RTRCharacterWidth::class.java, RTRCharacterWidthTransformer())
        bind(RTRCheckTypeCode::class.java, RTRCheckTypeCodeTransformer())
        bind(RTRColor::class.java, RTRColorTransformer())
        bind(RTRCustomerOrderReq::class.java, RTRCustomerOrderReqTransformer())
        bind(RTRDocumentQualifier::class.java, RTRDocumentQualifierTransformer())
        bind(RTREntryMode::class.java, RTREntryModeTransformer())
        bind(RTRErrorConditionType::class.java, RTRErrorConditionTypeTransformer())
        bind(RTRForceEntryMode::class.java, RTRForceEntryModeTransformer())
        bind(RTRGenericProfile::class.java, RTRGenericProfileTransformer())
        bind(RTRGlobalStatus::class.java, RTRGlobalStatusTransformer())
        bind(RTRIdentificationSupport::class.java, RTRIdentificationSupportTransformer())
        bind(RTRIdentificationType::class.java, RTRIdentificationTypeTransformer())
        bind(RTRInstalmentType::class.java, RTRInstalmentTypeTransformer())
        bind(RTRLoyaltyHandling::class.java, RTRLoyaltyHandlingTransformer())
        bind(RTRLoyaltyUnit::class.java, RTRLoyaltyUnitTransformer())
        bind(RTRMenuEntryTag::class.java, RTRMenuEntryTagTransformer())
        bind(RTRMessageCategory::class.java, RTRMessageCategoryTransformer())
        bind(RTRMessageClass::class.java, RTRMessageClassTransformer())
        bind(RTRMessageType::class.java, RTRMessageTypeTransformer())
        bind(RTROutputFormat::class.java, RTROutputFormatTransformer())
        bind(RTRPaymentInstrumentType::class.java, RTRPaymentInstrumentTypeTransformer())
        bind(RTRPaymentType::class.java, RTRPaymentTypeTransformer())
        bind(RTRPoiCapability::class.java, RTRPoiCapabilityTransformer())
        bind(RTRResultType::class.java, RTRResultTypeTransformer())
        bind(RTRSaleCapability::class.java, RTRSaleCapabilityTransformer())
        bind(RTRServiceProfile::class.java, RTRServiceProfileTransformer())
        bind(RTRTerminalEnvironment::class.java, RTRTerminalEnvironmentTransformer())
        bind(RTRTokenRequestedType::class.java, RTRTokenRequestedTypeTransformer())
        bind(RTRUnitOfMeasure::class.java, RTRUnitOfMeasureTransformer())
        bind(RTRReversalReason::class.java, RTRReversalReasonTransformer())
        bind(RTRReconciliationType::class.java, RTRReconciliationTypeTransformer())
        bind(RTRTransactionType::class.java, RTRTransactionTypeTransformer())
    }

    /**
     * Deserializes XML from source into an instance of type; Class<out T> lets the caller pass a
     * subclass while receiving the declared type T.
     */
    fun <T> read(type: Class<out T>, source: Reader): T {
        try {
            // A new Persister per call, built around the shared matcher, so no parsing state
            // carries over between reads.
            val persister = getPersister()
            return persister.read(type, source)
        } catch (ex: Exception) {
            // Only Exception is caught, so Errors pass through unwrapped; the stack trace goes to
            // standard error before wrapping.
            ex.printStackTrace()
            // Example: malformed XML read as RTRSaleToPOIRequest surfaces with the message
            // "Exception during (de)serialization of retailer message. Details: Cannot read
            // RTRSaleToPOIRequest", with the library exception kept as its cause.
            throw RetailerParsingException(ex, "Cannot read ${type.simpleName}")
        }
    }

    /**
     * Serializes input to XML in memory and returns the stream itself, so the caller takes the
     * bytes with toByteArray or toString; closing a ByteArrayOutputStream has no effect, so it
     * needs no cleanup.
     */
    fun <T> write(input: T): ByteArrayOutputStream {
        try {
            // Created inside the try, so a failure mid-write drops the partly written stream and
            // the caller never sees partial output.
            val stream = ByteArrayOutputStream()
            val persister = getPersister()
            persister.write(input, stream)
            return stream
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Here the detail embeds the exception's toString, for example "Cannot write provided
            // data java.lang.NullPointerException", and the same exception is also kept as the
            // cause.
            throw RetailerParsingException(ex, "Cannot write provided data $ex")
        }
    }

    /**
     * The Persister constructor taking a Matcher consults typeMatcher for every value it converts
     * to or from a string.
     */
    private fun getPersister() = Persister(typeMatcher)
}
