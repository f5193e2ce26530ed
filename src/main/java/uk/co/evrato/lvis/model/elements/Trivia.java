package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * Quiz with no behaviour of its own.
 */
public class Trivia extends Quiz {
}
