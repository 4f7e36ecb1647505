/*
 * Runs a card reader's system operations (read configuration, read device information, initialize,
 * restart, upload configuration, firmware or software) by adding response handlers to the
 * accessory's handler chain. Each handler is built with a callback that first removes that handler
 * from the chain and then either adds the next handler or reports to the caller's listener. Steps
 * therefore run strictly one after another, and a failure at any step ends the sequence with
 * listener.failure. Updates first upload the requirement files with checksums through an
 * AccessoryFileUploader, then run a device status handler before reporting success.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.AccessoryFileUploader;
import io.mpos.accessories.miura.MiuraAccessorySoftwareVersion;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.BatteryErrorListener;
import io.mpos.accessories.miura.obfuscated.BatteryStatusHandler2;
import io.mpos.accessories.miura.obfuscated.ConditionalAbortHandler;
import io.mpos.accessories.miura.obfuscated.ConfigurationHandler;
import io.mpos.accessories.miura.obfuscated.ConfigurationListener;
import io.mpos.accessories.miura.obfuscated.ContactlessKernelHashHandler;
import io.mpos.accessories.miura.obfuscated.DeviceInfoHandler;
import io.mpos.accessories.miura.obfuscated.DeviceInformationListener;
import io.mpos.accessories.miura.obfuscated.EmvKernelHashHandler;
import io.mpos.accessories.miura.obfuscated.MiuraDeviceInfoHandler;
import io.mpos.accessories.miura.obfuscated.MiuraDeviceStatusHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.miura.obfuscated.SystemClockChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiuraSystemModule extends AbstractSystemModule {

    /**
     * Replaced by each call to sendFilesToAccessory, so it refers to the uploader of the most
     * recent upload only.
     */
    private AccessoryFileUploader fileUploader;

    public MiuraSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * The cast needs the constructor's accessory to be a MiuraPaymentAccessory; any other
     * PaymentAccessory makes every operation throw ClassCastException on its first step.
     */
    private MiuraPaymentAccessory getMiuraPaymentAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void getConfiguration(final SystemGetConfigurationListener listener) {
        // Three handlers run in sequence: configuration, then EMV kernel hashes, then contactless
        // kernel hashes. Each is added only from the previous one's success callback, so at most
        // one of them is on the chain at a time. The item sets accumulate so that the listener
        // receives the union of all three.
        ConfigurationHandler configurationHandler = new ConfigurationHandler(getMiuraPaymentAccessory(), new ConfigurationListener() {
            @Override
            public void onError(ResponseHandler handler, MposError error) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onConfigurationRequired(ResponseHandler handler, final Set<ConfigurationItem> configurationItems) {
                getMiuraPaymentAccessory().removeChainHandler(handler);

                EmvKernelHashHandler emvKernelHashHandler = new EmvKernelHashHandler(getMiuraPaymentAccessory(), new ConfigurationListener() {
                    @Override
                    public void onError(ResponseHandler handler, MposError mposError) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, mposError);
                    }

                    @Override
                    public void onConfigurationRequired(ResponseHandler handler, final Set<ConfigurationItem> emvItems) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        // Merges the first step's items into the set this handler supplied.
                        // Because it is a Set, items that compare equal are kept once.
                        emvItems.addAll(configurationItems);

                        ContactlessKernelHashHandler contactlessKernelHashHandler = new ContactlessKernelHashHandler(getMiuraPaymentAccessory(), new ConfigurationListener() {
                            @Override
                            public void onError(ResponseHandler handler, MposError mposError) {
                                getMiuraPaymentAccessory().removeChainHandler(handler);
                                listener.failure(mAccessory, mposError);
                            }

                            @Override
                            public void onConfigurationRequired(ResponseHandler handler, Set<ConfigurationItem> contactlessItems) {
                                getMiuraPaymentAccessory().removeChainHandler(handler);
                                // After this merge, contactlessItems holds the items from all
                                // three steps and is handed to the listener as it is.
                                contactlessItems.addAll(emvItems);

                                listener.success(getMiuraPaymentAccessory(), contactlessItems);

                            }
                        });
                        getMiuraPaymentAccessory().addAndSetupChainHandler(contactlessKernelHashHandler);
                    }
                });

                getMiuraPaymentAccessory().addAndSetupChainHandler(emvKernelHashHandler);
            }
        });
        // Adding the first handler starts the sequence. This method returns before any result
        // arrives, so the listener is called later from a handler callback.
        getMiuraPaymentAccessory().addAndSetupChainHandler(configurationHandler);
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        // Chains device info, then battery status, then, on newer device software only, an
        // extended device info request. The details object built from the first response is
        // carried through to the final success call.
        MiuraDeviceInfoHandler miuraDeviceInfoHandler = new MiuraDeviceInfoHandler(getMiuraPaymentAccessory(), new DeviceInformationListener() {
            @Override
            public void onError(ResponseHandler handler, MposError error) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onData(ResponseHandler handler, Map<String, String> data) {
                final String serialNumber = data.get("serialNumber");
                // left-pad the serial number with zeros to nine digits
                String zeroFilledSerialNumber;
                // For example, serial "12345" (length 5) gives "000000000" + "12345" =
                // "00000000012345", and substring(5) leaves "000012345", exactly nine characters.
                // Serials of nine or more characters are kept unchanged.
                if (serialNumber.length() < 9) {
                    zeroFilledSerialNumber = (("000000000" + serialNumber).substring(serialNumber.length()));
                }
                else {
                    zeroFilledSerialNumber = serialNumber;
                }
                String osVersion = data.get("osVersion");
                String mpiVersion = data.get("mpiVersion");
                String deviceType = data.get("deviceType");

                final DefaultAccessoryDetails details = new DefaultAccessoryDetails(zeroFilledSerialNumber, osVersion, mpiVersion, deviceType);
                // The info handler is removed only after the details are built and before the
                // battery handler is added, so the two handlers never share the chain.
                getMiuraPaymentAccessory().removeChainHandler(handler);
                BatteryStatusHandler2 batteryStatusHandler = new BatteryStatusHandler2(getMiuraPaymentAccessory(), new BatteryErrorListener() {
                    @Override
                    public void onBatteryLevel(ResponseHandler handler, int percentage, AccessoryBatteryState state) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        // Battery level and state are stored on the accessory before the version
                        // check, so both branches below see them updated.
                        getMiuraPaymentAccessory().setBatteryLevel(percentage);
                        getMiuraPaymentAccessory().setAccessoryBatteryState(state);

                        MiuraAccessorySoftwareVersion currentMiuraAccessorySoftwareVersion = new MiuraAccessorySoftwareVersion(details.getSoftwareVersion());

                        // Devices below the extended-info version finish here, and because no
                        // extended request is made, the type is reported as AccessoryType.UNKNOWN.
                        // Otherwise one more request supplies the type and possibly a serial
                        // number.
                        if (currentMiuraAccessorySoftwareVersion.isLowerThan(MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO)) {
                            new StringBuilder("extended device info=")
                                    .append(MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO)
                                    .append(" current=").append(details.getSoftwareVersion())
                                    .append(" not available. we are done.");
                            listener.success(mAccessory, details, AccessoryType.UNKNOWN);
                        }
                        else {
                            new StringBuilder("extended device info=")
                                    .append(MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO)
                                    .append(" current=").append(details.getSoftwareVersion())
                                    .append(" available. getting extended info.");
                            // Success goes to finishExtendedInfo and failure to
                            // notifyInformationFailure. Both remove this handler from the chain
                            // before calling the listener.
                            DeviceInfoHandler deviceInfoHandler = new DeviceInfoHandler(getMiuraPaymentAccessory(), GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                    (responseHandler, twoValueHolder) -> finishExtendedInfo(details, listener, responseHandler, twoValueHolder),
                                    (responseHandler, mposError) -> notifyInformationFailure(listener, responseHandler, mposError)
                            ));
                            getMiuraPaymentAccessory().addAndSetupChainHandler(deviceInfoHandler);
                        }
                    }

                    @Override
                    public void onError(ResponseHandler handler, MposError error) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, error);
                    }
                });
                getMiuraPaymentAccessory().addAndSetupChainHandler(batteryStatusHandler);
            }
        });
        getMiuraPaymentAccessory().addAndSetupChainHandler(miuraDeviceInfoHandler);
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        // The abort handler runs first, and the clock handler is added only after it succeeds. A
        // failure in either step reports failure and skips whatever remains, so success means both
        // steps completed.
        ConditionalAbortHandler conditionalAbortHandler = new ConditionalAbortHandler(getMiuraPaymentAccessory(), new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler handler) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                SystemClockChainHandler systemClockChainHandler = new SystemClockChainHandler(getMiuraPaymentAccessory(), new AccessoryContext() {
                    @Override
                    public void onSuccess(ResponseHandler handler) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.success(mAccessory);
                    }

                    @Override
                    public void onError(ResponseHandler handler, MposError error) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, error);
                    }
                });
                getMiuraPaymentAccessory().addAndSetupChainHandler(systemClockChainHandler);
            }

            @Override
            public void onError(ResponseHandler handler, MposError error) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraPaymentAccessory().addAndSetupChainHandler(conditionalAbortHandler);
    }

    @Override
    public void restart(final SystemRestartListener listener) {
        // A single device status handler. Its success is reported to the caller as a successful
        // restart.
        MiuraDeviceStatusHandler miuraDeviceStatusHandler = new MiuraDeviceStatusHandler(getMiuraPaymentAccessory(), new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler handler) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                listener.success(mAccessory);
            }

            @Override
            public void onError(ResponseHandler handler, MposError error) {
                getMiuraPaymentAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getMiuraPaymentAccessory().addAndSetupChainHandler(miuraDeviceStatusHandler);
    }

    @Override
    public void setConfiguration(final List<WhitelistAccessoryRequirement> configurationRequirement, final SystemSetConfigurationListener listener) {
        // On upload failure, the uploader's own error is replaced by a generic ACCESSORY_ERROR.
        // This differs from performSoftwareUpdate, which passes the upload error through
        // unchanged.
        sendFilesToAccessory(configurationRequirement, LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, new SuccessFailureListener() {
            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }

            @Override
            public void onSuccess(Object o) {
                // The status handler is added only after every file has uploaded. Success is
                // reported, with the original requirement list and true, only when that status
                // step also succeeds.
                MiuraDeviceStatusHandler miuraDeviceStatusHandler = new MiuraDeviceStatusHandler(getMiuraPaymentAccessory(), new AccessoryContext() {
                    @Override
                    public void onSuccess(ResponseHandler handler) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.success(mAccessory, configurationRequirement, true);
                    }

                    @Override
                    public void onError(ResponseHandler handler, MposError error) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, error);
                    }
                });
                getMiuraPaymentAccessory().addAndSetupChainHandler(miuraDeviceStatusHandler);
            }
        });
    }

    @Override
    public void setFirmware(List<WhitelistAccessoryRequirement> firmwareRequirement, SystemSetSoftwareListener listener) {
        // Differs from setSoftware only in the prompt shown during the upload. Both share
        // performSoftwareUpdate.
        performSoftwareUpdate(firmwareRequirement, LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, listener);
    }

    @Override
    public void setSoftware(List<WhitelistAccessoryRequirement> softwareRequirements, SystemSetSoftwareListener listener) {
        performSoftwareUpdate(softwareRequirements, LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, listener);
    }

    /**
     * Completes the extended info step. It removes the handler first, then reports the details
     * together with the type returned by the device.
     */
    private void finishExtendedInfo(AccessoryDetails details, final SystemGetInformationListener listener, ResponseHandler responseHandler, final TwoValueHolder<String, AccessoryType> twoValueHolder) {
        getMiuraPaymentAccessory().removeChainHandler(responseHandler);

        // A serial from the extended response replaces the nine-digit padded one, but only when it
        // is non-null and the details are a DefaultAccessoryDetails. Otherwise the padded serial
        // stays.
        if (twoValueHolder.getFirst() != null) {
            if (details instanceof DefaultAccessoryDetails) {
                ((DefaultAccessoryDetails)details).setSerialNumber(twoValueHolder.getFirst());
            }
        }
        // The type comes from getSecond() with no null check, so the listener receives whatever
        // value the extended response held.
        listener.success(mAccessory, details, twoValueHolder.getSecond());
    }

    /**
     * Removes the handler before reporting, so a failed extended request leaves no handler of this
     * sequence on the chain.
     */
    private void notifyInformationFailure(SystemGetInformationListener listener, ResponseHandler responseHandler, MposError mposError) {
        getMiuraPaymentAccessory().removeChainHandler(responseHandler);
        listener.failure(mAccessory, mposError);
    }

    /**
     * Each callback passes the listener the same requirement list it was given. An upload error is
     * forwarded as it is, and a successful upload is followed by a device status check before
     * success is reported.
     */
    private void performSoftwareUpdate(final List<WhitelistAccessoryRequirement> list, LocalizationPrompt prompt, final SystemSetSoftwareListener listener) {
        sendFilesToAccessory(list, prompt, new SuccessFailureListener() {
            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, list, mposError);
            }

            @Override
            public void onSuccess(Object o) {
                MiuraDeviceStatusHandler miuraDeviceStatusHandler = new MiuraDeviceStatusHandler(getMiuraPaymentAccessory(), new AccessoryContext() {
                    @Override
                    public void onSuccess(ResponseHandler handler) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.success(mAccessory, list, true);
                    }

                    @Override
                    public void onError(ResponseHandler handler, MposError error) {
                        getMiuraPaymentAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, list, error);
                    }
                });
                getMiuraPaymentAccessory().addAndSetupChainHandler(miuraDeviceStatusHandler);
            }
        });
    }

    private void sendFilesToAccessory(List<WhitelistAccessoryRequirement> fileList, LocalizationPrompt prompt, SuccessFailureListener localListener) {
        // The prompt text is localized for this accessory and centered, then sized to four entries
        // by the helper before being given to the uploader.
        String[] localizationMessages = LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(prompt).initFromPaymentAccessory(mAccessory).build());
        localizationMessages = Helper.ensureStringArrayWithSize(localizationMessages, 4);
        fileUploader = new AccessoryFileUploader(getMiuraPaymentAccessory(), localizationMessages, localListener);
        // Each requirement becomes one file built from its name and data. Files are queued with a
        // checksum in list order, and nothing is sent before startUpload. An empty list still
        // reaches startUpload.
        for (WhitelistAccessoryRequirement item : fileList) {
            AccessoryFile accessoryFile = new AccessoryFile(item.getName(), item.getData());
            fileUploader.addFileWithChecksum(accessoryFile);
        }
        // The result arrives later, through localListener's onSuccess or onFailure, after this
        // method has returned.
        fileUploader.startUpload();
    }

}
