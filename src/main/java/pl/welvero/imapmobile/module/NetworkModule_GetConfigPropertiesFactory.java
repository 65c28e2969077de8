/*
 * Exposes NetworkModule.getConfigProperties as a Dagger Factory. Every get() calls the module
 * method again, so reuse comes only from a wrapper such as the DoubleCheck in DaggerAppComponent.
 */
package pl.welvero.imapmobile.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.welvero.imapmobile.resources.ConfigProperties;

public final class NetworkModule_GetConfigPropertiesFactory implements Factory<ConfigProperties> {
  private final NetworkModule module;

  public NetworkModule_GetConfigPropertiesFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ConfigProperties get() {
    return getConfigProperties(module);
  }

  public static NetworkModule_GetConfigPropertiesFactory create(NetworkModule module) {
    return new NetworkModule_GetConfigPropertiesFactory(module);
  }

  /**
   * A null result is turned into a NullPointerException instead of being passed on.
   */
  public static ConfigProperties getConfigProperties(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.getConfigProperties(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
