/*
 * Declares the injection entry points for the main activity and the application, built from two
 * modules and scoped as a singleton.
 */
package pl.welvero.imapmobile;

import dagger.Component;

import javax.inject.Singleton;

import pl.welvero.imapmobile.activity.MainActivity;

@Singleton
@Component(modules = {AppModule.class, NetworkModule.class})
public interface AppComponent {
    void inject(MainActivity activity);
    void inject(Application application);
}
