/*
 * Exposes NetworkModule.provideRetrofit as a Dagger Factory. On each get() it draws Gson,
 * OkHttpClient and ConfigProperties from three providers and passes them to the module method.
 */
package pl.welvero.imapmobile.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pl.welvero.imapmobile.resources.ConfigProperties;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<ConfigProperties> configPropertiesProvider;

  public NetworkModule_ProvideRetrofitFactory(
      NetworkModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<ConfigProperties> configPropertiesProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
    this.configPropertiesProvider = configPropertiesProvider;
  }

  @Override
  public Retrofit get() {
    // All three providers are read on every get(), so each dependency is built or fetched before
    // Retrofit. DaggerAppComponent memoizes this factory, so this happens only once there.
    return provideRetrofit(module, gsonProvider.get(), httpClientProvider.get(), configPropertiesProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(
      NetworkModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<ConfigProperties> configPropertiesProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, gsonProvider, httpClientProvider, configPropertiesProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null instead of a
   * Retrofit.
   */
  public static Retrofit provideRetrofit(NetworkModule instance, Gson gson, OkHttpClient client,
      ConfigProperties configProperties) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(gson, client, configProperties),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
