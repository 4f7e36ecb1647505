/*
 * Interprets a reply whose root must be the decision-required template and exposes its child
 * items. It uses the same template tag as the AID selection reply but lists it alone, so only the
 * root tag is checked.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;

public class MiuraResponseTransactionTRMStage extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionTRMStage(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        // requireTlv throws when the template is absent, so construction fails instead of leaving
        // items unset.
        this.items = ((ConstructedTlv) this.requireTlv(TagMpiVipaTemplateDecisionRequired.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionTRMStage wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionTRMStage(response);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{TagMpiVipaTemplateDecisionRequired.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getTemplateItems() {
        return this.items;
    }
}
