/*
 * Presents one device's flash layout and model settings as a single view: per-unit queries index
 * into the FlashUnit array, while word size, endianness, model name and init file come from the
 * ModelConfiguration.
 */
package elnerix.dsc.flasher.cmd;

public class TargetDevice {

        private FlashUnit[] flashUnit;
        private ModelConfiguration modelCfg;

        public TargetDevice(FlashUnit[] flashunit,
		     	    ModelConfiguration modelcfg){
                flashUnit = flashunit;
                modelCfg = modelcfg;
        }

        public int getNumUnits(){
                return flashUnit.length;
        }

        /**
         * unitNum indexes the array directly, so it must lie in 0 to getNumUnits() minus one, or
         * an ArrayIndexOutOfBoundsException is thrown.
         */
        public int getFlashStartAddr(int unitNum) {
                return flashUnit[unitNum].getAddress();
        }

        public int getFlashSpace(int unitNum) {
                return flashUnit[unitNum].getMemspace();
        }

        public int getFlashPageSize(int unitNum) {
                return flashUnit[unitNum].getPageSizeInWords();
        }

        public int getFlashSizeInBytes(int unitNum) {
                return flashUnit[unitNum].getFlashSizeInBytes();
        }

        /**
         * Module base address and clock divider are taken from unit 0 only, so an empty array
         * throws here.
         */
        public int getFlashModuleBaseAddr() {
                return flashUnit[0].getFlashModuleBaseAddr();
        }

        public int getClockDiv() {
                return flashUnit[0].getClockDiv();
        }

        public int getWordSize(){
                return modelCfg.getBytesPerWord();
        }

        public AvailableDevice.Endian getEndian(){
                return modelCfg.getEndianness();
        }

        public String getModel(){
                return modelCfg.getTargetModel();
        }

        public String getInitFile(){
                return modelCfg.getInitFile();
        }
}
