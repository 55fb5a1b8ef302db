/*
 * Overlay panel that paints a 30%-opaque tint of its own background color, inset 10 pixels from
 * each edge, then one of two fixed two-line messages chosen by locked. ModPanel places it over a
 * whole mod row to mark the row as unavailable.
 */
package rensanex.customControls;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class FadedPanel extends JPanel
{
    /**
     * True selects the white account-upgrade message; false selects the black maintenance message.
     */
    public boolean locked=true;
    public FadedPanel()
    {
        super();
        
    }
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        try
        {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(this.getBackground());
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f)); 
            // At the 550x130 size ModPanel gives it, this fills a 530x110 area starting at
            // (10,10).
            g2d.fillRect(10, 10, this.getWidth()-20, this.getHeight()-20);
            // Opacity goes back to full so the text that follows is not faded like the tint.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g2d.setFont(new Font("Arial",Font.PLAIN,20));
            if(this.locked)
            {
                g2d.setColor(Color.white);
                g2d.drawString("to install this mod with rensanex", 140, 60);
                g2d.drawString("please click here to upgrade your account", 110, 80);
            }
            else
            {
                g2d.setColor(Color.black);
                g2d.drawString("undergoing maintenance", 160, 60);
                g2d.drawString("please try after a few minutes", 130, 80);
            }
            g2d.dispose();
        }
        catch(Exception ex)
        {
            System.err.println("mainscreen paint: "+ex.getMessage());
        }
    }
}
