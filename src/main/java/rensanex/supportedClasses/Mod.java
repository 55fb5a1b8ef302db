/*
 * Holds one mod's catalog data and install state, filled from a bare name, a local file, another
 * Mod, an org.json JSONObject or a HashMap that uses the same snake_case keys. Both map-based
 * constructors turn comma-separated id strings into the conflicts, manual_conflicts,
 * allow_2nd_value_conflicts and dependency int arrays, and SetData copies every field from another
 * instance. toString returns the name, so a Mod shows as its name wherever it is turned into text.
 */
package rensanex.supportedClasses;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class Mod {

    public String id = "";
    public String name = "";
    public String author = "";
    public String description = "";
    public String typeId = "";
    public String homeURL = "";
    public String forumURL = "";
    public String modURL = "";
    public String autoDownloadUrl = "";
    public String rensanexPage = "";
    public String size = "";
    public String minecraftVer = "";
    public String modFileName = "";
    public String updatedAt = "";
    public boolean readyToInstall = false;
    public boolean installed = false;
    public boolean modifiedInstallation = false;
    public String modtype = "";
    /**
     * The conflict and dependency arrays hold integer ids parsed from comma-separated text; every
     * constructor path that sets them uses an empty array when there are none.
     */
    public int [] conflicts;
    public int [] manual_conflicts;
    public int [] allow_2nd_value_conflicts;

    public int [] dependency;
    public int priority;
    public boolean disable_deleting_meta_inf = false;

    public boolean updateAvailable = false;
    /**
     * The field starts at 0, but the JSONObject constructor stores 1 when "locked" is missing or
     * null.
     */
    public int locked = 0;

    public int partCount = 0;
    public int install_profile = 0;

    public String thumb_url = "";

    /**
     * Sets the id arrays to empty rather than leaving them null, so code that loops over them
     * works, and starts priority at 1, the same default the JSONObject constructor uses.
     */
    public Mod(String name){
        this.name = name;
        conflicts = new int[0];
        manual_conflicts = new int[0];
        dependency = new int[0];
        allow_2nd_value_conflicts = new int[0];
        priority = 1;
    }

    public Mod(File file, String size){
        this.size = size;
        // Strips the last extension: "foo.jar" gives "foo". A dot at index 0 does not count, so
        // ".hidden" keeps its full name, and with no dot lastIndexOf returns -1 and the whole name
        // is kept.
        int index = file.getName().lastIndexOf(".");
        this.name = file.getName().substring(0, index > 0? index : file.getName().length());
        this.modFileName = file.getName();
        this.conflicts = new int[0];
        this.manual_conflicts = new int[0];
        this.allow_2nd_value_conflicts = new int[0];
        this.dependency = new int[0];
        this.priority = 1;
    }

    /**
     * Copies through SetData, so the arrays are shared with m and not cloned.
     */
    public Mod(Mod m){
        this.SetData(m);
    }

    /**
     * isNull is true for a missing key or a JSON null, and each string field then falls back to
     * "". The int fields use getInt, which throws a JSONException for a value that is not numeric.
     */
    public Mod(JSONObject m)
    {
        this.id = m.isNull("id") ? "" : m.get("id").toString();
        this.name = m.isNull("mod_name") ? "" : m.get("mod_name").toString();
        this.author = m.isNull("author") ? "" : m.get("author").toString();
        this.description = m.isNull("description") ? "" : m.get("description").toString();
        this.typeId = m.isNull("type_id") ? "" : m.get("type_id").toString();
        this.homeURL = m.isNull("home_url") ? "" : m.get("home_url").toString();
        this.forumURL = m.isNull("forum_url") ? "" : m.get("forum_url").toString();
        this.modURL = m.isNull("mod_url") ? "" : m.get("mod_url").toString();
        this.autoDownloadUrl = m.isNull("auto_download_url") ? "" : m.get("auto_download_url").toString();
        this.rensanexPage = m.isNull("rensanex_page") ? "" : m.get("rensanex_page").toString();
        this.size = m.isNull("size") ? "" : m.get("size").toString();
        this.minecraftVer = m.isNull("minecraft_ver") ? "" : m.get("minecraft_ver").toString();
        this.modFileName = m.isNull("mod_file_name") ? "" : m.get("mod_file_name").toString();
        this.updatedAt = m.isNull("updated_at") ? "" : m.get("updated_at").toString();
        this.modtype = m.isNull("modtype") ? "" : m.get("modtype").toString();
        this.priority = m.isNull("priority") ? 1 : m.getInt("priority");
        // True only when the value is exactly 1; 0, 2 or a missing key all give false.
        this.disable_deleting_meta_inf = m.isNull("disable_deleting_meta_inf") ? false : m.getInt("disable_deleting_meta_inf") == 1;
        this.locked = m.isNull("locked") ? 1 : m.getInt("locked");
        this.partCount = m.isNull("part_count") ? 0 : m.getInt("part_count");
        this.install_profile = m.isNull("install_profile") ? 0 : m.getInt("install_profile");
        // Example: "3,7,12" splits into three strings and parses to {3, 7, 12}. split drops
        // trailing empty pieces, so "3,7," also gives {3, 7}, while a leading comma or a space as
        // in "3, 7" makes parseInt throw a NumberFormatException.
        if (m.isNull("conflicts") || m.get("conflicts").toString().isEmpty()) {
            this.conflicts = new int[0];
        }
        else{
            String[] conf = m.get("conflicts").toString().split(",");
            this.conflicts = new int[conf.length];
            for(int i = 0; i< conf.length;i++){
                this.conflicts[i] = Integer.parseInt(conf[i]);
            }

        }
        // Same parsing and empty-input rule as conflicts.
        if (m.isNull("manual_conflicts") || m.get("manual_conflicts").toString().isEmpty()) {
            this.manual_conflicts = new int[0];

        }
        else {
            String[] conf = m.get("manual_conflicts").toString().split(",");
            this.manual_conflicts = new int[conf.length];
            for (int i = 0; i < conf.length; i++) {
                this.manual_conflicts[i] = Integer.parseInt(conf[i]);
            }
        }

        // Same parsing and empty-input rule as conflicts.
        if (m.isNull("allow_2nd_value_conflicts") || m.get("allow_2nd_value_conflicts").toString().isEmpty()) {
            this.allow_2nd_value_conflicts = new int[0];

        }
        else {
            String[] conf = m.get("allow_2nd_value_conflicts").toString().split(",");
            this.allow_2nd_value_conflicts = new int[conf.length];
            for (int i = 0; i < conf.length; i++) {
                this.allow_2nd_value_conflicts[i] = Integer.parseInt(conf[i]);
            }
        }
        // Same parsing and empty-input rule as conflicts, for the ids this mod depends on.
        if (m.isNull("dependency") || m.get("dependency").toString().isEmpty()) {
            this.dependency = new int[0];
        }
        else {
            String[] depen = m.get("dependency").toString().split(",");
            this.dependency = new int[depen.length];
            for (int i = 0; i < depen.length; i++) {
                this.dependency[i] = Integer.parseInt(depen[i]);
            }
        }

        this.thumb_url = m.isNull("thumb_url") ? "" : m.get("thumb_url").toString();

    }

    /**
     * Has no defaults: every key must be present, because get returns null for a missing key and
     * toString on it throws a NullPointerException. Numbers are read through toString and
     * parseInt, so a value stored as 2 or as "2" both work.
     */
    public Mod(HashMap m){
        this.id = m.get("id").toString();
        this.name = m.get("mod_name").toString();
        this.author = m.get("author").toString();
        this.description = m.get("description").toString();
        this.typeId = m.get("type_id").toString();
        this.homeURL = m.get("home_url").toString();
        this.forumURL = m.get("forum_url").toString();
        this.modURL = m.get("mod_url").toString();
        this.autoDownloadUrl = m.get("auto_download_url").toString();
        this.rensanexPage = m.get("rensanex_page").toString();
        this.size = m.get("size").toString();
        this.minecraftVer = m.get("minecraft_ver").toString();
        this.modFileName = m.get("mod_file_name").toString();
        this.updatedAt = m.get("updated_at").toString();
        this.modtype = m.get("modtype").toString();
        this.priority = Integer.parseInt(m.get("priority").toString());
        this.disable_deleting_meta_inf = Integer.parseInt(m.get("disable_deleting_meta_inf").toString()) == 1;
        this.locked = Integer.parseInt(m.get("locked").toString());
        this.partCount = Integer.parseInt(m.get("part_count").toString());
        this.install_profile = Integer.parseInt(m.get("install_profile").toString());
        // Uses the same comma-splitting rules as the JSONObject constructor, but checks only for
        // an empty string and not for a null value.
        if (m.get("conflicts").toString().isEmpty()) {
            this.conflicts = new int[0];
        }
        else{
            String[] conf = m.get("conflicts").toString().split(",");
            this.conflicts = new int[conf.length];
            for(int i = 0; i< conf.length;i++){
                this.conflicts[i] = Integer.parseInt(conf[i]);
            }

        }
        if (m.get("manual_conflicts").toString().isEmpty()) {
            this.manual_conflicts = new int[0];

        }
        else {
            String[] conf = m.get("manual_conflicts").toString().split(",");
            this.manual_conflicts = new int[conf.length];
            for (int i = 0; i < conf.length; i++) {
                this.manual_conflicts[i] = Integer.parseInt(conf[i]);
            }
        }

        if (m.get("allow_2nd_value_conflicts").toString().isEmpty()) {
            this.allow_2nd_value_conflicts = new int[0];

        }
        else {
            String[] conf = m.get("allow_2nd_value_conflicts").toString().split(",");
            this.allow_2nd_value_conflicts = new int[conf.length];
            for (int i = 0; i < conf.length; i++) {
                this.allow_2nd_value_conflicts[i] = Integer.parseInt(conf[i]);
            }
        }
        if (m.get("dependency").toString().isEmpty()) {
            this.dependency = new int[0];
        }
        else {
            String[] depen = m.get("dependency").toString().split(",");
            this.dependency = new int[depen.length];
            for (int i = 0; i < depen.length; i++) {
                this.dependency[i] = Integer.parseInt(depen[i]);
            }
        }

        this.thumb_url = m.get("thumb_url").toString();
    }

    /**
     * Copies every field, including readyToInstall and installed, which neither map-based
     * constructor sets. The int arrays are assigned by reference, so changing an element in one
     * Mod shows up in the other.
     */
    public void SetData(Mod m){
        this.id = m.id;
        this.name = m.name;
        this.author = m.author;
        this.description = m.description;
        this.typeId = m.typeId;
        this.homeURL = m.homeURL;
        this.forumURL = m.forumURL;
        this.modURL = m.modURL;
        this.autoDownloadUrl = m.autoDownloadUrl;
        this.rensanexPage = m.rensanexPage;
        this.size = m.size;
        this.minecraftVer = m.minecraftVer;
        this.modFileName = m.modFileName;
        this.readyToInstall = m.readyToInstall;
        this.updatedAt = m.updatedAt;
        this.installed = m.installed;
        this.modifiedInstallation = m.modifiedInstallation;
        this.modtype = m.modtype;
        this.conflicts = m.conflicts;
        this.manual_conflicts = m.manual_conflicts;
        this.allow_2nd_value_conflicts = m.allow_2nd_value_conflicts;
        this.dependency = m.dependency;
        this.priority = m.priority;
        this.disable_deleting_meta_inf = m.disable_deleting_meta_inf;
        this.updateAvailable = m.updateAvailable;
        this.locked = m.locked;
        this.partCount = m.partCount;
        this.install_profile = m.install_profile;
        this.thumb_url = m.thumb_url;
    }

    @Override
    public String toString(){
        return this.name;
    }


}
