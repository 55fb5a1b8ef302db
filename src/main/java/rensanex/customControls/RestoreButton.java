/*
 * Flat button that remembers a file name and, in its toggle form, switches its text between grey
 * and orange to show selection. The three file-name constructors differ only in label, font and
 * background. The (name, int) constructor sets no file name, so Filename stays empty, and it
 * starts in the dark style whose grey text matches the unselected color. Both changeSelection
 * methods update isSelected and the text color together and return the new state.
 */
package rensanex.customControls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

public class RestoreButton extends JButton {
    /**
     * Stays empty unless a file-name constructor sets it.
     */
    public String Filename="";
    public boolean isSelected=false;
    public RestoreButton(String filename)
    {
        super("Restore");
        this.Filename=filename;
        this.setFont(new java.awt.Font("Arial", Font.PLAIN, 11));
        this.setForeground(new Color(255,255,255));
        this.setBorder(null);
        this.setBackground(new Color(153,153,153));
        this.setOpaque(true);
    }
    public RestoreButton(String filename,String name,Color bg)
    {
        super(name);
        this.Filename=filename;
        this.setFont(new java.awt.Font("Arial", Font.PLAIN, 13));
        this.setForeground(new Color(255,255,255));
        this.setBorder(null);
        this.setBackground(bg);
        this.setOpaque(true);
    }
    public RestoreButton(String filename,String name,Color bg,Font f)
    {
        super(name);
        this.Filename=filename;
        this.setFont(f);
        this.setForeground(new Color(255,255,255));
        this.setBorder(null);
        this.setBackground(bg);
        this.setOpaque(true);
    }
    /**
     * The int parameter separates this signature from the one-string file constructor; its grey
     * text (204,204,204) is the unselected color changeSelection uses.
     */
    public RestoreButton(String name,int x)
    {
        super(name);
        this.setFont(new java.awt.Font("Arial", Font.PLAIN, 11));
        this.setForeground(new Color(204,204,204));
        this.setBorder(null);
        this.setBackground(new Color(51,51,51));
        this.setOpaque(true);
    }
    /**
     * Flips the selection; e.g. an unselected button becomes selected, its text turns orange and
     * true is returned.
     */
    public boolean changeSelection()
    {
        if(this.isSelected)
        {
            this.isSelected=false;
            this.setForeground(new Color(204,204,204));
        }
        else
        {
            this.isSelected=true;
            this.setForeground(new Color(254,80,0));
        }
        return this.isSelected;
    }
    /**
     * Sets the selection explicitly; passing the current state leaves it unchanged and reapplies
     * the same color.
     */
    public boolean changeSelection(boolean Selected)
    {
        if(Selected==false)
        {
            this.isSelected=false;
            this.setForeground(new Color(204,204,204));
        }
        else
        {
            this.isSelected=true;
            this.setForeground(new Color(254,80,0));
        }
        return this.isSelected;
    }
}
