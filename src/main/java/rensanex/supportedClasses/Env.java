/*
 * Builds the file-system paths the program uses for its own data folder and for the Minecraft game
 * and launcher folders, choosing the layout from the lowercased os.name property. Root() and
 * RootProgramFiles() work out the base directories and keep them in static fields, and most other
 * path methods append folder or file names to those bases. writeToProfileJson updates the lastUsed
 * time of one profile in the launcher's profile JSON file and rewrites that file.
 */
package rensanex.supportedClasses;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.ZonedDateTime;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Env {


    private static String Root;
    private static String RootProgramFiles;
    private static String MinecraftLauncherFolder1 = "Minecraft Launcher";
    private static String MinecraftLauncherFolder2 = "Minecraft";
    private static String MinecraftLauncherFolderName;
    private static Path path1;
    private static Path path2;

    /**
     * Read and lowercased once when the class loads, so the is* checks below ignore case; for
     * example "Windows 10" becomes "windows 10" and matches "win".
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {

        return (OS.indexOf("win") >= 0);

    }

    public static boolean isMac() {

        return (OS.indexOf("mac") >= 0);

    }

    /**
     * Matches "linux" through "nux", and also names containing "nix" or "aix". No path method
     * below has a Linux branch, so these systems get the non-Windows, non-Mac defaults.
     */
    public static boolean isLinux() {

        return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0);

    }

    public static String Root(){
        if(Root == null) {
            // Cached after the first call. Each branch ends with a separator so callers can append
            // a folder name directly. For example, Mac gives ~/Library/Application Support/ and
            // RensanexFolder() becomes .../Application Support/rensanex.
            Root = isWindows() ?  (System.getenv("APPDATA") + File.separator) : (isMac())? (System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator): (System.getProperty("user.home") + File.separator);
        }
        return Root;
    }

    /**
     * Uses the ProgramFiles(X86) environment variable on Windows and ~/Applications/ on Mac, each
     * ending in a separator. On other systems neither branch runs and the method returns null.
     */
    public static String RootProgramFiles(){
        if (RootProgramFiles==null){
            if (isWindows()){
                RootProgramFiles = System.getenv("ProgramFiles(X86)") + File.separator;
            }
            else if (isMac()){
                RootProgramFiles = System.getProperty("user.home") + File.separator + "Applications" +File.separator;
            }
        }
        return RootProgramFiles;
    }

    /**
     * Returns the launcher's file name for Windows or Mac. Any other system gets the string
     * "Fail", which callers join into paths like any other name.
     */
    public static String MinecraftLauncherName(){
        if (isWindows()){
            return "MinecraftLauncher.exe";
        }
        else if (isMac()){
            return "Minecraft.app";
        }
        return "Fail";

    }

    /**
     * On Windows, looks for the launcher executable under "Minecraft Launcher" first and then
     * under "Minecraft", and returns the first folder where it exists. Mac always gets
     * "Minecraft". If neither file exists, or on other systems, the result is "Failure".
     */
    public static String MinecraftLauncherFolderName(){
        if (MinecraftLauncherFolderName==null){
            if (isWindows()){
                path1 = Paths.get(RootProgramFiles() + File.separator + MinecraftLauncherFolder1 + File.separator + MinecraftLauncherName());
                path2 = Paths.get(RootProgramFiles() + File.separator + MinecraftLauncherFolder2 + File.separator + MinecraftLauncherName());
                if (Files.exists(path1)) {
                    return MinecraftLauncherFolder1;
                }
                else if (Files.exists(path2)){
                    return MinecraftLauncherFolder2;
                }
            }
            else if (isMac()){
                return "Minecraft";
            }
        }
        return "Failure";
    }

    /**
     * Example on Windows with ProgramFiles(X86) set to C:\Program Files (x86): the result is
     * C:\Program Files (x86)\Minecraft Launcher when that folder holds the executable. On Mac the
     * result is just ~/Applications/, because Minecraft.app sits directly there.
     */
    public static String MinecraftLauncherFolder(){
        if (isWindows()){
            return RootProgramFiles() +  MinecraftLauncherFolderName();
        }
        else if (isMac()){
            return RootProgramFiles();
        }
        return "Fail";
    }


    /**
     * Joins the folder and the launcher name, e.g. ~/Applications/ plus a separator plus
     * Minecraft.app on Mac. On other systems both parts are "Fail", giving Fail/Fail.
     */
    public static String MinecraftLauncherDirectory(){
        return MinecraftLauncherFolder() + File.separator + MinecraftLauncherName();
    }


    /**
     * Mac gets a name without a leading dot and every other system gets a dot-prefixed one, the
     * same pattern RensanexFolderName follows.
     */
    public static String MinecraftFolderName(){
        return isMac() ? ("minecraft") : (".minecraft");
    }

    public static String RensanexFolderName(){

        return isMac() ? ("rensanex") : (".rensanex");
    }

    public static String profileJsonName(){
        return "launcher_profiles.json";
    }

    /**
     * Resolves to the same file as LauncherProfile() and as the path writeToProfileJson writes to.
     */
    public static String profileJson(){
        return MinecraftFolder() + File.separator + profileJsonName();
    }

    public static String RensanexFolder() {
        return Root() + RensanexFolderName();
    }

    public static String ModImagesFolder() {
        return RensanexFolder() + File.separator + "thumbnails";
    }

    public static String LoginFile(){
        return RensanexFolder() + File.separator + "temp.dat";
    }

    public static String MinecraftModsFolder(){ return MinecraftFolder() + File.separator + "mods";}

    public static String ModFolder(){ return RensanexFolder() + File.separator + "mods";}

    public static String BackupFolder(){ return RensanexFolder() + File.separator + "backups";}

    public static String MinecraftFolder() {
        return Root() + MinecraftFolderName();
    }

    public static String MinecraftBin(){
        return MinecraftFolder() + File.separator + "bin";
    }

    public static String LauncherProfile(){
        return MinecraftFolder() + File.separator + "launcher_profiles.json";
    }

    public static String VersionFolder(){
        return MinecraftFolder()+File.separator+"versions";
    }

    public static String MinecraftResources(){
        return MinecraftFolder()+File.separator+"resources";
    }

    public static String MinecraftSaves(){
        return MinecraftFolder()+File.separator+"saves";
    }

    public static String MinecraftConfig(){
        return MinecraftFolder()+File.separator+"config";
    }

    public static String MinecraftTexture(){
        return MinecraftFolder()+File.separator+"texturepacks";
    }

    public static String MinecraftIndexFolder(){ return MinecraftFolder()+ File.separator + "assets" + File.separator + "indexes"; }

    public static String MinecraftJar() {
        return MinecraftBin() + File.separator + "minecraft.jar";
    }


    public static String ApplicationData() {
        return Root();
    }

    public static String LogFolder() {
        return RensanexFolder() + File.separator + "logs";
    }

    /**
     * Sets profiles.<vers>.lastUsed in launcher_profiles.json to the current UTC time and writes
     * the whole document back. vers must be a key under "profiles"; otherwise versProf is null and
     * put throws a NullPointerException, which none of the catch blocks handle. Read, parse and
     * write errors are printed and not rethrown, so the caller gets no sign that the update
     * failed.
     */
    public static void writeToProfileJson(String vers){
        JSONParser jsonParser = new JSONParser();
        try(FileReader reader = new FileReader(profileJson()))
        {
            //Read JSON file
            Object obj = jsonParser.parse(reader);

            JSONObject prof = (JSONObject) obj;

            JSONObject profs = (JSONObject) prof.get("profiles");

            JSONObject versProf = (JSONObject) profs.get(vers);


            Clock clock = Clock.systemUTC();

            Instant instant = clock.instant();
            // Clock.systemUTC() uses the UTC zone, so toString yields an ISO-8601 timestamp with a
            // Z offset.
            ZonedDateTime time = instant.atZone(clock.getZone());

            String timeString = time.toString();

            versProf.put("lastUsed", timeString);

            profs.put(vers, versProf);

            prof.put("profiles", profs);
            // Truncate the profile file before rewriting it
            try {
                PrintWriter pw = new PrintWriter(profileJson());
                pw.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Writes to the same path as profileJson(), putting prof, serialized as compact JSON,
            // into the file emptied just above.
            try (FileWriter file = new FileWriter(MinecraftFolder() + File.separator + "launcher_profiles.json")) {
                file.write(prof.toJSONString());
                file.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed string and reads no state.
     */
    public static String testFile() {
        return "memes";
    }

}
