/*
 * Supplies a Context by calling NetworkModule.provideContext. A null result is rejected with
 * NullPointerException carrying the message below.
 */
package pl.welvero.imapmobile;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideContextFactory implements Factory<Context> {
  private final NetworkModule module;

  public NetworkModule_ProvideContextFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static NetworkModule_ProvideContextFactory create(NetworkModule module) {
    return new NetworkModule_ProvideContextFactory(module);
  }

  /**
   * The static form lets callers get the value without a factory instance, and get simply
   * delegates here.
   */
  public static Context provideContext(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
