/*
 * Shows an undecorated login window that prepares local folders, checks for an update and fills in
 * remembered credentials before the user signs in. The constructor registers a font, builds the
 * form through initComponents, creates the install folders, asks RensanexClass about the launcher
 * and about updates, then decrypts the saved-login file when it holds exactly two parts. Pressing
 * Login, or Enter in either text field, sends the credentials to RPC.ValidateLogin. On a positive
 * user id the handler rewrites the login file, encrypted or empty depending on the checkbox, opens
 * MainScreen and disposes this frame. Writing and reading share getEncryptionKey and the same text
 * layout, so both sides must change together.
 */
package rensanex.forms;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rensanex.supportedClasses.Env;
import rensanex.supportedClasses.RensanexClass;
import rensanex.supportedClasses.RPC;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Login Dialog Box 
 *
 */
public class Login extends javax.swing.JFrame {

    /**
     * Set once in the constructor from RensanexClass and read only after a successful login to
     * choose the status text.
     */
    boolean isNewLauncher = false;
    /**
     * Joins the username and password parts in the saved file; the reader splits on the escaped
     * form of this character, so both must change together.
     */
    String separator = "|";

    /**
     * Creates new form Login
     */
    public Login() {

        // Register the form font
        Font myFont;
        // Try-with-resources closes the stream; any failure, including a missing font resource, is
        // logged and the window still opens with its other fonts.
        try (InputStream fontStream = this.getClass().getResourceAsStream("/resources/BrooklynSamuels-Light.otf")) {
            myFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(myFont);
        } catch (Exception ex) {
            Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The content pane is replaced by a JLabel before initComponents runs, so the generated
        // layout and every component are placed on this label.
        try {
            // set form icon
            setIconImage(ImageIO.read(getClass().getResource("/resources/Icon.png")));

            // set background color
            final JLabel backgroundLabel = new JLabel();
            backgroundLabel.setSize(450, 610);
            backgroundLabel.setBackground(Color.white);
            this.setContentPane(backgroundLabel);
            this.setPreferredSize(new Dimension(610, 420));

        } catch (IOException ex) {
            Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
        }

        // initialize the components in the form
        initComponents();

        // make the buttons opaque
        btn_cancel.setOpaque(true);
        btn_login.setOpaque(true);

        // CHECK IF FILES HAVE BEEN ALREADY INSTALLED
        DoInstallCheck();

        // CHECK FOR UPDATES 
        RensanexClass rc = new RensanexClass(true, 0);            
        // Kept in a field because btn_loginActionPerformed reads it after the constructor has
        // finished.
        isNewLauncher = rc.isNewMinecraft();

        // A true result ends the process before any saved credentials are read or the form is
        // shown.
        if (rc.checkForUpdate(this)) {
            System.exit(0);
        }

        // retrieve account info they previously saved
        try {
            if (Files.exists(Paths.get(Env.LoginFile()))) {
                byte[] data = Files.readAllBytes(Paths.get(Env.LoginFile()));

                if (data.length > 0) {
                    Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    aes.init(Cipher.DECRYPT_MODE, getEncryptionKey());

                    // The file holds the username ciphertext and the password ciphertext, each
                    // written as comma-separated signed decimal bytes and joined by the separator,
                    // for example "12,-5,…|-100,3,…".
                    String text = new String(data);
                    // String.split takes a regular expression, and a bare pipe would be an empty
                    // alternation, so the pipe is escaped.
                    String[] arr = text.split("\\|");
                    // An empty file is already skipped by the length check; any other layout is
                    // ignored, leaving both fields blank and the checkbox cleared.
                    if (arr.length == 2) {
                        txtbox_username.setText(new String(aes.doFinal(stringArrayToByteArray(arr[0].split(",")))));
                        txtbox_password.setText(new String(aes.doFinal(stringArrayToByteArray(arr[1].split(",")))));
                        checkbox_remember.setSelected(true);
                    }

                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Setup the installation folders
    private void DoInstallCheck() {
        // One try covers every folder, so the first IOException logs a message and skips the
        // folders after it. createDirectories also creates missing parent folders and does nothing
        // for a folder that already exists.
        try {
            // Create the Rensanex folders if not there
            if (Files.notExists(Paths.get(Env.MinecraftFolder()))) {
                Files.createDirectories(Paths.get(Env.RensanexFolder()));
            }

            if (Files.notExists(Paths.get(Env.ModFolder()))) {
                Files.createDirectories(Paths.get(Env.ModFolder()));
            }

            if (Files.notExists(Paths.get(Env.BackupFolder()))) {
                Files.createDirectories(Paths.get(Env.BackupFolder()));
            }
            
            if (Files.notExists(Paths.get(Env.LogFolder()))) {
                Files.createDirectories(Paths.get(Env.LogFolder()));
            }
            
            if (Files.notExists(Paths.get(Env.ModImagesFolder()))) {
                Files.createDirectories(Paths.get(Env.ModImagesFolder()));
            }

        } catch (IOException e) {
            System.out.println("Exception in DoInstallCheck(): " + e.getMessage());
        }
    }

    //Get the Encryption key
    private SecretKeySpec getEncryptionKey() {
        try {
            String passphrase = "correct horse battery staple";
            // The standard "SHA" name selects SHA-1, which yields a 20-byte digest.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(passphrase.getBytes());
            // Only the first 16 of the 20 digest bytes are used, giving a 128-bit AES key. The
            // same input always gives the same key, which lets a file written in one run be read
            // in a later one.
            SecretKeySpec key = new SecretKeySpec(digest.digest(), 0, 16, "AES");
            return key;
        } catch (Exception e) {
            System.out.println("Exception in DoInstallCheck(): " + e.getMessage());
        }
        // A null result makes Cipher.init throw, and the try blocks in the constructor and in the
        // login handler catch and log that.
        return null;
    }

    /**
     * Reverses the join used when saving: each token is parsed as a signed byte, so
     * ["12","-5","127"] becomes {12, -5, 127}. A token outside -128..127 or not numeric throws
     * NumberFormatException, which the constructor catches.
     */
    private byte[] stringArrayToByteArray(String[] arr) {
        byte[] bytes = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            bytes[i] = Byte.parseByte(arr[i]);
        }
        return bytes;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        txtbox_username = new javax.swing.JTextField();
        txtbox_password = new javax.swing.JPasswordField();
        btn_login = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        checkbox_remember = new javax.swing.JCheckBox();
        btn_cancel = new javax.swing.JButton();
        label_forgetpwd = new javax.swing.JLabel();
        label_createaccount = new javax.swing.JLabel();
        label_msg = new javax.swing.JLabel();

        // Closing the window ends the whole application, not only this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Rensanex");
        setBackground(new java.awt.Color(255, 255, 255));
        setForeground(new java.awt.Color(51, 51, 51));
        // Without a system title bar the frame is moved by formMousePressed and formMouseDragged
        // instead.
        setUndecorated(true);
        setResizable(false);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        // AbsoluteConstraints take x, y, width and height in pixels, where -1 means the
        // component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtbox_username.setBackground(new java.awt.Color(227, 222, 221));
        txtbox_username.setFont(new java.awt.Font("Arial", 0, 28)); // NOI18N
        txtbox_username.setToolTipText("");
        txtbox_username.setBorder(null);
        // Pressing Enter in the username field runs the same handler as the Login button.
        txtbox_username.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_loginActionPerformed(evt);
            }
        });
        getContentPane().add(txtbox_username, new org.netbeans.lib.awtextra.AbsoluteConstraints(165, 196, 410, 35));

        txtbox_password.setBackground(new java.awt.Color(227, 222, 221));
        txtbox_password.setFont(new java.awt.Font("Arial", 0, 28)); // NOI18N
        txtbox_password.setToolTipText("");
        txtbox_password.setBorder(null);
        // Pressing Enter in the password field also submits the login.
        txtbox_password.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_loginActionPerformed(evt);
            }
        });
        getContentPane().add(txtbox_password, new org.netbeans.lib.awtextra.AbsoluteConstraints(165, 240, 410, 35));

        btn_login.setBackground(new java.awt.Color(254, 80, 0));
        btn_login.setFont(new java.awt.Font("Arial", 0, 24)); // NOI18N
        btn_login.setForeground(new java.awt.Color(255, 255, 255));
        btn_login.setText("Login");
        btn_login.setBorder(null);
        btn_login.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_loginActionPerformed(evt);
            }
        });
        getContentPane().add(btn_login, new org.netbeans.lib.awtextra.AbsoluteConstraints(165, 320, 187, 36));

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/login_h.png"))); // NOI18N
        jLabel1.setAlignmentX(10.0F);
        getContentPane().add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        jLabel2.setFont(new java.awt.Font("Arial", 0, 24)); // NOI18N
        jLabel2.setText("Username");
        getContentPane().add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 203, -1, -1));

        jLabel3.setFont(new java.awt.Font("Arial", 0, 24)); // NOI18N
        jLabel3.setText("Password");
        getContentPane().add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 247, -1, -1));

        checkbox_remember.setBackground(new java.awt.Color(255, 255, 255));
        checkbox_remember.setFont(new java.awt.Font("Arial", 0, 24)); // NOI18N
        checkbox_remember.setText("Remember Password");
        getContentPane().add(checkbox_remember, new org.netbeans.lib.awtextra.AbsoluteConstraints(165, 280, -1, -1));

        btn_cancel.setBackground(new java.awt.Color(254, 80, 0));
        btn_cancel.setFont(new java.awt.Font("Arial", 0, 24)); // NOI18N
        btn_cancel.setForeground(new java.awt.Color(255, 255, 255));
        btn_cancel.setText("Cancel");
        btn_cancel.setBorder(null);
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cancelActionPerformed(evt);
            }
        });
        getContentPane().add(btn_cancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(388, 320, 187, 36));

        label_forgetpwd.setFont(new java.awt.Font("Arial", 0, 20)); // NOI18N
        label_forgetpwd.setForeground(new java.awt.Color(118, 102, 97));
        label_forgetpwd.setText("Forget Password?");
        label_forgetpwd.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                label_forgetpwdMouseClicked(evt);
            }
        });
        getContentPane().add(label_forgetpwd, new org.netbeans.lib.awtextra.AbsoluteConstraints(165, 367, -1, -1));

        label_createaccount.setFont(new java.awt.Font("Arial", 0, 20)); // NOI18N
        label_createaccount.setForeground(new java.awt.Color(118, 102, 97));
        label_createaccount.setText("Create Account");
        label_createaccount.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                label_createaccountMouseClicked(evt);
            }
        });
        getContentPane().add(label_createaccount, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 367, -1, -1));

        label_msg.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        label_msg.setToolTipText("");
        getContentPane().add(label_msg, new org.netbeans.lib.awtextra.AbsoluteConstraints(34, 400, 550, 20));

        pack();
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    //Triggers when the user clicks the login button
    private void btn_loginActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_loginActionPerformed
        // Disabling the button and showing a wait cursor keeps the user from submitting again
        // while validation runs. The reset at the end of this method undoes both.
        btn_login.setEnabled(false);
        btn_login.updateUI();
        btn_login.invalidate();
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.invalidate();
        label_msg.setText("Logging in..");
        label_msg.invalidate();

        // Both fields must be non-empty; otherwise the else branch shows the required-fields
        // dialog and RPC is never called.
        if (txtbox_username.getText().isEmpty() == false && txtbox_password.getText().isEmpty() == false) {

            // The frame is passed as the third argument. A positive id means success, -1 shows no
            // dialog here, and every other value shows the invalid-credentials dialog.
            int uid = RPC.ValidateLogin(txtbox_username.getText(), txtbox_password.getText(), this);

            if (uid > 0) {
                try {

                    // The file is rewritten only after a successful login, so a failed attempt
                    // leaves the previously saved credentials as they were.
                    if (checkbox_remember.isSelected()) {
                        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                        aes.init(Cipher.ENCRYPT_MODE, getEncryptionKey());

                        // Each field is encrypted separately, and its bytes are boxed so
                        // StringUtils.join can write them as signed decimals. For ciphertext {12,
                        // -5} the part reads "12,-5". AES/ECB/PKCS5Padding always pads to a
                        // multiple of 16 bytes, so each part holds at least 16 numbers.
                        byte[] ciphertext = (StringUtils.join(ArrayUtils.toObject(aes.doFinal(txtbox_username.getText().getBytes())), ",")
                                + separator + StringUtils.join(ArrayUtils.toObject(aes.doFinal(txtbox_password.getText().getBytes())), ",")).getBytes();
                        // When options are given, Files.write uses only those (plus WRITE). CREATE
                        // alone would not truncate an existing file and could leave old bytes
                        // after shorter content, and TRUNCATE_EXISTING alone fails on a missing
                        // file, so the option depends on whether the file exists.
                        Files.write(Paths.get(Env.LoginFile()), ciphertext,
                                Files.exists(Paths.get(Env.LoginFile())) ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.CREATE);
                    } else {
                        // With the checkbox cleared the file is emptied rather than deleted; the
                        // constructor skips a zero-length file.
                        Files.write(Paths.get(Env.LoginFile()), new byte[0],
                                Files.exists(Paths.get(Env.LoginFile())) ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.CREATE);
                    }

                } catch (Exception ex) {
                    // Any encryption or write failure is only logged, and the login still goes on
                    // to open MainScreen.
                    System.out.println("Exception in DoInstallCheck(): " + ex.getMessage());
                }

                // Both branches open MainScreen with the same user id and username and differ only
                // in the status text.
                if (isNewLauncher) {
                    label_msg.setText("New Minecraft found..");
                    new MainScreen(uid,txtbox_username.getText()).setVisible(true);
                } else {
                    label_msg.setText("Retrieving latest mod data..");
                    new MainScreen(uid, txtbox_username.getText()).setVisible(true);
                }

                // The login frame is released after MainScreen is shown; the reset lines below
                // still run on the disposed frame.
                this.dispose();
            } else if (uid != -1) {
                JOptionPane.showMessageDialog(null, "User ID or Password is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "User ID and Password are required", "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Runs after every outcome (success, rejected login or empty fields), restoring the
        // button, the message and the cursor.
        btn_login.setEnabled(true);
        label_msg.setText("");
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        this.invalidate();
    }//GEN-LAST:event_btn_loginActionPerformed

    //Triggers if the user cancels 
    private void btn_cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_cancelActionPerformed
        // Ends the process immediately, the same result as closing the window.
        System.exit(0);
    }//GEN-LAST:event_btn_cancelActionPerformed

    //Triggers if the user clicks the Forget Password link
    private void label_forgetpwdMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_label_forgetpwdMouseClicked
        try {
            // Opens the page in the system's default browser; an IOException is only printed and
            // the form stays open.
            Desktop.getDesktop().browse(URI.create("https://www.modinstaller.example/wp-login.php?action=lostpassword"));
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }//GEN-LAST:event_label_forgetpwdMouseClicked

    //Triggers if the user clicks on the create account link
    private void label_createaccountMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_label_createaccountMouseClicked
        try {
            // Same handling as the forgotten-password link, pointing to the account page.
            Desktop.getDesktop().browse(URI.create("https://www.modinstaller.example/minecraft-mod-installer-options.html"));
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }//GEN-LAST:event_label_createaccountMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btn_cancel;
    private javax.swing.JButton btn_login;
    private javax.swing.JCheckBox checkbox_remember;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel label_createaccount;
    private javax.swing.JLabel label_forgetpwd;
    private javax.swing.JLabel label_msg;
    private javax.swing.JPasswordField txtbox_password;
    private javax.swing.JTextField txtbox_username;
    // End of variables declaration//GEN-END:variables
    private Point start_point = new Point(0, 0);

    //To drag the form
    private void formMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMousePressed
        // Stores where the mouse was pressed relative to the frame's top-left corner, for
        // formMouseDragged to use.
        start_point = new Point(evt.getX(), evt.getY());
    }//GEN-LAST:event_formMousePressed

    private void formMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseDragged
        // Moves the frame so the pressed point stays under the cursor. For a press at (30, 10) and
        // the cursor at screen (500, 300), the frame moves to (470, 290).
        this.setLocation((int) (evt.getXOnScreen() - start_point.getX()),
                (int) (evt.getYOnScreen() - start_point.getY()));
    }//GEN-LAST:event_formMouseDragged
}
