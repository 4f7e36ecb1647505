/*
 * Builds the command that hands the issuer's answer back to the reader: a decision flag plus
 * whichever issuer fields were supplied. All values are fixed at construction. buildCommand packs
 * them into one template TLV and passes its serialized bytes to the inherited createCommand.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaDecision;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.ArrayList;
import java.util.List;

public final class IssuerResponseCommand extends MiuraCommand {

	private boolean decision;
	private TagAuthorisationResponseCode authorisationResponseCode;
	private TagIssuerScriptTemplate1 issuerScriptTemplate1;
	private TagIssuerScriptTemplate2 issuerScriptTemplate2;
	private TagIssuerAuthenticationData issuerAuthenticationData;

	/**
	 * Any of the four issuer TLVs may be null; a null one is simply left out of the command.
	 */
	public IssuerResponseCommand(
		boolean decision,
		TagAuthorisationResponseCode authorisationResponseCode,
		TagIssuerScriptTemplate1 issuerScriptTemplate1,
		TagIssuerScriptTemplate2 issuerScriptTemplate2,
		TagIssuerAuthenticationData issuerAuthenticationData
	) {
		this.decision = decision;
		this.authorisationResponseCode = authorisationResponseCode;
		this.issuerScriptTemplate1 = issuerScriptTemplate1;
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	@Override
	public final ApduCommand buildCommand() {

		// Payload order is fixed: the decision always comes first, then the response code, script
		// templates 1 and 2, and the authentication data, each only when present.
		List<TlvObject> tlvList = new ArrayList<>();

		tlvList.add(new TagMpiVipaDecision(this.decision));

		if (this.authorisationResponseCode != null)
		{
			tlvList.add(this.authorisationResponseCode);
		}

		if (this.issuerScriptTemplate1 != null)
		{
			tlvList.add(this.issuerScriptTemplate1);
		}

		if (this.issuerScriptTemplate2 != null)
		{
			tlvList.add(this.issuerScriptTemplate2);
		}

		if (this.issuerAuthenticationData != null)
		{
			tlvList.add(this.issuerAuthenticationData);
		}

		// The four fixed bytes and the serialized template go to createCommand. For example, a
		// decision sent with only a response code yields a template holding exactly two TLVs.
		return createCommand(
			(byte) 0xde,
			(byte) 0xd2,
			(byte) 0x00,
			(byte) 0x00,
			new TagMpiVipaTemplateCommand(tlvList.toArray(new TlvObject[tlvList.size()])).serialize()
		);

	}
}
