/*
 * Adds nothing to RegularPoll, so its voting, state and reveal rules are inherited unchanged.
 */
package uk.co.evrato.lvis.model.elements;

public class FlexiPoll extends RegularPoll {
}
