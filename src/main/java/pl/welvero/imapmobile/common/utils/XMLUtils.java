/*
 * Wraps the standard DOM builder and transformer APIs to create an empty document, parse a
 * document from a file, and write a document back to a file as indented UTF-8 XML with a
 * declaration. Errors are not passed to callers. The two build methods log the error and return
 * null, and the save method prints the stack trace and returns false, so every caller has to check
 * the result. saveXMLFile takes its serializer settings from getOutputFormat.
 */
package pl.welvero.imapmobile.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtils {

    /**
     * Returns null if no builder can be configured. Otherwise it returns a document with no root
     * element, which the caller must add before the document is worth saving.
     */
    public static Document createXMLDocument() {
        Document doc = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
        } catch (ParserConfigurationException e1) {
            Log.e("Blad parsowania xml", e1.getMessage());
        }
        return doc;
    }

    public static Document parseDocument(File file) {
        Document doc = null;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // A parser that does not support one of these features throws here. The exception is
        // swallowed, so parsing still goes ahead with the factory defaults.
        try {
            // Do not resolve external entities declared in the parsed file
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder dBuilder = null;
        // A configuration error, malformed XML and a read failure are all only logged and leave
        // doc null, so a null result covers a missing file as well as a bad one.
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
        } catch (ParserConfigurationException e) {
            Log.e("Blad parsowania xml", e.getMessage());
        } catch (SAXException e) {
            Log.e("Blad parsowania xml", e.getMessage());
        } catch (IOException e) {
            Log.e("Blad parsowania xml", e.getMessage());
        }
        return doc;
    }

    /**
     * Returns true only after transform has finished. An unopenable destination or a transform
     * error gives false. A failure to create the transformer factory is the only error that
     * reaches the caller. The destination is opened with FileOutputStream, which overwrites an
     * existing file.
     */
    public static boolean saveXMLFile(Document doc, File destinationFile)
            throws TransformerFactoryConfigurationError {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        FileOutputStream outputStream = null;
        boolean isSaved = false;

        try {
            Transformer transformer = transformerFactory.newTransformer();
            Properties outFormat = getOutputFormat();
            transformer.setOutputProperties(outFormat);

            DOMSource domSource = new DOMSource(doc);

            outputStream = new FileOutputStream(destinationFile);
            StreamResult result = new StreamResult(outputStream);
            transformer.transform(domSource, result);
            isSaved = true;

        } catch (TransformerException | FileNotFoundException ex) {
            ex.printStackTrace();

        } finally {
            // The stream is closed whether or not the transform succeeded. A failure on close is
            // ignored and does not change the returned flag.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isSaved;
    }

    /**
     * Setting OMIT_XML_DECLARATION to "no" makes the output start with a declaration naming
     * version 1.0 and UTF-8. INDENT "yes" puts nested elements on their own indented lines.
     */
    private static Properties getOutputFormat() {
        Properties outFormat = new Properties();
        outFormat.setProperty(OutputKeys.INDENT, "yes");
        outFormat.setProperty(OutputKeys.METHOD, "xml");
        outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        outFormat.setProperty(OutputKeys.VERSION, "1.0");
        outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");

        return outFormat;
    }
}
