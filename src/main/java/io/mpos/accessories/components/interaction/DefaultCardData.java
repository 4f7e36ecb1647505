/*
 * Value object for card data, holding the encrypted sred and ksn, a masked PAN and an optional
 * expiry month and year, all as strings that may be null. equals and hashCode both use all five
 * fields and treat null as equal to null. Two instances built from equal strings therefore match
 * in hash-based collections.
 */
package io.mpos.accessories.components.interaction;

/**
 * Card data from the user.
 *
 */

public class DefaultCardData implements CardData {

  private String sred;
  private String ksn;
  private String maskedPan;

  /**
   * Expiry month of the credit card.
   */
  private String expiryMonth;

  /**
   * Expiry year of the credit card.
   */
  private String expiryYear;

  public DefaultCardData(String sred, String ksn, String maskedPan, String expiryMonth,
      String expiryYear) {
    this.sred = sred;
    this.ksn = ksn;
    this.maskedPan = maskedPan;
    this.expiryMonth = expiryMonth;
    this.expiryYear = expiryYear;
  }

  /**
   * Leaves the expiry month and year null.
   */
  public DefaultCardData(String sred, String ksn, String maskedPan) {
    this(sred, ksn, maskedPan, null, null);
  }

  /**
   * Sets only the masked PAN and leaves the other four fields null. The result equals only another
   * instance that also has nothing but the same masked PAN.
   */
  public DefaultCardData(String maskedPan) {
    this.maskedPan = maskedPan;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DefaultCardData)) return false;

    DefaultCardData cardData = (DefaultCardData) o;

    if (sred != null ? !sred.equals(cardData.sred) : cardData.sred != null) return false;
    if (ksn != null ? !ksn.equals(cardData.ksn) : cardData.ksn != null) return false;
    if (expiryMonth != null ? !expiryMonth.equals(cardData.expiryMonth)
        : cardData.expiryMonth != null) {
      return false;
    }
    if (expiryYear != null ? !expiryYear.equals(cardData.expiryYear) : cardData.expiryYear != null)
      return false;
    return maskedPan != null ? maskedPan.equals(cardData.maskedPan) : cardData.maskedPan == null;
  }

  public String getExpiryMonth() {
    return expiryMonth;
  }

  public String getExpiryYear() {
    return expiryYear;
  }

  @Override
  public String getKsn() {
    return ksn;
  }

  @Override
  public String getMaskedPan() {
    return maskedPan;
  }

  @Override
  public String getSred() {
    return sred;
  }

  @Override
  public int hashCode() {
    // Combines the same five fields that equals compares, counting a null field as 0, so equal
    // instances get equal hashes.
    int result = sred != null ? sred.hashCode() : 0;
    result = 31 * result + (ksn != null ? ksn.hashCode() : 0);
    result = 31 * result + (maskedPan != null ? maskedPan.hashCode() : 0);
    result = 31 * result + (expiryMonth != null ? expiryMonth.hashCode() : 0);
    result = 31 * result + (expiryYear != null ? expiryYear.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The output includes sred and ksn as well as the masked PAN, so those values appear exactly
    // as stored.
    return "CardData{" +
        "sred='" + sred + '\'' +
        ", ksn='" + ksn + '\'' +
        ", maskedPan='" + maskedPan + '\'' +
        ", expiryMonth='" + expiryMonth + '\'' +
        ", expiryYear='" + expiryYear + '\'' +
        '}';
  }
}
