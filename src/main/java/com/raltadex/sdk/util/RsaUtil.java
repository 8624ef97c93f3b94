/*
 * RSA helpers built on the standard JCA classes. They generate 2048-bit key pairs, encrypt with a
 * Base64 X.509 public key and decrypt with a Base64 PKCS#8 private key, both using PKCS#1 v1.5
 * padding in ECB mode. Encryption handles a single block, so src must fit the padding limit.
 * Decryption splits the ciphertext into modulus-sized blocks and concatenates their plaintexts.
 */
package com.raltadex.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaUtil {
	public static int mode=0;
	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(2048);
		return keyPairGenerator.generateKeyPair();
	}
                    
    public static byte[] encryptWithPublicKey(byte[] src, String pubKey) 
    					throws InvalidKeyException,NoSuchAlgorithmException, 
    							InvalidKeySpecException,BadPaddingException,
    							IllegalBlockSizeException,NoSuchPaddingException{
    	
    	// generate key
    	byte[] publicDER = Base64.decode(pubKey, Base64.DEFAULT);
    	// The decoded bytes must be a DER SubjectPublicKeyInfo; anything else makes generatePublic
    	// throw InvalidKeySpecException.
    	X509EncodedKeySpec keySpec_pub = new X509EncodedKeySpec(publicDER);
    	KeyFactory factory = KeyFactory.getInstance("RSA"); 
    	PublicKey publicKey = factory.generatePublic(keySpec_pub);
    	
	   Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	   rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
	   
	   // One block only: PKCS#1 padding allows modulus bytes minus 11, for example 245 bytes with
	   // a 2048-bit key; longer input throws IllegalBlockSizeException.
	   byte[] cipherBytes = rsaCipher.doFinal(src);
	   return cipherBytes;
    }
    public static byte[] decryptWithPrivateKey(byte[] src,String key)throws IOException,    		
    							InvalidKeyException,NoSuchAlgorithmException, 	
    							InvalidKeySpecException,BadPaddingException,
    							IllegalBlockSizeException,NoSuchPaddingException{    		
    	
	    byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);    		 
	    // The key must be Base64 of a DER PKCS#8 private key.
	    PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
	    // one cipher block is as long as the key's modulus, so keys stored at any size still decrypt
	    int partLen = ((RSAKey) privateKey).getModulus().bitLength() / 8;
	    
	    Cipher rsaCipherDec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    rsaCipherDec.init(Cipher.DECRYPT_MODE, privateKey);

    	int blockSize = partLen;
    	int blocksCount = 0;
    	ByteArrayOutputStream out = new ByteArrayOutputStream(partLen);
    	byte[] results;
    	// decrypts the input one full cipher block at a time
    	while(src.length - (blocksCount * blockSize) > 0) {
    		// Example with a 2048-bit key: 256-byte blocks, so 512 bytes of ciphertext decrypt at
    		// offsets 0 and 256; src length must be a multiple of the block size, or the last
    		// range runs past the array and throws.
    		results = rsaCipherDec.doFinal(src, blockSize * blocksCount, blockSize);
    		out.write(results);
    		blocksCount++;
    	}
	    return out.toByteArray();
    }
}
