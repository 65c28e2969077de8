/*
 * Declares the Dagger singleton component over AppModule and NetworkModule. Each inject method
 * fills the injectable members of the given activity or application instance.
 */
package pl.welvero.imapmobile.module;

import dagger.Component;

import javax.inject.Singleton;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.activity.MainActivity;

@Singleton
@Component(modules = {AppModule.class, NetworkModule.class})
public interface AppComponent {
    void inject(MainActivity app);

    void inject(Application app);

    void inject(LoadActivity loadActivity);

}
