package elnerix.dsc.flasher.cmd;

import elnerix.dsc.flasher.gui.FlasherGuiFramework;

import java.io.File;

import javax.swing.JFrame;

/**
 * The command line runs once and exits with the CCS result code. "-gui" loops, taking each run's
 * arguments from the frame.
 */
public class FlasherCmd extends JFrame {

    private static CcsLauncher ccs = new CcsLauncher(getCcsExitCommands());
    private static FlashParameters params = new FlashParameters();
    private static AvailableDevice device;
    private static FlasherGuiFramework guiFrame;

    /**
     * Main entry point of the FlasherCmd. "-gui" as the first argument starts the GUI.
     */
    public static void main(String[] args) {

        boolean guiEnabled = false;

        // With no arguments, buildArgs gets the empty array, and the app then leaves with code 6.
        if (args.length < 1) {
            FlashParameters.setCcs(ccs, guiEnabled);
            AvailableDevice.setCcs(ccs, guiEnabled);
            device = new AvailableDevice();
            params.buildArgs(args, device.getValidModels());
            ccs.cleanUpCcs_ExitApp(!guiEnabled, 6);
        }
        else if (args[0].equals("-gui")) { guiEnabled = true;
            FlashParameters.setCcs(ccs, guiEnabled);
            AvailableDevice.setCcs(ccs, guiEnabled);
            device = new AvailableDevice();
            guiFrame = new FlasherGuiFramework(device.getValidModels());
            guiFrame.setCcs(ccs, guiEnabled);
        } else {
            FlashParameters.setCcs(ccs, guiEnabled);
            AvailableDevice.setCcs(ccs, guiEnabled);
            device = new AvailableDevice();
        }

        // Flasher runs at least once, more if GUI exists
        do {

            boolean goodParams = false;
            if (guiEnabled) {
                goodParams = params.buildArgs(guiFrame.getGuiArgs(), device.getValidModels());
            } else {
                // If the parameters are bad in command-line mode, the loop ends and main returns
                // without System.exit.
                goodParams = params.buildArgs(args, device.getValidModels());
            }
            // A target that the configuration files refuse has closed CCS too (GUI): no run
            if (goodParams && device.getMyTargetDevice(params.getTargetModel()) != null) {
                PipeListener errPipe = null;
                // handleErrors later relies on the listener returned here, not on the null passed
                // in.
                errPipe = ccs.launchCcsListeners(errPipe);

                // Start with a fresh log
                File log = new File(params.getLog());

                log.delete();

                System.out.println("Performing " + params.getOperation() + " operation on " + params.getTargetModel() + " through the " + params.getRunController() + " . . .");

                long start = System.currentTimeMillis();

                // Exit commands go last so CCS resets the target and exits with its own error code
                // after the operation.
                ccs.sendCcsCommands(getCcsConfigCommands());
                ccs.sendCcsCommands(getCcsOperationCommands());
                ccs.sendCcsCommands(getCcsExitCommands());

                ccs.waitfor();

                long end = System.currentTimeMillis();
                long diff = end - start;

                // Zero when no errors were found, otherwise the error code
                int returnCode = errPipe.handleErrors(params);

                if (returnCode == 0) {
                    params.printLog();
                    // The log path is printed only if cleanLog returns 0.
                    int cleanCode = params.cleanLog();
                    if (cleanCode == 0) {
                        System.out.println("\nLog: " + params.getLog() + "\n");
                    }
                }

                // Exit if necessary
                if (!guiEnabled) {
                    System.exit(returnCode);
                }
            }
            // Reset everything if GUI exists: a refused run has closed CCS as well
            if (guiEnabled) {
                // Every holder of the static ccs gets the new launcher so the next run uses
                // it. device is kept across runs.
                ccs = new CcsLauncher(getCcsExitCommands());
                params = new FlashParameters();
                FlashParameters.setCcs(ccs, guiEnabled);
                AvailableDevice.setCcs(ccs, guiEnabled);
                guiFrame.setCcs(ccs, guiEnabled);
            }

        } while (guiEnabled);
    }

    // The CCS commands executed each time
    private static String[] getCcsConfigCommands() {
        CcsCommand ccsCmd = new CcsCommand(params, device);

        // Run controller configuration commands
        String[] commands = {ccsCmd.sourceConfigFile(), ccsCmd.sourceFlashUtilsFile(), ccsCmd.getConfigCommand()};

        return commands;
    }

// The main CCS flash programmer commands
    private static String[] getCcsOperationCommands() {
        CcsCommand ccsCmd = new CcsCommand(params, device);

        // Three slots fit the longest case, PROGRAM. Shorter operations leave "" slots, which are
        // still sent.
        String[] commands = new String[3];

        // Initially make all command blanks as some might be completely absent
        for (int i = 0; i < commands.length; i++) {
            commands[i] = "";
        }

        int idx = 0;

        switch (params.getOperation()) {
            case VERIFY:
                commands[idx++] = ccsCmd.getVerifyCommand();
                break;
            case PROGRAM:
                // erase before configuring and downloading
                commands[idx++] = ccsCmd.getEraseCommand();
                commands[idx++] = ccsCmd.getConfigCommand();
                commands[idx++] = ccsCmd.getDownloadCommand();
                break;
            case ERASE:
                commands[idx++] = ccsCmd.getEraseCommand();
                break;
            default:
                System.err.println("Error: Unknown operation \"" + params.getOperation() + "\" on Target Device\n");
                // Exits directly with 6, without the cleanUpCcs_ExitApp path.
                System.exit(6);
                break;
        }

        return commands;
    }

    // Commands used to programmatically exit the code
    private static String[] getCcsExitCommands() {
        // Common exit commands
        String[] commands = {"ccs::reset_to_debug", "exit $errorCode"};

        return commands;
    }
}
