/*
 * Base class for the Swing tests. A static block points user.home and the rensanex.rpc.url
 * property at a temporary folder and an in-process server, and this runs before any subclass's
 * tests. Before each test, freshHome rebuilds the .minecraft and .rensanex folders; after each
 * test, closeWindows disposes every window. Tests drive the UI from the JUnit thread. They use edt
 * when they need to wait for the event thread, and later when the work opens a modal dialog. They
 * then use dialog, answer or choose, which poll with waitFor, to press that dialog's controls.
 * HOME, CATALOGUE, REQUESTS and SERVER are shared by every test in the JVM, so each test relies on
 * freshHome to reset the files they name.
 */
package rensanex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import rensanex.forms.Login;
import rensanex.supportedClasses.ReplacedFunctions;
import rpcserver.RpcServer;

/**
 * Runs each test in a fresh home folder holding the stand-in Minecraft folder, against the stand-in
 * server on a loopback port, with helpers that answer the program's dialogs as a user would.
 */
public abstract class GuiTest {

    /**
     * Made once per JVM. freshHome empties only its .minecraft and .rensanex folders, so anything
     * a test writes elsewhere under it, such as Downloads or fetched, is still there in later
     * tests.
     */
    protected static final Path HOME;
    /**
     * The server reads this file afresh on every request, so a test can change the server's
     * answers by rewriting it, and freshHome copies the original back.
     */
    protected static final Path CATALOGUE;
    /**
     * This file only appears once a feedback or support request has been logged, so its absence
     * means nothing was sent.
     */
    protected static final Path REQUESTS;
    /**
     * Started once, never stopped here, so it lives as long as the test JVM.
     */
    protected static final RpcServer SERVER;
    /** Where the stand-in browser notes the addresses it opens. */
    protected static final Path OPENED = Paths.get(System.getenv("RENSANEX_DOWNLOADS"), "opened-urls.txt");

    static {
        try {
            HOME = Files.createTempDirectory("rensanex-home");
            // Has to be set before the program first reads user.home, which is why it sits in the
            // static block.
            System.setProperty("user.home", HOME.toString());
            CATALOGUE = HOME.resolve("catalogue.json");
            REQUESTS = HOME.resolve("requests.log");
            Files.copy(Paths.get("stubs/rpcserver/catalogue.json"), CATALOGUE);
            // Port 0 lets the OS pick a free port, and url() reports the port actually bound.
            SERVER = new RpcServer(0, CATALOGUE, REQUESTS);
            System.setProperty("rensanex.rpc.url", SERVER.url());
        } catch (IOException e) {
            // A checked exception can't leave a static initializer, so it is wrapped. The class
            // then fails to load and every test in it errors.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * For example, minecraft("mods") gives HOME/.minecraft/mods, and rensanex below does the same
     * under .rensanex.
     */
    protected static Path minecraft(String path) {
        return HOME.resolve(".minecraft").resolve(path);
    }

    protected static Path rensanex(String path) {
        return HOME.resolve(".rensanex").resolve(path);
    }

    @Before
    public void freshHome() throws Exception {
        // Both folders are wiped first, so nothing a previous test installed, backed up or
        // recorded is left behind.
        ReplacedFunctions.DeleteDirectory(HOME.resolve(".minecraft").toFile());
        ReplacedFunctions.DeleteDirectory(HOME.resolve(".rensanex").toFile());
        for (File f : ReplacedFunctions.getAllFiles(new File("stubs/minecraft"))) {
            // Keeps each file's path relative to stubs/minecraft. createDirectories is needed
            // because Files.copy does not create missing parent folders.
            Path to = HOME.resolve(".minecraft").resolve(new File("stubs/minecraft").toPath().relativize(f.toPath()));
            Files.createDirectories(to.getParent());
            Files.copy(f.toPath(), to);
        }
        // REPLACE_EXISTING is needed because the catalogue already exists, either from the static
        // block or from an earlier test that rewrote it.
        Files.copy(Paths.get("stubs/rpcserver/catalogue.json"), CATALOGUE, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Deleting these lets a test treat the first line of REQUESTS as its own first request,
        // and treat a missing OPENED as "no page opened yet".
        Files.deleteIfExists(REQUESTS);
        Files.deleteIfExists(OPENED);
        // the program starts at Login, which makes the .rensanex folders
        edt(() -> new Login().dispose());
    }

    @After
    public void closeWindows() throws Exception {
        // Disposal runs on the event thread. Tests also call this directly to close a screen
        // before reopening it against a changed catalogue.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    protected static void edt(Runnable r) throws Exception {
        // Blocks until r has run. Don't pass work that opens a modal dialog: invokeAndWait only
        // returns when that dialog closes, and this thread is the one that would have to close it.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Hands c's result back through the AtomicReference. A checked exception from c arrives
     * wrapped twice: a RuntimeException inside the InvocationTargetException that invokeAndWait
     * throws.
     */
    protected static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** Runs r on the event thread without waiting, as a click that opens a modal dialog. */
    protected static void later(Runnable r) {
        // Nothing waits for r, so the caller follows up with dialog, answer or waitFor.
        SwingUtilities.invokeLater(r);
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls on the calling thread every 50 ms for up to 30 seconds, then fails with what in
        // the message. A condition that is already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses. The cast to
        // T is unchecked, so a wrong T only fails where the value is used.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    protected static JDialog dialog() throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        // found is not reset between polls. Within a poll, the last showing JDialog in
        // Window.getWindows() order wins.
        waitFor("a dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found.set((JDialog) w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for a message dialog, clicks its button named button and returns the message. */
    protected static String answer(String button) throws Exception {
        JDialog d = dialog();
        // A null text takes the first JOptionPane in the dialog without comparing any text.
        JOptionPane pane = find(d, JOptionPane.class, null);
        String message = pane.getMessage().toString();
        AbstractButton b = find(d, AbstractButton.class, button);
        // Waiting for the dialog to hide after the click stops the next dialog() call from finding
        // this same dialog again.
        edt(() -> b.doClick());
        waitFor("the dialog to close", () -> !d.isShowing());
        return message;
    }

    /** Waits for the file chooser and chooses files in it. */
    protected static void choose(File... files) throws Exception {
        JFileChooser chooser = find(dialog(), JFileChooser.class, null);
        edt(() -> {
            // Selecting the files and approving acts as pressing the chooser's approve button,
            // which closes its dialog.
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    /** Finds the first component of the type in c, with the text when text isn't null. */
    @SuppressWarnings("unchecked")
    protected static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A non-null text is compared through a cast to AbstractButton, so only pass text when
            // searching for a button type. The search is depth-first, so a match nested in an
            // earlier child beats a later sibling.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T inner = find((Container) child, type, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    protected static String read(Path p) throws IOException {
        // Decodes the bytes with the platform's default charset.
        return new String(Files.readAllBytes(p));
    }

    /** Saves a mod file that the stand-in server serves, as a user who downloaded it. */
    protected static Path fetch(String file, Path folder) throws IOException {
        Files.createDirectories(folder);
        // Downloads from the server's /files/ path and overwrites any earlier copy at the target.
        try (java.io.InputStream in = new java.net.URL(SERVER.url() + "/files/" + file).openStream()) {
            Files.copy(in, folder.resolve(file), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return folder.resolve(file);
    }

    protected static boolean contains(Path p, String text) {
        try {
            return read(p).contains(text);
        } catch (IOException e) {
            // A missing or unreadable file counts as not containing text, so waitFor can poll
            // before the file exists.
            return false;
        }
    }
}
