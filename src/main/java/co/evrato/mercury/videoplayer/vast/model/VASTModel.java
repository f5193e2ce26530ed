/*
 * Reads an ad chain's VAST data straight from the merged DOM that VASTProcessor builds, querying
 * it by tag name on each getter call. getElementsByTagName walks the whole document in order, so
 * every getter sees the wrappers before the inline ad. The only mutable state is the picked media
 * URL, which VASTProcessor sets once a file is chosen.
 */
package co.evrato.mercury.videoplayer.vast.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A VAST ad: one document whose root holds the VAST document of every wrapper followed and, last,
 * the inline one. Impressions, tracking, click tracking and error URLs are gathered from all of
 * them; the click-through and the media files come from the inline ad.
 */
public class VASTModel {

    /**
     * The root holds one imported VAST element per response. It never changes after construction,
     * so getters recompute from it on every call.
     */
    private final Document vastsDocument;
    /**
     * Null until setPickedMediaFileURL is called.
     */
    private String pickedMediaFileURL;

    public VASTModel(Document vastsDocument) {
        this.vastsDocument = vastsDocument;
    }

    public Document getVastsDocument() {
        return vastsDocument;
    }

    public List<String> getImpressions() {
        // One entry per non-empty Impression element across all wrappers and the inline ad, in
        // document order.
        return texts("Impression");
    }

    public List<String> getErrorUrl() {
        // Gathered the same way as the impressions, from Error elements.
        return texts("Error");
    }

    /**
     * Tracking URLs by event; events VAST names that {@link TRACKING_EVENTS_TYPE} lacks are left out.
     */
    public Map<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        // EnumMap keeps its keys in enum order, not XML order; the URLs under one key stay in
        // document order.
        Map<TRACKING_EVENTS_TYPE, List<String>> urls = new EnumMap<>(TRACKING_EVENTS_TYPE.class);
        NodeList nodes = vastsDocument.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element tracking = (Element) nodes.item(i);
            String url = tracking.getTextContent().trim();
            TRACKING_EVENTS_TYPE type;
            try {
                // getAttribute gives "" for an absent attribute and valueOf("") throws, so
                // Tracking elements without an event are skipped too.
                type = TRACKING_EVENTS_TYPE.valueOf(tracking.getAttribute("event"));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Whitespace-only entries add nothing and create no empty list.
            if (!url.isEmpty()) {
                if (!urls.containsKey(type)) {
                    urls.put(type, new ArrayList<String>());
                }
                urls.get(type).add(url);
            }
        }
        return urls;
    }

    public VideoClicks getVideoClicks() {
        List<String> clickThrough = texts("ClickThrough");
        // The last ClickThrough in document order is the inline ad's, because the inline VAST is
        // appended last; it is null when there is none. All ClickTracking URLs are kept.
        return new VideoClicks(clickThrough.isEmpty() ? null : clickThrough.get(clickThrough.size() - 1),
                texts("ClickTracking"));
    }

    public List<VASTMediaFile> getMediaFiles() {
        List<VASTMediaFile> files = new ArrayList<>();
        // Every non-empty MediaFile in the document is listed; filtering by type is left to
        // DefaultMediaPicker.
        NodeList nodes = vastsDocument.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element file = (Element) nodes.item(i);
            String url = file.getTextContent().trim();
            if (!url.isEmpty()) {
                // A missing attribute reads as "", which number turns into 0.
                files.add(new VASTMediaFile(url, file.getAttribute("type"), number(file.getAttribute("width")),
                        number(file.getAttribute("height")), number(file.getAttribute("bitrate"))));
            }
        }
        return files;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    private List<String> texts(String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = vastsDocument.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // trim strips surrounding whitespace, so indented or line-broken URLs come back clean
            // and blank elements are dropped.
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static int number(String value) {
        try {
            // " 640 " gives 640; "" and "12.5" both throw and give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
