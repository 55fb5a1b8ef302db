/*
 * Flat Swing button that carries a numeric id and an action code next to its label; the full
 * constructor sets both colors, a 100x20 size, no border and a 10-point font.
 */
package rensanex.customControls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

public class CButton extends JButton {
    /**
     * Action code; ModPanel stores one of its static codes here, such as DO_NOTHING (-1) or
     * UNINSTALL (4).
     */
    public int type; 
    public int id;
    public CButton()
    {
        super();
    }
    public CButton(String Text,Color BG,Color FR,int id,int type)
    {
        super(Text);
        this.id=id;
        this.type=type;
        setBackground(BG);
        setForeground(FR);
        setSize(100, 20);
        setBorder(null);
        setFont(new Font("Arial", Font.PLAIN,10));
        setOpaque(true);
    }
    
}
