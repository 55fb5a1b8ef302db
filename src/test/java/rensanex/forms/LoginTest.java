/*
 * Drives the Login window. Each test opens a window on the event thread, fills its private fields
 * by reflection and clicks with later, so message boxes can be answered from the test thread. The
 * tests check the messages for missing and wrong logins, the saved login file with remember on and
 * off, and the retry prompt when the server can't be reached. They also check checkForUpdate's
 * download prompt, the lost-password link and window dragging. One test swaps RPC's static url
 * field, and it restores it because every later test shares that field.
 */
package rensanex.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import rensanex.GuiTest;
import rensanex.supportedClasses.Env;
import rensanex.supportedClasses.RPC;
import rensanex.supportedClasses.RensanexClass;

public class LoginTest extends GuiTest {

    /**
     * The left-button-down modifier, which a real press and drag report.
     */
    private static final int DOWN = java.awt.event.InputEvent.BUTTON1_DOWN_MASK;

    private Login login() throws Exception {
        return edt(() -> {
            Login login = new Login();
            login.setVisible(true);
            return login;
        });
    }

    private void type(Login login, String username, String password, boolean remember) throws Exception {
        // All three fields are set in one event-thread task before the click is queued, so the
        // click sees them.
        edt(() -> {
            try {
                this.<JTextField>field(login, "txtbox_username").setText(username);
                this.<JTextField>field(login, "txtbox_password").setText(password);
                this.<JCheckBox>field(login, "checkbox_remember").setSelected(remember);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JButton button = field(login, "btn_login");
        // Clicked with later because a login can open a modal message, which the caller answers or
        // waits past.
        later(() -> button.doClick());
    }

    private static boolean mainScreenShown() {
        // Frame.getFrames also returns disposed frames, but those fail isShowing, so only a
        // visible main window counts.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainScreen && f.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startMakesTheFoldersAndRefusesEmptyOrWrongLogins() throws Exception {
        // These folders already exist before this test opens a Login, because freshHome's
        // throwaway Login created them.
        for (String folder : new String[]{Env.ModFolder(), Env.BackupFolder(), Env.LogFolder(), Env.ModImagesFolder()}) {
            assertTrue(folder, Files.isDirectory(Paths.get(folder)));
        }
        Login login = login();
        // An empty password should bring the "required" message. A password the catalogue doesn't
        // list for this user should bring the "invalid" message.
        type(login, "steve", "", false);
        assertEquals("User ID and Password are required", answer("OK"));
        type(login, "steve", "skeleton", false);
        assertEquals("User ID or Password is invalid", answer("OK"));
        assertFalse(mainScreenShown());
    }

    @Test
    public void goodLoginOpensTheMainWindowAndRemembersTheLoginEncrypted() throws Exception {
        type(login(), "steve", "creeper", true);
        waitFor("the main window", () -> mainScreenShown());
        String saved = read(Paths.get(Env.LoginFile()));
        // The saved file must be non-empty and must contain neither the user name nor the password
        // in plain text.
        assertFalse(saved.isEmpty() || saved.contains("creeper") || saved.contains("steve"));

        // A fresh Login should read the file back and restore both fields and the tick.
        Login again = login();
        assertEquals("steve", this.<JTextField>field(again, "txtbox_username").getText());
        assertEquals("creeper", this.<JTextField>field(again, "txtbox_password").getText());
        assertTrue(this.<JCheckBox>field(again, "checkbox_remember").isSelected());

        type(again, "steve", "creeper", false);
        // File.length gives 0 for both an empty file and a missing one, so either outcome passes.
        waitFor("the saved login to be emptied", () -> Paths.get(Env.LoginFile()).toFile().length() == 0);
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // The Login is built first and the field is redirected afterwards, so only the click
        // itself uses the unreachable address.
        Field url = RPC.class.getDeclaredField("url");
        url.setAccessible(true);
        Object before = url.get(null);
        Login login = login();
        url.set(null, "http://127.0.0.1:9");
        try {
            type(login, "steve", "creeper", false);
            assertEquals("Error while connecting to server. Do you want to retry?", answer("No"));
        } finally {
            // Restored even when the assertion fails, because later tests in the same JVM share
            // this static field.
            url.set(null, before);
        }
        // No gives up quietly: the Login window stays, with no other message
        edt(() -> { });
        // The empty event-thread task just above makes anything the No click queued run before
        // these checks.
        assertFalse(mainScreenShown());
        assertTrue(login.isShowing());
    }

    @Test
    public void newerVersionOffersTheDownloadPage() throws Exception {
        // Because the server rereads the catalogue on every request, raising latest_version here
        // makes the running program see a newer release.
        Files.write(CATALOGUE, read(CATALOGUE).replace("\"latest_version\": \"3.0.2\"", "\"latest_version\": \"3.1.0\"").getBytes());
        AtomicBoolean end = new AtomicBoolean();
        // Run with later because checkForUpdate shows a modal question. Its boolean result is kept
        // in end for the final wait.
        later(() -> end.set(new RensanexClass(true, 0).checkForUpdate(null)));
        assertTrue(answer("Yes").startsWith("There is a new version"));
        // OPENED may not exist yet, so the existence check is polled along with the content check.
        waitFor("the browser to open the download page", () -> Files.exists(OPENED) && contains(OPENED, "download_app=true"));
        waitFor("Login to be told to end the program", () -> end.get());
    }

    @Test
    public void linksOpenTheBrowserAndTheWindowDrags() throws Exception {
        Login login = login();
        JLabel forget = field(login, "label_forgetpwd");
        // A synthetic single click on the lost-password label, dispatched on the event thread.
        edt(() -> forget.dispatchEvent(new MouseEvent(forget, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        waitFor("the lost password page", () -> Files.exists(OPENED) && contains(OPENED, "action=lostpassword"));

        java.awt.Point start = login.getLocation();
        edt(() -> {
            // Press at (10,10), then drag to (40,30) in window coordinates. The window should move
            // 30 right and 20 down, so a start of (100,200) ends at (130,220).
            login.dispatchEvent(new MouseEvent(login, MouseEvent.MOUSE_PRESSED, 0, DOWN, 10, 10, 1, false, MouseEvent.BUTTON1));
            login.dispatchEvent(new MouseEvent(login, MouseEvent.MOUSE_DRAGGED, 0, DOWN, 40, 30, start.x + 40, start.y + 30, 0, false, MouseEvent.BUTTON1));
        });
        assertArrayEquals(new int[]{start.x + 30, start.y + 20}, new int[]{login.getX(), login.getY()});
    }

}
