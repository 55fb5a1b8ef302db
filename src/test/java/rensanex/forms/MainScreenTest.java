/*
 * Opens MainScreen directly, without going through Login, and checks what it loads from the
 * .minecraft folder, the .rensanex records and the server's catalogue. open and panel are static
 * so that MainViewsTest and ModsTest can import them. Each test prepares its files before calling
 * open, because its checks run as soon as open returns.
 */
package rensanex.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.junit.Test;

import rensanex.GuiTest;
import rensanex.customControls.ModPanel;
import rensanex.supportedClasses.ReplacedFunctions;

public class MainScreenTest extends GuiTest {

    static MainScreen open() throws Exception {
        // Built and shown in one event-thread task, so the screen's state can be read right after
        // open returns.
        return edt(() -> {
            MainScreen main = new MainScreen(7, "steve");
            main.setVisible(true);
            return main;
        });
    }

    static ModPanel panel(MainScreen main, int id) {
        // A linear search of the panels currently listed. Returns null when no listed panel has
        // that id, for example after a type filter.
        for (ModPanel p : main.modPanels) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void versionChoiceLoadsTheStateOfThatVersion() throws Exception {
        // Removing this version folder leaves 1.7.10 as the only version, so it becomes the chosen
        // profile.
        ReplacedFunctions.DeleteDirectory(minecraft("versions/1.12.2").toFile());
        Files.createDirectories(minecraft("mods"));
        // On load, the jar named for another version is expected to leave mods, while the one for
        // the chosen version stays.
        Files.write(minecraft("mods/other-1.12.2.jar"), "x".getBytes());
        Files.write(minecraft("mods/kept-1.7.10.jar"), "x".getBytes());
        // Simple Ores installed earlier, from a date the server has since changed
        Path ores = fetch("simpleores-1.7.10.jar", minecraft("mods"));
        // A hand-written record for mod 1 whose single part matches the fetched jar's path and
        // size. Its date is older than the catalogue's, so the mod should count as installed but
        // out of date.
        Files.write(rensanex("InstalledMods1.7.10.json"), ("{\"1\":{\"ID\":\"1\",\"Updated_at\":\"2025-01-01\",\"Delete_MetaInf\":false,"
                + "\"installationType\":1,\"Parts\":[{\"path\":\"" + ores + "\",\"size\":\"" + ores.toFile().length() + "\"}]}}").getBytes());

        MainScreen main = open();
        JComboBox<String> versions = field(main, "combo_version");
        assertEquals("only the versions the Minecraft folder holds", 1, versions.getItemCount());
        assertEquals("1.7.10", main.rc.profilename);
        assertFalse(Files.exists(minecraft("mods/other-1.12.2.jar")));
        assertTrue(Files.exists(minecraft("mods/kept-1.7.10.jar")));
        assertTrue(main.rc.installedMods.get(1).installed);
        assertTrue(main.rc.installedMods.get(1).updateAvailable);
        assertEquals("Update Available", panel(main, 1).importBtn.getText());
    }

    @Test
    public void oldLayoutOffersTheVersionOfTheBinFolder() throws Exception {
        ReplacedFunctions.DeleteDirectory(minecraft("versions").toFile());
        Files.createDirectories(minecraft("bin"));
        // With no versions folder, the version comes from bin/version. The test expects the text
        // without its newline, offered as it is rather than turned into a dotted version.
        Files.write(minecraft("bin/version"), "1710\n".getBytes());
        JComboBox<String> versions = field(open(), "combo_version");
        assertEquals(1, versions.getItemCount());
        assertEquals("1710", versions.getItemAt(0));
    }

    @Test
    public void modListShowsEachModWithItsStateAndThumbnail() throws Exception {
        // An archive under .rensanex/mods/1.7.10 marks mod 1 as imported.
        fetch("simpleores-1.7.10.jar", rensanex("mods/1.7.10"));
        MainScreen main = open();
        assertEquals(9, main.modPanels.size());

        assertEquals("Imported", panel(main, 1).importBtn.getText());
        assertTrue(panel(main, 1).haveCheckbox);
        // Mod 2 has no archive there, so it gets the download button and no tick box.
        assertEquals(ModPanel.NOT_IMPORTED, panel(main, 2).importBtn.type);
        assertEquals("Download/Import", panel(main, 2).importBtn.getText());
        assertFalse(panel(main, 2).haveCheckbox);
        assertNull("a downloadable mod has no import button", panel(main, 4).importBtn);
        assertTrue(panel(main, 4).haveCheckbox);
        // Mods 8 and 9 are expected to be locked, so both the panel and its button are disabled.
        for (int locked : new int[]{8, 9}) {
            assertFalse(panel(main, locked).isEnabled());
            assertFalse(panel(main, locked).importBtn.isEnabled());
        }

        // The thumbnail is saved while the screen is already open, hence the wait.
        waitFor("the thumbnail", () -> Files.exists(rensanex("thumbnails/1.png")));

        JComboBox<String> types = field(main, "combo_modtype");
        assertEquals("Libraries", types.getItemAt(2));
        // Choosing the third type rebuilds modPanels, and the test expects only mod 4 to remain.
        edt(() -> types.setSelectedIndex(2));
        ArrayList<Integer> shown = new ArrayList<Integer>();
        for (ModPanel p : main.modPanels) {
            shown.add(p.id);
        }
        assertEquals("[4]", shown.toString());
    }
}
