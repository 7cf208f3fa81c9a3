/*
 * Encrypts and decrypts text with AES in CBC mode through one lazily created shared instance.
 * encrypt prepends a fresh random 16-byte IV to the ciphertext and Base64-encodes both; decrypt
 * splits the decoded bytes back into IV and ciphertext and uses the same key, so only text made by
 * encrypt with this key decodes.
 */
package com.renvovan.rainbowchat.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 消息内容加解密（IM 通道上每条 dataContent 都经它编码，客户端和服务端共用）.
 * AES/CBC/PKCS5Padding，内置密钥；密文 = Base64(随机 16 字节 IV + 加密数据).
 */
public class SecretCoder
{
	private static final byte[] KEY = "RbChat#Gm2Shell!".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static SecretCoder instance = null;

	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");
	private final SecureRandom random = new SecureRandom();

	public static synchronized SecretCoder getInstance()
	{
		if(instance == null)
			instance = new SecretCoder();
		return instance;
	}

	/** 明文 → 密文文本；null 原样返回. */
	public String encrypt(String plain)
	{
		if(plain == null)
			return null;
		try
		{
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			// Cipher objects keep state between calls, so each call gets its own, while the key
			// and SecureRandom are shared.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.getEncoder().encodeToString(out);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/** 密文文本 → 明文；null 原样返回，非本编码的文本抛 IllegalArgumentException. */
	public String decrypt(String cipherText)
	{
		if(cipherText == null)
			return null;
		try
		{
			// Input that is not valid Base64 already makes the decoder throw
			// IllegalArgumentException here.
			byte[] in = Base64.getDecoder().decode(cipherText);
			// A 16-byte IV plus at least one 16-byte padded block means any text from encrypt
			// decodes to 32 bytes or more; shorter input is rejected before decrypting.
			if(in.length < 32)
				throw new IllegalArgumentException("not a SecretCoder text");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException("decrypt failed", e);
		}
	}
}
