package elnerix.dsc.flasher.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads one flash unit's attributes from the device setup file. Every attribute is looked up by a
 * fresh pass over the whole file, so one unit costs six reads.
 */
public class FlashUnit {

        /**
         * These two fields are static, so all units share them and the last constructor call wins.
         */
        private static CcsLauncher ccs;

        private int unit;                   // flash unit
        private String initFile;            // template file
        private int address;                // flash start addr
        private int flashSizeInBytes;       // flash size
        private int memspace;               // flash memspace
        private int pageSizeInWords;        // flash page size
        private int flashModuleBaseAddr;
        private int clockDiv;

        private static final int DEC         = 10;
        private static final int HEX         = 16;

        public static final int NUM_FLASH_BLOCK_UNITS = 6;
        // template register numbers
        public static final int UNIT            = 7;
        public static final int ADDRESS         = 8;
        public static final int FLASHSIZE       = 9;
        public static final int MEMSPACE        = 10;
        public static final int PAGESIZE        = 13;
        public final int MODULE_BASEADDR = 14;
        public final int CLOCK_DIV    = 15;

        private static boolean guiEnabled;

        /**
         * FlashUnit instance constructor
         * populate all the relevant flash attributes with data from initFile
         * @param unit flash unit number on which this class will perform operations
         * @param initFile device setup file
         */
        public FlashUnit(int unit, String initFile, CcsLauncher ccs, boolean guiEnabled){
                // These must be set before the first getTemplateRegSpecs call, which reads both on
                // failure.
                FlashUnit.ccs = ccs;
                FlashUnit.guiEnabled = guiEnabled;
                this.unit = unit;
                this.initFile = initFile;               
                // Any register not found for this unit is stored as -1.
                address = getTemplateRegSpecs(ADDRESS);
                flashSizeInBytes = getTemplateRegSpecs(FLASHSIZE);
		memspace = getTemplateRegSpecs(MEMSPACE);
		pageSizeInWords = getTemplateRegSpecs(PAGESIZE);                
                flashModuleBaseAddr = getTemplateRegSpecs(MODULE_BASEADDR);
                clockDiv = getTemplateRegSpecs(CLOCK_DIV);
        }

        // get the singular specification pertaining to this flash unit from the
        // template line indicated by templateReg
        private int getTemplateRegSpecs(int templateReg){
		// Matches lines like "ccs::config_template 0 8 0x4000 # start". Group 1 is the decimal
		// register (8), group 2 is an optional "0", "x" or "0x" prefix, and group 3 is the value
		// ("4000" read as hex, giving 16384). Any prefix selects hex, so "010" gives 16. A "#"
		// comment needs whitespace before it, otherwise it becomes part of the value and parsing
		// fails.
		String patternRegex = "^\\s*ccs::config_template\\s+\\S+\\s+(\\d+)\\s+(0?x?)(\\S+)\\s*(#.*)?$";

                // Until our UNIT line is seen, only UNIT lines are examined. The next UNIT line ends
                // our block, so a register that our block lacks stays -1.
                int currentReg = 0;
                int currentUnit = -1;
                // -1 is returned when the unit or the register never appears.
                int spec = -1;
                boolean unitMatch = false;
                String hexPrefix = "";
		File file = new File(initFile);
                //create file input stream object
                try (FileReader input = new FileReader(file)) {
                        //create buffered reader object with file input as arg
                        BufferedReader bufRead = new BufferedReader(input);
                        String myLine = null;
                        while ( (myLine = bufRead.readLine()) != null) {
                                if (myLine.matches(patternRegex)) {

                                        // template register number of this line
                                        currentReg   = Integer.parseInt(myLine.replaceAll(patternRegex, "$1"), DEC);
					// check if we've already found our unit
					if (!unitMatch){
						// get our unit number
						if (currentReg == UNIT){
							hexPrefix = myLine.replaceAll(patternRegex, "$2");
							if (hexPrefix.length() > 0){
								currentUnit = Integer.parseInt(myLine.replaceAll(patternRegex, "$3"), HEX);
							} else {
								currentUnit = Integer.parseInt(myLine.replaceAll(patternRegex, "$3"), DEC);
							}
	                                                if (unit == currentUnit){
	                                                        // our unit was found
	                                                        unitMatch = true;
	                                                }
        					} // end get unit num
                                	} else {
						// the next unit's block begins
						if (currentReg == UNIT) break;
						// get our template registry spec
						if (templateReg == currentReg){
							hexPrefix = myLine.replaceAll(patternRegex, "$2");
	                                                if (hexPrefix.length() > 0){
	                                                        spec = Integer.parseInt(myLine.replaceAll(patternRegex, "$3"), HEX);
	                                                } else {
	                                                        spec = Integer.parseInt(myLine.replaceAll(patternRegex, "$3"), DEC);
	                                                }
							// The first matching line wins; later duplicates are ignored.
							break;
	                                        }
					} // end get template regsiter value
                                } // end line match 
                        }  // end while reading lines of inFile
                //close the file
                bufRead.close();
                return spec;
                } catch (FileNotFoundException e) {
                        // Each error leads to exit code 2. If cleanUpCcs_ExitApp returns, spec is
                        // still -1.
                        System.err.println("Error 2 : Could not find configuration file "+file.getAbsolutePath());
                        ccs.cleanUpCcs_ExitApp(!guiEnabled, 2);
                } catch (NumberFormatException e) {
                        // Thrown when a value does not parse in its radix, e.g. "0x1G".
                        System.err.println("Error 2 : Error in configuration file "+file.getAbsolutePath());
                        ccs.cleanUpCcs_ExitApp(!guiEnabled, 2);
                } catch (IOException e) {
                        System.err.println("Error 2 : Error in configuration file "+file.getAbsolutePath());
                        ccs.cleanUpCcs_ExitApp(!guiEnabled, 2);
                }
                return spec;

        }

        /**
         * get the starting address of this instance of a Flash
         * @return starting address of Flash as an integer
         */
        public int getAddress(){
                return address;
        }

        /**
         * get the size in bytes of this instance of a Flash
         * @return the size in bytes of the Flash as an integer
         */
        public int getFlashSizeInBytes(){
                return flashSizeInBytes;
        }

        public int getMemspace(){
                return memspace;
        }

        /**
         * get the number of words for each page of this instance of a Flash
         * @return the page size of the Flash in words as an integer
         */
        public int getPageSizeInWords(){
                return pageSizeInWords;
        }

        public int getFlashModuleBaseAddr(){
                return flashModuleBaseAddr;
        }

        public int getClockDiv(){
                return clockDiv;
        }
}
