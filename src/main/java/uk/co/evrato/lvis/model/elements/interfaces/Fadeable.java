/*
 * Declares access to an element's integer fade setting.
 */
package uk.co.evrato.lvis.model.elements.interfaces;

public interface Fadeable {
  public int getFade();
}
