/*
 * Shared helpers for vote validation, percentage rounding, array arithmetic, URL prefixing and UTC
 * date formatting. calculatePercentages sorts Slot records to decide which options absorb the
 * rounding error, then restores index order.
 */
package uk.co.evrato.lvis.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class Misc {

  public static DateFormat sDateFormat;

  public static DateFormat getDateFormat() {
    // Created on the first call and shared afterwards; it formats in UTC with a literal Z suffix.
    if (sDateFormat == null) {
      TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
      sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      sDateFormat.setTimeZone(utcTimeZone);
    }
    return sDateFormat;
  }

  public static boolean areValidIndexes(int[] indexes) {

    // A null array is invalid, an empty one is valid, and any negative index fails.
    if (indexes != null) {
      for (int i = 0; i < indexes.length; i++) {
        if(indexes[i] < 0) {
          return false;
        }
      }
      return true;
    }

    return false;
  }

  public static boolean areValidVotes(int[] votes, int maxNumberOfVotes) {

    // Only the total is capped: with a maximum of 3, {2,1} passes and {2,2} fails.
    int sum = 0;

    for(int i=0; i<votes.length; i++) {
      sum = sum + votes[i];
    }

    return (sum <= maxNumberOfVotes);
  }

  public static class Slot {

    public int index;
    public int votes;
    public int percentage;

    public Slot(int index, int votes, int percentage) {
      this.index = index;
      this.votes = votes;
      this.percentage = percentage;
    }
  }

  // Rounded percentages of the votes, adjusted so that they add up to 100.
  public static int[] calculatePercentages(int[] votes) {

    final Slot[] stats = new Slot[votes.length];

    int total = Misc.sum(votes);
    int remaining;
    int remainder = 0; // in hundreds
    int direction; // -1 or 1

    for (int i = 0; i < stats.length; i++) {

      int percentage = 0;

      if (total != 0) {
        percentage = Math.round((votes[i] * 100.0f) / total);
      }

      stats[i] = new Slot(i, votes[i], percentage);

      // Get the sum of all percentages.
      remainder = remainder + percentage;
    }

    // normalized remainder in hundreds
    if (remainder == 0) {
      remainder = 100;
    }

    // Example: {1,1,1} rounds to 33 each, summing to 99, so remaining is 1 and one slot gains a
    // point. All-zero votes sum to 0, which is reset to 100, so nothing is patched and every
    // result is 0.
    remaining = 100 - remainder;

    if (remaining > 0) {
      direction = 1;
    } else {
      direction = -1;
    }

    // Sort by votes.
    Arrays.sort(stats, new Comparator<Slot>() {

      @Override
      public int compare(Slot lhs, Slot rhs) {

        // With direction 1, slots order by most votes with ties going to the lowest index; with
        // -1, by fewest votes with ties going to the highest index. Example: six single votes
        // round to 17 each, summing to 102, so indexes 5 and 4 drop to 16.
        int result = direction * (rhs.votes - lhs.votes);

        if (result != 0) {
          return result;
        } else {
          return direction * (lhs.index - rhs.index);
        }
      }
    });

    // Patch the remainder.
    int i = 0;

    while (remaining != 0) {
      // Slots with no votes are skipped, and no percentage goes below 0.
      if (stats[i].votes > 0 && stats[i].percentage + direction >= 0) {
        stats[i].percentage = stats[i].percentage + direction;
        remaining = remaining - direction;
      }
      i++;
    }

    // Sort by index.
    Arrays.sort(stats, new Comparator<Slot>() {

      @Override
      public int compare(Slot lhs, Slot rhs) {
        return lhs.index - rhs.index;
      }
    });

    int[] results = new int[stats.length];

    for (i = 0; i < results.length; i++) {
      results[i] = stats[i].percentage;
    }

    return results;
  }

  public static int sum(int[] array) {
    int sum = 0;

    // A null array sums to 0.
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        sum = sum + array[i];
      }
    }

    return sum;
  }

  public static int[] concat(int[] A, int[] B) {
    int lenA = A.length;
    int lenB = B.length;
    int[] C = new int[lenA + lenB];
    System.arraycopy(A, 0, C, 0, lenA);
    System.arraycopy(B, 0, C, lenA, lenB);
    return C;
  }

  public static String fixUrl(String url) {

    if (url != null) {
      if (!url.startsWith("http:") && !url.startsWith("https:")) {
        url = "http:" + url;
      }
    }

    return url;
  }

  public static String getFormattedDate(long time) {
    return Misc.getDateFormat().format(new Date(time));
  }

  public static int[] increaseIndexing(int[] indexes) {
    // Turns 0-based indexes into 1-based ones in a new array: {0,2} becomes {1,3}.
    int[] results = new int[indexes.length];

    for (int i = 0; i < indexes.length; i++) {
      results[i] = indexes[i] + 1;
    }
    return results;
  }
}
