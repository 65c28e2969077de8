/*
 * Gathers app helpers behind a lazily created single instance, plus a few static ones: sharing
 * text and files through system choosers, reading points, parameters and action ids from deep-link
 * intents, filling ${name} placeholders in templates, formatting coordinates, classifying screen
 * size, fetching images and converting between dp and px. sendEmail and share build their extras
 * in createShareExtras, and every sharing path shows a toast when no app can take the intent. The
 * template methods substitute values and then pass the text through addNewLines. The cached
 * display size is the only mutable state kept between calls.
 */
package pl.welvero.imapmobile.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.esri.arcgisruntime.data.Field;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.config.UserSettings;

public class Utils {

    private static Utils instance;
    /**
     * Computed once from the first activity passed to getDisplaySize and reused for every later
     * call.
     */
    private DisplaySize displaySize;

    /**
     * Package-name fragments matched case-insensitively by substring in filterShareApps; an
     * installed app is offered by share only when its package contains one of them.
     */
    private String[] shareAppsPackages = new String[]{"com.facebook.", "com.whatsapp",
            "com.twitter.android", "com.google.android.apps.plus", "com.google.android.apps.inbox",
            "com.google.android.apps.messaging", "com.google.android.gm", "com.google.android.email",
            "com.google.android.talk", "com.android.mms"};

    private Utils() {
    }

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void sendEmail(String subject, String text, String chooserText, String filesFolderPath,
                          String fileName, Context context) {
        // The read-grant flag lets the receiving app open the content URI put in the extras.
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Bundle extras = createShareExtras(subject, text, filesFolderPath, fileName, context);
        email.putExtras(extras);

        try {
            context.startActivity(Intent.createChooser(email, chooserText));
        } catch (android.content.ActivityNotFoundException ex) {
            showToastNoSocialClients(context);
        }
    }

    public void share(String subject, String text, String chooserText, String filesFolderPath,
                      String fileName, Context context) {
        try {

            Bundle extras = createShareExtras(subject, text, filesFolderPath, fileName, context);
            // The filtered list is mutated next: getTargetIntent removes its last intent to serve
            // as the chooser base, and the rest become initial intents. Example: three matching
            // apps make the third the base and the first two the extra choices.
            List<Intent> targetShareIntents = filterShareApps(context, extras);
            Intent chooserIntent = getTargetIntent(targetShareIntents);

            if (chooserIntent != null) {
                showChooserIntent(chooserIntent, chooserText, targetShareIntents, context);
            } else {
                showToastNoSocialClients(context);
            }

        } catch (android.content.ActivityNotFoundException ex) {
            showToastNoSocialClients(context);
        }
    }

    /**
     * Sends several files with ACTION_SEND_MULTIPLE when more than one folder entry is given.
     * fileNames must be at least as long as filesFolders, because the loop runs over filesFolders
     * but indexes fileNames.
     */
    public void shareWithoutFiltering(String subject, String text, String chooserText,
                                      List<String> filesFolders, List<String> fileNames,
                                      Context context) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (filesFolders != null && filesFolders.size() > 1) {
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                sharingIntent.setAction(Intent.ACTION_SEND);
            }

            if (subject != null) {
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (text != null) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) text);
            }

            if (filesFolders != null && fileNames != null) {
                // Files are always looked up under the external storage root plus the package
                // name; the filesFolders entries only set how many names are read.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/" + context.getPackageName();

                ArrayList<Uri> files = new ArrayList<>();

                for (int i = 0; i < filesFolders.size(); i++) {
                    File folder = new File(path, fileNames.get(i));
                    // FileProvider builds a content URI under this authority, which must match a
                    // provider declared for the app covering the file's location, or getUriForFile
                    // throws IllegalArgumentException.
                    files.add(FileProvider.getUriForFile(context, "pl.welvero.imapmobile.provider", folder));
                }

                if (filesFolders.size() > 1) {
                    sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, files.get(0));
                }
            }

            sharingIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sharingIntent, chooserText));
        } catch (android.content.ActivityNotFoundException ex) {
            showToastNoSocialClients(context);
        }
    }


    private void showChooserIntent(Intent chooserIntent, String chooserText,
                                   List<Intent> targetShareIntents, Context context) {
        Intent openInChooser = Intent.createChooser(chooserIntent, chooserText);

        // Passing the remaining targeted intents as EXTRA_INITIAL_INTENTS makes them appear in the
        // chooser beside the base intent.
        Parcelable[] intentArray = targetShareIntents.toArray(new Parcelable[0]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        context.startActivity(openInChooser);
    }

    /**
     * Shows the same no-email-clients message for every sharing failure, whether for email or
     * other apps.
     */
    private void showToastNoSocialClients(Context context) {
        Toast.makeText(context,
                context.getResources().getString(R.string.noEmailClientsInstalled),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null on an empty list, which share treats as no suitable app; otherwise removes the
     * last intent so it is not offered twice when the rest go into the chooser.
     */
    private Intent getTargetIntent(List<Intent> targetShareIntents) {
        int size = targetShareIntents.size();
        if (size > 0) {
            return targetShareIntents.remove(size - 1);
        } else {
            return null;
        }
    }

    private List<Intent> filterShareApps(Context context, Bundle extras) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Lists every installed activity that accepts a plain-text ACTION_SEND, then keeps one
        // intent pinned to each package matching a fragment.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.applicationInfo.packageName;
                Log.i("package", packageName);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (packageName != null) {
                    for (String targetApp : shareAppsPackages) {

                        // Lowercasing with Locale.ENGLISH keeps the comparison free of
                        // locale-specific case rules such as the Turkish dotted and dotless i.
                        if (packageName.toLowerCase(Locale.ENGLISH).contains(targetApp.toLowerCase(Locale.ENGLISH))) {
                            intent.putExtras(extras);
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }
                    }
                }
            }
        }

        return targetShareIntents;
    }

    private Bundle createShareExtras(String subject, String text, String filesFolderPath, String fileName,
                                     Context context) {
        Bundle extras = createShareExtras(subject, text, null, null);
        if (filesFolderPath != null && fileName != null) {
            extras.putParcelable(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    "pl.welvero.imapmobile.provider", new File(filesFolderPath, fileName)));
        }
        return extras;
    }

    private Bundle createShareExtras(String subject, String text, String filesFolderPath, String fileName) {
        Bundle extras = new Bundle();

        if (subject != null) {
            extras.putString(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            extras.putString(Intent.EXTRA_TEXT, text);
        }

        // The only caller here passes nulls, so this branch is not reached from this class.
        if (filesFolderPath != null && fileName != null) {
            extras.putParcelable(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(filesFolderPath, fileName)));
        }

        return extras;
    }

    public Map<String, String> parseLanguages(NodeList langList) {
        Map<String, String> languages = new HashMap<>();

        if (langList != null) {
            for (int i = 0; i < langList.getLength(); i++) {
                // Skips text and comment nodes; languages maps each language attribute to its
                // label, a repeated language keeps the last label, and a null list gives an empty
                // map.
                if (langList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element langElement = (Element) langList.item(i);
                    if (langElement.hasAttribute("language") &&
                            langElement.hasAttribute("label")) {
                        languages.put(langElement.getAttribute("language"),
                                langElement.getAttribute("label"));
                    }
                }
            }
        }

        return languages;
    }

    public String fillWithPredefinedValues(String text) {
        if (text != null && text.contains("${USER}") &&
                UserSettings.getInstance().getUsername() != null) {
            // Replaces every occurrence of the placeholder; text comes back unchanged when it is
            // null or no username is set.
            text = text.replace("${USER}",
                    UserSettings.getInstance().getUsername());
        }
        return text;
    }

    public static String formatCoordinate(double coordinate) {
        DecimalFormat df = new DecimalFormat("#.######");
        String formattedCoordinate = "";

        try {
            formattedCoordinate = df.format(coordinate);
            // Default locales may use a comma as the decimal separator, so commas become dots.
            // Example: 21.0123456 formats to 21.012346 with at most six decimals and no grouping.
            formattedCoordinate = formattedCoordinate.replace(",", ".");
        } catch (Exception e) {
            Log.w(Utils.class.getName(), "Problem z formatowaniem wartosci " + coordinate, e);
        }

        return formattedCoordinate;
    }

    public static String formatCoordinate(String coordinate) {
        String formattedCoordinate = "";

        try {
            // Double.parseDouble rejects commas and null, so such input is logged and yields an
            // empty string.
            double coordinateValue = Double.parseDouble(coordinate);
            formattedCoordinate = formatCoordinate(coordinateValue);
        } catch (Exception e) {
            Log.w(Utils.class.getName(), "Problem z formatowaniem wartosci " + coordinate, e);
        }

        return formattedCoordinate;
    }

    public Point getPointFromLink(Intent intent) {
        Map<String, String> pointInfo = new HashMap<>();
        Point point = null;

        if (intent != null) {
            Uri location = intent.getData();

            if (location != null && location.getQuery() != null &&
                    location.getQuery().contains("@")) {
                // Keeps the query up to the first &, then the text after the first @, then splits
                // it into ;-separated key=value pairs. Example: query
                // p@x=21,5;y=52.2;epsg=4326&z=1 gives x 21.5, y 52.2 and spatial reference 4326.
                String locationInfo = location.getQuery().split("&")[0];
                locationInfo = locationInfo.split("@")[1];
                String[] locationInfoArray = locationInfo.split(";");

                for (String locationParam : locationInfoArray) {
                    String[] locationParamArray = locationParam.split("=");
                    // Each pair must contain an =, otherwise index 1 does not exist and an
                    // ArrayIndexOutOfBoundsException is thrown.
                    pointInfo.put(locationParamArray[0], locationParamArray[1]);
                }

                double x = getCoordinate(pointInfo.get("x"));
                double y = getCoordinate(pointInfo.get("y"));
                // x and y fall back to 0 through getCoordinate when missing, but epsg must be
                // present, since Integer.parseInt throws on null or non-digits.
                int epsg = Integer.parseInt(pointInfo.get("epsg"));
                point = new Point(x, y, SpatialReference.create(epsg));
            }

        }
        return point;
    }

    public String getPramFromLink(Intent intent, String param) {
        String paramValue = "";
        Uri uri = intent.getData();

        if (uri != null && uri.getQuery() != null) {
            // Returns an empty string when the intent has no data or query, and null when the
            // query lacks the parameter; the intent itself must not be null.
            paramValue = uri.getQueryParameter(param);
        }

        return paramValue;
    }

    public String getGpActionId(Intent intent) {
        if (intent != null) {
            Uri intentUri = intent.getData();
            return getGpActionId(intentUri);
        }
        return null;
    }

    public String getGpActionId(String intenString) {
        Uri intentUri = Uri.parse(intenString);
        return getGpActionId(intentUri);
    }

    public String getGpActionId(Uri uri) {
        String actionId = null;

        if (uri != null && uri.getScheme() != null &&
                uri.getScheme().toLowerCase().contains("gpaction")) {
            actionId = uri.getHost();
        }

        return actionId;
    }

    public double getCoordinate(String coordinateString) {
        double coordinate = 0;

        try {
            // Accepts comma decimals and surrounding spaces: " 21,5 " becomes 21.5. Null or
            // unparsable text throws inside the try and leaves 0.
            coordinateString = coordinateString.trim();
            coordinateString = coordinateString.replace(",", ".");
            coordinate = Double.parseDouble(coordinateString);
        } catch (Exception e) {
            // unparsable or missing value falls back to 0
        }

        return coordinate;
    }

    public boolean hasPointInIntentData(Intent intent) {
        // Only checks that data is present, not that it holds a parsable point.
        return intent != null && intent.getData() != null;
    }


    public String parseTemplate(String template, Map<String, Object> data) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(20);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object valueObject = entry.getValue();
            String value;
            // Long is tested before Number because a Long is also a Number; Long values are taken
            // as epoch milliseconds and printed as a medium date-time in the default zone and
            // locale.
            if (valueObject instanceof Long) {
                DateTime jodaTime = new DateTime(Long.parseLong(valueObject.toString()));
                DateTimeFormatter formatter = DateTimeFormat.mediumDateTime();
                value = formatter.print(jodaTime.toLocalDateTime());
            } else if (valueObject instanceof Number) {
                // Other numbers use the default locale's grouping with up to 20 fraction digits,
                // so 1234.5 may become 1,234.5.
                value = numberFormat.format(((Number) valueObject).doubleValue());
            } else if (valueObject == null) {
                value = "";
            } else {
                value = valueObject.toString();
            }
            template = template.replace("${" + entry.getKey() + "}", value);
        }
        return addNewLines(template);
    }

    public String parseTemplate(String template, Map<String, Object> data, List<Field> fields) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(20);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object valueObject = entry.getValue();
            String value = null;
            // Null or empty values, keys with no field of that exact name, and conversions that
            // throw all end up as an empty string.
            if (valueObject != null && !valueObject.toString().isEmpty()) {
                for (Field field : fields) {
                    if (field.getName().contentEquals(key)) {
                        Field.Type fieldType = field.getFieldType();
                        switch (fieldType) {
                            case INTEGER:
                                value = valueObject.toString();
                                break;

                            case DOUBLE:
                                try {
                                    value = numberFormat.format(((Number) valueObject).doubleValue());
                                } catch (Exception e) {
                                    Log.e(Utils.class.getName(), "Error parsing double value: " + key, e);
                                }
                                break;

                            case DATE:
                                try {
                                    DateTime jodaTime = new DateTime(Long.parseLong(valueObject.toString()));
                                    DateTimeFormatter formatter = DateTimeFormat.mediumDateTime();
                                    value = formatter.print(jodaTime.toLocalDateTime());
                                } catch (Exception e) {
                                    Log.e(Utils.class.getName(), "Wrong date: " + key, e);
                                }
                                break;

                            default:
                                value = valueObject.toString();
                        }
                        // Stops at the first field whose name matches, so a later field with the
                        // same name is never used.
                        break;
                    }
                }
            }
            if (value == null) {
                value = "";
            }
            template = template.replace("${" + entry.getKey() + "}", value);
        }
        return addNewLines(template);
    }

    public String parseTemplateRaw(String template, Map<String, Object> data) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(20);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object valueObject = entry.getValue();
            String value;
            // Unlike parseTemplate, Longs are treated as plain numbers, not dates, and whitespace
            // characters are stripped from the formatted number.
            if (valueObject instanceof Number) {
                value = numberFormat.format(((Number) valueObject).doubleValue())
                        .replaceAll("\\s+", "");
            } else if (valueObject == null) {
                value = "";
            } else {
                value = valueObject.toString();
            }
            template = template.replace("${" + entry.getKey() + "}", value);
        }
        return addNewLines(template);
    }

    public String addNewLines(String text) {
        String formattedText = "";
        if (text != null && text.length() > 0) {
            // Splits on the literal |:| marker, drops empty segments and joins the rest with
            // newlines. Example: a|:||:|b becomes a, newline, b; null or empty text gives an empty
            // string.
            String[] array = text.split("\\|:\\|");
            for (String line : array) {
                if (!line.isEmpty()) {
                    formattedText += line + "\n";
                }
            }
        }
        return formattedText.trim();
    }

    public enum DisplaySize {
        Phone("S"),
        SmallTablet("M"),
        LargeTablet("L");

        private final String sizeCode;

        DisplaySize(String size) {
            this.sizeCode = size;
        }

        public String getSizeCode() {
            return this.sizeCode;
        }
    }

    public DisplaySize getDisplaySize(Activity activity) {
        // Because the result is cached, later rotations or other activities do not change it.
        if (displaySize == null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            float scaleFactor = dm.density;
            float widthDp = widthPixels / scaleFactor;
            float heightDp = heightPixels / scaleFactor;
            // Uses the smaller of width and height in dp. Example: 1200x1920 px at density 2 gives
            // 600x960 dp; 600 is not above 600, so Phone.
            float smallestWidth = Math.min(widthDp, heightDp);
            if (smallestWidth > 720) {
                displaySize = DisplaySize.LargeTablet;
            } else if (smallestWidth > 600) {
                displaySize = DisplaySize.SmallTablet;
            } else {
                displaySize = DisplaySize.Phone;
            }
        }

        return displaySize;
    }

    public Bitmap getImage(URL url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // Blocks on the network, so it must run off the main thread; there Android raises
            // NetworkOnMainThreadException, which is not an IOException and is not caught.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so callers must handle null on
            // success paths too.
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both return paths, closing the stream and then dropping the connection.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // closing failure is ignored
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int dpToPx(int dp, Context context) {
        // Scales by the physical horizontal dpi over the 160 dpi baseline, not by the logical
        // density. Example: xdpi 320 gives factor 2, so 10 dp becomes 20 px.
        float density = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    public int pxToDp(int px, Context context) {
        float density = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(px / density);
    }

    public boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected only when an active network exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
