package pl.welvero.imapmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (see README): runs the launcher in Robolectric, its host, and prints what the
 * screen shows. Optional input: -Dlink=<a data URI for the launcher>.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void run() {
        AppRunner runner = new AppRunner();
        System.out.println(AppRunner.screen(runner.launch(System.getProperty("link"))));
    }
}
