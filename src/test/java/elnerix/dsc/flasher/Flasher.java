package elnerix.dsc.flasher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs fflasher as its users do: a JVM of its own, started in a folder that holds cfg/, tcl/ and
 * the CCS stand-in in ccs/bin (the project root after the README's setup).
 */
final class Flasher {

    final int code;
    final String output;

    private Flasher(int code, String output) {
        this.code = code;
        this.output = output;
    }

    static Flasher run(String... args) throws Exception {
        return runIn(new File("."), args);
    }

    static Flasher runIn(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "elnerix.dsc.flasher.cmd.FlasherCmd"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            output.write(buffer, 0, n);
        }
        return new Flasher(process.waitFor(), output.toString("UTF-8"));
    }

    /** Writes an S-record file of the given lines, and returns its absolute path. */
    static String srecFile(File file, String... records) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (String.join("\n", records) + "\n").getBytes(StandardCharsets.US_ASCII));
        return file.getAbsolutePath();
    }

    /** One S-record line: type, address (2, 3 or 4 bytes by type), data, count and checksum. */
    static String record(int type, long address, int... data) {
        int addressBytes = type == 2 || type == 8 ? 3 : type == 3 || type == 7 ? 4 : 2;
        StringBuilder line = new StringBuilder(String.format("S%d%02X", type, addressBytes + data.length + 1));
        int sum = addressBytes + data.length + 1;
        for (int i = addressBytes - 1; i >= 0; i--) {
            int b = (int) (address >> (8 * i)) & 0xFF;
            line.append(String.format("%02X", b));
            sum += b;
        }
        for (int b : data) {
            line.append(String.format("%02X", b));
            sum += b;
        }
        return line.append(String.format("%02X", ~sum & 0xFF)).toString();
    }
}
