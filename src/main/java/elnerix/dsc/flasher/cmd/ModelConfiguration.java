package elnerix.dsc.flasher.cmd;

import java.io.File;

/**
 * ModelConfiguration objects define the configuration of the model they are constructed for
 * on which the flasher operates.
 */
public class ModelConfiguration {

    /**
     * Until set, fields stay 0, null and "", so getEndianness returns null.
     */
    private int bytesPerWord = 0;
    private AvailableDevice.Endian endianness = null;

    private String targetModel = "";
    private String initFile = "";

    public int getBytesPerWord() {
        return bytesPerWord;
    }

    public void setBytesPerWord(int bytesPerWord) {
        this.bytesPerWord = bytesPerWord;
    }

    public AvailableDevice.Endian getEndianness() {
        return endianness;
    }

    public void setEndianness(AvailableDevice.Endian endianness) {
        this.endianness = endianness;
    }

    public String getTargetModel() {
        return targetModel;
    }

    public void setTargetModel(String targetModel) {
        this.targetModel = targetModel;
    }

    public String getInitFile() {
        return initFile;
    }

    public void setInitFile(String initFile) {

        // Store the init file as an absolute path, resolved against the working directory
        File file = new File(initFile);
        this.initFile = file.getAbsolutePath();
    }
}
