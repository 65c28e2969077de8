/*
 * Supplies Retrofit by taking a Gson and an OkHttpClient from their providers and passing both to
 * NetworkModule.provideRetrofit. The factory keeps no result, so each get asks both providers and
 * calls the module again. Sharing happens only when a caller wraps the factory, as
 * DaggerAppComponent does. A null from the module ends in NullPointerException.
 */
package pl.welvero.imapmobile;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read before the module call, so a failure in either one stops Retrofit
    // creation.
    return provideRetrofit(module, gsonProvider.get(), httpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, gsonProvider, httpClientProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule instance, Gson gson,
      OkHttpClient httpClient) {
    return Preconditions.checkNotNull(instance.provideRetrofit(gson, httpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
