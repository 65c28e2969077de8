/*
 * Dagger members injector for MainActivity. It holds providers for the token service and for
 * shared preferences operations. On injectMembers it takes one instance from each and assigns them
 * straight to the activity's mApi and sharedPreferencesOperations fields. The static inject
 * methods let either field be assigned on its own.
 */
package pl.welvero.imapmobile.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.welvero.imapmobile.api.TokenService;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TokenService> mApiProvider;

  private final Provider<SharedPreferencesOperations> sharedPreferencesOperationsProvider;

  public MainActivity_MembersInjector(Provider<TokenService> mApiProvider,
      Provider<SharedPreferencesOperations> sharedPreferencesOperationsProvider) {
    this.mApiProvider = mApiProvider;
    this.sharedPreferencesOperationsProvider = sharedPreferencesOperationsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<TokenService> mApiProvider,
      Provider<SharedPreferencesOperations> sharedPreferencesOperationsProvider) {
    return new MainActivity_MembersInjector(mApiProvider, sharedPreferencesOperationsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each injectMembers call asks the providers again, so whether the same instances are reused
    // depends on how the providers are scoped.
    injectMApi(instance, mApiProvider.get());
    injectSharedPreferencesOperations(instance, sharedPreferencesOperationsProvider.get());
  }

  public static void injectMApi(MainActivity instance, TokenService mApi) {
    instance.mApi = mApi;
  }

  public static void injectSharedPreferencesOperations(MainActivity instance,
      SharedPreferencesOperations sharedPreferencesOperations) {
    instance.sharedPreferencesOperations = sharedPreferencesOperations;
  }
}
