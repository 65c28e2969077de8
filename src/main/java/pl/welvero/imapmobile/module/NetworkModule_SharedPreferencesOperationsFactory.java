/*
 * Exposes NetworkModule.sharedPreferencesOperations as a Dagger Factory. Each get() asks the
 * module for a new SharedPreferencesOperations built on the Application context.
 */
package pl.welvero.imapmobile.module;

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
    // Caching happens outside this class: DaggerAppComponent wraps it in DoubleCheck, so
    // MainActivity instances receive one shared object.
    return sharedPreferencesOperations(module);
  }

  public static NetworkModule_SharedPreferencesOperationsFactory create(NetworkModule module) {
    return new NetworkModule_SharedPreferencesOperationsFactory(module);
  }

  public static SharedPreferencesOperations sharedPreferencesOperations(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.sharedPreferencesOperations(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
