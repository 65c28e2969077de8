/*
 * Shares the panel's KML files through Utils.shareWithoutFiltering, with a subject and body built
 * from the tracking e-mail templates. run acts only when the panel implements SendMailListener.
 * sendEmail fills each template once per file and joins the results. It then passes them on
 * together with one attachment folder and one file name per file.
 */
package pl.welvero.imapmobile.common.userdata.options;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.Option;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.data.kml.KmlFile;

public class SendMailOption extends Option {

    public SendMailOption(String id) {
        super(id, "mail_kml");
    }

    public interface SendMailListener {
        List<KmlFile> getData();
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        if (optionsPanelInterface instanceof SendMailListener) {
            sendEmail(optionsPanelInterface.getActivity(), ((SendMailListener)optionsPanelInterface).getData());
        }
    }

    private void sendEmail(Context context, List<KmlFile> files) {
        String body = "";
        String subject = "";
        for (KmlFile file : files) {
            // Bodies are concatenated, each followed by one space. Subjects are joined by single
            // spaces with no leading one. With the subject template "Route ${fileName}" and files
            // a.kml and b.kml, the subject is "Route a.kml Route b.kml". An empty file list leaves
            // both empty.
            body += getEmailBody(file.getFileFullName()) + " ";
            subject += (subject.isEmpty() ? "" : " ") + getEmailSubject(file.getFileFullName());
        }

        String messageText = context.getResources().getString(R.string.sendKML);
        List<String> filesPaths = getAttachmentsPaths(files);
        List<String> fileNames = getFileNames(files);

        Utils.getInstance().shareWithoutFiltering(subject, body, messageText, filesPaths, fileNames, context);
    }

    private List<String> getAttachmentsPaths(List<KmlFile> files) {
        // Every file gets the same configured paths-list folder, so entry i of this list pairs
        // with entry i of getFileNames.
        return Collections.nCopies(files.size(), Config.getInstance().getPathsListFolder());
    }

    private List<String> getFileNames(List<KmlFile> files) {
        List<String> fileNames = new ArrayList<>();
        for (KmlFile file : files) {
            fileNames.add(file.getFileFullName());
        }
        return fileNames;
    }

    private static final String FILE_NAME = "${fileName}";

    private String getEmailSubject(String fileName) {
        String subject = Config.getInstance().getTracking().getEmail().getSubjectText();
        subject = replaceFileNameParam(subject, fileName);
        return subject;
    }

    private String getEmailBody(String fileName) {
        String body = Config.getInstance().getTracking().getEmail().getBodyText();
        body = replaceFileNameParam(body, fileName);
        return body;
    }

    private String replaceFileNameParam(String text, String fileName) {
        if (text.contains(FILE_NAME)) {
            // Every occurrence of the placeholder is replaced, and text without it comes back
            // unchanged.
            text = text.replace(FILE_NAME, fileName);
        }
        return text;
    }
}
