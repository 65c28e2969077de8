package pl.welvero.imapmobile.resources;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.welvero.imapmobile.R;

public class ConfigProperties {
    //VARIABLES
    //singleton pattern instance
    private static ConfigProperties instance = null;

    //XML properties values
    private String configUrl = null;

    /**
     * Walks the whole XML document. If several configUrl tags appear, the last one wins. configUrl
     * stays null when there is none.
     */
    private ConfigProperties(XmlResourceParser xmlResourceParser) {

        //default event
        int event = -1;

        try {
            //looking to tag
            while(event != XmlPullParser.END_DOCUMENT) {
                // A parse or read error is only logged, and the loop goes on with the same event.
                try {
                    //if current tag is beginning of other tag
                    if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                        //Custom property tag
                        if (xmlResourceParser.getName().equals("configUrl")) {
                            //get text inside configUrl tag
                            this.configUrl = xmlResourceParser.nextText();
                        }
                    }

                    //get next
                    event = xmlResourceParser.next();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Closes the parser even if a runtime exception leaves the loop.
            xmlResourceParser.close();
        }
    }

    public static ConfigProperties getInstance(Context context) {
        //if instance not created before
        if(ConfigProperties.instance == null) {
            //create new instance from the gpconfig XML resource
            ConfigProperties.instance = new ConfigProperties(context.getResources().getXml(R.xml.gpconfig));
        }

        return ConfigProperties.instance;
    }

    public String getConfigUrl() {
        return this.configUrl;
    }


    /**
     * Changes the shared instance in memory only. The XML resource keeps its value.
     */
    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }
}
