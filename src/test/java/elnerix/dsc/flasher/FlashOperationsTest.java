/*
 * Each test starts from mass-erased memory, because the memory lasts between runs, and flash()
 * puts MC56F847XX and UTAP in front of the given arguments. Results are checked mostly through
 * VERIFY exit codes: 0 when every word matches, 5 at the first mismatch and 4 for bad or
 * out-of-range records. Steps within a test must stay in order, since each run sees the memory
 * left by the one before.
 */
package elnerix.dsc.flasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PROGRAM, VERIFY and ERASE through the CCS stand-in, whose memory lasts between runs. The
 * MC56F847XX has program flash at word 0 (space 1) and data flash at word 0x68000 (space 2),
 * pages of 0x400 words, 2-byte LITTLE words.
 */
public class FlashOperationsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Path of the file with an S0 header, four bytes at byte 0 (words 0 and 1), two bytes at byte
     * 0xD0000 (word 0x68000) and an S9 end.
     */
    private String both;
    /**
     * Path of a file in a folder whose name has a space, holding two bytes at byte 0x1000, which
     * is word 0x800 and so page 0x800 / 0x400 = 2.
     */
    private String spaced;

    @Before
    public void eraseAndMakeRecords() throws Exception {
        // Without this mass erase, words written by an earlier test would still be there.
        assertEquals(0, Flasher.run("MC56F847XX", "UTAP", "ERASE", "-m").code);
        // Words 0x0000-0x0001 of program flash and 0x68000 of data flash (byte 0xD0000)
        both = Flasher.srecFile(temp.newFile("both.s19"), Flasher.record(0, 0, 0x41),
                Flasher.record(1, 0x0000, 0x34, 0x12, 0x78, 0x56), Flasher.record(2, 0xD0000, 0x22, 0x11),
                Flasher.record(9, 0));
        // Word 0x800 of program flash, page 2
        spaced = Flasher.srecFile(new File(temp.getRoot(), "with space/spaced.s19"),
                Flasher.record(3, 0x1000, 0xEF, 0xBE), Flasher.record(7, 0));
    }

    private Flasher flash(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "MC56F847XX";
        all[1] = "UTAP";
        System.arraycopy(args, 0, all, 2, args.length);
        return Flasher.run(all);
    }

    @Test
    public void programWritesAndVerifiesEveryWord() throws Exception {
        // The second file is passed without the prefix as a separate argument; the two files hold
        // 2 + 1 + 1 = 4 words.
        Flasher program = flash("PROGRAM", "--srec:" + both, spaced);
        assertEquals(program.output, 0, program.code);
        assertTrue(program.output, program.output.contains("Programmed 4 words"));
        assertTrue(program.output, program.output.contains("Verified 4 words"));
        assertFalse(new File("logs/error.log").exists());
    }

    @Test
    public void verifyFindsTheFirstDifference() throws Exception {
        assertEquals(0, flash("PROGRAM", "--srec:" + both, spaced).code);
        Flasher same = flash("VERIFY", "--srec:" + both, spaced);
        assertEquals(same.output, 0, same.code);
        // Byte 2 is word 1, and the little-endian bytes 0x78, 0x57 make 0x5778, while PROGRAM
        // wrote 0x78, 0x56, which makes 0x5678.
        String changed = Flasher.srecFile(temp.newFile("changed.s19"), Flasher.record(1, 0x0002, 0x78, 0x57));
        Flasher differs = flash("VERIFY", "--srec:" + changed);
        assertEquals(differs.output, 5, differs.code);
        assertTrue(differs.output, differs.output.contains("Error 5: Verify mismatch at 1:0x0001: expected 0x5778, read 0x5678"));
    }

    @Test
    public void eraseClearsTouchedPagesOrEveryUnit() throws Exception {
        assertEquals(0, flash("PROGRAM", "--srec:" + both, spaced).code);
        // Erasing with a file clears only the pages that file touches, so word 0x800 on page 2
        // still verifies until -m erases every unit.
        assertEquals(0, flash("ERASE", "--srec:" + both).code);
        assertEquals(5, flash("VERIFY", "--srec:" + both).code);
        assertEquals(0, flash("VERIFY", "--srec:" + spaced).code);
        assertEquals(0, flash("ERASE", "-m").code);
        assertEquals(5, flash("VERIFY", "--srec:" + spaced).code);
    }

    @Test
    public void wordsFollowTheModelsEndianness() throws Exception {
        // Both files describe word 0x1234 at word 0: big-endian bytes on the MC56F827XX and
        // little-endian bytes on the MC56F847XX, so the verify passes only if the same word was
        // written.
        String big = Flasher.srecFile(temp.newFile("big.s19"), Flasher.record(1, 0, 0x12, 0x34));
        assertEquals(0, Flasher.run("MC56F827XX", "UTAP", "PROGRAM", "--srec:" + big).code);
        String little = Flasher.srecFile(temp.newFile("little.s19"), Flasher.record(1, 0, 0x34, 0x12));
        assertEquals(0, flash("VERIFY", "--srec:" + little).code);
    }

    @Test
    public void optionsReachTheLog() throws Exception {
        // The folder name holds a space; the console must report the log's absolute path.
        File log = new File(temp.getRoot(), "my logs/kept.log");
        Flasher program = Flasher.run("MC56F847XX", "ETAP", "PROGRAM", "--srec:" + both, "-l", "-v",
                "-r", "127.0.0.1", "-t", "5", "-j", "400", "--log", log.getPath());
        assertEquals(program.output, 0, program.code);
        assertTrue(program.output, program.output.contains("Log: " + log.getAbsolutePath()));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("through ETAP at 127.0.0.1, JTAG clock 400 kHz, timeout 5 s"));
        assertTrue(text, text.contains("S2 record at byte 0xD0000: 2 bytes"));
        // 1024 is the 0x400-word page of the data flash.
        assertTrue(text, text.contains("Erased page at 2:0x68000, 1024 words"));
        assertTrue(text, text.contains("Device locked"));
        // Without the extra options, the console shows no per-record lines.
        assertFalse(flash("PROGRAM", "--srec:" + both).output.contains("record at byte"));
    }

    @Test
    public void badRecordsEndWithCode4() throws Exception {
        String good = Flasher.record(1, 0, 0x34, 0x12);
        // The last two hex digits are the checksum; replacing them with 00 breaks it.
        String checksum = Flasher.srecFile(temp.newFile("checksum.s19"), good.substring(0, good.length() - 2) + "00");
        Flasher bad = flash("PROGRAM", "--srec:" + checksum);
        assertEquals(bad.output, 4, bad.code);
        assertTrue(bad.output, bad.output.contains("Error 4: Bad length or checksum at line 1"));
        String garbled = Flasher.srecFile(temp.newFile("garbled.s19"), "S1xyz");
        assertEquals(4, flash("VERIFY", "--srec:" + garbled).code);
        // Byte 0x90000 is word 0x48000, which lies neither in program flash at 0 nor in data flash
        // at 0x68000.
        String outside = Flasher.srecFile(temp.newFile("outside.s19"), Flasher.record(2, 0x090000, 1, 2));
        Flasher unit = flash("ERASE", "--srec:" + outside);
        assertEquals(unit.output, 4, unit.code);
        assertTrue(unit.output, unit.output.contains("Error 4: S-record data at word address 0x48000 lies outside every flash unit"));
    }
}
