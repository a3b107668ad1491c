/*
 * Starts the window once for the whole class, on a daemon thread, after reflection points
 * AvailableDevice's static configFile at a temporary copy of cfg/devices.cfg. Every test drives
 * that one window, and @After resets the settings, interface, model and configuration so the tests
 * do not depend on their order. choose sets the operation, S-record path and erase mode; settings
 * fills the Settings fields by position; run clears the console, presses Run and polls for an
 * expected text. Reads and changes of controls go through onEdt, and waits go through waitFor.
 */
package elnerix.dsc.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import elnerix.dsc.flasher.cmd.AvailableDevice;
import elnerix.dsc.flasher.cmd.FlasherCmd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window, started as "FlasherCmd -gui" in this JVM (a display is needed: xvfb-run), driven as a
 * user would through its controls. Any System.exit of the program ends this JVM and fails the run.
 * It reads a copy of cfg/devices.cfg, which a test may change while the window is open.
 */
public class MainWindowTest {

    @ClassRule
    public static TemporaryFolder configFolder = new TemporaryFolder();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static JFrame window;
    private static File devices;

    @BeforeClass
    public static void startWindow() throws Exception {
        // A copy, so tests can rewrite the device list without touching cfg/devices.cfg.
        devices = configFolder.newFile("devices.cfg");
        Files.copy(new File("cfg/devices.cfg").toPath(), devices.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // This must happen before main starts, so the window reads the copy.
        Field configFile = AvailableDevice.class.getDeclaredField("configFile");
        configFile.setAccessible(true);
        configFile.set(null, devices.getPath());
        Thread flasher = new Thread(new Runnable() {
            @Override
            public void run() {
                FlasherCmd.main(new String[] {"-gui"});
            }
        });
        // A daemon thread does not keep the test JVM alive once the tests end.
        flasher.setDaemon(true);
        flasher.start();
        // main gives back no handle, so the test polls until a frame with this title is showing.
        window = waitFor(new Callable<JFrame>() {
            @Override
            public JFrame call() {
                JFrame frame = frame("Elnerix DSC Flasher");
                return frame != null && frame.isShowing() ? frame : null;
            }
        });
    }

    @After
    public void restoreSettings() throws Exception {
        // Back to the baseline the tests use: clock 800, timeout 10, no remote and no log.
        settings("800", "10", "", "");
        combo(1).setSelectedItem("UTAP");
        combo(0).setSelectedIndex(0);
        // Undoes any edits that configurationErrorsKeepTheWindowOpen made to the copied
        // configuration.
        Files.copy(new File("cfg/devices.cfg").toPath(), devices.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void windowRunsEachOperation() throws Exception {
        // Combo 0 holds the models from the configuration copy, in file order.
        JComboBox<?> devices = combo(0);
        assertEquals(2, devices.getItemCount());
        assertEquals("MC56F827XX", devices.getItemAt(1));
        // Mass Erase needs no file, so Run becomes enabled with an empty path; Required Pages with
        // an empty path disables it.
        choose("Erase", "", "Mass Erase");
        waitFor(runEnabled(true));
        choose("Erase", "", "Required Pages");
        waitFor(runEnabled(false));
        choose("Program / Verify", "", "Required Pages");
        // A state that should last cannot be awaited, so the test waits 300 ms and then checks
        // that Run is still disabled.
        Thread.sleep(300);
        assertFalse(button("Run").isEnabled());

        // Two words from the S1 record and one from the S2 record at byte 0xD0000 make 3 words;
        // there is no header or end record.
        String srec = Flasher.srecFile(temp.newFile("window.s19"),
                Flasher.record(1, 0x0000, 0x34, 0x12, 0x78, 0x56), Flasher.record(2, 0xD0000, 0x22, 0x11));
        choose("Program / Verify", srec, "Required Pages");
        assertTrue(run("Verified 3 words").contains("Programmed 3 words"));
        choose("Verify", srec, "Required Pages");
        assertFalse(run("Verified 3 words").contains("Error"));
        choose("Erase", srec, "Required Pages");
        // One page of program flash and one of data flash are touched.
        run("Erased 2 pages");
    }

    @Test
    public void settingsReachTheNextRun() throws Exception {
        String srec = Flasher.srecFile(temp.newFile("settings.s19"), Flasher.record(1, 0x0010, 0x01, 0x02));
        File log = new File(temp.getRoot(), "window.log");
        // The click runs on the event thread because it opens a frame.
        onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                button("Settings").doClick();
                return null;
            }
        });
        assertTrue(frame("Settings").isShowing());
        // In layout order: JTAG clock, timeout, remote IP and log file.
        settings("400", "5", "127.0.0.1", log.getPath());
        combo(1).setSelectedItem("ETAP");
        choose("Program / Verify", srec, "Required Pages");
        run("Log: " + log.getAbsolutePath());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("through ETAP at 127.0.0.1, JTAG clock 400 kHz, timeout 5 s"));
    }

    @Test
    public void refusedRunKeepsTheWindowOpen() throws Exception {
        // A path that does not exist gives Error 1 in the console instead of ending the JVM.
        choose("Program / Verify", "/tmp/nonexist.s19", "Required Pages");
        run("Error 1");
        String srec = Flasher.srecFile(temp.newFile("refused.s19"), Flasher.record(1, 0x0020, 0x01, 0x02));
        settings("800", "10", "1.2.3", "");
        choose("Program / Verify", srec, "Required Pages");
        run("The given IP Address \"1.2.3\" is invalid");
        settings("800", "10", "", "");
        // Once the remote field is empty again, the same window runs normally, so a refused run
        // leaves it usable.
        assertTrue(run("Verified 1 words").contains("Programmed 1 words"));
        assertTrue(window.isShowing());
    }

    @Test
    public void configurationErrorsKeepTheWindowOpen() throws Exception {
        String models = new String(Files.readAllBytes(devices.toPath()), StandardCharsets.US_ASCII);
        File noUnits = temp.newFile("no_units_init.tcl");
        Files.write(noUnits.toPath(), "ccs::config_template 0 7 0\n".getBytes(StandardCharsets.US_ASCII));
        // The MC56F827XX entry now names a script with no unit blocks.
        Files.write(devices.toPath(), models.replace("cfg/mc56f827xx_init.tcl", noUnits.getPath()).getBytes(StandardCharsets.US_ASCII));
        combo(0).setSelectedItem("MC56F827XX");
        choose("Erase", "", "Mass Erase");
        run("Error 3: No Flash Units Found");
        // The selected model vanishes from the file, which shows the configuration is read again
        // at each Run.
        Files.write(devices.toPath(), models.replace("MC56F827XX", "MC56F828XX").getBytes(StandardCharsets.US_ASCII));
        run("Error 3: Invalid TargetDevice \"MC56F827XX\"");
        Files.write(devices.toPath(), models.getBytes(StandardCharsets.US_ASCII));
        // With the original file back, a mass erase of the MC56F827XX succeeds.
        run("Erased unit at 2:0x18000");
        assertTrue(window.isShowing());
    }

    /** Clears the console, presses Run and waits for the text that ends this run; returns the console. */
    private static String run(final String last) throws Exception {
        onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                // The first text area is the console; clearing it makes sure the awaited text
                // comes from this run.
                find(window, JTextArea.class).get(0).setText("");
                return null;
            }
        });
        // Waiting until Run is enabled keeps the click from landing while an earlier run still has
        // it disabled.
        waitFor(runEnabled(true));
        onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                button("Run").doClick();
                return null;
            }
        });
        // Returns the whole console, read on the event thread, once it holds the text.
        return waitFor(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String console = onEdt(new Callable<String>() {
                    @Override
                    public String call() {
                        return find(window, JTextArea.class).get(0).getText();
                    }
                });
                return console.contains(last) ? console : null;
            }
        });
    }

    private static void choose(final String operation, final String srec, final String eraseMode) throws Exception {
        onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                // The operation is the button whose text matches, the first text field is the
                // S-record path and combo 2 is the erase mode.
                button(operation).setSelected(true);
                find(window, JTextField.class).get(0).setText(srec);
                combo(2).setSelectedItem(eraseMode);
                return null;
            }
        });
    }

    private static void settings(final String... values) throws Exception {
        onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                // The Settings fields in container order, matched to the values by position; fewer
                // values leave the remaining fields unchanged.
                List<JTextField> fields = find(frame("Settings"), JTextField.class);
                for (int i = 0; i < values.length; i++) {
                    fields.get(i).setText(values[i]);
                }
                return null;
            }
        });
    }

    private static Callable<Boolean> runEnabled(final boolean enabled) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Gives null rather than false, because waitFor stops at any value other than
                // null.
                return button("Run").isEnabled() == enabled ? true : null;
            }
        };
    }

    private static JComboBox<?> combo(int index) {
        // The index follows the order of the component tree: 0 is the model, 1 the interface and 2
        // the erase mode.
        return find(window, JComboBox.class).get(index);
    }

    private static AbstractButton button(String text) {
        for (AbstractButton button : find(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        // An AssertionError fails the test at once when no button has the given text.
        throw new AssertionError("no button " + text);
    }

    /**
     * Searches all frames of this JVM, hidden ones included; returns null when none matches, so
     * startWindow's poll can try again.
     */
    private static JFrame frame(String title) {
        for (Frame frame : Frame.getFrames()) {
            if (title.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    /**
     * Depth-first in getComponents order, so the indexes used above depend on the layout order; a
     * match is searched inside too.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * invokeAndWait runs the task on the event thread, and get returns its result or rethrows its
     * exception wrapped in an ExecutionException.
     */
    private static <T> T onEdt(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<T>(action);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Polls until the condition gives a value other than null, for 20 seconds at most. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 400 tries with 50 ms pauses between them give 20 seconds, plus the time the condition
        // itself takes.
        for (int i = 0; i < 400; i++) {
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
