/*
 * Records a timestamped trail of measurement items for one provider or transaction run, plus an
 * overall OK/ERROR status. Callers add BEGIN, EVENT, END and ERROR items. Each one passes through
 * addToProfilerItems, which trims repeated accessory-connect attempts and appends any error text
 * to statusDetails. resetFromTriggerSource and persistFromTriggerSource act only when their
 * argument equals the current trigger source, so whoever sets that source decides when the trail
 * starts over and when it is sent through the provider's transaction processor. After a successful
 * send, the trail is cleared. Provider, transaction and accessory are held only weakly.
 */
package io.mpos.shared.helper;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.MemoryInfo;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.platform.DeviceInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profiler {

    /**
     * Names which owner currently controls the trail. Reset and persist calls from any other
     * source are ignored.
     */
    public enum TriggerSource {
        PROVIDER,
        TRANSACTION_PROVIDER
    }

    public enum Status {
        OK,
        ERROR
    }

    private static final char STATUS_DETAILS_DELIMITER = '|';

    /**
     * Static, so every Profiler instance reports the same integration type. The instance getter
     * returns this shared value.
     */
    private static IntegrationType integrationType = IntegrationType.ANDROID_CUSTOM;

    private TransactionMode mode = TransactionMode.ONLINE;
    private String phoneInfo;
    private TriggerSource triggerSource = TriggerSource.PROVIDER;
    private Status status = Status.OK;
    private String statusDetails;
    private MemoryInfo memoryUsageUtil;
    /**
     * A copy-on-write list, so readers can iterate over getProfileItems while items are added or
     * cleared, without a ConcurrentModificationException.
     */
    private List<ProfilerItem> profileItems = new CopyOnWriteArrayList<>();
    /**
     * Weak references keep the profiler from holding these objects in memory. Their getters return
     * null once the objects are collected or were never set.
     */
    private WeakReference<DefaultProvider> provider;
    private WeakReference<Transaction> transaction;
    private WeakReference<Accessory> accessory;
    private String accessoryIdentifier;
    /**
     * Holds the UTC time at which the current trail began. It is set at construction and refreshed
     * on every effective reset.
     */
    private String referenceTimestamp;

    public enum IntegrationType {
        ANDROID_PAYBUTTON,
        ANDROID_PAYBUTTON2,
        ANDROID_CUSTOM,
        PAYSERVER,
    }


    /**
     * Because triggerSource already defaults to PROVIDER, this reset call takes effect and sets
     * mode, status and the timestamp to their starting values.
     */
    public Profiler() {
        memoryUsageUtil = MemoryInfo.instance;
        resetFromTriggerSource(TriggerSource.PROVIDER);
        referenceTimestamp = getCurrentUtcString();
    }

    /**
     * A single trail entry. Category, action and timepoint are always set. Info is set for BEGIN,
     * EVENT and END items, while error is set only by endMeasurementWithError.
     */
    public static class ProfilerItem {
        String info;
        String timepoint;
        String error;
        Action action;
        Category category;


        public ProfilerItem(Category category, Action action, String timepoint) {
            this.category = category;
            this.action = action;
            this.timepoint = timepoint;
        }

        public ProfilerItem(Category category, Action action, String timepoint, String info) {
            this.category = category;
            this.action = action;
            this.timepoint = timepoint;
            this.info = info;
        }

        @Override
        public String toString() {
            return "ProfilerData{" +
                    "category=" + category +
                    ", action=" + action +
                    ", timepoint=" + timepoint +
                    ", info='" + info + '\'' +
                    ", error='" + error + '\'' +
                    '}';
        }

        public Action getAction() {
            return action;
        }

        public Category getCategory() {
            return category;
        }

        public String getError() {
            return error;
        }

        public String getInfo() {
            return info;
        }

        public String getTimepoint() {
            return timepoint;
        }
    }

    public enum Action {
        BEGIN,
        EVENT,
        END,
        ERROR
    }

    public enum Category {
        INTERNAL,

        PROVIDER,
        HTTP,
        ACCESSORY_CONNECT,
        ACCESSORY_DISCONNECT,
        ACCESSORY_UPDATE_CHECK,
        ACCESSORY_UPDATE,
        ACCESSORY_PROVISION,
        ACCESSORY_ERROR,
        TRANSACTION_LOOKUP,
        TRANSACTION_REGISTRATION,
        TRANSACTION_REFUND,
        TRANSACTION_CAPTURE,
        TRANSACTION_TIP_ADJUST,
        TRANSACTION_INCREMENTAL_AUTHORIZATION,
        SYNCHRONIZE_CONFIGURATION,

        TRANSACTION_PROCESSING,
        TRANSACTION_PROCESSING_UPDATE_CHECK,
        TRANSACTION_PROCESSING_DETECTING_CARD,
        TRANSACTION_PROCESSING_PAYMENT_WORKFLOW,
        TRANSACTION_PROCESSING_ON_DEVICE,
        TRANSACTION_PROCESSING_ACTION_REQUIRED,
        TRANSACTION_PROCESSING_EXECUTE,
        TRANSACTION_PROCESSING_FINALIZE,
        TRANSACTION_PROCESSING_ABORT,
        TRANSACTION_PROCESSING_ABORT_HEADLESS,
        TRANSACTION_PROCESSING_VOID,
        TRANSACTION_PROCESSING_ERROR,
        TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
        TRANSACTION_PROCESSING_VOID_RECOVERY,
        TRANSACTION_PROCESSING_FINALIZE_RECOVERY,

        TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
        TRANSACTION_PROVIDER_PRINT_RECEIPT_CUSTOMER,
        TRANSACTION_PROVIDER_PRINT_RECEIPT_MERCHANT,
        TRANSACTION_PROVIDER_PRINT_RECEIPT_CUSTOM,
        TRANSACTION_PROVIDER_CARD_PROCESS,
        TRANSACTION_PROVIDER_SUBMIT_TRANSACTIONS_PROCESS,
        TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS,

        PRINTING_EVENT,

        TIPPING,
        RECEIPT_QUERY,
        TRANSACTION_QUERY,
        DCC_LOOKUP,
        IMAGE_COMPRESSION
    }

    /**
     * Trimming runs before the append, so a new connect BEGIN is judged only against older items.
     * The error text of the item is folded into the status before the item is stored.
     */
    private void addToProfilerItems(ProfilerItem item) {
        checkAndDeleteAccessoryConnectErrorRepetition(item);

        updateStatusDetails(item.error);

        profileItems.add(item);
    }

    // Looks back over the last items; on a second earlier connect begin, drops everything from the newest one on.
    private void checkAndDeleteAccessoryConnectErrorRepetition(ProfilerItem item) {

        // Example: with the items [CONNECT BEGIN, CONNECT ERROR, CONNECT BEGIN, CONNECT ERROR], a
        // new CONNECT BEGIN finds a begin at index 2, then at index 0. Everything from index 2 on
        // is cleared, leaving [CONNECT BEGIN, CONNECT ERROR], and the new begin is then appended.
        if (item.category == Category.ACCESSORY_CONNECT && item.action == Action.BEGIN) {
            int repetition = 0;
            int maxRepetition = 2;
            int firstCarIndex = -1;
            int beginSearchIndex = profileItems.size() - 1;
            int range = maxRepetition + 2;
            int counter = 0;
            // The counter check runs before it is incremented, so the search examines at most five
            // of the newest items.
            for (int i = beginSearchIndex; i >= 0 && counter <= range; i--) {
                counter++;
                ProfilerItem profilerItem = profileItems.get(i);
                if (profilerItem.category == Category.ACCESSORY_CONNECT &&
                        profilerItem.action == Action.BEGIN) {
                    repetition++;

                    if (repetition == 1) {
                        firstCarIndex = i;
                    } else if (repetition == maxRepetition) {
                        // The walk continues after clearing. That is still valid, because the
                        // remaining indexes are all below firstCarIndex and so still exist in the
                        // shortened list.
                        profileItems.subList(firstCarIndex, profileItems.size()).clear();
                    }
                }
            }
        }
    }

    /**
     * Formats the current moment in UTC with millisecond precision, in the same "yyyy-MM-dd
     * HH:mm:ss.SSS" shape as TimeHelper.DATE_TIME_UTC_FORMAT.
     */
    static String getCurrentUtcString() {
        SimpleDateFormat dateFormat = TimeHelper.createDateTimeFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    public static void setIntegrationType(IntegrationType integrationType) {
        Profiler.integrationType = integrationType;
    }

    private void setPhoneInfo(DeviceInformation deviceInformation) {
        phoneInfo = deviceInformation.getManufacturer() + ' ' +
                deviceInformation.getDeviceName();
    }

    /**
     * Null or empty errors leave both status and details unchanged. Otherwise, errors accumulate
     * with '|' between them and the status becomes ERROR. For example, errors "A" and then "B"
     * give "A|B".
     */
    private void updateStatusDetails(String error) {
        if (error != null && !error.isEmpty()) {
            int length = statusDetails == null ? 0 : statusDetails.length();
            StringBuilder builder = new StringBuilder();
            if (length > 0) {
                builder.append(statusDetails);
                builder.append(STATUS_DETAILS_DELIMITER);
            }
            builder.append(error);

            statusDetails = builder.toString();

            status = Status.ERROR;
        }
    }

    public void beginMeasurement(Category category, String info) {
        addToProfilerItems(new ProfilerItem(category,
                Action.BEGIN,
                getCurrentUtcString(),
                info));
    }

    /**
     * A null error is written as an empty string. The transaction must not be null, because its
     * identifier, status and details code are read directly.
     */
    public String createTransactionMessage(String message, MposError error, Transaction transaction) {
        return String.format("%s with error: '%s', id: '%s', session id: '%s', status: '%s', status code: '%s'",
                message,
                error != null ? error.toString() : "",
                transaction.getIdentifier(),
                transaction.getSessionIdentifier(),
                transaction.getStatus(),
                transaction.getStatusDetails().getCode());

    }

    public String createTransactionMessage(String message, Transaction transaction) {
        if (transaction == null) {
            return String.format("%s, without transaction",
                    message);
        } else {
            DefaultProvider provider = this.provider != null ? this.provider.get() : null;
            // The detailed form appends transaction.toString() only when a live provider has the
            // detailed-metrics feature toggle enabled. Otherwise the shorter form is used.
            if (provider != null && provider.getFeatureToggleManager().isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_METRICS_DETAILED_MESSAGE)) {
                return String.format("%s with id: '%s', session id: '%s', status: '%s', status code: '%s'. More details: %s",
                        message,
                        transaction.getIdentifier(),
                        transaction.getSessionIdentifier(),
                        transaction.getStatus(),
                        transaction.getStatusDetails().getCode(),
                        transaction.toString());
            } else {
                return String.format("%s with id: '%s', session id: '%s', status: '%s', status code: '%s'",
                        message,
                        transaction.getIdentifier(),
                        transaction.getSessionIdentifier(),
                        transaction.getStatus(),
                        transaction.getStatusDetails().getCode());
            }
        }

    }

    public void endMeasurement(Category category, String info) {
        addToProfilerItems(new ProfilerItem(category,
                Action.END,
                getCurrentUtcString(),
                info));
    }

    /**
     * This is the only path that sets an item's error, so it is the only call that can move the
     * status to ERROR through addToProfilerItems.
     */
    public void endMeasurementWithError(Category category, String error) {
        ProfilerItem profilerItem = new ProfilerItem(category,
                Action.ERROR,
                getCurrentUtcString());
        profilerItem.error = error;
        addToProfilerItems(profilerItem);
    }

    public void event(Category category, String info) {
        addToProfilerItems(new ProfilerItem(category,
                Action.EVENT,
                getCurrentUtcString(),
                info));
    }

    public Accessory getAccessory() {
        return accessory == null ? null : accessory.get();
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    /**
     * Returns an empty list once the provider has been collected.
     */
    public List<String> getFeatureToggles() {
        DefaultProvider provider = this.provider.get();

        return provider == null ? Collections.<String>emptyList() : provider.getFeatureToggleManager().features();
    }

    public String getFreeMemory() {
        return memoryUsageUtil.freeMemory();
    }

    public IntegrationType getIntegrationType() {
        return integrationType;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public List<ProfilerItem> getProfileItems() {
        return profileItems;
    }

    public DefaultProvider getProvider() {
        return provider == null ? null : provider.get();
    }

    public String getReferenceTimestamp() {
        return referenceTimestamp;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public Transaction getTransaction() {
        return transaction == null ? null : transaction.get();
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public String getUsedMemory() {
        return memoryUsageUtil.usedMemory();
    }

    /**
     * Sends nothing when another owner holds the trail or when the provider is gone. The mode
     * stored by the last reset selects the online or offline transaction processor.
     */
    public void persistFromTriggerSource(TriggerSource triggerSource) {
        if (this.triggerSource != triggerSource) {
            return;
        }

        DefaultProvider provider = getProvider();
        if (provider == null) {
            return;
        }

        TransactionProcessor processor = this.mode == TransactionMode.ONLINE ?
                provider.getTransactionProcessor() : provider.getOfflineTransactionProcessor();

        processor.sendTransactionMetrics(new GenericOperationSuccessFailureListener<TransactionProcessor, Void>() {
            @Override
            public void onOperationFailure(TransactionProcessor caller, MposError error) {
            }

            @Override
            public void onOperationSuccess(TransactionProcessor caller, Void result) {
                // The trail is cleared only after a successful send. On failure, the items stay in
                // place for a later attempt.
                profileItems.clear();
            }
        });
    }

    public void resetFromTriggerSource(TriggerSource triggerSource) {
        resetFromTriggerSource(triggerSource, TransactionMode.ONLINE);
    }

    /**
     * An effective reset records the new mode and drops the transaction, accessory, items and
     * error state. The provider reference and phone info are kept.
     */
    public void resetFromTriggerSource(TriggerSource triggerSource, TransactionMode mode) {
        if (this.triggerSource != triggerSource) {
            return;
        }
        this.mode = mode;

        profileItems.clear();
        transaction = null;
        accessory = null;
        accessoryIdentifier = null;
        status = Status.OK;
        statusDetails = null;
        referenceTimestamp = getCurrentUtcString();
    }

    public void setAccessory(Accessory accessory) {
        this.accessory = new WeakReference<>(accessory);
    }

    public void setAccessoryIdentifier(String accessoryIdentifier) {
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    /**
     * Also derives the phone info from the provider's device information, as the manufacturer and
     * the device name separated by a space.
     */
    public void setProvider(DefaultProvider provider) {
        this.provider = new WeakReference<>(provider);
        setPhoneInfo(this.provider.get().getPlatformToolkit().getDeviceInformation());
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = new WeakReference<>(transaction);
    }

    public void setTriggerSource(TriggerSource triggerSource) {
        this.triggerSource = triggerSource;
    }
}
