/*
 * Keeps remembered login accounts in a private SQLite table, one row per uid, holding a name, a
 * token and a local-time timestamp. init opens the database once per process and creates an RSA
 * key pair in SdkConfig preferences on first run. saveRecord then stores tokens encrypted with the
 * public key and Base64-encoded, and getRecords decrypts them with the private key. Each public
 * method only logs and returns nothing or null until init has run.
 */
package com.raltadex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.raltadex.sdk.util.RsaUtil;
import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

import java.security.KeyPair;
import java.util.ArrayList;

public final class UserRecordCache 
{	
	/**
	 * Static and process-wide; it stays null until init has run.
	 */
	private static SQLiteDatabase database;
	private static String dbFileName = "raltaDexUserCache.db";
	private static String userTable = "user";
	
	/**
	 * Returns up to limit rows, newest first, as a raw list of LoginRecord. It returns null rather
	 * than an empty list when the database is not open or the table has no rows.
	 */
	public static ArrayList getRecords(int limit, Context context)
	{
		if(database == null){
			SdkLog.debug("fail to get user record");
			return null;
		}
		
		// Sorting the time text in descending order works because datetime() writes "YYYY-MM-DD
		// HH:MM:SS", which sorts the same way as chronological order.
		Cursor c = database.query(userTable, 
				null,
				null,
				null,
				null, 
				null,
				"time DESC",
				Integer.toString(limit));
		
		String referenceSecretPR = SdkConfig.getPrefs(context).getString("referenceSecretPR", null);
		if(referenceSecretPR!=null){
			// strip the padding character inserted at index 7 when the key was stored
			referenceSecretPR = referenceSecretPR.substring(0, 7) + referenceSecretPR.substring(8);
		}

		
		ArrayList list = null;
		if (c.moveToFirst())                                         
		{ 
			SdkLog.debug("log count: " + c.getCount());
			list = new ArrayList<>();
		    SdkLog.debug("found records. count: " + c.getCount());
			// Columns 1 to 3 are uid, name and password, as laid out by the CREATE TABLE in init.
			// A row that throws is logged and skipped, and moveToNext still runs so the loop
			// advances.
			for (int i = 0; i < c.getCount(); i++)        
			{                
				try
				{
					LoginRecord record = new LoginRecord(c.getString(1),c.getString(2),c.getString(3));
					
					// If decryption fails, the record keeps its stored Base64 ciphertext as its
					// token. With no private key stored, tokens are returned exactly as saved.
					if(referenceSecretPR != null){
						try {
							record.setToken(new String(RsaUtil.decryptWithPrivateKey(Base64.decode(record.getToken(), Base64.DEFAULT), referenceSecretPR)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					list.add(record);
				}
				catch (Exception e) 
				{
					SdkLog.debug(e.getMessage());
				}
				
				c.moveToNext();   
			} 
	
		} 
		else 
		{ 
			SdkLog.debug("no log found");
		} 
		c.close();
	   
		return list;
	}
	
	/**
	 * Must run before any other method. Repeat calls return at once because database is already
	 * set.
	 */
	public static void init(Context context)
	{
		if(database == null){
			String file = context.getFilesDir().getAbsolutePath() + "/" + dbFileName;
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
  
			// Rows are read by column position, so any new column must be appended after time to
			// keep uid, name and password at indexes 1 to 3.
			execSql(" CREATE TABLE IF NOT EXISTS " + userTable + "(id integer primary key autoincrement,uid text,name text,password text, time text)"); 
			
			//save keys
			SharedPreferences prefs = SdkConfig.getPrefs(context);
			String referenceSecretPU = prefs.getString("referenceSecretPU", null);

			// Keys are generated only when no public key is stored, so they persist across
			// launches. If generation fails, nothing is saved and later saves store tokens
			// unencrypted.
			if(referenceSecretPU==null){
				try {
					KeyPair keyPair = RsaUtil.generateKeyPair();
					referenceSecretPU = new String(Base64.encode(keyPair.getPublic().getEncoded(), Base64.DEFAULT));
					String referenceSecretPR = new String(Base64.encode(keyPair.getPrivate().getEncoded(), Base64.DEFAULT));
				
					// insert a random padding character at index 7 of the stored private key
					String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-=";
					// Must stay paired with the strip in getRecords, which removes the character
					// at this same index before the key is used.
					referenceSecretPR = referenceSecretPR.substring(0, 7) + chars.charAt((int)(Math.random()*chars.length())) + referenceSecretPR.substring(7);
					
					prefs.edit().putString("referenceSecretPU", referenceSecretPU)
								.putString("referenceSecretPR", referenceSecretPR)
								.commit();
					
					SdkLog.debug("key inited");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Encrypts the record's token in place, so the caller's LoginRecord holds the Base64
	 * ciphertext afterwards, and then inserts or updates the row by uid.
	 */
	public static void saveRecord(LoginRecord record, Context context)
	{
		if(database == null){
			SdkLog.debug("fail to add peyment record");
			return;
		}
	    
		String referenceSecretPU = SdkConfig.getPrefs(context).getString("referenceSecretPU", null);
		if(referenceSecretPU != null){
			try {
				record.setToken(new String(Base64.encode(RsaUtil.encryptWithPublicKey(record.getToken().getBytes(), referenceSecretPU), Base64.DEFAULT)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// An existing uid gets only a new token and timestamp; its stored name is left unchanged.
		if(findUser(record.getUserId())!=null){
			if(database == null){
				SdkLog.debug("fail to update user record");
				return;
			}

			String execSql = String.format("update %s set password=?,time=datetime('now','localtime') where uid=?"
							, userTable);
		
			execSql(execSql, new Object[]{record.getToken(), record.getUserId()}); 

		} else {
		    String execSql = String.format("insert into %s(uid,name,password,time) values(?,?,?, datetime('now','localtime'))"
						   , userTable);
	
		    execSql(execSql, new Object[]{record.getUserId(), record.getUserName(), record.getToken()}); 
		}
	}

	/**
	 * Deletes by the name column, so every row with that name is removed, whatever its uid.
	 */
	public static void removeRecord(String name)
	{
		if(database == null){
			SdkLog.debug("fail to delete payment record");
			return;
		}
		
		String stmt = String.format(" delete from %s where name=? "
						   , userTable);
        
		execSql(stmt, new Object[]{name}); 
	}

	/**
	 * A null uuid drops the filter, so the first row of the whole table comes back. saveRecord
	 * uses this only to test whether the uid already exists.
	 */
	private static LoginRecord findUser(String uuid)
	{
		if(database == null){
			SdkLog.debug("fail to get user record");
			return null;
		}
	
		String selection = null;
		String[] selectionArgs = null;
		if(uuid!=null){
			selection = "uid=? ";
			selectionArgs = new String[]{uuid};
		}

		Cursor c = null;
		try
		{
			c = database.query(userTable, 
				   null,
				   selection,
				   selectionArgs,
				   null, 
				   null, 
				   null);
		    
			if (c.moveToFirst())                                         
			{ 
				SdkLog.debug("log count: " + c.getCount());
				int count = c.getCount();
				return (count > 0) ? new LoginRecord(c.getString(1),c.getString(2),c.getString(3)) :null;
			} 
			else 
			{ 
				SdkLog.debug("no log found");
				return null; 
			} 
	   }
	   catch (Exception e) 
	   {
		   SdkLog.debug(e.getMessage());
		   return null; 
	   }
	   finally
	   {
		   if (c != null) {
			   c.close();
		   }
	   }
	}

	/**
	 * Both execSql overloads log the statement on success and catch any exception with only a log
	 * line, so callers never learn that a write failed.
	 */
	private static void execSql(String sql) 
	{  
		try
		{
			database.execSQL(sql);
			SdkLog.debug(sql);
		}
		catch (Exception e) 
		{
			SdkLog.debug("fail to runSql: " + e.getMessage());
		}
	}

	private static void execSql(String sql, Object[] bindArgs) 
	{  
		try
		{
			database.execSQL(sql, bindArgs);
			SdkLog.debug(sql);
		}
		catch (Exception e) 
		{
			SdkLog.debug("fail to runSql: " + e.getMessage());
		}
	}
 
}
