/*
 * Builds the StartableTransactionProcess that fits a request. It picks the concrete class from the
 * workflow of an existing transaction, or from the parameters' type and workflow, or from the
 * account scheme. The constructor stores the shared collaborators once. Each public method then
 * either rejects its input by throwing MposRuntimeException with PARAMETER_INVALID, or passes
 * those collaborators to a process constructor. Some paths first call a transactionProvider check
 * that no card or non-card process is ongoing, so creating a process can fail while another one is
 * running. Every card-present process is built through one private helper, so its long argument
 * list lives in one place.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionProcessFactory {

	/**
	 * Set only in the constructor and read by every create method. createProcessForWorkflow is the
	 * exception: it takes its own provider, accessory module, tracker and registration service as
	 * arguments and mostly uses those instead.
	 */
	private DefaultProvider provider;
	private TransactionLocalRegistrationService registrationService;
	private DefaultAccessoryModule accessoryModule;
	private DefaultAccessibilityModule accessibilityModule;
	private ProcessTracker processTracker;
	private DefaultTransactionProvider transactionProvider;
	private final DelayConfig delayConfig;
	private final Profiler profiler;

	public TransactionProcessFactory(DefaultProvider provider, TransactionLocalRegistrationService registrationService,
			DefaultAccessoryModule accessoryModule, DefaultAccessibilityModule accessibilityModule,
			ProcessTracker processTracker, DefaultTransactionProvider transactionProvider,
			DelayConfig delayConfig, Profiler profiler) {
		this.provider = provider;
		this.registrationService = registrationService;
		this.accessoryModule = accessoryModule;
		this.accessibilityModule = accessibilityModule;
		this.processTracker = processTracker;
		this.transactionProvider = transactionProvider;
		this.delayConfig = delayConfig;
		this.profiler = profiler;
	}

	/**
	 * Builds a card-present process with this factory's provider, modules, tracker, delay config
	 * and profiler. Callers pass either transactionParameters for a new transaction or an existing
	 * transaction, and null for the other. Every caller here passes a null identifier.
	 */
	private CardPresentTransactionProcess newTransactionProcess(TransactionMode mode,
			TransactionParameters transactionParameters,
			AccessoryParameters accessoryParameters,
			TransactionProcessParameters processParameters,
			TransactionProcessListener listener,
			String identifier,
			Transaction transaction) {
		return new CardPresentTransactionProcess(provider,
				mode,
				accessoryModule,
				accessibilityModule,
				processTracker,
				transactionParameters,
				accessoryParameters,
				processParameters,
				listener,
				identifier,
				transaction,
				delayConfig,
				profiler);
	}

	/**
	 * Continues an existing transaction instead of starting one from parameters. The workflow
	 * stored on the transaction decides which process class is used.
	 */
	public StartableTransactionProcess createProcessForWorkflow(Transaction transaction,
	                                                            AccessoryParameters accessoryParameters,
	                                                            AccessoryModule accessoryModule,
	                                                            DefaultProvider provider,
	                                                            ProcessTracker processTracker,
	                                                            TransactionLocalRegistrationService localRegistrationService,
	                                                            TransactionProcessListener listener,
	                                                            TransactionProcessParameters transactionProcessParameters) {
		// The cast needs a DefaultTransaction; any other Transaction implementation throws
		// ClassCastException here.
		TransactionWorkflowType workflowType = ((DefaultTransaction) transaction).getWorkflow();
		// A null workflow makes this enum switch throw NullPointerException before any branch
		// runs.
		switch (workflowType) {
			case ALTERNATIVE_PAYMENT_METHOD:
				// The existing transaction is passed and the parameters slot is null, the reverse
				// of the parameters-based path.
				return new BarcodeScannerProcess(transaction,
						null,
						accessoryParameters,
						accessoryModule,
						provider,
						processTracker,
						localRegistrationService,
						listener,
						new PaymentTextDisplayerHelperCommon(),
						delayConfig);
			case GIFT_CARD:
				// This branch passes the factory's own provider field, together with the accessory
				// module and tracker given as arguments.
				return new ProcessFactory(profiler).createProcess(processTracker, this.provider, accessoryModule, transaction, accessoryParameters, listener, delayConfig);
			default:
				// Every other workflow, for example POS, gets an online card-present process. No
				// transaction parameters are passed because the transaction already exists.
				return newTransactionProcess(TransactionMode.ONLINE, null, accessoryParameters, transactionProcessParameters, listener, null, transaction);
		}
	}

	/**
	 * Accepts only account parameters with the CYBERSOURCE_TOKEN scheme. A null scheme also fails
	 * the != test and throws.
	 */
	public StartableTransactionProcess createCyberSourceTokenProcess(AccountParameters accountParameters,
	                                                                 String transactionProcessIdentifier,
	                                                                 BasicTransactionProcessWithRegistrationListener listener) {
		if (accountParameters.getScheme() != PaymentDetailsScheme.CYBERSOURCE_TOKEN) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + accountParameters.getScheme() + " AccountParameters scheme!"));
		}
		// The transaction parameters are null and the process identifier is passed;
		// createRegistrationProcess fills these two slots the other way round.
		return new AlternativePaymentMethodProcess(provider, processTracker, registrationService, null, accountParameters, transactionProcessIdentifier, listener);
	}

	/**
	 * Dispatches first on the parameters type, then, for CHARGE and VERIFICATION, on the workflow.
	 * Types meant for follow-ups are rejected here.
	 */
	public StartableTransactionProcess createProcessForParameters(TransactionParameters transactionParameters,
	                                                              AccessoryParameters accessoryParameters,
	                                                              TransactionProcessParameters processParameters,
	                                                              TransactionProcessListener listener) {
		switch (transactionParameters.getParametersType()) {
			case CHARGE:
			case VERIFICATION:
				switch (transactionParameters.getWorkflow()) {
					case ALTERNATIVE_PAYMENT_METHOD:
						// Alternative payment methods are checked against ongoing non-card
						// processes; the card workflows below are checked against ongoing card
						// processes.
						transactionProvider.assertNonCardProcessNotOngoing();
						return new BarcodeScannerProcess(null, transactionParameters, accessoryParameters, accessoryModule, provider, processTracker, registrationService, listener, new PaymentTextDisplayerHelperCommon(), delayConfig);
					case GIFT_CARD:
						transactionProvider.assertCardProcessNotOngoing();
						return new ProcessFactory(profiler).createProcess(processTracker, provider, accessoryModule, transactionParameters, accessoryParameters, listener, delayConfig);
					default:
						transactionProvider.assertCardProcessNotOngoing();
						return newTransactionProcess(TransactionMode.ONLINE, transactionParameters, accessoryParameters, processParameters, listener, null, null);
				}
			// These types all go to ProcessFactory whatever their workflow, and no ongoing-process
			// check is called.
			case ACTIVATION:
			case BALANCE_INQUIRY:
			case CASHOUT:
				return new ProcessFactory(profiler).createProcess(processTracker, provider, accessoryModule, transactionParameters, accessoryParameters, listener, delayConfig);
			case REFUND:
				// The card-process check runs before the workflow check, so it is called even for
				// a REFUND that is then rejected.
				transactionProvider.assertCardProcessNotOngoing();
				if (transactionParameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
					throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters and " + transactionParameters.getWorkflow() + " Workflow!"));
				}
				// Any non-null reference, even an empty string, selects the referenced refund.
				// That process receives neither the accessory parameters nor the process
				// parameters, which is why the warning is logged.
				if (transactionParameters.getReferencedTransactionIdentifier() != null) {
					Log.w("TransactionProcessFactory", "Deprecated, accessory parameters are being ignored. " +
							"Please use refund transaction parameters with the amendTransaction() method.");
					return new RefundTransactionProcess(provider, TransactionMode.ONLINE, processTracker, transactionParameters, listener, this.profiler);
				}
				// With no reference this is a standalone refund, which needs the card reader and
				// so uses the card-present process.
				return newTransactionProcess(TransactionMode.ONLINE, transactionParameters, accessoryParameters, processParameters, listener, null, null);
			// For example CAPTURE or TIP_ADJUST lands here; those types are built by
			// createFollowUpProcess.
			default:
				throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
		}
	}

	/**
	 * Builds processes that amend an existing transaction without an accessory. The
	 * alternative-payment workflow is rejected first, whatever the type.
	 */
	public StartableTransactionProcess createFollowUpProcess(TransactionParameters transactionParameters,
	                                                         BasicTransactionProcessListener listener) {
		if (transactionParameters.getWorkflow() == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters and " + transactionParameters.getWorkflow() + " Workflow!"));
		}
		switch (transactionParameters.getParametersType()) {
			case REFUND:
				return new RefundTransactionProcess(provider, TransactionMode.ONLINE, processTracker, transactionParameters, listener, this.profiler);
			case CAPTURE:
				return new CaptureTransactionProcess(provider, processTracker, transactionParameters, listener, this.profiler);
			case TIP_ADJUST:
				return new TipAdjustTransactionProcess(provider, processTracker, transactionParameters, listener, this.profiler);
			case INCREMENTAL_AUTHORIZATION:
				return new IncrementalAuthorizationProcess(provider, processTracker, transactionParameters, listener, this.profiler);
			// CHARGE and the other initial types throw here; they belong to
			// createProcessForParameters.
			default:
				throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
		}
	}

	/**
	 * Both parameter objects must be non-null, because their schemes and types are read before any
	 * check.
	 */
	public StartableTransactionProcess createRegistrationProcess(TransactionParameters transactionParameters,
	                                                             AccountParameters accountParameters,
	                                                             BasicTransactionProcessWithRegistrationListener listener) {
		TransactionWorkflowType transactionParametersWorkflowType = transactionParameters.getWorkflow();
		PaymentDetailsScheme transactionParametersScheme = transactionParameters.getScheme();
		PaymentDetailsScheme accountParametersScheme = accountParameters.getScheme();
		TransactionParameters.Type transactionParametersType = transactionParameters.getParametersType();
		// A null transaction scheme passes this first check; only a non-null scheme other than
		// ALIPAY or WECHAT_PAY is rejected.
		if (transactionParametersWorkflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD
				&& transactionParametersScheme != null
				&& !Helper.isInEnum(transactionParametersScheme, PaymentDetailsScheme.ALIPAY, PaymentDetailsScheme.WECHAT_PAY)) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "ALTERNATIVE_PAYMENT_METHOD workflow must have either ALIPAY or WECHAT_PAY as a scheme."));
		}
		// Exactly two combinations pass: an alternative-payment CHARGE with an ALIPAY or
		// WECHAT_PAY account, or a REFUND with a CYBERSOURCE_TOKEN account. For example, an
		// alternative-payment CHARGE with a CYBERSOURCE_TOKEN account fails both and throws.
		if (!(transactionParametersWorkflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD
				&& transactionParametersType == TransactionParameters.Type.CHARGE
				&& Helper.isInEnum(accountParametersScheme, PaymentDetailsScheme.ALIPAY, PaymentDetailsScheme.WECHAT_PAY))
				&& !(transactionParametersType == TransactionParameters.Type.REFUND
				&& accountParametersScheme == PaymentDetailsScheme.CYBERSOURCE_TOKEN)) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
		}
		return new AlternativePaymentMethodProcess(provider, processTracker, registrationService, transactionParameters, accountParameters, null, listener);
	}

	/**
	 * Hands the factory itself to the wrapping lookup process, along with a new prompt resolver on
	 * the LocalizationServer singleton and a new payment delegate.
	 */
	public StartableTransactionProcess createAccessoryProcess(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener) {
		return new WrappingLookupTransactionProcess(sessionIdentifier,
				provider,
				processTracker,
				accessoryParameters,
				accessoryModule,
				registrationService,
				transactionProcessParameters,
				listener,
				this,
				new DefaultLocalizationPromptResolver(LocalizationServer.getInstance()),
				new AccessoryPaymentDelegate(new PaymentTextDisplayerHelperCommon()),
				delayConfig);
	}

	/**
	 * Four checks run in order and the first failure throws. The workflow must be POS, the type
	 * CHARGE, the charge not tip-adjustable, and auto-capture on. Calling equals on the constant
	 * turns a null workflow or type into PARAMETER_INVALID instead of a NullPointerException.
	 */
	public StartableTransactionProcess createOfflineStartProcess(TransactionParameters transactionParameters,
	                                                             AccessoryParameters accessoryParameters,
	                                                             TransactionProcessParameters processParameters,
	                                                             TransactionProcessListener listener) {
		if (!TransactionWorkflowType.POS.equals(transactionParameters.getWorkflow())) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					String.format("Cannot create an offline start process for workflow %s. The workflow can only be POS.",
							transactionParameters.getWorkflow())));
		}
		if (!TransactionParameters.Type.CHARGE.equals(transactionParameters.getParametersType())) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					String.format("Cannot create an offline start process for parameters type %s. The parameters type can only be CHARGE.",
							transactionParameters.getParametersType())));
		}
		if (transactionParameters.isTipAdjustable()) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					"Cannot create an offline start process. Tip adjustable charge transactions are not supported in offline mode."));
		}
		// For example, a POS CHARGE with auto-capture off is a pre-authorization and is rejected
		// here.
		if (!transactionParameters.isAutoCapture()) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					"Cannot create an offline start process. Pre-Authorization is not supported in offline transactions."));
		}
		return newTransactionProcess(TransactionMode.OFFLINE, transactionParameters, accessoryParameters, processParameters, listener, null, null);
	}

	/**
	 * Only a POS REFUND that references an earlier transaction can be amended offline.
	 */
	public StartableTransactionProcess createOfflineAmendmentProcess(TransactionParameters transactionParameters,
	                                                                 BasicTransactionProcessListener listener) {
		if (!TransactionWorkflowType.POS.equals(transactionParameters.getWorkflow())) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					String.format("Cannot create an offline amendment process for workflow %s. The workflow can only be POS.",
							transactionParameters.getWorkflow())));
		}
		if (!TransactionParameters.Type.REFUND.equals(transactionParameters.getParametersType())) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
					String.format("Cannot create an offline amendment process with parameters type %s. The parameters type can only be REFUND.",
							transactionParameters.getParametersType())));
		}
		// Unlike createProcessForParameters, an empty reference is treated like a missing one and
		// throws.
		if (transactionParameters.getReferencedTransactionIdentifier() == null ||
				transactionParameters.getReferencedTransactionIdentifier().length() == 0) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Standalone refunds are not supported for offline transactions. "
					+ "You need to pass a referenced transaction ID."));
		}
		// The referenced refund is built in OFFLINE mode, without an accessory.
		return new RefundTransactionProcess(provider,
				TransactionMode.OFFLINE,
				processTracker,
				transactionParameters,
				listener,
				this.profiler);
	}
}
