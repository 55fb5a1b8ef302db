/*
 * Builds one fixed 550x130 row for a mod, with its image, upper-cased title, HTML description, and
 * action buttons. Which buttons appear, their positions and their action codes depend on the mod's
 * readyToInstall, updateAvailable, installed, autoDownloadUrl, conflicts and locked fields. Each
 * button is a CButton tagged with the mod id and one of the static codes, so a click handler can
 * act by reading id and type. installed and uninstall are assigned on every path, as bare CButtons
 * when not shown, while importBtn can stay null. refreshImage reloads the picture once the image
 * file changes.
 */
package rensanex.customControls;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rensanex.supportedClasses.Env;
import rensanex.supportedClasses.Mod;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class ModPanel extends JPanel{
    public JLabel imgLabel;
    public JLabel titleLabel;
    public JLabel descLabel;
    public CButton importBtn;
    public CButton installed;
    public CButton uninstall;
    public JCheckBox selectCheckbox;
    public int id;
    /**
     * Set only when selectCheckbox is actually added to the panel.
     */
    public boolean haveCheckbox;
    /**
     * Cleared when the mod has an auto-download URL and is neither ready nor updatable; importBtn
     * is then neither created nor added.
     */
    public boolean displayImport=true;
    
    /**
     * Action codes stored in CButton.type so a listener can tell what a clicked button should do.
     */
    public static int UPDATE_AVAILABLE=2;
    public static int READY_TO_INSTALL=1;
    public static int NOT_IMPORTED=0;
    public static int INSTALLED=3;
    public static int DO_NOTHING=-1;
    public static int UNINSTALL=4;
    public static int INSTALLUPDATE=5;
    
    /**
     * installedModIds holds the ids of installed mods; any overlap with mod.conflicts hides the
     * Uninstall button.
     */
    public ModPanel(Mod mod,Set<Integer> installedModIds)
    {
        super(new AbsoluteLayout());
        this.setSize(550, 130);
        // mod.id is a string; a non-numeric id throws NumberFormatException here, before anything
        // is laid out.
        this.id=Integer.parseInt(mod.id);
        this.setBackground(Color.white);
        // locked 1: account upgrade needed, locked 2: under maintenance
        if(mod.locked==1)
        {
            // Added first, the overlay sits at the top of the z-order and covers every control
            // added after it.
            FadedPanel fp= new FadedPanel();
            fp.setBackground(Color.black);
            fp.setOpaque(false);
            this.add(fp,new AbsoluteConstraints(0, 0, 550, 130));
            // Clicking anywhere on the row opens a fixed upgrade web page in the system browser;
            // only IOException is caught and printed.
            this.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent evt){
                    try
                    {
                        Desktop.getDesktop().browse(URI.create("https://www.vendor.example/minecraft-mod-installer-options.html"));
                    }
                    catch(IOException e)
                    {
                        System.out.println(e.getMessage());
                    }
                }
            });
            
        }
        else if(mod.locked==2)
        {
            FadedPanel fp= new FadedPanel();
            fp.setBackground(Color.red);
            // locked=false makes the overlay show the maintenance message instead of the upgrade
            // one.
            fp.locked=false;
            fp.setOpaque(false);
            this.add(fp,new AbsoluteConstraints(0, 0, 550, 130));
        }
        this.haveCheckbox=false;
        // Uses <imagesFolder>/<id>.png when that file exists, otherwise the bundled placeholder
        // from the classpath.
        imgLabel= new JLabel(Files.exists(Paths.get(Env.ModImagesFolder()+File.separator+mod.id+".png"))?(new ImageIcon(Env.ModImagesFolder()+File.separator+mod.id+".png")):(new ImageIcon(getClass().getResource("/resources/no-img.png"))));
        imgLabel.setSize(110, 170);
        this.add(imgLabel,new AbsoluteConstraints(10, 10, 170, 110));
        titleLabel= new JLabel(mod.name.toUpperCase());
        titleLabel.setFont(new Font("BrooklynSamuels-Light", Font.PLAIN, 18));
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        this.add(titleLabel,new AbsoluteConstraints(190, 11));
        // Wrapping the text in html lets the label wrap it inside its 350x58 box.
        descLabel= new JLabel("<html>"+mod.description+"</html>");
        descLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        descLabel.setVerticalAlignment(SwingConstants.TOP);
        descLabel.setForeground(new Color(116,102,97));
        this.add(descLabel,new AbsoluteConstraints(190, 32, 350, 58));
        this.selectCheckbox= new JCheckBox("Select for installation");
        // Set when an installed mod shows no import button, so Installed moves left to x=190 and
        // the second button to x=300 instead of 300 and 410.
        boolean startInstallBtnFromZero=false;
        if(mod.readyToInstall)
        {
            
            // Ready but not installed: the checkbox goes at x=300, to the right of the Imported
            // button at x=190.
            if(mod.installed==false)
            {
                importBtn= new CButton("Imported",new Color(0,153,0),Color.white,Integer.parseInt(mod.id),DO_NOTHING);
                selectCheckbox.setFont(new Font("Arial", Font.PLAIN, 12));
                this.haveCheckbox=true;
                selectCheckbox.setBackground(Color.white);
                this.add(selectCheckbox,new AbsoluteConstraints(300, 100));
            }
            else
            {
                importBtn= new CButton("Imported",new Color(0,153,0),Color.white,Integer.parseInt(mod.id),DO_NOTHING);
            }
        }
        else if(mod.updateAvailable)
        {
            // With no auto-download URL the button gets NOT_IMPORTED, so the user must import
            // manually; with one it gets INSTALLUPDATE.
            importBtn= new CButton("Update Available",new Color(254, 80, 0),Color.white,Integer.parseInt(mod.id),mod.autoDownloadUrl.isEmpty()?(NOT_IMPORTED):(INSTALLUPDATE));
        }
        else
        {
            // Neither ready nor updatable: without an auto-download URL a manual Download/Import
            // button is shown; with one, no import button appears.
            if(mod.autoDownloadUrl.isEmpty())
            {
                importBtn= new CButton("Download/Import",new Color(204,204,204),new Color(0,0,0),Integer.parseInt(mod.id),NOT_IMPORTED);
            }
            else
            {
                if(mod.installed==false)
                {
                    selectCheckbox.setFont(new Font("Arial", Font.PLAIN, 12));
                    this.haveCheckbox=true;
                    selectCheckbox.setBackground(Color.white);
                    // The checkbox takes the import button's slot at x=190 because that button is
                    // not shown.
                    this.add(selectCheckbox,new AbsoluteConstraints(190, 100));
                    this.displayImport=false;
                }
                else
                {
                    startInstallBtnFromZero=true;
                    this.displayImport=false;
                }
            }
        }
        if(this.displayImport)
        this.add(this.importBtn,new AbsoluteConstraints(190, 100, 100, 20));
        
        // Layout example: ready and installed puts Imported at 190, Installed at 300 and the
        // second button at 410; auto-downloadable and installed puts Installed at 190 and the
        // second button at 300.
        if(mod.installed)
        {
            this.installed=new CButton("Installed",new Color(0,153,0),Color.white,Integer.parseInt(mod.id),DO_NOTHING);
            this.add(this.installed,new AbsoluteConstraints((startInstallBtnFromZero)?(190):(300), 100, 100, 20));
            if(mod.updateAvailable && mod.readyToInstall)
            {
                // Held in the uninstall field although it installs the update, so its type is
                // INSTALLUPDATE rather than UNINSTALL.
                this.uninstall = new CButton("Install Update",new Color(254, 80, 0),Color.white,Integer.parseInt(mod.id),INSTALLUPDATE);
                this.add(this.uninstall,new AbsoluteConstraints((startInstallBtnFromZero)?(300):(410), 100, 100, 20));
            }
            else
            {
                boolean displayUninstall=true;
                // One installed conflicting mod is enough to hide Uninstall; e.g. conflicts [7]
                // with installed {7, 9} hides it, while conflicts [8] keeps it.
                for(int i:mod.conflicts)
                {
                    if(installedModIds.contains(i))
                    {
                        displayUninstall=false;
                    }
                }
                if(displayUninstall)
                {
                    this.uninstall = new CButton("Uninstall",new Color(204,204,204),new Color(0,0,0),Integer.parseInt(mod.id),UNINSTALL);
                    this.add(this.uninstall,new AbsoluteConstraints((startInstallBtnFromZero)?(300):(410), 100, 100, 20));
                }
                else
                {
                    // Empty button keeps the field non-null for the locked handling below.
                    this.uninstall=new CButton();
                }
            }
        }
        else
        {
            this.installed=new CButton();
            this.uninstall=new CButton();
        }
        
        // importBtn needs a null check because some paths never create it, whereas installed,
        // uninstall and selectCheckbox always exist by this point.
        if(mod.locked==1 || mod.locked==2)
        {
            if(importBtn!=null)
            importBtn.setEnabled(false);
            installed.setEnabled(false);
            uninstall.setEnabled(false);
            this.setEnabled(false);
            selectCheckbox.setEnabled(false);
        }
            
        
    }
    /**
     * Re-reads <imagesFolder>/<id>.png with the numeric id saved by the constructor, falling back
     * to the placeholder; call it after the image file has been written.
     */
    public void refreshImage()
    {
        imgLabel.setIcon(Files.exists(Paths.get(Env.ModImagesFolder()+File.separator+this.id+".png"))?(new ImageIcon(Env.ModImagesFolder()+File.separator+this.id+".png")):(new ImageIcon(getClass().getResource("/resources/no-img.png"))));
        imgLabel.updateUI();
        imgLabel.invalidate();
    }
    
}
