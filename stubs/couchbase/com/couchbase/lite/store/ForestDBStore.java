/*
 * Stand-in for com.couchbase.lite.store.ForestDBStore, the ForestDB storage engine of Couchbase Lite
 * 1.4 (artifact couchbase-lite-android-forestdb), which Database loads by name for the storage type
 * "ForestDB" and which is a native library not served by the project's registries. This store keeps
 * one current revision per document (no revision tree, no attachments, no replication), in memory
 * and in the file "store.json" in the database folder, so a database reopened later finds its
 * documents again. Views are indexed by ForestDBViewStore.
 */
package com.couchbase.lite.store;

import com.couchbase.lite.BlobKey;
import com.couchbase.lite.ChangesOptions;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.Manager;
import com.couchbase.lite.QueryOptions;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.RevisionList;
import com.couchbase.lite.Status;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ForestDBStore implements Store {

    private static final String FILE_NAME = "store.json";

    /** The stored state of one document: its current revision. */
    public static final class Doc {
        public String revID;
        public boolean deleted;
        public long sequence;
        public String json;
    }

    /** The whole store as written to its file. */
    public static final class State {
        public long lastSequence;
        public Map<String, String> info = new HashMap<>();
        public Map<String, Doc> docs = new TreeMap<>();
        public Map<String, Doc> localDocs = new TreeMap<>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final File file;
    private StoreDelegate delegate;
    private State state = new State();
    private final Map<String, ForestDBViewStore> views = new LinkedHashMap<>();
    /**
     * Only stored and returned here, with no effect on which revisions are kept, unlike Couchbase
     * Lite, where this depth limits how far revision trees are pruned.
     */
    private int maxRevTreeDepth;
    private boolean autoCompact;
    private int transactionLevel;

    public ForestDBStore(String directory, Manager manager, StoreDelegate delegate) {
        this.file = new File(directory, FILE_NAME);
        this.delegate = delegate;
    }

    // --- life cycle -------------------------------------------------------------------------

    @Override
    public boolean databaseExists(String directory) {
        return new File(directory, FILE_NAME).exists();
    }

    @Override
    public synchronized void open() throws CouchbaseLiteException {
        if (file.exists()) {
            try {
                state = mapper.readValue(file, State.class);
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot read " + file, e, Status.CORRUPT_ERROR);
            }
        } else {
            state = new State();
            save();
        }
    }

    @Override
    public synchronized void close() {
        for (ForestDBViewStore view : views.values()) {
            view.close();
        }
        views.clear();
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            mapper.writeValue(file, state);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    @Override
    public void setDelegate(StoreDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public StoreDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void setMaxRevTreeDepth(int depth) {
        maxRevTreeDepth = depth;
    }

    @Override
    public int getMaxRevTreeDepth() {
        return maxRevTreeDepth;
    }

    @Override
    public void setAutoCompact(boolean value) {
        autoCompact = value;
    }

    @Override
    public boolean getAutoCompact() {
        return autoCompact;
    }

    @Override
    public synchronized long setInfo(String key, String info) {
        state.info.put(key, info);
        save();
        return Status.OK;
    }

    @Override
    public synchronized String getInfo(String key) {
        return state.info.get(key);
    }

    @Override
    public synchronized int getDocumentCount() {
        int count = 0;
        for (Doc doc : state.docs.values()) {
            if (!doc.deleted) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized long getLastSequence() {
        return state.lastSequence;
    }

    @Override
    public synchronized boolean inTransaction() {
        return transactionLevel > 0;
    }

    @Override
    public void compact() {
        // Only current revisions are kept: there is nothing to compact.
    }

    @Override
    public boolean runInTransaction(TransactionalTask task) {
        boolean commit = false;
        synchronized (this) {
            transactionLevel++;
        }
        try {
            commit = task.run();
        } finally {
            synchronized (this) {
                transactionLevel--;
            }
            if (delegate != null && !inTransaction()) {
                delegate.storageExitedTransaction(commit);
            }
        }
        return commit;
    }

    // --- documents --------------------------------------------------------------------------

    /** The revision of a stored document, with its body when asked. */
    private RevisionInternal revision(String docID, Doc doc, boolean withBody) {
        RevisionInternal rev = new RevisionInternal(docID, doc.revID, doc.deleted);
        rev.setSequence(doc.sequence);
        if (withBody) {
            Map<String, Object> properties = new LinkedHashMap<>(new Body(doc.json.getBytes(java.nio.charset.StandardCharsets.UTF_8)).getProperties());
            properties.put("_id", docID);
            properties.put("_rev", doc.revID);
            if (doc.deleted) {
                properties.put("_deleted", true);
            }
            rev.setProperties(properties);
        }
        return rev;
    }

    /** The sequence of document revisions in sequence order (for the view index). */
    synchronized List<RevisionInternal> currentRevisionsSince(long sequence) {
        List<RevisionInternal> revisions = new ArrayList<>();
        for (Map.Entry<String, Doc> entry : state.docs.entrySet()) {
            if (entry.getValue().sequence > sequence) {
                revisions.add(revision(entry.getKey(), entry.getValue(), true));
            }
        }
        Collections.sort(revisions, (a, b) -> Long.compare(a.getSequence(), b.getSequence()));
        return revisions;
    }

    @Override
    public synchronized RevisionInternal getDocument(String docID, String revID, boolean withBody, Status outStatus) {
        Doc doc = state.docs.get(docID);
        if (doc == null || (revID != null && !revID.equals(doc.revID))) {
            setStatus(outStatus, Status.NOT_FOUND);
            return null;
        }
        if (revID == null && doc.deleted) {
            setStatus(outStatus, Status.DELETED);
            return null;
        }
        setStatus(outStatus, Status.OK);
        return revision(docID, doc, withBody);
    }

    private static void setStatus(Status status, int code) {
        if (status != null) {
            status.setCode(code);
        }
    }

    @Override
    public synchronized RevisionInternal loadRevisionBody(RevisionInternal rev) throws CouchbaseLiteException {
        if (rev.getBody() != null && rev.getSequence() != 0) {
            return rev;
        }
        Doc doc = state.docs.get(rev.getDocID());
        if (doc == null || !doc.revID.equals(rev.getRevID())) {
            throw new CouchbaseLiteException(Status.NOT_FOUND);
        }
        RevisionInternal loaded = revision(rev.getDocID(), doc, true);
        rev.setBody(loaded.getBody());
        rev.setSequence(doc.sequence);
        return rev;
    }

    /**
     * In this stub the result is null even for a later revision, unlike Couchbase Lite, which
     * returns the parent revision from the tree.
     */
    @Override
    public RevisionInternal getParentRevision(RevisionInternal rev) {
        // Older revisions are not kept.
        return null;
    }

    /**
     * Gives only the current revision, or an empty list when rev is not current; Couchbase Lite
     * lists the revision and its ancestors.
     */
    @Override
    public synchronized List<RevisionInternal> getRevisionHistory(RevisionInternal rev) {
        List<RevisionInternal> history = new ArrayList<>();
        Doc doc = state.docs.get(rev.getDocID());
        if (doc != null && doc.revID.equals(rev.getRevID())) {
            history.add(revision(rev.getDocID(), doc, false));
        }
        return history;
    }

    /**
     * onlyCurrent is ignored here, so the list holds at most the one stored revision; in Couchbase
     * Lite, false also returns non-current revisions.
     */
    @Override
    public synchronized RevisionList getAllRevisions(String docID, boolean onlyCurrent) {
        RevisionList revisions = new RevisionList();
        Doc doc = state.docs.get(docID);
        if (doc != null) {
            revisions.add(revision(docID, doc, false));
        }
        return revisions;
    }

    /**
     * With allowConflict set and a prevRevID that is not the current one, this stub replaces the
     * stored revision, where Couchbase Lite adds a branch to the tree. A conflict is never
     * reported in the DocumentChange.
     */
    @Override
    public RevisionInternal add(String docID, String prevRevID, Map<String, Object> properties, boolean deleting,
                                boolean allowConflict, StorageValidation validationBlock, Status outStatus) throws CouchbaseLiteException {
        RevisionInternal newRev;
        synchronized (this) {
            if (docID == null) {
                docID = UUID.randomUUID().toString();
            }
            Doc doc = state.docs.get(docID);
            boolean live = doc != null && !doc.deleted;
            String currentRevID = doc != null ? doc.revID : null;
            if (prevRevID != null ? !prevRevID.equals(currentRevID) && !allowConflict : live) {
                throw new CouchbaseLiteException(Status.CONFLICT);
            }
            if (deleting && !live) {
                throw new CouchbaseLiteException(doc == null ? Status.NOT_FOUND : Status.DELETED);
            }
            Map<String, Object> userProperties = new LinkedHashMap<>();
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    if (!entry.getKey().startsWith("_")) {
                        userProperties.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            byte[] json = new Body(userProperties).getJson();
            String revID = delegate.generateRevID(json, deleting, prevRevID != null ? prevRevID : currentRevID);
            newRev = new RevisionInternal(docID, revID, deleting);
            Map<String, Object> revProperties = new LinkedHashMap<>(userProperties);
            revProperties.put("_id", docID);
            revProperties.put("_rev", revID);
            if (deleting) {
                revProperties.put("_deleted", true);
            }
            newRev.setProperties(revProperties);
            if (validationBlock != null) {
                RevisionInternal prevRev = live ? revision(docID, doc, true) : null;
                Status status = validationBlock.validate(newRev, prevRev, prevRevID);
                if (status.isError()) {
                    throw new CouchbaseLiteException(status);
                }
            }
            Doc stored = new Doc();
            stored.revID = revID;
            stored.deleted = deleting;
            stored.sequence = ++state.lastSequence;
            stored.json = new String(json, java.nio.charset.StandardCharsets.UTF_8);
            state.docs.put(docID, stored);
            save();
            newRev.setSequence(stored.sequence);
            setStatus(outStatus, deleting ? Status.OK : Status.CREATED);
            transactionLevel++;
        }
        try {
            delegate.databaseStorageChanged(new DocumentChange(newRev, newRev.getRevID(), false, null));
        } finally {
            synchronized (this) {
                transactionLevel--;
            }
            delegate.storageExitedTransaction(true);
        }
        return newRev;
    }

    /**
     * Only descending order, skip, limit and includeDocs are applied; key ranges and key lists in
     * the options are ignored in this stub, unlike Couchbase Lite, which filters rows by them.
     */
    @Override
    public synchronized Map<String, Object> getAllDocs(QueryOptions options) throws CouchbaseLiteException {
        List<QueryRow> rows = new ArrayList<>();
        for (Map.Entry<String, Doc> entry : state.docs.entrySet()) {
            Doc doc = entry.getValue();
            if (doc.deleted) {
                continue;
            }
            Map<String, Object> value = new HashMap<>();
            value.put("rev", doc.revID);
            rows.add(new QueryRow(entry.getKey(), doc.sequence, entry.getKey(), value,
                    options.isIncludeDocs() ? revision(entry.getKey(), doc, true) : null));
        }
        if (options.isDescending()) {
            Collections.reverse(rows);
        }
        rows = page(rows, options);
        Map<String, Object> result = new HashMap<>();
        result.put("rows", rows);
        result.put("total_rows", rows.size());
        result.put("offset", options.getSkip());
        return result;
    }

    /** The rows left after the query's skip and limit. */
    static List<QueryRow> page(List<QueryRow> rows, QueryOptions options) {
        int from = Math.min(rows.size(), Math.max(0, options.getSkip()));
        int to = options.getLimit() >= 0 ? Math.min(rows.size(), from + options.getLimit()) : rows.size();
        return new ArrayList<>(rows.subList(from, to));
    }

    // --- views ------------------------------------------------------------------------------

    @Override
    public synchronized ViewStore getViewStorage(String name, boolean create) {
        ForestDBViewStore view = views.get(name);
        if (view == null && create) {
            view = new ForestDBViewStore(this, name);
            views.put(name, view);
        }
        return view;
    }

    @Override
    public synchronized List<String> getAllViewNames() {
        return new ArrayList<>(views.keySet());
    }

    synchronized void forgetView(String name) {
        views.remove(name);
    }

    // --- local documents ----------------------------------------------------------------------

    @Override
    public synchronized RevisionInternal getLocalDocument(String docID, String revID) {
        Doc doc = state.localDocs.get(docID);
        if (doc == null || (revID != null && !revID.equals(doc.revID))) {
            return null;
        }
        return revision(docID, doc, true);
    }

    @Override
    public synchronized RevisionInternal putLocalRevision(RevisionInternal revision, String prevRevID, boolean obeyMVCC) throws CouchbaseLiteException {
        String docID = revision.getDocID();
        Doc doc = state.localDocs.get(docID);
        String currentRevID = doc != null ? doc.revID : null;
        if (obeyMVCC && (prevRevID == null ? currentRevID != null : !prevRevID.equals(currentRevID))) {
            throw new CouchbaseLiteException(Status.CONFLICT);
        }
        if (revision.isDeleted()) {
            state.localDocs.remove(docID);
            save();
            return revision;
        }
        int generation = currentRevID != null ? RevisionInternal.generationFromRevID(currentRevID) + 1 : 1;
        Map<String, Object> userProperties = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : revision.getProperties().entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                userProperties.put(entry.getKey(), entry.getValue());
            }
        }
        Doc stored = new Doc();
        stored.revID = generation + "-local";
        stored.json = new String(new Body(userProperties).getJson(), java.nio.charset.StandardCharsets.UTF_8);
        state.localDocs.put(docID, stored);
        save();
        return revision.copyWithDocID(docID, stored.revID);
    }

    // --- expiry, attachments ------------------------------------------------------------------

    @Override
    public long expirationOfDocument(String docID) {
        return 0;
    }

    @Override
    public boolean setExpirationOfDocument(long timestamp, String docID) {
        // Documents do not expire in this store.
        return false;
    }

    /**
     * There is never a pending expiry, so this is 0 and the purge below removes nothing, whatever
     * expiry a caller asked for.
     */
    @Override
    public long nextDocumentExpiry() {
        return 0;
    }

    @Override
    public int purgeExpiredDocuments() {
        return 0;
    }

    @Override
    public Set<BlobKey> findAllAttachmentKeys() {
        return new HashSet<>();
    }

    // --- replication (not used by the SDK) ------------------------------------------------------

    @Override
    public List<String> getPossibleAncestorRevisionIDs(RevisionInternal rev, int limit, AtomicBoolean onlyAttachments, boolean withBodiesOnly) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }

    @Override
    public String findCommonAncestorOf(RevisionInternal rev, List<String> revIDs) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }

    @Override
    public int findMissingRevisions(RevisionList revs) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }

    @Override
    public RevisionList changesSince(long lastSequence, ChangesOptions options, ReplicationFilter filter, Map<String, Object> filterParams) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }

    @Override
    public void forceInsert(RevisionInternal inRev, List<String> inHistory, StorageValidation validationBlock, URL inSource) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }

    @Override
    public Map<String, Object> purgeRevisions(Map<String, List<String>> docsToRevs) {
        throw new UnsupportedOperationException("replication is not part of this store");
    }
}
