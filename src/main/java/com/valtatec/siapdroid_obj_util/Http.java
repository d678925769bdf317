/*
 * Declares the HTTP operations the app needs and a factory that picks an implementation from an
 * int type code, NORMAL or JAKARTA.
 */
package com.valtatec.siapdroid_obj_util;

import java.util.Map;

public abstract class Http {
	public static final int NORMAL = 1;
    public static final int JAKARTA = 2;

    public abstract String doPost(String url, Map paramMap);
	public abstract byte[] downloadImagem(String imageUrl);
    public abstract String downloadArquivo(String url); 
    
	public static Http getInstance(int tipo){ 
		
		Http http = null;

		switch (tipo) {
			case NORMAL: http = new HttpNormalImpl(); break;
			case JAKARTA: //ainda não implementado.
				http = new HttpClientImpl(); break;
			// Any other code, including 0, gets the same implementation as NORMAL.
			default: http = new HttpNormalImpl();
		}

		return http;
	}
}
