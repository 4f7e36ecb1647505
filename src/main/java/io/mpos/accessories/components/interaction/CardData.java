package io.mpos.accessories.components.interaction;

/**
 * Carries encrypted card data plus a masked PAN for display.
 */
public interface CardData {

  /**
   * Returns the encrypted card Pan
   *
   * @return the K_RD_ENC(Pan)
   */
  String getSred();

  /**
   * Returns Key Serial Number
   *
   * @return ksn as a hex string
   */
  String getKsn();

  /**
   * Returns the Pan in masked format.
   *
   * @return masked pan.
   */
  String getMaskedPan();
}
