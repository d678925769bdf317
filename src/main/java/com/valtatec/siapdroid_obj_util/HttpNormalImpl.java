/*
 * Sends form-encoded POSTs and downloads raw bytes over HttpURLConnection, with one reader,
 * leBytes, that drains the response and disconnects. Any IOException becomes a null return, so
 * callers must treat null as failure.
 */
package com.valtatec.siapdroid_obj_util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Implementacao NORMAL de Http, sobre HttpURLConnection. Erros retornam null.
 */
public class HttpNormalImpl extends Http {

	public final String doPost(String url, Map paramMap) {
		try {
			// Joins key=value pairs with '&', both sides URL-encoded as UTF-8, in the map's
			// iteration order; a null value becomes the text "null" through String.valueOf.
			// Example: {a=1, b=x y} gives a=1&b=x+y.
			StringBuilder corpo = new StringBuilder();
			for (Object chave : paramMap.keySet()) {
				if (corpo.length() > 0) corpo.append('&');
				corpo.append(URLEncoder.encode(chave.toString(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(paramMap.get(chave)), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(corpo.toString().getBytes("UTF-8"));
			out.close();
			// An error status (400 or above) makes getInputStream throw IOException, so the method
			// returns null and not the error body.
			return new String(leBytes(conn), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public final byte[] downloadImagem(String imageUrl) {
		try {
			return leBytes((HttpURLConnection) new URL(imageUrl).openConnection());
		} catch (IOException e) {
			return null;
		}
	}

	public final String downloadArquivo(String url) {
		byte[] bytes = downloadImagem(url);
		// Decodes with the platform default charset, while doPost decodes as UTF-8.
		return bytes == null ? null : new String(bytes);
	}

	private byte[] leBytes(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Copies the body in 1024-byte blocks until read reports end of stream, then closes the
		// stream and disconnects.
		byte[] bloco = new byte[1024];
		int len;
		while ((len = in.read(bloco)) > 0) buffer.write(bloco, 0, len);
		in.close();
		conn.disconnect();
		return buffer.toByteArray();
	}
}
