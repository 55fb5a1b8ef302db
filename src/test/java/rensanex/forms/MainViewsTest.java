/*
 * Covers the main window's other views: backup and restore, the feedback and support forms, and
 * the launcher profile kept for the chosen version. Controls are looked up by field name and
 * pressed with later, because most presses end in a modal message that answer closes from the test
 * thread. Backups are read from .rensanex/backups, and the requests the program sent are read from
 * the server's log.
 */
package rensanex.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rensanex.forms.MainScreenTest.open;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.json.JSONObject;
import org.junit.Test;

import rensanex.GuiTest;
import rensanex.customControls.RestoreButton;

public class MainViewsTest extends GuiTest {

    private static void click(MainScreen main, String button) throws Exception {
        JButton b = field(main, button);
        later(() -> b.doClick());
    }

    private static void type(MainScreen main, String field, String text) throws Exception {
        JTextComponent t = field(main, field);
        edt(() -> t.setText(text));
    }

    private static String[] backups() {
        // File.list gives null for a missing folder, so this depends on the backups folder that
        // the setup's Login created. Sorting makes index 0 stable.
        String[] names = new File(rensanex("backups").toString()).list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void customBackupHoldsWhatWasTickedAndRestoresADeletedWorld() throws Exception {
        MainScreen main = open();
        click(main, "tab_backup");
        // Lets the events queued by the tab click run before checking which panel shows.
        edt(() -> { });
        assertTrue(this.<JPanel>field(main, "panel_backup").isVisible());
        assertFalse(this.<JPanel>field(main, "panel_mods").isVisible());
        // isSelected here is a field of RestoreButton, not a method.
        assertTrue(this.<RestoreButton>field(main, "tab_backup").isSelected);

        edt(() -> {
            try {
                this.<JRadioButton>field(main, "radio_custom").setSelected(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Custom mode with nothing ticked must refuse and write no backup.
        click(main, "btn_backup");
        assertEquals("Choose what to back up", answer("OK"));
        assertEquals(0, backups().length);

        JCheckBox saves = field(main, "checkbox_saves");
        edt(() -> saves.setSelected(true));
        // The description ends up in the file name with its space turned into an underscore:
        // "before mods" gives a name ending in -before_mods.zip.
        type(main, "txtbox_backupdesc", "before mods");
        click(main, "btn_backup");
        // Waits for both the file and the flag, since the zip file may exist before writing has
        // finished.
        waitFor("the backup", () -> backups().length == 1 && !main.rc.backupInProgress);
        assertTrue(backups()[0].endsWith("-before_mods.zip"));
        try (ZipFile zip = new ZipFile(rensanex("backups/" + backups()[0]).toFile())) {
            // Every entry must lie under .minecraft/saves/, showing that only the ticked part was
            // archived.
            for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) {
                assertTrue(e.getName(), e.getName().startsWith(".minecraft/saves/"));
            }
            assertTrue(zip.getEntry(".minecraft/saves/World1/level.dat") != null);
        }

        // Deleting the world file gives the restore something to put back.
        Files.delete(minecraft("saves/World1/level.dat"));
        click(main, "tab_restore");
        edt(() -> { });
        // The first Restore button in the list, and there is only one backup.
        RestoreButton restore = find(this.<JPanel>field(main, "panel_backuplist"), RestoreButton.class, "Restore");
        later(() -> restore.doClick());
        assertTrue(answer("Yes").startsWith("Restore Minecraft-"));
        waitFor("the restore", () -> !main.rc.restoreInProcess && Files.exists(minecraft("saves/World1/level.dat")));
        assertTrue(read(minecraft("saves/World1/level.dat")).startsWith("Stand-in world save"));
    }

    @Test
    public void feedbackAndSupportReachTheServerWithTheUsername() throws Exception {
        MainScreen main = open();
        click(main, "btn_sendfeedback");
        // An empty suggestion must be refused before any request is sent, so the log file should
        // still be absent.
        assertEquals("Write your suggestion first", answer("OK"));
        assertFalse(Files.exists(REQUESTS));

        type(main, "txtarea_suggestion", "More ores please");
        click(main, "btn_sendfeedback");
        assertEquals("Thank you for your feedback", answer("OK"));
        type(main, "txtarea_problem", "Jar Tweaks breaks the game");
        type(main, "txtbox_supportemail", "steve@example.org");
        type(main, "txtbox_modinstalling", "Jar Tweaks");
        click(main, "btn_sendsupport");
        assertEquals("Your support request was sent", answer("OK"));

        // The server logs one JSON object per line, in the order requests arrive, so feedback
        // comes first.
        String[] requests = read(REQUESTS).split("\n");
        // Feedback data is the suggestion, an empty second value, then the user name.
        assertEquals("[\"More ores please\",\"\",\"steve\"]", new JSONObject(requests[0]).getJSONArray("data").toString());
        // Support data is the problem, the email, the user name, the JVM's os.name, the program
        // version, the chosen game version and the mod named.
        assertEquals("[\"Jar Tweaks breaks the game\",\"steve@example.org\",\"steve\",\"" + System.getProperty("os.name")
                + "\",\"3.0.2\",\"1.7.10\",\"Jar Tweaks\"]", new JSONObject(requests[1]).getJSONArray("data").toString());
    }

    @Test
    public void chosenVersionKeepsItsLauncherProfileAndPlayMarksItLastUsed() throws Exception {
        MainScreen main = open();
        // Opening with 1.7.10 chosen must put a profile for it into launcher_profiles.json.
        assertTrue(profiles().has("1.7.10"));

        JComboBox<String> versions = field(main, "combo_version");
        // Switching versions must drop the old profile and add one for 1.12.2 whose lastVersionId
        // is that version.
        edt(() -> versions.setSelectedItem("1.12.2"));
        assertFalse(profiles().has("1.7.10"));
        assertEquals("1.12.2", profiles().getJSONObject("1.12.2").getString("lastVersionId"));

        click(main, "btn_play");
        // Play is expected to end with this message in the test home, yet lastUsed must already
        // have been written.
        assertTrue(answer("OK").startsWith("The Minecraft launcher was not found: "));
        assertTrue(profiles().getJSONObject("1.12.2").has("lastUsed"));
    }

    private static JSONObject profiles() throws Exception {
        return new JSONObject(read(minecraft("launcher_profiles.json"))).getJSONObject("profiles");
    }
}
