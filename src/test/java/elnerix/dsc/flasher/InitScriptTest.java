/*
 * Builds FlashUnit 0 and FlashUnit 1 from a single init script whose config_template lines are
 * split into two blocks by the lines that set 7 to 0 and then to 1. Only the second block sets 13,
 * so unit 1 gets a page size of 0x400. Unit 0 reports -1, which shows that no unit picks up a
 * value from the other block.
 */
package elnerix.dsc.flasher;

import static org.junit.Assert.assertEquals;

import elnerix.dsc.flasher.cmd.FlashUnit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A model's init script, read as the device's flash units are built from it. */
public class InitScriptTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aUnitReadsOnlyItsOwnBlock() throws Exception {
        File init = temp.newFile("init.tcl");
        Files.write(init.toPath(), Arrays.asList("ccs::config_template 0 6 2",
                "ccs::config_template 0 7 0", "ccs::config_template 0 8 0",
                "ccs::config_template 0 7 1", "ccs::config_template 0 8 0x68000", "ccs::config_template 0 13 0x400"),
                StandardCharsets.US_ASCII);
        // The null and true arguments are passed the same way for both units; only the first
        // argument, the unit index, differs.
        assertEquals(-1, new FlashUnit(0, init.getPath(), null, true).getPageSizeInWords());
        assertEquals(0x400, new FlashUnit(1, init.getPath(), null, true).getPageSizeInWords());
    }
}
