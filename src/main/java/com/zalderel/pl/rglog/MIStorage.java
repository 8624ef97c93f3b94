/*
 * Keeps one shared, file-backed key/value store: a top-level map whose "objects" entry holds
 * cached values, serialized as a whole to a hidden file under the app's files directory.
 * setContext must run before read or save can find the file, because both resolve it through the
 * static context. cache and decache write to the file at once, while cachedObject and
 * flushCachedObjects change only memory.
 */
package com.zalderel.pl.rglog;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MIStorage {
	public static Context context;
	public ConcurrentHashMap storage;
	/**
	 * Set lazily by sharedManager; the constructor does not register itself here, so a direct new
	 * MIStorage() gives a separate store whose data and settings stay null.
	 */
	private static MIStorage miStorage = null; 
	/**
	 * data and settings live only in memory; save writes the storage map alone.
	 */
	public ConcurrentHashMap data;
	public ConcurrentHashMap settings;
	private File file = null; 

	//MARK: Singleton
	public static MIStorage sharedManager(){
		if(miStorage == null){
			
			miStorage = new MIStorage();
			miStorage.data = new ConcurrentHashMap();
			miStorage.settings = new ConcurrentHashMap();
			
		}
		return miStorage;
	}
	
	public void setContext(Context c){
		MIStorage.context = c;
		this.ensureStorage(); 
	}
	
	/**
	 * The current map is written only when the file does not exist yet, so an existing file is
	 * left for read to load.
	 */
	private void ensureStorage(){
		File directory = context.getFilesDir();
		File storagePath = new File(directory, "." + "com.zalderel.rglog");
		
		if(!storagePath.exists()){
			storagePath.mkdir();
		}

		file = new File(storagePath, "." +"mistorage.ser"); 
		try {
			if(file.exists() == false){
				if(this.storage == null){ 
					this.initStorage();
				}
				file.createNewFile();
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
				objectOutputStream.writeObject(this.storage);
				objectOutputStream.close();
			}
		} catch (IOException e) {
		}
	}
	
	public MIStorage(){
		
		if(this.storage == null){
			this.initStorage();
		}
	}
	
	private void initStorage(){
		this.storage = new ConcurrentHashMap();
		this.storage.put("objects", new ConcurrentHashMap());
	}
	
	/**
	 * Rewrites the whole file on every call. Values that are not Serializable make writeObject
	 * throw before the file is opened, so the file keeps the last saved map; the IOException is
	 * ignored.
	 */
	synchronized public void save(){ 
		
		if(file == null){
			this.ensureStorage();
		}
		try {
			if(file.exists() == false){
				file.createNewFile();
			}

	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        ObjectOutputStream output = new ObjectOutputStream(bytes);
			output.writeObject(this.storage);
			output.close();
	        OutputStream buffer = new BufferedOutputStream(new FileOutputStream(file));
			buffer.write(bytes.toByteArray());
			buffer.close();

		} catch (IOException e) {
		}
	}
	
	public void read(){
		if(file == null){
			this.ensureStorage();
		}
		
		try {
			if(file.exists()){
				InputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));
				try {
					ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
					// The loaded map is copied into a fresh ConcurrentHashMap, so the top-level
					// map is concurrent whatever Map type was saved; nested values keep their
					// saved types.
					this.storage = new ConcurrentHashMap((Map) objectInputStream.readObject());
					objectInputStream.close();
				} finally {
					fileInputStream.close();
				}
			}
			else{
				file.createNewFile();
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
				objectOutputStream.writeObject(this.storage);
				objectOutputStream.close();
			}
		} catch (ClassNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
		finally{
			// Runs on every exit, including the early returns above, so a failed load still leaves
			// a usable map.
			if(this.storage == null){
				this.initStorage();
			}
		}
	};
	
	public void cache(String k, Object v){
		// Recreates the "objects" map if a loaded file lacked it; each accessor below opens with
		// the same guard.
		if(storage.containsKey("objects") == false){
			storage.put("objects", new ConcurrentHashMap());			
		}
		ConcurrentHashMap h = (ConcurrentHashMap)storage.get("objects");
		h.put(k,v);
		storage.put("objects", h);
		// Rewrites the whole file, so each cache call costs a full serialization of every cached
		// value.
		save();
	}
	
	public void decache(String k){
		if(storage.containsKey("objects") == false){
			storage.put("objects", new ConcurrentHashMap());			
		}
		ConcurrentHashMap h = (ConcurrentHashMap)storage.get("objects");
		h.remove(k);
		storage.put("objects", h);
		save();
	}
	
	public Object cachedObject(String k){
		if(storage.containsKey("objects") == false){
			storage.put("objects", new ConcurrentHashMap());			
		}
		ConcurrentHashMap h = (ConcurrentHashMap)storage.get("objects");


		return h.get(k);
	}
	
	/**
	 * Clears memory only; the file keeps the old entries until the next save, and a read before
	 * then brings them back.
	 */
	public void flushCachedObjects(){
		if(storage.containsKey("objects") == false){
			storage.put("objects", new ConcurrentHashMap());			
		}
		ConcurrentHashMap h = (ConcurrentHashMap)storage.get("objects");
		
		h.clear();
	}

	// Flushes cached objects and saves the storage.
	public void flushCachedObjectsAndData(){
		if(storage.containsKey("objects") == false){
			storage.put("objects", new ConcurrentHashMap());			
		}
		ConcurrentHashMap h = (ConcurrentHashMap)storage.get("objects");
		Log.d("RGLog debug info: ", String.valueOf(h.size()) + " cached objects cleared.");
		h.clear();
		save();

	}
}
