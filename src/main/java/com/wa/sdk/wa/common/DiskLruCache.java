/*
 * Keeps serialized objects as files in one directory and indexes them in an access-ordered map
 * from file name to absolute path. Iteration therefore starts at the least recently accessed
 * entry. put writes a Serializable object to disk, then evicts the oldest entries once the count
 * passes the limit. getFirstCache, getCache and removeFirst read or drop entries from that oldest
 * end. Opening a cache rebuilds the index from the files already in the directory. All index
 * changes happen while holding the map's own lock.
 */
package com.wa.sdk.wa.common;

import android.content.Context;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DiskLruCache {
    /**
     * Caps evictions per put. With a limit of 20 and 26 entries, the next put makes 27 and removes
     * 4, leaving 23, so lowering the limit shrinks the cache over several puts.
     */
    private static final int MAX_REMOVALS = 4;
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;
    private static final String CACHE_FILENAME_PREFIX = "Cache_";

    private static final FilenameFilter mCacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    private final File mCacheDir;
    /**
     * The true flag makes the LinkedHashMap access-ordered, so a map get moves that key to the
     * end. The synchronized wrapper locks on itself, which is the same object the synchronized
     * blocks below use.
     */
    private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
    
    private int maxCacheItemSize = 20;
    /**
     * Mirrors the map size after every change. It is what the callback reports and what flushCache
     * compares with the limit.
     */
    private int mCacheItemSize = 0;

    private Callback mCallback = null;

    private DiskLruCache(File cacheDir) {
        mCacheDir = cacheDir;
        loadAllCache();
    }

    /**
     * Returns null when the directory cannot be created or is not writable, so callers must check
     * the result.
     */
    public static DiskLruCache openCache(File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir);
        }

        return null;
    }
    
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Only files whose names start with the cache prefix are deleted; other files in the directory
	 * stay.
	 */
	public static void clearCache(Context context, File cachePath, String uniqueName) {
        File cacheDir = getDiskCacheDir(context, cachePath, uniqueName);
        clearCache(cacheDir);
    }

    private static void clearCache(File cacheDir) {
        File[] files = cacheDir.listFiles(mCacheFileFilter);
        if(files != null){
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static File getDiskCacheDir(Context context, File cachePath, String uniqueName) {

        // Use the given cache path if it exists or can be created,
        // otherwise fall back to the system cache dir
        File cacheDir;
        
        // Falls back to the system cache directory when no path is given, or when the path is
        // missing and cannot be created. The uniqueName subdirectory itself is not created here;
        // openCache does that.
        if(cachePath == null || (!cachePath.exists() && !cachePath.mkdirs())){
            cacheDir = new File(getSystemCacheDir(context), uniqueName);
        } else {
            cacheDir = new File(cachePath, uniqueName);
        }

        return cacheDir;
    }

    /**
     * Cache file names are the same strings createCacheKey produces, so files reloaded here match
     * the keys a later put computes. Their order comes from listFiles, so earlier access order is
     * not restored.
     */
    public void loadAllCache() {
        if(mCacheDir == null || !mCacheDir.exists() || !mCacheDir.isDirectory()){
            return;
        }
        
        synchronized (mLinkedHashMap) {
            File[] cacheFiles = mCacheDir.listFiles(mCacheFileFilter);
            if(cacheFiles != null){
                for (File cacheFile : cacheFiles) {
                    // The private put adds without evicting, so a reopened cache can hold more
                    // than the limit until the next public put.
                    put(cacheFile.getName(), cacheFile.getAbsolutePath());
                }
            }
        }
    }

    public void put(Object object) {
        synchronized (mLinkedHashMap) {
            String key = createCacheKey(object);
            // If the key is already indexed, nothing is written and no callback fires. The lookup
            // also marks that entry as recently used.
            String filePath = mLinkedHashMap.get(key);
            if (filePath == null) {
                try{
                    filePath = new File(mCacheDir, key).getAbsolutePath();
                    boolean isAdded = writeObjectToFile(object, filePath);
                    // Non-Serializable objects return false here, so they are silently not cached.
                    if(isAdded){
                        put(key, filePath);
                        
                        // Eviction runs after the new entry is added. Because the new entry sits
                        // at the end of the access order, the entries removed are older ones.
                        flushCache();

						if(mCallback != null){
							mCallback.onAddCache(mCacheItemSize, maxCacheItemSize);
						}

                        LogUtil.i("WA_INTERFACE_3.6.1", "Add an object to cache: " + filePath);
                    }
                }catch (IOException e){
                    LogUtil.e("WA_INTERFACE_3.6.1", "Error in put object to file : "
                            + LogUtil.getStackTrace(e));
                }
            }
        }
    }
    
    /**
     * Reads the least recently accessed entry without removing it. Iterating entrySet does not
     * count as access, so the order is unchanged.
     */
    public Object getFirstCache(){
        synchronized (mLinkedHashMap) {
            if(mLinkedHashMap.isEmpty()){
                return null;
            }

            Map.Entry<String, String> firstEntry = mLinkedHashMap.entrySet().iterator().next();
            return get(firstEntry.getValue());
        }
    }

    /**
     * Returns up to count objects from the oldest end. A count of 0 or less gives an empty list,
     * and with count 3 but only 2 entries the result has 2. Files that fail to read are skipped
     * and stay indexed, even when remove is true.
     */
    public List<Object> getCache(int count, boolean remove){
        List<Object> cacheData = new LinkedList<Object>();
        synchronized (mLinkedHashMap) {
            if(count > 0){
                Iterator<Map.Entry<String, String>> iterator = mLinkedHashMap.entrySet().iterator();
                Map.Entry<String, String> entry;
                Object object;
                // Entries are removed after the iteration, the map must not change while iterating
                List<String> removedKeys = new LinkedList<String>();
                for (int i = 0; i < count; i++) {
                    if(iterator.hasNext()){
                        entry = iterator.next();
                        object = get(entry.getValue());
                        if(object != null){
                            cacheData.add(object);
                            if(remove){
                                removedKeys.add(entry.getKey());
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Removal also deletes each file from disk.
                for (String key : removedKeys) {
                    remove(key, true);
                }
            }
        }
        return cacheData;
    }

    /**
     * Returns null instead of throwing when the file is missing, unreadable or holds a class that
     * cannot be loaded.
     */
    public Object get(String filePath) {
        try {
            return readObjectFromFile(filePath);
        } catch (IOException | ClassNotFoundException e){
            LogUtil.e("WA_INTERFACE_3.6.1", "Read object from file error: " + filePath + "\n"
                    + LogUtil.getStackTrace(e));
        }
        return null;
    }
    
    /**
     * With removeFile false only the index entry goes. The file stays on disk, so loadAllCache
     * picks it up again the next time the cache is opened.
     */
    public void removeFirst(boolean removeFile){
        synchronized (mLinkedHashMap) {
            if(mLinkedHashMap.isEmpty()){
                return;
            }

            Map.Entry<String, String> firstEntry = mLinkedHashMap.entrySet().iterator().next();
            remove(firstEntry.getKey(), removeFile);
        }
    }
    
    public void clearCache() {
        synchronized (mLinkedHashMap) {
            clearCache(mCacheDir);

            mLinkedHashMap.clear();
            mCacheItemSize = mLinkedHashMap.size();
        }
    }
    
    public void setMaxCacheItemSize(int maxCacheItemSize){
        this.maxCacheItemSize = maxCacheItemSize;
    }
    
    private static String createCacheKey(Object object) {
        return CACHE_FILENAME_PREFIX + object.getClass().getSimpleName() + "@"
                + object.hashCode() + ".cache";
    }

    private static File getSystemCacheDir(Context context) {

        final boolean externalStorageAvailable = FileUtil.hasExternalStorage();

        final File cacheDir;
        // Uses the external cache directory when external storage is present or is built in, and
        // internal app cache storage only when it is removable and absent.
        if (externalStorageAvailable || !FileUtil.isExternalStorageRemovable()) {
            cacheDir = FileUtil.getExternalCacheDir(context);
        } else {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }
    
    private void flushCache() {
        Iterator<Map.Entry<String, String>> iterator;
        Map.Entry<String, String> entry;

        // Each pass removes the current first entry, which is the least recently accessed, and
        // deletes its file. It stops after four passes or once the count is back at or below the
        // limit.
        for (int i = 0; i < MAX_REMOVALS && mCacheItemSize > maxCacheItemSize; i++) {
            iterator = mLinkedHashMap.entrySet().iterator();
            entry = iterator.next();
            final File lastCacheFile = new File(entry.getValue());
            mLinkedHashMap.remove(entry.getKey());
            lastCacheFile.delete();
            mCacheItemSize = mLinkedHashMap.size();

            LogUtil.d("WA_INTERFACE_3.6.1", "flushCache - Removed cache file, " + lastCacheFile);
        }
    }
    
    private void put(String key, String path) {
        mLinkedHashMap.put(key, path);
        mCacheItemSize = mLinkedHashMap.size();
    }
    
    /**
     * Does nothing for an unknown key; the size is recalculated only after a real removal.
     */
    private void remove(String key, boolean delete){
        if(mLinkedHashMap.containsKey(key)){
            String path = mLinkedHashMap.get(key);
            mLinkedHashMap.remove(key);
            if(delete){
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
            }
            mCacheItemSize = mLinkedHashMap.size();
        }
    }

    private boolean writeObjectToFile(Object object, String filePath) throws IOException {
        boolean isWrite = false;

        // Only Serializable objects are written; for anything else no file is created and false is
        // returned.
        if(object instanceof Serializable){
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            try {
                fos = new FileOutputStream(filePath);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                isWrite = true;
            } finally {
                if(oos != null){
                    oos.close();
                }
                if(fos != null){
                    fos.close();
                }
            }
        }


        return isWrite;
    }

    private Object readObjectFromFile(String filePath) throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        }finally {
            if(ois != null){
                ois.close();
            }
            if(fis != null){
                fis.close();
            }
        }
    }

	/**
	 * Called after each successful add, once eviction has run, with the resulting entry count and
	 * the current limit.
	 */
	public interface Callback {
		void onAddCache(int currentSize, int maxSize);
	}
}
