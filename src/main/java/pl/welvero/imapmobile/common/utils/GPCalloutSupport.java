/*
 * Fills an identify callout view with a title, a list of attribute lines and an optional image,
 * and builds the click listeners used inside it. Callers share one instance, obtained from
 * getInstance. loadImageAndPopulateCallout downloads the image off the main thread and then calls
 * populateCallout, which can also be called directly with a bitmap. The template getters read
 * callout templates from a map service's params and fill them from feature attributes. The
 * listeners either run a configured GP action with the feature attributes or gather attributes for
 * the identify options.
 */
package pl.welvero.imapmobile.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.arcgisruntime.data.Field;
import com.esri.arcgisruntime.geometry.Point;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunWithFeatureAttributes;
import pl.welvero.imapmobile.common.FullIdentify;
import pl.welvero.imapmobile.common.IOnResultCallback;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.common.identify.FullIdentifyAttributesRow;
import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.common.map.MapInfo;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;

public class GPCalloutSupport {

    private static final String TAG = "GPCalloutSupport";
    /**
     * Created lazily by getInstance on first use.
     */
    private static GPCalloutSupport INSTANCE = null;

    private GPCalloutSupport() {
    }

    public void loadImageAndPopulateCallout(Point mapPoint, Activity activity, ViewGroup parent, String title, String text, String label,
                                            View.OnClickListener layoutClickListener, String url, String gpActionId, View.OnClickListener imageClick) {

        // The download runs in doInBackground, and the views are touched only in onPostExecute,
        // which AsyncTask runs on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                URL imageURL = null;
                try {
                    imageURL = new URL(url);
                } catch (MalformedURLException e) {
                    Log.e(TAG, "B\u0142\u0105d podczas parsowania URL: " + url);
                    return null;
                }
                return Utils.getInstance().getImage(imageURL);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                populateCallout(mapPoint, activity, parent, title, text, label, layoutClickListener, bitmap, gpActionId, imageClick);
            }
        }.execute();
    }

    public void populateCallout(Point mapPoint, Activity activity, ViewGroup parent, String title, String text, String label, View.OnClickListener layoutClickListener,
                                Bitmap bitmap, String gpActionId, View.OnClickListener imageClick) {
        List<String> content = new ArrayList<>();
        // label takes precedence over text. Entries are separated by "|:|"; from text the first
        // piece is dropped, while from label all pieces are kept. Example: text "T|:|a|:|b" gives
        // [a, b], and label "a|:|b" also gives [a, b].
        if (label == null && text != null) {
            String[] textArray = text.split("\\|:\\|");
            // split drops trailing empty strings, so a string made only of separators gives an
            // empty array and is skipped.
            if (textArray.length > 0) {
                List<String> list = Arrays.asList(textArray).subList(1, textArray.length);
                content.addAll(list);
            }
        } else if (label != null) {
            String[] textArray = label.split("\\|:\\|");
            if (textArray.length > 0) {
                Collections.addAll(content, textArray);
            }
        }

        // Entries that parse as epoch-millisecond timestamps in the accepted range are replaced in
        // place by a formatted date; all other entries stay as they are.
        for (int i = 0; i < content.size(); i++) {
            String entry = content.get(i);
            String date = convertToHumanDate(entry);
            if (date != null) {
                content.set(i, date);
            }
        }

        ImageView basicIdentifyIcon = (ImageView) parent.findViewById(R.id.basicIdentifyIcon);
        ImageView basicIdentifyImage = (ImageView) parent.findViewById(R.id.basicIdentifyImage);
        TextView basicIdentifyText = (TextView) parent.findViewById(R.id.basicIdentifyText);
        TextView basicIdentifyTitle = (TextView) parent.findViewById(R.id.basicIdentifyTitle);
        ListView basicIdentifyList = (ListView) parent.findViewById(R.id.basicIdentifyList);

        ProgressBar basicIdentifyProgress = (ProgressBar) parent.findViewById(R.id.basicIdentifyProgress);
        // The progress indicator is hidden as soon as content is applied, with or without an
        // image.
        basicIdentifyProgress.setVisibility(View.GONE);

        //podstawowe info
        basicIdentifyTitle.setText(title);
        basicIdentifyTitle.setVisibility(View.VISIBLE);
        // With no entries, the list's visibility is left as the layout set it.
        if (!content.isEmpty()) {
            basicIdentifyList.setVisibility(View.VISIBLE);
            basicIdentifyList.setAdapter(new ArrayAdapter<>(activity, R.layout.basic_identify_content_layout, content));
        }

        //zdjecie jezeli dostepne
        if (bitmap != null) {
            basicIdentifyImage.setVisibility(View.VISIBLE);
            basicIdentifyImage.setImageBitmap(bitmap);
            // A click listener goes on the image only when both an action id and a listener are
            // present; otherwise no listener is set on the image here.
            if (gpActionId != null && !gpActionId.isEmpty() && imageClick != null) {
                basicIdentifyImage.setOnClickListener(imageClick);
            }


        } else {
            basicIdentifyImage.setVisibility(View.GONE);
            // Without an image, the icon's click listener is cleared; the layout listener below
            // may set it again.
            basicIdentifyIcon.setOnClickListener(null);
        }

        //klikniecie
        if (layoutClickListener != null) {
            // The same listener is attached to the text, icon and title, so a tap on any of them
            // acts alike.
            basicIdentifyText.setOnClickListener(layoutClickListener);
            basicIdentifyIcon.setOnClickListener(layoutClickListener);
            basicIdentifyTitle.setOnClickListener(layoutClickListener);
        }

        //ikona i przycisk
        basicIdentifyIcon.setVisibility(basicIdentifyText.getVisibility() == View.VISIBLE || basicIdentifyTitle.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private String convertToHumanDate(String text) {
        // Whitespace is stripped first, so "1 2 3" is parsed as 123.
        text = text.replaceAll("\\s", "");
        Long raw = null;
        Long minDate = 1451606400000L; //dolna granica wartosci traktowanej jako znacznik czasu
        try {
            raw = Long.parseLong(text);
            // Values below minDate or later than the current time are not treated as dates, so a
            // small number such as 42 stays plain text. Non-numeric text fails parsing and also
            // yields null.
            if (raw < minDate || raw > System.currentTimeMillis()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        Timestamp ts;
        ts = new Timestamp(raw);
        Date date = new Date(ts.getTime());
        // The pattern is applied with the device's default time zone and locale, which
        // SimpleDateFormat uses when given only a pattern.
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String dateText = df2.format(date);
        return dateText;
    }

    private String getAttributeValue(String key, MapService mapService, Map<String, Object> attrs, List<Field> fields) {
        String result = null;
        // A template missing from the service params makes the getters return null rather than an
        // empty string.
        String template = mapService.getParams().getParamValue(key);
        if (template != null) {
            // This overload also passes the layer fields to parseTemplate; the one below passes
            // attributes only.
            result = Utils.getInstance().parseTemplate(template, attrs, fields);
        }
        return result;
    }

    private String getAttributeValue(String key, MapService mapService, Map<String, Object> attrs) {
        String result = null;
        String template = mapService.getParams().getParamValue(key);
        if (template != null) {
            result = Utils.getInstance().parseTemplate(template, attrs);
        }
        return result;
    }

    /**
     * Each getter pair differs only in the params key it reads: calloutTitleTemplate,
     * calloutDetailTemplate, calloutImageTemplate or calloutImageActionId.
     */
    public String getTitle(MapService mapService, Map<String, Object> attrs, List<Field> fields) {
        return getAttributeValue("calloutTitleTemplate", mapService, attrs, fields);
    }

    public String getTitle(MapService mapService, Map<String, Object> attrs) {
        return getAttributeValue("calloutTitleTemplate", mapService, attrs);
    }

    public String getDescription(MapService mapService, Map<String, Object> attrs, List<Field> fields) {
        return getAttributeValue("calloutDetailTemplate", mapService, attrs, fields);
    }

    public String getDescription(MapService mapService, Map<String, Object> attrs) {
        return getAttributeValue("calloutDetailTemplate", mapService, attrs);
    }

    public String getImageUrl(MapService mapService, Map<String, Object> attrs, List<Field> fields) {
        return getAttributeValue("calloutImageTemplate", mapService, attrs, fields);
    }

    public String getImageUrl(MapService mapService, Map<String, Object> attrs) {
        return getAttributeValue("calloutImageTemplate", mapService, attrs);
    }

    public String getImageActionId(MapService mapService, Map<String, Object> attrs, List<Field> fields) {
        return getAttributeValue("calloutImageActionId", mapService, attrs, fields);
    }

    public String getImageActionId(MapService mapService, Map<String, Object> attrs) {
        return getAttributeValue("calloutImageActionId", mapService, attrs);
    }

    public static GPCalloutSupport getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GPCalloutSupport();
        }
        return INSTANCE;
    }

    /**
     * Wraps onImageClick, so the action runs with the values captured when the callout was built.
     */
    public View.OnClickListener getImageClickListener(final Activity activity, final Point mapPoint, final String title, final String gpActionId, final Map<String, Object> attrs) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(activity, mapPoint, title, gpActionId, attrs);
            }
        };
    }

    private void onImageClick(Activity activity, Point mapPoint, String title, String imageActionId, Map<String, Object> featureAttributes) {
        // An unknown action id, or an action the factory cannot turn into a command, makes the
        // click do nothing.
        GPAction gpAction = Config.getInstance().getGPAction(imageActionId);
        if (gpAction != null) {
            CommandInterface commandImpl = GpActionFactory.getInstance().createCommandImpl(gpAction);
            if (commandImpl != null) {
                // CommandContext carries only the activity and the feature attributes, and the
                // second argument to run is null.
                commandImpl.run(new CommandContext(activity, featureAttributes), null);
            }
        }
    }

    public View.OnClickListener getClickListener(final Activity activity, final Point mapPoint, final String title, final Map<String, Object> attrs) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map view is looked up for the clicked point; if none is found, the tap is
                // ignored.
                IGPMapView gpMapView = ((Application) activity.getApplication()).getGpMapView(mapPoint);
                if (gpMapView != null) {
                    showIdentifyOptions(mapPoint, title, attrs, gpMapView.getMapInfo());
                }
            }
        };
    }

    private void showIdentifyOptions(Point mapPoint, String title, Map<String, Object> attrs, MapInfo mapInfo) {
        Toolbar toolbar = Config.getInstance().getToolbar(ToolbarId.identifyOptions);
        List<GPAction> toolbarActions = Config.getInstance().getToolbarActions(toolbar.getElements());

        // Without any actions on the identifyOptions toolbar, nothing is shown.
        if (toolbarActions != null && !toolbarActions.isEmpty()) {

            // Attributes already at hand, or no identify configuration, skip the extra identify
            // request.
            if (attrs != null || !Config.getInstance().hasIdentifyConfig()) {

                launchIdentifyOptionsActivity(mapPoint, title, attrs, mapInfo);

            } else {

                boolean needsFullIdentify = false;
                // A full identify is needed only if some action declares a non-empty
                // requiredAttributes param; the loop stops at the first such action.
                for (GPAction action : toolbarActions) {
                    String requiredAttributes = action.getParams().getParamValue("requiredAttributes");
                    if (requiredAttributes != null && !requiredAttributes.isEmpty()) {
                        needsFullIdentify = true;
                        break;
                    }
                }
                if (needsFullIdentify) {
                    // FullIdentify runs asynchronously. Its callback uses the first result row's
                    // attributes, or falls back to the original attrs, which are null on this
                    // path, when the result has no rows.
                    new FullIdentify(mapPoint, mapInfo).run(new IOnResultCallback() {
                        @Override
                        public void onResult(Point mapPoint, String identityRequestResult) {
                            List<FullIdentifyAttributesRow> attrsList = IdentifyUtils.getInstance().parseFullIdentifyResultsToAttributes(identityRequestResult);
                            if (attrsList != null && !attrsList.isEmpty()) {
                                launchIdentifyOptionsActivity(mapPoint, title, attrsList.get(0).getAttributes(), mapInfo);
                            } else {
                                launchIdentifyOptionsActivity(mapPoint, title, attrs, mapInfo);
                            }
                        }
                    });
                } else {
                    launchIdentifyOptionsActivity(mapPoint, title, attrs, mapInfo);
                }

            }
        }
    }

    private void launchIdentifyOptionsActivity(Point mapPoint, String title, Map<String, Object> attrs, MapInfo mapInfo) {

        Map<String, Object> resultAttrs = null;
        // A HashMap is used as it is; any other map is copied into a new HashMap, and null becomes
        // an empty one.
        if (attrs instanceof HashMap) {
            resultAttrs = attrs;
        } else {
            resultAttrs = new HashMap<>();
            if (attrs != null) {
                resultAttrs.putAll(attrs);
            }
        }
    }

    /**
     * Lets a GP command run against a plain activity and a feature's attributes, answering the
     * panel callbacks itself.
     */
    public static class CommandContext implements OptionsPanelInterface, RunWithFeatureAttributes {

        private final Activity mainActivity;
        private final Map<String, Object> featureAttributes;

        public CommandContext(Activity mainActivity, Map<String, Object> featureAttributes) {
            this.mainActivity = mainActivity;
            this.featureAttributes = featureAttributes;
        }

        @Override
        public Map<String, Object> getFeautureAttributes() {
            return featureAttributes;
        }

        @Override
        public boolean isMapLoaded() {
            // True only when the activity is a MainActivity that reports its map loaded; any other
            // activity counts as not loaded.
            return getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isMapLoaded();
        }

        @Override
        public Activity getActivity() {
            return mainActivity;
        }

        /**
         * Nothing has to happen before a command runs in this context, and report points are not
         * shown.
         */
        @Override
        public void beforeOptionRun() {
        }


        @Override
        public void showReportPoint(Point position, boolean hideLastPoint) {

        }
    }

}
