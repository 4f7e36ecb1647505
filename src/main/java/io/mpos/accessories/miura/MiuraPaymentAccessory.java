/*
 * Drives a Miura card terminal over a communication module: raw bytes queued from the link are
 * built into ISO block frames, joined into chained messages, parsed into responses and dispatched
 * to a stack of pending response handlers. Connecting runs in the background. Once the link
 * reports CONNECTED, a chain of setup listeners initializes the device, reads its details and
 * attaches status subscriptions, and only then is the stored start listener completed. The MPI
 * software version read during setup decides which optional features are added and how NFC
 * cardholder verification is reported. Static and instance helpers also turn terminal TLV data
 * into ICC information and compare installed firmware, software and configuration with whitelist
 * requirements.
 */
package io.mpos.accessories.miura;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraDisplayModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.accessories.miura.modules.MiuraLogModule;
import io.mpos.accessories.miura.modules.MiuraSecurityModule;
import io.mpos.accessories.miura.modules.MiuraStatusModule;
import io.mpos.accessories.miura.modules.MiuraSystemModule;
import io.mpos.accessories.miura.obfuscated.CardholderVerificationStatusTlv;
import io.mpos.accessories.miura.obfuscated.DelegatingMotoComponent;
import io.mpos.accessories.miura.obfuscated.MiuraInteractionComponent;
import io.mpos.accessories.miura.obfuscated.MacDataTlv;
import io.mpos.accessories.miura.obfuscated.MaskedPanTlv;
import io.mpos.accessories.miura.obfuscated.MaskedTrack2EquivalentTlv;
import io.mpos.accessories.miura.obfuscated.MiuraTippingComponent;
import io.mpos.accessories.miura.obfuscated.MiuraTippingComponent2;
import io.mpos.accessories.miura.obfuscated.NfcMaskedTrack2Tlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockSecondTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockTlv;
import io.mpos.accessories.miura.obfuscated.ReadCardComponent;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialTlv;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.GenericEmvExtractor;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class MiuraPaymentAccessory extends AbstractPaymentAccessory {
    public static final MiuraAccessorySoftwareVersion MPI_VERSION_EXTENDED_DEVICE_INFO = new MiuraAccessorySoftwareVersion("1-30");
    /**
     * Same threshold as extended device info; from this MPI version on, SetupInformationListener
     * may add NFC for supported models.
     */
    static final MiuraAccessorySoftwareVersion MPI_VERSION_NFC_ELIGIBLE = new MiuraAccessorySoftwareVersion("1-30"); //NFC transaction support
    /**
     * The feature gated by this version is also added for the exact software version string
     * 1-58ad; see updatePaymentAccessoryFeatures.
     */
    private static final MiuraAccessorySoftwareVersion MPI_VERSION_SECOND_TAP = new MiuraAccessorySoftwareVersion("1-59"); //second tap with CVM limit forced to zero
    private static final MiuraAccessorySoftwareVersion MPI_VERSION_UTF8 = new MiuraAccessorySoftwareVersion("1-26"); //the minimum MPI version which has UTF8 support

    /**
     * Matched with endsWith against the lowercased name, so any name ending in these letters
     * counts, with or without a dot; both a.cfg and acfg match.
     */
    private static final List<String> CONFIG_FILE_EXTENSIONS = Arrays.asList(new String[]{"cfg", "txt"});
    private static final MiuraAccessorySoftwareVersion MPI_VERSION_SCA_ONLINE_PIN = new MiuraAccessorySoftwareVersion("1-29"); //SCA online PIN support
    /**
     * Below this version a CVM-not-available NFC result is reported as SIGNATURE rather than NONE.
     */
    private static final MiuraAccessorySoftwareVersion MPI_VERSION_CVM_NONE = new MiuraAccessorySoftwareVersion("1-51"); //CVM = NONE support
    /**
     * One-shot: set by startConnection and cleared by completeStartConnection before its callback
     * runs.
     */
    private SuccessFailureListener startConnectionListener;

    /**
     * Keeps partial input between handleQueuedData calls, so a frame split across two reads is
     * completed by the second one.
     */
    private IsoBlockFrameReader frameReader = new IsoBlockFrameReader();
    /**
     * Joins chained frames into one message and is likewise stateful across calls.
     */
    private MpiVipaChainedMessageReader chainedMessageReader = new MpiVipaChainedMessageReader();
    /**
     * Written by SetupInteractionListener as PIN events arrive: pinEntryStarted tells the first
     * digit event from later ones, and pinCompleted is set on PIN_OK and read when choosing the
     * NFC verification result; resetGlobalStateBeforeTransaction clears both.
     */
    boolean pinEntryStarted = false;
    boolean pinCompleted = false;

    /**
     * Pending response handlers with the newest at the tail; every access synchronizes on the
     * deque itself.
     */
    private final Deque<ResponseHandler> handlers;
    /**
     * One-shot like the start listener; completed by the disconnect callback or by a DISCONNECTED
     * state change, whichever comes first, and the other then does nothing.
     */
    private SuccessFailureListener endConnectionListener;
    private MiuraInteractionComponent interactionComponent;
    private MotoComponent motoComponent;
    private TippingAccessoryComponent tippingComponent;
    private CardComponent cardComponent;

    public MiuraPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);

        mAccessoryType = AccessoryType.MIURA_SHUTTLE;
        mAccessoryFamily = AccessoryFamily.MIURA_MPI;
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE, PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL, PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD, PaymentAccessoryFeatures.DISPLAY, PaymentAccessoryFeatures.ONLINE_TRANSACTIONS, PaymentAccessoryFeatures.OFFLINE_PIN, PaymentAccessoryFeatures.REFUND);
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_GENERATION;

        handlers = new ArrayDeque<>();
        cancelAllHandlers();

        systemModule = new MiuraSystemModule(this);
        cardProcessingModule = new MiuraCardProcessingModule(this);
        interactionModule = new MiuraInteractionModule(this);
        statusModule = new MiuraStatusModule(this);
        displayModule = new MiuraDisplayModule(this);
        securityModule = new MiuraSecurityModule(this);
        logModule = new MiuraLogModule(this);

        interactionComponent = new MiuraInteractionComponent(this);
        // The MOTO and tipping components both wrap the same interaction component instance
        // created just above.
        motoComponent = new DelegatingMotoComponent(interactionComponent);
        tippingComponent = new MiuraTippingComponent2(new MiuraTippingComponent(this, interactionComponent));
        cardComponent = new ReadCardComponent(this);
    }

    /**
     * Cancels each pending handler and empties the deque under its lock; called when the link
     * drops or becomes unavailable.
     */
    private void cancelAllHandlers() {
        synchronized (handlers) {
            for (ResponseHandler linkedHandler : handlers) {
                linkedHandler.cancel();
            }
            handlers.clear();
        }
    }

    /**
     * Offers a parsed response to the handlers from newest to oldest while holding the deque lock.
     */
    private void dispatchResponse(MiuraResponse m) {
        synchronized (handlers) {
            Iterator<ResponseHandler> iterator = handlers.descendingIterator();
            while(iterator.hasNext()){
                ResponseHandler handler = iterator.next();

                if (handler.canWrap(m)) {
                    Log.i("MiuraPaymentAccessory", "dispatching response to handler " + handler);
                    handler.handleResponse(m);
                    // A solicited response is consumed by the first matching handler, so an older
                    // handler for the same response waits for the next one; an unsolicited
                    // response keeps going and reaches every matching handler.
                    if (!m.isUnsolicited()){
                        break;
                    }
                }
            }
        }

    }

    /**
     * Reads and clears the field before calling the listener, so the start callback fires at most
     * once even if a connect failure and a later DISCONNECTED report both arrive; with no pending
     * start this is a no-op.
     */
    private void completeStartConnection(MposError err) {
        final SuccessFailureListener startConnectionListener = this.startConnectionListener;
        if (startConnectionListener == null) {
            return;
        }
        this.startConnectionListener = null;
        if (err == null){
            startConnectionListener.onSuccess(null);
        } else {
            startConnectionListener.onFailure(err);
        }
    }

    /**
     * Same one-shot pattern for the end listener: a null error reports success with the given
     * result.
     */
    private void completeEndConnection(final Object result, final MposError mposError) {
        if (endConnectionListener == null) {
            return;
        }
        final SuccessFailureListener endConnectionListener = this.endConnectionListener;

        this.endConnectionListener = null;
        if (mposError == null) {
            endConnectionListener.onSuccess(result);
        } else {
            endConnectionListener.onFailure(mposError);
        }
    }

    private static boolean hasConfigFileExtension(String fileNameLowerCase) {
        for (String extension : CONFIG_FILE_EXTENSIONS) {
            if (fileNameLowerCase.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built from the current details on each call, so it reflects the version read during setup
     * once SetupInformationListener has replaced the constructor's details.
     */
    final MiuraAccessorySoftwareVersion getMpiVersion() {
        return new MiuraAccessorySoftwareVersion(mAccessoryDetails.getSoftwareVersion());
    }

    /**
     * Runs on a background thread started by startConnection and returns null for its Callable.
     * Only failure is handled here; the start listener is completed on success by
     * connectionStateChanged(CONNECTED) after device setup.
     */
    private Object connectCommunicationModule() {
        try {
            mCommunicationModule.connect(MiuraPaymentAccessory.this, new SuccessFailureListener() {

                @Override
                public void onFailure(MposError mposError) {
                    completeStartConnection(mposError);
                }

                @Override
                public void onSuccess(Object connectionContext) {

                }
            });
        } catch (Exception e) {
            // A synchronous exception from connect fails the pending start the same way as an
            // asynchronous failure.
            completeStartConnection(new DefaultMposError(e));
        }
        return null;
    }

    /**
     * Starts from the generic EMV extraction, then overlays terminal-specific tags; each tag is
     * taken from its first primitive occurrence, and an absent tag leaves its fields untouched.
     */
    public static IccInformation extractIccInformationFromIccData(final ArrayList<TlvObject> tlvData) {
        IccInformation iccInformation = new IccInformation();
        GenericEmvExtractor.extractGenericDataToIccInformation(iccInformation, tlvData);

        TlvObject maskedAccountNumberObject = TLVHelper.findFirstPrimitiveItemInArray(MaskedPanTlv.TAG, tlvData);
        if (maskedAccountNumberObject != null) {
            String maskedAccountNumber = MaskedPanTlv.parse((PrimitiveTlv) maskedAccountNumberObject).getValueAsString();
            maskedAccountNumber = CardHelper.maskAccountNumber(maskedAccountNumber);
            iccInformation.setMaskedAccountNumber(maskedAccountNumber);
        }
        TlvObject sredDataObject = TLVHelper.findFirstPrimitiveItemInArray(SredDataTlv.TAG, tlvData);
        if (sredDataObject != null) {
            SredDataTlv sredDataTlv = SredDataTlv.parse((PrimitiveTlv) sredDataObject);
            iccInformation.setSredData(sredDataTlv.getValueAsString());
        }
        TlvObject sredKeySerialObject = TLVHelper.findFirstPrimitiveItemInArray(SredKeySerialTlv.TAG, tlvData);
        if (sredKeySerialObject != null) {
            SredKeySerialTlv sredKeySerialTlv = SredKeySerialTlv.parse((PrimitiveTlv) sredKeySerialObject);
            String sredKsnString = sredKeySerialTlv.getValueAsString();
            // The same key serial number is stored as both the SRED KSN and the MAC KSN.
            iccInformation.setSredKSN(sredKsnString);
            iccInformation.setMacKSN(sredKsnString);
        }
        TlvObject onlinePinBlockObject = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockTlv.TAG, tlvData);
        if (onlinePinBlockObject != null) {
            // The PIN block bytes are stored as hex text.
            String pinString = ByteHelper.toHexShortString(((PrimitiveTlv) onlinePinBlockObject).getValue());
            iccInformation.setPinData(pinString);
        }
        TlvObject onlinePinBlockSecondObject = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockSecondTlv.TAG, tlvData);
        if (onlinePinBlockSecondObject != null) {
            // The second PIN tag's bytes become the PIN KSN, also as hex text.
            String pinDataString = ByteHelper.toHexShortString(((PrimitiveTlv) onlinePinBlockSecondObject).getValue());
            iccInformation.setPinKSN(pinDataString);
        }
        TlvObject macDataPrimitive = TLVHelper.findFirstPrimitiveItemInArray(MacDataTlv.TAG, tlvData);
        if (macDataPrimitive != null) {
            String macDataString = ByteHelper.toHexShortString(((PrimitiveTlv) macDataPrimitive).getValue());
            iccInformation.setMacData(macDataString);
        }
        // NFC masked track 2 overwrites the masked PAN set from the masked PAN tag above, and sets
        // masked track 2 and expiry unconditionally.
        TlvObject nfcTrack2Object = TLVHelper.findFirstPrimitiveItemInArray(NfcMaskedTrack2Tlv.TAG, tlvData);
        if (nfcTrack2Object != null) {
            String track2DataString = NfcMaskedTrack2Tlv.parse((PrimitiveTlv) nfcTrack2Object).getValueAsString();
            String maskedAccountNumber = CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2DataString));
            iccInformation.setMaskedAccountNumber(maskedAccountNumber);
            iccInformation.setMaskedTrack2(CardHelper.maskTrack2Data(track2DataString));
            String expiryDate = CardHelper.parseExpiryDateFromTrack2(track2DataString);
            iccInformation.setExpirationDate(expiryDate);
        }

        // The masked track 2 equivalent only fills fields that are still null, so when the NFC
        // track 2 tag is also present its values win.
        TlvObject track2EquivObject = TLVHelper.findFirstPrimitiveItemInArray(MaskedTrack2EquivalentTlv.TAG, tlvData);
        if (track2EquivObject != null) {
            MaskedTrack2EquivalentTlv maskedTrack2Equivalent = MaskedTrack2EquivalentTlv.parse((PrimitiveTlv) track2EquivObject);
            String track2DataString = maskedTrack2Equivalent.getValueAsString();
            String maskedAccountNumber = CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2DataString));
            if (iccInformation.getMaskedAccountNumber() == null) {
                iccInformation.setMaskedAccountNumber(maskedAccountNumber);
            }
            if (iccInformation.getMaskedTrack2() == null) {
                iccInformation.setMaskedTrack2(CardHelper.maskTrack2Data(track2DataString));
            }
            if (iccInformation.getRawMaskedTrack2Equivalent() == null) {
                iccInformation.setRawMaskedTrack2Equivalent(maskedTrack2Equivalent.getValue());
            }
            String expiryDate = CardHelper.parseExpiryDateFromTrack2(track2DataString);
            if (iccInformation.getExpirationDate() == null) {
                iccInformation.setExpirationDate(expiryDate);
            }
        }
        return iccInformation;
    }

    /**
     * Adds the handler before sending its request so a response that arrives at once already finds
     * it; the send itself happens outside the lock.
     */
    public void addAndSetupChainHandler(ResponseHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }

        handler.sendRequest();
    }

    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory accessory) {
        if (accessory.getRequiredConfiguration() == null) {
            return false;
        }

        List<WhitelistAccessoryRequirement> lowercaseConfigs = accessory.getRequiredConfiguration();
        for (WhitelistAccessoryRequirement config : lowercaseConfigs) {
            if (hasConfigFileExtension(config.getName().toLowerCase())) {


                ConfigurationItem foundConfig = null;

                // Scans the whole list, so if names repeat, the last match is used.
                for (ConfigurationItem conf : mCurrentConfiguration) {
                    if (config.getName().equals(conf.getName())) {
                        foundConfig = conf;
                    }
                }
                if (foundConfig == null) {
                    return true;
                }

                String foundVersion = foundConfig.getVersion();
                if (!foundVersion.equalsIgnoreCase(config.getVersion())) {
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState state) {
        switch (state) {
            case CONNECTED:
                // Device setup runs as a chain of listeners started by initialize. Any step's
                // failure fails the pending start; only full success marks setup complete on the
                // module, completes the start and then passes CONNECTED to the superclass.
                SuccessFailureListener setupListener = new SuccessFailureListener() {
                    @Override
                    public void onFailure(MposError mposError) {
                        completeStartConnection(mposError);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        mCommunicationModule.accessorySetupCompleted();
                        completeStartConnection(null);
                        // Propagated last so observers of the superclass state see CONNECTED only
                        // after setup has finished.
                        MiuraPaymentAccessory.super.connectionStateChanged(state);
                    }
                };

                Log.i("MiuraPaymentAccessory","setting up device after reconnect");
                systemModule.initialize(new SetupInitializeListener(this, setupListener));

                break;
            case DISCONNECTED:
                // A disconnect with an end pending completes that end and stops here, skipping
                // handler cancellation and the superclass notification.
                internal_notifyFullyDisconnected();
                if (endConnectionListener != null) {
                    completeEndConnection(null,null);
                    break;
                }
                // Otherwise any pending start is failed (a no-op if none) and control falls
                // through to cancel handlers and notify the superclass.
                completeStartConnection(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory was disconnected while trying to connect to it"));
                // falls through
            case UNKNOWN:
            case CONFIGURING_COMMUNICATION_LINK:
            case CONNECTED_BUT_UNAVAILABLE:
                // Every pending handler is cancelled before the superclass learns of the new
                // state.
                cancelAllHandlers();
                super.connectionStateChanged(state);
                break;
            default:
                break;
        }
    }

    @Override
    protected void endConnection(SuccessFailureListener listener) {
        displayModule.cancelDisplayIdleScreenAfterTimeout();
        endConnectionListener = listener;
        mCommunicationModule.disconnect(new SuccessFailureListener() {
            @Override
            public void onFailure(MposError mposError) {
                completeEndConnection(null, mposError);
            }

            @Override
            public void onSuccess(Object aVoid) {
                completeEndConnection(aVoid, null);
            }
        });
    }

    /**
     * Maps the cardholder verification status tag to a verification method for NFC. Without the
     * tag, or when it can't be parsed, the result depends on pinCompleted:
     * PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE if PIN_OK was seen in this transaction, otherwise
     * SIGNATURE.
     */
    public PaymentDetailsCustomerVerificationDetailed extractNfcCustomerVerificationDetailedFromIccData(final ArrayList<TlvObject> tlvData) {
        PaymentDetailsCustomerVerificationDetailed verificationDetailed;

        TlvObject cardholderVerificationStatusTlv = TLVHelper.findFirstPrimitiveItemInArray(CardholderVerificationStatusTlv.TAG, tlvData);

        if (cardholderVerificationStatusTlv == null) {
            if (pinCompleted) {
                verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
            } else {
                verificationDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            }
        } else {
            CardholderVerificationStatusTlv cvStatus = CardholderVerificationStatusTlv.fromPrimitive((PrimitiveTlv) cardholderVerificationStatusTlv);
            if (cvStatus == null) {
                if (pinCompleted) {
                    return PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
                }
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            }

            byte[] value = cvStatus.getValue();
            CardholderVerificationStatusTlv.CvmMethod cvmMethod;
            // A value that is missing or not exactly one byte is treated as CVM not available.
            if (value == null || value.length != 1) {
                cvmMethod = CardholderVerificationStatusTlv.CvmMethod.CVM_NOT_AVAILABLE;
            } else {
                cvmMethod = CardholderVerificationStatusTlv.CvmMethod.fromCode(value[0]);
            }

            switch (cvmMethod) {
                case OFFLINE_PIN_ENCIPHERED:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
                    break;
                case OFFLINE_PIN_PLAINTEXT:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT;
                    break;
                case ONLINE_PIN_ENCIPHERED:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                    break;
                case CVM_NOT_AVAILABLE:
                    // Example: software version 1-51 or later gives NONE, while 1-50 gives
                    // SIGNATURE.
                    if (getMpiVersion().isGreaterThanOrEqualTo(MPI_VERSION_CVM_NONE)) {
                        verificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE;
                    } else {
                        verificationDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                    }
                    break;
                case NO_CVM:
                case NO_CVM_2:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE;
                    break;

                case CUSTOMER_DEVICE_CVM:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
                    break;
                // Any other method code maps to UNKNOWN.
                default:
                    verificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
                    break;
            }
        }

        return verificationDetailed;

    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory accessory) {
        if (accessory.getRequiredFirmware() == null) {
            return false;
        }

        for (WhitelistAccessoryRequirement requirement : accessory.getRequiredFirmware()) {
            if (requirement.getName().toLowerCase().contains("os-v")) {
                if (!mAccessoryDetails.getOsVersion().equalsIgnoreCase(requirement.getVersion())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        AccessoryComponent accessoryComponent;

        switch (accessoryComponentType) {

            case TIPPING:
                accessoryComponent = tippingComponent;
                break;

            case INTERACTION:
                accessoryComponent = interactionComponent;
                break;

            case MOTO:
                accessoryComponent = motoComponent;
                break;

            case CARD:
                accessoryComponent = cardComponent;
                break;

            default:
                accessoryComponent = null;
                break;
        }

        return accessoryComponent;
    }

    @Override
    public void handleQueuedData() {
        byte[] data = getCurrentQueuedData();

        try {
            frameReader.process(data);
        } catch (Exception e) {
            Log.e("MiuraPaymentAccessory", "FrameReader can't process data", e);
        }

        while (frameReader.hasCompleteFrame()) {

            IsoBlockFrame completedFrame = frameReader.getNextFrame();

            // Stays null unless the chained reader returns a message, including when it throws;
            // only a non-null result is parsed and dispatched.
            IsoBlockFrame messageBytes = null;
            try {
                messageBytes = chainedMessageReader.process(completedFrame);
            } catch (Exception e) {
                Log.e("MiuraPaymentAccessory", "FrameReader can't process frame", e);
            }

            if (messageBytes != null){
                MiuraResponse response = MiuraResponse.parseMagicIgnoreParseErrors(messageBytes);
                response.serialize();

                dispatchResponse(response);
            }
        }
    }

    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        List<byte[]> arcsList = Arrays.asList("70".getBytes(), "1A".getBytes());
        return arcsList;
    }

    /** @hide */
    public void removeChainHandler(final ResponseHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    @Override
    public void resetGlobalStateBeforeTransaction() {
        //reset PIN related variables
        pinEntryStarted = false;
        pinCompleted = false;
        mCardPresent = false;
        mShowIdleScreenTimerAfterCardRemoval = false;
    }

    @Override
    public void resetModules() {
        synchronized(handlers) {
            List<ResponseHandler> toCancel = new LinkedList<>();
            for (ResponseHandler aHandler : handlers) {
                if (aHandler.canAbort()){
                    toCancel.add(aHandler);
                }
            }
            handlers.removeAll(toCancel);
        }
    }

    /** @hide */
    public void setAccessoryDetails(DefaultAccessoryDetails accessoryDetails){
        // Replaces the details that getMpiVersion and the update checks read.
        this.mAccessoryDetails = accessoryDetails;
    }
    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory accessory) {
        if (accessory.getRequiredSoftware() == null) {
            return false;
        }

        for (WhitelistAccessoryRequirement requirement : accessory.getRequiredSoftware()){
            String lowercaseRequirement = requirement.getName().toLowerCase();

            if (lowercaseRequirement.contains("mpi-v") && !lowercaseRequirement.contains("conf")) {
                if (!(this.mAccessoryDetails.getSoftwareVersion().equalsIgnoreCase(requirement.getVersion()))){
                    return true;
                }
            } else if (lowercaseRequirement.contains("kernel")) {
                for (ConfigurationItem checked : mCurrentConfiguration){
                    if (lowercaseRequirement.equals(checked.getName())){
                        // continue only moves on to the next configuration item, so a later item
                        // with the same name can still return true.
                        if (requirement.getVersion().startsWith(checked.getHash()))continue;

                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void startConnection(SuccessFailureListener listener) {
        Log.i("MiuraPaymentAccessory", "connecting to communication module");
        this.startConnectionListener = listener;
        final MiuraPaymentAccessory accessory = MiuraPaymentAccessory.this;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return accessory.connectCommunicationModule();
            }
        });
    }

    public boolean supportsUTF8() {
        // True from MPI 1-26 on.
        boolean result = getMpiVersion().isGreaterThanOrEqualTo(MPI_VERSION_UTF8);
        return result;
    }

    /**
     * Only adds features and never removes any. SCA online PIN needs 1-29 or later; second tap
     * with a zero CVM limit needs 1-59 or later, or exactly 1-58ad ignoring case. Example: 1-58
     * gets only the first feature.
     */
    public void updatePaymentAccessoryFeatures() {
       if (getMpiVersion().isGreaterThanOrEqualTo(MPI_VERSION_SCA_ONLINE_PIN)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT);
        }
        if (getMpiVersion().isGreaterThanOrEqualTo(MPI_VERSION_SECOND_TAP) || "1-58ad".equalsIgnoreCase(mAccessoryDetails.getSoftwareVersion())) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }
    }
}
