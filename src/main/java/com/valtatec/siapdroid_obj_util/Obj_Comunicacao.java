/*
 * Talks to the remote server over HTTP on behalf of the app. It builds a command URL from
 * connection settings kept in preferences, sends GET or POST requests through an Obj_Http helper,
 * parses the JSON replies and copies the server's codigo_retorno, descricao and sw006_id into an
 * Obj_Retorno, where "0" means success. The download path (requisita) may clear local rows and
 * then stores each "lista" item through Util_db_siap. The upload paths build movement JSON from a
 * cursor and mark questionnaires as sent when the server accepts them. The constructor must load
 * the settings first, because every URL reads the conf_ fields.
 */
package com.valtatec.siapdroid_obj_util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//classe para conexao http default
public class Obj_Comunicacao {

	//constantes relativas aos comandos enviados ao servidor
    public static final String C_INFO       = "C_INFO";
	/**
	 * requisita compares cComando against these values with equalsIgnoreCase to decide which local
	 * data to clear before storing. The value of C_LOCALIDADE_COTA is "C_COTA_LOCALIDADE", not its
	 * own name.
	 */
	public static final String C_PESQUISA   = "C_PESQUISA";
	public static final String C_MOVIMENTO  = "C_MOVIMENTO";
	public static final String C_RESPOSTA   = "C_RESPOSTA";
	public static final String C_PERGUNTA   = "C_PERGUNTA";
	public static final String C_FIM_MOVIMENTO="C_FIM_MOVIMENTO";
	public static final String C_ATIVA_DISPOSITIVO = "C_ATIVA_DISPOSITIVO";
	public static final String C_ENVIA_ARQUIVO = "C_ENVIA_ARQUIVO";
	public static final String C_BAIXA_IMG = "C_BAIXA_IMG";
	public static final String C_LOCALIDADE= "C_LOCALIDADE";
	public static final String C_LOCALIDADE_COTA= "C_COTA_LOCALIDADE";
	public static final String C_COLETA_DADOS= "C_COLETA_DADOS";

	//objetos para comunicacao http
	Obj_Http myHTTP = null;
	Obj_Http myHTTP_Apache = null;

	//atributos para configuracao do sistema
	public  String  conf_protocolo="";
	public  String  conf_servidor="";
	/**
	 * Set to 80 when the PORTA preference is empty. Port 80 is left out of the URL.
	 */
	public  int     conf_porta=0;
	public  String  conf_ambiente="";
	public  String  conf_webApp="";
	public  String  conf_senha="";
	/**
	 * Used as the origin in salvaLog calls and copied into myHTTP, so log entries show where the
	 * object was created.
	 */
	public String cTelaOrigem;					//local no sistema de onde o obj da classe foi instanciado
	private Context ctx;

	/**
	 * Creates the HTTP helper before reading settings, so it exists even if a later step fails. An
	 * exception is logged and shown but not rethrown, so the object can end up with empty
	 * settings.
	 */
	public Obj_Comunicacao(Context ctx, String cTelaOrigem) {

		this.cTelaOrigem=cTelaOrigem;
		this.ctx=ctx;
		try{

			myHTTP = new Obj_Http();
			myHTTP.cTelaOrigem=cTelaOrigem;
			//tenta ler as configuracoes do usuario
			lerConf_Comunicacao();

		} catch (Exception e) {
			Util_db_siap.salvaLog(cTelaOrigem, e.getMessage(), Util_db_siap.TP_ERRO, true);
			Util.exibeLogErro("Não foi iniciar a conexão HTTP, cmsg: "+e.toString());
			Util.exibeMsg("Não foi iniciar a conexão HTTP, cmsg: "+e.toString(), 0);
		}
		// Runs whether or not setup succeeded, so a dialog appears each time an object is created
		// while the device is offline.
		verificaAvisoConexaoInternet();

	}

	//fecha a conexao de rede (http)
	public void onDestroy() {

		// Only checks for null. Closing the connection is left to Obj_Http.disconecta.
		if (myHTTP != null)
			myHTTP.disconecta();
	}

	//procedimento para montar a url default para envio de dados via http
	public String montaURLHTTPDefault(String cComando){

		// Holds the optional "&sn=" parameter. It is added only when Act_Main has an identifier,
		// and stays empty otherwise.
		String  cses="";

		if(Act_Main.getIdentificador()!=null)
			cses = "&sn="+Act_Main.getIdentificador();

        // Supplies the version name. Spaces are removed and "A" is put in front before it becomes
        // the v parameter.
        Obj_Manifest myManifest = new Obj_Manifest(ctx);
    	String cPorta = "";
        if (this.conf_porta != 80)
            cPorta = ":"+this.conf_porta;


        // Only spaces are removed from user and password; the values are not otherwise encoded.
        // cmd always comes last, so callers append their own parameters (pes, quest, perg_tipo,
        // file) after it.
        return this.conf_protocolo+this.conf_servidor+cPorta +"/"+this.conf_webApp +""
               +"/"+"Do?" +"u="+Util.removeSpaces(Act_Main.conf_usuario)+""
               +"&p="+Util.removeSpaces(this.conf_senha) +""
               +"&a="+this.conf_ambiente+cses+""
               +"&v="+"A"+myManifest.getVersao_Nome().replaceAll(" ", "")	+""
			   +"&l="+Act_Main.userLocale.getLanguage()+""
			   +"&cmd="+cComando;


	}

	//envia o comando via HTTP, e retorna a string resultante
	public String enviaComandoGET(String cComando, String codigoPesquisa) {

		// Stays null when myHTTP is null, so callers cannot tell a missing helper from a failed
		// send.
		String cFullTxt = null;
		String url      = "";


		url = montaURLHTTPDefault(cComando);

		// codigoPesquisa must not be null, because equalsIgnoreCase is called on it. An empty code
		// leaves out the &pes parameter.
		if(codigoPesquisa.equalsIgnoreCase("")==false)
			url = url+"&pes="+codigoPesquisa;


		if (this.myHTTP != null)
		{
			this.myHTTP.setURL(url);
			// On failure a message is shown here and null is returned. requisita turns that null
			// into a "no response" result with code -1.
			if(this.myHTTP.submeteGET()==false)
			{
				Util.exibeMsg("Não foi possivel enviar  o comando, verifique sua conexão com a internet !", 0);
				return null;
			}
			else
				cFullTxt = this.myHTTP.getRespostaGET();

		}

		return cFullTxt;

	}

	/**
	 * Posts jsonObject to the command URL and returns the same myRet it was given.
	 * conf_forma_envio picks the transport: 1 uses the Apache submit, whose return value is the
	 * body; 99 uses the HttpNet submit and then reads the body with getRespostaGET. Any other
	 * value leaves cFullTxt as "". Parsing then fails, so the result is -1 with the "no JSON"
	 * message.
	 */
	public Obj_Retorno enviaComandoPOST(String cComando,String codigoPesquisa,JSONObject jsonObject,Obj_Retorno myRet){

		// The code stays an error unless the reply carries codigo_retorno.
		myRet.setCodigo("-1");
		String cFullTxt = "";
		String url      = "";

		url = montaURLHTTPDefault(cComando);

		// POST requests carry the code as "&quest=", while GET requests use "&pes=".
		if(codigoPesquisa.equalsIgnoreCase("")==false)
				url = url+"&quest="+codigoPesquisa;

		if (this.myHTTP != null)
		{
			this.myHTTP.setURL(url);

			if      (Act_Main.getThis().conf_forma_envio==1)
					cFullTxt = this.myHTTP.submetePOSTHttpApache(jsonObject);
			else if (Act_Main.getThis().conf_forma_envio==99)
			{
					this.myHTTP.submetePOSTHttpNet(jsonObject);
					cFullTxt = this.myHTTP.getRespostaGET();
			}

		}

		// desSerializaJson returns null for empty or malformed text after it has already shown a
		// message. Here the result becomes -1 with a translated hint to check the connection.
		JSONObject myJsonResposta = desSerializaJson(cFullTxt);
		if(myJsonResposta==null){
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_json,new String[]{cComando})+" "+Act_Main.traduz(R.string.lb_aviso_comunicacao_verifique_conexao));
			myRet.setCodigo("-1");
			return myRet;
		}

		try{

			// The keys are read in order and getString throws on a missing key. A reply without
			// descricao leaves the message unset and the code at -1. A reply without only sw006_id
			// keeps the message and code already copied.
			myRet.setMsg(myJsonResposta.getString("descricao"));					// se houver qualquer erro, insere no retorno, a descrição do Json
			myRet.setCodigo(myJsonResposta.getString("codigo_retorno"));		    // insere no retorno o cod retornado pelo json (zero = ok , <> 0 erro)
			myRet.setContrato(myJsonResposta.getString("sw006_id"));

		}catch(JSONException e){

			// The parse error is logged and printed but not passed on. Callers only see the code.
			Util_db_siap.salvaLog(cTelaOrigem, e.getMessage(), Util_db_siap.TP_ERRO, true);
			e.printStackTrace();

		}

		return myRet;

	}

	//de-serializacao de uma string json, para um objeto jsonObject
	public JSONObject desSerializaJson(String cJson) {

		// Returns null when the text is not valid JSON, for example an empty string. The text is
		// shown to the user in that case.
		JSONObject myJson = null;
		try {
			myJson = new JSONObject(cJson);

		} catch (JSONException e) {
			Util.exibeMsg("Não foi possivel desSerializar em JSON a string: "
					+ cJson, 0);
		}
		return myJson;
	}

	// processa uma requisicao http ao sistema remoto , usando o modelo JSON
	public void requisita(String cComando,String codigoPesquisa,Obj_Retorno myRet) {

		if (myRet==null)
			myRet = new Obj_Retorno();


        //1. enviar o comando desejado, usando como parametro o codigo da pesquisa
		myRet.setCodigo("-1");
		// The code was set to -1 just above and stays there until the server reports
		// codigo_retorno.
		String str = enviaComandoGET(cComando,codigoPesquisa);

		if (str == null) {
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_resposta,
					new String[]{cComando})+", pesquisa: "+codigoPesquisa);
			myRet.setCodigo("-1");
			return;
		}

		//1.1 transformar o retorno da funcao,transforma o texto em um objeto jsonObj
		JSONObject myJson = desSerializaJson(str);
		if(myJson==null){
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_json,new String[]{cComando})+" "+Act_Main.traduz(R.string.lb_aviso_comunicacao_verifique_conexao));
			myRet.setCodigo("-1");
			return;
		}

		//1.2 precisa analisar se houve sucesso no servidor, atraves da analise do conteudo do .codigo_retorno do JSON
		try{

			// Any code other than "0" returns at once, with descricao plus the command and search
			// code. If codigo_retorno is missing, the exception is only printed, the code stays -1
			// and the list step below still runs.
			myRet.setCodigo(myJson.getString("codigo_retorno"));

			if (myRet .getCodigo().equalsIgnoreCase("0")==false) {
				myRet.setMsg(myJson.getString("descricao")+" CodMsg: "+myRet.getCodigo()
						+" Comando: "+cComando+" Pesquisa Cod: "+codigoPesquisa);
				return;

			}

		}catch (Exception e) {
			e.printStackTrace();
		}


		//2. varre fazer a varredura do JSON para gravar no aparelho, no modelo chave x valor
		JSONArray jsa;
		// Adds up the counts returned by persisteAtualizacoes. It reaches setRegistrosReal even
		// when the loop stops early or an exception occurs.
		Integer nRegistros 	= 0;

		try {

			// getJSONArray throws when "lista" is absent. Control then jumps to the outer catch:
			// nothing is deleted, nothing is stored and the count stays 0.
			jsa = myJson.getJSONArray("lista");					//lista com os registros resultantes
			String strSqlRegsProcessados="";

			// The deletes run before any row is stored. A reply with an empty lista still clears
			// the existing questions, answers, localities or quotas of that search, because the
			// loop below then runs zero times.
			if(cComando.equalsIgnoreCase(Obj_Comunicacao.C_PERGUNTA))				//limpa todas as perguntas daquela pesquisa antes informar as novas
				Util_db_siap.excluiPerguntas(codigoPesquisa,false);

			if(cComando.equalsIgnoreCase(Obj_Comunicacao.C_RESPOSTA))				//limpa todas as respostas daquela pesquisa antes informar as novas
				Util_db_siap.excluiRespostas(codigoPesquisa,false);

			if(cComando.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE))				//limpa todas as localidades daquela pesquisa antes informar as novas
				Util_db_siap.excluiLocalidades(codigoPesquisa, false);

			if(cComando.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE_COTA))				//limpa todas as localidades cota daquela pesquisa antes informar as novas
				Util_db_siap.excluiLocalidadesCotas(codigoPesquisa, false);


			// Opened once before the loop; this method does not close it.
			Util_db.abreDB(true);

			for (int i=0;i<jsa.length();i++) {						//pega todos os registros da lista (vetor) JSON

				JSONObject pJson = jsa.getJSONObject(i);			//pega um unico registro do vetor

				//soma a quantidade de registros processados retornada pelo persisteAtualizacoes
				int t_reg_processados = Util_db_siap.persisteAtualizacoes(cComando, pJson);
				nRegistros = nRegistros + t_reg_processados;
				// A count of zero stops the loop and sets -1, but rows already stored by earlier
				// passes stay in the database.
				if (t_reg_processados == 0) {
					myRet.setMsg("Communication process was stped, because an error occurs on data persistence !");
					myRet.setCodigo("-1");
					break;
				}

				// For C_PESQUISA, collects the received codes as a comma-separated quoted list.
				// Items with codigo 12 and 15 give "\"12\", \"15\"", which is then passed to
				// trataPesquisasQueNaoVieramDoServidor. If the loop stopped early, the list holds
				// only the codes reached.
				if(cComando.equalsIgnoreCase(Obj_Comunicacao.C_PESQUISA)){

					if(strSqlRegsProcessados.equalsIgnoreCase("")==false)
						strSqlRegsProcessados=strSqlRegsProcessados+", ";

					strSqlRegsProcessados = strSqlRegsProcessados+"\""+pJson.getString("codigo")+"\"";

				}

			}

			if (cComando.equalsIgnoreCase(Obj_Comunicacao.C_PESQUISA)==true){
				Util_db_siap.trataPesquisasQueNaoVieramDoServidor(strSqlRegsProcessados);

			}

		} catch (Exception e) {
			// nao teve lista
			e.printStackTrace();
		}

		// Set on every path that gets past parsing, including after a caught exception.
		myRet.setRegistrosReal(nRegistros);

	}

	// processa uma requisicao http ao sistema remoto , usando o modelo JSON
	public void requisitaINFO(Obj_Retorno myRet) {

		// Unlike requisita, starts from code "0". Failure comes only from the explicit checks
		// below or from the server's own code.
		if (myRet==null)
			myRet = new Obj_Retorno();

		//1. enviar o comando desejado
		myRet.setCodigo("0");
		// Sends an empty search code, so the URL has no &pes parameter.
		String str = enviaComandoGET(Obj_Comunicacao.C_INFO,"");

		if (str == null) {
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_resposta,
					new String[]{Obj_Comunicacao.C_INFO}));
			myRet.setCodigo("-1");
			return;
		}

		//1.1 transformar o retorno da funcao,transforma o texto em um objeto jsonObj
		JSONObject myJson = desSerializaJson(str);
		if(myJson==null){
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_json,new String[]{Obj_Comunicacao.C_INFO})+" "+Act_Main.traduz(R.string.lb_aviso_comunicacao_verifique_conexao));
			myRet.setCodigo("-1");
			return;
		}

		//1.2 precisa analisar se houve sucesso no servidor, atraves da analise do conteudo do .codigo_retorno do JSON
		try{

			// A missing codigo_retorno throws into the catch. The code then stays "0" and none of
			// the settings below are applied.
			myRet.setCodigo(myJson.getString("codigo_retorno"));

			if (myRet .getCodigo().equalsIgnoreCase("0")==false) {
				myRet.setMsg(myJson.getString("descricao")+" CodMsg: "+myRet.getCodigo() + Obj_Comunicacao.C_INFO);
				return;

			}

			// The contract id is compared below with the stored CONTRATO preference. This method
			// does not store the new value.
			myRet.setContrato(myJson.getString("sw006_id"));

			//verificando se o dispositivo está liberado para adicionar multimidia
			int qtdPermitidaResposta = myJson.getInt("limite_resposta_multimidia");
			// Any positive limit turns multimedia sending on; zero or a negative value turns it
			// off.
			Act_Main.lhabilitado_para_envio_multimidia = qtdPermitidaResposta > 0;
			Act_Main.getThis().escrevePreferencia("TEMPO_AUDIO", myJson.getString("tempo_max_audio"));
			Act_Main.getThis().escrevePreferencia("TEMPO_AUDIO_ENTREVISTA", myJson.getString("tempo_max_audio_entrevista"));


			//Verificar se o Contrato mudou, por este motivo, deve desativar o dispositivo
			if(Act_Main.getThis().lerPreferencia("CONTRATO").equalsIgnoreCase(myRet.getContrato())==false){
				Act_Main.lpref_ja_ativou=false;
				Act_Main.getThis().escrevePreferencia("DISPOSITIVO_ATIVO",Act_Main.lpref_ja_ativou);
				myRet.setCodigo("-1");
				myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_contrato_mudou));
			}



		}catch (Exception e) {
			e.printStackTrace();
		}

	}


	//metodo para realizar o envio dos dados no padrao convencional
	public Obj_Retorno enviaQuestionarioConvencional(String codigoQuest, String lote){

		// Builds the movement JSON for one questionnaire and lote, posts it with C_MOVIMENTO and
		// records both row counts on the result.
		Obj_Retorno myRet = new Obj_Retorno();

		JSONObject myJson = preencheJSON_MovimentoConvencional(codigoQuest,lote);
		// null means the cursor was null or no row could be converted. Nothing is sent in that
		// case.
		if (myJson == null)
		{

			myRet = new Obj_Retorno();
			myRet.setMsg("Error while trying to get records for questionnaire "+codigoQuest+" before sending !");
			myRet.setCodigo("-1");

			return myRet;
		}

		int qtdRegistrosReal = 0;
		int qtdRegistrosBD 	 = 0;

		//tenta obter informacoes de quantidade de resposta
		try {
		   // qtdreg counts the rows actually converted, while qtdreg_db is the cursor's row count.
		   // qtdreg_db was stored as a string; org.json getInt still reads numeric strings.
		   qtdRegistrosReal = myJson.getInt("qtdreg");
		   qtdRegistrosBD   = myJson.getInt("qtdreg_db");
		} catch (JSONException e) {
			// The POST below still runs and overwrites this message and code.
			myRet.setMsg("Houve exceção fatal no preenchimento do json, msg: "+e.getMessage().toString()+", quest: "+codigoQuest);
			myRet.setCodigo("-1");
			e.printStackTrace();
		}

		myRet = enviaComandoPOST(Obj_Comunicacao.C_MOVIMENTO, codigoQuest, myJson, myRet);

		//registra o retorno na base de dados
		myRet.setRegistrosBD(qtdRegistrosBD);
		myRet.setRegistrosReal(qtdRegistrosReal);

		//se o retorno resultou em um valor valido, marca questionario como enviado
		//verificando se os registros reais sao iguais a quantidade de registros da base de dados
		if ((myRet.getCodigo().equalsIgnoreCase("0")) && (qtdRegistrosReal==qtdRegistrosBD))
			Util_db_siap.alteraMovimentosQuestionarioComoEnviado(codigoQuest, lote);


		return myRet;

	}

	//metodo para realizar o envio dos dados no padrao consulta unica
	public Obj_Retorno enviaQuestionarioConsultaUnica(JSONObject jsonMov, String codigoQuest, String lote,boolean isEncerraQuest){

		// Sends jsonMov as it is given, with no row-count check. Only the server's code decides
		// what is changed locally.
		Obj_Retorno myRet = new Obj_Retorno();

		myRet = enviaComandoPOST(Obj_Comunicacao.C_MOVIMENTO, codigoQuest, jsonMov, myRet);

		//se o retorno resultou em um valor valido, marca questionario como enviado
		if (myRet.getCodigo().equalsIgnoreCase("0")){
			// On success, true marks the questionnaire's movements as sent. false only sets their
			// lote through a different Util_db_siap call.
			if(isEncerraQuest)
				Util_db_siap.alteraMovimentosQuestionarioComoEnviado(codigoQuest, lote);
			else
				Util_db_siap.alteraMovimentosQuestionarioSetaLote(codigoQuest, lote);
		}

		return myRet;

	}

	//metodo para preencher o JSON para envio da pesquisa previamente coletada, pelos procedimentos convencionais
	private JSONObject preencheJSON_MovimentoConvencional(String codigoQuest, String lote){

		Cursor     cursor;

		// A null cursor gives null, which enviaQuestionarioConvencional reports as an error.
		cursor = Util_db_siap.consultaQuestionarioPeloCodigo(codigoQuest);	//obtem todos os registros de um determinado questionario
		if (cursor == null)
			return null;

		//começa o preenchimento do objeto json


		//1. cria objeto de envio (String JSON)
		JSONObject myObjPost = criaJSON_Padrao(Obj_Comunicacao.C_MOVIMENTO);
		if(myObjPost == null)
			return null;

		cursor.moveToLast(); // forca o cursor a efetuar a contagem de registros
		try {
			// Stored as a string, read back later with getInt.
			myObjPost.put("qtdreg_db",Integer.toString(cursor.getCount()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray  myArray;
		myArray    = new JSONArray();
		String cLog = "";
		int     nRegistros 	= 0;

		String codQuestUltimoProcessado = "";
		String numQuestUltimoProcessado = "";
		//varre o cursor para criar ovetor de envio (por item)
		try {

			// The array is attached before it is filled. org.json keeps the reference, so items
			// added in the loop appear in the posted object.
			myObjPost.put("lote", lote);
			myObjPost.put("lista", myArray);
			JSONObject myItem = null;	//objeto de cada item (linha)

			if(cursor.moveToFirst()){	//se o cursor tem algo, inicia o processo de varredura

				do{

					//um erro em um registro e registrado no log e nao interrompe a varredura
					try {

						//pega todos os registros
						myItem = new JSONObject();

						//precisa guardar este ponteiro
						codQuestUltimoProcessado = cursor.getString(cursor.getColumnIndex("questionario_codigo"));
						// Both values are kept outside the item so the catch below can name the
						// last questionnaire reached in the log.
						numQuestUltimoProcessado = cursor.getString(cursor.getColumnIndex("questionario_numero"));

						//monta o json para este registro atual do cursor
						myItem.put("questionario_codigo",codQuestUltimoProcessado);
						myItem.put("questionario_numero",numQuestUltimoProcessado);

						myItem.put("coleta_sequencia" ,cursor.getString(cursor.getColumnIndex("coleta_sequencia")));
						myItem.put("movimento_codigo" ,cursor.getString(cursor.getColumnIndex("movimento_codigo")));
						myItem.put("pesquisa_codigo"  ,cursor.getString(cursor.getColumnIndex("pesquisa_codigo")));
						myItem.put("pergunta_codigo"  ,cursor.getString(cursor.getColumnIndex("pergunta_codigo")));
						myItem.put("resposta_codigo"  ,cursor.getString(cursor.getColumnIndex("resposta_codigo")));

						//Trata o valor de uma variavel antes de inserir no proprio objto JSON
						String cRaw = cursor.getString(cursor.getColumnIndex("resposta_aberta"));
					    String cChar = "";

						// Platform line separators become spaces, so "a\nb" is sent as "a b", and
						// then apostrophes are quoted. A null value throws here; that row is
						// skipped and logged, and the scan goes on.
						if(cRaw.equalsIgnoreCase("")==false){
							cChar    = System.getProperty("line.separator");
							cRaw     = cRaw.replace(cChar, " ");
					    }
						myItem.put("resposta_aberta" ,Util.quoteApostrofo(cRaw));

						myItem.put("pergunta_tipo" ,cursor.getString(cursor.getColumnIndex("pergunta_tipo")));
						myItem.put("dt_movimento" ,cursor.getString(cursor.getColumnIndex("dt_movimento")));

						myArray.put(myItem);
						// Counts only rows that reached the array. This becomes qtdreg.
						nRegistros++;

					}
					catch(Exception e1){
						// Row errors pile up in one log string without separators. It is written
						// once at the end.
						cLog = cLog+"preencheJSON_MovimentoConvencional: quest ("+numQuestUltimoProcessado+" - "+codQuestUltimoProcessado+")"+ e1.getMessage().toString();
					}


				}while(cursor.moveToNext());

			}
			else{
				// An empty cursor gives qtdreg 0. The empty-array check below then returns null.
				codQuestUltimoProcessado = "";
				numQuestUltimoProcessado = "";
				nRegistros = 0;
			}

			myObjPost.put("qtdreg",nRegistros);

			// Closed here on the normal path, after the whole scan.
			cursor.close();
		}
		catch(Exception e){
			// A general error replaces cLog, so any row errors gathered before are dropped from
			// the log.
			cLog = "Erro generico no preencheJSON_MovimentoConvencional: quest ("+numQuestUltimoProcessado+" - "+codQuestUltimoProcessado+")"+ e.getMessage().toString();
			try {
				myObjPost.put("qtdreg",nRegistros);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();

		}

		// An empty array makes the result null, and the reason is written to the interview log.
		if(myArray.length()==0)
			{
	            cLog = "Empty list for questinnaire "+codigoQuest;
				myObjPost = null;
			}

		if (cLog.equalsIgnoreCase("") == false) {
			Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA, cLog, false);
		}

		return myObjPost;

	}

	//cria o vetor do objeto de json
	public JSONArray criaJSON_Questionario(JSONObject jsonObj, String codigoQuest, String lote)
	{
		// Attaches lote and an empty lista to the caller's object and returns that same array.
		// Items the caller appends later, for example through incluiJSON_Movimento, are sent
		// because lista holds the reference.
		if (jsonObj==null)
			return null;

		JSONArray myArray;
		myArray    = new JSONArray();
		String cLog = "";
		try {

			jsonObj.put("lote", lote);
			jsonObj.put("lista", myArray);
		}
		catch(Exception e){
			cLog = "Erro no criaJSON_Questionario: quest ("+codigoQuest+")"+ e.getMessage().toString();
		}
		if (cLog.equalsIgnoreCase("") == false) {
			Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA, cLog, false);
		}

		return myArray;
	}

	//Incluir as linhas do JSON , para a montagem do objeto final
	public void incluiJSON_Movimento(JSONArray myArray,Cursor cursor,String codigoQuest, String lote){

		// Reads only the row the cursor points to now; the caller moves the cursor. It builds the
		// same item fields as the conventional builder. On error the log gets a line, and the
		// array stays unchanged because put is the last step.
		String cLog = "";
		String codQuestUltimoProcessado = "";
		String numQuestUltimoProcessado = "";
		JSONObject myItem = null;	//objeto de cada item (linha)

		try {
         		myItem = new JSONObject();

     			//precisa guardar este ponteiro
    			codQuestUltimoProcessado = cursor.getString(cursor.getColumnIndex("questionario_codigo"));
    			numQuestUltimoProcessado = cursor.getString(cursor.getColumnIndex("questionario_numero"));

    			//monta o json para este registro atual do cursor
    			myItem.put("questionario_codigo",codQuestUltimoProcessado);
    			myItem.put("questionario_numero",numQuestUltimoProcessado);

    			myItem.put("coleta_sequencia" ,cursor.getString(cursor.getColumnIndex("coleta_sequencia")));
    			myItem.put("movimento_codigo" ,cursor.getString(cursor.getColumnIndex("movimento_codigo")));
    			myItem.put("pesquisa_codigo"  ,cursor.getString(cursor.getColumnIndex("pesquisa_codigo")));
    			myItem.put("pergunta_codigo"  ,cursor.getString(cursor.getColumnIndex("pergunta_codigo")));
    			myItem.put("resposta_codigo"  ,cursor.getString(cursor.getColumnIndex("resposta_codigo")));

    			//Trata o valor de uma variavel antes de inserir no proprio objto JSON
    			String cRaw = cursor.getString(cursor.getColumnIndex("resposta_aberta"));
    		    String cChar = "";

    			// Same handling of line separators and apostrophes as in
    			// preencheJSON_MovimentoConvencional.
    			if(cRaw.equalsIgnoreCase("")==false){
    				cChar    = System.getProperty("line.separator");
    				cRaw     = cRaw.replace(cChar, " ");
    		    }
    			myItem.put("resposta_aberta" ,Util.quoteApostrofo(cRaw));

    			myItem.put("pergunta_tipo" ,cursor.getString(cursor.getColumnIndex("pergunta_tipo")));
    			myItem.put("dt_movimento" ,cursor.getString(cursor.getColumnIndex("dt_movimento")));

    			myArray.put(myItem);


		}
		catch(Exception e){

			cLog = "Erro no preencheJSON_Movimento: quest ("+numQuestUltimoProcessado+" - "+codQuestUltimoProcessado+")"+ e.getMessage().toString();

		}
		if (cLog.equalsIgnoreCase("") == false) {
			Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA, cLog, false);
		}



	}

	//metodo para enviar um registro de controle de envio de registros organizados por lote
	public Obj_Retorno enviaRegistrodoLote(String lote,String codigoPesquisa,String questionarios,String numeroQuest,int qtdQuest,int qtdRegistro){

		// Posts one control record for a lote with an empty search code, so the URL has no &quest
		// parameter.
		Obj_Retorno myRet = new Obj_Retorno();

		JSONObject myJson = preencheJSON_RegistrodoLote(lote, codigoPesquisa, questionarios, numeroQuest, qtdQuest, qtdRegistro);
		if (myJson == null)
			return myRet;

		myRet = enviaComandoPOST(Obj_Comunicacao.C_MOVIMENTO,"",myJson, myRet);

		return myRet;

	}

	//metodo para preencher o registro para controle de envio de registros organizados por lote
	private JSONObject preencheJSON_RegistrodoLote(String lote,String codigoPesquisa,String questionarios,String numeroQuest,int qtdQuest,int qtdRegistro){

		//1. cria objeto principal de envio (String JSON)
		JSONObject jsonObj = criaJSON_Padrao(Obj_Comunicacao.C_MOVIMENTO);
		// criaJSON_Padrao always returns an object, so the check here passes.
		if(jsonObj == null)
			return null;

        JSONArray myArray;
		myArray    = new JSONArray();
		String valor="";
		try {

			jsonObj.put("lote", lote);//cabecalho
			jsonObj.put("lista", myArray);

			JSONObject jsonObjItem = null;

		    jsonObjItem = new JSONObject();
			// A random 10-character movimento_codigo, coleta_sequencia "999" and pergunta_tipo
			// "LOTE" mark this item as a lote control record instead of an answer.
			jsonObjItem.put("movimento_codigo",Util.randomString(10));
			jsonObjItem.put("pesquisa_codigo",codigoPesquisa);
			jsonObjItem.put("questionario_codigo", questionarios);
			jsonObjItem.put("questionario_numero", numeroQuest);
			jsonObjItem.put("pergunta_codigo","");
			jsonObjItem.put("resposta_codigo","");
			jsonObjItem.put("coleta_sequencia","999");

			// Example: qtdQuest 3 and qtdRegistro 42 give "Totais: questionarios=3 Rgistros=42".
			valor="Totais: questionarios="+Integer.toString(qtdQuest)+" Rgistros="+Integer.toString(qtdRegistro);

			jsonObjItem.put("resposta_aberta",valor);

			jsonObjItem.put("pergunta_tipo","LOTE");
			jsonObjItem.put("dt_movimento",Util.getDataHoraMySQL(0));
			myArray.put(jsonObjItem);

		}
		catch(JSONException e){

			e.printStackTrace();

		}

		return jsonObj;

	}

	//retorna um JSON padrao para comandos diversos
	public JSONObject criaJSON_Padrao(String cCmd){

		// Always returns this object. A failure part way through is only printed, so the object
		// may be partly filled.
		JSONObject myObjPost = new JSONObject();
		String cSenha;

		try {

			// Both senha and questsenha take the SENHA preference read at this moment, not the
			// trimmed conf_senha.
			cSenha = Act_Main.getThis().lerPreferencia("SENHA");
 			myObjPost.put("cmd"         , cCmd);
			myObjPost.put("ambiente"    , this.conf_ambiente);
			myObjPost.put("usuario"     , Act_Main.conf_usuario);
			myObjPost.put("senha"       , cSenha);//senha de conexao(contrato)
			myObjPost.put("questsenha"  , cSenha);//senha do ambiente

			// serial_number is added only when an identifier exists, matching the &sn parameter of
			// the URL.
			if(Act_Main.getIdentificador()!=null)
				myObjPost.put("serial_number"       , Act_Main.getIdentificador());


		} catch (Exception e) {

			e.printStackTrace();

		}

		return myObjPost;

	}

	//procedimento para leitura das configuracoes referentes ao local de destino da comunicacao
	public  void lerConf_Comunicacao(){

		String cPorta="";
		// The database is closed after the reads even when they fail, because the catch does not
		// rethrow.
		Util_db.abreDB(true);

	    try{

	        this.conf_protocolo=Act_Main.getThis().lerPreferencia("PROTOCOLO_HTTP");
	        this.conf_servidor=Act_Main.getThis().lerPreferencia("SERVIDOR");
	        cPorta = Act_Main.getThis().lerPreferencia("PORTA");
	        // An empty PORTA gives 80 and "8080" gives 8080. A non-numeric value throws into the
	        // catch, so ambiente, webApp and senha keep their earlier values ("" on the first
	        // call).
	        this.conf_porta =   Integer.parseInt((cPorta.equals("")?"80":cPorta));
	        // These three are trimmed; protocolo and servidor are used untrimmed.
	        this.conf_ambiente=Act_Main.getThis().lerPreferencia("AMBIENTE").trim();
	        this.conf_webApp=Act_Main.getThis().lerPreferencia("SERVICO_WEB").trim();
	        this.conf_senha=Act_Main.getThis().lerPreferencia("SENHA").trim();

	    }catch(Exception ex) {
	    	Util.exibeMsg("Houve problemas na leitura da tabela de configurações, msg: "+ex.toString(), 0);
	    }
		Util_db.fechaDB();

	}

	//envia um arquivo via HTTP (multipart/form-data), e retorna o resultado
	public Obj_Retorno enviaArquivoHttpNet(String cComando,String cArquivo,String cImei,String cLat,String cLng, String cTipoPergunta, String movCodigo, String lote, Context ctx) {

		// Starts from code "0". The file is read from the temporary directory plus "/" plus
		// cArquivo.
		Obj_Retorno myRet = new Obj_Retorno();
		myRet.setCodigo("0");

		// The header becomes "multipart/form-data;boundary=*****". The body opens with
		// "--*****\r\n" and closes with "\r\n--*****--\r\n", using the file name as both the field
		// name and the filename.
		String boundary		  =  "*****";
		String twoHyphens 	  =  "--";
		String lineEnd   	  =  "\r\n";

		int    maxBufferSize  =  1*1024*1024; 		//leitura em blocos de 1 MB
		File   sourceFile	  =  new File(Util.retornaDiretorioTemporario(ctx)+"/"+cArquivo);

		DataOutputStream myDataOutputStream = null;
		FileInputStream fileInputStream 	= null;

	    String url      = "";
		URL    myUrl 	= null;
	    HttpURLConnection conn = null;

	    url = montaURLHTTPDefault(cComando);

	    url = url+"&perg_tipo="+cTipoPergunta;

	    url = url+"&file="+cArquivo;
	    url = url+"&mov_cod="+movCodigo;
	    url = url+"&lote="+lote;
	    // Only spaces are encoded and CR/LF removed. Other characters in the parameters go into
	    // the URL as they are.
	    url = url.replaceAll(" ", "%20");
	    url = url.replaceAll("\r", "");
	    url = url.replaceAll("\n", "");

	    try{
				myUrl = new URL(url);
		} catch (MalformedURLException e) {
				e.printStackTrace();
				myRet.setMsg(e.toString());
				myRet.setCodigo("-1");
				return myRet;
		}

	    try{

			conn = (HttpURLConnection)myUrl.openConnection();
			conn.setUseCaches(false);
			conn.setDoOutput(true);
	    } catch (IOException e) {
				e.printStackTrace();
				myRet.setMsg(e.toString());
				myRet.setCodigo("-1");
				return myRet;
		}

	    try{
				// A ProtocolException is only printed, and the request goes on.
				conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
				e.printStackTrace();
		}

		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Cache-Control", "no-cache");
		conn.setRequestProperty("Content-Type", "multipart/form-data;" +  "boundary="+boundary);

	    try{
				myDataOutputStream = new DataOutputStream(conn.getOutputStream());

				myDataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
				myDataOutputStream.writeBytes("Content-Disposition: form-data; name=\""+cArquivo+"\";" +  "filename=\""+cArquivo+"\""+lineEnd);
				myDataOutputStream.writeBytes(lineEnd);


	    } catch (IOException e) {
				e.printStackTrace();
		}

	    int bufferSize;
	    byte[] buffer;

		try{
				fileInputStream = new FileInputStream(sourceFile);

				// Chunk sizes follow available(), capped at 1 MB. A 2.5 MB file is read as 1 MB, 1
				// MB and 0.5 MB; the loop ends when read returns 0 or -1.
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
		        buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {

					myDataOutputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				}

	    } catch (IOException e) {
				e.printStackTrace();
		}

	    try{

	    //fim do envio
	        myDataOutputStream.writeBytes(lineEnd);
	        myDataOutputStream.writeBytes(twoHyphens + boundary +twoHyphens + lineEnd);

	        //fecha o arquivo lido para o envio
	        if( fileInputStream != null ){
	        	fileInputStream.close();
	        }
	        myDataOutputStream.flush();
	        myDataOutputStream.close();

		} catch (IOException e) {
				e.printStackTrace();
		}


	//zona da resposta: a resposta e lida somente apos o fim do envio
	String linha ;
	// The reply is read only after the request body has been closed.
	String resposta = "";
	StringBuilder builder;

	try{

	    //pega a resposta HTTP
	    BufferedInputStream in;
		in = new BufferedInputStream(conn.getInputStream());

	    // Lines are joined with "\n", so a non-empty reply always ends with a newline.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    builder = new StringBuilder();


			while ((linha = reader.readLine()) != null) {
					builder.append(linha);
					builder.append("\n");
				}

				reader.close();
			    resposta = builder.toString(); //Armazena a resposta em uma String

	    } catch (IOException e1) {
				e1.printStackTrace();
		}

	    // The connection is closed before parsing; the whole reply is already in resposta.
	    conn.disconnect();


	   	// No reply means the upload was not confirmed.
	   	if (resposta == null || resposta.equalsIgnoreCase("")) {
	   		// Reached when reading failed or the server sent nothing.
	   		myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_resposta, new String[]{cComando}));
	   		myRet.setCodigo("-1");
	   		return myRet;
	   	}

	   	// Shows the raw reply to the user before it is parsed.
	   	Util.exibeMsg(resposta, 0);


		//1.1 transformar o retorno da funcao,transforma o texto em um objeto jsonObj
		JSONObject myJson = desSerializaJson(resposta);

		if(myJson==null){
			myRet.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_json,new String[]{cComando})+" "+Act_Main.traduz(R.string.lb_aviso_comunicacao_verifique_conexao));
			myRet.setCodigo("-1");
			return myRet;
		}

		//1.2 precisa analisar se houve sucesso no servidor, atraves da analise do conteudo do .codigo_retorno do JSON
		try{

			// Same key order as in enviaComandoPOST, but here a JSONException is only printed, not
			// written to the database log.
			myRet.setMsg(myJson.getString("descricao"));					// se houver qualquer erro, insere no retorno, a descrição do Json
			myRet.setCodigo(myJson.getString("codigo_retorno"));		    // insere no retorno o cod retornado pelo json (zero = ok , <> 0 erro)
			myRet.setContrato(myJson.getString("sw006_id"));

		}catch(JSONException e){

			e.printStackTrace();

		}

		return myRet;

	}

	//fazendo o donwload da imagem
	public String downloadFigura(String adress, String cNomeFig)
	{

		// Returns the local path of the saved image, or "" on any failure.
		URL url;
		try {

			url = new URL(adress);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}

		URLConnection conn=null;
		try {
			conn = url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Cache-Control", "no-cache");

		InputStream is = null;

		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		if(is ==null || is.toString().equals("")){
			return "";
		}

		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		BufferedInputStream bis = null;

		 bis = new BufferedInputStream(in);
		 String cNome=null;
		 File diretorio = null;
		 String dirTemp=null;

		 //sem extensao no nome, usa os 3 ultimos caracteres do endereco
		 if( cNomeFig.contains(".")==false)
			 cNome = cNomeFig+ "."+adress.substring(adress.length()-3, adress.length());
		 else
			 cNome = cNomeFig;

		 	// cNome takes the last three characters of the address when the given name has no dot,
		 	// so "foto" with an address ending in "img.png" becomes "foto.png". The temporary
		 	// directory is created if it is missing.
		 	diretorio = Util.retornaDiretorioTemporario(ctx.getApplicationContext());

		 	dirTemp = diretorio.toString();
			File file = new File(dirTemp);
			String fullStringPathFileName = "";

			file.mkdirs();
			fullStringPathFileName=dirTemp + "/" +  cNome;

			File newFile = new File(fullStringPathFileName);

			// Any earlier file with the same name is replaced.
			if(newFile.exists()) newFile.delete();

			try {
				newFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return "";
			}

			FileOutputStream myEscrita = null;

			try {
				myEscrita = new FileOutputStream(newFile);
			} catch (IOException e1) {
				e1.printStackTrace();
				return "";
			}

			try {
				int b;
				// Copies byte by byte through a buffered stream. The path is returned only after a
				// flush and close.
				while((b = bis.read()) != -1)
					myEscrita.write(b);

				myEscrita.flush();
				myEscrita.close();
				return fullStringPathFileName;
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}


	}

	/**
	 * Returns true only when the active network is Wi-Fi or mobile and connected. Other network
	 * types, no active network or a null manager all give false.
	 */
	public boolean existeConexaoInternet() {

        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager != null){

            NetworkInfo infoNetwork = connManager.getActiveNetworkInfo();
            if (infoNetwork == null) {
				return false;
			}
            
            int netType = infoNetwork.getType();
    		if (netType == ConnectivityManager.TYPE_WIFI ||
				 netType ==	ConnectivityManager.TYPE_MOBILE	) {
	            return infoNetwork.isConnected();
			}
        }
        
		return false;
	}

	public void verificaAvisoConexaoInternet() {
		// Only warns the user; nothing is blocked.
		if(!existeConexaoInternet())
			Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_sem_internet_conexao),true, ctx);
	}

}
