package com.valtatec.siapdroid_obj_util;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Holds one URL and the last opened connection. Each submit replaces the connection field, so
 * disconecta closes only the most recent one.
 */
public class Obj_Http {

	// CLASSE PARA CONEXOES HTTP
	URL url = null;
	HttpURLConnection connection; 
	public String cTelaOrigem = "";

	//---GET
	
	// Usado quando nao se informa o endereco no construtor
	public Obj_Http(){
		url = null;
	}
	

	public Obj_Http(String cEndereco,boolean RealizaGET){
		url = null;
		setURL(cEndereco);
		
		if(RealizaGET){
			submeteGET();
		}

	}
	
	public void disconecta(){
		if(connection != null){
			connection.disconnect();
		}
	}

	public void setURL(String cEndereco){

		try {

			url = null;// Indica que a URL ainda nao foi inicializada
			if(cEndereco!=null){
				url = new URL(cEndereco);
			}
			// With null input url stays null, so a later submit has no address to open.
			Util.exibeLogInfo("URI: "+url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean submeteGET(){

		boolean bConec = true;

		try {
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("Request-Method", "GET");
			//SETA SAIDA (POST no HTTP)
			connection.setDoOutput(false);
			//SETA ENTRADA (GET no HTTP)
			connection.setDoInput(true);

			connection.connect();

		} catch (Exception e) {
			Util_db_siap.salvaLog(cTelaOrigem,e.getMessage(), Util_db_siap.TP_ERRO, true);
			//AVISA CONEXAO
			Util.exibeMsg("Não foi possivel conectar-se ao servidor, verifique sua conexão com a internet !"+Html.fromHtml("<br><br>")+"msg:"+e.toString()+Html.fromHtml("<br><br>") +" URL: "+ url,0);
			bConec = false;
			// On failure the message is shown and false is returned. The connection field may
			// still hold the object from this or an earlier attempt.
			return bConec;

		}

		if(connection == null){
			bConec = false;
		}

		return bConec;

	}

	public String getRespostaGET() {

		StringBuffer out = new StringBuffer();

		try {

			// Reads from the connection opened by the last submit, so a successful submeteGET must
			// come first.
			InputStreamReader in2 = new InputStreamReader(connection.getInputStream(), "UTF-8");
			
			int b;
			while ((b = in2.read()) != -1)
			{
				// The reply is decoded as UTF-8, so an accented letter arrives as one char.
				out.append((char)b);

			}
			in2.close();

		} catch (Exception e) {
			Util_db_siap.salvaLog(this.cTelaOrigem,"Erro no método: getRespostaGET, msg: "+e.getMessage(),Util_db_siap.TP_ERRO ,true);

			e.printStackTrace();
		}

		// After a read error this returns whatever arrived before it, which may be empty.
		return out.toString();

	}

//--- FIM GET
//------------------------------------------------------------------
//--- POST
	
	public String submetePOSTHttpNet(JSONObject oJson) {

		try {
			
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("Request-Method", "POST");
			//SETA O TIPO DE POST
			connection.setRequestMethod("POST");
			//SETA SAIDA (POST no HTTP)
			connection.setDoOutput(true);

			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			
			 // Allow Inputs
            connection.setDoInput(true);

			// Values are in milliseconds: 10 s to wait for data and 15 s to establish the link.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);

			String cTextoEnviado = oJson.toString();

			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream(),"UTF-8");

			
			out.write(cTextoEnviado);
			out.flush();
			out.close();

			connection.connect();

		} catch (IOException e) {
			e.printStackTrace();
		}

		
		
		return "";
		
	}
	
	public String submetePOSTHttpApache(JSONObject oJson) {

		return "";
		
		
	}

}
