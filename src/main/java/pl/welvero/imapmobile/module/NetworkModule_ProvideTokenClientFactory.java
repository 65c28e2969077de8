/*
 * Exposes NetworkModule.provideTokenClient as a Dagger Factory. get() takes the Retrofit from its
 * provider and lets the module create the TokenApi implementation from it.
 */
package pl.welvero.imapmobile.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.welvero.imapmobile.api.TokenApi;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTokenClientFactory implements Factory<TokenApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTokenClientFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokenApi get() {
    // Each call asks Retrofit for a new proxy, and only the DoubleCheck wrapper in
    // DaggerAppComponent keeps a single shared TokenApi.
    return provideTokenClient(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideTokenClientFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTokenClientFactory(module, retrofitProvider);
  }

  /**
   * A null TokenApi becomes a NullPointerException.
   */
  public static TokenApi provideTokenClient(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideTokenClient(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
