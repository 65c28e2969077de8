/*
 * Builds the object graph behind AppComponent from a NetworkModule and fills MainActivity's fields
 * from it. initialize chains providers: Gson and OkHttpClient feed Retrofit, Retrofit feeds
 * TokenApi, and TokenApi feeds TokenService. Most providers are wrapped in DoubleCheck, so each
 * component hands out one shared instance of those types. Builder requires the network module to
 * be set before build.
 */
package pl.welvero.imapmobile;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.MainActivity_MembersInjector;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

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

  @SuppressWarnings("unchecked")
  private void initialize(final NetworkModule networkModuleParam) {
    // Order matters: each provider is passed into later factories, so creating a factory before
    // its inputs would hand it a null field.
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(networkModuleParam));
    // Not wrapped in DoubleCheck, so each get builds a new client. Its only consumer here is the
    // wrapped Retrofit provider, which asks once.
    this.provideOkHttpClientProvider = NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam);
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideOkHttpClientProvider));
    this.provideTokenClientProvider = DoubleCheck.provider(NetworkModule_ProvideTokenClientFactory.create(networkModuleParam, provideRetrofitProvider));
    this.provideApiProvider = DoubleCheck.provider(NetworkModule_ProvideApiFactory.create(networkModuleParam, provideTokenClientProvider));
    this.sharedPreferencesOperationsProvider = DoubleCheck.provider(NetworkModule_SharedPreferencesOperationsFactory.create(networkModuleParam));
  }

  @Override
  public void inject(Application application) {
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  /**
   * Both fields get the wrapped instances, so every injected activity shares one TokenService and
   * one SharedPreferencesOperations.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectMApi(instance, provideApiProvider.get());
    MainActivity_MembersInjector.injectSharedPreferencesOperations(instance, sharedPreferencesOperationsProvider.get());
    return instance;
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * The module is only null-checked and then dropped; nothing in this graph reads it.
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

    /**
     * Throws IllegalStateException when networkModule was never set.
     */
    public AppComponent build() {
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(networkModule);
    }
  }
}
