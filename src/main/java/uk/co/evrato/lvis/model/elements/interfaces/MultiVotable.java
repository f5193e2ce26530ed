/*
 * Elements that take votes spread over several option indexes, up to a maximum vote count.
 */
package uk.co.evrato.lvis.model.elements.interfaces;

public interface MultiVotable {
  public int getMaxNumberOfVotes();
  public boolean vote(int[] indexes, int[] votes);
}
