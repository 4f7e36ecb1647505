/*
 * Wraps a Couchbase Lite Context so that offline storage lives in its own directory per provider
 * mode and merchant, and so that Couchbase Lite always sees the network as unreachable. Every
 * other call goes straight to the wrapped context.
 */
package io.mpos.core.common.obfuscated;

import com.couchbase.lite.Context;
import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;

import io.mpos.provider.ProviderOptions;

import java.io.File;

public class OfflineContext implements Context {

  private final Context delegate;
  private final ProviderOptions options;

  public OfflineContext(final Context delegate, final ProviderOptions options) {
    this.delegate = delegate;
    this.options = options;
  }

  @Override
  public File getFilesDir() {
    // Example: a mode whose name() is X and merchant identifier m1 give <files dir>/offline/X/m1;
    // a null merchant identifier becomes the literal text "null".
    final String filesDir = delegate.getFilesDir().getPath();
    final String offlinedbDir = "offline" + File.separator + options.getProviderMode().name()
        + File.separator + options.getMerchantIdentifier();
    return new File(filesDir, offlinedbDir);
  }

  @Override
  public NetworkReachabilityManager getNetworkReachabilityManager() {
    // A new manager is returned on each call, regardless of any manager passed to
    // setNetworkReachabilityManager, which goes only to the delegate.
    return new OfflineReachabilityManager();
  }

  @Override
  public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
    return delegate.getSQLiteStorageEngineFactory();
  }

  @Override
  public File getTempDir() {
    return delegate.getTempDir();
  }

  @Override
  public String getUserAgent() {
    return delegate.getUserAgent();
  }

  @Override
  public void setNetworkReachabilityManager(final NetworkReachabilityManager manager) {
    delegate.setNetworkReachabilityManager(manager);
  }

  /**
   * Never listens and always reports offline.
   */
  private class OfflineReachabilityManager extends NetworkReachabilityManager {
    @Override
    public void startListening() {

    }

    @Override
    public void stopListening() {

    }

    @Override
    public boolean isOnline() {
      return false;
    }
  }

}
