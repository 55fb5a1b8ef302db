/*
 * Exercises importing, installing, updating, uninstalling and repairing 1.7.10 mods against the
 * server's catalogue. Most tests fetch archives into .rensanex/mods/1.7.10 to mark mods as
 * imported, open the main screen, then tick and install through install(), which waits on the
 * screen's installThread. Results are checked in the .minecraft folder, inside the game jar and
 * version JSON, and in InstalledMods1.7.10.json. Tests that change the catalogue partway through
 * call closeWindows and open a new screen so the data reloads.
 */
package rensanex.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rensanex.forms.MainScreenTest.open;
import static rensanex.forms.MainScreenTest.panel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

import rensanex.GuiTest;
import rensanex.customControls.TickLabel;

public class ModsTest extends GuiTest {

    /**
     * Indexed by mod id, with slot 0 left empty so that FILES[1] is mod 1's archive.
     */
    private static final String[] FILES = {"", "simpleores-1.7.10.jar", "configpack.zip", "jartweaks.zip"};

    private static void click(JButton button) {
        later(() -> button.doClick());
    }

    /** Ticks the mods, clicks Install and waits for the queue to finish and the list to reload. */
    private static void install(MainScreen main, int... ids) throws Exception {
        for (int id : ids) {
            // Each tick is set on the event thread before the click is queued.
            edt(() -> panel(main, id).selectCheckbox.setSelected(true));
        }
        click(field(main, "btn_install"));
        // The click runs later, so this polls until installThread is set. Joining it waits for the
        // whole queue, and the empty task then lets the list reload that the install queued.
        waitFor("the install to start", () -> main.installThread != null);
        main.installThread.join();
        edt(() -> { });
    }

    private static boolean inJar(String entry) throws Exception {
        try (ZipFile jar = new ZipFile(minecraft("versions/1.7.10/1.7.10.jar").toFile())) {
            return jar.getEntry(entry) != null;
        }
    }

    @Test
    public void importTakesOnlyTheListedFile() throws Exception {
        // A decoy with the listed file name but different bytes, so a check on the name alone
        // would accept it.
        Path wrong = HOME.resolve("Downloads/simpleores-1.7.10.jar");
        Files.createDirectories(wrong.getParent());
        Files.write(wrong, "not the mod".getBytes());
        Path right = fetch("simpleores-1.7.10.jar", HOME.resolve("fetched"));
        MainScreen main = open();
        click(panel(main, 1).importBtn);
        // Import first opens the mod's page in the browser, then shows a file chooser.
        waitFor("the mod page in the browser", () -> contains(OPENED, "/files/simpleores-1.7.10.jar"));
        choose(wrong.toFile());
        assertEquals("simpleores-1.7.10.jar is not the file of a listed mod", answer("OK"));
        edt(() -> { });
        assertEquals("Download/Import", panel(main, 1).importBtn.getText());

        // The second attempt doesn't wait for the page, because OPENED already holds it.
        click(panel(main, 1).importBtn);
        choose(right.toFile());
        waitFor("the mod to show imported", () -> "Imported".equals(panel(main, 1).importBtn.getText()));
        assertTrue(panel(main, 1).haveCheckbox);
        assertTrue(Files.exists(rensanex("mods/1.7.10/simpleores-1.7.10.jar")));
    }

    @Test
    public void installPutsEachFormInPlaceInPriorityOrderWithDependenciesFirst() throws Exception {
        // Mods 1 to 3 are imported here, and mods 4 and 5 are left for the program to download.
        for (int id = 1; id <= 3; id++) {
            fetch(FILES[id], rensanex("mods/1.7.10"));
        }
        MainScreen main = open();
        // Mod 4 is not ticked but is expected in the queue, because mod 5 needs it.
        install(main, 1, 2, 3, 5);

        ArrayList<String> queue = new ArrayList<String>();
        for (java.awt.Component c : this.<JPanel>field(main, "panel_queue").getComponents()) {
            if (c instanceof TickLabel) {
                assertEquals("Installed", ((TickLabel) c).getText());
                queue.add(((TickLabel) c).name);
            }
        }
        // Core Lib must come just before Mega Machines, the mod that needs it.
        assertEquals("[Jar Tweaks, Simple Ores, Core Lib, Mega Machines, Config Pack]", queue.toString());

        // Each kind of mod lands in its own place: a jar in mods, an archive unpacked into config
        // and scripts, and entries written into the game jar along with a library in the version
        // JSON.
        assertTrue(Files.exists(minecraft("mods/simpleores-1.7.10.jar")));
        assertEquals("speed=2", read(minecraft("config/configpack.cfg")));
        assertTrue(Files.exists(minecraft("scripts/start.txt")));
        assertTrue(inJar("jt/Tweak.class") && inJar("assets/jt/lang.txt"));
        assertTrue(read(minecraft("versions/1.7.10/1.7.10.json")).contains("jartweaks:jartweaks:1.0"));
        assertTrue(Files.exists(minecraft("mods/corelib-1.7.10.jar")) && Files.exists(minecraft("mods/megamachines-1.7.10.jar")));
        for (int id = 1; id <= 5; id++) {
            assertTrue("record of " + id, main.rc.installedMods.get(id).installed);
            assertEquals("Installed", panel(main, id).installed.getText());
        }
    }

    @Test
    public void installOfAnImportedFileGoneSinceRecordsNothing() throws Exception {
        fetch(FILES[1], rensanex("mods/1.7.10"));
        MainScreen main = open();
        // The archive is deleted after the screen has listed mod 1 as imported, so the install
        // finds no file.
        Files.delete(rensanex("mods/1.7.10/" + FILES[1]));
        install(main, 1);
        assertFalse(main.rc.installedMods.containsKey(1));
        // The records file must hold an empty JSON object.
        assertEquals("{}", read(rensanex("InstalledMods1.7.10.json")));
    }

    @Test
    public void installRefusesNothingTickedAndLeavesOutAModWhoseDependencyCantBeHad() throws Exception {
        // Core Lib no longer downloadable, and not imported
        Files.write(CATALOGUE, read(CATALOGUE).replace("\"auto_download\": true, \"entries\": {\"corelib", "\"entries\": {\"corelib").getBytes());
        MainScreen main = open();
        // With nothing ticked, the click must bring a message and start no queue.
        click(field(main, "btn_install"));
        assertEquals("Select the mods to install", answer("OK"));

        edt(() -> panel(main, 5).selectCheckbox.setSelected(true));
        click(field(main, "btn_install"));
        // The left-out message comes before the queue starts. The queue still runs afterwards,
        // with nothing left in it.
        assertTrue(answer("OK").startsWith("Mega Machines is left out: it needs Core Lib"));
        waitFor("the rest of the queue", () -> main.installThread != null);
        main.installThread.join();
        assertTrue(main.rc.installedMods.isEmpty());
        assertFalse(Files.exists(minecraft("mods/megamachines-1.7.10.jar")));
    }

    @Test
    public void installUpdateReinstallsAModWhoseDateChanged() throws Exception {
        install(open(), 4);
        // Changes mod 4's date on the server. closeWindows and a new screen make the program
        // compare that date with its record.
        Files.write(CATALOGUE, read(CATALOGUE).replace("2026-01-13 10:00:00", "2026-03-01 09:00:00").getBytes());
        closeWindows();

        MainScreen main = open();
        assertEquals("Install Update", panel(main, 4).uninstall.getText());
        // The uninstall button acts as the update button while it reads Install Update.
        click(panel(main, 4).uninstall);
        waitFor("the update to start", () -> main.installThread != null);
        main.installThread.join();
        edt(() -> { });
        assertTrue(read(rensanex("InstalledMods1.7.10.json")).contains("2026-03-01 09:00:00"));
        assertEquals("Uninstall", panel(main, 4).uninstall.getText());
    }

    @Test
    public void uninstallLeavesNoFileEntryProfileOrRecord() throws Exception {
        for (int id = 1; id <= 3; id++) {
            fetch(FILES[id], rensanex("mods/1.7.10"));
        }
        MainScreen main = open();
        install(main, 1, 2, 3);
        for (int id = 1; id <= 3; id++) {
            click(panel(main, id).uninstall);
            // Each uninstall asks for confirmation, and Yes confirms it.
            assertTrue(answer("Yes").startsWith("Uninstall"));
            // Copied into an effectively final local so the lambda can use it.
            int mod = id;
            waitFor("the record to go", () -> !main.rc.installedMods.containsKey(mod));
            // Lets the panel refresh before the next mod's button is clicked.
            edt(() -> { });
        }
        assertFalse(Files.exists(minecraft("mods/simpleores-1.7.10.jar")));
        assertFalse(Files.exists(minecraft("config/configpack.cfg")) || Files.exists(minecraft("scripts/start.txt")));
        assertFalse(inJar("jt/Tweak.class") || inJar("assets/jt/lang.txt"));
        // Only the mod's own entries may leave the game jar.
        assertTrue("the game itself stays", inJar("net/minecraft/client/main/Main.class"));
        assertFalse(read(minecraft("versions/1.7.10/1.7.10.json")).contains("jartweaks"));
        assertEquals("{}", read(rensanex("InstalledMods1.7.10.json")));
        // A null parent shows the button was removed from its panel.
        assertNull(panel(main, 1).uninstall.getParent());
    }

    @Test
    public void deletedInstalledFilesAreRestoredOnTheNextLoad() throws Exception {
        // Both installed jars go missing and mod 5's date changes on the server, so the next load
        // has to repair the files and also spot an update.
        install(open(), 4, 5);
        Files.delete(minecraft("mods/corelib-1.7.10.jar"));
        Files.delete(minecraft("mods/megamachines-1.7.10.jar"));
        Files.write(CATALOGUE, read(CATALOGUE).replace("2026-01-14 10:00:00", "2026-03-01 09:00:00").getBytes());
        closeWindows();

        MainScreen main = open();
        // Opening the screen alone, without any click, must bring the missing files back.
        assertTrue(Files.exists(minecraft("mods/corelib-1.7.10.jar")));
        assertTrue("the check goes on to the next mod", Files.exists(minecraft("mods/megamachines-1.7.10.jar")));
        assertTrue("the record keeps the server's date", read(rensanex("InstalledMods1.7.10.json")).contains("2026-01-13 10:00:00"));
        assertEquals("the update lands on the reinstalled record", "Install Update", panel(main, 5).uninstall.getText());
    }
}
