/*
 * Holds the fixed settings for starting a barcode scan: trigger type, beep flag and scan mode. The
 * nested Builder starts with beep on, the class-wide default trigger and continuous mode, and
 * build passes these into a new instance. Passing null to mode or triggerType resets that setting
 * to its default instead of storing null.
 */
package io.mpos.accessories.components.barcode;

public class StartScanParameters {

  /**
   * This field is public and not final, so reassigning it changes the default for Builders created
   * later and for any later null passed to triggerType.
   */
  public static BarcodeScanTriggerType DEFAULT_TRIGGER_TYPE = BarcodeScanTriggerType.BUTTON_PRESSED;
  public static BarcodeScanMode DEFAULT_SCAN_MODE = BarcodeScanMode.CONTINUOUS;

  private final BarcodeScanTriggerType triggerType;
  private final boolean beep;
  private final BarcodeScanMode scanMode;

  private StartScanParameters(BarcodeScanTriggerType triggerType, boolean beep,
      BarcodeScanMode scanMode) {
    this.triggerType = triggerType;
    this.beep = beep;
    this.scanMode = scanMode;
  }

  public BarcodeScanMode getScanMode() {
    return scanMode;
  }

  public BarcodeScanTriggerType getTriggerType() {
    return triggerType;
  }

  public boolean isBeep() {
    return beep;
  }

  public static class Builder {
    private boolean beepOn = true;
    private BarcodeScanTriggerType triggerType = DEFAULT_TRIGGER_TYPE;
    private BarcodeScanMode scanMode = DEFAULT_SCAN_MODE;

    public Builder() {

    }

    public Builder beep(boolean beepOn) {
      this.beepOn = beepOn;
      return this;
    }

    public StartScanParameters build() {
      return new StartScanParameters(triggerType, beepOn, scanMode);
    }

    public Builder mode(BarcodeScanMode mode) {
      if (mode == null) {
        scanMode = DEFAULT_SCAN_MODE;
      } else {
        scanMode = mode;
      }
      return this;
    }

    public Builder triggerType(BarcodeScanTriggerType type) {
      if (type == null) {
        triggerType = DEFAULT_TRIGGER_TYPE;
      } else {
        triggerType = type;
      }
      return this;
    }
  }
}
