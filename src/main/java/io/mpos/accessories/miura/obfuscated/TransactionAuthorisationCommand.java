/*
 * Builds the command that starts a transaction on the reader. The constructor validates and stores
 * the amount, currency, date, entry mode and flags. buildCommand then adds the matching TLVs to
 * one template in a fixed order. It chooses the second byte passed to createCommand from the entry
 * mode and the last byte from secondFlag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTerminalCapabilities;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class TransactionAuthorisationCommand extends MiuraCommand {

	private boolean refund = false;
	private boolean withExtraData = false;
	private boolean selectionEnabled = false;
	private boolean hasCurrency = false;
	/**
	 * Defaults to the time of construction; the constructor replaces it only when a non-null date
	 * is passed.
	 */
	private Date date = new Date();
	/**
	 * The constructor overwrites this default with whatever is passed. If that is null, neither
	 * the chip branch nor the NFC branch in buildCommand runs.
	 */
	private CardEntryMode entryMode = CardEntryMode.ICC;
	private String amount;
	private String currencyCode;
	private String currencyExponent;
	private String terminalId;
	private boolean offlineOnly;
	private final boolean secondFlag;


	/**
	 * Throws IllegalArgumentException for a null amount, or when only one of currencyCode and
	 * currencyExponent is given. When both are null, no currency TLVs are sent.
	 */
	public TransactionAuthorisationCommand(
			String amount,
			boolean refund,
			String currencyCode,
			String currencyExponent,
			Date date,
			boolean withExtraData,
			boolean selectionEnabled,
			String terminalId,
			CardEntryMode entryMode,
			boolean offlineOnly,
			boolean secondFlag
	) {
		if (amount == null) {
			throw new IllegalArgumentException("The amount must not be 'null'");
		}
		if (currencyCode != null && currencyExponent == null) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		}
		if (currencyCode == null && currencyExponent != null) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		}

		this.amount = amount;
		this.refund = refund;
		this.withExtraData = withExtraData;
		this.selectionEnabled = selectionEnabled;
		if (currencyCode != null && currencyExponent != null) {
			this.hasCurrency = true;
			this.currencyCode = currencyCode;
			this.currencyExponent = currencyExponent;
		}
		if (date != null) {
			this.date = date;
		}
		this.entryMode = entryMode;
		this.terminalId = terminalId;
		this.offlineOnly = offlineOnly;
		this.secondFlag = secondFlag;
	}

	@Override
	public final ApduCommand buildCommand() {
		// Item order is amount, date, time, debit mode, then the chip-only items, then transaction
		// type, currency, terminal id and offline capabilities.
		final ConstructedTlv mpiVipaTlvCommand = new TagMpiVipaTemplateCommand();

		TagAmountAuthorized amt = TagAmountAuthorized.create(this.amount);
		mpiVipaTlvCommand.addItem(amt);

		// Date and time are both taken from the same stored Date, so they always describe one
		// instant.
		TagTransactionDate txDate = TagTransactionDate.create(this.date);
		mpiVipaTlvCommand.addItem(txDate);

		TagTransactionTime txTime = TagTransactionTime.create(this.date);
		mpiVipaTlvCommand.addItem(txTime);

		// Common debit mode is always sent, set to enabled.
		CommonDebitModeTlv debitMode = CommonDebitModeTlv.fromValue(CommonDebitModeTlv.ENABLED_VALUE);
		mpiVipaTlvCommand.addItem(debitMode);

		// The selection request and, when withExtraData is set, the MiuraTrmState item are added
		// only for chip entry; NFC commands carry neither.
		if (this.entryMode == CardEntryMode.ICC) {
			ApplicationSelectionRequestTlv selectionRequest;
			if (this.selectionEnabled) {
				selectionRequest = ApplicationSelectionRequestTlv.enableRequest();
			} else {
				selectionRequest = ApplicationSelectionRequestTlv.disableRequest();
			}
			mpiVipaTlvCommand.addItem(selectionRequest);

			if (this.withExtraData) {
				mpiVipaTlvCommand.addItem(MiuraTrmState.create());
			}
		}

		// The transaction type is the two-digit string 20 for a refund and 00 otherwise.
		String txTypeValue = refund ? "20" : "00";
		TagTransactionType transactionType = TagTransactionType.create(txTypeValue);
		mpiVipaTlvCommand.addItem(transactionType);

		// hasCurrency is true only when the constructor received both currency values, so code and
		// exponent are always added together.
		if (hasCurrency) {
			TagTransactionCurrencyCode txCurrencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
			TagTransactionCurrencyExponent txCurrencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
			mpiVipaTlvCommand.addItem(txCurrencyCode);
			mpiVipaTlvCommand.addItem(txCurrencyExponent);
		}

		// Chip entry and a null entry mode keep 0xd1; only NFC switches this to 0xc1.
		byte instructionParameter = (byte)0xd1;
		if (this.entryMode == CardEntryMode.NFC)
		{
			instructionParameter = (byte)0xc1;
		}

		if (this.terminalId != null)
		{
			TagTerminalIdentification terminalId = TagTerminalIdentification.create(this.terminalId);
			mpiVipaTlvCommand.addItem(terminalId);
		}

		// Offline-only mode adds terminal capabilities created for an offline transaction.
		if (this.offlineOnly)
		{
			final TagTerminalCapabilities terminalCapabilities = TagTerminalCapabilities.createForOfflineTransaction();
			mpiVipaTlvCommand.addItem(terminalCapabilities);
		}

		final byte[] serializedCommand = mpiVipaTlvCommand.serialize();

		// The last byte passed is 2 when secondFlag is set and 0 otherwise.
		return createCommand(
				(byte) 0xde,
				instructionParameter,
				(byte) 0x00,
				secondFlag ? (byte) 2 : (byte) 0,
				serializedCommand);
	}

	public enum CardEntryMode {

		NFC,
		ICC

	}

}
