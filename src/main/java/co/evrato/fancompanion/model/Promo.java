package co.evrato.fancompanion.model;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;

import uk.co.evrato.lvis.model.elements.Data;

/**
 * Model class around a Promo object
 *
 */
public class Promo extends Data {

    public AppSetup.Promo promo;

    /**
     * Wraps an AppSetup.Promo so it can sit wherever a Data element is expected.
     */
    public Promo(AppSetup.Promo promo) {
        this.promo = promo;
        // the grid reads every cell's id and content type
        this.id = this.content_type = LViSBridge.ContentType.PROMO;
    }

    public AppSetup.Promo getPromo() {
        return promo;
    }
}
