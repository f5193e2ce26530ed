/*
 * Adds nothing to Quiz, so its voting, state and reveal rules are inherited unchanged.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Quiz;

public class Prediction extends Quiz {
}
