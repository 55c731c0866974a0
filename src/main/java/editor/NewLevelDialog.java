/*
 * Dialog that asks for the width and height of a new level. Create copies the two spinner values
 * into sizeX and sizeY and hides the dialog, and Cancel only hides it. When the dialog is modal,
 * the caller's setVisible(true) returns once it is hidden, and the caller then reads the public
 * fields. The main method shows it alone on a throwaway frame.
 */
package editor;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class NewLevelDialog extends JDialog {
    /**
     * The value -1 means no size was chosen, and it stays -1 after Cancel or after closing the
     * window.
     */
    public int sizeX = -1;
    public int sizeY = -1;
    private JSpinner spinGor;
    private JSpinner spinVert;

    public NewLevelDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        JPanel content = new JPanel(new MigLayout("wrap 2, insets 20", "[grow, fill][60!]", "[]10[]10[]20[]"));

        JLabel titleLabel = new JLabel("Задайте размеры для нового уровня");
        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        content.add(titleLabel, "span 2, growx, h 50!");

        JLabel labelGor = new JLabel("Размер по горизонтали");
        labelGor.setFont(new Font("Tahoma", Font.PLAIN, 14));
        // The spinners start at 20 and 15 and have no minimum or maximum, so zero or negative
        // sizes can be returned.
        spinGor = new JSpinner(new SpinnerNumberModel(20, null, null, 1));
        spinGor.setFont(new Font("Tahoma", Font.PLAIN, 14));
        content.add(labelGor);
        content.add(spinGor);

        JLabel labelVert = new JLabel("Размер по вертикали");
        labelVert.setFont(new Font("Tahoma", Font.PLAIN, 14));
        spinVert = new JSpinner(new SpinnerNumberModel(15, null, null, 1));
        spinVert.setFont(new Font("Tahoma", Font.PLAIN, 14));
        content.add(labelVert);
        content.add(spinVert);

        JButton btnCreate = new JButton("Создать");
        btnCreate.addActionListener(e -> {
            // The Integer casts hold because the models were built from int values with an int
            // step.
            sizeX = (Integer) spinGor.getValue();
            sizeY = (Integer) spinVert.getValue();
            // The dialog is hidden rather than disposed, so the caller can still read sizeX and
            // sizeY afterwards.
            setVisible(false);
        });

        JButton btnCancel = new JButton("Отмена");
        btnCancel.addActionListener(e -> setVisible(false));

        // The two buttons share the last row and are centred together across both columns.
        content.add(btnCreate, "span 2, split 2, align center");
        content.add(btnCancel);

        setContentPane(content);
        pack();
    }

    /**
     * Standalone preview: closing the dialog window ends the JVM.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(() -> {
            NewLevelDialog dialog = new NewLevelDialog(new javax.swing.JFrame(), true);
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
            });
            dialog.setVisible(true);
        });
    }
}
