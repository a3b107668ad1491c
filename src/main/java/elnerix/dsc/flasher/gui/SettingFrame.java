/*
 * Keeps the four option fields in static text fields, so every SettingFrame shares one set of
 * values and getArgs can read them without an instance, even before any window is built. The
 * constructor only lays out labels and fields in a two-column form. OK and the close box both just
 * hide the window. Nothing is checked or copied when the window closes: the next getArgs call
 * reads whatever text the fields hold at that moment.
 */
package elnerix.dsc.flasher.gui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import elnerix.dsc.flasher.cmd.FlashParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Settings window for the command-line options that the main window lacks: JTAG clock, CCS
 * timeout, remote IP and log file. Its values are read by the main window at each Run.
 */
public class SettingFrame extends JFrame {

    /**
     * The JTAG clock and timeout fields start from the FlashParameters defaults, while the remote
     * and log fields start empty, which getArgs treats as leaving those options out.
     */
    private static JTextField jtagField = new JTextField(Integer.toString(FlashParameters.defJtag));
    private static JTextField timeoutField = new JTextField(Integer.toString(FlashParameters.defTimeout));
    private static JTextField remoteField = new JTextField();
    private static JTextField logField = new JTextField();

    public SettingFrame(FlasherGuiFramework flasherGuiFramework) {
        setTitle("Settings");
        // Hiding rather than disposing lets makeVisible show the same window again later.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setBounds(150, 150, 420, 200);
        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // Column 2 holds the labels and column 4 grows with the window width; the even rows 2 to
        // 10 hold content and the odd rows are gaps.
        contentPane.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow"),},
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
                FormFactory.DEFAULT_ROWSPEC,}));
        // Each constraint string gives the column and then the row of the form above.
        contentPane.add(new JLabel("JTAG Clock (kHz)"), "2, 2");
        contentPane.add(jtagField, "4, 2, fill, default");
        contentPane.add(new JLabel("CCS Timeout (sec)"), "2, 4");
        contentPane.add(timeoutField, "4, 4, fill, default");
        contentPane.add(new JLabel("Remote IP Address"), "2, 6");
        contentPane.add(remoteField, "4, 6, fill, default");
        contentPane.add(new JLabel("Log File"), "2, 8");
        contentPane.add(logField, "4, 8, fill, default");
        JButton btnOk = new JButton("OK");
        contentPane.add(btnOk, "4, 10, right, default");
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only hides the window; the values stay in the static fields until getArgs reads
                // them.
                setVisible(false);
            }
        });
    }

    public void makeVisible() {
        setVisible(true);
    }

    /**
     * One argument per line, each line ending in "\n"; the remote IP and log file only when
     * filled in.
     */
    public static String getArgs() {
        // JTAG and timeout are always emitted, so with "400" and "5" typed and the other two
        // fields blank or only spaces the result is "-j\n400\n-t\n5\n"; a filled remote field adds
        // "-r\n<ip>\n" and then a filled log field adds "--log\n<path>\n".
        StringBuffer args_sb = new StringBuffer();
        args_sb.append("-j\n" + MainScreen.getText(jtagField).trim() + "\n");
        args_sb.append("-t\n" + MainScreen.getText(timeoutField).trim() + "\n");
        if (!MainScreen.getText(remoteField).trim().isEmpty())
            args_sb.append("-r\n" + MainScreen.getText(remoteField).trim() + "\n");
        if (!MainScreen.getText(logField).trim().isEmpty())
            args_sb.append("--log\n" + MainScreen.getText(logField).trim() + "\n");
        return args_sb.toString();
    }
}
