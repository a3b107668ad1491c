package elnerix.dsc.flasher.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Resolves a model name against the device configuration file and builds its TargetDevice. setCcs
 * must be called before the first instance is created, because construction already reads the file
 * and every error path goes through getCcs().
 */
public class AvailableDevice {
	private static CcsLauncher ccs;
	// if guiEnabled is true, then GUI is loaded
	private static boolean guiEnabled;
	private TargetDevice myTargetDevice;
	// configuration of the selected model, read from (configFile)
	private ModelConfiguration modelCfg;
	// validModelBuff contains names of devices read from the configuration file
	private StringBuffer validModelBuff = findValidModels();
	/* configFile specifies the location and configuration properties 
	  associated with information about available devices */
	private static String configFile = "./cfg/devices.cfg";
	private static final int DEC = 10;
	private static final int HEX = 16;
	
	public String getInitFile(){
		return modelCfg.getInitFile();
	}
	private static CcsLauncher getCcs() {
		return ccs;
	}
	/**
	 * Sets state shared by all instances. The guiEnabled flag decides whether an error only closes
	 * CCS (GUI) or also exits the JVM.
	 */
	public static void setCcs(CcsLauncher ccs, 
			boolean guiEnabled) {
		AvailableDevice.ccs = ccs;
		AvailableDevice.guiEnabled = guiEnabled;
	}
	public TargetDevice getMyTargetDevice(String myTarget) {
		/*
		 * Query AvailableDevices for: 
		 * byteWidth (bytes per target word)
		 * flashModuleBaseAddress (of the Flash Module)
		 * Endianness
		 * Configuration Script (TCL script initFile)
		 * Names of all available devices
		 * clockDiv (clock divider)
		 * Extract from init file:
		 * 	numFlashUnits (number of flash units to operate on)
		 * 	totalFlashSizes (in words)
		 * 	startAddrs[] (in words)
		 * 	flashSpaceCodes[] (specifies flash memory space, 
		 * 	i.e. P_FLASH or DFLASH)
		 * 	pageSizes[] (number of words per flash page)
		 * Combine the above data from all sources to create
		 * a TargetDevice object
		 * The TargetDevice object (myTargetDevice) is then a 
		 * container for all available flash modules
		 */
		modelCfg = searchModelConfig(myTarget);
		// null when an error has only closed CCS (GUI), so the run stops here
		if (modelCfg == null) return null;
		// numFlashUnits set to -1 if invalid
		int numFlashUnits = getNumFlashUnits(modelCfg.getInitFile());
		// The value -1 means the init file has no "ccs::config_template" line for register 6. This
		// is reported with code 3, and in the GUI no device is returned.
		if (numFlashUnits < 0) {
			System.err.println("Error 3: No Flash Units Found in " +
					"configuration file: " + modelCfg.getInitFile());
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 3);
			return null;
		}
	    // Instantiate array to hold flash Units
		FlashUnit flashUnit[] = new FlashUnit[numFlashUnits];
		// One FlashUnit per index, from 0 to numFlashUnits-1, all given the same init file.
		for (int i = 0; i < numFlashUnits; i++) {
			flashUnit[i] = new FlashUnit(i, 
					modelCfg.getInitFile(), 
					getCcs(), 
					guiEnabled);
		}
		myTargetDevice = new TargetDevice(
				flashUnit, 
				modelCfg);
		return myTargetDevice;
	}
	public StringBuffer getValidModels() {
		return validModelBuff;
	}
	private ModelConfiguration searchModelConfig (String myTarget) {
		boolean foundTargetInConfig = false;
		// A valid line is "Model : initScript : bytesPerWord : Endian ;" with an optional trailing
		// // comment, e.g. "MC56F847XX : x.tcl : 2 : LITTLE ;". Spaces around each colon are
		// required, paths may not contain whitespace, and bytesPerWord is a single digit.
		String patternStr = "^\\s*(\\S+)\\s+:\\s+(\\S+)\\s+:\\s+(\\d)\\s+:\\s+(\\S+)\\s*;\\s*(//.*)?$",
				commentStr = "^\\s*(//).*$";
		// validModelBuff contains names of devices read from the configuration file
		StringBuffer validModelBuff = new StringBuffer();
		ModelConfiguration modelCfg = new ModelConfiguration();
		// configFile specifies the location and configuration properties 
		// associated with information about available devices
		File file = new File(configFile);
		try (FileReader input = new FileReader(configFile)) {
		BufferedReader bufRead = new BufferedReader(input);
		String myLine = null;
		while ( (myLine = bufRead.readLine()) != null)
			{
				// A line starting with // can still fit the pattern (e.g. "//A : b : 2 : BIG ;"),
				// so it is excluded explicitly.
				if ( myLine.matches(patternStr) && 
						!myLine.matches(commentStr) ) {
					// The pattern spans the whole line, so replaceAll with "$1" leaves just that
					// group.
					String model = myLine.replaceAll(patternStr, "$1");
					validModelBuff.append(model+"\n");
					// Every model name is listed. If a name appears twice, the later line
					// overwrites the earlier settings.
					if (model.equals(myTarget)){
						foundTargetInConfig = true;
						modelCfg.setTargetModel(model);
						modelCfg.setInitFile(myLine.replaceAll(patternStr, "$2"));
						modelCfg.setBytesPerWord(Integer.parseInt(
								myLine.replaceAll(patternStr, "$3"),
								DEC));
						// The fourth field must be exactly BIG or LITTLE in upper case;
						// Endian.valueOf throws IllegalArgumentException for anything else, which
						// is reported as an error in the configuration file.
						modelCfg.setEndianness(Endian.valueOf(
								myLine.replaceAll(patternStr, "$4")));
					}
				} else if (!myLine.matches(commentStr) && myLine.length()>0) {
					System.err.println("Error: Invalid configuration declaration in "
						    + configFile + '\n' +
						    "\""+ myLine + "\"\n" +
						    "// Begin all comments with two forward slashes '//' \n" +
						    "All valid declarations are in the " +
						    "format . . . \n" +
						    "(String) ModelNumber : " +
						    "(String) initScriptForModel : " +
						    "(int) bytesPerWord : " +
						    "Endianness (BIG|LITTLE) ;\n" +
						    "Example: MC56F847XX : "+
						    "C:\\Elnerix\\ccs\\bin\\nevis2_init.tcl : "+
						    "2\t: " +
						    "LITTLE ;");
					getCcs().cleanUpCcs_ExitApp(!guiEnabled, 3);
				}
			}
		bufRead.close();
		} catch (FileNotFoundException e) {
		  System.err.println("Error 2 : Could not find configuration file "+
				  file.getAbsolutePath());
		  getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		  return null;
		} catch (IllegalArgumentException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
					file.getAbsolutePath());
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
			return null;
		} catch (IOException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
					file.getAbsolutePath());	
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
			return null;
		}
		if (!foundTargetInConfig) {
			System.err.println("Error 3: Invalid TargetDevice \""+ myTarget + "\"" +
					'\n' + "Valid Devices listed below:\n" + validModelBuff + "\n");
			if (validModelBuff.length()==0) {
				System.err.println("Error 3: No Devices found in Device Configuration File "
						+ configFile + '\n');
			}
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 3);
			return null;
		}
		return modelCfg;
	}
	/**
	 * Same grammar as searchModelConfig, but it only collects names. It assigns the field itself
	 * as well as returning it.
	 */
	private StringBuffer findValidModels() {
		String patternStr = "^\\s*(\\S+)\\s+:\\s+(\\S+)\\s+:\\s+(\\d)\\s+:\\s+(\\S+)\\s*;\\s*(//.*)?$",
				commentStr = "^\\s*(//).*$";
		// validModelBuff contains names of devices read from the configuration file
		validModelBuff = new StringBuffer();
		// configFile specifies the location and configuration properties 
		// associated with information about available devices
		File file = new File(configFile);
		try (FileReader input = new FileReader(configFile)) {
		BufferedReader bufRead = new BufferedReader(input);
		String myLine = null;
		while ( (myLine = bufRead.readLine()) != null)
			{
				if ( myLine.matches(patternStr) && 
						!myLine.matches(commentStr) ) {
					String model = myLine.replaceAll(patternStr, "$1");
					validModelBuff.append(model+"\n");
				} else if (!myLine.matches(commentStr) && myLine.length()>0) {
					System.err.println("Error: Invalid configuration declaration in "
						    + configFile + '\n' +
						    "\""+ myLine + "\"\n" +
						    "// Begin all comments with two forward slashes '//' \n" +
						    "All valid declarations are in the " +
						    "format . . . \n" +
						    "(String) ModelNumber : " +
						    "(String) initScriptForModel : " +
						    "(int) bytesPerWord : " +
						    "Endianness (BIG|LITTLE) ;\n" +
						    "Example: MC56F847XX : "+
						    "C:\\Elnerix\\ccs\\bin\\nevis2_init.tcl : "+
						    "2\t: " +
						    "LITTLE ;");
					getCcs().cleanUpCcs_ExitApp(!guiEnabled, 3);

				}
			}
		bufRead.close();
		} catch (FileNotFoundException e) {
		  System.err.println("Error 2 : Could not find configuration file "+
				  file.getAbsolutePath());
		  getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		} catch (NumberFormatException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
					file.getAbsolutePath());
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		} catch (IOException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
					file.getAbsolutePath());	
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		}
		// A file with only comments and blank lines yields no models, which ends with code 3.
		if (validModelBuff.length()==0) {
			System.err.println("Error 3: No Devices found in Device Configuration File "
					+ configFile + '\n');
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 3);
		}
		return validModelBuff;
	}
	/**
	 * Reads the flash unit count from the init script. For a line like "ccs::config_template 0 6
	 * 0x10", $1 = 6 and $2 = "0x", so $3 "10" is parsed as hex, giving 16. Without a prefix, "10"
	 * gives 10. Any non-empty prefix, even a lone "0" or "x", selects hex. Lines for other
	 * registers are ignored, and if several lines set register 6, the last one wins.
	 */
	private static int getNumFlashUnits (String initFile) {
		// Returns number of available flashUnits 
		/* retrieved from the init file as the value of 
		 * "ccs::config_template" register 6 (hex or decimal)
		 */ 
		String patternStr = "^\\s*ccs::config_template"+
				"\\s+\\S+\\s+(\\d+)\\s+(0?x?)(\\S+)"
				+ "\\s*(#.*)?$";
		// spec stays -1 when no register 6 line is found, which the caller treats as no flash
		// units.
		int templateReg = 0, spec=-1;
		String hexPrefix="";
		// initFile is the init script of the selected model
		File file = new File(initFile);
		try (FileReader input = new FileReader(file)) {
		BufferedReader bufRead = new BufferedReader(input);
		String myLine = null;
		while ( (myLine = bufRead.readLine()) != null)
			{
				if ( myLine.matches(patternStr)) {
					templateReg = Integer.parseInt(
							myLine.replaceAll(patternStr, "$1"), DEC);
					if (templateReg == FlashUnit.NUM_FLASH_BLOCK_UNITS) {
						hexPrefix = myLine.replaceAll(patternStr, "$2");
						if (hexPrefix.length()>0) {
							spec = Integer.parseInt(
									myLine.replaceAll(patternStr, "$3"), 
									HEX);
						} else {
							spec = Integer.parseInt(
									myLine.replaceAll(patternStr, "$3"), 
									DEC);
						}
					} 
				} 
			}
		bufRead.close();
		} catch (FileNotFoundException e) {
			System.err.println("Error 2 : Could not find configuration file "+
					  file.getAbsolutePath());
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		} catch (NumberFormatException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
				file.getAbsolutePath());
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		} catch (IOException e) {
			System.err.println("Error 2 : Error in configuration file "+ 
				file.getAbsolutePath());	
			getCcs().cleanUpCcs_ExitApp(!guiEnabled, 2);
		}
		return spec;
	}
	
	/**
	 * Constant names must match the configuration file text exactly, because they are looked up
	 * with valueOf.
	 */
	public enum Endian {
		BIG, LITTLE;
	}
}
