/*
 * Tells Dagger how to build the app's network and storage objects from the Application passed in.
 * These are a Retrofit instance with Gson and RxJava 3 adapters, the TokenApi created from it,
 * TokenService around that, plus ConfigProperties, SharedPreferencesOperations and a CallMaker.
 * Methods marked @Singleton are built once per component. provideOkHttpClient is unscoped, so
 * every request for it yields a fresh client.
 */
package pl.welvero.imapmobile.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import dagger.Provides;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.api.TokenApi;
import pl.welvero.imapmobile.api.TokenService;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.resources.ConfigProperties;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NetworkModule {

    private final Application mContext;

    public NetworkModule(@NonNull Application context) {
        this.mContext = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return mContext;
    }

    @Provides
    @Singleton
    ConfigProperties getConfigProperties() {
        return ConfigProperties.getInstance(mContext);
    }

    @Provides
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient client, ConfigProperties configProperties) {
        // The token endpoint path starts with a slash, so Retrofit resolves it against this host's
        // root. Gson parses the replies, and the RxJava 3 adapter lets interface methods return
        // Observable.
        return new Retrofit.Builder().baseUrl("http://localhost")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(client).build();
    }

    @Provides
    @Singleton
    SharedPreferencesOperations sharedPreferencesOperations() {
        return new SharedPreferencesOperations(mContext);
    }

    @Provides
    @Singleton
    TokenApi provideTokenClient(Retrofit retrofit){
        // Retrofit builds the TokenApi implementation as a dynamic proxy that uses this instance's
        // client and converters.
        return retrofit.create(TokenApi.class);
    }

    @Provides
    @Singleton
    TokenService provideApi(TokenApi tokenApi){
        return new TokenService(tokenApi);
    }

    @Provides
    @Singleton
    CallMaker downloadConfigFile (OkHttpClient okHttpClient){
        return new CallMaker(okHttpClient);
    }
}
