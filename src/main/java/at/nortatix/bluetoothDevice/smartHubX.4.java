package at.nortatix.bluetoothDevice;

import android.util.Log;
import java.util.Map;

public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc  {

    private Taxameter.eTaxState newTaxState = Taxameter.eTaxState.UNKNOWN;
    boolean configMode = false;
    private String applVersion = "";

    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;

    private Map<String, String> configMap = null;

    /**
     * Bit mask of outstanding version answers: 0x01 ini file, 0x02 printer, 0x04 taxameter, 0x08
     * pinpad. Zero means nothing is pending.
     */
    private int waitSwVers = 0;
    private String localNewConfigFile = null;

    private class ConfMapKeyNotFoundException extends RuntimeException {
        ConfMapKeyNotFoundException(String message) { super(message); }
    }
    private class ConfMapInvaException extends RuntimeException {
        ConfMapInvaException(String message) { super(message); }
    }

    protected boolean checkDigGrundAufzVersion(String digitaxVersion) {
        boolean supported;
        // Supported if the version is at least 4.5.4.38 or at least 4.0.4.38

        int verLnght[] = parseVersionString(digitaxVersion);

        supported = checkMinVerRequ(verLnght, new int[] {4,5,4,38});
        if (!supported) {
            supported = checkMinVerRequ(verLnght,
            new int[] {4,0,4,38});
        }

        return supported;
    }

    private boolean isPrtVerRequSup(String printerVersion) {
        boolean supported;

        int verLnght[] = parseVersionString(printerVersion);

        supported = checkMinVerRequ(verLnght, new int[] {4,0,4,200});

        return supported;
    }

    /**
     * Casts printer to HaleCanPrinter without checking its type. Call only after printer has been
     * set to a HaleCanPrinter. The taxameter cast is guarded by the instanceof test.
     */
    private boolean checkHalePrinterVersionRequest() {
        boolean supported;
        supported = isPrtVerRequSup(applVersion);
        if (supported) {

            if (   taxameter instanceof HaleCanTaxmtrMct05
                || taxameter instanceof HaleCanTaxmtrMct06
                || taxameter instanceof HaleCanTaxmtrSpt02) {

                // Switch the special request off
                ((HaleCanPrinter)printer).setMakeSpecRequest(false);

                ((HaleCanTaxameter) taxameter).printerSpecRequest();
            }
        } else {
            // Switch the special request off
            ((HaleCanPrinter)printer).setMakeSpecRequest(false);
        }

        return supported;
    }

    private void initPrinter_v_Def() {
        // Existing printer objects are reused on every init path. Reconfiguring with a different
        // id keeps the old instance.
        printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this) : printer;
        setWaitVersRequAnswPrinter(true);
        openTransparentInterface(2, 9600, 0, 8, 1);

        // Timeout for opening the transparent interface
        startTimer(412, getTransIfaceOpenTmo());
    }

    private void initPrinter_v_1_01(int printerId,int baudRate, int parity, int data, int stop, ePrinterBtMode enableBt) {
        setWaitVersRequAnswPrinter(false);
        // Ids not listed leave printer unchanged. If printer is null, nothing is opened and the
        // wait bit stays cleared.
        switch (printerId) {
            case 51:
                printer = (printer == null) ? new SerPrtPortiPC40(mWorkerHandler, this) : printer;
                break;
            case 52:
                printer = (printer == null) ? new SerPrtMobilePro(mWorkerHandler, this) : printer;
                break;
            case 53:
                printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this, enableBt) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 54:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                // The Hale printer version is checked before we decide whether to wait for its
                // answer. An unsupported or not-yet-known applVersion turns the wait bit off
                // again.
                setWaitVersRequAnswPrinter(checkHalePrinterVersionRequest());
                break;
        }
        // Printers other than SerPrtCommonIf talk through the transparent serial port on channel
        // 2, guarded by timer 412. SerPrtCommonIf instead sends through prtSendFuncComm and needs
        // no port.
        if (printer != null) {
            // Connect to printer directly with the SPP Device
            if (!(printer instanceof SerPrtCommonIf)) {
                openTransparentInterface(2, baudRate, parity, data, stop);
                // Timeout for opening the transparent interface
                startTimer(412, getTransIfaceOpenTmo());
            } else { // connect printer to the sender function
                printer.initPrinter();
            }
        }
    }

    private void initPrinter_v_1_02(int printerId,int baudRate, int parity, int data, int stop, ePrinterBtMode enableBt) {
        setWaitVersRequAnswPrinter(false);

        switch (printerId) {
            case 129:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                setWaitVersRequAnswPrinter(checkHalePrinterVersionRequest());
                break;
            case 130:
                printer = (printer == null) ? new SerPrtCommonIf(mWorkerHandler, prtSendFuncComm, "DigitaxM1", 24, false) : printer;
                break;
            case 131:
                // Create BCT printer
                printer = (printer == null) ? new SerPrtCommonIf(mWorkerHandler, prtSendFuncComm, "BCT", 28, true) : printer;
                break;
            case 132:
                printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this, enableBt) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 133:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 134:
                printer = (printer == null) ? new SerPrtPortiPC40(mWorkerHandler, this) : printer;
                break;
            case 135:
                printer = (printer == null) ? new SerPrtMobilePro(mWorkerHandler, this) : printer;
                break;
            default:
                break;
        }
        if (printer != null) {
            // Connect to printer directly with the SPP Device
            if (!(printer instanceof SerPrtCommonIf)) {
                openTransparentInterface(2, baudRate, parity, data, stop);
                // Timeout for opening the transparent interface
                startTimer(412, getTransIfaceOpenTmo());
            } else { // connect printer to the sender function
                printer.initPrinter();
            }
        }
    }

    private void checkSetDefaultPrinter(double confVersion, int taxId) {
        // The version is compared as a double with ==. Only the exact value 1.01 takes the middle
        // branch, and any other value above 1.0 falls through to the 1.02 rules.
        if (confVersion <= 1.0) {
            // nothing
        } else if (confVersion == 1.01) {
            // A default printer is only filled in when no printer was created from the file. It
            // must run after initPrinterFromConfFile.
            if (   taxId == 20
                && printer == null) {
                // remove before put is redundant for a Map, since put alone replaces the value.
                // The pattern leaves each key holding exactly one fresh value.
                configMap.remove("PRINTER.id");
                // Written as hex text, for example 53 becomes "0x35", to match how ids are stored
                // in the file. Reading it back presumes getIntFromConfMap accepts the 0x prefix.
                configMap.put("PRINTER.id", "0x" + Integer.toHexString(53));

                configMap.remove("PRINTER.baudRate");
                configMap.put("PRINTER.baudRate", Integer.toString(9600));

                configMap.remove("PRINTER.parity");
                configMap.put("PRINTER.parity", Integer.toString(0));

                configMap.remove("PRINTER.dataBits");
                configMap.put("PRINTER.dataBits", Integer.toString(8));

                configMap.remove("PRINTER.stopBits");
                configMap.put("PRINTER.stopBits", Integer.toString(1));

                initPrinter_v_1_01(53, 9600, 0, 8, 1, ePrinterBtMode.DONT_CHANGE);
            }
        } else {
            if (   (taxId >= 134 && taxId <= 137)
                && printer == null) {
                configMap.remove("PRINTER.id");
                configMap.put("PRINTER.id", "0x" + Integer.toHexString(130));

                configMap.remove("PRINTER.baudRate");
                configMap.put("PRINTER.baudRate", Integer.toString(9600));

                configMap.remove("PRINTER.parity");
                configMap.put("PRINTER.parity", Integer.toString(0));

                configMap.remove("PRINTER.dataBits");
                configMap.put("PRINTER.dataBits", Integer.toString(8));

                configMap.remove("PRINTER.stopBits");
                configMap.put("PRINTER.stopBits", Integer.toString(1));

                initPrinter_v_1_02(130, 9600, 0, 8, 1, ePrinterBtMode.DONT_CHANGE);
            }
        }
    }

    private void initPrinterFromConfFile(double confVersion) {
        // Versions from 0 to 1 inclusive use the fixed DPT200 defaults. Negative versions land in
        // the final branch along with everything other than 1.01.
        if (confVersion >= 0 && confVersion <= 1) {
            initPrinter_v_Def();
        } else if (confVersion == 1.01) {
            try {
                int printerId = getIntFromConfMap(configMap, "PRINTER.id");

                int baudRate = getIntFromConfMap(configMap, "PRINTER.baudRate");

                int parity = getIntFromConfMap(configMap, "PRINTER.parity");

                int data = getIntFromConfMap(configMap, "PRINTER.dataBits");

                int stop = getIntFromConfMap(configMap, "PRINTER.stopBits");

                // Bluetooth mode of the printer
                String enableHaleBerry = getOptStringFromConfMap(configMap, "PRINTER.enableBluetoothMode", "no");
                ePrinterBtMode radio = ePrinterBtMode.DONT_CHANGE;
                // "0" and "1" are compared exactly, while yes/no ignore case. " yes" with
                // whitespace stays DONT_CHANGE.
                if (enableHaleBerry.equals("0") || enableHaleBerry.toUpperCase().equals("NO")) {
                    radio = ePrinterBtMode.DISABLE;
                }
                if (enableHaleBerry.equals("1") || enableHaleBerry.toUpperCase().equals("YES")) {
                    radio = ePrinterBtMode.ENABLE;
                }

                initPrinter_v_1_01(printerId, baudRate, parity, data, stop, radio);

            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        } else {
            try {
                int printerId = getIntFromConfMap(configMap, "PRINTER.id");

                int baudRate = getIntFromConfMap(configMap, "PRINTER.baudRate");

                int parity = getIntFromConfMap(configMap, "PRINTER.parity");

                int data = getIntFromConfMap(configMap, "PRINTER.dataBits");

                int stop = getIntFromConfMap(configMap, "PRINTER.stopBits");

                // Bluetooth mode of the printer
                String enableHaleBerry = getOptStringFromConfMap(configMap, "PRINTER.enableBluetoothMode", "no");
                ePrinterBtMode radio = ePrinterBtMode.DONT_CHANGE;
                if( enableHaleBerry.equals("0") || enableHaleBerry.toUpperCase().equals("NO") ) {
                    radio = ePrinterBtMode.DISABLE;
                }
                if (enableHaleBerry.equals("1") || enableHaleBerry.toUpperCase().equals("YES")) {
                    radio = ePrinterBtMode.ENABLE;
                }

                initPrinter_v_1_02(printerId, baudRate, parity, data, stop, radio);

            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        }
    }

    private void initTaxameter_v_1_01(int taxId) {
        // Init Taxameter
        Taxameter.eTaxmtrType curTaxType = Taxameter.eTaxmtrType.TAXM_UNKNOWN;
        // Any unknown id in the 1.01 rules falls back to a status-line taxameter, so a taxameter
        // always exists after this call. Under the 1.02 rules an unknown id leaves it null.
        switch (taxId) {
            default:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new StatusLineTaxameter(mWorkerHandler, this) : taxameter;
                break;
            case 49:
            case 50:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new Cia447Taxameter(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 20:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct05(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 21:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct06(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 142:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt02(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 141:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new SemitronTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
        }

        // Only TAXM_HALE_CAN types set the taxameter wait bit. Status-line types never wait for a
        // version answer.
        setWaitVersRequAnswTaxameter(curTaxType);
        if (taxameter != null) {
            taxameter.initTaxmeter();
        }
    }

    // Used for every config file version except 1.01
    private void initTaxameter_v_1_02(int taxid) {
        // Init Taxameter
        Taxameter.eTaxmtrType curTaxType = Taxameter.eTaxmtrType.TAXM_UNKNOWN;
        switch (taxid) {
            default:
                break;
            case 129:
                 curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                 taxameter = (taxameter == null) ? new StatusLineTaxameter(mWorkerHandler, this) : taxameter;
                 break;
            case 140:
                 curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                 taxameter = (taxameter == null) ? new Cia447Taxameter(mWorkerHandler, this, newTaxState) : taxameter;
                 break;
            case 131:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct05(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 132:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct06(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 133:
            case 142:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt02(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 144:
            case 145:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSei3(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 141:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new SemitronTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 134:
            case 135:
            case 136:
            case 137:
            case 149:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new DigitaxTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 147:
            case 148:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMM03(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 138:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new BctTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 143:
            case 146:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct07(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 150:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt03R(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
        }

        setWaitVersRequAnswTaxameter(curTaxType);
        if (taxameter != null) {
            taxameter.initTaxmeter();
        }
    }

    private int initTaxameterFromConfFile(double confVersion) {
        // Returns 0 when the id is missing or unreadable. Callers such as checkSetDefaultPrinter
        // then see an id that matches no default rule.
        int taxId = 0;

        try {
            taxId = getIntFromConfMap(configMap, "TAXAMETER.id");
            // Exact double compare. The 1.02 taxameter table is used for every version other than
            // 1.01, including versions up to 1.0.
            if (confVersion == 1.01) {
                initTaxameter_v_1_01(taxId);
            } else {
                initTaxameter_v_1_02(taxId);
            }
        } catch (ConfMapInvaException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (ConfMapKeyNotFoundException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (NumberFormatException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }

        return taxId;
    }

    /**
     * The 1.01 rules always create a pinpad, with no config key needed. It waits for the pinpad's
     * version and TID answer.
     */
    private void initPinpad_v_1_0_1() {
        pinpad = new PinPadIPP350(mWorkerHandler, this);
        pinpad.getSwVersionAndTID();
        setWaitVersRequAnswPinpad(true);
    }

    /**
     * Only pinpad id 1 creates a pinpad. Any other value, or a missing key, leaves pinpad
     * unchanged and sets no wait bit.
     */
    private void initPinpad_v_1_0_2() {
        try {
            int pinpadId = getIntFromConfMap(configMap, "PINPAD.id");
            switch (pinpadId) {
                default:
                    // No pinpad
                    break;
                case 1:
                    pinpad = new PinPadIPP350(mWorkerHandler, this);
                    pinpad.getSwVersionAndTID();
                    setWaitVersRequAnswPinpad(true);
                    break;
            }
        } catch (ConfMapInvaException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (ConfMapKeyNotFoundException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (NumberFormatException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
    }

    private void initPinpadFromConfFile(double confVersion) {
        // Init Pinpad
        if (confVersion >= 0 && confVersion <= 1) {
            /* nothing to do*/
        } else if (confVersion == 1.01) {
            initPinpad_v_1_0_1();
        } else {
            initPinpad_v_1_0_2();
        }
    }

    private void initCardReaderFromConfFile(double confVersion) {
        // Init Card reader
        if (confVersion >= 0 && confVersion <= 1) {
            /* nothing to do*/
        } else if (confVersion == 1.01) {
            /* nothing to do*/
        } else {
            try {
                // The value is read but not used
                getIntFromConfMap(configMap, "CARDREADER.pinpad");
            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        }
    }

    public enum ePrinterBtMode { DISABLE, ENABLE, DONT_CHANGE }

    private void setWaitVersRequAnswPrinter(boolean wait) {
        // Bit 0x02: printer
        if (wait) {
            waitSwVers |= 2;
        } else {
            // Clearing the bit is needed because the printer init paths first reset the bit and
            // then set it again per printer type.
            waitSwVers &= ~(2);
        }

        Log.d("BTPlugin","setWaitVersRequAnswPrinter() wait= " + wait + " -> waitSwVers = " +waitSwVers);
    }

    private void setWaitVersRequAnswTaxameter(Taxameter.eTaxmtrType mType) {
        // Bit 0x04: taxameter
        switch (mType) {
            case TAXM_HALE_CAN:
                // The taxameter bit is only ever set here, never cleared. Clearing happens through
                // setSpecDevVersRequReady.
                waitSwVers |= 4;
                break;
            default:
                break;
        }

        Log.d("BTPlugin","setWaitVersRequAnswTaxameter() waitSwVers = " +waitSwVers);
    }

    private boolean isWaitingVersRequAnswTaxameter() {
        Log.d("BTPlugin","isWaitingVersRequAnswTaxameter() waitSwVers = " +waitSwVers);
        return (waitSwVers & 4) != 0;
    }

    private void setWaitVersRequAnswPinpad(boolean wait) {
        // Bit 0x08: pinpad
        if (wait) {
            // Calling with false does not clear the bit, unlike setWaitVersRequAnswPrinter.
            waitSwVers |= 8;
        }
    }

    private void setWaitVersRequAnswIniFile(boolean wait) {
        // Bit 0x01: ini file
        if (wait) {
            waitSwVers |= 1;
        }
    }

    /**
     * Only acts when every wait bit is clear. Devices that never set a bit, such as a status-line
     * taxameter, do not hold this up.
     */
    private void checkAllDevVersRequReady() {
        if (waitSwVers == 0) {
            // All results from serial Devices received
            // stop waiting timer
            stopTimer(280);

            // Standard Behaviour send device data to cordova
            sendCordovaDeviceData();

            // Posted after the device data has been sent, so a handler for this message sees the
            // data already delivered.
            mWorkerHandler.sendEmptyMessage(293);

            // Transfer the new config file if one is pending
            if (localNewConfigFile != null) {
                // Runs only after all version answers are in, so the file transfer never overlaps
                // a pending version request.
                openShxTransFile(null, localNewConfigFile, 0);
            }
        }
    }

    private void setSpecDevVersRequReady(int spDevice) {
        // Clears exactly the bits set in spDevice and leaves the others. Example: waitSwVers 0x0E
        // with spDevice 0x04 gives 0x0A. Passing several bits clears them all in one call.
        waitSwVers = ~spDevice & waitSwVers;
        checkAllDevVersRequReady();
    }

    IPrtSendFunc prtSendFuncComm = new IPrtSendFunc() {
        @Override
        public void prtSendData(byte[] data, IPrtTxtTransferCb cb) {
            // The callback argument is ignored. Data goes into the SPP send queue with the value
            // 65535 instead.
            InsertMsgInQueue(data,65535);
        }
    };

    private String getStringFromConfMap(Map<String, String> conf, String key) {
        String str;
        // A null or empty map is reported as invalid, distinct from a missing key, so callers can
        // log which case occurred.
        if (conf != null && !conf.isEmpty()) {
            if (conf.containsKey(key)) {
                // A key present with a null value returns null. Callers that call methods on the
                // result would then throw NullPointerException, and the Opt variants do not absorb
                // it.
                str = conf.get(key);
            } else {
                throw new ConfMapKeyNotFoundException("Key not found: " + key);
            }
        } else {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        return str;
    }

    private String getOptStringFromConfMap(Map<String, String> conf, String key, String defaultVal) {
        String str;
        try {
            str = getStringFromConfMap(conf,key);
        } catch (Exception exc) {
            str = defaultVal;
        }
        return str;
    }

    private boolean getBooleanFromConfMap(Map<String, String> conf, String key) {
        boolean retVal;
        if (conf != null && !conf.isEmpty()) {
            if (conf.containsKey(key)) {
                String strBool = conf.get(key);
                // Only "YES" in any case or "1" give true. Any other present value is false rather
                // than an error. A null value throws NullPointerException, which the Opt variant
                // turns into defaultVal.
                retVal = (strBool.toUpperCase().equals("YES") || strBool.toUpperCase().equals("1"));
            } else {
                throw new ConfMapKeyNotFoundException("Key not found: " + key);
            }
        } else {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        return retVal;
    }

    private boolean getOptBooleanFromConfMap(Map<String, String> conf, String key, boolean defaultVal) {
        boolean retVal;
        try {
            retVal = getBooleanFromConfMap(conf,key);
        } catch (Exception exc) {
            retVal = defaultVal;
        }
        return retVal;
    }
}
