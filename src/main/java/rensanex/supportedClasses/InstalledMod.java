/*
 * Records one installed mod: its id, update time, state flags, how it was installed, and a list of
 * string-array parts. An instance is built fresh or copied from another instance, its parts can be
 * replaced through setParts or extended through addPart, and getParts returns the list as a
 * two-dimensional array.
 */
package rensanex.supportedClasses;

import java.util.ArrayList;
import java.util.Arrays;

public class InstalledMod {
    public String id = "";
    public String updatedAt = "";
    public boolean updateAvailable = false;
    public boolean installed = true;
    public boolean modifiedInstallation = false;
    public boolean delete_MetaInf = false;
    public ArrayList<String[]> parts = new ArrayList<>();
    /**
     * The default 0 matches none of the type constants 1 to 3 until a constructor sets it.
     */
    public int installationType = 0;

    public static int FileCopyType = 1;
    public static int AllEntriesInOneZip = 2;
    public static int PartsInstallation = 3;


    public InstalledMod(String id, String updatedAt, boolean delete_MetaInf, String[][] parts, int installationType) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.parts.clear();
        this.delete_MetaInf = delete_MetaInf;
        this.parts.addAll(Arrays.asList(parts));
        this.installationType = installationType;
    }

    public InstalledMod(String id, String updatedAt, boolean delete_MetaInf, int installationType) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.delete_MetaInf = delete_MetaInf;
        this.installationType = installationType;
    }

    /**
     * Copies each field in turn. The parts list is new, but each String[] part is shared with im,
     * so changing a part's elements changes both instances.
     */
    public InstalledMod(InstalledMod im) {
        this.id= im.id;
        this.updatedAt = im.updatedAt;
        this.modifiedInstallation = im.modifiedInstallation;
        this.delete_MetaInf = im.delete_MetaInf;
        this.updateAvailable = im.updateAvailable;
        this.installed = im.installed;
        this.installationType = im.installationType;


        this.parts.clear();
        for(String[] part : im.parts){
            this.parts.add(part);
        }

    }


    /**
     * copyOf with String[][].class turns the Object[] from toArray into a typed array. The outer
     * array is new, but the inner arrays are the same ones stored in the list.
     */
    public String[][] getParts() {
        return Arrays.copyOf(this.parts.toArray(), this.parts.size(), String[][].class);
    }

    public void setParts(String[][] value) {
        this.parts.clear();
        this.parts.addAll(Arrays.asList(value));
    }

    public void addPart(String[] part){
        this.parts.add(part);
    }


}
