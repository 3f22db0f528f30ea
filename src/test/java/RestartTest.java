/*
 * Tests that settings and a game in progress survive a restart by starting RestartRun twice, each
 * in its own JVM. Both runs share one temporary user.home, so the record stores written to files
 * by the first run are read back by the second. Each run's "result" lines are collected into a
 * map, and the two maps are compared. The "first" run must finish before "again" starts, because
 * the second run depends on what the first one wrote.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Quits the program and starts it again, with the record stores kept in files in between. */
class RestartTest {

    @Test
    void languageOptionsAndGameSurviveARestartAndMoreGamesUsesTheJadAddress() throws Exception {
        // A new empty directory ensures no earlier stores exist, which is why the first run still
        // sees the language list.
        final File home = Files.createTempDirectory("sol4p").toFile();
        final Map<String, String> first = run("first", home);
        final Map<String, String> again = run("again", home);
        assertEquals("true", first.get("languageList"));
        assertEquals("Play", first.get("menu"));
        assertEquals("false", again.get("languageList"), "settings are there");
        assertEquals("Spielen", again.get("menu"));
        assertEquals("0", first.get("autoMoves"));
        assertEquals("1", again.get("autoMoves"), "the options come back from GAME_DATA");
        assertEquals(first.get("board"), again.get("board"), "the game goes on");
        // The second run's proxy reports the address passed to platformRequest when more games is
        // chosen.
        assertEquals("http://localhost:8080/?tok=aj", again.get("request"));
    }

    private static Map<String, String> run(String phase, File home) throws Exception {
        // Surefire's test class path is used when present; otherwise the class path of the current
        // JVM is used.
        final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs on the same Java installation, headless, with stderr merged into stdout
        // so a single reader drains both.
        final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", classPath, "RestartRun", phase)
                .redirectErrorStream(true).start();
        final Map<String, String> results = new HashMap<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("result ")) {
                    // A limit of 3 keeps spaces inside the value, such as the pile list on the
                    // board line, and a key given alone maps to "". A repeated key keeps its last
                    // value.
                    final String[] parts = line.split(" ", 3);
                    results.put(parts[1], parts.length > 2 ? parts[2] : "");
                }
            }
        }
        // The output is read to its end before waiting, and any exit code other than 0 fails the
        // test.
        assertEquals(0, process.waitFor());
        return results;
    }
}
