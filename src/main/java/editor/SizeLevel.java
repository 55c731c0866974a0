/*
 * Window for changing the size of each edge of the level. It places four spinners above, below,
 * left and right of a coloured preview panel. Apply hides the window and passes the top, bottom,
 * left and right values to EditorFrame.modifySize. Cancel only hides the window.
 */
package editor;

import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class SizeLevel extends JFrame {
    private final EditorFrame ef;
    private JSpinner jTop;
    private JSpinner jBottom;
    private JSpinner jLeft;
    private JSpinner jRight;

    public SizeLevel(EditorFrame ef) {
        this.ef = ef;
        initComponents();
    }

    private void initComponents() {
        // The three columns have fixed widths, and the middle row is 140 pixels high so the
        // preview panel sits between the left and right spinners.
        JPanel content = new JPanel(new MigLayout("wrap 3, insets 20", "[44!, center][191!, center][46!, center]", "[][140!][]10[][]"));
        
        // Default spinners use a number model that starts at 0 with no bounds, so the model casts
        // under Apply hold and negative values are accepted.
        jTop = new JSpinner();
        jBottom = new JSpinner();
        jLeft = new JSpinner();
        jRight = new JSpinner();

        JPanel previewPanel = new JPanel();
        previewPanel.setBackground(new Color(65, 52, 206));
        previewPanel.setBorder(new MatteBorder(null));

        // Skipping one cell puts the top spinner over the preview column, and the empty label
        // fills the last cell of the row.
        content.add(jTop, "skip 1");
        content.add(new JLabel(), "wrap");
        
        content.add(jLeft);
        content.add(previewPanel, "grow");
        content.add(jRight);
        
        content.add(new JLabel());
        content.add(jBottom);
        content.add(new JLabel(), "wrap");
        
        content.add(new JSeparator(), "span 3, growx");

        JButton btnApply = new JButton("Применить");
        btnApply.addActionListener(e -> {
            // The window is hidden before modifySize runs, so the editor's changes are not drawn
            // behind it.
            setVisible(false);
            int top = ((SpinnerNumberModel) jTop.getModel()).getNumber().intValue();
            int bottom = ((SpinnerNumberModel) jBottom.getModel()).getNumber().intValue();
            int left = ((SpinnerNumberModel) jLeft.getModel()).getNumber().intValue();
            int right = ((SpinnerNumberModel) jRight.getModel()).getNumber().intValue();
            ef.modifySize(top, bottom, left, right);
        });

        JButton btnCancel = new JButton("Отмена");
        btnCancel.addActionListener(e -> setVisible(false));

        content.add(btnApply, "skip 1, split 2, align center");
        content.add(btnCancel);

        setContentPane(content);
        pack();
    }

    public static void main(String[] args) {
        // Opens the window alone with no editor frame, as a layout preview.
        EventQueue.invokeLater(() -> new SizeLevel(null).setVisible(true));
    }
}
