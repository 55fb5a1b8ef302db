/*
 * Manages a Minecraft installation for a Swing desktop tool: it offers newer releases of the tool,
 * zips chosen Minecraft folders into timestamped backups and restores them on background threads,
 * and installs, checks and uninstalls mods. installedMods holds one InstalledMod per numeric mod
 * id and is mirrored in a per-version JSON record file. getInstalledModsList reads that file, and
 * addInstalledModID and removeInstalledModID rewrite it. LoadData fills the map and then
 * checkInstalledMod compares each recorded part with the disk and with server data from RPC.
 * InstallMod gets a mod's parts from RPC, copies or extracts them from the mod archive into
 * folders under the application-data folder, and records what it wrote; UninstallMod reads those
 * records from the map to undo them.
 */
package rensanex.supportedClasses;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RensanexClass
{
    
    
    /**
     * checkForUpdate compares this with the release reported by RPC.GetLatestVer one dot-separated
     * component at a time, so it must stay a list of plain integers.
     */
    public String appVersion="3.0.2";
    /**
     * Set only by the two-argument constructor, when Env.VersionFolder() exists. It makes backups
     * include the versions folder and makes InstallMod use the profile jar.
     */
    boolean isNewMinecraft=false;
    
    /**
     * Prefix of the per-version record file: for version "1.7.10" the file is
     * InstalledMods1.7.10.json inside Env.RensanexFolder().
     */
    public String installedModConfigFileName="InstalledMods";
    /**
     * Names below META-INF/ that InstallMod removes from the Minecraft jar before installing.
     * While this is null, ArrayUtils.contains matches nothing and no entry is removed.
     */
    public String[] Meta_inf_filepath_to_delete;
    
    /**
     * Rows of [mod id, update date] that checkInstalledMod fetches. A date that differs from a
     * mod's recorded Updated_at marks that mod as having an update.
     */
    String[][] modsupdatedates;
    /**
     * Names the folder inside Env.VersionFolder() and the jar and json named after it. It also
     * replaces %profilename% in part targets when isNewMinecraft is set.
     */
    public String profilename="";
    /**
     * The key is Integer.parseInt of the mod id, so every id must be numeric. TreeMap keeps the
     * keys in ascending order, and that key set is what is sent to RPC.GetConflictionParts.
     */
    public Map<Integer,InstalledMod> installedMods=new TreeMap<Integer,InstalledMod>();
    
    /**
     * Refilled by LocalModifications with the mod archives found for one Minecraft version.
     */
    ArrayList<Mod> localMods;
    /**
     * Passed to RPC.GetPartsByModId on every install. The no-argument constructor leaves it at 0.
     */
    int ModgUserId=0;
    
    public RensanexClass()
    {
        
        localMods=new ArrayList<Mod>();
    }
    
    /**
     * When versioncheck is false the folder is not probed, so isNewMinecraft stays false and the
     * older bin/config layout is used.
     */
    public RensanexClass(boolean versioncheck,int id)
    {
        ModgUserId=id;
        localMods=new ArrayList<Mod>();
        if(versioncheck)
        if (Files.exists(Paths.get(Env.VersionFolder())))
            isNewMinecraft=true;
    }
    
    public String GetApplicationVersion()
    {
        return appVersion;
    }
    
    public boolean isNewMinecraft()
    {
        return isNewMinecraft;
    }
    
    /**
     * Both paths are made absolute and normalized before Path.startsWith compares whole name
     * elements. For example, base "/home/u" and path "/home/u/../x" normalize to "/home/x", which
     * is outside, and "/home/ux" is not inside "/home/u" either.
     */
    private static boolean isInsideFolder(String base, String path)
    {
        Path basePath=Paths.get(base).toAbsolutePath().normalize();
        return Paths.get(path).toAbsolutePath().normalize().startsWith(basePath);
    }
    
    /**
     * Returns true only when a newer release exists and the user agrees to download it. It returns
     * false when RPC reports no version, when the release is not newer, or when the user declines.
     */
    public boolean checkForUpdate(Component sender)
    {
        String latestVer=RPC.GetLatestVer(sender);
        if(latestVer!=null)
        {
            // Versions are compared number by number, a missing one counting as 0. For example,
            // "3.1" against "3.0.2" compares 1 with 0 and offers the update.
            String[] latestver=latestVer.split("\\."), appver=appVersion.split("\\.");
            // The loop stops at the first unequal component. Every component must be a plain
            // integer, because an Integer.parseInt failure is not caught in this method.
            int diff=0;
            for(int k=0; diff==0 && k<Math.max(latestver.length,appver.length); k++)
                diff=Integer.compare(k<latestver.length?Integer.parseInt(latestver[k]):0, k<appver.length?Integer.parseInt(appver[k]):0);
            if(diff>0)
            {
                if (JOptionPane.showConfirmDialog(null,"There is a new version of this Rensanex is available. Do you want to download it?",
                "Update Available", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // The method still returns true when the browser cannot be opened; that
                    // failure is only logged.
                    try {
                           Desktop.getDesktop().browse(URI.create("http://updates.example/index.php?download_app=true"));
                         }
                    catch (IOException e)
                    {
                        System.out.println("checkForUpdate: " + e.getMessage());
                    }
                    return true;
                }
                else
                    return false;
            }
            else
                return false;
        }
        else
            return false;
    }
    
    public boolean backupInProgress=false;
    
    /**
     * Collects the files to back up on the calling thread, then zips them on a new thread and
     * returns at once. Callers can watch backupInProgress, which is cleared when the worker ends.
     */
    public void BackupMinecraft(boolean complete,boolean[] customSelection,JProgressBar pb,String bkDesc)
    {
        backupInProgress=true;
        pb.setValue(0);
        pb.setVisible(true);
        
        // The description has spaces turned into underscores, so "my worlds" gives
        // Minecraft-yyyy-MM-dd-HH-mm-ss-my_worlds.zip with the current time filled in. An empty
        // description adds no suffix.
        final String zipFileName = "Minecraft" + new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss").format(new Date()) + (bkDesc.isEmpty()?"":"-"+bkDesc.replace(' ', '_')) + ".zip";
        
        final ArrayList<File> FilesToAdd = new ArrayList<File>();
        
        // A complete backup takes the whole Minecraft folder. Otherwise customSelection must have
        // at least four flags: 0 saves, 1 texture packs, 2 version or config-and-bin files, 3
        // resources.
        if (complete) {
            FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftFolder()))));
        } else {
            
            if (customSelection[0]) {
                FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftSaves()))));
            }
            
            if (customSelection[1]) {
                FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftTexture()))));
            }
            
            if (customSelection[2]) {
                // The newer layout keeps its game files under the versions folder, and the older
                // one under config and bin, so only one of the two sets is added.
                if (isNewMinecraft) {
                    FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.VersionFolder()))));
                } else {
                    FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftConfig()))));
                    FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftBin()))));
                }
            }
            
            if (customSelection[3]) {
                FilesToAdd.addAll(Arrays.asList(ReplacedFunctions.getAllFiles(new File(Env.MinecraftResources()))));
            }
            
        }
        
        // Each zipped file below raises the value by one, so a run that finishes reaches the
        // maximum.
        pb.setMaximum(FilesToAdd.size());
        
        Thread t=new Thread(){public void run(){
            
            // try-with-resources closes both streams before the catch block runs, so the delete
            // there works on a closed file.
            try (FileOutputStream fos=new FileOutputStream(Env.BackupFolder()+ File.separator + zipFileName);
                ZipOutputStream zos=new ZipOutputStream(fos)) {

                int val=0;

                for(File file : FilesToAdd)
                {
                    val++;

                    // The entry name is the absolute path with Env.ApplicationData() cut out.
                    // RestoreMinecraft resolves entry names against that same folder, so files
                    // return to where they came from.
                    ZipEntry newEntry=new ZipEntry(file.getAbsolutePath().replace(Env.ApplicationData(),""));
                    zos.putNextEntry(newEntry);
                    // Each file is read whole into memory before it is written to the archive.
                    zos.write(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
                    zos.closeEntry();

                    pb.setValue(val);
                    try{
                        // Each file adds a 20 ms pause, so a backup of 500 files takes at least 10
                        // seconds.
                        Thread.sleep(20);
                    }catch(InterruptedException e){ System.err.println("BackupMinecraft: " + e.getMessage()); }
                }

                zos.close();
                fos.close();
        
        }
        catch(Exception ex)
        {
            System.err.println("BackupMinecraft: " + ex.getMessage());
            // a backup that holds only part of the files is not kept
            new File(Env.BackupFolder()+ File.separator + zipFileName).delete();
        }

        // Reached after both success and a caught failure, so the flag and the progress bar are
        // reset either way.
        backupInProgress=false;
        pb.setVisible(false);
        
        }};t.start();
    }
    
    public boolean restoreInProcess=false;
    
    /**
     * Runs on a new thread and returns at once, with restoreInProcess set until the worker's
     * finally block. backupToRestore is a file name inside Env.BackupFolder().
     */
    public void RestoreMinecraft(final String backupToRestore,final JProgressBar pb)
    {
        restoreInProcess=true;
        
        Thread t=new Thread(){public void run(){
        try {
                    pb.setValue(0);
                    pb.setVisible(true);

                    int val=0;
                    String zipFileName = Env.BackupFolder() + File.separator + backupToRestore;

                    File file = new File(zipFileName);

                    try (ZipFile zip = new ZipFile(file)) {

                    // The first pass only collects entry names; files are not touched until every
                    // name is known.
                    Enumeration zipFileEntries = zip.entries();
                    ArrayList<String> filesInZip=new ArrayList<String>();

                    while(zipFileEntries.hasMoreElements())
                    {
                        filesInZip.add(((ZipEntry)zipFileEntries.nextElement()).getName());
                    }

                    // If the Minecraft folder is missing, listFiles returns null and the restore
                    // ends in the catch below before anything is deleted or extracted.
                    File[] FileInMinecraft=new File(Env.MinecraftFolder()).listFiles();
                    // The maximum counts every top-level item plus every entry. The value only
                    // rises for deleted items and extracted files, so the bar can stop short of
                    // full.
                    pb.setMaximum(FileInMinecraft.length+filesInZip.size());

                    // Each top-level item of the Minecraft folder that the backup has content for
                    // is deleted whole, so files added after the backup do not survive inside
                    // restored folders.
                    for(File d:FileInMinecraft)
                    {
                        for(String f:filesInZip)
                        {
                            // With folder name ".minecraft" and item "saves", any entry that
                            // starts with ".minecraft" + separator + "saves" triggers the delete.
                            // The inner loop breaks after the first match, so each item is deleted
                            // at most once.
                            if(f.startsWith(Env.MinecraftFolderName()+File.separator+d.getName()))
                            {
                                ReplacedFunctions.DeleteDirectory(d);
                                val++;
                                pb.setValue(val);
                                try{
                                    Thread.sleep(20);
                                }catch(InterruptedException e){}
                                break;
                            }
                        }
                    }

                    // The first pass used up the enumeration, so a fresh one is needed for
                    // extraction.
                    zipFileEntries = zip.entries();

                    while(zipFileEntries.hasMoreElements())
                    {
                    ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                    String currentEntry = entry.getName();
                    // Entry names were stored relative to the application-data folder, so
                    // resolving against it puts each file back in its original place.
                    File destFile = new File(Env.ApplicationData(), currentEntry);
                    // After normalization, an entry whose name climbs out of the application-data
                    // folder, for example with "../", is skipped and logged, not written.
                    if (!isInsideFolder(Env.ApplicationData(), destFile.getPath())) {
                        System.err.println("RestoreMinecraft: skipping entry outside of application data folder: " + currentEntry);
                        continue;
                    }
                    File destinationParent = destFile.getParentFile();

                    // create the parent directory structure if needed
                    destinationParent.mkdirs();

                    // Directory entries write nothing; folders appear only as parents of extracted
                    // files, so empty folders in the backup are not recreated.
                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        int BUFFER = 2048;
                        byte data[] = new byte[BUFFER];

                        // write the current file to disk
                        try (FileOutputStream fos = new FileOutputStream(destFile)) {
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                BUFFER);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                        }
                        
                        val++;
                        pb.setValue(val);
                        try{
                            Thread.sleep(20);
                            }catch(InterruptedException e){}
                    }
                    }
                    zip.close();
                    }

                }
                catch(Exception ex)
                { System.err.println("RestoreMinecraft: " + ex.getMessage()); }
                finally
                {
                    // Runs after both success and failure, so restoreInProcess is always cleared
                    // once the worker stops.
                    pb.setVisible(false);
                    restoreInProcess=false;
                }
        }};t.start();
    }
    
    /**
     * Returns the first non-blank line of bin/version as a number in text form. It returns "0"
     * when the file is missing or that line does not parse. The line is not trimmed before
     * parsing, so " 123" also gives "0".
     */
    public String GetMinecraftVersion() //read the version file
    {
        long version=0L;
        try
        {
                List<String> ls=Files.readAllLines(Paths.get(Env.MinecraftBin()+File.separator+"version"), Charset.defaultCharset());
                for(String s:ls)
                    if(!s.trim().isEmpty())
                    { version=Long.parseLong(s); break; }
        }
        catch(Exception ex){ System.err.println("GetMinecraftVersion: " + ex.getMessage()); }
        return Long.toString(version);
    }
    
    /**
     * Order matters: on first use the mods folder is emptied of other versions, then the record
     * file fills installedMods, and checkInstalledMod needs that map to be loaded.
     */
    public void LoadData(String version,String mincraftVersion,boolean firstTime,java.awt.Component sender)
    {
            
        if (firstTime)
            clearMinecraftModsFolder(version);
        
        getInstalledModsList(version);
        checkInstalledMod(version,mincraftVersion,sender);
    }
    
    /**
     * Deletes each file that getOnlyFiles returns for the mods folder whose name does not contain
     * version. With version "1.7.10", "foo-1.7.10.jar" stays and "bar.jar" is deleted.
     */
    protected void clearMinecraftModsFolder(String version)
    {
        if(Files.exists(Paths.get(Env.MinecraftModsFolder())))
        {
            File[] files=ReplacedFunctions.getOnlyFiles(new File(Env.MinecraftModsFolder()));
            for(File file : files)
            {
                if( !file.getName().contains(version) )
                {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Rebuilds installedMods from the record file for version. The map is cleared first, so a
     * missing, empty or broken file leaves only the entries read before the failure.
     */
    protected void getInstalledModsList(String version)
    {
        installedMods.clear();
        
        String path=Env.RensanexFolder()+File.separator+installedModConfigFileName+version+".json";
        // A missing record file is created as an empty JSON object, so the map stays empty and
        // later reads and rewrites of this file work.
        if(!Files.exists(Paths.get(path))) 
            try{ Files.write(Paths.get(path), "{}".getBytes(), StandardOpenOption.CREATE); }
            catch(Exception ex){  System.err.println("getInstalledModsList: " + ex.getMessage()); }
        else
            try
            {
                String jsonStr=new String(Files.readAllBytes(Paths.get(path)));
                // An empty file is not parsed, so the map stays empty.
                if(!jsonStr.isEmpty())
                {
                    JSONObject jsonAllInstalledMods=new JSONObject(jsonStr);
                    InstalledMod Inst_mod;
                    JSONObject jsonMod;
                    JSONObject jsonPart;
                    JSONArray jsonParts;
                    Iterator<?> keys = jsonAllInstalledMods.keys();

                    while (keys.hasNext()) 
                    {
                        String key = (String) keys.next();
                        jsonMod=jsonAllInstalledMods.getJSONObject(key);


                        // Each value must hold ID, Updated_at, Delete_MetaInf, installationType
                        // and a Parts array of {path, size}, the shape addInstalledModID writes. A
                        // missing field throws and stops loading the remaining mods.
                        Inst_mod=new InstalledMod(jsonMod.get("ID").toString(), jsonMod.get("Updated_at").toString(), jsonMod.getBoolean("Delete_MetaInf"), jsonMod.getInt("installationType"));

                        jsonParts=jsonMod.getJSONArray("Parts");
                        for(int j=0;j<jsonParts.length();j++)
                        {
                            jsonPart=jsonParts.getJSONObject(j);
                            Inst_mod.addPart(new String[]{ jsonPart.get("path").toString(), jsonPart.get("size").toString() });
                        }    

                        // The stored ID, not the JSON key, decides the map key, and it must parse
                        // as an int.
                        installedMods.put(Integer.parseInt(Inst_mod.id), Inst_mod);
                    }
                }
            }
            catch(Exception ex){ System.err.println("getInstalledModsList: " + ex.getMessage()); }
    }
    
    /**
     * Removes the mod from both the record file and the map, then rewrites the file. If the file
     * cannot be read, the exception comes before the map is changed, so both stay as they were.
     */
    public void removeInstalledModID(String id, String version)
    {
        try
        {
            String path=Env.RensanexFolder()+File.separator+installedModConfigFileName+version+".json";
            JSONObject jsonAllInstalledMods=new JSONObject(new String(Files.readAllBytes(Paths.get(path))));
            
            if(jsonAllInstalledMods.has(id)) jsonAllInstalledMods.remove(id);
            if(installedMods.containsKey(Integer.parseInt(id))) installedMods.remove(Integer.parseInt(id));
            
            // TRUNCATE_EXISTING makes the shorter JSON replace the old content completely.
            Files.write(Paths.get(path), jsonAllInstalledMods.toString().getBytes(), StandardOpenOption.TRUNCATE_EXISTING);        
        }
        catch(Exception ex)
        {
            System.err.println("removeInstalledModID: " + ex.getMessage());
        }
    }
    
    //If {id} exists then replace the filepaths and Updated_at
    public void addInstalledModID(Mod mod,String[][] parts,int installationType,String version)
    {
        try
        {
            // The record file must already exist, as getInstalledModsList creates it; otherwise
            // reading it throws, and neither the file nor the map changes.
            String path=Env.RensanexFolder()+File.separator+installedModConfigFileName+version+".json";

            // Builds the same record shape that getInstalledModsList reads back. Each part's size
            // is stored as the string it was given.
            JSONObject jsonMod=new JSONObject();
            jsonMod.put("ID", mod.id);
            jsonMod.put("Updated_at", mod.updatedAt);
            jsonMod.put("Delete_MetaInf", mod.disable_deleting_meta_inf);
            jsonMod.put("installationType", installationType);
            
            JSONArray jsonParts=new JSONArray();
            JSONObject jsonPart;
            for(String[] part : parts)
            {
                jsonPart=new JSONObject();
                jsonPart.put("path", part[0]);
                jsonPart.put("size", part[1]);
                
                jsonParts.put(jsonPart);
            }
            jsonMod.put("Parts", jsonParts);
            
            JSONObject jsonAllInstalledMods=new JSONObject(new String(Files.readAllBytes(Paths.get(path))));
            
            
            
            // Only a mod present both in the map and in the file has its old entry flagged
            // installed and up to date; otherwise a new entry is built from parts.
            if(installedMods.containsKey(Integer.parseInt(mod.id)) && jsonAllInstalledMods.has(mod.id))
            {
                installedMods.get(Integer.parseInt(mod.id)).installed=true;
                installedMods.get(Integer.parseInt(mod.id)).updateAvailable=false;
            }
            else
            {
                InstalledMod Inst_mod=new InstalledMod(mod.id,mod.updatedAt,mod.disable_deleting_meta_inf,parts,installationType);
                installedMods.put(Integer.parseInt(Inst_mod.id),Inst_mod);
            }
            
            
            
            // Removing the key first and then putting the new object replaces an earlier record of
            // the same id.
            if(jsonAllInstalledMods.has(mod.id))jsonAllInstalledMods.remove(mod.id);
            jsonAllInstalledMods.put(mod.id, jsonMod);
            
            Files.write(Paths.get(path), jsonAllInstalledMods.toString().getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
            
            // After the branch above the map always holds this id, so the first test is true and
            // the entry is always replaced with a new InstalledMod built from the given parts and
            // type.
            if(installedMods.containsKey(Integer.parseInt(mod.id)) || installedMods.get(Integer.parseInt(mod.id)).updateAvailable)
            {
                installedMods.remove(Integer.parseInt(mod.id));
                
                InstalledMod m = new InstalledMod(mod.id,mod.updatedAt,mod.disable_deleting_meta_inf,parts,installationType);
                
                installedMods.put(Integer.parseInt(mod.id),m);
            }
        }
        catch(Exception ex)
        {
            System.err.println("addInstalledModID: " + ex.getMessage());
        }
    }
 
    //checks every part of each installed mod; missing parts are reinstalled if the mod file is still present locally
    public void checkInstalledMod(String version,String mincraftVersion,java.awt.Component sender)
    {
        try
        {
            // Update dates are fetched first; an RPC failure here skips every check below through
            // the outer catch.
            modsupdatedates=RPC.GetModsUpdateDate(version,sender);
            
            // With no installed mods, the conflict query and all part checks are skipped.
            if(installedMods.keySet().size()>0)
            {
                // Each conflict row is read as: [0] id of the overwriting mod, [1] id of the
                // overwritten mod, [2] part name, [3] and [4] sizes, [5] and [6] "1" when the
                // overwriting or overwritten mod wins.
                String[][] conflictparts=RPC.GetConflictionParts(installedMods.keySet().toArray(),sender);

                // a copy, since a reinstall replaces the mod's entry in installedMods
                for(InstalledMod inst_mod:new ArrayList<InstalledMod>(installedMods.values()))
                {
                    // Both flags belong to the mod, not the part, and are never reset inside the
                    // part loop. Once a part is found missing, the reinstall step below runs again
                    // for each later part of this mod.
                    boolean missing=false;
                    boolean modifiedInstallation=false;

                    for(String[] part:inst_mod.parts)
                    {
                        //SPLIT PATH AND FILEPATHS IF IT CONTAINS ZIP OR JAR
                        int indexofjar=part[0].indexOf(".jar");
                        // A part path such as "<dir>/minecraft.jar/assets/a.png" splits at the
                        // first ".jar" into the archive "<dir>/minecraft.jar" and the entry
                        // "/assets/a.png". ".zip" is searched only when ".jar" does not occur.
                        String ext=".jar";
                        if(indexofjar==-1)
                        {
                            indexofjar=part[0].indexOf(".zip");
                            ext=".zip";
                        }

                        if(indexofjar!=-1)
                        {
                            // A missing archive makes the whole part missing, whether or not it
                            // names an entry.
                            if(!Files.exists(Paths.get(part[0].substring(0,indexofjar)+ext)))//if existing checked jar or zip
                            {
                                missing=true; 
                            }
                            else if(!part[0].substring(indexofjar+4).isEmpty())//has specific zipentery
                            {
                                File file=new File(part[0].substring(0,indexofjar)+ext); //JAR FILE
                                ArrayList<ZipEntry> selection=new ArrayList<ZipEntry>();

                                // Scans the archive for the one entry whose name equals the
                                // recorded entry path.
                                ZipFile jarFile=new ZipFile(file);
                                Enumeration zipFileEntries = jarFile.entries();

                                while(zipFileEntries.hasMoreElements())//foreach zipentery
                                {
                                    ZipEntry entry=(ZipEntry) zipFileEntries.nextElement();

                                    String pth=part[0].substring(indexofjar+4);
                                    // A leading slash or backslash is dropped because names inside
                                    // the archive have none, so "/assets/a.png" is looked up as
                                    // "assets/a.png".
                                    pth=(pth.startsWith("/")||pth.startsWith("\\"))?pth.substring(1):pth;

                                    //if the path is the same as the saved one
                                    if(entry.getName().equals(pth))
                                    {
                                        selection.add(entry);
                                        break;
                                    }
                                }//foreach zipentery

                                jarFile.close();

                                if(selection.size()==0)//the saved zip entry is not in the jar/zip any more
                                {
                                    missing=true;
                                }
                                else if(selection.get(0).getSize()!=Long.parseLong(part[1]))//if file size of zipentery didnt fit the saved one
                                {
                                    // A wrong entry size does not count as missing when the
                                    // conflict list shows this mod's part legitimately differs,
                                    // which is when another mod's version of it won.
                                    ArrayList<String[]> newsel=new ArrayList<String[]>();
                                    //Check confliction parts, whether the conflicted parts filename and size is correct
                                    for(String[] conflic:conflictparts)//foreach conflicted parts
                                    {
                                        // A row fits when it involves this mod, its part name ends
                                        // with the entry's name, and one of its sizes equals the
                                        // recorded size. Only the first fitting row is kept.
                                        if((conflic[0].equals(inst_mod.id) || conflic[1].equals(inst_mod.id)) &&//if this is the specified mod
                                                (conflic[2].endsWith(selection.get(0).getName())) &&//if the name of the part fits to the found one
                                                (conflic[3].equals(part[1]) || conflic[4].equals(part[1]))//if this parts filesize is the same as the saved one
                                        )
                                        { newsel.add(conflic); break; }//add to selection
                                    }//foreach conflicted parts


                                    // The part counts as a modified installation when that row
                                    // marks this mod as the winner on its own side; any other
                                    // outcome, including no row, counts it as missing.
                                    if(newsel.size()!=0 && //if any
                                            (
                                            //if overwrites and is winner   OR  if overwitten and is winner
                                            (newsel.get(0)[0].equals(inst_mod.id) && newsel.get(0)[5].equals("1")) ||  (newsel.get(0)[1].equals(inst_mod.id) && newsel.get(0)[6].equals("1")) 
                                            )
                                    )//if it is a winner candidate on the conflict parts list than its right, dont ask for redownlaod else download it
                                    {
                                        modifiedInstallation=true;
                                    }
                                    else missing=true;
                                }

                            }

                        }
                        else
                        {
                            // A plain file part is missing when the file is gone, and is checked
                            // against the conflict list when its length differs from the recorded
                            // size.
                            if(!Files.exists(Paths.get(part[0])))
                            {
                                missing=true; 
                            }
                            else
                            {
                                if(new File(part[0]).length()!=Long.parseLong(part[1]))//if file size didnt fit
                                {
                                    ArrayList<String[]> newsel=new ArrayList<String[]>();
                                    //Check confliction parts, whether the conflicted parts filename and size is correct
                                    for(String[] cpart:conflictparts)//foreach conflict parts
                                    {
                                        // The name is the text after the last separator, with the
                                        // other separator converted first, so "<dir>/config/a.cfg"
                                        // gives "a.cfg". Here a row also fits on size [4] alone,
                                        // every fitting row is collected, and only the first is
                                        // tested below.
                                        if((cpart[0].equals(inst_mod.id) || cpart[1].equals(inst_mod.id))
                                        &&//is this the specified mod
                                        (cpart[2].endsWith(part[0].substring(part[0].replace(File.separator.equals("\\")?"/":"\\",File.separator).lastIndexOf(File.separator)+1)) ||cpart[4].equals(part[1])))  //file name or filesize matches the saved one on the list
                                        {
                                            newsel.add(cpart);//add to selctions
                                        }

                                    }//foreach conflict parts

                                    if(newsel.size()!=0 && //if any
                                            (
                                            //if overwrites and is winner   OR  if overwitten and is winner
                                            (newsel.get(0)[0].equals(inst_mod.id) && newsel.get(0)[5].equals("1")) ||  (newsel.get(0)[1].equals(inst_mod.id) && newsel.get(0)[6].equals("1")) 
                                            )
                                    )//if it is a winner candidate on the conflict parts list than its right, dont ask for redownlaod else download it
                                    {
                                        modifiedInstallation=true;
                                    }
                                    else missing=true;
                                }
                            }
                        }


                        // For a missing part the mod is marked not installed, then reinstalled
                        // from the local mod archive when one is present.
                        if(missing)
                        {
                            inst_mod.installed=false;
                            //if the mod file is still present locally, install it again
                            String file=Env.ModFolder()+File.separator+mincraftVersion+File.separator+new File(part[0]).getName();
                            if(Files.exists(Paths.get(file)))
                            {
                                File f=new File(file);
                                // The rebuilt Mod carries the recorded id and date so InstallMod
                                // fetches the right parts and records the same Updated_at.
                                Mod nMod=new Mod(f,Long.toString(f.length()));
                                nMod.id=inst_mod.id;
                                nMod.updatedAt=inst_mod.updatedAt;
                                // Passes a throwaway progress bar and no overwrite. InstallMod
                                // acts only when the map's entry for this id is not installed, has
                                // an update, or is absent.
                                InstallMod(nMod,new JProgressBar(),false,false,version,mincraftVersion,sender);
                                inst_mod.installed=true;
                            }
                        }//reinstall mod

                        // Set on this mod's entry here, while addInstalledModID may already have
                        // replaced the entry held in the map.
                        if(modifiedInstallation) //if user installed a different version of installed mod
                        { inst_mod.modifiedInstallation=true; }


                    }

                    // Each mod whose date from the server differs from its recorded date is marked
                    // as having an update.
                    for(String[] modupdate:modsupdatedates)
                    {
                        if(Integer.parseInt(modupdate[0])==Integer.parseInt(inst_mod.id) && !modupdate[1].equals(inst_mod.updatedAt))
                        {
                            // Looks the entry up again by id because a reinstall above may have
                            // replaced the object that inst_mod points to.
                            installedMods.get(Integer.parseInt(inst_mod.id)).updateAvailable=true;
                            break;
                        }
                    }

                    
                }
            }
            
            
        }
        catch(Exception ex)
        {
            System.err.println("checkInstalledMod "+ex.getMessage());
        }
    }
    
    //always reloads the list
    public Mod[] LocalModifications(String ver){
        try
        {
            // Lists the .zip and .jar files in the version's folder under Env.ModFolder(). If the
            // listing throws, the list is not cleared and the previous result is returned.
            File[] zipFiles=ReplacedFunctions.getOnlyFiles(new File(Env.ModFolder()+File.separator+ver),".zip",".jar");
            // Cleared only after the listing succeeded, so the new result never mixes with the old
            // one.
            localMods.clear();
            for(File file:zipFiles)
            {
                // A Mod built this way has no id; it carries only the file and its size as text.
                localMods.add(new Mod(file,Long.toString(file.length())));
            }
        }
        catch(Exception ex)
        {
            System.err.println("LocalModifications: "+ex.getMessage());
        }
        
        // Copies the list into a typed Mod array; an empty folder gives an empty array.
        return Arrays.copyOfRange(localMods.toArray(), 0, localMods.size(), Mod[].class);
    }

    /**
     * Copies file into the version's mod folder only when modlist has a mod with the same file
     * name and the same size. It returns false on no match or on a failed copy.
     */
    public boolean ImportMod(File file, Mod[] modlist,String ver)
    {
        try
        {
            boolean valid=false;
            for(Mod mod : modlist)
            {
                // Sizes are compared as decimal text: a 12345-byte "foo.jar" matches a mod whose
                // size is "12345".
                if(mod.modFileName.equals(file.getName()) && mod.size.equals(Long.toString(file.length())))
                {
                    valid = true;
                    break;
                }
            }
            if(valid)
            {
                // Replaces an earlier copy of the same name. If the version folder does not exist,
                // the copy throws and the method returns false.
                Files.copy(file.toPath(), Paths.get(Env.ModFolder()+File.separator+ver+File.separator+file.getName()), StandardCopyOption.REPLACE_EXISTING);
                return true;
            }
            else
            return false;
        }
        catch(Exception ex)
        {   System.err.println("ImportMod: "+ex.getMessage()); 
            return false;
        }
    }
    
    /**
     * Installs the parts of mod from its archive under Env.ModFolder()/ver and records them under
     * the version record file. Every failure is logged and leaves the mod unrecorded, and the
     * progress bar is refreshed in the finally block.
     */
    public void InstallMod(Mod mod, JProgressBar pb,boolean IsDependency,boolean overwrite,String version,String ver,java.awt.Component sender)
    {
        try
        {

            // Runs when the mod is absent, not installed or has an update, or when overwrite
            // forces a reinstall of an installed, current mod.
            if( !installedMods.containsKey(Integer.parseInt(mod.id)) || !installedMods.get(Integer.parseInt(mod.id)).installed || installedMods.get(Integer.parseInt(mod.id)).updateAvailable || overwrite )
            {

                // Stays PartsInstallation unless the whole-file copy succeeds or every part lands
                // in one archive.
                int installationType=InstalledMod.PartsInstallation;

                // Each row is [0] the entry or file name inside the mod archive and [1] the target
                // path, starting with %appdata%. With no parts nothing is installed or recorded.
                String[][] parts=RPC.GetPartsByModId(Integer.parseInt(mod.id),ModgUserId,sender);

                if(parts.length>0)
                {
                    //DELETE META-INF
                    try{
                        // The newer layout uses the profile's own jar in the versions folder; the
                        // older one uses Env.MinecraftJar().
                        String minecraftPath= isNewMinecraft?(Env.VersionFolder()+File.separator+profilename+File.separator+profilename+".jar"):Env.MinecraftJar();

                        ZipFile minecraftJar =new ZipFile(new File(minecraftPath));
                        Enumeration minecraftJarEntries = minecraftJar.entries();
                        ArrayList<String> toBeDeleted=new ArrayList<String>();
                        String filePath;


                        while (minecraftJarEntries.hasMoreElements())
                        {

                            filePath=((ZipEntry) minecraftJarEntries.nextElement()).getName();
                            // For "META-INF/MOJANG_C.SF" the text after "META-INF" and the
                            // following separator, "MOJANG_C.SF", is looked up in
                            // Meta_inf_filepath_to_delete.
                            if(filePath.startsWith("META-INF")&&ArrayUtils.contains(Meta_inf_filepath_to_delete,filePath.replace("META-INF","").substring(1)))
                            {
                                toBeDeleted.add(filePath);
                            }
                        }
                        // The scan closes the jar before zip4j edits it, so the two never have it
                        // open together.
                        minecraftJar.close();
                        net.lingala.zip4j.core.ZipFile zfile = new net.lingala.zip4j.core.ZipFile(new File(minecraftPath));
                        for(String filePath2: toBeDeleted)
                        {
                            zfile.removeFile(filePath2);
                        }
                    }
                    catch(Exception ex)
                    {  System.err.println("InstallMod-delete-Meta-inf:"+ex.getMessage()); }

                    if(isNewMinecraft)
                    {
                        // Fills in the profile name in each target so parts can aim into the
                        // profile's folder.
                        for(int i=0; i<parts.length;i++)parts[i][1]=parts[i][1].replace("%profilename%",profilename);
                    }

                    ArrayList<String[]> installed_files=new ArrayList<String[]>();

                    // A mod with a single part that is the mod file itself is copied whole, as
                    // FileCopyType with mod.size as the recorded size. A failed copy fails the
                    // install.
                    if(parts.length==1 && parts[0][0].equals(mod.modFileName))
                    {
                        // A target without "%appdata%" followed by a separator installs nothing
                        // here, leaving an empty record list.
                        if(parts[0][1].contains("%appdata%\\") || parts[0][1].contains("%appdata%/"))
                        {
                            // "%appdata%" is 9 characters, so +10 also skips the separator after
                            // it. "%appdata%/.minecraft/mods/" becomes Env.ApplicationData() + "/"
                            // + Env.MinecraftFolderName() + "/mods/".
                            String path=Env.ApplicationData() + parts[0][1].substring(parts[0][1].indexOf("%appdata%")+10).replace(".minecraft/", "/" + Env.MinecraftFolderName() + "/");
                            String destFileName=mod.modFileName;
                            // A target ending in an archive name renames the copy:
                            // ".../mods/foo.jar" gives folder ".../mods/" and file "foo.jar".
                            // Otherwise the mod's own file name is kept.
                            if(path.endsWith(".zip") || path.endsWith(".jar"))
                            {
                                destFileName=path.substring(path.lastIndexOf("/")+1);
                                path=path.substring(0,path.lastIndexOf("/")+1);
                            }

                            // A target that normalizes to a place outside the application-data
                            // folder fails the install before anything is written.
                            if(!isInsideFolder(Env.ApplicationData(), path+File.separator+destFileName))
                                throw new IOException("Install path outside of application data folder: "+path+destFileName);

                            if(!Files.exists(Paths.get(path))) {
                                try{
                                    Files.createDirectories(Paths.get(path));
                                }catch(Exception e){ System.err.println(e.getMessage()); }
                            }

                            // The record is made before the copy; if the copy throws, the
                            // exception skips addInstalledModID, so no record is written.
                            installed_files.add(new String[]{(new File(path).getAbsolutePath())+File.separator+destFileName, mod.size});

                            try{
                                Files.copy(Paths.get(Env.ModFolder()+File.separator+ver+File.separator+mod.modFileName), Paths.get(path+File.separator+destFileName), StandardCopyOption.REPLACE_EXISTING);
                                installationType=InstalledMod.FileCopyType;
                            }catch(Exception e)
                            {
                                System.err.println(e.getMessage());
                                throw e;
                            }
                        }

                    }
                    else
                    {
                        //EXTRACT FILE
                        try(ZipFile ModZip=new ZipFile(new File(Env.ModFolder()+File.separator+ver+File.separator+mod.modFileName))){
                        // Entries are read into a list once so each part can be found by index
                        // without rescanning the archive.
                        Enumeration ModZipEntries = ModZip.entries();                        
                        ArrayList<ZipEntry> modfiles=new ArrayList<ZipEntry>();


                        while(ModZipEntries.hasMoreElements())//store mods zip files files
                        {
                            modfiles.add((ZipEntry) ModZipEntries.nextElement());
                        }

                        ArrayList<String> modfilepath=new ArrayList<String>();

                        for(ZipEntry modfile:modfiles)
                            modfilepath.add(modfile.getName());

                        boolean allAreInSameZip=true;

                        String zipf="";
                        FileOutputStream fos;

                        for(String[] part : parts)//foreach parts
                        {
                            // Each part adds 100 to the bar while it is below its maximum, so
                            // callers size the maximum at 100 per part.
                            pb.setValue(pb.getValue()+(pb.getMaximum()>pb.getValue()?100:0));
                            pb.invalidate();
                            pb.updateUI();
                            if(part[1].contains("%appdata%\\") || part[1].contains("%appdata%/"))
                            {

                                // Same target derivation as the single-file case: the marker and
                                // one separator are cut, and ".minecraft/" is mapped to
                                // Env.MinecraftFolderName().
                                String path = Env.ApplicationData() + part[1].substring(part[1].indexOf("%appdata%")+10).replace(".minecraft/", "/" + Env.MinecraftFolderName() + "/");

                                // The part's source name is looked up without a leading slash or
                                // backslash, since archive entry names have none. -1 means the
                                // archive has no such entry.
                                int indexofmodfile = ArrayUtils.indexOf(modfilepath.toArray(),(!part[0].startsWith("\\") && !part[0].startsWith("/"))?
                                                        part[0]:
                                                        part[0].substring(1));

                                //target is a jar or zip file
                                int indexofjar=path.indexOf(".jar");
                                // A target containing ".jar", or else ".zip", is written as an
                                // entry inside that archive; any other target is written as a
                                // plain file.
                                String ext=".jar";
                                
                                if(indexofjar==-1)
                                {
                                    indexofjar=path.indexOf(".zip");
                                    ext=".zip";
                                }
                                
                                //is it part of a jar/zip?
                                
                                if(indexofjar!=-1)
                                {
                                    //INSTALL INTO JAR/ZIP 
                                    //if the list of modfilepaths contain the searched filepath from parts
                                    if( indexofmodfile!=-1 )
                                    {
                                        // The archive file itself must lie inside the
                                        // application-data folder.
                                        if(!isInsideFolder(Env.ApplicationData(), path.substring(0,indexofjar)+ext))
                                            throw new IOException("Install path outside of application data folder: "+path);
                                        String filename = modfiles.get(indexofmodfile).getName().substring((modfiles.get(indexofmodfile).getName().lastIndexOf("/")+1));
                                        // The recorded path is the archive path followed by the
                                        // entry path, in the same form that checkInstalledMod and
                                        // UninstallMod split. A target ending in "/" gets the file
                                        // name added.
                                        installed_files.add(new String[]{ path.endsWith("/")?(path+filename):path, Long.toString(modfiles.get(indexofmodfile).getSize()) });

                                        //create dir if the path doesnt exist
                                        int indexforDir=path.substring(0,indexofjar).lastIndexOf("/");
                                        // Creates the folder that will hold the archive, found
                                        // from the last "/" before the archive name.
                                        if( indexforDir!=-1 && !Files.exists(Paths.get(path.substring(0,indexforDir))) ) 
                                          Files.createDirectories(Paths.get(path.substring(0,indexforDir)));
                                        
                                        String thefilepath=path.substring(0,indexofjar)+ext;
                                        // zipf remembers the first target archive; one part aimed
                                        // at a different archive clears allAreInSameZip.
                                        if(zipf.isEmpty()) zipf=thefilepath;
                                          else if(!thefilepath.equals(zipf)) allAreInSameZip=false;
                                        
                                        // A missing target archive is first created as an empty
                                        // zip, so ZipClass can open it.
                                        if(!Files.exists(Paths.get(thefilepath)))
                                        {
                                            fos = new FileOutputStream(thefilepath);
                                            ZipOutputStream zos = new ZipOutputStream(fos);
                                            zos.close();
                                            fos.close();
                                        }
                                        
                                        String tempP="";
                                        
                                        // ZipClass writes the entry; a non-empty path it returns
                                        // is a new copy of the archive that replaces the old one
                                        // below.
                                        ZipClass z =new ZipClass(thefilepath);
                                        
                                        // The +5 skips ".jar/" or ".zip/". For
                                        // ".../minecraft.jar/" the remainder is empty, so the
                                        // entry is just the file name; for
                                        // ".../minecraft.jar/assets/x/" it is "assets/x/" plus the
                                        // file name.
                                        ZipEntry newEntry = new ZipEntry(path.substring(indexofjar+5)+((path.endsWith("/") || path.substring(indexofjar+5).isEmpty())?filename:""));
                                        tempP = z.addEntry(newEntry, ModZip.getInputStream(modfiles.get(indexofmodfile)));
                                        z.close();
                                        
                                        try
                                        {
                                            // When addEntry returns a non-empty path, that file
                                            // replaces the archive. If the move fails, the
                                            // temporary file is removed, the archive is left as it
                                            // was and the install fails.
                                            if(!tempP.isEmpty())
                                                Files.move (Paths.get(tempP), Paths.get(thefilepath), StandardCopyOption.REPLACE_EXISTING);
                                        }
                                        catch(IOException e){
                                            System.err.println(e.getMessage());
                                            Files.deleteIfExists(Paths.get(tempP));
                                            throw e;
                                        }
                                        
                                    }
                                    else
                                        allAreInSameZip=false;
                                }
                                 else 
                                {
                                    //INSTALL DIRECTLY
                                    allAreInSameZip=false;

                                    // A part whose entry is not in the mod archive is skipped, as
                                    // in an archive install.
                                    if(indexofmodfile==-1) continue;
                                    // Only the last segment of the entry name is used, so
                                    // "sub/dir/A.class" is written as A.class directly in the
                                    // target folder.
                                    String filename = modfiles.get(indexofmodfile).getName().substring((modfiles.get(indexofmodfile).getName().lastIndexOf("/")+1));
                                    // path is expected to end with a separator, since the file
                                    // name is appended to it directly.
                                    if(!isInsideFolder(Env.ApplicationData(), path + filename))
                                        throw new IOException("Install path outside of application data folder: "+path+filename);
                                    if(!Files.exists(Paths.get(path))) Files.createDirectories(Paths.get(path));
                                    // Opening the stream creates or truncates the file before its
                                    // bytes are copied in 2048-byte blocks.
                                    fos = new FileOutputStream( path + filename);
                                    installed_files.add(new String[]{ path+filename, Long.toString(modfiles.get(indexofmodfile).getSize()) });

                                    BufferedInputStream is = new BufferedInputStream(ModZip.getInputStream(modfiles.get(indexofmodfile)));
                                    int currentByte;
                                    int BUFFER = 2048;
                                    byte data[] = new byte[BUFFER];

                                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                                        fos.write(data, 0, currentByte);
                                    }
                                    is.close();
                                    fos.close();
                                  

                                }

                            }
                        }//foreach parts

                        // The type becomes AllEntriesInOneZip only when every part went into the
                        // same archive and no part was skipped or written as a plain file.
                        if(allAreInSameZip)
                        {
                            installationType=InstalledMod.AllEntriesInOneZip;
                        }

                        ModZip.close();
                        }
                    }

                    // For a mod that needs the launcher profile, the profile json is sent to RPC
                    // with the ids of installed mods, and the returned text replaces the file.
                    if(mod.install_profile>0)
                    {
                        String data=new String(Files.readAllBytes(Paths.get(Env.VersionFolder()+File.separator+profilename+ File.separator+profilename+".json")));

                        // The mod being installed is counted only if the map already marks it
                        // installed, since its record is added after this step.
                        Set<Integer> k=installedMods.keySet();
                        ArrayList<Integer> installedids=new ArrayList<Integer>();
                        for(int i:k)
                        {
                            if(installedMods.get(i).installed)
                                installedids.add(i);
                        }

                        data=RPC.AddInstallerProfile(mod.id,data,installedids.toArray(),sender);
                        // The file is rewritten only when the reply is non-empty and mentions the
                        // profile name; any other reply leaves the profile as it was.
                        if(!data.isEmpty() && data.contains(profilename))
                            Files.write(Paths.get(Env.VersionFolder()+File.separator+profilename+ File.separator+profilename+".json"), data.getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
                    }

                    // The record file and the map hold only the paths and sizes gathered above, in
                    // the form checkInstalledMod later verifies.
                    addInstalledModID(mod,Arrays.copyOfRange(installed_files.toArray(), 0, installed_files.size(), String[][].class),installationType,version);
                }

            }//end (if mod is not installed)
        }
        catch(Exception ex)
        {
            System.err.println("InstallMod-broad: "+ex.getMessage());
        }
        finally
        {
            // Refreshes the bar whether the install succeeded, was skipped or failed.
            pb.updateUI();
            pb.invalidate();
        }
    }
    
    /**
     * Needs the mod in installedMods, since its recorded parts drive the removal. An absent mod
     * throws, so nothing is removed and the error is logged.
     */
    public void UninstallMod(Mod mod,String version,java.awt.Component sender)
    {
        try
        {
            for(String[] part:installedMods.get(Integer.parseInt(mod.id)).parts)
            {
                // An entry inside a jar or zip is taken out of the archive; any other part is a file.
                int indexofjar=part[0].indexOf(".jar");
                String ext=".jar";
                if(indexofjar==-1)
                {
                    indexofjar=part[0].indexOf(".zip");
                    ext=".zip";
                }
                // The entry path is whatever follows the archive name; a part that ends at the
                // archive name, or names no archive, is deleted as a plain file.
                String pth=(indexofjar==-1)?"":part[0].substring(indexofjar+4);
                pth=(pth.startsWith("/")||pth.startsWith("\\"))?pth.substring(1):pth;

                if(!pth.isEmpty())
                {
                    // A missing archive is skipped. Otherwise ZipClass.removeEntry returns a copy
                    // of the archive without the entry, which replaces the original.
                    String thefilepath=part[0].substring(0,indexofjar)+ext;
                    if(Files.exists(Paths.get(thefilepath)))
                        Files.move(Paths.get(new ZipClass(thefilepath).removeEntry(pth)), Paths.get(thefilepath), StandardCopyOption.REPLACE_EXISTING);
                }
                else
                    Files.deleteIfExists(Paths.get(part[0]));
            }

            // Mirrors the profile update in InstallMod, but asks RPC to take this mod out of the
            // profile json.
            if(mod.install_profile>0)
            {
                String profileJson=Env.VersionFolder()+File.separator+profilename+ File.separator+profilename+".json";
                ArrayList<Integer> installedids=new ArrayList<Integer>();
                for(int i:installedMods.keySet())
                {
                    // This mod is left out of the installed list because its parts have just been
                    // removed.
                    if(installedMods.get(i).installed && i!=Integer.parseInt(mod.id))
                        installedids.add(i);
                }
                String data=RPC.removeInstallerProfile(Integer.parseInt(mod.id),new String(Files.readAllBytes(Paths.get(profileJson))),installedids.toArray(),version,sender);
                if(!data.isEmpty() && data.contains(profilename))
                    Files.write(Paths.get(profileJson), data.getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
            }

            // Runs last, so the record stays in the file if any removal step above throws.
            removeInstalledModID(mod.id,version);
        }
        catch(Exception ex)
        {
            System.err.println("UninstallMod: "+ex.getMessage());
        }
    }
    
}
