package pl.welvero.imapmobile.module;

import androidx.annotation.NonNull;

import pl.welvero.imapmobile.Application;

/**
 * Application-level module. It provides no bindings yet, so the component only null-checks the
 * instance passed to its builder.
 */
@dagger.Module
public class AppModule {

    private final Application mApplication;

    public AppModule(@NonNull Application application) {
        this.mApplication = application;
    }
}
