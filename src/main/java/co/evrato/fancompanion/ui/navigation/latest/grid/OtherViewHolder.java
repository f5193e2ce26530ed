/*
 * Binds ad, promo and GTL cells as a single image that opens something when tapped. It chooses one
 * branch per element kind, in a fixed order. Each branch loads an image through loadImage and
 * replaces the item's click listener. Promo tiles and MPUs also send analytics impressions on bind
 * and clicks on tap. Navigation goes through HomeActivity, and taps that need it do nothing when
 * the activity is any other kind.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.base.Element;

public class OtherViewHolder extends GridViewHolder {

    /**
     * Stored as a plain Activity. Click handlers check it is a HomeActivity before opening tabs,
     * URIs or fragments.
     */
    private Activity activity;

    private ImageView    imageView;
    private GifImageView gifImageView;

    public OtherViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        imageView = itemView.findViewById(R.id.image);
        gifImageView = itemView.findViewById(R.id.image_gif);
    }

    @Override
    public void bind(GridCell cell, int position, GridAdapter adapter) {

        boolean isPromoTile = LViSBridge.isPromoTileElement(cell.getElement());
        boolean isMPU       = LViSBridge.isMPUElement(cell.getElement());
        boolean isSSTO      = LViSBridge.isSSTOElement(cell.getElement());
        boolean isAdScr     = LViSBridge.isAdScrollerElement(cell.getElement());
        boolean isPromo     = cell.getElement() instanceof Promo;
        boolean isGTL       = LViSBridge.isGTLElement(cell.getElement());

        // Hero cells get ratio 1 and every other cell type gets 0.5625, which is 9/16.
        float aspectRatio = (cell.getType() == GridCell.Type.Hero) ? 1 : 0.5625f;
        ((SimpleAspectRatioImageView) imageView).setAspectRatio(aspectRatio);

        // GTL is checked first, so an element that is both GTL and a promo tile is bound as GTL.
        if (isGTL) {

            // GTL cells take their image from the promo tile image parser.
            final String premiumImageUrl = LViSBridge.Parser.getPromoTileImageUrl(cell.getElement());
            loadImage(activity, imageView, gifImageView, premiumImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && activity instanceof HomeActivity) {
                        openGtlFragment(cell.getElement());
                    }
                }
            });

        } else if (isPromoTile) {

            final String promoImageUrl = LViSBridge.Parser.getPromoTileImageUrl(cell.getElement());
            final String promoUrl = LViSBridge.Parser.getPromoTileUrl(cell.getElement());
            final String promoName = LViSBridge.Parser.getPromoTileName(cell.getElement());

            loadImage(activity, imageView, gifImageView, promoImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the activity check, so it is counted even when
                    // nothing opens.
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getPromoTileClick(promoName));
                    if (activity != null && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).openAnyURI(promoUrl);
                    }
                }
            });

            // Tracked on every bind, so a cell scrolled back into view counts again.
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getPromoTileImpression(promoName));

        } else if (isMPU) {

            final String mpuName   = LViSBridge.Parser.getMPUName(cell.getElement());
            final String mpuUrl    = LViSBridge.Parser.getMPUImageUrl(cell.getElement());
            final String mpuLink   = LViSBridge.Parser.getMPUClickUrl(cell.getElement());
            final String mpuTarget = LViSBridge.Parser.getMPUClickTarget(cell.getElement());

            loadImage(activity, imageView, gifImageView, mpuUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact target "internal" opens the link inside the app. Any other
                    // value, null included, opens it externally.
                    if ("internal".equals(mpuTarget)) {
                        UrlTools.openUrlInternally(activity, mpuLink, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally(activity, mpuLink);
                    }
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMpuClick(mpuName, mpuLink));
                }
            });

            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMpuImpression(mpuName));

        } else if (isSSTO) {

            LViSBridge.Parser.getSSTOName(cell.getElement());
            String sstoUrl = LViSBridge.Parser.getSSTOImageUrl(cell.getElement());

            loadImage(activity, imageView, gifImageView, sstoUrl);

            // Tapping an SSTO opens its fragment via openSstoFragment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSstoFragment(cell.getElement());
                }
            });

        } else if (isAdScr) {

            String adScrollerUrl = LViSBridge.Parser.getAdScrollerImageUrl(cell.getElement());

            loadImage(activity, imageView, gifImageView, adScrollerUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad scroller cells open the same SSTO fragment as SSTO cells.
                    openSstoFragment(cell.getElement());
                }
            });

        } else if (isPromo) {

            // The wrapped setup promo supplies both the image and the tab URI.
            final AppSetup.Promo promo = ((Promo) cell.getElement()).getPromo();

            loadImage(activity, imageView, gifImageView, promo.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).openTab(promo.uri);
                    }
                }
            });

        }

    }

    // shows the SSTO fragment for the element
    private void openSstoFragment(Element element) {
        // Nothing happens unless the activity is a HomeActivity with a latest fragment present.
        if (activity != null && activity instanceof HomeActivity
                && ((HomeActivity) activity).getLatestFragment() != null) {
            ((HomeActivity) activity).getLatestFragment().showSSTOFragment(element);
        }
    }

    // shows the GTL fragment for the element
    private void openGtlFragment(Element element) {
        // The same guard as openSstoFragment, here opening the GTL fragment.
        if (activity != null && activity instanceof HomeActivity
                && ((HomeActivity) activity).getLatestFragment() != null) {
            ((HomeActivity) activity).getLatestFragment().showGTLFragment(element);
        }
    }

}
