/*
 * Confirms and deletes KML files picked in an options panel. run acts only when the panel also
 * implements DeleteListener. It builds a prompt naming every file and shows an OK/Cancel dialog.
 * On OK it deletes each file through KMLProcessor and then calls onDeleteCompleted. getData is
 * read once for the prompt and again on confirmation, so the files deleted are the ones the
 * listener returns at that second call.
 */
package pl.welvero.imapmobile.common.userdata.options;

import android.content.Context;
import android.view.View;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Option;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.model.data.kml.KmlFile;

public class DeleteOption extends Option {

    public interface DeleteListener {
        List<KmlFile> getData();

        void onDeleteCompleted();
    }

    public DeleteOption(String id) {
        super(id, "delete");
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        // Panels that do not implement DeleteListener get no dialog, and nothing is deleted.
        if (optionsPanelInterface instanceof DeleteListener) {
            final Context context = optionsPanelInterface.getActivity();

            DeleteListener deleteListener = (DeleteListener) optionsPanelInterface;
            String message = getDialogMessage(context, deleteListener.getData());

            new android.app.AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> {
                        for (KmlFile kmlFile : deleteListener.getData()) {
                            doDelete(context, kmlFile);
                        }
                        // The dialog is dismissed only after every file has been passed to
                        // KMLProcessor, and before the listener is told.
                        dialog.dismiss();
                        deleteListener.onDeleteCompleted();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    private String getDialogMessage(Context context, List<KmlFile> files) {
        String message = context.getResources().getString(R.string.confirmDeleteKML) + " ";
        for (int i = 0; i < files.size(); i++) {
            message += files.get(i).getDisplayName();
            // Names are joined with commas and the last one gets a question mark: files a and b
            // give the prompt text, a space, then "a, b?". An empty list leaves only the prompt
            // and a trailing space.
            message += (i < files.size() - 1) ? ", " : "?";
        }

        return message;
    }

    private void doDelete(Context context, KmlFile file) {
        KMLProcessor kmlProcessor = new KMLProcessor(context);
        kmlProcessor.deleteKMLFile(file.getFileFullName());
    }
}
