/*
 * Drives one card transaction as a chain of asynchronous steps. It connects to the accessory and
 * checks it for updates. It then either registers a new transaction and executes it, or executes a
 * transaction supplied up front, and finally disconnects and completes. Each step is attached
 * before it is started and detached first thing in its result callback, and that callback picks
 * the next step, so control moves from callback to callback rather than back through start. A
 * ProcessContext holds the transaction type, transaction and connected accessory shared by the
 * steps, while a TransactionProcessStateManager holds the reported details and notifies the
 * listener. The handled aborted, failed and successful outcomes all lead to completeProcess, which
 * clears the context.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

public class CardTransactionProcess extends AbstractProcessStep {

	/**
	 * Simple class name, passed as the process name to both the base class and the state manager.
	 */
	private static String processName = CardTransactionProcess.class.getSimpleName();

	private final ProcessTracker processTracker;
	private final Profiler profiler;
	private final ConnectToAccessoryStep accessoryConnector;
	private final UpdateAccessoryStep updateChecker;
	/**
	 * Null when the process is built from an existing transaction; it only runs when the context
	 * still holds no transaction after the update check.
	 */
	private final RegisterTransactionStep paymentStep;
	private final ExecuteTransactionStep approvalStep;
	private final DisconnectFromAccessoryStep disconnectStep;
	private final AbortTransactionStep abortStep;

	/**
	 * Mutable context read and written by the step callbacks; it is cleared in reset once the
	 * process completes.
	 */
	private final ProcessContext transactionState;
	private final TransactionProcessStateManager detailsHolder;

	/**
	 * Builds a process for a transaction that already exists. The transaction goes into the
	 * context and the state manager up front, so routeAfterUpdate goes straight to execution and
	 * registration is never needed. The cast means a Transaction that is not a DefaultTransaction
	 * throws ClassCastException here.
	 */
	CardTransactionProcess(ProcessTracker processTracker,
								   ConnectToAccessoryStep accessoryConnector,
								   UpdateAccessoryStep updateChecker,
								   ExecuteTransactionStep approvalStep,
								   DisconnectFromAccessoryStep disconnectStep,
								   AbortTransactionStep abortStep,
								   Transaction importTransaction,
								   StepContext stepContext,
								   EventDispatcher eventDispatcher,
								   TransactionProcessListener listener,
								   Profiler profiler) {
		super(processName);

		this.detailsHolder = new TransactionProcessStateManager(processName, this, eventDispatcher, listener);
		this.transactionState = new ProcessContext();

		this.processTracker = processTracker;
		this.profiler = profiler;
		this.accessoryConnector = accessoryConnector;
		this.updateChecker = updateChecker;
		this.paymentStep = null;
		this.approvalStep = approvalStep;
		this.disconnectStep = disconnectStep;
		this.abortStep = abortStep;

		transactionState.setTransactionType(importTransaction.getType());
		transactionState.setTransaction((DefaultTransaction) importTransaction);
		// Done before any step runs, so steps sharing this context report through the same state
		// manager that the listener observes.
		stepContext.setProcessor(detailsHolder);

		// Reports INITIALIZED for the transaction type while still in the constructor, before
		// start is called.
		detailsHolder.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionState.getTransactionType());
		detailsHolder.setTransaction(importTransaction);
	}

	/**
	 * Builds a process for a new transaction of the given type. The context holds no transaction,
	 * so after the update check routeAfterUpdate runs the registration step first.
	 */
	CardTransactionProcess(ProcessTracker processTracker,
								   ConnectToAccessoryStep accessoryConnector,
								   UpdateAccessoryStep updateChecker,
								   RegisterTransactionStep paymentStep,
								   ExecuteTransactionStep approvalStep,
								   DisconnectFromAccessoryStep disconnectStep,
								   AbortTransactionStep abortStep,
								   TransactionType type,
								   StepContext stepContext,
								   EventDispatcher eventDispatcher,
								   TransactionProcessListener listener,
								   Profiler profiler) {
		super(processName);

		this.detailsHolder = new TransactionProcessStateManager(processName, this, eventDispatcher, listener);
		this.transactionState = new ProcessContext();

		this.processTracker = processTracker;
		this.profiler = profiler;
		this.accessoryConnector = accessoryConnector;
		this.updateChecker = updateChecker;
		this.paymentStep = paymentStep;
		this.approvalStep = approvalStep;
		this.disconnectStep = disconnectStep;
		this.abortStep = abortStep;

		transactionState.setTransactionType(type);

		stepContext.setProcessor(detailsHolder);

		detailsHolder.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionState.getTransactionType());
	}

	/*
	 *
	 * creation
	 *
	 */

	public static CardTransactionProcess create(ProcessTracker  _statusInformer,
												ConnectToAccessoryStep  _accessoryConnector,
												UpdateAccessoryStep _updateChecker,
												ExecuteTransactionStep _approvalStep,
												DisconnectFromAccessoryStep _disconnectStep,
												AbortTransactionStep abortStep,
												Transaction _importTransaction,
												StepContext _stepContext, EventDispatcher eventDispatcher,
												TransactionProcessListener _transactionProcessListener,
												Profiler _profiler) {
		// Uses the constructor for an existing transaction, which takes no registration step.
		return new CardTransactionProcess( _statusInformer, _accessoryConnector, _updateChecker, _approvalStep, _disconnectStep, abortStep, _importTransaction, _stepContext, eventDispatcher, _transactionProcessListener, _profiler);
	}

	public static CardTransactionProcess create(ProcessTracker _statusInformer,
																ConnectToAccessoryStep  _accessoryConnector,
																UpdateAccessoryStep _updateChecker,
																RegisterTransactionStep _paymentStep,
																ExecuteTransactionStep _approvalStep,
																DisconnectFromAccessoryStep _disconnectStep,
																AbortTransactionStep abortStep,
																TransactionType type,
																StepContext _stepContext, EventDispatcher eventDispatcher,
																TransactionProcessListener _transactionProcessListener,
																Profiler _profiler) {
		return new CardTransactionProcess( _statusInformer, _accessoryConnector, _updateChecker, _paymentStep, _approvalStep,_disconnectStep, abortStep, type, _stepContext, eventDispatcher, _transactionProcessListener, _profiler);
	}

	/*
	 *
	 * result callbacks
	 *
	 */

	private void onAbortResult(AbortTransactionStep.AbortResult result) {
		// Detaches the finished step before acting on its result, as each result callback does,
		// before the next step is chosen.
		detachStep();
		
		switch (result.getState()) {
		case FAILED:
		case SUCCESS:
			// ignore the result, the process will disconnect and tell its
			// result asynchronously.
			abortProcess();
			break;
		default:
			// Any other state is treated as an internal inconsistency and thrown from inside the
			// callback.
			throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Invalid state return by abort process step");
		}
	}

	private void onRegisterResult(RegisterTransactionStep.RegisterTransactionResult result) {
		detachStep();
		
		switch (result.getState()) {
		case ABORTED:
			// With no registered transaction there is nothing to abort remotely, so the process is
			// aborted directly. Otherwise the registered transaction goes through the abort step
			// first, with the merchant as the reason.
			if (result.getTransaction() == null) {
				abortProcess();
			} else {
				abortTransaction(result.getTransaction(), AbortReason.MERCHANT_ABORTED);
			}
			break;
		case FAILED:
			onTransactionFailed(result.getTransaction(), result.getError());
			break;
		case SUCCESS:
			// Stored in both places before the approval step, which reads the transaction from the
			// context.
			transactionState.setTransaction(result.getTransaction());
			detailsHolder.setTransaction(result.getTransaction());
			detailsHolder.dispatchRegisteredEvent();

			// Replaces the new transaction's payment details with a fresh set marked as the gift
			// card workflow before execution starts.
			setGiftCardWorkflow();

			runApprovalStep();
			break;
		default:
			break;
		}
	}

	/**
	 * Records the error and then disconnects, so completion happens only after the disconnect. An
	 * INCONCLUSIVE transaction status sets the flag passed to updateWithError, and the failed
	 * transaction replaces the one in the context so completeProcess reports it. With a null
	 * transaction the flag is false and the context keeps its previous transaction.
	 */
	private void onTransactionFailed(Transaction transaction, MposError error) {
		log.debugCall("transactionFailed", transaction, error);

		if (transaction != null) {
			detailsHolder.updateWithError(error, transaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionState.getTransactionType());
			transactionState.setTransaction((DefaultTransaction) transaction);
		} else {
			detailsHolder.updateWithError(error, false, this.transactionState.getTransactionType());
		}

		disconnectFromAccessory();
	}

	/**
	 * The abort step's result arrives in onAbortResult, which aborts the process whether the
	 * remote abort succeeded or failed.
	 */
	private void abortTransaction(Transaction transaction, AbortReason abortReason) {
		attachStep(abortStep);
		abortStep.abort(transaction, abortReason, CardTransactionProcess.this::onAbortResult);
	}

	/**
	 * On ABORTED the returned transaction is stored before aborting so that completion reports it.
	 * On SUCCESS nothing is stored here, so completion uses the transaction already in the
	 * context.
	 */
	private void onApprovalResult(ExecuteTransactionStep.ExecuteTransactionResult result) {
		detachStep();

		switch (result.getState()) {
		case ABORTED:
			transactionState.setTransaction((DefaultTransaction) result.getTransaction());
			detailsHolder.setTransaction(result.getTransaction());
			abortProcess();
			break;
		case FAILED:
			onTransactionFailed(result.getTransaction(), result.getError());
			break;
		case SUCCESS:
			disconnectFromAccessory();
			break;
		default:
			break;
		}
	}

	/**
	 * The disconnect outcome is not inspected; success and failure both complete the process.
	 */
	private void onDisconnectResult(DisconnectFromAccessoryStep.DisconnectResult result) {
		detachStep();
		
		completeProcess();
	}

	/**
	 * A failed update records the error and still disconnects, because the accessory is connected
	 * at this point. A successful update routes on to registration or execution.
	 */
	private void onUpdateResult(AccessoryStepResult result) {
		detachStep();
		
		switch (result.getState()) {
		case FAILED:
			log.debug(String.format("accessory update failed '%s'", result.getError()));
			detailsHolder.updateWithError(result.getError(), false, transactionState.getTransactionType());
			disconnectFromAccessory();
			break;
		case SUCCESS:
			log.debug("accessory update succeeded.");
			routeAfterUpdate();
			break;
		case ABORTED:
			log.debug("accessory update aborted.");
			abortProcess();
			break;
		default:
			break;
		}
	}

	/**
	 * A failed connect completes directly without a disconnect step. An aborted connect goes
	 * through abortProcess, whose disconnect finds no stored accessory from this run and
	 * completes. On success the accessory is kept in the context for the update, execution and
	 * disconnect steps.
	 */
	private void onConnectResult(AccessoryStepResult connectResult) {
		detachStep();

		switch (connectResult.getState()) {
		case ABORTED:
			log.debug("accessory connect aborted");
			abortProcess();
			break;
		case FAILED:
			log.debug(String.format("accessory connect failed '%s'", connectResult.getError()));
			detailsHolder.updateWithError(connectResult.getError(), false, transactionState.getTransactionType());
			completeProcess();
			break;
		case SUCCESS:
			log.debug("accessory connect success");
			transactionState.setAccessory(connectResult.getAccessory());
			checkForUpdates();
			break;
		default:
			break;

		}
	}

	/*
	 *
	 * process handling
	 *
	 */

	private void connectToAccessory() {
		log.debug("connectToAccessory");
		attachStep(accessoryConnector);
		// The result arrives in onConnectResult, which chooses between the update check, an abort
		// and completion.
		accessoryConnector.start(transactionState.getTransactionType(), CardTransactionProcess.this::onConnectResult);
	}

	private void checkForUpdates() {
		log.debug("checkForAccessoryUpdates");
		attachStep(updateChecker);
		updateChecker.start(transactionState.getTransactionType(), transactionState.getAccessory(), CardTransactionProcess.this::onUpdateResult);
	}

	/**
	 * A null transaction means the process was built with only a type, so the transaction must be
	 * registered first. For example, the constructor taking an existing transaction set it
	 * already, so this goes to runApprovalStep.
	 */
	private void routeAfterUpdate() {
		if (transactionState.getTransaction() == null) {
			runPaymentStep();
		} else {
			runApprovalStep();
		}
	}

	private void runPaymentStep() {
		attachStep(paymentStep);
		paymentStep.start(CardTransactionProcess.this::onRegisterResult);
	}
	
	private void runApprovalStep() {
		attachStep(approvalStep);
		// Reads both the transaction and the accessory from the context, so registration or import
		// and a successful connect must have stored them.
		approvalStep.start(transactionState.getTransaction(), transactionState.getAccessory(), CardTransactionProcess.this::onApprovalResult);
	}

	/**
	 * Without a stored accessory there is nothing to disconnect, so completion runs at once
	 * instead of waiting for the disconnect step's callback.
	 */
	private void disconnectFromAccessory() {
		if (getAccessory() == null) {
			completeProcess();
			return;
		}
		
		attachStep(disconnectStep);
		disconnectStep.start(getAccessory(), CardTransactionProcess.this::onDisconnectResult);
	}

	private void setGiftCardWorkflow() {
		DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
		paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
		transactionState.getTransaction().setPaymentDetails(paymentDetails);
	}

	/**
	 * Marks the details ABORTED before disconnecting. If no error was recorded, completeProcess
	 * then takes its non-APPROVED branch and passes no status code.
	 */
	private void abortProcess() {
		detailsHolder.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
		disconnectFromAccessory();
	}

	/**
	 * Finalises the details, closes the profiler measurement, clears the ongoing flag, notifies
	 * the listener and resets. When no error was recorded, an APPROVED result gets a single prompt
	 * argument, the formatted amount. Any other state gets a prompt chosen by the transaction
	 * type, with the serialized status code added only for DECLINED.
	 */
	private void completeProcess() {
		Transaction transaction = this.transactionState.getTransaction();

		if (!detailsHolder.hasError()) {
			if (detailsHolder.getDetails().getState() == TransactionProcessDetailsState.APPROVED) {
				// Defaults to the transaction's own amount and currency; the gift card types below
				// override them with gift card values.
				BigDecimal amount = transaction.getAmount();
				Currency currency = transaction.getCurrency();
				switch (transaction.getType()) {
					// A CASHOUT shows the gift card's previous balance rather than the cashed-out
					// amount.
					case CASHOUT:
						amount = transaction.getGiftCardDetails().getPreviousBalance();
						currency = transaction.getGiftCardDetails().getCurrency();
						break;
					case CHARGE:
						// fall through
					case BALANCE_INQUIRY:
						// A partial approval shows the approved transaction amount, and otherwise
						// the current gift card balance is shown; both use the gift card's
						// currency. For example, a partially approved CHARGE shows its amount,
						// while a fully approved one shows the current balance.
						if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
							amount = transaction.getAmount();
						} else {
							amount = transaction.getGiftCardDetails().getCurrentBalance();
						}
						currency = transaction.getGiftCardDetails().getCurrency();
						break;
					// Other types keep the transaction's amount and currency.
					default:
						break;
				}
				CurrencyWrapper wrapper = new CurrencyWrapper(currency);
				String formattedAmount = wrapper.formatAmountAndCurrency(amount);
				String[] arguments = new String[]{ formattedAmount };
				detailsHolder.updatePromptArguments(arguments);
			} else {
				String statusCode = null;
				if (detailsHolder.getDetails().getState() == TransactionProcessDetailsState.DECLINED) {
					statusCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());
				}
				detailsHolder.updatePromptForType(transactionState.getTransactionType(), statusCode);
			}
		}

		// Ends and persists the measurement that start began, whatever the outcome.
		String message = profiler.createTransactionMessage("completed", transaction);
		profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, message);
		profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

		// Pairs with setting the flag to true in start.
		processTracker.setCardProcessOngoing(false);
		detailsHolder.dispatchCompletedEvent();

		// Reset comes last because the prompt and the profiler message above still read the
		// context's transaction.
		reset();
	}

	@Override
	protected void reset() {
		// Clears the shared context before the base class reset runs.
		transactionState.clear();
		super.reset();
	}

	/**
	 * The selection and verification callbacks below do nothing in this process.
	 */
	@Override
	public void continueCheckingSavingsSelectionWithChecking() {
	}

	@Override
	public void continueCheckingSavingsSelectionWithSavings() {
	}

	@Override
	public void continueCreditDebitSelectionWithCredit() {
	}

	@Override
	public void continueCreditDebitSelectionWithDebit() {
	}

	@Override
	public void continueDccSelectionWithConvertedAmount() {
	}

	@Override
	public void continueDccSelectionWithOriginalAmount() {
	}

	@Override
	public void continueWithCustomerIdentityVerified(boolean accepted) {
	}

	@Override
	public void continueWithCustomerSignature(byte[] signatureImage, boolean accepted) {
	}

	@Override
	public void continueWithCustomerSignatureOnReceipt() {
	}

	@Override
	public void continueWithSelectedApplication(ApplicationInformation application) {
	}

	@Override
	public Accessory getAccessory() {
		return transactionState.getAccessory();
	}

	@Override
	public TransactionProcessDetails getDetails() {
		return detailsHolder.getDetails();
	}

	@Override
	public Transaction getTransaction() {
		return transactionState.getTransaction();
	}

	@Override
	public void removeTransactionProcessListener() {
		// Detaching the listener from the state manager means later details changes are not
		// reported to it.
		detailsHolder.setListener(null);
	}

	@Override
	public void setTransactionProcessListener(TransactionProcessListener listener) {
		detailsHolder.setListener(listener);
	}

	@Override
	public synchronized void start() {
		String message = "Starting process with transaction type " + transactionState.getTransactionType();
		super.start();

		// Resets the profiler for an online transaction and opens the measurement that
		// completeProcess ends.
		profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.ONLINE);

		String messageBegin = "starting transaction using process " + getClass().getSimpleName();
		profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, messageBegin);

		// Stays true until completeProcess clears it.
		processTracker.setCardProcessOngoing(true);

		// Only begins the chain; everything after connecting proceeds from the connect step's
		// callback.
		connectToAccessory();
	}

}
