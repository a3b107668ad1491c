/*
 * Builds the Tcl command strings that the CCS console runs to configure, erase, download and
 * verify a target's flash. The constructor looks up the target model through AvailableDevice,
 * turns each flash unit into a four-number spec and each S-record path into a braced Tcl word,
 * then assembles all four commands at once. The getters only return these stored strings, and the
 * source methods give the script-loading commands with relative paths.
 */
package elnerix.dsc.flasher.cmd;

public class CcsCommand {
	private String eraseCommand;
	private String verifyCommand;
	private String downloadCommand;
	private String configCommand;
	private static String configTcl = "../../tcl/configDevice.tcl";
	private static String flashUtilsTcl = "../../tcl/flashutils.tcl";
	public CcsCommand(FlashParameters params, AvailableDevice device){
		
		TargetDevice target = device.getMyTargetDevice(
				params.getTargetModel());
		int numUnits = target.getNumUnits();
		int wordSize = target.getWordSize();
		AvailableDevice.Endian endian = target.getEndian();
		String unitSpecs = "";
		String srecStr = "";
		// Each unit appends " start space pageSize words"; the size is converted from bytes to
		// target words, so 65536 bytes with wordSize 2 gives 32768.
		for (int i = 0; i < numUnits; i++ ){
			unitSpecs = unitSpecs  + " "
					+ target.getFlashStartAddr(i)  + " "
					+ target.getFlashSpace(i) + " "
					+ target.getFlashPageSize(i) + " "
					+ target.getFlashSizeInBytes(i)/wordSize;
		}
		// Braces keep Tcl from splitting or substituting paths that hold spaces; the later trim
		// drops the leading space.
		for (int i = 0; i < params.getNumSrecs(); i++){
			srecStr = srecStr + " {" + params.getSrecFile(i) + "}";
		}
		String logStr = "{" + params.getLog() + "}";
		srecStr = srecStr.trim();
		// Fields are positional, so adding or moving one shifts every later argument; erase,
		// unlike download and verify, takes no endianness.
		eraseCommand = "srecErase 0 " 
				+ params.getEraseOption() + " " 
				+ params.getLockOption() + " " 
				+ wordSize + " " 
				+ target.getFlashModuleBaseAddr() + " "
				+ target.getClockDiv() + " " 
				+ numUnits  + " " 
				+ params.getNumSrecs()  + " " 
				+ params.getVerbose()  + " " 
				+ unitSpecs.trim()  + " " 
				+ replaceSlashes(srecStr)  + " " 
				+ replaceSlashes(logStr);
		downloadCommand = "srecDownload 0 " 
				+ params.getEraseOption() + " " 
				+ params.getLockOption() + " " 
				+ wordSize + " " 
				+ endian + " "
				+ target.getFlashModuleBaseAddr() + " "
				+ target.getClockDiv() + " " 
				+ numUnits  + " " 
				+ params.getNumSrecs()  + " " 
				+ params.getVerbose()  + " " 
				+ unitSpecs.trim()  + " " 
				+ replaceSlashes(srecStr)  + " " 
				+ replaceSlashes(logStr);
		// Verify takes no erase option.
		verifyCommand = "srecVerify 0 " 
				+ params.getLockOption() + " " 
				+ wordSize + " "
				+ endian + " "
				+ target.getFlashModuleBaseAddr() + " "
				+ target.getClockDiv() + " " 
				+ numUnits  + " " 
				+ params.getNumSrecs()  + " " 
				+ params.getVerbose()  + " " 
				+ unitSpecs.trim()  + " " 
				+ replaceSlashes(srecStr)  + " " 
				+ replaceSlashes(logStr);
		// The lock option goes here as its ordinal number, while the flash commands use its text
		// form.
		configCommand = "configDevice " 
				+ params.getTargetModel()  + " " 
				+ params.getRunController()  + " " 
				+ params.getEraseOption() + " " 
				+ params.getLockOption().ordinal() + " "
				+ params.getRemoteEtapIP() + " "
				+ params.getJtagClockSpeed() + " "
				+ params.getCcsTimeout() + " "
				+ replaceSlashes("{" + device.getInitFile() + "}") + " " 
				+ replaceSlashes(logStr);
	}
	public String getEraseCommand(){
		return eraseCommand;
	}
	public String getVerifyCommand(){
		return verifyCommand;
	}
	public String getDownloadCommand(){
		return downloadCommand;
	}
	public String getConfigCommand(){
		return configCommand;
	}
	public String sourceConfigFile(){
		return "source " + configTcl;
	}
	public String sourceFlashUtilsFile(){
		return "source " + flashUtilsTcl;
	}
	// Replaces every backslash with four backslashes
	public String addExtraSlashes(String filename){
		return filename.replace("\\", "\\\\\\\\");
	}
	// Replaces backslashes with forward slashes
	private String replaceSlashes(String filename){
		// Tcl reads a backslash as an escape, and forward slashes still work as path separators.
		return filename.replace("\\", "/");
	}
	// Replaces every backslash with two backslashes
		public String add2ExtraSlashes(String filename){
			return filename.replace("\\", "\\\\");
		}
}
