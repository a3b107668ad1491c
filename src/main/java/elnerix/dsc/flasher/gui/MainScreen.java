/*
 * Shows the flasher's main window, where the user picks an S-record file, target device,
 * controller, operation, erase mode and flags, and turns those choices into a newline-separated
 * argument list. A non-UI thread calls getGuiArgs, which keeps running refreshGui on the Swing
 * event thread until Run is pressed. The Run handler fills args through buildArgs and then sets
 * launchedFlasher, which ends that wait and hands the buffer back. Standard output and error are
 * redirected into the window's console text area. Closing the window or pressing Close hands
 * control to the framework's launcher to clean up and exit.
 */
package elnerix.dsc.flasher.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import elnerix.dsc.flasher.cmd.FlashParameters;
import elnerix.dsc.flasher.cmd.TextAreaOutputStream;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Flasher GUI main window
 */
public class MainScreen extends JFrame {

    /**
     * Owning framework: its ccs launcher handles exit, and it opens the settings window.
     */
    private FlasherGuiFramework frame;
    private JPanel contentPane;
    private JTextField srecField;

    private JComboBox<String> comboBox_TargetDevice = new JComboBox<String>();
    private JComboBox<String> comboBox_RunController = new JComboBox<String>();
    private JComboBox<String> comboBox_ErasureMode = new JComboBox<String>();
    private JCheckBox chckbxLockDevice = new JCheckBox("Lock Device");
    private JCheckBox chckbxVerboseConsole = new JCheckBox("Verbose Console");
    private ButtonGroup operation = new ButtonGroup();
    private JButton btnLaunch = new JButton("Run");
    JFileChooser fc = new JFileChooser();
    /**
     * Starts as the chooser's default directory and later holds the last chosen file, so Browse
     * reopens where the user left off.
     */
    File srecFile = fc.getCurrentDirectory();
    /**
     * Written by the Run handler on the event thread and polled by the thread blocked in
     * getGuiArgs, so it is volatile to make the change visible across threads.
     */
    volatile boolean launchedFlasher = false;
    /**
     * Last buffer produced by buildArgs; getGuiArgs returns it once launchedFlasher is set.
     */
    private StringBuffer args;
    /**
     * Label of the program radio button; buildArgs and getSelectedButtonText compare against this
     * exact text.
     */
    private final String PROGRAM_OP = "Program / Verify";
    
    /**
     * Creates the interface with the given devices
     */
    public MainScreen(FlasherGuiFramework flasherGuiFramework, StringBuffer devices) {
        setIconImage(Toolkit.getDefaultToolkit().getImage(MainScreen.class.getResource("/elnerix/dsc/flasher/gui/DiamondChip.png")));
        frame = flasherGuiFramework;

        setTitle("Elnerix DSC Flasher");
        // The frame does nothing by itself on close; the listener below decides how the
        // application ends.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setBounds(100, 100, 644, 445);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                frame.ccs.cleanUpCcs_ExitApp(true, 0);
            }
        });
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // Odd columns and rows are gaps, so the widgets sit in even cells, e.g. column 2 for
        // labels, column 8 for inputs and column 16 for the Operation panel.
        contentPane.setLayout(new FormLayout(new ColumnSpec[] {
        		FormFactory.RELATED_GAP_COLSPEC,
        		new ColumnSpec(ColumnSpec.LEFT, Sizes.bounded(Sizes.PREFERRED, Sizes.constant("49dlu", true), Sizes.constant("33dlu", true)), 0),
        		ColumnSpec.decode("left:4dlu"),
        		ColumnSpec.decode("left:default"),
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		ColumnSpec.decode("max(33dlu;default)"),
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		FormFactory.DEFAULT_COLSPEC,
        		FormFactory.RELATED_GAP_COLSPEC,
        		ColumnSpec.decode("max(29dlu;default)"),
        		ColumnSpec.decode("4dlu:grow"),
        		FormFactory.DEFAULT_COLSPEC,},
        	new RowSpec[] {
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		RowSpec.decode("default:grow"),
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,}));
        JLabel lblSrecord = new JLabel("S-Record");
        lblSrecord.setHorizontalAlignment(SwingConstants.TRAILING);
        // Constraint format is column, row, column span, row span, horizontal alignment, vertical
        // alignment: here column 2, row 2, spanning 6 columns.
        contentPane.add(lblSrecord, "2, 2, 6, 1, left, default");
        srecField = new JTextField();
        srecField.setHorizontalAlignment(SwingConstants.TRAILING);
        contentPane.add(srecField, "8, 2, 7, 1, fill, default");
        srecField.setColumns(10);
        JButton btnBrowse = new JButton("Browse");
        contentPane.add(btnBrowse, "16, 2");
        btnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If srecFile is a file rather than a directory, JFileChooser opens in its parent
                // directory.
                fc.setCurrentDirectory(srecFile);
                int returnVal = fc.showOpenDialog(contentPane);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    srecFile = fc.getSelectedFile();
                    srecField.setText(srecFile.getAbsolutePath());
                }
            }
        });
        JLabel lblTargetDevice = new JLabel("Target Device");
        contentPane.add(lblTargetDevice, "2, 4, 6, 1, left, default");
        // One entry per line of the devices buffer, e.g. "A\nB\n" gives entries A and B.
        comboBox_TargetDevice.setModel(new DefaultComboBoxModel<String>(toStringArr(devices)));
        contentPane.add(comboBox_TargetDevice, "8, 4, 7, 1, fill, default");
        JPanel operationPanel = new JPanel();
        operationPanel.setBorder(new TitledBorder(null, "Operation", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Spans rows 4 to 10, so the three radio buttons sit beside the device, controller, erase
        // and checkbox rows.
        contentPane.add(operationPanel, "16, 4, 1, 7, fill, fill");
        operationPanel.setLayout(new FormLayout(new ColumnSpec[] {
        		FormFactory.DEFAULT_COLSPEC,},
        	new RowSpec[] {
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,
        		FormFactory.RELATED_GAP_ROWSPEC,
        		FormFactory.DEFAULT_ROWSPEC,}));
        JRadioButton rbtnProgram = new JRadioButton(PROGRAM_OP);
        operationPanel.add(rbtnProgram, "1, 1");
        // Program starts selected, so the group has a selection before the user touches it.
        rbtnProgram.setSelected(true);
        operation.add(rbtnProgram);
        JRadioButton rbtnErase = new JRadioButton("Erase");
        operationPanel.add(rbtnErase, "1, 3");
        operation.add(rbtnErase);
        JRadioButton rbtnVerify = new JRadioButton("Verify");
        operationPanel.add(rbtnVerify, "1, 5");
        operation.add(rbtnVerify);
        JLabel lblRunController = new JLabel("Run Controller");
        contentPane.add(lblRunController, "2, 6, 6, 1, left, default");
        comboBox_RunController.setModel(new DefaultComboBoxModel<String>(new String[] {"UTAP", "ETAP"}));
        contentPane.add(comboBox_RunController, "8, 6, 7, 1, fill, default");
        JLabel lblErasureMode = new JLabel("Erasure Mode");
        contentPane.add(lblErasureMode, "2, 8, 6, 1, left, default");
        comboBox_ErasureMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Required Pages", "Mass Erase"}));
        contentPane.add(comboBox_ErasureMode, "8, 8, 7, 1, fill, default");
        chckbxLockDevice = new JCheckBox("Lock Device");
        contentPane.add(chckbxLockDevice, "8, 10");
        chckbxVerboseConsole = new JCheckBox("Verbose Console");
        contentPane.add(chckbxVerboseConsole, "10, 10");
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        contentPane.add(scrollPane, "2, 12, 20, 2, fill, default");
        JTextArea GuiConsole = new JTextArea();
        GuiConsole.setWrapStyleWord(true);
        GuiConsole.setFont(new Font("Times", Font.PLAIN, 12));
        GuiConsole.setEditable(false);
        scrollPane.setViewportView(GuiConsole);

        TextAreaOutputStream taos = new TextAreaOutputStream(GuiConsole);
        PrintStream ps = new PrintStream(taos);
        // From here on, every System.out and System.err print in the process, including the
        // launcher's, appears in GuiConsole.
        System.setOut(ps);
        System.setErr(ps);

        JButton btnSettings = new JButton("Settings");
        contentPane.add(btnSettings, "2, 14, 4, 1");
        btnSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.launchSettings();
            }
        });
        JProgressBar progressBar = new JProgressBar();
        progressBar.setMaximum(60);
        progressBar.setVisible(false);
        contentPane.add(progressBar, "16, 14");
        // Stays disabled until refreshGui, run from getGuiArgs, finds the inputs sufficient.
        btnLaunch.setEnabled(false);
        contentPane.add(btnLaunch, "18, 14");
        btnLaunch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // All values are read on the event thread at click time; getSelectedButtonText
                // returns "PROGRAM" for the Program / Verify button.
                buildArgs(
                        comboBox_TargetDevice.getSelectedItem().toString(),
                        comboBox_RunController.getSelectedItem().toString(),
                        getSelectedButtonText(operation),
                        srecField.getText(),
                        comboBox_ErasureMode.getSelectedItem().toString(),
                        chckbxLockDevice.isSelected(),
                        chckbxVerboseConsole.isSelected());
                // The flag is set only after args is assigned, so the volatile write lets the
                // waiting thread see the finished buffer.
                launchedFlasher = true;
                // Disabled right away; the next getGuiArgs loop re-enables it through
                // enableLaunchButton.
                btnLaunch.setEnabled(false);
            }
        });
        JButton btnClose = new JButton("Close");
        contentPane.add(btnClose, "20, 14");
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	System.out.println("pressed close");
                frame.ccs.cleanUpCcs_ExitApp(true, 0);
            }
        });
    }
    
    private boolean isSelectedRBtn(String button) {
    	// Case-insensitive, so "Erase" matches "erase" and a selected "PROGRAM" matches an enum
    	// name in any case.
    	if (getSelectedButtonText(operation).equalsIgnoreCase(button))
    		return true;
    	return false;
    }

    /**
     * Builds one argument per line in a fixed order: device, controller, operation, optional
     * --srec:path, then -m, --lock and --verbose when they apply, then the settings window's
     * arguments. For example, Erase with Mass Erase and no file gives "dev\nUTAP\nErase\n-m\n"
     * plus the settings lines.
     */
    private void buildArgs(String td, String rc, String op, String srec, String eraseMode, boolean lock, boolean verbose) {
    	StringBuffer args_sb = new StringBuffer();
		args_sb.append(td + "\n");
		args_sb.append(rc + "\n");
		// The literal "Program / Verify" label becomes the PROGRAM operation name; any other text,
		// including "PROGRAM" from getSelectedButtonText, is appended as it stands.
		if (op.equals(PROGRAM_OP))
			args_sb.append(FlashParameters.Operation.PROGRAM.toString() + "\n");
		else args_sb.append(op + "\n");
    	if (srec != null && !srec.isEmpty())
    		args_sb.append("--srec:" + srec + "\n");
    	// "Mass Erase" adds -m; "Required Pages" adds nothing and leaves the flasher's default in
    	// place.
    	if (eraseMode.contains("Mass"))
    		args_sb.append("-m\n");
    	if (lock)
    		args_sb.append("--lock\n");
    	if (verbose)
    		args_sb.append("--verbose\n");
    	// Add settings from settings menu
    	args_sb.append(SettingFrame.getArgs());
    	// Replaces the whole buffer, so nothing carries over from an earlier Run.
    	args = args_sb;
    }

    private boolean enableLaunchButton() {
        // Run needs a file unless the operation is Erase with Mass Erase. With an empty path,
        // Erase + Mass Erase enables it, while Erase + Required Pages, Program or Verify disables
        // it.
        if (getText(srecField).equals("")
        		&& (!getSelectedButtonText(operation).equalsIgnoreCase("erase")
        		|| comboBox_ErasureMode.getSelectedItem().toString().contains("Page"))) {
            btnLaunch.setEnabled(false);
            return false;
        }
        btnLaunch.setEnabled(true);
        return true;
    }

    /**
     * Returns "" for both null and empty text, so callers can compare with equals without a null
     * check.
     */
    static public String getText(JTextField field) {
        String text = field.getText();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        return "";
    }
    
    /**
     * Spins through millisecond × millisecond empty iterations and never reads a clock, e.g. 1000
     * gives a million passes.
     */
    static public void waitTime(long millisecond) {
        long i, j, max;
        max = millisecond;
        for (i = 0; i < max; i++) {
            for (j = 0; j < max; j++) {
                ;
            }
        }
    }
    
    /**
     * Busy-waits, re-evaluating the controls on the Swing event thread, until Run is pressed, then
     * clears the flag so the next call waits for a new press. It must not run on the Swing event
     * thread, or the Run click could never be handled.
     */
    public StringBuffer getGuiArgs() {
    	while (!launchedFlasher) {
    		try {
    			SwingUtilities.invokeAndWait(new Runnable() {
    				@Override
    				public void run() {
    					refreshGui();
    				}
    			});
    		} catch (InterruptedException | InvocationTargetException e) {
    			// Interruption and exceptions inside refreshGui become unchecked and end the wait.
    			throw new RuntimeException(e);
    		}
    	}
    	// Reset so the next call waits for a fresh Run press instead of returning right away.
    	launchedFlasher = false;
		return args;
    }
    
    private void refreshGui() {
    	enableLaunchButton();
    	// Lock Device is usable only while the Program button is selected.
    	chckbxLockDevice.setEnabled(isSelectedRBtn(FlashParameters.Operation.PROGRAM.toString()));
    	// Erasure mode is greyed out for Verify and enabled for Program and Erase.
    	comboBox_ErasureMode.setEnabled(! isSelectedRBtn(FlashParameters.Operation.VERIFY.toString()));
    }
    
    /**
     * String.split drops trailing empty strings, so a final newline adds no blank entry; an empty
     * buffer yields a single "" element.
     */
    public static String[] toStringArr(StringBuffer sb) {
    	return sb.toString().split("\n");
    }
    
    /**
     * Returns the selected button's text, or "" if none is selected.
     */
    public String getSelectedButtonText(ButtonGroup buttonGroup) {
        for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements();) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
            	// Maps the program label to "PROGRAM" so isSelectedRBtn can match it against the
            	// PROGRAM operation name.
            	if (button.getText().equals(PROGRAM_OP)) return "PROGRAM";
                return button.getText();
            }
        }
        return "";
    }
    
}
