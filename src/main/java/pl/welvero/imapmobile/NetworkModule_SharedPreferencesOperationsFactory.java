/*
 * Supplies SharedPreferencesOperations straight from NetworkModule, with no inputs from other
 * providers, and rejects a null result with NullPointerException. Each get calls the module anew;
 * DaggerAppComponent wraps this factory so MainActivity receives one shared instance.
 */
package pl.welvero.imapmobile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;

public final class NetworkModule_SharedPreferencesOperationsFactory implements Factory<SharedPreferencesOperations> {
  private final NetworkModule module;

  public NetworkModule_SharedPreferencesOperationsFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesOperations get() {
    return sharedPreferencesOperations(module);
  }

  public static NetworkModule_SharedPreferencesOperationsFactory create(NetworkModule module) {
    return new NetworkModule_SharedPreferencesOperationsFactory(module);
  }

  public static SharedPreferencesOperations sharedPreferencesOperations(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.sharedPreferencesOperations(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
