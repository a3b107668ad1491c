package elnerix.dsc.flasher.cmd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Owns the CCS child process. Commands are written to its standard input, one per line.
 */
public class CcsLauncher {
	public static final String ccsPath = "./ccs/bin/ccs";
	private String ccsLaunchCommand = ccsPath;
	private Process ccs;
	private String[] exitCommands;
	private BufferedWriter in;
	private Thread listener;
	
	public CcsLauncher(String[] exitCommands) {
		this.exitCommands = exitCommands;
		
		// Launch the CCS process 
		try {
			String sizeOption = "";
			File ccsWindows = new File("./ccs/bin/ccs.exe");
			// -minimize is added only when ccs.exe is absent.
			if (!ccsWindows.exists()){
				sizeOption = " -minimize";
			}
			ccs = Runtime.getRuntime().exec(ccsLaunchCommand + sizeOption);		
		}
		catch (IOException e) {
			System.err.println("Error 7 : Failed to launch CCS Application : " 
						+ ccsLaunchCommand);
			System.exit(7);
		}
		
		//create buffered writer
		in = new BufferedWriter(new OutputStreamWriter(ccs.getOutputStream()));

	}
	public PipeListener launchCcsListeners (PipeListener errPipe) {
		// start a thread that reads the CCS output stream
		errPipe = new PipeListener(ccs.getInputStream());
		listener = new Thread(errPipe);
		listener.start();
		return errPipe;
	}
	public void sendCcsCommands(String[] ccsTclCommands){
		// send Tcl commands to CCS
		for (int i=0; i<ccsTclCommands.length; i++) {
			// Null or empty entries are skipped, so command arrays may contain gaps.
			if (ccsTclCommands[i] != null && !ccsTclCommands[i].isEmpty()) {
				try {
					in.write(ccsTclCommands[i] + "\n");
					// Flushed after every command so CCS receives it at once.
					in.flush();
				} catch (IOException e) {
					System.err.println("Error 7: Failed to send \"" +
							ccsTclCommands[i] 
							+ "\" to CCS Console");
					System.exit(7);
				}
			}
		}
	}
	public int waitfor () {
		try {
			// Closing standard input ends CCS's input before waiting for it to exit.
			in.close();
			int exitCode = ccs.waitFor();
			// All of CCS's output is read before it is judged
			if (listener != null) listener.join();
			return exitCode;
		} catch (IOException e) {
			System.out.println("Warning 7: Could not close CCS Session");
		} catch (InterruptedException e) {
			System.out.println("Warning 7: Could not close CCS Session");
		}
		// Returned when closing or waiting fails.
		return 7;
	}
	private int exitCcs(){
		sendCcsCommands(exitCommands);
		return waitfor();
	}
	public void cleanUpCcs_ExitApp(boolean exit, int exitCode){
		/* 
		 * Close the CCS session and, 
		 * if requested, exit the Flash Utility
		 */
		exitCcs();
		// With exit false (GUI mode), only the CCS session ends and the JVM keeps running.
		if (exit) System.exit(exitCode);
	}
}
