/*
 * Borderless button used as a status tag that keeps a name and a string id. changeStatus maps 1 to
 * a green Installed tag, 2 to a grey-brown Installing tag and any other value to an orange Ready
 * to install tag.
 */
package rensanex.customControls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

public class TickLabel extends JButton{
    public String name;
    public String id;
    public TickLabel(int status,String name,String id)
    {
        super();
        this.id=id;
        this.setSize(100, 20);
        this.name=name;
        this.setFont(new Font("Arial", Font.PLAIN,11));
        this.setForeground(Color.white);
        this.setBorder(null);
        changeStatus(status);
        this.setOpaque(true);
    }
    /**
     * Can be called again to update the tag in place; the text and background always change
     * together.
     */
    public void changeStatus(int status)
    {
        if(status==1)
        {
            this.setText("Installed");
            this.setBackground(new Color(0,153,0));
        }
        else if(status==2)
        {
            this.setText("Installing");
            this.setBackground(new Color(116,102,97));
        }
        else
        {
        this.setText("Ready to install");
        this.setBackground(new Color(254,80,0));
        }
    }
}
