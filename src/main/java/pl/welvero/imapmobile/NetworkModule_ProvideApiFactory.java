/*
 * Supplies TokenService to the graph by resolving a TokenApi from its provider and passing it to
 * NetworkModule.provideApi. get and the static provideApi share this path, and a null result is
 * rejected with NullPointerException.
 */
package pl.welvero.imapmobile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideApiFactory implements Factory<TokenService> {
  private final NetworkModule module;

  private final Provider<TokenApi> tokenProvider;

  public NetworkModule_ProvideApiFactory(NetworkModule module, Provider<TokenApi> tokenProvider) {
    this.module = module;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public TokenService get() {
    // Asks tokenProvider on every call; any sharing comes from the provider passed in, not from
    // this factory.
    return provideApi(module, tokenProvider.get());
  }

  public static NetworkModule_ProvideApiFactory create(NetworkModule module, Provider<TokenApi> tokenProvider) {
    return new NetworkModule_ProvideApiFactory(module, tokenProvider);
  }

  public static TokenService provideApi(NetworkModule instance, TokenApi api) {
    return Preconditions.checkNotNull(instance.provideApi(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
