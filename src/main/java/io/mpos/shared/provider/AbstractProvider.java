/*
 * Forms the shared base of a payment provider that wires platform services at construction and
 * keeps listener registration in one place. The constructor builds an InternalEventQueue on the
 * platform's event dispatcher, records the device locale in a static field, initialises
 * AssetsHandler, and creates the URL config and a whitelist memory cache. The processors,
 * configurations, provider mode and receipt parameters are not assigned here and stay null until a
 * subclass sets them. Every add and remove listener method forwards to the event queue, some after
 * rejecting null. setLocale later rebuilds receipt localization and the receipt provider from the
 * assets handler set up in the constructor.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.DefaultReceiptProvider;
import io.mpos.core.common.obfuscated.ProviderModeUrls;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ReceiptProvider;
import io.mpos.core.common.obfuscated.TransactionHistoryOperations;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.cache.WhitelistMemoryCache;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.listener.InternalEventQueue;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.transactions.TransactionAction;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractProvider implements ProviderWithServerSubsystem {

    /**
     * Static, so every provider instance shares one locale. Constructing any provider resets it to
     * the device locale, and setLocale on one instance changes what getLocale returns on all of
     * them.
     */
    public static Locale sLocale;

	private static final String DEFAULT_LOGGER_KEY = "DEFAULT_LOGGER";

	/**
	 * Wrapped by Collections.synchronizedSet so that single add and remove calls from different
	 * threads are serialized; subclasses change it through addAccessory and removeAccessory.
	 */
	protected final Set<Accessory> mAccessories = Collections.synchronizedSet(new HashSet<Accessory>());

    protected AccessoryOperations mAccessoryProcessor;
	protected ProviderMode mProviderMode;
	protected SettableLocalizationToolbox mLocalizationToolbox;
	/**
	 * Starts empty and is returned by reference from getSupportedActions, so anyone who mutates
	 * the returned set changes what the provider reports.
	 */
	protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
    protected TransactionHistoryOperations mTransactionQueryProcessor;
    /**
     * Separate history processor for offline transactions, kept beside the online one in
     * mTransactionQueryProcessor; neither is assigned in this class.
     */
    protected TransactionHistoryOperations mOfflineTransactionQueryProcessor;
	protected InternalEventQueue mInternalEventQueue;

	protected OnlineTransactionProcessor mTransactionProcessor;
	protected OfflineConfiguration mOfflineConfiguration;
	protected OnlineConfiguration mOnlineConfiguration;
	protected OfflineTransactionProcessor mOfflineTransactionProcessor;
    protected WhitelistCache mWhitelistCache;

    protected AccessoryOperations mOfflineAccessoryProcessor;

    /**
     * Final and created per instance in the constructor, so it is never null after construction.
     */
    protected final ProviderModeUrls mServiceConfig;

	protected PlatformToolkit mPlatformToolkit;

	protected ReceiptProvider mReceiptFactory;
	protected ReceiptLocalization receiptLocalization;
	protected ReceiptParameters receiptParameters;

	/**
	 * The steps run in this order for a reason. The event queue exists before any listener method
	 * can be used, and AssetsHandler is initialised here because setLocale later reads
	 * AssetsHandler.getInstance().
	 */
	public AbstractProvider(PlatformToolkit platformToolkit) throws MposRuntimeException{
		//set EventQueue
		mInternalEventQueue = new InternalEventQueue(platformToolkit.getEventDispatcher());
		// Overwrites the shared static locale, so creating a second provider discards a locale set
		// earlier through setLocale.
		sLocale = platformToolkit.getDeviceInformation().getLocale();

		AssetsHandler.init(platformToolkit.getAssetsLoader());

		// The toolbox stored here is the object that setLocale later updates and that
		// getLocalizationToolbox returns.
		mLocalizationToolbox = platformToolkit.getLocalizationToolbox();

        mPlatformToolkit = platformToolkit;
        mServiceConfig = new ProviderModeUrls();
        // Each provider gets its own in-memory whitelist cache; nothing is carried over between
        // instances.
        mWhitelistCache = new WhitelistMemoryCache(Helper.MILLISECONDS_PER_MINUTE * 20); // 20 minutes
    }

	protected void addAccessory(Accessory accessory){
		mAccessories.add(accessory);
	}

	/**
	 * Listener storage and dispatch live entirely in mInternalEventQueue; this class keeps no
	 * listener lists of its own.
	 */
	@Override
	public void addAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
		mInternalEventQueue.addAccessoryComponentListener(accessoryComponentListener);
	}

	@Override
	public void addAccessoryConnectionStateListener(
			AccessoryConnectionStateListener accessoryConnectionStateListener) {
		// The adders for connection-state, provision, update, transaction, both lookup, refund,
		// register and voiding listeners reject null with IllegalArgumentException. The component,
		// capture, incremental authorization, query, receipt and tip adjust adders forward null to
		// the queue unchecked.
		if(accessoryConnectionStateListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addAccessoryConnectionStateListener(accessoryConnectionStateListener);
	}

	@Override
	public void addAccessoryProvisionListener(
			AccessoryProvisionListener accessoryProvisionListener) {
		if(accessoryProvisionListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addAccessoryProvisionListener(accessoryProvisionListener);
	}

	@Override
	public void addAccessoryUpdateListener(AccessoryUpdateListener accessoryUpdateListener) {
		if(accessoryUpdateListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addAccessoryUpdateListener(accessoryUpdateListener);
	}

	@Override
	public void addCaptureTransactionListener(
			CaptureTransactionListener captureTransactionListener) {
		mInternalEventQueue.addCaptureTransactionListener(captureTransactionListener);
	}

	@Override
	public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener) {
        mInternalEventQueue.addIncrementalAuthorizationTransactionListener(incrementalAuthorizationTransactionListener);
	}

	@Override
	public void addProviderComponentListener(
			ProviderComponentListener providerComponentListener) {
		mInternalEventQueue.addProviderComponentListener(providerComponentListener);
	}

	@Override
	public void addQueryTransactionsListener(
			QueryTransactionsListener queryTransactionsListener) {
		mInternalEventQueue.addQueryTransactionsListener(queryTransactionsListener);
	}

	@Override
	public void addSendCustomerReceiptListener(
			SendCustomerReceiptListener sendCustomerReceiptListener) {
		mInternalEventQueue.addReceiptSendListener(sendCustomerReceiptListener);
	}

	@Override
	public void addTipAdjustTransactionListener(
			TipAdjustTransactionListener tipAdjustTransactionListener) {
		mInternalEventQueue.addTipAdjustTransactionListener(tipAdjustTransactionListener);
	}

	@Override
	public void addTransactionListener(TransactionListener transactionListener) {
		if(transactionListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionListener(transactionListener);
	}

	@Override
	public void addTransactionLookupWithSessionIdentifierListener(
			TransactionLookupWithSessionIdentifierListener transactionLookupWithSessionIdentifierListener) {
		if(transactionLookupWithSessionIdentifierListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionLookupWithSessionIdentifierListener(transactionLookupWithSessionIdentifierListener);
	}

	@Override
	public void addTransactionLookupWithTransactionIdentifierListener(
			TransactionLookupWithTransactionIdentifierListener transactionLookupWithTransactionIdentifierListener) {
		if(transactionLookupWithTransactionIdentifierListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionLookupWithTransactionIdentifierListener(transactionLookupWithTransactionIdentifierListener);
	}

	@Override
	public void addTransactionRefundListener(
			RefundTransactionListener transactionRefundListener) {
		if(transactionRefundListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionRefundListener(transactionRefundListener);
	}
	
	@Override
	public void addTransactionRegisterListener(
			TransactionRegisterListener transactionRegisterListener) {
		if(transactionRegisterListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionRegisterListener(transactionRegisterListener);
	}

	public void addTransactionVoidingListener(AbortTransactionListener transactionVoidingListener) {
		if(transactionVoidingListener == null){
    		throw new IllegalArgumentException("The listener must not be null");
    	}
		mInternalEventQueue.addTransactionVoidingListener(transactionVoidingListener);
	}

	/**
	 * Set removal goes by equals; removing an accessory that is not in the set leaves the set
	 * unchanged.
	 */
	protected void removeAccessory(Accessory accessory){
		mAccessories.remove(accessory);
	}

	@Override
	public void removeAccessoryComponentListener(AccessoryComponentListener accessoryComponentListener) {
		// None of the remove methods check for null; each passes its argument straight to the
		// queue.
		mInternalEventQueue.removeAccessoryComponentListener(accessoryComponentListener);
	}

	@Override
	public void removeAccessoryConnectionStateListener(
			AccessoryConnectionStateListener accessoryConnectionStateListener) {
		mInternalEventQueue.removeAccessoryConnectionStateListener(accessoryConnectionStateListener);
	}

	@Override
	public void removeAccessoryProvisionListener(
			AccessoryProvisionListener accessoryProvisionListener) {
		mInternalEventQueue.removeAccessoryProvisionListener(accessoryProvisionListener);
	}

	@Override
	public void removeAccessoryUpdateListener(AccessoryUpdateListener accessoryUpdateListener) {
		mInternalEventQueue.removeAccessoryUpdateListener(accessoryUpdateListener);
	}

	@Override
	public void removeCaptureTransactionListener(
			CaptureTransactionListener captureTransactionListener) {
		mInternalEventQueue.removeCaptureTransactionListener(captureTransactionListener);
	}

	@Override
	public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener) {
        mInternalEventQueue.removeIncrementalAuthorizationTransactionListener(incrementalAuthorizationTransactionListener);
	}

	@Override
	public void removeProviderComponentListener(
			ProviderComponentListener providerComponentListener) {
		mInternalEventQueue.removeProviderComponentListener(providerComponentListener);
	}

	@Override
	public void removeQueryTransactionsListener(
			QueryTransactionsListener queryTransactionsListener) {
		mInternalEventQueue.removeQueryTransactionsListener(queryTransactionsListener);
	}

	@Override
	public void removeSendCustomerReceiptListener(
			SendCustomerReceiptListener sendCustomerReceiptListener) {
		mInternalEventQueue.removeReceiptSendListener(sendCustomerReceiptListener);
	}

	@Override
	public void removeTipAdjustTransactionListener(
			TipAdjustTransactionListener tipAdjustTransactionListener) {
		mInternalEventQueue.removeTipAdjustTransactionListener(tipAdjustTransactionListener);
	}

	@Override
	public void removeTransactionListener(TransactionListener transactionListener) {
		mInternalEventQueue.removeTransactionListener(transactionListener);
	}

	@Override
	public void removeTransactionLookupWithSessionIdentifierListener(
			TransactionLookupWithSessionIdentifierListener transactionLookupWithSessionIdentifierListener) {
		mInternalEventQueue.removeTransactionLookupWithSessionIdentifierListener(transactionLookupWithSessionIdentifierListener);
	}

	@Override
	public void removeTransactionLookupWithTransactionIdentifierListener(
			TransactionLookupWithTransactionIdentifierListener transactionLookupWithTransactionIdentifierListener) {
		mInternalEventQueue.removeTransactionLookupWithTransactionIdentifierListener(transactionLookupWithTransactionIdentifierListener);
	}

	@Override
	public void removeTransactionRefundListener(
			RefundTransactionListener transactionRefundListener) {
		mInternalEventQueue.removeTransactionRefundListener(transactionRefundListener);
	}

	@Override
	public void removeTransactionRegisterListener(
			TransactionRegisterListener transactionRegisterListener) {
		mInternalEventQueue.removeTransactionRegisterListener(transactionRegisterListener);
	}

	public void removeTransactionVoidingListener(AbortTransactionListener transactionVoidingListener) {
		mInternalEventQueue.removeTransactionVoidingListener(transactionVoidingListener);
	}

    @Override
    public EnumSet<TransactionAction> getSupportedActions(){
        return mSupportedActions;
    }

	@Override
	public Set<Accessory> getAccessories(){
		// The lock guards only the return of the reference. The live set itself is handed out, so
		// a caller that iterates it must hold the lock on it, as Collections.synchronizedSet
		// requires, and it will see later additions and removals.
		synchronized (mAccessories) {

			return mAccessories;
		}
	}

	public AccessoryOperations getAccessoryProcessor(){
		return mAccessoryProcessor;
	}

	/**
	 * Reads the static field, so the value reflects the last constructor or setLocale call on any
	 * provider instance.
	 */
	public Locale getLocale() {
		return sLocale;
	}

	@Override
	public LocalizationToolbox getLocalizationToolbox() {
		return mLocalizationToolbox;
	}

	public OfflineTransactionProcessor getOfflineTransactionProcessor() {
		return mOfflineTransactionProcessor;
	}

	public OnlineConfiguration getOnlineConfiguration() {
		return mOnlineConfiguration;
	}

	public PlatformToolkit getPlatformToolkit() {
		return mPlatformToolkit;
	}

	@Override
	public ProviderMode getProviderMode() {
		return mProviderMode;
	}

    /**
     * Null until setLocale has run at least once, since in this class only setLocale assigns it.
     */
    public ReceiptLocalization getReceiptLocalization() {
        return receiptLocalization;
    }

    public OnlineTransactionProcessor getTransactionProcessor() {
		return mTransactionProcessor;
	}

    /**
     * Only the event queue is reset; accessories, processors, caches and the locale keep their
     * state.
     */
    public void hardReset(){
        mInternalEventQueue.reset();
    }

    /**
     * Subclass hook for reacting to an accessory that has disconnected; nothing in this class
     * calls it.
     */
    public abstract void internalReactToAccessoryDisconnect(AbstractAccessory accessory);

    @Override
    public void setLocale(Locale locale) {
        // Null is rejected before any field is touched, so a failed call leaves the previous
        // locale in place.
        if (locale == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "locale should not be null");
        }
        sLocale = locale;
        // Relies on AssetsHandler having been initialised in the constructor; the localization for
        // the new locale is loaded from those assets.
        ReceiptLocalizationLoader receiptLocalizationLoader = new ReceiptLocalizationLoader(AssetsHandler.getInstance());
        receiptLocalization = receiptLocalizationLoader.getLocalization(sLocale);
        // The receipt provider is rebuilt rather than updated. It takes whatever
        // mOfflineConfiguration holds at this moment, which is null if no subclass has assigned it
        // yet.
        mReceiptFactory = new DefaultReceiptProvider(sLocale, receiptLocalization, mOfflineConfiguration);
        mLocalizationToolbox.setLocale(locale);
        // receiptParameters is not assigned in this class, so a subclass must set it before
        // setLocale is called. If it is null, this line throws NullPointerException after sLocale,
        // receiptLocalization, mReceiptFactory and the localization toolbox have already been
        // switched.
        receiptParameters.setLocale(locale);
    }
}
