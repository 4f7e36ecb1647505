/*
 * Stand-in for the view index of Couchbase Lite's ForestDB storage engine (see ForestDBStore): the
 * view's map function is run over the documents changed since the last indexing, and a query returns
 * the emitted rows in key order, with skip and limit. Reduce functions are not supported. The index
 * is kept in memory and rebuilt after the database is reopened.
 */
package com.couchbase.lite.store;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryOptions;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Status;
import com.couchbase.lite.View;
import com.couchbase.lite.internal.RevisionInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Keeps each view's emitted rows in an in-memory list, which updateIndexes fills by running
 * updateIndex on each listed view; each listed view must be of this class, or the cast throws. A
 * view whose delegate gives no map function is skipped. Otherwise each current revision since
 * lastSequenceIndexed replaces that document's rows, and a deleted revision only drops them.
 * regularQuery sorts a copy of the rows by compareKeys, with ties ordered by docID, and reverses
 * that order for descending queries. It loads documents only when asked and leaves skip and limit
 * to ForestDBStore.page. A changed version, deleteIndex and deleteView clear the rows and both
 * sequence counters.
 */
public class ForestDBViewStore implements ViewStore {

    /** One emitted row of the index. */
    private static final class Row {
        final String docID;
        final long sequence;
        final Object key;
        final Object value;

        Row(String docID, long sequence, Object key, Object value) {
            this.docID = docID;
            this.sequence = sequence;
            this.key = key;
            this.value = value;
        }
    }

    private final ForestDBStore store;
    private final String name;
    private ViewStoreDelegate delegate;
    private String version;
    private long lastSequenceIndexed;
    private long lastSequenceChangedAt;
    private final List<Row> rows = new ArrayList<>();

    ForestDBViewStore(ForestDBStore store, String name) {
        this.store = store;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ViewStoreDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void setDelegate(ViewStoreDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() {
    }

    @Override
    public synchronized void deleteIndex() {
        rows.clear();
        lastSequenceIndexed = 0;
        lastSequenceChangedAt = 0;
    }

    @Override
    public void deleteView() {
        deleteIndex();
        store.forgetView(name);
    }

    @Override
    public synchronized boolean setVersion(String version) {
        if (version == null ? this.version == null : version.equals(this.version)) {
            return false;
        }
        this.version = version;
        deleteIndex();
        return true;
    }

    @Override
    public synchronized int getTotalRows() {
        return rows.size();
    }

    @Override
    public synchronized long getLastSequenceIndexed() {
        return lastSequenceIndexed;
    }

    @Override
    public synchronized long getLastSequenceChangedAt() {
        return lastSequenceChangedAt;
    }

    @Override
    public Status updateIndexes(List<ViewStore> views) throws CouchbaseLiteException {
        for (ViewStore view : views) {
            ((ForestDBViewStore) view).updateIndex();
        }
        return new Status(Status.OK);
    }

    private synchronized void updateIndex() {
        Mapper map = delegate != null ? delegate.getMap() : null;
        if (map == null) {
            return;
        }
        for (RevisionInternal rev : store.currentRevisionsSince(lastSequenceIndexed)) {
            String docID = rev.getDocID();
            rows.removeIf(row -> row.docID.equals(docID));
            if (!rev.isDeleted()) {
                Map<String, Object> properties = rev.getProperties();
                map.map(properties, (key, value) -> rows.add(new Row(docID, rev.getSequence(), key, value)));
            }
            lastSequenceChangedAt = rev.getSequence();
        }
        lastSequenceIndexed = store.getLastSequence();
    }

    @Override
    public synchronized List<QueryRow> regularQuery(QueryOptions options) throws CouchbaseLiteException {
        List<Row> sorted = new ArrayList<>(rows);
        Comparator<Row> order = (a, b) -> {
            int byKey = compareKeys(a.key, b.key);
            return byKey != 0 ? byKey : a.docID.compareTo(b.docID);
        };
        Collections.sort(sorted, options.isDescending() ? order.reversed() : order);
        List<QueryRow> result = new ArrayList<>();
        for (Row row : sorted) {
            RevisionInternal doc = options.isIncludeDocs() ? store.getDocument(row.docID, null, true, null) : null;
            result.add(new QueryRow(row.docID, row.sequence, row.key, row.value, doc));
        }
        return ForestDBStore.page(result, options);
    }

    @Override
    public List<QueryRow> reducedQuery(QueryOptions options) throws CouchbaseLiteException {
        throw new CouchbaseLiteException("reduce is not supported by this store", Status.NOT_IMPLEMENTED);
    }

    @Override
    public synchronized List<Map<String, Object>> dump() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Row row : rows) {
            Map<String, Object> entry = new java.util.HashMap<>();
            entry.put("key", row.key);
            entry.put("value", row.value);
            entry.put("seq", row.sequence);
            result.add(entry);
        }
        return result;
    }

    @Override
    public void setCollation(View.TDViewCollation collation) {
        // Keys are compared in the one order below.
    }

    /**
     * The order of JSON keys in a view: null, false, true, numbers, strings, arrays, objects.
     */
    @SuppressWarnings("unchecked")
    private static int compareKeys(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<Object> listA = (List<Object>) a;
            List<Object> listB = (List<Object>) b;
            for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                int c = compareKeys(listA.get(i), listB.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(listA.size(), listB.size());
        }
        return 0;
    }

    private static int rank(Object key) {
        if (key == null) {
            return 0;
        }
        if (key instanceof Boolean) {
            return (Boolean) key ? 2 : 1;
        }
        if (key instanceof Number) {
            return 3;
        }
        if (key instanceof String) {
            return 4;
        }
        if (key instanceof List) {
            return 5;
        }
        return 6;
    }
}
