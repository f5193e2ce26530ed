/*
 * Stores the chosen config project's uuid in preferences under a fixed key.
 */
package co.evrato.mercury.config;

import co.evrato.mercury.tools.PrefsTools;

public class ConfigHelper {

    public static final String KEY_CONFIG_PROJECT_UUID = "key_config_project_uuid";

    /**
     * Remembers which project of the config the app runs.
     */
    public static void saveConfigProjectUuid(Config.LViS.Project project) {
        // The project must not be null; only its uuid is written.
        PrefsTools.writeString(KEY_CONFIG_PROJECT_UUID, project.uuid);
    }
}
