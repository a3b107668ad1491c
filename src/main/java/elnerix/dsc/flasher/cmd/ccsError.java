/*
 * Holds one error pattern, its user message and its error code, read back unchanged through the
 * getters.
 */
package elnerix.dsc.flasher.cmd;

/**
 * Class for pattern, error message and error code const types
 */
public class ccsError {

    private String patternRegex;
    private String msg;
    private int errorCode;

    /**
     * Used with String.matches, so patt must match the whole line.
     */
    public ccsError(String patt, String msg, int errCode) {

        this.patternRegex = patt;
        this.msg = msg;
        this.errorCode = errCode;

    }

    public String getPattern() {
        return patternRegex;
    }

    public String getErrorMsg() {
        return msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
