/*
 * Stores records of one DTO type as documents in a Couchbase Lite database, converting each record
 * to and from a property map with Jackson. Every write stamps an updatedAt field with the current
 * epoch milliseconds. The constructor registers a view that indexes documents by that field.
 * getAll, getPage and deletePage query this view in descending order, while get, insert, save,
 * update and delete address documents by identifier. Couchbase failures are logged and rethrown as
 * StorageException with a type matching the operation.
 */
package io.mpos.core.common.obfuscated;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.logger.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CouchbaseDbCollection<T> implements RecordCollection<T> {

  private final Database database;
  private final ObjectMapper mapper;
  /**
   * Target class for converting stored property maps back into records.
   */
  private final Class<T> type;

  public CouchbaseDbCollection(Database database, ObjectMapper mapper, Class<T> type) {
    this.database = database;
    this.mapper = mapper;
    this.type = type;

    // Registering the map function here is what lets the other methods find the view with
    // getExistingView. The version string "1.0" must change whenever mapUpdatedAt changes, or
    // Couchbase Lite keeps serving the index built by the old function.
    final View updatedAtView = database.getView("updatedAtView");
    updatedAtView.setMap(CouchbaseDbCollection::mapUpdatedAt, "1.0");
  }

  private ValueHolder<T> documentToRecord(Document document) {
    // getUserProperties leaves out Couchbase's underscore-prefixed metadata such as _id and _rev.
    // The map still carries updatedAt, so T must accept that key for the conversion to succeed.
    Map<String, Object> properties = document.getCurrentRevision().getUserProperties();
    try {
      T json = mapper.convertValue(properties, type);
      return new ValueHolder<>(json);
    } catch (IllegalArgumentException e) {
      final String s = "Error parsing json " + e.getMessage();
      Log.e("CouchbaseDbCollection", s);
      return null;
    }
  }

  /**
   * Keeps the query's document order, producing one holder per document.
   */
  private RecordList<T> documentsToRecords(final List<Document> documents) throws StorageException {
    List<ValueHolder<T>> dtos = new ArrayList<>();
    for (Document document : documents) {
      dtos.add(documentToRecord(document));
    }
    return new RecordList<>(dtos);
  }

  /**
   * Collects the document behind each query row; any Couchbase error during the run becomes a
   * READ_FAILED StorageException.
   */
  private List<Document> runQuery(final Query query) throws StorageException {
    List<Document> documents;
    try {
      documents = new ArrayList<>();
      for (QueryRow row : query.run()) {
        documents.add(row.getDocument());
      }
    } catch (CouchbaseLiteException e) {
      final String msg = "Error reading documents: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.READ_FAILED, "Read failed: " + e.getMessage());
    }
    return documents;
  }

  /**
   * A document without an updatedAt value emits no index row.
   */
  private static void mapUpdatedAt(final Map<String, Object> document, final Emitter emitter) {
    final Long updatedAt = (Long) document.get("updatedAt");
    if(updatedAt != null) {
      emitter.emit(updatedAt, null);
    }
  }

  @Override
  public RecordList<T> getAll() throws StorageException {
    // Depends on the view registered in the constructor; the query is descending and has no limit.
    final View updatedAtView = database.getExistingView("updatedAtView");
    final Query query = updatedAtView.createQuery();
    query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
    query.setDescending(true);

    final List<Document> documents = runQuery(query);

    return documentsToRecords(documents);
  }

  @Override
  public RecordList<T> getPage(final int offset, final int count) throws StorageException {
    // A zero count is rejected up front. The offset is checked against the total document count of
    // the database. With 10 documents, offset 10 throws NOT_FOUND, while offset 8 with count 5
    // skips eight rows and returns at most the remaining two.
    if (count == 0) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "The limit cannot be 0");
    }
    final int documentCount = database.getDocumentCount();
    if (offset >= documentCount) {
      throw new StorageException(StorageException.StorageErrorType.NOT_FOUND, "No more transactions present");
    }

    final View view = database.getExistingView("updatedAtView");
    final Query query = view.createQuery();
    query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
    query.setDescending(true);
    query.setLimit(count);
    query.setSkip(offset);

    final List<Document> documents = runQuery(query);

    return documentsToRecords(documents);
  }

  @Override
  public RecordList<T> get(final String identifier) throws StorageException {
    if (identifier == null) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "Identifier cannot be null");
    }
    // getExistingDocument returns null instead of creating a document, which is what makes the
    // NOT_FOUND check possible.
    final Document document = database.getExistingDocument(identifier);
    if (document == null) {
      throw new StorageException(StorageException.StorageErrorType.NOT_FOUND, "No record found for identifier");
    }

    final ValueHolder<T> record = documentToRecord(document);
    if(record == null) {
      throw new StorageException(StorageException.StorageErrorType.READ_FAILED, "Read failed: Could not parse JSON");
    }

    // The result holds exactly one record.
    return new RecordList<>(record);
  }

  @Override
  public void insert(final String identifier, final ValueHolder<T> value) throws StorageException {
    if (identifier == null) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "Identifier cannot be null");
    }
    // getDocument creates an empty document when none exists, so a null current revision marks an
    // identifier that has not been saved yet.
    final Document document = database.getDocument(identifier);
    try {
      UnsavedRevision revision;
      if (document.getCurrentRevision() != null) {
        // An existing entry raises an unchecked IllegalStateException, not a StorageException, so
        // callers that catch only StorageException will not see it.
        throw new IllegalStateException("A database entry already exists");
      } else {
        revision = document.createRevision();
      }
      final Map<String, Object> stringObjectMap = mapper.convertValue(value.getValue(), new TypeReference<Map<String, Object>>() {
      });
      // The stamp is added after conversion, so it overrides any updatedAt property that T itself
      // carries.
      stringObjectMap.put("updatedAt", new Date().getTime());
      revision.setUserProperties(stringObjectMap);
      revision.save();
    } catch (CouchbaseLiteException e) {
      final String msg = "Error creating database entry: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.INSERT_FAILED, "Insert failed" + e.getMessage());
    }
  }

  @Override
  public void deleteAll() throws StorageException {
    try {
      // Deletes the whole database this collection is bound to, not just its documents.
      database.delete();
    } catch (CouchbaseLiteException e) {
      final String msg = "Error deleting database: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.DELETE_FAILED, "Delete failed: " + e.getMessage());
    }
  }

  @Override
  public void deletePage(final int offset, final int limit) throws StorageException {
    // Selects the same page that getPage would return for this offset and limit, then deletes the
    // documents one by one. An error stops the loop, so earlier deletions stay in place and later
    // documents are untouched.
    final View view = database.getExistingView("updatedAtView");
    final Query query = view.createQuery();
    query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
    query.setDescending(true);
    query.setLimit(limit);
    query.setSkip(offset);

    final List<Document> documents = runQuery(query);
    for (Document document : documents) {
      try {
        document.delete();
      } catch (CouchbaseLiteException e) {
        final String msg = "Error deleting documents: " + e.getMessage();
        Log.e("CouchbaseDbCollection", msg);
        throw new StorageException(StorageException.StorageErrorType.DELETE_FAILED, "Delete failed: " + e.getMessage());
      }
    }
  }

  @Override
  public void delete(final String identifier) throws StorageException {
    if (identifier == null) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "Identifier cannot be null");
    }
    final Document document = database.getExistingDocument(identifier);
    if (document == null) {
      throw new StorageException(StorageException.StorageErrorType.NOT_FOUND, "No record found for identifier");
    }
    try {
      // A Couchbase failure here becomes DELETE_FAILED; a missing identifier was already reported
      // as NOT_FOUND above.
      document.delete();
    } catch (CouchbaseLiteException e) {
      final String msg = "Error deleting document: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.DELETE_FAILED, "Delete failed: " + e.getMessage());
    }
  }

  @Override
  public void save(final String identifier, final ValueHolder<T> value) throws StorageException {
    if (identifier == null) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "Identifier cannot be null");
    }
    // Unlike insert, save accepts new and existing identifiers alike: the document is created if
    // needed, and a new revision is written on top of whatever is current. Failures are reported
    // as INSERT_FAILED.
    final Document document = database.getDocument(identifier);
    try {
      UnsavedRevision revision;
      revision = document.createRevision();
      final Map<String, Object> stringObjectMap = mapper.convertValue(value.getValue(), new TypeReference<Map<String, Object>>() {
      });
      stringObjectMap.put("updatedAt", new Date().getTime());
      revision.setUserProperties(stringObjectMap);
      revision.save();
    } catch (CouchbaseLiteException e) {
      final String msg = "Error creating database entry: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.INSERT_FAILED, "Insert failed" + e.getMessage());
    }
  }

  @Override
  public void update(final String identifier, final ValueHolder<T> value) throws StorageException {
    if (identifier == null) {
      throw new StorageException(StorageException.StorageErrorType.INVALID_PARAMETER, "Identifier cannot be null");
    }
    // Update needs an existing document, so a missing identifier is NOT_FOUND instead of being
    // created.
    final Document document = database.getExistingDocument(identifier);
    if (document == null) {
      throw new StorageException(StorageException.StorageErrorType.NOT_FOUND, "No record found for identifier");
    }
    try {
      // Document.update reruns the updater when saving hits a revision conflict, so updateRevision
      // must change nothing except the revision it fills.
      document.update(unsavedRevision -> updateRevision(value, unsavedRevision));
    } catch (CouchbaseLiteException e) {
      final String msg = "Error updating document: " + e.getMessage();
      Log.e("CouchbaseDbCollection", msg);
      throw new StorageException(StorageException.StorageErrorType.UPDATE_FAILED, "Update failed: " + e.getMessage());
    }
  }

  /**
   * Replaces the revision's properties with the freshly converted record plus a new updatedAt;
   * returning true tells Couchbase Lite to save it.
   */
  private boolean updateRevision(final ValueHolder<T> value, final UnsavedRevision revision) {
    final T actual = value.getValue();
    final Map<String, Object> stringObjectMap = mapper.convertValue(actual, new TypeReference<Map<String, Object>>() {
    });
    stringObjectMap.put("updatedAt", new Date().getTime());
    revision.setProperties(stringObjectMap);
    return true;
  }

}
