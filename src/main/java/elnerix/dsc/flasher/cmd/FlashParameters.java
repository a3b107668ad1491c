package elnerix.dsc.flasher.cmd;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FlashParameters
{
	//-------------
	// Enumerations
	//-------------
	/** Available Run Controllers to connect to for F-Flasher to target the device */
	public enum RunController { UTAP, ETAP };
	
	/** Available operations to perform on the device*/
	public enum Operation { VERIFY, PROGRAM, ERASE};
	
	/** Available Erase options*/
	public enum EraseOption { PAGE_ERASE, MASS_ERASE };
	
	/** Available Lock options */
	public enum LockOption { UNLOCKED, LOCKED };
	
	//-------------
	// Initializers
	//-----------
	/** ccs launcher object for clean-ups */
	private static CcsLauncher ccs; 
	private static boolean guiEnabled;
	
	//---------------
	// Parameters Set
	//---------------
	/** Device to be accessed on the scan chain */
	private String targetModel;
	
	/** Run-controller to set Target Device to a ready state */
	private RunController runController;
	
	/** Type of operation the F-Flasher to perform on the target device */
	private Operation operation;

	//-------------------
	// Optional Parameter
	//-------------------
	/** Option to perform a page erase or mass erase (default = page erase) */
	private EraseOption eraseOption = EraseOption.PAGE_ERASE;
	
	/** Option to lock the device after programming, so device may not be read (default = unlocked) */
	private LockOption lockOption = LockOption.UNLOCKED;
	
	/** Option to enable verbosity (default = off) */
	private int verboseOption = defVerbose;
	
	/** Option to set the JTAG frequency (default = 800) */
	private int jtagClockSpeed;

	/** Option to set the TIMEOUT of ccs calls (default = 10) */
	private int ccsTimeout;

	//------------
	// IP Settings
	//------------
	/** IP of the remote etap */
	private String remoteEtapIP = defRemote;
	
	/** Files list of the Target Device's S-Record */
	private List<String> srecFiles = new LinkedList<String>();

	/** Path of the log document should be sent (default = ./logs/error.log) */
	private String log;
	private File ccslogFile;
	private String tempLog;
	/**
	 * Relative to the working directory, not to the location of the program.
	 */
	private final static String logPath = "./logs/";
	private final static String DEFAULT_LOG = logPath + "error.log";	
	
	//------------
	// JSAP object
	//------------
	JSAP jsap;

	//-------------------------
	// Fixed default parameters
	//-------------------------
	public final static int defTimeout 		= 10;
	public final static int defJtag 		= 800;
	public final static String defRemote 	= "0.0.0.0";
	public final static int defVerbose	 	= 0;
	
	//-------------
	// Constructor
	//-------------
	public FlashParameters() {
		// default settings
		setTempLog		(DEFAULT_LOG);
		setLog			(DEFAULT_LOG);
	}
	
	/**
	 * Must be called before the constructor and buildArgs. ReadFile and every error path use the
	 * static ccs, and a null ccs would throw NullPointerException on the first cleanUpCcs_ExitApp
	 * call.
	 */
	public static void setCcs(CcsLauncher ccs_, boolean b) {
		ccs = ccs_;
		guiEnabled = b;
	}
	
	//--------------------------
	// Getters/Setters Naturally
	//--------------------------
	public String getTargetModel() 					{ return targetModel; }
	/**
	 * Stored in upper case whatever case the user typed; a null argument would throw
	 * NullPointerException, which the null check in buildArgs rules out.
	 */
	private void setTargetModel(String targetModel) { this.targetModel = targetModel.toUpperCase(); }
	
	public RunController getRunController() 					{ return runController; }
	private void setRunController(String runController) {
		
		// Matches case-insensitively, since the input is uppercased first. On an unknown name the
		// field keeps its previous value.
		switch (runController.toUpperCase()) {
		case "UTAP":
			this.runController = RunController.UTAP;
			break;
		case "ETAP": 
			this.runController = RunController.ETAP;
			break;
		default: 
			System.err.println ("Error: Run Controller \"" +
								runController + "\" does not exist. " +
								"Please select one of the available run controllers devices\n");
			printErrHelp();
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
			
		}
	}
	
	public Operation getOperation() 					{ return operation; }
	private void setOperation(String operation) {
		
		switch (operation.toUpperCase()) {
		case "VERIFY": 
			this.operation = Operation.VERIFY;
			break;
		case "PROGRAM": 
			this.operation = Operation.PROGRAM;
			break;
		case "ERASE":
			this.operation = Operation.ERASE;
			break;
		default:
			printErrHelp();
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
		}
	}
	
	public EraseOption getEraseOption() 					{ return eraseOption; }
	private void setEraseOption(EraseOption eraseOption) 	{ this.eraseOption = eraseOption; }

	public LockOption getLockOption() 					{ return lockOption; }
	private void setLockOption(LockOption lockOption) 	{ this.lockOption = lockOption; }
	
	private void setVerboseOption(int i) 	{ this.verboseOption = i; }
	
	public String getRemoteEtapIP() 					{ return remoteEtapIP; }
	private void setRemoteEtapIP(String remoteEtapIP) 	{ this.remoteEtapIP = remoteEtapIP; }
	
	/**
	 * The whole list is replaced by what ReadFile returns; earlier entries are not kept.
	 */
	private boolean setSrecFiles(String[] filenames) 					{
		ReadFile srecReader = new ReadFile(ccs, guiEnabled);
		int result = srecReader.setFiles(filenames);
		this.srecFiles = srecReader.getFiles();
		return result == ReadFile.SUCCESS;
	}
	public List<String> getSrecFiles() { return srecFiles; }
	
	public String getSrecFile(int i) { return srecFiles.get(i); }
	
	public String getLog() 					{ return log; }
	public String getTempLog() 					{ return tempLog; }
	/**
	 * The absolute path is stored with forward slashes, so cleanLog can compare it as a string
	 * with the default log path.
	 */
	private void setLog(String log_) { 
		ReadFile logReader = new ReadFile(ccs, guiEnabled);
		logReader.setFile(log_);
		String logfile = logReader.getFile();
		
		ccslogFile = new File(logfile);
		log = replaceSlashes(ccslogFile.getAbsolutePath());
	}
	private void setTempLog(String tempLog_) {
		ReadFile logReader = new ReadFile(ccs, guiEnabled);
		logReader.setFile(tempLog_);
		this.tempLog = logReader.getFile();
	}
	
	//----------------------
	// Simplify post-buildArgs unittesting
	//----------------------
	/* Normalizes path separators to forward slashes */
	private String replaceSlashes(String path) {
		return path.replace("\\", "/");
	}
	
	//-----
	//Buffer utilities for printing messages
	//-----
	public void printLog()
	{
		File logFile = new File(this.log);
		
		try {
			FileInputStream inFile = new FileInputStream(logFile);
			int c;
			while ((c = inFile.read()) != -1)
				System.out.write(c);
			System.out.flush();
			inFile.close();
		} 
		catch (FileNotFoundException e) {
			System.err.println ("Warning: Could not find " + logFile + "\n");
		} 
		catch (IOException e) {
			System.err.println ("Warning: Flasher messages could not be read from " + logFile + "\n");
		}
	}
	
	/**
	 * Returns 1 when the default log was deleted, -1 when its delete failed, 0 for any other log.
	 * The relative default is resolved against the current working directory at call time.
	 */
	public int cleanLog() {
		// only the default log ./logs/error.log is deleted; any other log returns 0.
		File errorLog = new File(DEFAULT_LOG); 
		if (log.equals(replaceSlashes(errorLog.getAbsolutePath()))) {
			if(!ccslogFile.delete()) return -1;
			return 1;
		} else {
			return 0;
		}
	}
	
	//--------------------------------
	// Parses the console's parameters
	//--------------------------------
	public int getNumSrecs() {
		return srecFiles.size(); 
	}
	
	/**
	 * This method parses the string array arguments and intializes the F-Flasher's
	 * operation set to run specified by the user
	 * trigger: parameters must be defined by a successful build of Arguments 
	 * pre-condition: none
	 * post-condition: F-Flasher's operation is initilized to user's defined arguments
	 * @param args  User inputted parameters when starting F-Flasher
	 * @return true or false, if the parameters were parsed correctly
	 */
	public boolean buildArgs(String[] args, StringBuffer validModels)
	{
		//---------------------
		// Regex pattern vars
		//---------------------
		String sRecStartPattern = "^(--srec:)\\s*(.*)$";
		String sRecEndPattern = "^-(?!-srec:)(.*)$";
		String logStartPattern = "^(--log)\\s+(.*)$";
		String logEndPattern = "^-(?!-log)(.*)$";
		
		//-------------------------------
		// Create new JSAP object and add
		//        Allowable params
		//-------------------------------
		jsap = new JSAP();
		
		//--------------
		// Create Lists
		//--------------
		List<String> runControllerList = new ArrayList<String>();
		for (RunController r: RunController.values()) {
			runControllerList.add(r.toString());
		}
		List<String> operationList = new ArrayList<String>();
		for (Operation op: Operation.values()) {
			operationList.add(op.toString());
		}
		
		//------------
		// Opt Params 
		//------------
		Switch			help1 		= new Switch   ("help").setShortFlag('h').setLongFlag("help");
		Switch			help2 		= new Switch   ("?").setShortFlag('?').setLongFlag(JSAP.NO_LONGFLAG);
		Switch			masserase 	= new Switch   ("Mass Erase").setShortFlag('m').setLongFlag("mass");
		Switch			lock 		= new Switch   ("lock").setShortFlag('l').setLongFlag("lock");
		Switch			verbose 	= new Switch   ("verbose").setShortFlag('v').setLongFlag("verbose");
		Switch			devices 	= new Switch   ("devices").setShortFlag('d').setLongFlag("devices");
		FlaggedOption	remote 		= new FlaggedOption ("IP Address").setStringParser(JSAP.STRING_PARSER)
												  		  .setRequired(false).setShortFlag('r').setLongFlag("remote");
		FlaggedOption	jtag 		= new FlaggedOption ("JTAG Clock (kHz)").setStringParser(JSAP.INTEGER_PARSER)
													    .setRequired(false).setDefault(Integer.toString(defJtag)).
													    setShortFlag('j').setLongFlag("jtag");
		FlaggedOption	timeout		= new FlaggedOption ("CCS Timeout (sec)").setStringParser(JSAP.INTEGER_PARSER)
														.setRequired(false).setDefault(Integer.toString(defTimeout)).
														setShortFlag('t').setLongFlag("timeout");
		
		//--------------------------------------------------------
		// Mandatory params - 
		//        Specific order must be followed when entering 
		//             parameters through command line
		//--------------------------------------------------------
		UnflaggedOption targetDevice = new UnflaggedOption("TargetDevice").setStringParser(JSAP.STRING_PARSER)
									   	  				 .setDefault(JSAP.NO_DEFAULT).setRequired(true)
									   	  				 .setGreedy(false);
		UnflaggedOption runController = new UnflaggedOption("UTAP|ETAP").setStringParser(JSAP.STRING_PARSER)
									   	  				   .setDefault(JSAP.NO_DEFAULT).setRequired(true)
									   	  				   .setGreedy(false);
		UnflaggedOption operation = new UnflaggedOption("PROGRAM|VERIFY|ERASE").setStringParser(JSAP.STRING_PARSER)
									   	  				  .setDefault(JSAP.NO_DEFAULT).setRequired(true)
									   	  				  .setGreedy(false);
		// The ' ' separator matches the single spaces formatArgs_Srec puts between names, so each
		// S-record becomes one list element.
		QualifiedSwitch srec = (QualifiedSwitch) new QualifiedSwitch("file").setStringParser(JSAP.STRING_PARSER)
		 											 .setRequired(false).setShortFlag(JSAP.NO_SHORTFLAG)
		 											 .setLongFlag("srec").setList(true).setListSeparator(' ')
		 											 .setHelp("Include this list of S-record(s) when verifying, erasing pages, or programming");
		FlaggedOption log = new FlaggedOption("logfile").setStringParser(JSAP.STRING_PARSER)
														.setRequired(false).setShortFlag(JSAP.NO_SHORTFLAG)
														.setLongFlag("log").setUsageName("file");
		
		//---------------
		// Add Help Info
		//---------------
		targetDevice.setHelp("MANDATORY: Declares the Target Device to access");
		runController.setHelp("MANDATORY: Communicates with the Target Device through the specified Run Controller");
		operation.setHelp("MANDATORY: Performs the specified operation on the Target Device\n" +
						  "\"PROGRAM\" - Progam and Verify the Target Device\n" +
						  "\"VERIFY\"  - Verify the data on the device matches S-Record\n" +
						  "\"ERASE\"   - Erase the Target Device");
		masserase.setHelp("Mass erase the Target Device");
		lock.setHelp("Lock the Device After Programming");
		verbose.setHelp("Verbose information is printed to console and log");
		remote.setHelp("Remotly Connects to Run Controller over IP Address");
		jtag.setHelp("Set the Jtag Clock Speed (in kHz)");
		timeout.setHelp("Changes the network timeout (in seconds) ccs uses when communicating with remote devices or servers.");
		help1.setHelp("Displays this message");
		help2.setHelp("Displays this message");
		devices.setHelp("Displays the supported Target Devices");
		log.setHelp("Saves a log in this file location");
		
		//-----------------------------
		// Register parameters to jsap
		// must be registered here to
		// control display order
		//-----------------------------
		try {
			jsap.registerParameter(targetDevice);
			jsap.registerParameter(runController);
			jsap.registerParameter(operation);
			jsap.registerParameter(srec);
			jsap.registerParameter(masserase);
			jsap.registerParameter(lock);
			jsap.registerParameter(verbose);
			jsap.registerParameter(jtag);
			jsap.registerParameter(timeout);
			jsap.registerParameter(remote);
			jsap.registerParameter(log);
			jsap.registerParameter(help1);
			jsap.registerParameter(help2);
			jsap.registerParameter(devices);
		} catch (JSAPException e) {
			System.err.println ("Error 7: Failed to register parameters to be parsed by JSAP API");
			// Each exit path also returns false, so parsing stops if cleanUpCcs_ExitApp returns
			// instead of ending the process. Codes used: 0 help/devices, 1 missing or invalid
			// positionals, 6 invalid options, 7 registration failure.
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 7);
			return false;
		}
		
		// Nothing entered, print usage msg to screen
		if (args.length<1) {
			printOutHelp();
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
			return false;
		}
		
		//--------------------------------------------
		// Combines all separate List Parameter Values 
		//	into SINGLE FlaggedOption values delimited
		//	by a space.
		//--------------------------------------------
		String[] formattedArgs = formatArgs_Srec(sRecStartPattern, sRecEndPattern, args);
		// The log pass runs on the srec pass's output. A joined "--srec:..." token starts with
		// "-", so it also closes an open log list.
		formattedArgs = formatArgs_Log(logStartPattern, logEndPattern, formattedArgs);
		
		//--------------
		// Buffer vars
		//--------------
		JSAPResult config = jsap.parse(formattedArgs);
		
		// Help and the device list are checked before the mandatory positionals, so -h, -? or -d
		// work without them and exit with code 0.
		if (config.getBoolean(help1.getID()) || config.getBoolean(help2.getID())) {
			printOutHelp();
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 0);
			return false;
		} else if (config.getBoolean(devices.getID())) {
			System.out.println("Valid Target Devices listed below:");
			System.out.println(validModels.toString());
			ccs.cleanUpCcs_ExitApp(!guiEnabled, 0);
			return false;
		} else {
			// JSAP parsing does not stop on a missing required option, so the three positionals
			// are checked for null here. config.success() is checked only at the end.
			if (config.getString(targetDevice.getID()) != null && 		// Manually check that all 
				config.getString(runController.getID()) != null &&		// mandatory parameters 
				config.getString(operation.getID()) != null) 			// were found
			{
				setTargetModel(config.getString(targetDevice.getID()));
				
				// Error handling
				if (runControllerList.indexOf(config.getString(runController.getID()).toUpperCase())>-1) {
					setRunController(config.getString(runController.getID()).toUpperCase());
				} else {
					System.err.println ("Error: Run Controller \"" + config.getString(runController.getID()) + "\" is" +
										" invalid. Please select one of the valid run controllers below:\n" +
										Arrays.toString(runControllerList.toArray()) + "\n");
					printErrHelp();
					ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
					return false;
				}
				// Check for valid operation.
				if (operationList.indexOf(config.getString(operation.getID()).toUpperCase())>-1) {
					setOperation(config.getString(operation.getID()).toUpperCase());
					setOperation(config.getString(operation.getID()));
				} else {
					System.err.println ("Error: The Operation \"" + config.getString(operation.getID()) + "\" is" +
										" invalid. Please select one of the valid operations below:\n" +
										Arrays.toString(operationList.toArray()) + "\n");
					printErrHelp();
					ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
					return false;
				}
				
				//-------------
				// Opt Params
				//-------------
				if (config.getBoolean(masserase.getID()))
					setEraseOption(EraseOption.MASS_ERASE);
				
				if (config.getBoolean(lock.getID()))
					setLockOption(LockOption.LOCKED);
				
				if (config.getString(remote.getID())!=null) {
					//-------------------
					// Check for valid IP
					//-------------------
					if (isValidIP(config.getString(remote.getID()))) {
						setRemoteEtapIP(config.getString(remote.getID()));
					} else {
						System.err.println (" Error: The given IP Address \"" +
								config.getString(remote.getID()) + "\" is invalid. Must be a valid IPv4 address" + "\n");
						printErrHelp();
						ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
						return false;
					}
				}
				
				//---------------------------------
				// Checks if jtag clock is positive
				//---------------------------------
				if (config.getInt(jtag.getID())>0) {
					setJtagClockSpeed(config.getInt(jtag.getID()));
				} else {
					System.err.println (" Error: The given JTAG clock speed \'" +
							config.getInt(jtag.getID()) + "\' kHz is invalid. Must be a positive integer greater than \'0\'" + "\n");
					printErrHelp();
					ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
					return false;
				}
				
				//----------------------------------------
				// Checks if ccs server timeout is correct
				//----------------------------------------
				if (config.getInt(timeout.getID())>0) {
					setCcsTimeout(config.getInt(timeout.getID()));
				} else {
					System.err.println (" Error: The given CCS Network Timeout value \'"  +
							config.getInt(timeout.getID()) + "\' seconds is invalid. Must be a positive integer greater than \'0\'"  + "\n");
					printErrHelp();
					ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
					return false;
				}
				
				//-----------------------
				// Redirects log messages
				//-----------------------
				if (config.getString(log.getID())!=null) {
					setLog(config.getString(log.getID()));
				}
				
				//-------------------------------
				// Checks if verbose is flagged
				//-------------------------------
				if (config.getBoolean(verbose.getID())) {
					setVerboseOption(1);
				}
				
				//----------------------------
				// Retrieves list of s-record files
				//----------------------------
				if (config.getString(srec.getID()) != null) {
					if (!setSrecFiles(config.getStringArray(srec.getID()))) return false;
				}
				
				//--------------------------------------------------
				// Enforce that if srec is not initialized 
				//	then return invalid parameters
				//--------------------------------------------------
				if (config.getString(srec.getID()) == null) {
					//if op is erase and page and srec not specifed
					if (getOperation().equals(Operation.ERASE) && 
							getEraseOption() == EraseOption.PAGE_ERASE) {
						System.err.println ("Error 6: Invalid parameter: Must specify srecord " + srec.getSyntax() +
								" parameter if partially erasing flash" + "\n" + 
								"Error 6: Invalid parameter: Must specify mass erase " + masserase.getSyntax() + 
								" parameter if srecord not defined" + "\n");
						printErrHelp();
						ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
						return false;
					} else if (getOperation().equals(Operation.VERIFY)) {
					//if op is verify and srec not specifed
						System.err.println ("Error 6: Invalid parameter: Must specify srecord if verifying flash");
						printErrHelp();
						ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
						return false;
					} else if (getOperation().equals(Operation.PROGRAM)) {
					//if op is program and srec not specifed
						System.err.println ("Error 6: Invalid parameter: Must specify srecord if programming flash");
						printErrHelp();
						ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
						return false;
					}
				}
				// Reached after every field is set, so a JSAP syntax error still ends with exit
				// code 6 even though earlier values were stored.
				if (config.success()) return true;
				else {
					System.err.println ("Error 6: Parameters did not match expected syntax. See usage below: ");
					printErrHelp();
					ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
					return false;
				}
			} else {
				printErrHelp();
				ccs.cleanUpCcs_ExitApp(!guiEnabled, 1);
				return false;
			}
		}
	}

	private boolean isValidIP(String ip) {
		// each of the four numbers from 0 to 255
		String octet = "0*(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
		String ipv4_address = "^" + octet + "\\." + octet + "\\." + octet + "\\." + octet + "(:\\d+)?$";
		if (ip.matches(ipv4_address)) { 
			return true; 
		} else { 
			return false; 
		}
	}

	private void setJtagClockSpeed(int rate_kHz) { jtagClockSpeed = rate_kHz; }
	
	private void setCcsTimeout(int timeout_secs) { ccsTimeout = timeout_secs; }
	
	/**
	 * Joins an "--srec:" token and the plain tokens after it into one space-separated argument, so
	 * the QualifiedSwitch can split it on ' '. Example: [K, UTAP, PROGRAM, --srec:a.s19, b.s19,
	 * -v] becomes [K, UTAP, PROGRAM, "--srec:a.s19 b.s19", -v]. A list left open at the end of
	 * args is appended after the loop.
	 */
	private String[] formatArgs_Srec(String startRegexPattern, String endRegexPattern, String[] args)
	{
		//-------------------
		// Initialize Buffers
		//-------------------
		boolean newFile 	= false;
		boolean fileFound 	= false;
		boolean addFile 	= false;
		ArrayList<String> newArgs = new ArrayList<>();
		String filenames 	= "";
		
		for (String s: args)
		{	
			//--------------------------------------
			// Files exists within 'filenames' var
			//--------------------------------------
			if (s.matches(startRegexPattern)) {
				// A second "--srec:" token restarts the list, so names gathered since the previous
				// one are replaced, not merged.
				fileFound = true;
				newFile = true;
			}
			// A token starting with "-" ends the file list, unless it is another "--srec:" token.
			// Every token in between is taken as a file name, so the positional TargetDevice, run
			// controller and operation must come before --srec:.
			if (s.matches(endRegexPattern) && fileFound) {
				addFile = true;
			}
			if (fileFound) {
				if (newFile) {
					//------------------------
					// Replace filenames to 's'
					//------------------------
					filenames = s;
					
					newFile = false;
				}
				else if (addFile) {
					//-------------------------------------------------
					// Append and reset vars in order for the current
					//	 another param switch to be added properly. 
					//-------------------------------------------------
					newArgs.add(filenames);
					newArgs.add(s);
					fileFound = false;
					addFile = false;
					
				}
				else filenames = filenames + " " + s;
			}
			//-------------------------------------------
			// Files does not exist, so add normal params
			//-------------------------------------------
			else {
				newArgs.add(s);
			}
		}
		
		//------------------------------------------
		// Appending final sRec file parsed by JSAP
		//------------------------------------------
		if (fileFound && !addFile) {
			newArgs.add(filenames);
		}
		
		//-----------------------------------------------------
		// Returns the buffers using the ArrayList interfacing
		//-----------------------------------------------------
		String[] argArr = new String [newArgs.size()];
		return newArgs.toArray(argArr);
	}
	
	/**
	 * Unlike the srec pass, the matching "--log ..." token is kept as is. The plain tokens after
	 * it are joined and emitted, trimmed, as one extra argument just before the next "-" token or
	 * at the end.
	 */
	private String[] formatArgs_Log(String startRegexPattern, String endRegexPattern, String[] args)
	{
		//-------------------
		// Initialize Buffers
		//-------------------
		boolean newFile 	= false;
		boolean fileFound 	= false;
		boolean addFile 	= false;
		ArrayList<String> newArgs = new ArrayList<>();
		String filenames = "";
		
		for (String s: args)
		{	
			//--------------------------------------
			// Files exists within 'filenames' var
			//--------------------------------------
			if (s.matches(startRegexPattern)) {
				fileFound = true;
				newFile = true;
			}
			if (s.matches(endRegexPattern) && fileFound) {
				addFile = true;
			}
			if (fileFound) {
				if (newFile) {
					//------------------------
					// Keep the log switch itself as an argument
					//------------------------
					newArgs.add(s);
					newFile = false;
				}
				else if (addFile) {
					//-------------------------------------------------
					// Append and reset vars in order for the current
					//	 another param switch to be added properly. 
					//-------------------------------------------------
					newArgs.add(filenames.trim());
					newArgs.add(s);
					fileFound = false;
					addFile = false;
					
				}
				else filenames = filenames + " " + s;
			}
			//-------------------------------------------
			// Files does not exist, so add normal params
			//-------------------------------------------
			else {
				newArgs.add(s);
			}
		}
		
		//------------------------------------------
		// Appending final log file parsed by JSAP
		//------------------------------------------
		if (fileFound && !addFile) {
			newArgs.add(filenames.trim());
		}
		
		//-----------------------------------------------------
		// Returns the buffers using the ArrayList interfacing
		//-----------------------------------------------------
		String[] argArr = new String [newArgs.size()];
		return newArgs.toArray(argArr);
	}
	
	/**
	 * Same text as printOutHelp but on stderr, used for error exits; jsap must already be built by
	 * buildArgs.
	 */
	private void printErrHelp() {
		System.err.println();
		System.err.println("Usage: fflasher " + jsap.getUsage());
		System.err.println();
		
		System.err.println(jsap.getHelp());
	}
	
	private void printOutHelp() {
		System.out.println();
		System.out.println("Usage: fflasher " + jsap.getUsage());
		System.out.println();
		
		System.out.println(jsap.getHelp());
	}

	public int getVerbose() { return this.verboseOption; }
	
	/**
	 * Returned as a string, ready to pass on as text. The value is in kHz and 0 if buildArgs never
	 * set it.
	 */
	public String getJtagClockSpeed() { return Integer.toString(this.jtagClockSpeed); }

	/**
	 * Seconds, returned as text. It is 0 if buildArgs never set it.
	 */
	public String getCcsTimeout() { return Integer.toString(this.ccsTimeout); }
}
