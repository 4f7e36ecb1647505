/*
 * Opens one Couchbase Lite database per known DTO type and wraps it in a CouchbaseDbCollection. A
 * single Manager is created on the first request and reused after that. Each getCollection call
 * opens the database named by the type's CollectionType, creating it if absent, and gives the
 * collection its own ObjectMapper. Failures to create the manager or open the database surface as
 * MposRuntimeException with INTERNAL_INCONSISTENCY.
 */
package io.mpos.core.common.obfuscated;

import com.couchbase.lite.Context;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Manager;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import java.io.IOException;

public class CouchbaseDbProvider implements DatabaseProvider {

  private Manager manager;
  private final Context context;


  public CouchbaseDbProvider(final Context context) {
    this.context = context;
  }

  @Override
  public <T> RecordCollection<T> getCollection(final Class<T> type) throws MposRuntimeException {
    final CollectionType collectionType = CollectionType.findByDtoClass(type);
    // A class with no CollectionType gets null, not an exception.
    if (collectionType != null) {
      final Database db = openDatabase2(collectionType.getName());
      return new CouchbaseDbCollection<>(db, new ObjectMapper(), type);
    }

    return null;
  }

  private Database openDatabase2(final String name) {
    final Database database;
    try {
      final DatabaseOptions databaseOptions = new DatabaseOptions();
      // setCreate(true) makes the first open create the database instead of failing, and it is
      // stored with the ForestDB engine.
      databaseOptions.setCreate(true);
      databaseOptions.setStorageType("ForestDB");
      database = getManager().openDatabase(name, databaseOptions);
    } catch (CouchbaseLiteException | UnsatisfiedLinkError e) {
      final String msg = "Cannot creating/getting database collection: " + e.getMessage();
      throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, msg);
    }

    return database;
  }

  private Manager getManager() {
    // The manager is created on first use and kept for every later database this provider opens.
    if (manager == null) {
      try {
        manager = new Manager(context, Manager.DEFAULT_OPTIONS);
      } catch (IOException | UnsatisfiedLinkError e) {
        final String msg = "Cannot create storage for offline transactions" + e.getMessage();
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, msg);

      }
    }
    return manager;
  }
}
