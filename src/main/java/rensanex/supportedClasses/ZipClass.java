package rensanex.supportedClasses;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * ZipFile that snapshots its entries when opened. Each edit writes a new archive beside the
 * original and closes this instance, so one object serves a single edit.
 */
public class ZipClass extends ZipFile {

    public String FilePath = "";
    public ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();

    public ZipClass(String FilePath) throws IOException {
        super(FilePath);
        this.FilePath = FilePath;
        Enumeration zipFileEntries = this.entries();

        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // grab a zip file entry
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            entries.add(entry);
        }
    }

    /**
     * Writes a copy of this zip file to a temporary path with the given entry
     * added or replaced, then closes this zip file.
     *
     * @param ze entry to be added
     * @param inputstream stream containing files data
     * @return path of updated file
     * @throws IOException
     */
    public String addEntry(ZipEntry ze, InputStream inputstream) throws IOException {
        // A random 0–99999 is inserted before the last four characters, assumed to be an
        // extension. For example, "mods.jar" becomes "mods12345.jar". A path under four characters
        // throws.
        String tempFilePath = FilePath.substring(0, FilePath.length() - 4) + Integer.toString((int) (Math.random() * 100000)) + FilePath.substring(FilePath.length() - 4);

        //Open the temporary file for writing.
        try (FileOutputStream fos = new FileOutputStream(tempFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos)) {
            int BUFFER = 2048;
            byte data[] = new byte[BUFFER];

            //Open the new entry and read it's data.
            BufferedInputStream newEntryIn = new BufferedInputStream(inputstream);
            // The new ZipEntry carries only the name, so metadata such as time is not copied from
            // ze.
            ZipEntry newEntry = new ZipEntry(ze.getName());
            zos.putNextEntry(newEntry);
            int count;
            while ((count = newEntryIn.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
            zos.closeEntry();
            // This also closes the caller's inputstream.
            newEntryIn.close();

            //Iterate over the entries in the original file and
            //copy all other file entries to the new file.
            for (ZipEntry entry : entries) {

                // Directory entries are not copied; files inside them keep their full paths.
                if (!entry.isDirectory()) {
                    // The old entry with the same name is skipped, so it is replaced rather than
                    // duplicated.
                    if (!entry.getName().equals(ze.getName())) {
                        BufferedInputStream entryIn = new BufferedInputStream(this.getInputStream(entry));
                        ZipEntry entryCopy = new ZipEntry(entry.getName());
                        zos.putNextEntry(entryCopy);
                        while ((count = entryIn.read(data, 0, BUFFER)) != -1) {
                            zos.write(data, 0, count);
                        }
                        zos.closeEntry();
                        entryIn.close();
                    }
                }
            }
            zos.close();
            fos.close();
            // After this, getInputStream on this object fails; work with the returned path
            // instead.
            this.close();
            return tempFilePath;
        } catch (IOException e) {
            this.close();
            throw e;
        }
    }

    /**
     * Writes a copy of this zip file to a temporary path without the given
     * entry, then closes this zip file.
     *
     * @param fname filepath of entry to be removed
     * @return path of updated file
     */
    public String removeEntry(String fname) throws IOException {
        String tempFilePath = FilePath.substring(0, FilePath.length() - 4) + Integer.toString((int) (Math.random() * 100000)) + FilePath.substring(FilePath.length() - 4);

        try (FileOutputStream fos = new FileOutputStream(tempFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos)) {

            //Iterate over the entries in the original file and
            //copy all other file entries to the new file.
            for (ZipEntry entry : entries) {

                if (!entry.isDirectory()) {
                    // Removal matches the full entry name exactly.
                    if (!entry.getName().equals(fname)) {
                        int BUFFER = 2048;
                        byte data[] = new byte[BUFFER];
                        BufferedInputStream entryIn = new BufferedInputStream(this.getInputStream(entry));
                        zos.putNextEntry(new ZipEntry(entry.getName()));
                        int count;
                        while ((count = entryIn.read(data, 0, BUFFER)) != -1) {
                            zos.write(data, 0, count);
                        }
                        zos.closeEntry();
                        entryIn.close();
                    }
                }
            }
            zos.close();
            fos.close();
            this.close();
            return tempFilePath;
        } catch (IOException e) {
            this.close();
            throw e;
        }
    }
}
