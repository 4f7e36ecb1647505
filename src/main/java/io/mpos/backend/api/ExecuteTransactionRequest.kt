/*
 * Carries a card-present transaction to be executed: the card, reader and encrypted card data,
 * plus the local time zone and workflow name. The PIN is optional and defaults to null.
 */
package io.mpos.backend.api

data class ExecuteTransactionRequest(
    val cardPresent: CardPresent,
    val localTimeZone: String,
    val workflow: String,
){
    data class CardPresent(
        val iccData: IccData,
        val maskedAccountNumber: String,
        val maskedTrack2: String,
        val mode: String,
        val paymentScheme: String,
        val reader: Reader,
        val sred: EncryptedData,
        val verificationMethod: String,
        val pin: EncryptedData? = null
    ){
        data class IccData(var aac: String, var arqc: String, var tc: String)
        data class EncryptedData(val data: String, val ksn: String)
    }
}
