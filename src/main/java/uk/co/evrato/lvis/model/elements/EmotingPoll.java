/*
 * A two-sided poll whose fade value is read straight from its poll data.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.interfaces.Fadeable;

public class EmotingPoll extends Diametric implements Fadeable {
    @Override
    public int getFade() {
        return data.getFade();
    }

}
