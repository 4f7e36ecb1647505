/*
 * Storage contract for records of one type addressed by a string key, with paged reads and deletes
 * by offset and count; every operation reports failure as StorageException.
 */
package io.mpos.core.common.obfuscated;

public interface RecordCollection<T> {

  RecordList<T> getAll() throws StorageException;

  RecordList<T> getPage(int offset, int count) throws StorageException;

  RecordList<T> get(String key) throws StorageException;

  void insert(String key, ValueHolder<T> data) throws StorageException;

  void deleteAll() throws StorageException;

  void deletePage(int offset, int limit) throws StorageException;

  void delete(String key) throws StorageException;

  void save(String key, ValueHolder<T> data) throws StorageException;

  void update(String key, ValueHolder<T> data) throws StorageException;
}
