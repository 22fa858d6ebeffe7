/*
 * Checks ATAESGetPuid against the JDK's own Cipher. Encryption must equal CBC under the key, with
 * the key's first 16 bytes as IV, written as lower-case hex; decryption must read Base64 of ECB
 * under the same key.
 */
package com.igaworks.adbrixtracersdk.cores;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ATAESGetPuidTest {

	private static final byte[] KEY = ATAESGetPuid.IGAW_AES_SUPER_KEY.getBytes();
	private static final String PUID = "puid:0123456789:device-id-abcdefghij";

	@Test
	public void encryptGivesHexOfCbcUnderTheKeyWithItsFirst16BytesAsIv() throws Exception {
		Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The offset and length take the key's first 16 bytes, the block size AES requires for an
		// IV.
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY, 0, 16));
		StringBuilder hex = new StringBuilder();
		for (byte b : cbc.doFinal(PUID.getBytes())) hex.append(String.format("%02x", b));

		assertEquals(hex.toString(), ATAESGetPuid.encrypt(PUID));
	}

	@Test
	public void decryptReadsBase64OfEcb() throws Exception {
		// ECB takes no IV, so only the key is given.
		Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding");
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));

		assertEquals(PUID, ATAESGetPuid.decrypt(Base64.getEncoder().encodeToString(ecb.doFinal(PUID.getBytes()))));
	}
}
