/*
 * Plays a script of steps on the app through Device under Robolectric, echoing each step and
 * stopping at the first one that throws. Both entry points run the same play loop and differ only
 * in screen qualifiers. play reads the file path from a system property and dispatches each line
 * on its first word. After each step it prints the JS events added since the previous step,
 * tracked by a running count.
 */
package co.evrato.fancompanion.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The device-script runner behind run.sh (not a test: surefire runs it only when asked for by name). Reads the
 * script named by -Ddevice.script, one step a line, and plays it on the app through {@link Device}; a step that
 * cannot be done ends the run with a failure. A first line `tablet` runs it with the tablet qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScript {

    @Test
    public void phone() throws Exception {
        play();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tablet() throws Exception {
        play();
    }

    private static void play() throws Exception {
        // If device.script is unset, getProperty returns null and the File constructor throws
        // NullPointerException before any step runs.
        List<String> lines = Files.readAllLines(new File(System.getProperty("device.script")).toPath(), StandardCharsets.UTF_8);
        Device device = new Device(System.out);
        int number = 0;
        int heard = 0;
        for (String raw : lines) {
            number++;
            String line = raw.trim();
            // number still counts skipped lines, so failure messages give the script's own line
            // number; "tablet" is skipped only on line one.
            if (line.isEmpty() || line.startsWith("#") || (number == 1 && line.equals("tablet"))) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 3 keeps everything after the second word together: `js emit {"a": 1}`
            // gives ["js", "emit", "{\"a\": 1}"].
            String[] words = line.split("\\s+", 3);
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            try {
                switch (words[0]) {
                    case "start": device.start(); break;
                    case "wait": device.waitSeconds(Double.parseDouble(rest)); break;
                    case "tap": device.tap(rest); break;
                    case "swipe": {
                        // The lookaheads split only before the two trailing integers, so the
                        // target may contain spaces: "list item -200 0" gives ["list item",
                        // "-200", "0"].
                        String[] swipe = rest.split("\\s+(?=-?\\d+\\s+-?\\d+$)|\\s+(?=-?\\d+$)");
                        device.swipe(swipe[0], Integer.parseInt(swipe[1]), Integer.parseInt(swipe[2]));
                        break;
                    }
                    case "scroll": {
                        // "scroll feed 300" becomes scroll("feed", 300), but "scroll feed list
                        // 300" becomes scroll("feed list 300") because words[2] is then "list
                        // 300".
                        if (words.length > 2 && words[2].matches("-?\\d+")) {
                            device.scroll(words[1], Integer.parseInt(words[2]));
                        } else {
                            device.scroll(rest);
                        }
                        break;
                    }
                    case "type": {
                        // A quoted first token keeps its quotes: `"user name" Ann` gives "\"user
                        // name\"" and "Ann". With no closing quote, indexOf gives -1, so end is 0.
                        int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.contains(" ") ? rest.indexOf(' ') : rest.length();
                        device.type(rest.substring(0, end), rest.substring(end).trim());
                        break;
                    }
                    case "enter": device.enter(rest); break;
                    case "back": device.back(); break;
                    case "screen": device.screen(rest); break;
                    case "js": device.js(words[1], words.length > 2 ? words[2] : "{}"); break;
                    case "push": device.push(rest); break;
                    case "open": device.open(rest); break;
                    // Any value other than exactly "on" counts as off.
                    case "network": device.network(rest.equals("on")); break;
                    case "home": device.home(); break;
                    case "notification": device.tapNotification(); break;
                    case "play-services": device.playServices(rest.equals("on")); break;
                    case "timezone": device.timeZone(rest); break;
                    default: throw new IllegalArgumentException("unknown step");
                }
                // the JS side hears what the app emitted meanwhile
                List<Map.Entry<String, Object>> events = device.jsEvents();
                // If the list is shorter than heard, Math.min makes the sublist empty instead of
                // throwing.
                for (Map.Entry<String, Object> event : events.subList(Math.min(heard, events.size()), events.size())) {
                    System.out.println("js event " + event.getKey() + " " + event.getValue());
                }
                heard = events.size();
            } catch (Throwable error) {
                System.out.println("step " + number + " failed: " + line + ": " + error);
                error.printStackTrace(System.out);
                throw new AssertionError("step " + number + " (" + line + ") failed", error);
            }
        }
        System.out.println("script done");
    }
}
