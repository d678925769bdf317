package com.valtatec.siapdroid_obj;

import android.database.Cursor;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.util.List;
import java.util.Random;

/**
 * Ordered list of question views with a cursor (indexAtual). lista stays null until carrega runs,
 * and most methods assume it has been loaded.
 */
public class Obj_Lista_Perguntas {
	
	private List<Obj_Pergunta_View> lista = null;
	
	private int indexAtual = 0;
	
	private Obj_Pesquisa objPesquisa;
	
	private Obj_Pergunta objPerguntaAgregadora; //utilizada p/ saber a agregadora de um grupo de perguntas, nao armazena todas, armazena apenas a agregadora, as demais ficam dentro da lista de l_perg
	
	//-----------------------------------------------
	//construtor da classe
	//-----------------------------------------------	
	public Obj_Lista_Perguntas( Obj_Pesquisa objPesquisa,  Obj_Pergunta objPerguntaAgregadora ) {		
		super();	
		this.objPesquisa = objPesquisa;
		this.objPerguntaAgregadora = objPerguntaAgregadora;
	}	
	
	/**
	 * Opens the DB and replaces lista with the questions of objPesquisa under
	 * objPerguntaAgregadora. With the flag set, it also loads each question's answers and decides
	 * the single-answer dialog.
	 */
	public void carrega( boolean carrega_todas_respostas ) {		
		Util_db.abreDB(true);
		lista = Util_db_siap.carregaPerguntas( objPesquisa, objPerguntaAgregadora );
		
		//Agora pega todas respostas de cada pergunta
		if (carrega_todas_respostas) {
			for (int i = 0; i < lista.size(); i++) {
				Obj_Pergunta_View objPerguntaAtual = lista.get(i);		
				
				// A fresh answer list replaces any existing one, so earlier selections on these
				// questions are dropped.
				objPerguntaAtual.setLista_respostas(new Obj_Lista_Respostas());		
				objPerguntaAtual.getLista_respostas().carrega( objPerguntaAtual.getCodigo(), objPerguntaAtual );
				
				// Must run after the answers are loaded, because it reads their count and the
				// first answer.
				gerenciaSeExibeDialogComApenasUmaResposta( objPerguntaAtual );			
			}
		}
		Util_db.fechaDB();		
	}
	
	/**
	 * Requires carrega first. Each aggregator gets its own nested list, loaded with answers; that
	 * nested carrega opens and closes the DB itself.
	 */
	public void carregaPerguntasAgregadas() {
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta_View objPerguntaAtual = lista.get(i);
			if (objPerguntaAtual.isAgregadoradeGrupo()) {
				objPerguntaAtual.setLista_perguntas_do_grupo(new Obj_Lista_Perguntas(objPerguntaAtual.getObjPesquisa(), objPerguntaAtual));
				objPerguntaAtual.getLista_perguntas_do_grupo().carrega( true );
			}
		}
	}
	
	/**
	 * Acts only when the question has exactly one answer. With the answer cursor at 0 and size 1,
	 * getProxima stays at index 0 and returns that only answer.
	 */
	public void gerenciaSeExibeDialogComApenasUmaResposta( Obj_Pergunta objPerguntaAtual ) {
		if (objPerguntaAtual.getLista_respostas().getQtd_Respostas() == 1) {
			if( !objPesquisa.getOrigem().equalsIgnoreCase("WEB")) {
				return; //apenas pesquisas de origem WEB exibem aviso/dialog p/ respostas unicas
			}
			
			if (objPerguntaAtual.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ESCALA") || objPerguntaAtual.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ORDEM")) {
				return; //caso as opcoes unicas sejam opcoes multipla dimensoes ou opcoes multipla ordem, sera normalmente apresentado
			}
			
			Obj_Resposta objRespAtual = objPerguntaAtual.getLista_respostas().getProxima();
			if (objPerguntaAtual.getTipo().equalsIgnoreCase("ESCALA_NUMERICO") || objRespAtual.getTipo().contains("ABERTA") || objRespAtual.getTipo().contains("BARCODE")) {
				//para escala numerica, respostas abertas e barcode, a pergunta apenas sera apersentada se for a primeira coleta
				objPerguntaAtual.setexibeDialogComApenasUmaRepostaCadastrada(true);
			}
		}
	}
	
	public void carregaCotas(String cod_localidade, boolean carregaResp ) {		
		Util_db.abreDB(true);	
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta_View objPerguntaAtual = lista.get(i);	
			
			// Rewinding to -1 makes the first getProxima land on index 0. With 3 answers the calls
			// visit 0, 1, 2; starting from 0 they would visit 1, 2, 2 and never reset the first
			// one.
			objPerguntaAtual.getLista_respostas().setIndexAtual(-1);  //Obrigatorio
			for(int j = 0; j < objPerguntaAtual.getLista_respostas().getQtd_Respostas(); j++) {
				Obj_Resposta_View objRespostaAtual = objPerguntaAtual.getLista_respostas().getProxima();
				if (objRespostaAtual != null) {
					objRespostaAtual.setCota(0);
				}				
			}	
			
			if (carregaResp) {	
				//Agora pega todas respostas de cada pergunta
				Util_db_siap.carregaCotasNasRespostas( objPerguntaAtual, cod_localidade);
			}
		}
		Util_db.fechaDB();	
	}
	
	public void carregaApuracao(String cod_localidade, boolean carregaResp ) {		
		Util_db.abreDB(true);	
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta_View objPerguntaAtual = lista.get(i);	
			
			// Same rewind as in carregaCotas, so every answer's apuracao is zeroed, including
			// index 0.
			objPerguntaAtual.getLista_respostas().setIndexAtual(-1);  //Obrigatorio
			for(int j = 0; j < objPerguntaAtual.getLista_respostas().getQtd_Respostas(); j++) {
				Obj_Resposta_View objRespostaAtual = objPerguntaAtual.getLista_respostas().getProxima();
				if (objRespostaAtual != null) {
					objRespostaAtual.setApuracao(0);
				}				
			}	
			
			if (carregaResp) {	
				//Agora pega todas respostas de cada pergunta
				Util_db_siap.carregaApuracaoNasRespostas( objPerguntaAtual, cod_localidade );
			}
		}
		Util_db.fechaDB();	
	}
	
	//carrega todos os movimento da atual entrevista, preenchendo a ArrayList de movimentos da pergunta
	public void carregaMovimentoEmAndamento( int ID_Quest_Atual ) {
		Cursor  cursor;			
		
		Util_db.abreDB(true);		

		cursor = Util_db_siap.consultaQuestionarioPeloNumero( objPesquisa.getCodigo(), ID_Quest_Atual );
		if (cursor == null) {Util_db.fechaDB(); return;}		
		if (cursor.moveToFirst()) {								
			do {
				String pergunta_codigo = cursor.getString (cursor.getColumnIndex("pergunta_codigo"));
				String pergunta_tipo   = cursor.getString (cursor.getColumnIndex("pergunta_tipo"));
				String resposta_codigo = cursor.getString (cursor.getColumnIndex("resposta_codigo"));					
				String txtAberta       = cursor.getString (cursor.getColumnIndex("resposta_aberta"));
				String data_hora_movto = cursor.getString (cursor.getColumnIndex("dt_movimento"));
				// Null open text becomes "", so the setters below never receive null.
				if (txtAberta == null ) {txtAberta = "";} 					
				
				long idDoMovimento = cursor.getLong(cursor.getColumnIndex("id"));
				int coleta_sequencia = cursor.getInt(cursor.getColumnIndex("coleta_sequencia"));
				
				Obj_Pergunta_View objPerguntaAtual;
			        
				//se for da pergunta especial de localidade, indicar diretamente no objeto de pesquisa
				//(que esta armazenado em: Act_Main.myEntrevista.getPesq_Atual)
				if (pergunta_tipo.equalsIgnoreCase(Util_db_siap.TPMOV_LOCALIDADE)) {					
					// Location rows belong to the survey, not to a question in this list, so the
					// rest of the loop is skipped.
					Act_Main.myEntrevista.getPesq_Atual().setQuest_atual_localidade_movId(idDoMovimento);
					continue;
				}
				//prossegue qdo nao for a pergunta especial de localidade...
		 
				//procura p/ referenciar a pergunta a q se refere o movimento desta iteracao:
				objPerguntaAtual = getPergPeloCodigo(pergunta_codigo, coleta_sequencia, false);
				if (objPerguntaAtual == null) {
					// Falls back to the grouped questions, matched by code only; collection
					// sequence is ignored there.
					objPerguntaAtual = getPergPeloCodigo_ListasGrupadas(pergunta_codigo);
				}
				// A row of a question that is in neither list is skipped.
				if (objPerguntaAtual == null) continue;
 
				objPerguntaAtual.getListadeMovimentos().add( idDoMovimento );
 
				//p/ questionarios de origem DESKTOP, perguntas de texto, escala e barcode recebem o conteudo da resposta aberta
				if (objPerguntaAtual.isTextoDesktop()) {
					objPerguntaAtual.setPerg_atual_texto(txtAberta);						
				}
	
		        if (objPerguntaAtual.getTipo().contains("GPS")) {			        	
		        	objPerguntaAtual.setPerg_atual_texto(txtAberta);						
				}
		        
		        if (objPerguntaAtual.getTipo().contains("MEDIA")) {	
		        	objPerguntaAtual.setPerg_atual_texto(txtAberta);
				}
		            
		        objPerguntaAtual.setPerg_data_hora_movimento( data_hora_movto );	
				 			         
				//procura dentro do obj de cada pergunta qual a resposta a ser selecionada (marcada c/ true)
				Obj_Resposta objRespAtual = objPerguntaAtual.getLista_respostas().getRespPeloCodigo( resposta_codigo );
					
				if (objRespAtual != null) {
					objRespAtual.setResp_selecionada(true);
					objRespAtual.setResp_aberta_digitada(txtAberta);
				}
			} while (cursor.moveToNext());	        										
		}
		cursor.close();
		Util_db.fechaDB();	
	}
	
	public Obj_Pergunta_View getAtual() {
		// Returns null on an empty list; indexAtual itself is not range-checked.
		if (lista.size() <= 0) {return null;}
		return lista.get (indexAtual);
	}
	
	/**
	 * At the last question it returns the current one without moving. Releases the current
	 * question's views even when the cursor does not move.
	 */
	public Obj_Pergunta_View getProxima(boolean considerarColetaMultipla) {
		if (lista.size() == 0) { return null;}
				
		if ( (indexAtual + 1) >= lista.size()) { return  lista.get (indexAtual);} //no ultimo nao carrega proximo
		
		int tmpIndice = 0;
		
		String codigoPerg = getAtual().getCodigo();
		int coleta_atual_seq   = getAtual().getColeta_sequencia();
		
		//begin: libera os textviews das views da pergunta atual 
		getAtual().liberadaViewsPergunta();		
		//end: libera os textviews das views da pergunta atual 		
		
		//begin: aki trata a necessidade de apresentar multicoleta ate q a coleta de uma determinada pergunta seja comlpetada: 	       	
    	if (lista.get(indexAtual + 1).getColeta_maxima() > 1 && considerarColetaMultipla == true) {
    		// Skips every following entry with the same code (case-insensitive). Codes [A, A, A,
    		// B] at index 0 jump to B at index 3. For [X, A, A] at index 1 no other code follows,
    		// so the cursor stays at 1.
    		tmpIndice = (indexAtual + 1);
    		boolean sairdofor = false;
    		for (int i = (indexAtual + 1); i < lista.size(); i++) {
    			if (!lista.get(i).getCodigo().equalsIgnoreCase ( getAtual().getCodigo() ) ) {
    			   tmpIndice = i;
    			   sairdofor = true;
    			}
    			if (sairdofor == true) { break; }
    		}
    		    		
    		if (lista.get(tmpIndice).getCodigo().equalsIgnoreCase(codigoPerg) ) {    			
	    		tmpIndice = indexAtual;    		
    		}
    	} else {
    		//OBS: este eh o comportamento p/ pesquisas nao multicoleta ou, mesmo que multicoleta, fluxo automatico
    		tmpIndice = (indexAtual + 1);
    	}
   	 //end: aki trata a necessidade de apresentar multicoleta ate q a coleta de uma determinada pergunta seja comlpetada
    	
 	    //guarda na proxima pergunta qual foi a pergunta anterior (codigo e sequencia de coleta), usada ao voltar
	     if (indexAtual != tmpIndice) {	    	    	
		    	// The back-link is written only when the cursor actually moves; getAnterior
		    	// follows it.
		    	lista.get (tmpIndice).setCodigo_perg_anterior(codigoPerg);
		    	lista.get (tmpIndice).setColeta_sequencia_perg_anterior(coleta_atual_seq);
	     }
	     indexAtual = tmpIndice;
	     
	     return lista.get (tmpIndice);
	}
	
	//verifica se a proxima pergunta ja foi respondida, sem avancar o indice atual
	public boolean verificaSeProximaJaFoiRespondida() {
		if (lista.size() == 0) { return false;}				
		int tmpIndice = (indexAtual + 1);
		if ( tmpIndice >= lista.size()) { return false; } //ultimo das perguntas: nao ha proxima
		
    	// Zero answers means an open question, which counts as answered when its text is
    	// non-empty. Otherwise it counts as answered when any answer is selected.
    	if (lista.get(indexAtual + 1).getLista_respostas().getQtd_Respostas() == 0) {
    		//eh aberta
    		return !lista.get(indexAtual + 1).getPerg_atual_texto().equalsIgnoreCase("");
    		
    	} else {
    		//Eh de escolha:
    		if ( (lista.get (tmpIndice).getLista_respostas().getQtd_Respostas_Selecionadas() > 0) ) {
    			return true;
    		}
    	}    	
    	return false;
	}
	
	//verifica, nas respostas de todas as perguntas da lista, se a resposta com o codigo informado foi selecionada
	public boolean verificaSeRespostaFoiRespondidaNaEntrevistaAtual(String rCodigo) {
		if (lista.size() == 0) { return false;}				
		//Eh de escolha:
		for ( int i = 0; i <lista.size(); i++) {
			if (lista.get(i).getLista_respostas().getQtd_Respostas() > 0) {
				if ( (lista.get(i).getLista_respostas().verificaSeRespostaFoiRespondida(rCodigo)) ) {
					return true;
				}
			} 
		}
		return false;
	}
	
	/**
	 * Matches code (case-insensitive) and collection sequence. An empty code jumps to the first
	 * question. With no match it returns null and leaves indexAtual unchanged.
	 */
	public Obj_Pergunta_View getPergPeloCodigo(String codigo, int coleta_sequencia, boolean setarAnterior) {
		if (codigo.equalsIgnoreCase("")) {
			indexAtual = 0;
			return lista.get (0);
		}
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get (i).getCodigo().equalsIgnoreCase ( codigo ) && lista.get(i).getColeta_sequencia() == coleta_sequencia) {
				
				//begin: libera os textviews das views da pergunta atual 
				getAtual().liberadaViewsPergunta();		
				//end: libera os textviews das views da pergunta atual 
								
				String codigoPerg = getAtual().getCodigo();
				int coleta_atual_seq   = getAtual().getColeta_sequencia();
				
				indexAtual = i;			
				if (setarAnterior) {
					lista.get (i).setCodigo_perg_anterior(codigoPerg);
					lista.get (indexAtual).setColeta_sequencia_perg_anterior(coleta_atual_seq);
				}
				return lista.get (i);
			}
		}
		return null;
	}	
	
	//Estas formas de busca servem quando o fluxo nao eh via sequencia 
	public Obj_Pergunta_View getPergPeloCodigo(String codigo, boolean setarAnterior) {	
		// Fixes the collection sequence at 1.
		return getPergPeloCodigo(codigo, 1, setarAnterior);
	}	
	
	//este metodo faz a opcao de, se a pergunta estiver agrupada no objeto da Obj_Lista_Perguntas, tbm pesquisar nos seus itens internos
	public Obj_Pergunta_View getPergPeloCodigo_ListasGrupadas(String codigo) {				
		for (int i = 0; i < lista.size(); i++) {
			 Obj_Pergunta objPerguntaAtual = lista.get (i);
			 if (objPerguntaAtual.isAgregadoradeGrupo()) {
				 for (int j = 0; j < objPerguntaAtual.getLista_perguntas_do_grupo().getQtd_Perguntas(); j++) {
					 Obj_Pergunta_View view_objPerguntaAtual = objPerguntaAtual.getLista_perguntas_do_grupo().get (j);
					if (view_objPerguntaAtual.getCodigo().equalsIgnoreCase(codigo)) {
						return view_objPerguntaAtual;
					}
				 }
			 }
		}
		return null;
	}	
	
	public Obj_Pergunta_View getAnterior() {
		if (lista.size() == 0) { return null;}	
		// Passes false so going back does not overwrite the previous question's own back-link.
		return getPergPeloCodigo( getAtual().getCodigo_perg_anterior(), getAtual().getColeta_sequencia_perg_anterior(), false );
	}
	
	/**
	 * Clears text, movements and answer selections for every question and its grouped questions,
	 * then reapplies the preselection of single answers.
	 */
	public void limpaDados() {
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta_View view_objPerguntaAtual = lista.get (i);
			view_objPerguntaAtual.setPerg_atual_texto("");
			view_objPerguntaAtual.lista_movimentos_Limpa();
			view_objPerguntaAtual.getLista_respostas().limpaDados();
			
			//begin: limpeza das perguntas agrupadas dentro da lista de l_perg
			if (view_objPerguntaAtual.getLista_perguntas_do_grupo() != null) {
				for (int j = 0; j < view_objPerguntaAtual.getLista_perguntas_do_grupo().getQtd_Perguntas(); j++) {
					Obj_Pergunta_View objPergAtualRec = view_objPerguntaAtual.getLista_perguntas_do_grupo().get (j);
					objPergAtualRec.setPerg_atual_texto("");
					objPergAtualRec.lista_movimentos_Limpa();
					objPergAtualRec.getLista_respostas().limpaDados();
				}
			}
			//end: limpeza das perguntas agrupadas dentro da lista de l_perg
			
			view_objPerguntaAtual.setPerg_atual_texto("");
			view_objPerguntaAtual.lista_movimentos_Limpa();
			view_objPerguntaAtual.getLista_respostas().limpaDados();	
			
			// Must come after the clearing; otherwise limpaDados on the answers would undo this
			// selection. Only sequence-1 questions are preselected.
			if ( view_objPerguntaAtual.isexibeDialogComApenasUmaRepostaCadastrada() && view_objPerguntaAtual.getColeta_sequencia() == 1) {
				view_objPerguntaAtual.getLista_respostas().setaPrimeiraComoSelecionada();
			}
			
		}
	}
	
	//Indica se a pesquisa tem alguma resposta (nova e armazenada eu pesquisa em andamento)
	public boolean temMovimentos() {
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta_View view_objPerguntaAtual = lista.get (i);
			if (view_objPerguntaAtual.getListadeMovimentos().size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	public int getIndexAtual() {
		return indexAtual;
	}
	
	public void setIndexAtual(int iIndexAtual) {
		this.indexAtual = iIndexAtual;
	}
	
	public int getQtd_Perguntas(){
		if (lista == null) {
			return 0;
		} else {		
			return lista.size();
		}
	}
	
	public boolean isUltima() {
		return (indexAtual + 1) == lista.size();
	}
	
	public boolean isPrimeira() {
		return indexAtual == 0;
	}
	
	//Utilizado quando se inicia uma pesquisa
	public void first () {
		indexAtual = 0;
	}

	public boolean isVazia() {
		return lista.size() == 0;
	}

	public Obj_Pesquisa getObjPesquisa() {
		return objPesquisa;
	}

	public void setObjPesquisa(Obj_Pesquisa objPesquisa) {
		this.objPesquisa = objPesquisa;
	}
	
	/**
	 * Returns "" when a question was marked AUDIO_SORTEADA, or an error message otherwise.
	 * Requires a non-empty list, because Random.nextInt(0) throws IllegalArgumentException.
	 */
	public String sorteiaPerguntaGravacaoAudio() {
		boolean pergQualificElegivel = false;
		
		//inicialmente limpa qualquer sorteio que acaso tenha ficado apra trs para novamente sortear:
		for (int i = 0; i < lista.size(); i++) {
			Obj_Pergunta objPergAtual = lista.get(i);
			// Previous draws are reset to "N" first, so at most one question is marked afterwards.
			if (objPergAtual.getGrava_audio().equalsIgnoreCase("AUDIO_SORTEADA")	) { objPergAtual.setGrava_audio("N");}
		}
		
		int contadorLoopLeituraSorteio = 0;
		while (pergQualificElegivel == false) {		 	
		 	// 50 counted draws at most. Draws can repeat, so an eligible question may still go
		 	// unpicked.
		 	if (contadorLoopLeituraSorteio >= 50) {break;} 
		 
			//sorteia um indice da lista das questoes
			Random r = new Random();
			int indiceItem = r.nextInt(lista.size());
			Obj_Pergunta_View objPerg = lista.get ( indiceItem );
			if (objPerg == null) {
				// Null entries are drawn again without counting toward the 50.
				continue;
			} 
			contadorLoopLeituraSorteio = contadorLoopLeituraSorteio + 1;
			
			//pergunta do tipo audio tambem nao podem ser sorteada
			if (objPerg.verificaSeGravaAudioPerguntaPredefinida()) {
				continue; //isto ira forcar uma repeticao caso uma pergunta de audio seja sorteada
			}
			
			if ( objPerg.getTipo().contains("MEDIA")	) {
				continue; //isto ira forcar nao ter como resultado uma questao com esse status;
			}
			
			if ( objPerg.getTipo().equalsIgnoreCase("GPS")	) {
				continue; //isto ira forcar nao ter como resultado uma questao com esse status;
			}
			
			if ( objPerg.getTipo().equalsIgnoreCase("INFO")	) {
				continue; //isto ira forcar nao ter como resultado uma questao com esse status;
			}

			objPerg.setGrava_audio("AUDIO_SORTEADA");
			pergQualificElegivel = true;
		}
		if (pergQualificElegivel) {
			return "";
		} else {
			return "Houve Erro ao tentar sortear uma pergunta para Grava\u00e7\u00e3o de \u00c1udio ";
		}
	}
	
	public Obj_Pergunta_View get(int indice){
		return lista.get (indice);
	}
	
}
