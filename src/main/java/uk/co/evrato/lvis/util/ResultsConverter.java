/*
 * Turns raw vote counters into JSON result arrays whose shape depends on the poll frame type:
 * per-option votes and percentages, per-pair percentages, a two-way weighted split, or a single
 * volume figure. countersToResults picks the builder, and countersPerSourceToResultsPerSource
 * repeats it for each source. Percentages come from Misc.calculatePercentages, so each group adds
 * up to 100 whenever it has any votes.
 */
package uk.co.evrato.lvis.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class ResultsConverter {

  public static JsonArray buildRpollResults(int[] votes) {

    JsonArray results = new JsonArray();

    int[] percentages = Misc.calculatePercentages(votes);

    for (int i = 0; i < votes.length; i++) {

      JsonObject result = new JsonObject();
      result.addProperty("votes", votes[i]);
      result.addProperty("percentage", percentages[i]);

      results.add(result);
    }

    return results;
  }

  public static JsonArray buildCpollResults(int[] votes) {

    JsonArray results = new JsonArray();

    // Counters are read in pairs (0,1), (2,3) and so on, each pair getting its own percentages;
    // with an odd count the last counter is ignored. The percentages are written as floats.
    int slots = votes.length / 2;

    for (int i = 0; i < slots; i++) {

      JsonArray slot = new JsonArray();

      int index0 = 2 * i;
      int index1 = 2 * i + 1;

      int votes0 = votes[index0];
      int votes1 = votes[index1];

      int[] percentages = Misc.calculatePercentages(new int[] { votes0, votes1 });

      float percentage0 = percentages[0];
      float percentage1 = percentages[1];

      JsonObject stats0 = new JsonObject();
      stats0.addProperty("votes", votes0);
      stats0.addProperty("percentage", percentage0);

      slot.add(stats0);

      JsonObject stats1 = new JsonObject();
      stats1.addProperty("votes", votes1);
      stats1.addProperty("percentage", percentage1);

      slot.add(stats1);

      results.add(slot);
    }

    return results;
  }

  public static JsonArray buildDpollResults(int[] votes) {

    JsonArray results = new JsonArray();

    int slots = votes.length / 2;

    int totalActivity = 0;
    int totalPassivity = 0;

    int index0;
    int index1;

    // With ten counters, slots is 5: counters 0 to 4 feed activity and 5 to 9 feed passivity, each
    // weighted by its position 1 to 5. Example: {1,0,0,0,2, 0,1,0,0,0} gives activity 1+10=11 and
    // passivity 2, with percentages 85 and 15.
    for (int i = 0; i < slots; i++) {

      index0 = i;
      index1 = 5 + i;

      int votes0 = votes[index0];
      int weightedVotes0 = (i + 1) * votes0;
      totalActivity = totalActivity + weightedVotes0;

      int votes1 = votes[index1];
      int weightedVotes1 = (i + 1) * votes1;
      totalPassivity = totalPassivity + weightedVotes1;
    }

    int[] percentages = Misc.calculatePercentages(new int[] { totalActivity, totalPassivity });

    JsonObject stats0 = new JsonObject();
    stats0.addProperty("votes", totalActivity);
    stats0.addProperty("percentage", percentages[0]);

    results.add(stats0);

    JsonObject stats1 = new JsonObject();
    stats1.addProperty("votes", totalPassivity);
    stats1.addProperty("percentage", percentages[1]);

    results.add(stats1);

    return results;
  }

  public static JsonArray buildPowerbarResults(int[] votes) {

    JsonArray results = new JsonArray();

    // values
    int totalVotes = 0;
    int weightedVotes = 0;

    for (int i = 0; i < votes.length; i++) {

      totalVotes = totalVotes + votes[i];

      weightedVotes = weightedVotes + (i + 1) * votes[i];
    }

    // volume is the mean weight divided by the number of counters, between 1/n and 1; {0,0,2,2}
    // gives 14/(4*4)=0.875. With no votes it stays 0.
    float volume = 0;
    if (totalVotes > 0) {
      volume = weightedVotes / (votes.length * totalVotes * 1.0f);
    }

    JsonObject stats = new JsonObject();
    stats.addProperty("votes", totalVotes);
    stats.addProperty("volume", volume);

    results.add(stats);

    return results;
  }

  public static JsonArray countersToResults(String frameType, int[] votes) {

    JsonArray results = null;

    if (votes != null) {

      // For these types the last counter holds the fade value and is dropped before building; emo
      // then goes through the dpoll builder. A null frameType throws, while unknown types and null
      // votes give null.
      if (frameType.equals("emo") || frameType.equals("powerbar")) {
        votes = FadeHelper.removeFadeValue(votes);
      }

      switch (frameType) {
        case "rpoll":
        case "poll":
        case "trivia":
        case "prediction":
          results = buildRpollResults(votes);
          break;
        case "dpoll":
        case "emo":
          results = buildDpollResults(votes);
          break;
        case "powerbar":
          results = buildPowerbarResults(votes);
          break;
        case "cpoll":
          results = buildCpollResults(votes);
          break;
      }
    }

    return results;
  }

  public static JsonArray countersPerSourceToResultsPerSource(String frameType, Map<String, int[]> countersPerSource, Map<String, Integer> votersPerSource) {

    JsonArray resultPerSource;

    // Returns null when either map is null. Each source entry carries its name, its voter count
    // from votersPerSource and its own converted results.
    if (countersPerSource != null && votersPerSource != null) {

      resultPerSource = new JsonArray();

      for(Map.Entry<String,int[]> entry : countersPerSource.entrySet()) {

        JsonObject object = new JsonObject();
        object.addProperty("source", entry.getKey());
        object.addProperty("voters", votersPerSource.get(entry.getKey()));
        object.add("results", ResultsConverter.countersToResults(frameType, entry.getValue()));

        resultPerSource.add(object);
      }

    } else {
      resultPerSource = null;
    }

    return resultPerSource;
  }
}
