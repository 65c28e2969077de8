/*
 * Shows a short toast, centered on screen, with the string resource telling the user they are
 * outside the map.
 */
package pl.welvero.imapmobile.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import pl.welvero.imapmobile.R;

public class MessagesFactory {
    public static void showYouAreOutsideOfMapMessage(Context context){
        Toast toast = Toast.makeText(context, R.string.youAreOutsideOfMap, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
