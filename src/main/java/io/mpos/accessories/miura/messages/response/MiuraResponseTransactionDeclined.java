/*
 * Interprets a reply whose root must be the transaction-declined template, checked by validate
 * through getExpectedTags, and exposes that template's child items to callers.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;

import java.util.ArrayList;

public class MiuraResponseTransactionDeclined extends MiuraResponse {

    private ArrayList<TlvObject> items = null;

    private MiuraResponseTransactionDeclined(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        // requireTlv throws when the template is absent, so construction fails instead of leaving
        // items unset.
        this.items = ((ConstructedTlv) this.requireTlv(TagMpiVipaTemplateTransactionDeclined.TAG_BYTES)).getItems();
    }

    public static MiuraResponseTransactionDeclined wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseTransactionDeclined(response);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{TagMpiVipaTemplateTransactionDeclined.TAG_BYTES};
    }

    public final ArrayList<TlvObject> getTemplateItems() {
        return this.items;
    }
}
