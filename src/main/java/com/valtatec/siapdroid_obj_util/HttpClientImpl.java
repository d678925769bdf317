package com.valtatec.siapdroid_obj_util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpClientImpl extends Http {
	private final String CATEGORIA = "livro";

	public final String doPost(String url,Map paramMap){

		return null; 
	}

	public final byte[] downloadImagem(String imageUrl){

		return null;
	}
    


	public final String downloadArquivo(String catalogHref){ //ainda não implementado

		return null;
	}




	/**
	 * Reads the stream to its end (read returns -1) and returns every byte read. The caller keeps
	 * ownership of inputStream; only the in-memory buffer is closed here.
	 */
	private byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		try {

			// we need to know how may bytes were read to write them to the byteBuffer
			int len = 0;
			while ((len = inputStream.read(buffer)) > 0) byteBuffer.write(buffer, 0, len);

		} finally {

			// close the stream
			byteBuffer.close(); 

		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray(); 
	}



	/**
	 * Decodes with the platform default charset, so non-ASCII text depends on the device setting.
	 */
	private String readString(InputStream inputStream) throws IOException{
		byte[] bytes = readBytes(inputStream);
		String retorno = new String(bytes);
		return retorno;
	}
}
