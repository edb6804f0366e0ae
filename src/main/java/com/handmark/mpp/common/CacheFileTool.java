package com.handmark.mpp.common;

import android.content.Context;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ISerializable;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 *
 * This class manages files saved and loaded
 * from the device cache
 * 
 * Files are typically objects serialized to disk for caching
 * purposes. 
 * 
 */

public class CacheFileTool {
    protected static final String TAG = "CacheFileTool";
    protected String mFileName = "";
    protected String mSdDir = "";
    protected Context mContext = null;
    private boolean mStoreOnSD = false;
    protected DataOutputStream Writer = null;
    protected DataInputStream Reader = null;

    /**
     * 
     * @param filename name of the file
     * @param ctx calling context
     * @param cache whether the file may be stored on the SD card
     */
    public CacheFileTool(String filename, Context ctx, boolean cache) {
        mFileName = filename;

        mContext = ctx;
        // The SD choice is fixed here. A card inserted or removed later does not change where this
        // instance reads, writes or deletes.
        mStoreOnSD = cache && Configuration.getSDCardStatus();

        // mSdDir stays empty when the device cache is used, so SD paths are only built in SD mode.
        if(mStoreOnSD) {
            // Build the path to the cache location
            mSdDir = Configuration.getSDCardRoot() +
                Configuration.sdlocation();

        }
    }
	
	
    public static void clearSDcard() {
        if (Configuration.getSDCardStatus()) {
            // If the SD card is currently present,
            // purge everything underneath our caching
            // directory...
            File sddir = new File(Configuration.getSDCardRoot() + 
                    Configuration.sdlocation());

            if (sddir.exists())
                deleteDirectory(sddir);
        }
    }

    /**
     * Deletes all contents of a directory and,
     * subsequently, the directory itself.
     */
    static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // loop is skipped.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Results of nested deletes are ignored. If any child remains, this final delete fails and
        // false is returned.
        return (path.delete());
    }
	
    /**
     * Delete this file, either from device cache or SD
     * 
     */
    public void DeleteCacheFile() {
        // Only the location this instance uses is touched. A copy left in the other location
        // survives.
        if(mStoreOnSD) {
            File file = new File(mSdDir + mFileName);
            if (file.exists())
                file.delete();
        }
        else
            mContext.deleteFile(mFileName);

        Diagnostics.d(TAG, "Removed from cache: " + mFileName);
    }
	
    /**
     * 
     * Saves module object into the file
     * 
     *
     * @return true if succeeded
     */
    public boolean Save(ISerializable obj) {
        // In SD mode, opening the writer first moves any device-cache copy onto the SD card.
        Writer = OpenWriter();
        boolean ret = false;
        if (Writer != null) {
            try{
                String versioncode = (Configuration.getVersionCode() + "");
                Diagnostics.d(TAG, "Save " + mFileName
                        + " v" + versioncode);
                // File layout: the version code as a UTF string, then the object's own payload.
                // Load reads them in the same order.
                Writer.writeUTF(versioncode);
                ret = obj.Serialize(Writer);
            }
            catch (Exception e) {
                Diagnostics.w(TAG, e);
            }
            // The stream is closed even if serialization threw. In that case ret stays false.
            try {
                Writer.flush();
                Writer.close();
            } catch (IOException e) {
                Diagnostics.w(TAG, e);
		
            }
	
        }
        return ret;
    }
	
    /**
     * Loads module from the cache file
     * 
     *
     * @return true if succeeded
     */
    public boolean Load(ISerializable obj) {
        Reader = OpenReader();
        if (Reader == null) {
            // Any failure to open, not only a missing file, gives a null reader and so returns
            // true with obj untouched.
            return true; // file not found is ok; keep empty object
        }
        boolean ret = false;
        String version = "";
        try {
            version = Reader.readUTF();
            Diagnostics.d(TAG, "Load " + mFileName + " v" + version);
            int iVersion;
            if (Utils.getVersionFromString(version) == 3.0) {
                iVersion = 70; // files written by version 3.0 are read as version code 70
            } else {
                iVersion = Utils.ParseInteger(version);
            }
            ret = obj.Deserialize(Reader, iVersion);
        } catch (EOFException e) {
            Diagnostics.w(TAG, e);
        } catch (IOException e) {
            Diagnostics.w(TAG, e);
        } finally {
            try {
                Reader.close();
            } catch (IOException e) {
                Diagnostics.w(TAG, e);
            }
        }
        // A file that exists but fails to read returns false, unlike a missing file.
        return ret;
    }
	
    /**
     * A helper function to copy a cached device file
     * to the SD card cache using NIO.
     *
     * param devFileName name of the device cache file to read from
     * param sdFile the SD card file to write to
     *
     * throws IOException on any read/write failure
     */
    protected void copyCacheFileNIO(String devFileName, File sdFile) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            FileInputStream devFile = mContext.openFileInput( devFileName );
            inChannel = devFile.getChannel();
            outChannel = new FileOutputStream(sdFile).getChannel();
            // Copies the whole device file in one call, starting at position 0 of the SD file.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public boolean sdFileExists() {
        File sdFile = new File(mSdDir + mFileName);
        return sdFile.exists();
    }
	
    /**
     * Move a file from the device cache to the SD card cache,
     * if the device cache holds one.
     */
    protected File sdFileGet() {
        // If a device copy exists, it always ends up overwriting the SD file, whatever their
        // timestamps.
        File devFile = mContext.getFileStreamPath(mFileName);
        File sdFile = new File(mSdDir + mFileName);
        File sddir = new File(mSdDir);

        try {
            if (!sddir.exists())
                sddir.mkdirs(); // Create the SD Card directory

            if (devFile.exists() ) {
                // Check the modification timestamps
                if ( sdFile.exists() && devFile.lastModified() > sdFile.lastModified() )
                    sdFile.delete(); // delete the old SD Card cache file

                sdFile.createNewFile(); // Create the cached version

                copyCacheFileNIO(mFileName, sdFile);

                // The device copy is removed only after the copy succeeded. An IOException leaves
                // it in place.
                mContext.deleteFile(mFileName);
            }
        } catch (IOException e) {
            Diagnostics.w(TAG, e);
        }

        // The SD path is returned even when no file exists there. Opening it for reading then
        // throws FileNotFoundException.
        return sdFile;
    }
	
    /**
     * Returns null when there is no context, the file is missing, or opening fails.
     */
    protected DataInputStream OpenReader() {
        DataInputStream inStream = null;
        try {
            if (mContext != null) {

                File file;
                if(mStoreOnSD) {
                    file = sdFileGet();
                    inStream = new DataInputStream(new FileInputStream(file));
                } else {
                    FileInputStream stm = mContext.openFileInput(mFileName);
                    inStream = new DataInputStream(stm);
                }
            }
        } catch (FileNotFoundException e) {
            // not found is ok; keep empty object
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
        return inStream;
    }
	
    protected DataOutputStream OpenWriter() {
        DataOutputStream outStream = null;
        try {
            if(mContext != null) {
                File file;
                if(mStoreOnSD) {
                    file = sdFileGet();
                    outStream = new DataOutputStream(new FileOutputStream(file));
                } else {
                    // MODE_PRIVATE truncates any existing file before the new contents are
                    // written.
                    FileOutputStream stm = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
                    outStream = new DataOutputStream(stm);
                }
            }
        } catch (FileNotFoundException e) {
            Diagnostics.w(TAG, e);
        } catch (Exception e) {
            Diagnostics.e(TAG, e);
        }
        return outStream;
    }
	
	
	
}
