package elnerix.dsc.flasher.cmd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class is specialized error listener and handler to a Process piping it's error output to here. The pipe is
 * stored in it's entirety for later access to parse the errors.
 */
public class PipeListener implements Runnable {

    /**
     * run appends every line to the end; handleErrors removes from the front.
     */
    private ArrayList<String> lineBuff_ = new ArrayList<String>();

    private final InputStream istrm_;

// Common CCS error code

    static final int CCS_ERROR = 9;

    public PipeListener(final InputStream istrm) {
        istrm_ = istrm;
    }

    @Override
    public void run() {
        try {
            BufferedInputStream buffer = new BufferedInputStream(istrm_);
            BufferedReader result = new BufferedReader(new InputStreamReader(buffer));
            String line = "";
            // readLine returns null only at end of stream, so run ends once the process closes its
            // error output.
            while ((line = result.readLine()) != null) {

                lineBuff_.add(line);

            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints an error code and a message
     *
     * @param err the error message to print
     * @param errCode the code used with the message
     */
    public void printError(String err, int errCode) {

        System.err.println("Error " + errCode + ": " + err);

    }

    /**
     * Handles errors by taking the first buffered line off the pipe and checking it against the following patterns:
     * <li>{@code CC config string is invalid}
     * <li>{@code Connection refused}
     * <li>{@code Core not responding}
     * <li>{@code invalid parameter}
     * <li>{@code CC not present}
     * <li>{@code Error <code>:}
     *
     * @param parameters The set of parameters detailing this flasher run
     * @return `0` if there are no failures, otherwise the error code of the detected error.
     */
    public int handleErrors(FlashParameters parameters) {

        int errorCode = 0;

        final String knownErrorRegex = "^Error (\\d+):.*$";

// Errors that can occur in a CCS operation of flashing a DSC

        ccsError multipleDeclarations = new ccsError("^\\s*CC\\s+config\\s+string\\s+is\\s+invalid\\s*$", "Make Sure your Device is Plugged-In and No Other Devices are Configured to the Run Control Device. "
                + "Close All CCS Applications Prior to Flashing Target Device", PipeListener.CCS_ERROR);
        ccsError connectionRefused = new ccsError("^\\s*Connection\\s+refused\\s*$", "Attempting to connect to Target Device"
                + "Close All CCS Applications Prior to Flashing Target Device", PipeListener.CCS_ERROR);
        ccsError coreNotResponding = new ccsError("^\\s*Core\\s+not\\s+responding\\s*$", "Check that the Target Device Model Number Matches \"" + parameters.getTargetModel() + "\"\n"
                + "If Model Numbers Match, Then Unplug and Replug the Device", PipeListener.CCS_ERROR);
        ccsError invalidParameter = new ccsError("^\\s*[Ii]nvalid\\s+[Pp]arameter\\s*$", "Error Performing CCS Command on Target Device (details exist in verbose log)", PipeListener.CCS_ERROR);
        ccsError ccNotPresent = new ccsError("^\\s*CC\\s+not\\s+present\\s*$", "Could not find Run Controller", PipeListener.CCS_ERROR);

        // Only one line is inspected per call, and remove(0) consumes it. An empty buffer means 0.
        if (!lineBuff_.isEmpty()) {

            String line = lineBuff_.remove(0);

            // Checks run in order and the first match wins, so the fixed CCS messages take
            // precedence over the generic "Error <code>:" form.
            if (line.matches(multipleDeclarations.getPattern())) {
                printError(line, PipeListener.CCS_ERROR);
                System.err.println(multipleDeclarations.getErrorMsg());
                errorCode = PipeListener.CCS_ERROR;
            } else if (line.matches(connectionRefused.getPattern())) {
                printError(line, PipeListener.CCS_ERROR);
                System.err.println(connectionRefused.getErrorMsg());
                errorCode = PipeListener.CCS_ERROR;
            } else if (line.matches(coreNotResponding.getPattern())) {
                printError(line, PipeListener.CCS_ERROR);
                System.err.println(coreNotResponding.getErrorMsg());
                errorCode = PipeListener.CCS_ERROR;
            } else if (line.matches(invalidParameter.getPattern())) {
                printError(line, PipeListener.CCS_ERROR);
                System.err.println(invalidParameter.getErrorMsg());
                errorCode = PipeListener.CCS_ERROR;
            } else if (line.matches(ccNotPresent.getPattern())) {
                printError(line, PipeListener.CCS_ERROR);
                System.err.println(ccNotPresent.getErrorMsg());
                errorCode = PipeListener.CCS_ERROR;
            } else if (line.matches(knownErrorRegex)) {
                System.err.println(line);
                // "Error 5: bad" yields 5. A code beyond int range throws NumberFormatException.
                errorCode = Integer.parseInt(line.replaceAll(knownErrorRegex, "$1"));
            } else {
                // Any other non-empty first line still counts as failure 9, printed without a
                // newline.
                System.err.print(line);
                errorCode = PipeListener.CCS_ERROR;
            }
        }

        return errorCode;

    }

}
