/*
 * Exposes NetworkModule.provideApi as a Dagger Factory that builds a TokenService from the
 * TokenApi its provider supplies.
 */
package pl.welvero.imapmobile.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.welvero.imapmobile.api.TokenApi;
import pl.welvero.imapmobile.api.TokenService;

public final class NetworkModule_ProvideApiFactory implements Factory<TokenService> {
  private final NetworkModule module;

  private final Provider<TokenApi> tokenProvider;

  public NetworkModule_ProvideApiFactory(
      NetworkModule module, Provider<TokenApi> tokenProvider) {
    this.module = module;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public TokenService get() {
    // The TokenApi is fetched on each get(). With the memoized provider from DaggerAppComponent,
    // every TokenService built here wraps the same TokenApi.
    return provideApi(module, tokenProvider.get());
  }

  public static NetworkModule_ProvideApiFactory create(
      NetworkModule module, Provider<TokenApi> tokenProvider) {
    return new NetworkModule_ProvideApiFactory(module, tokenProvider);
  }

  /**
   * Rejects a null TokenService with a NullPointerException.
   */
  public static TokenService provideApi(NetworkModule instance, TokenApi tokenApi) {
    return Preconditions.checkNotNull(
        instance.provideApi(tokenApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
