/*
 * Supplies TokenApi by taking a Retrofit from its provider and handing it to
 * NetworkModule.provideTokenClient, rejecting a null result with NullPointerException. In the
 * chain it sits between the Retrofit factory and the TokenService factory.
 */
package pl.welvero.imapmobile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTokenClientFactory implements Factory<TokenApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTokenClientFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokenApi get() {
    // Every call reads retrofitProvider and calls the module again; no result is kept here.
    return provideTokenClient(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideTokenClientFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTokenClientFactory(module, retrofitProvider);
  }

  public static TokenApi provideTokenClient(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideTokenClient(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
