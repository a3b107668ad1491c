/*
 * Runs the command-line program in a JVM of its own through Flasher and checks its exit codes and
 * console text for help, device listing and refused input. The expected codes are 0 for success, 1
 * for usage, positional and file errors, 2 for a missing configuration, 3 for an unknown model and
 * 6 for invalid options. Each test writes the files it needs into its own temporary folder.
 */
package elnerix.dsc.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void helpPrintsUsage() throws Exception {
        Flasher help = Flasher.run("-h");
        // The console text is the assertion message, so a failure shows what the program printed.
        assertEquals(help.output, 0, help.code);
        assertTrue(help.output, help.output.contains("Usage: fflasher <TargetDevice> <UTAP|ETAP> <PROGRAM|VERIFY|ERASE>"));
        // With no arguments the usage text is printed too, but the exit code is 1 rather than 0.
        Flasher none = Flasher.run();
        assertEquals(none.output, 1, none.code);
        assertTrue(none.output, none.output.contains("Usage: fflasher"));
    }

    @Test
    public void devicesListsTheConfiguredModels() throws Exception {
        Flasher devices = Flasher.run("-d");
        assertEquals(devices.output, 0, devices.code);
        assertTrue(devices.output, devices.output.contains("MC56F847XX\nMC56F827XX\n"));
    }

    @Test
    public void missingDeviceConfigurationEndsWithCode2() throws Exception {
        // Only the ccs program is copied into an empty folder, and runIn makes that folder the
        // working directory, so the run finds no cfg/ there.
        File bin = temp.newFolder("ccs", "bin");
        Files.copy(new File("ccs/bin/ccs").toPath(), new File(bin, "ccs").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        Flasher devices = Flasher.runIn(temp.getRoot(), "-d");
        assertEquals(devices.output, 2, devices.code);
        assertTrue(devices.output, devices.output.contains("Error 2 : Could not find configuration file"));
    }

    @Test
    public void wrongPositionalsAndMissingFilesAreRefused() throws Exception {
        // A valid one-record file keeps the S-record check from failing, so only the positional
        // under test is wrong.
        String srec = Flasher.srecFile(temp.newFile("a.s19"), Flasher.record(1, 0, 0x34, 0x12));
        Flasher model = Flasher.run("NOSUCHMODEL", "UTAP", "PROGRAM", "--srec:" + srec);
        assertEquals(model.output, 3, model.code);
        assertTrue(model.output, model.output.contains("Error 3: Invalid TargetDevice"));
        assertEquals(1, Flasher.run("MC56F847XX", "XTAP", "PROGRAM", "--srec:" + srec).code);
        assertEquals(1, Flasher.run("MC56F847XX", "UTAP", "REWRITE", "--srec:" + srec).code);
        Flasher file = Flasher.run("MC56F847XX", "UTAP", "PROGRAM", "--srec:nofile.s19");
        assertEquals(file.output, 1, file.code);
        assertTrue(file.output, file.output.contains("Error 1"));
    }

    @Test
    public void invalidOptionsEndWithCode6() throws Exception {
        String srec = Flasher.srecFile(temp.newFile("a.s19"), Flasher.record(1, 0, 0x34, 0x12));
        // ERASE and VERIFY are refused with 6 when no S-record file is given, as are a JTAG clock
        // of 0 and an IP with three parts.
        assertEquals(6, Flasher.run("MC56F847XX", "UTAP", "ERASE").code);
        assertEquals(6, Flasher.run("MC56F847XX", "UTAP", "VERIFY").code);
        assertEquals(6, Flasher.run("MC56F847XX", "UTAP", "PROGRAM", "--srec:" + srec, "-j", "0").code);
        assertEquals(6, Flasher.run("MC56F847XX", "UTAP", "PROGRAM", "--srec:" + srec, "-r", "1.2.3").code);
    }
}
