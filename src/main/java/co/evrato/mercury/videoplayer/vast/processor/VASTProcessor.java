/*
 * Parses a VAST response and, while the response is a wrapper, downloads the one its VASTAdTagURI
 * points to. The root of each response is imported into a single VASTS document. When a response
 * without a VASTAdTagURI arrives, process checks for an Ad element, builds a VASTModel on the
 * merged document and asks DefaultMediaPicker for a playable file. getModel returns that model
 * only after process returned ERROR_NONE; otherwise it returns null, because each call clears the
 * model first.
 */
package co.evrato.mercury.videoplayer.vast.processor;

import android.text.TextUtils;

import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.videoplayer.vast.model.VASTMediaFile;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns a VAST answer into a {@link VASTModel}: follows wrappers (blocking GETs, so run it off the
 * main thread) and picks the media file to play. {@link #process} answers 0 or a VAST error code.
 */
public class VASTProcessor {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_XML_PARSE = 100;
    public static final int ERROR_WRAPPER = 301;
    public static final int ERROR_WRAPPER_LIMIT = 302;
    public static final int ERROR_NO_AD = 303;
    public static final int ERROR_NO_MEDIA = 403;

    private static final int MAX_WRAPPERS = 5;

    private final DefaultMediaPicker mediaPicker;
    /**
     * Set only on success; process resets it to null at the start of every call.
     */
    private VASTModel model;

    public VASTProcessor(DefaultMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public VASTModel getModel() {
        return model;
    }

    public int process(String xml) {
        model = null;
        Document vasts;
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
            // only malformed XML ends in ERROR_XML_PARSE.
            builder.setErrorHandler(new DefaultHandler());
            vasts = builder.newDocument();
            // Every response is imported under this VASTS root, in the order it was fetched.
            vasts.appendChild(vasts.createElement("VASTS"));
        } catch (Exception e) {
            return ERROR_XML_PARSE;
        }

        // The loop ends only by a break on an inline response or by returning an error.
        for (int depth = 0; ; depth++) {
            if (TextUtils.isEmpty(xml)) {
                // An empty first response is a parse error; an empty response fetched for a
                // wrapper is a wrapper error.
                return depth == 0 ? ERROR_XML_PARSE : ERROR_WRAPPER;
            }
            Document vast;
            try {
                // trim drops leading whitespace, which would otherwise put text before the XML
                // declaration.
                vast = builder.parse(new InputSource(new StringReader(xml.trim())));
            } catch (Exception e) {
                return ERROR_XML_PARSE;
            }
            // importNode copies the root into the merged document, because a node from another
            // document cannot be appended directly.
            vasts.getDocumentElement().appendChild(vasts.importNode(vast.getDocumentElement(), true));

            NodeList adTagUris = vast.getElementsByTagName("VASTAdTagURI");
            // A response with no VASTAdTagURI is the inline one.
            if (adTagUris.getLength() == 0) {
                break;
            }
            // The first response is depth 0. Wrappers at depths 0 through 4 are fetched, so five
            // are followed, and a sixth wrapper at depth 5 returns ERROR_WRAPPER_LIMIT.
            if (depth == MAX_WRAPPERS) {
                return ERROR_WRAPPER_LIMIT;
            }
            try {
                // Only the first VASTAdTagURI in the response is followed.
                xml = HttpTools.httpGet(adTagUris.item(0).getTextContent().trim());
            } catch (Exception e) {
                return ERROR_WRAPPER;
            }
        }

        // Checked over the whole merged document, so an Ad element in any response counts.
        if (vasts.getElementsByTagName("Ad").getLength() == 0) {
            return ERROR_NO_AD;
        }
        VASTModel parsed = new VASTModel(vasts);
        // pickVideo returns null when no file has a supported type, including when the list is
        // empty.
        VASTMediaFile picked = mediaPicker.pickVideo(parsed.getMediaFiles());
        if (picked == null) {
            return ERROR_NO_MEDIA;
        }
        parsed.setPickedMediaFileURL(picked.url);
        // Published only here, so a failed call leaves getModel null.
        model = parsed;
        return ERROR_NONE;
    }
}
