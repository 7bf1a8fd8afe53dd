package app.util;

import android.content.Context;
import android.os.Environment;

import logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class FileUtils {

    /**
     * Children are deleted first because delete() only removes an empty directory. Null or missing
     * input does nothing.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory == null || !fileOrDirectory.exists()) return;

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Sums file sizes through all subdirectories; null or missing input gives 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        if(directory == null || !directory.exists()) return 0;
        for (File file : directory.listFiles()) {
            if (file.isDirectory())
                length += folderSize(file);
            else
                length += file.length();
        }
        return length;
    }

    /**
     * Returns a unique identifier for this installation. It is generated once and stored in the
     * app's files directory.
     */
    public synchronized static String getInstallationId(Context context) throws IOException {
        final File installationFile = new File(context.getFilesDir(), "installation.id");
        if (!installationFile.exists())
            writeNewInstallationId(installationFile);
        // Returns the stored 32 hex digits as written.
        return readFileAsString(installationFile);
    }


    /**
     * Returns the media directory. This is not necessarily a directory that exists. However, it should be
     * consistent. Returns null if external storage is requested but not mounted.
     */
    public static File getMediaDir(Context context, boolean useExternalStorage) {
        // File(parent, "/media/") still resolves to a "media" child of the parent despite the
        // leading slash.
        if(!useExternalStorage) {
            // use internal storage
            return new File(context.getFilesDir(), "/media/");
        } else {
            // use external storage
            if (isExternalStorageMounted()) {
                return new File(context.getExternalFilesDir(null), "/media/");
            }
        }
        return null;
    }

    /**
     * Get the media directory that exists, creating it if necessary.
     */
    public static File getOrCreateMediaDir(Context context, boolean useExternalStorage) {
        File dir = getMediaDir(context, useExternalStorage);
        // create if necessary
        if(dir != null)
            dir.mkdirs(); // if it doesn't exist, create it
        return dir;
    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }



    /**
     * Returns the lines joined with "\n", or null if reading fails. Decodes with the platform
     * default charset.
     */
    public static String readTextFile(File file) {

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            StringBuilder builder = new StringBuilder();
            String line;
            String separator = "";

            while ((line = reader.readLine()) != null) {
                // The separator goes before every line but the first, so no trailing newline is
                // added and leading empty lines are kept.
                builder.append(separator).append(line);
                separator = "\n";
            }

            return builder.toString();
        } catch (IOException e) {
            Logger.error("Unable to load file: " + file.getAbsolutePath());
        }

        return null;
    }

    /**
     * Returns 32 lowercase hex digits, or null when the MD5 algorithm is unavailable.
     */
    private static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger md = new BigInteger(1, messageDigest);
            String h = md.toString(16);
            while(h.length() < 32) h = "0" + h;
            return h;
        } catch (NoSuchAlgorithmException e) {
            // no MD5 available, fall through to null
        }
        return null;

    }

    /**
     * Reads the whole file into one buffer; the length is cast to int.
     */
    private static String readFileAsString(File file)
            throws java.io.IOException{
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            byte[] buffer = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(buffer);
            return new String(buffer);
        }
    }

    /**
     * Replaces any existing contents; returns false and logs if writing fails.
     */
    public static boolean writeFile(File file, String contents) {

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file))) {
            writer.write(contents);
            return true;
        } catch (IOException e) {
            Logger.error("Unable to save file: " + file.getAbsolutePath());
        }

        return false;
    }

    /**
     * Returns a new array sorted by ascending lastModified, oldest first; the input array is left
     * unchanged.
     */
    public static File[] sortByModified(File[] files) {
        FileByAge[] array = new FileByAge[files.length];
        for(int i = 0 ; i < files.length ; i++) {
            array[i] = new FileByAge(files[i]);
        }

        Arrays.sort(array);
        File[] sortedFiles = new File[files.length];
        for(int i = 0 ; i < files.length ; i++) {
            sortedFiles[i] = array[i].file;
        }
        return sortedFiles;
    }

    private static void writeNewInstallationId(File installationFile) throws IOException {
        // Hashing the random UUID gives every id the same 32-hex-digit form.
        final String id = md5(UUID.randomUUID().toString());
        if (id != null) {
            try (FileOutputStream out = new FileOutputStream(installationFile)) {
                out.write(id.getBytes());
            } catch (IOException e) {
                // A partly written file would be read back as the id on every later call.
                installationFile.delete();
                throw e;
            }
        } else {
            throw new IOException("Could not create device id hash");
        }
    }

    /**
     * lastModified is read once per file, so the ordering stays consistent while Arrays.sort runs
     * even if files change.
     */
    private static class FileByAge implements Comparable {
        final File file;
        final long lastModified;

        FileByAge(File file) {
            this.file = file;
            this.lastModified = file.lastModified();
        }
        @Override
        public int compareTo(Object another) {
            long otherLastModified = ((FileByAge)another).lastModified;
            // Compares explicitly instead of subtracting, which would overflow when cast to int.
            return lastModified < otherLastModified ? -1 : lastModified == otherLastModified ? 0 : 1;
        }

    }
}
