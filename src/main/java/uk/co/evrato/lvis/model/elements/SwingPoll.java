package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Diametric;

/**
 * Two-sided poll with no behaviour of its own.
 */
public class SwingPoll extends Diametric {
}
