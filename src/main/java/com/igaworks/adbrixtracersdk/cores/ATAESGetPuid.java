/*
 * AES helpers keyed by the class constant. decrypt takes Base64 text and uses ECB mode, while
 * encrypt uses CBC mode with an IV made from the key's first 16 characters and returns lowercase
 * hex.
 */
package com.igaworks.adbrixtracersdk.cores;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ATAESGetPuid {
    
    final static String IGAW_AES_SUPER_KEY = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
    
    //복호화
    public static String decrypt(String encryptedText) throws Exception {
    
     SecretKey secretKey = new SecretKeySpec(IGAW_AES_SUPER_KEY.getBytes(), "AES");
    
     Cipher cp = Cipher.getInstance("AES/ECB/PKCS5PADDING");
     cp.init(Cipher.DECRYPT_MODE, secretKey);

     return new String(cp.doFinal(ATBase64.decode(encryptedText)));
    }
    
    //암호화 (결과는 16진수 문자열)
    public static String encrypt(String plainText) throws Exception {
    
     // The key and IV bytes come from the platform's default charset; the IV must be 16 bytes and
     // the key 16, 24 or 32 bytes, or init throws.
     IvParameterSpec iv = new  IvParameterSpec(IGAW_AES_SUPER_KEY.substring(0, 16).getBytes());
     SecretKeySpec  skeySpec = new  SecretKeySpec(IGAW_AES_SUPER_KEY.getBytes(), "AES");
     Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
     cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

     byte[] encrypted = cipher.doFinal(plainText.getBytes());

     if(encrypted == null || encrypted.length == 0)
       return null;
    
     StringBuffer sb = new StringBuffer(encrypted.length * 2);
     String hexNumber;
    
     for(int x = 0; x < encrypted.length; x++){
        // Each byte is masked to 0–255, prefixed with "0", and its last two characters are kept:
        // 0x0a gives "a", then "0a", then "0a"; 0xff gives "0ff", then "ff".
        hexNumber = "0" + Integer.toHexString(0xff & encrypted[x]);
        sb.append(hexNumber.substring(hexNumber.length() - 2));
     }
    
     return sb.toString();
    }
}
