/*
 * Interprets a reply whose root must be the transaction-approved template, checked by validate
 * through getExpectedTags, and exposes that template's child items to callers.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;

import java.util.ArrayList;

public class MiuraResponseTransactionApproved extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionApproved(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        // requireTlv throws when the template is absent, so construction fails instead of leaving
        // items unset.
        this.items = ((ConstructedTlv) this.requireTlv(TagMpiVipaTemplateTransactionApproved.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionApproved wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionApproved(response);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{TagMpiVipaTemplateTransactionApproved.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getTemplateItems() {
        return this.items;
    }
}
