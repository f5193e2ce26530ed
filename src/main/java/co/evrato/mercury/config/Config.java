/*
 * Gson-bound config model: a nested list of projects, each with a name, a uuid and a host.
 */
package co.evrato.mercury.config;

import java.util.List;

/**
 * The app config: {"lvis":{"projects":[{"name","uuid","host"}]}}.
 */
public class Config {

    public LViS lvis;

    public static class LViS {

        public List<Project> projects;

        public static class Project {
            public String name;
            public String uuid;
            public String host;

            @Override
            public String toString() {
                return name + " " + uuid + "@" + host;
            }
        }
    }

    @Override
    public String toString() {
        // A missing lvis section prints as Confignull; otherwise each project prints through its
        // own toString.
        return "Config" + (lvis != null ? lvis.projects : null);
    }
}
