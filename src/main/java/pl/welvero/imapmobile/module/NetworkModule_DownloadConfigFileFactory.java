/*
 * Adapts NetworkModule.downloadConfigFile to Dagger's Factory interface. get() pulls an
 * OkHttpClient from the injected provider and hands it to the module method, and the static helper
 * lets callers invoke the same method directly.
 */
package pl.welvero.imapmobile.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_DownloadConfigFileFactory implements Factory<CallMaker> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  public NetworkModule_DownloadConfigFileFactory(
      NetworkModule module, Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public CallMaker get() {
    return downloadConfigFile(module, httpClientProvider.get());
  }

  public static NetworkModule_DownloadConfigFileFactory create(
      NetworkModule module, Provider<OkHttpClient> httpClientProvider) {
    return new NetworkModule_DownloadConfigFileFactory(module, httpClientProvider);
  }

  public static CallMaker downloadConfigFile(NetworkModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.downloadConfigFile(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
