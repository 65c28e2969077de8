/*
 * Exposes NetworkModule.provideContext as a Dagger Factory. get() returns the Application the
 * module was constructed with, and the static helper throws NullPointerException if that value is
 * null.
 */
package pl.welvero.imapmobile.module;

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

  public static Context provideContext(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
