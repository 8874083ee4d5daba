/*
 * Checks that logging a shorter vector of doubles to a file replaces an earlier, longer dump
 * rather than appending to it.
 */
package ca.pridetra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDumpReplacesALongerOne() throws Exception {
        File f = folder.newFile("dump.txt");
        Vector v = new Vector();
        v.add(Double.valueOf(1.5));
        v.add(Double.valueOf(2.25));
        Util.logDoubleVector(f.getPath(), v);
        // Removing index 1 leaves only 1.5, so the second dump is shorter than the first.
        v.remove(1);
        Util.logDoubleVector(f.getPath(), v);
        // Only 1.5 remains in the file, with no trace of 2.25 from the first dump.
        assertEquals("1.5\n\n\n\n\n", new String(Files.readAllBytes(f.toPath())));
    }
}
