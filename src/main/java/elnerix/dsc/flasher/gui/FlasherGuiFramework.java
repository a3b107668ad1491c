package elnerix.dsc.flasher.gui;

import elnerix.dsc.flasher.cmd.CcsLauncher;

import java.awt.event.WindowAdapter;

import javax.swing.JFrame;

public class FlasherGuiFramework extends WindowAdapter {
    
    JFrame frame;
    protected CcsLauncher ccs;
    private MainScreen mainFrame;
    private SettingFrame settingFrame;
    private StringBuffer devices;
    protected boolean guiEnabled;
    
    /**
     * The settings frame is built before the main screen is opened, so Settings can open it at
     * once.
     */
    public FlasherGuiFramework(StringBuffer devices) {
        this.devices = devices;
        settingFrame = new SettingFrame(this);
        launchMain();
    }
    
    public void launchSettings() {
        settingFrame.makeVisible();
    }

    public void launchMain() {
    	mainFrame = new MainScreen(this, devices);
        mainFrame.setVisible(true);
    }
    
    /**
     * Stores the launcher used to run the executable controller
     * @param ccs instance used to run the executable controller
     * @param guiEnabled whether the GUI is enabled
     */
    public void setCcs(CcsLauncher ccs, boolean guiEnabled) {
        this.ccs = ccs;
        this.guiEnabled = guiEnabled;
    }
    
    /**
     * Blocks until the user presses Run, and returns one argument per line of the main screen's
     * buffer.
     */
    public String[] getGuiArgs() {
    	return toStringArr(mainFrame.getGuiArgs());
    }
    
    /**
     * Splits on newlines; trailing empty entries are dropped, so a final newline adds no empty
     * argument.
     */
    public static String[] toStringArr(StringBuffer sb) {
    	return sb.toString().split("\n");
    }

}
