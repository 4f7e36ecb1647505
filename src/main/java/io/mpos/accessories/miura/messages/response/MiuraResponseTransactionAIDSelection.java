/*
 * Interprets a reply that offers applications for selection: after the base validation it pairs
 * each application identifier with a label and stores the pairs in aidLabels. The expected tags
 * make validate require that the decision-required template holds at least one application
 * identifier.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiuraResponseTransactionAIDSelection extends MiuraResponse {

    private final Map<byte[], String> aidLabels = new HashMap<>();

    private MiuraResponseTransactionAIDSelection(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        ArrayList<TlvObject> aids = this.findAllTlvs(TagApplicationIdentifier.TAG_BYTES);
        ArrayList<TlvObject> labels = this.findAllTlvs(TagApplicationLabelISOLatin1.TAG_BYTES);
        // Identifiers and labels are matched by their position in the pre-order search, so the
        // counts must agree; with two AIDs and one label, construction fails.
        if (aids.size() != labels.size()) {
            throw new MiuraResponseException(this, "Number of AIDs (" + aids.size() + ") does not match the number of labels (" + labels.size() + ")");
        } else {
            for (int i = 0; i < aids.size(); ++i) {
                TagApplicationIdentifier aid = TagApplicationIdentifier.wrap((PrimitiveTlv) aids.get(i));
                TagApplicationLabelISOLatin1 label = TagApplicationLabelISOLatin1.wrap((PrimitiveTlv) labels.get(i));
                this.aidLabels.put(aid.getValue(), label.getValueAsString());
            }

        }
    }

    public static MiuraResponseTransactionAIDSelection wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionAIDSelection(response);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Two entries select the template check in validate rather than the single root-tag match.
        return new byte[][]{TagMpiVipaTemplateDecisionRequired.TAG_BYTES, TagApplicationIdentifier.TAG_BYTES};
    }
}
