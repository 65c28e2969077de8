/*
 * Implements AppComponent by wiring NetworkModule's provider methods into a chain: Gson,
 * OkHttpClient and ConfigProperties feed Retrofit, Retrofit feeds TokenApi, and TokenApi feeds
 * TokenService. Builder collects the module, build creates the component, and the constructor sets
 * up every provider once. Only inject(MainActivity) writes fields, and it takes TokenService and
 * SharedPreferencesOperations from memoized providers, so every MainActivity gets the same
 * instances.
 */
package pl.welvero.imapmobile.module;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.MainActivity_MembersInjector;
import pl.welvero.imapmobile.api.TokenApi;
import pl.welvero.imapmobile.api.TokenService;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.resources.ConfigProperties;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<ConfigProperties> getConfigPropertiesProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<TokenApi> provideTokenClientProvider;

  private Provider<TokenService> provideApiProvider;

  private Provider<SharedPreferencesOperations> sharedPreferencesOperationsProvider;

  private DaggerAppComponent(NetworkModule networkModuleParam) {
    initialize(networkModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final NetworkModule networkModuleParam) {
    // Providers are created in dependency order because each factory captures the provider objects
    // it is given, and a provider assigned later would be captured as null. DoubleCheck makes the
    // first get() build the instance and later calls return it.
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(networkModuleParam));
    // Not wrapped in DoubleCheck because the OkHttpClient binding is unscoped, so each get()
    // builds a new client. Here it is read only when the memoized Retrofit provider first builds.
    this.provideOkHttpClientProvider = NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam);
    this.getConfigPropertiesProvider = DoubleCheck.provider(NetworkModule_GetConfigPropertiesFactory.create(networkModuleParam));
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideOkHttpClientProvider, getConfigPropertiesProvider));
    this.provideTokenClientProvider = DoubleCheck.provider(NetworkModule_ProvideTokenClientFactory.create(networkModuleParam, provideRetrofitProvider));
    this.provideApiProvider = DoubleCheck.provider(NetworkModule_ProvideApiFactory.create(networkModuleParam, provideTokenClientProvider));
    this.sharedPreferencesOperationsProvider = DoubleCheck.provider(NetworkModule_SharedPreferencesOperationsFactory.create(networkModuleParam));
  }

  @Override
  public void inject(MainActivity app) {
    injectMainActivity(app);
  }

  @Override
  public void inject(Application app) {
  }

  @Override
  public void inject(LoadActivity loadActivity) {
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // The first get() here runs the whole chain: TokenService needs TokenApi, which needs
    // Retrofit, which builds Gson, OkHttpClient and ConfigProperties.
    MainActivity_MembersInjector.injectMApi(instance, provideApiProvider.get());
    MainActivity_MembersInjector.injectSharedPreferencesOperations(instance, sharedPreferencesOperationsProvider.get());
    return instance;
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when networkModule(...) was never called, so build fails at
      // once instead of creating a component with a null module.
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new DaggerAppComponent(networkModule);
    }
  }
}
