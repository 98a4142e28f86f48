/*
 * Exercises JadGenerator as an Ant task: each test builds a task on a fresh initialised Project
 * with a property file and a 12-byte jar in a temporary folder, runs execute, and parses the
 * written files back into maps. Keys prefixed J- are expected in the JAD and M- in the manifest,
 * prefix removed. Tests cover midlet and liblet keys, output named after the jar URL, a single
 * result file, ${} substitution and build failures.
 */
package sqe.antext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JadGeneratorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Sets type and both input files; each test adds destDir or resultFile, without which execute
     * fails.
     */
    private JadGenerator task(String type, String... lines) throws IOException {
        Project project = new Project();
        project.init();
        JadGenerator task = new JadGenerator();
        task.setProject(project);
        task.setType(type);
        task.setPropertyFile(write("app.properties", lines));
        task.setJarFile(write("Sample.jar", "jar contents"));
        return task;
    }

    /**
     * Joins lines with \n and no trailing newline, overwriting any earlier file of that name.
     */
    private File write(String name, String... lines) throws IOException {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Map<String, String> read(String name) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(new File(dir.getRoot(), name).toPath())) {
            // Limit 2 splits only at the first ": ", so a value may contain it; a line without it
            // makes pair[1] throw.
            String[] pair = line.split(": ", 2);
            values.put(pair[0], pair[1]);
        }
        return values;
    }

    @Test
    public void writesMidletJadAndManifestNamedAfterJarUrl() throws IOException {
        JadGenerator task = task("midlet", "J-MIDlet-Name=Sample",
                "J-MIDlet-Jar-URL=http://example.org/dist/Sample.jar", "M-MIDlet-Vendor=Vendor");
        task.setDestDir(dir.getRoot().getPath());
        task.execute();

        Map<String, String> jad = read("Sample.jad");
        assertEquals("Sample", jad.get("MIDlet-Name"));
        assertEquals("http://example.org/dist/Sample.jar", jad.get("MIDlet-Jar-URL"));
        // The size is expected from the jar file's length, making three entries with name and URL.
        assertEquals("" + new File(dir.getRoot(), "Sample.jar").length(), jad.get("MIDlet-Jar-Size"));
        assertEquals(3, jad.size());

        Map<String, String> manifest = read("Sample.manifest");
        assertEquals("Vendor", manifest.get("MIDlet-Vendor"));
        assertEquals(1, manifest.size());
    }

    @Test
    public void libletUsesLibletKeys() throws IOException {
        JadGenerator task = task("liblet", "J-LIBlet-Jar-URL=Lib.jar");
        // A trailing slash on destDir must still put Lib.jad in that folder.
        task.setDestDir(dir.getRoot().getPath() + "/");
        task.execute();

        Map<String, String> jad = read("Lib.jad");
        assertEquals("Lib.jar", jad.get("LIBlet-Jar-URL"));
        // "jar contents" is 12 UTF-8 bytes.
        assertEquals("12", jad.get("LIBlet-Jar-Size"));
    }

    @Test
    public void resultFileKeepsJadAndJarSizeFromPropertyFile() throws IOException {
        JadGenerator task = task("midlet", "J-MIDlet-Jar-URL=Sample.jar", "J-MIDlet-Jar-Size=999",
                "M-MIDlet-Vendor=Vendor");
        task.setResultFile(new File(dir.getRoot(), "result.jad").getPath());
        task.execute();

        Map<String, String> jad = read("result.jad");
        // With a result file the given size of 999 is kept instead of the jar's 12 bytes, and M-
        // keys are left out.
        assertEquals("999", jad.get("MIDlet-Jar-Size"));
        assertFalse(jad.containsKey("MIDlet-Vendor"));
    }

    @Test
    public void substitutesGlobalAndLocalKeys() throws IOException {
        JadGenerator task = task("midlet", "name=Sample", "J-MIDlet-Jar-URL=Sample.jar",
                "J-MIDlet-Name=${vendor}/${name}");
        task.setGlobalPropertyFile(write("global.properties", "vendor=Vendor"));
        task.setDestDir(dir.getRoot().getPath());
        task.execute();

        // ${vendor} comes from the global file and ${name} from the property file, though name has
        // no J- or M- prefix.
        assertEquals("Vendor/Sample", read("Sample.jad").get("MIDlet-Name"));
    }

    @Test
    public void rejectsMissingSettingsAndFiles() throws IOException {
        assertThrows(BuildException.class, new JadGenerator()::execute);
        assertThrows(BuildException.class, () -> new JadGenerator().setDestDir(""));
        JadGenerator task = task("midlet", "J-MIDlet-Jar-URL=Sample.jar");
        // Type and inputs are set but neither destDir nor resultFile.
        assertThrows(BuildException.class, task::execute);

        // A file that can't be read or written fails the build instead of being only logged.
        File none = new File(dir.getRoot(), "none");
        task.setDestDir(none.getPath());
        assertThrows(BuildException.class, task::execute);
        task.setDestDir(dir.getRoot().getPath());
        task.setGlobalPropertyFile(none);
        assertThrows(BuildException.class, task::execute);
        // Clearing the global file leaves the missing property file as the only cause of the last
        // failure.
        task.setGlobalPropertyFile(null);
        task.setPropertyFile(none);
        assertThrows(BuildException.class, task::execute);
    }
}
