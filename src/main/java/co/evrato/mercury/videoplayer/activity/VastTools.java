/*
 * Static helpers for a VAST ad flow. They fill macros into an ad URL, download the VAST XML, and
 * parse it on a new thread into a VASTModel that is passed to an Observer. They also read an
 * Android overlay prompt and a skip flag from the model's DOM, and request tracking URLs.
 * parseVast chains fetchText, DefaultMediaPicker and VASTProcessor, so the observer is called on
 * the worker thread. No state is shared between calls.
 */
package co.evrato.mercury.videoplayer.activity;

import android.content.Context;

import co.evrato.mercury.MLog;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.processor.VASTProcessor;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;
import co.evrato.mercury.videoplayer.vast.util.HttpTools;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastTools {

    public static String fetchText(String url) {
        return readTextFromUrl(url);
    }

    /**
     * Reads the whole response line by line and appends the system line separator after each line,
     * so the result ends with a separator. Any exception is logged and yields null. The reader is
     * closed in finally, and errors from closing are ignored.
     */
    public static String readTextFromUrl(String networkURL) {
        BufferedReader reader = null;
        try {
            URL url = new URL(networkURL);
            reader = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url)));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null)
                buffer.append(line).append(System.getProperty("line.separator"));

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    // Fills in the VAST URL macros (random cache buster, platform, size type, correlator)
    public static String correctVastUrl(String vastURL, boolean isDid) {
        // Floors a value in [0, 9000000000) and adds 1000000000, giving a ten-digit number. For
        // example, 0.5 gives 4500000000 + 1000000000 = 5500000000.
        long adRandom = (long) Math.floor(Math.random() * 9000000000l) + 1000000000L;
        vastURL = vastURL.replace("%%RANDOM%%", String.valueOf(adRandom));
        vastURL = vastURL.replace("%%PLATFORM%%", "android");
        vastURL = vastURL.replace("%%TYPE%%", isDid ? "big" : "small");
        // Uses the current epoch time in milliseconds, so each call usually gets a new correlator.
        vastURL = vastURL.replace("%%CORRELATOR%%", String.valueOf(System.currentTimeMillis()));

        return vastURL;
    }

    /**
     * A null list is ignored. Otherwise each URL is requested in list order, and the outcome of
     * each request is not checked.
     */
    public static void fireUrls(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                HttpTools.httpGetURL(url);
            }
        }
    }

    public static String getOverlayText(VASTModel vast) {
        String text = null;
        try {
            Document docVast = vast.getVastsDocument();
            NodeList listExtensions = docVast.getDocumentElement().getElementsByTagName("Extension");
            // Checks every Extension element. The inner break only stops the child search, so a
            // later Android Extension with a Prompt child replaces an earlier match.
            for (int i = 0; i < listExtensions.getLength(); i++) {
                Node extension = listExtensions.item(i);
                // If an Extension has no platformType attribute, the next line throws. The catch
                // then returns whatever text was found before it.
                Node platformType = extension.getAttributes().getNamedItem("platformType");
                if (platformType.getNodeValue().equals("Android")) {
                    NodeList listChildren = extension.getChildNodes();
                    for (int j = 0; j < listChildren.getLength(); j++) {
                        Node child = listChildren.item(j);
                        if (child.getNodeName().equals("Prompt")) {
                            text = child.getTextContent();
                            break;
                        }
                    }
                }
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
        }
        return text;
    }

    public static boolean isSkipVast(VASTModel vast) {
        boolean isSkip = false;
        Document docVast = null;
        try {
            docVast = vast.getVastsDocument();
            // Looks only at the first Ad element and its first attribute. A missing Ad or an Ad
            // without attributes throws, and the catch turns that into false.
            Node ad = docVast.getElementsByTagName("Ad").item(0);
            Node skipAd = ad.getAttributes().item(0);
            return skipAd.getNodeValue().equals("SKIPAD");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(VastTools.class.getSimpleName(), e.getMessage());
        }
        return isSkip;
    }

    public static void parseVast(final Context context, final String url, final Observer observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml = fetchText(url);
                DefaultMediaPicker mediaPicker = new DefaultMediaPicker(context);
                VASTProcessor processor = new VASTProcessor(mediaPicker);
                // An error code of 0 means success. Any other code is logged and the observer
                // receives a null model.
                int error = processor.process(xml);
                if (error == 0) {
                    VASTModel model = processor.getModel();
                    observer.update(null, model);
                } else {
                    MLog.e(VastTools.class.getSimpleName(), "error=" + error);
                    observer.update(null, null);
                }
            }
        }).start();
    }

}
