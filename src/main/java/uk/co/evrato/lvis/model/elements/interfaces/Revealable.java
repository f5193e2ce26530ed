/*
 * Elements whose results show according to a reveal mode, with a way to force the reveal.
 */
package uk.co.evrato.lvis.model.elements.interfaces;

public interface Revealable {
  public String getRevealResultsMode();
  public boolean areResultsRevealed();
  public void setForceReveal();
}
