/*
 * Mutable bean for the optional sections of an execute-transaction payload: card-present data, DCC
 * status, workflow, AVS, alternative payment method, local time zone, reader, encrypted data, gift
 * card, and a shopper AID selection flag. Code fills it through the setters and reads it through
 * the getters; no field is checked or defaulted, so any section can be null. equals and hashCode
 * cover all ten fields, so two payloads with the same content count as equal. toString prints
 * every field and renders each nested section with that section's own toString.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.mpos.transactions.TransactionWorkflowType;

public class BackendExecuteTransactionPayloadDTO {
    private BackendExecuteTransactionCardPresentDTO cardPresent;
    private BackendDccStatusDTO dcc;
    private TransactionWorkflowType workflow;
    private BackendAvsDetailsDTO avs;
    private BackendTransactionAlternativePaymentMethodDTO alternativePaymentMethod;
    private String localTimeZone;
    private BackendReaderDataDTO reader;
    private BackendEncryptedDataDTO encryptedData;
    private BackendGiftCardDataDTO giftCard;
    /**
     * As a primitive it can never be null; it defaults to false when the setter is never called.
     */
    private boolean shopperAidSelection;

    /**
     * Because of getClass(), a subclass instance is never equal to a base instance. Each reference
     * field matches when both sides are null or equals() holds. workflow is compared with !=, so
     * it matches only on the same reference.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendExecuteTransactionPayloadDTO that = (BackendExecuteTransactionPayloadDTO) o;

        if (shopperAidSelection != that.shopperAidSelection) return false;
        if (cardPresent != null ? !cardPresent.equals(that.cardPresent) : that.cardPresent != null) return false;
        if (dcc != null ? !dcc.equals(that.dcc) : that.dcc != null) return false;
        if (workflow != that.workflow) return false;
        if (avs != null ? !avs.equals(that.avs) : that.avs != null) return false;
        if (alternativePaymentMethod != null ? !alternativePaymentMethod.equals(that.alternativePaymentMethod) : that.alternativePaymentMethod != null)
            return false;
        if (localTimeZone != null ? !localTimeZone.equals(that.localTimeZone) : that.localTimeZone != null)
            return false;
        if (reader != null ? !reader.equals(that.reader) : that.reader != null) return false;
        if (encryptedData != null ? !encryptedData.equals(that.encryptedData) : that.encryptedData != null)
            return false;
        // The last field's result is returned directly, which saves a final if.
        return giftCard != null ? giftCard.equals(that.giftCard) : that.giftCard == null;
    }

    public BackendTransactionAlternativePaymentMethodDTO getAlternativePaymentMethod() {
        return alternativePaymentMethod;
    }

    public BackendAvsDetailsDTO getAvs() {
        return avs;
    }

    public BackendExecuteTransactionCardPresentDTO getCardPresent() {
        return cardPresent;
    }

    public BackendDccStatusDTO getDcc() {
        return dcc;
    }

    public BackendEncryptedDataDTO getEncryptedData() {
        return encryptedData;
    }

    public BackendGiftCardDataDTO getGiftCard() {
        return giftCard;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    public BackendReaderDataDTO getReader() {
        return reader;
    }

    public TransactionWorkflowType getWorkflow() {
        return workflow;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step. A null field
     * adds 0, and the flag adds 1 or 0. Example: with every field null and shopperAidSelection
     * true, each step gives 31*0+0, and the last step gives 1. A field added to equals must also
     * be added here, or equal payloads could hash differently.
     */
    @Override
    public int hashCode() {
        int result = cardPresent != null ? cardPresent.hashCode() : 0;
        result = 31 * result + (dcc != null ? dcc.hashCode() : 0);
        result = 31 * result + (workflow != null ? workflow.hashCode() : 0);
        result = 31 * result + (avs != null ? avs.hashCode() : 0);
        result = 31 * result + (alternativePaymentMethod != null ? alternativePaymentMethod.hashCode() : 0);
        result = 31 * result + (localTimeZone != null ? localTimeZone.hashCode() : 0);
        result = 31 * result + (reader != null ? reader.hashCode() : 0);
        result = 31 * result + (encryptedData != null ? encryptedData.hashCode() : 0);
        result = 31 * result + (giftCard != null ? giftCard.hashCode() : 0);
        result = 31 * result + (shopperAidSelection ? 1 : 0);
        return result;
    }

    public boolean isShopperAidSelection() {
        return shopperAidSelection;
    }

    public void setAlternativePaymentMethod(BackendTransactionAlternativePaymentMethodDTO alternativePaymentMethod) {
        this.alternativePaymentMethod = alternativePaymentMethod;
    }

    public void setAvs(BackendAvsDetailsDTO avs) {
        this.avs = avs;
    }

    public void setCardPresent(BackendExecuteTransactionCardPresentDTO cardPresent) {
        this.cardPresent = cardPresent;
    }

    public void setDcc(BackendDccStatusDTO dcc) {
        this.dcc = dcc;
    }

    public void setEncryptedData(BackendEncryptedDataDTO encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setGiftCard(BackendGiftCardDataDTO giftCard) {
        this.giftCard = giftCard;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    public void setReader(BackendReaderDataDTO reader) {
        this.reader = reader;
    }

    public void setShopperAidSelection(boolean shopperAidSelection) {
        this.shopperAidSelection = shopperAidSelection;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        this.workflow = workflow;
    }

    /**
     * Null sections print as "null". Only localTimeZone is wrapped in quotes.
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String toString() {
        return "BackendExecuteTransactionPayloadDTO{" +
            "cardPresent=" + cardPresent +
            ", dcc=" + dcc +
            ", workflow=" + workflow +
            ", avs=" + avs +
            ", alternativePaymentMethod=" + alternativePaymentMethod +
            ", localTimeZone='" + localTimeZone + '\'' +
            ", reader=" + reader +
            ", encryptedData=" + encryptedData +
            ", giftCard=" + giftCard +
            ", shopperAidSelection=" + shopperAidSelection +
            '}';
    }
}
