package elnerix.dsc.flasher.cmd;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides structure to set/get a list of files to/from this instance
 */
public class ReadFile {

    private static CcsLauncher ccs;
    private static boolean guiEnabled;

    private List<String> files;

    /**
     * MAX_VALUE cannot be a real argument index, so it serves as the success marker.
     */
    public final static int SUCCESS = Integer.MAX_VALUE;

    public ReadFile(CcsLauncher ccs, boolean guiEnabled) {
      
        ReadFile.ccs = ccs;
        ReadFile.guiEnabled = guiEnabled;

        files = new LinkedList<String>();
    }

    /**
     * Puts an entire array of file options into the srecordFiles to prepare for reading
     *
     * @param fileBuff the array of files to add
     * @return the number of arguments parsed or Integer.MAX_VALUE upon success.
     */
    public int setFiles(String[] fileBuff) {
        // Builds up a long string of a path to see what to test with the isFile() testing method

        String testfile = ""; // Start w/ a fresh memory sting where to load terms
        int index = 0;

        // Iterate through the array of file args and start building a path,
        while (index < fileBuff.length) {

            // The loading is done by appending this new string, then trimming any white space that is accidentally introduced
            testfile = (testfile + " " + fileBuff[index++]).trim();

            // a string path is built up by starting with nothing and adding a member from the array then a whitespace
            File newFile = new File(addExtraSlashes(testfile));

            // Check the current term being added
            if (newFile.isFile()) {
                // A "\.\" (current folder) in the path collapses into one backslash.
                files.add(newFile.getAbsolutePath().replaceAll("\\\\\\.\\\\", "\\\\"));
                testfile = "";
            } else {
                // The recursion joins all remaining args onto the pending path, and its result is
                // always SUCCESS or an index at or past the end.
                index = setFiles(index, testfile, fileBuff);
            }

        }

        if (testfile.equals("")) {
            return ReadFile.SUCCESS;
        } // Buff is exhausted, but a file still exists, meaning there's an invalid file and the flasher needs to alert the user
        else if (index != ReadFile.SUCCESS || index == 1) { // if index is equal to 1 then the first arg is an invalid path
            System.err.println("Error 1: Invalid list of srecords, one or more files could not be found:");
            for (int i = 0; i < fileBuff.length; i++) {
                System.err.print(fileBuff[i] + " ");
            }
            ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
            return index;
        } 
        if (!testfile.equals("") && index != ReadFile.SUCCESS) {
            return index;
        } else {
            return ReadFile.SUCCESS;
        }
    }

    /**
     * Continues joining args onto failedFile. It returns the index where it stopped while a path
     * is still pending, otherwise SUCCESS.
     */
    private int setFiles(int index, String failedFile, String[] fileBuff) {

        String testfile = failedFile;
        boolean firstCall = (index == 0);

        while (index < fileBuff.length) {

            testfile = (testfile + " " + fileBuff[index++]).trim();

            File newFile = new File(addExtraSlashes(testfile));

            if (newFile.isFile()) {
                files.add(newFile.getAbsolutePath().replaceAll("\\\\\\.\\\\", "\\\\"));
                testfile = "";
            } else {
                index = setFiles(index, testfile, fileBuff);
            }

        }

        if (firstCall && index == 1 && testfile.equals("")) {
            return ReadFile.SUCCESS;
        } // Reached the end of the array while still having a temp string with the path still in construction, flasher needs to alert the user.
        else if (firstCall && (index != ReadFile.SUCCESS || index == 1)) { // if index is equal to 1 then the first arg is an invalid path
            System.err.println("Error 1: Invalid list of srecords, one or more files could not be found:");
            for (int i = 0; i < fileBuff.length; i++) {
                System.err.print(fileBuff[i] + " ");
            }
            ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
            return ReadFile.SUCCESS;
        } 
        if (!testfile.equals("") && index != ReadFile.SUCCESS) {
            return index;
        } else {
            return ReadFile.SUCCESS;
        }
    }

    /**
     * Programmatically adds a file to the flasher
     *
     * @param file the file to add
     */
    public void setFile(String file) {
        // Added as given, with no existence check or path rewriting.
        files.add(file);
    }

    /**
     * Returns the list of files to read from
     *
     * @return a string list of the files that locate srecords to flash to Target Device via CCS commands
     */
    public List<String> getFiles() {
        return files;
    }

    /**
     * Intended for use when only 1 file is provided. Returns the first element of the file list.
     *
     * @return the first file in the list, rolled up to a String
     */
    public String getFile() {
        // An empty list throws IndexOutOfBoundsException.
        return files.get(0);
    }

    // Adds escape slahes to filenames (aka File paths) for CCS exec() to properly interpret
    private String addExtraSlashes(String filename) {
        // Each backslash is doubled, so "C:\a" becomes "C:\\a".
        return filename.replace("\\", "\\\\");
    }
}
