/*
 * Builds a command that sends the amount, application label, masked track data and currency to the
 * reader in one template TLV. Fields are fixed at construction. buildCommand adds them in a fixed
 * order, picks one of two masked track wrappers based on alternateEncoding, and passes the
 * serialized template to createCommand.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class TransactionDataCommand extends MiuraCommand {

	private String amount;
	private String currencyCode;
	private String currencyExponent;
	private boolean sendFlag;
	private String applicationLabel;
	private byte[] cardData;
	private boolean alternateEncoding;

	/**
	 * Unlike TransactionAuthorisationCommand, nothing is checked here, and buildCommand uses every
	 * field unconditionally.
	 */
	public TransactionDataCommand(
			String amount,
			String currencyCode,
			String currencyExponent,
			boolean sendFlag,
			String applicationLabel,
			byte[] cardData,
			boolean alternateEncoding
	) {

		this.amount = amount;
		this.currencyCode = currencyCode;
		this.currencyExponent = currencyExponent;
		this.sendFlag = sendFlag;
		this.applicationLabel = applicationLabel;
		this.cardData = cardData;
		this.alternateEncoding = alternateEncoding;
	}

	@Override
	protected final ApduCommand buildCommand() {

		final ConstructedTlv mpiVipaTlvCommand = new TagMpiVipaTemplateCommand();

		TagAmountAuthorized amountAtuhorized = TagAmountAuthorized.create(this.amount);
		mpiVipaTlvCommand.addItem(amountAtuhorized);

		// The label is converted to ISO Latin-1 before it is wrapped.
		TagApplicationLabelISOLatin1 applicationLabel = TagApplicationLabelISOLatin1.create(EnDecodeHelper.toISOLatin1(this.applicationLabel));
		mpiVipaTlvCommand.addItem(applicationLabel);

		TlvObject maskedTrack2EquivalentData;
		// alternateEncoding selects MaskedTrack2EquivalentTlv, otherwise MaskedTrack2Tlv; both are
		// built from the same card bytes.
		if (alternateEncoding) {
			maskedTrack2EquivalentData = MaskedTrack2EquivalentTlv.ofBytes(this.cardData);
		} else {
			maskedTrack2EquivalentData = MaskedTrack2Tlv.ofBytes(this.cardData);
		}
		mpiVipaTlvCommand.addItem(maskedTrack2EquivalentData);

		TagTransactionCurrencyCode transactionCurrencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
		mpiVipaTlvCommand.addItem(transactionCurrencyCode);

		TagTransactionCurrencyExponent transactionCurrencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
		mpiVipaTlvCommand.addItem(transactionCurrencyExponent);

		final byte[] serializedCommand = mpiVipaTlvCommand.serialize();

		// The third byte is fixed at 0x01. The fourth is 0x01 when sendFlag is set and 0x00
		// otherwise.
		return createCommand(
				(byte) 0xde,
				(byte) 0xd6,
				(byte) 0x01,
				this.sendFlag ? (byte) 0x01 : (byte) 0x00,
				serializedCommand);
	}

}
