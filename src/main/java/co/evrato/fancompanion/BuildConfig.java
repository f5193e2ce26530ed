package co.evrato.fancompanion;

/**
 * The build's own constants (Gradle wrote this class; the Maven build has it in the sources).
 * This build is a development one: debug logging and the dev push topics.
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
}
