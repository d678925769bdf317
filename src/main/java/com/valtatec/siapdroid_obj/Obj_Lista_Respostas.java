/*
 * Keeps one question's answer options, read from the database by question code and each linked
 * back to its parent question, with indexAtual as a cursor. The lookups by code, group code,
 * number or id move the cursor to the first match, while selection state lives on each answer and
 * is read by the counting, validating, jump and clearing methods. Obj_Lista_Perguntas sets the
 * index to -1 before walking the list with getProxima, so the first call yields item 0.
 */
package com.valtatec.siapdroid_obj;

import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.util.Collections;
import java.util.List;

public class Obj_Lista_Respostas {
	private List<Obj_Resposta_View> lista = null;
	private int indexAtual = 0;

	public void carrega(String pergunta_codigo,  Obj_Pergunta_View  objPerguntaPai) {
		lista = Util_db_siap.carregaRespostas(pergunta_codigo);
		for (int i = 0; i < lista.size(); i++) { //adequacao p/ poder chamar objPeregunta a partir de um respostas
			lista.get(i).setPergunta(objPerguntaPai); 
		}
	}

	/**
	 * Steps forward and then returns, but sticks at the last item; with 3 answers and index -1,
	 * three calls return items 0, 1 and 2, and a fourth returns item 2 again.
	 */
	public Obj_Resposta_View getProxima() {
		if (lista.size() == 0) {return null;}
		if ( (indexAtual + 1) < lista.size() ) {
			indexAtual = indexAtual + 1;
		}
		return lista.get (indexAtual);
	}

	public Obj_Resposta_View getAnterior() {
		if (lista.size() == 0) {return null;}
		if (indexAtual > 0) {indexAtual = indexAtual - 1;}
		return lista.get (indexAtual);
	}

	public Obj_Resposta_View getAtual() {
		if (lista.size() <= 0) {return null;}
		return lista.get (indexAtual);
	}

	public Obj_Resposta_View getRespPeloCodigo( String codigo ) {
		for ( int i = 0; i < lista.size(); i++ ) {
			if ( lista.get ( i ).getCodigo().equalsIgnoreCase ( codigo )) {
				indexAtual = i;
				return lista.get ( i );
			}
		}
		return null;
	}
	
	public Obj_Resposta_View getRespPeloGrupoRespostaCodigo( String Grupocodigo ) {
		for ( int i = 0; i < lista.size(); i++ ) {
			if ( lista.get ( i ).getGrupo_resposta_codigo().equalsIgnoreCase ( Grupocodigo )) {
				indexAtual = i;
				return lista.get ( i );
			}
		}
		return null;
	}

	public Obj_Resposta_View getRespPeloNumero( String pNumero ) {
		for ( int i = 0; i < lista.size(); i++ ) {
			if ( lista.get ( i ).getNumero().equalsIgnoreCase ( pNumero )) {
				indexAtual = i;
				return lista.get ( i );
			}
		}
		return null;
	}
	
	public Obj_Resposta_View getRespPeloId( int id_resposta ) {
		for ( int i = 0; i < lista.size(); i++ ) {
			if ( lista.get ( i ).getId() == id_resposta) {
				indexAtual = i;
				return lista.get ( i );
			}
		}
		return null;
	}

	public int getQtd_Respostas_Selecionadas() {
		int contadorSelecionadas = 0;

		for (int i = 0; i < lista.size(); i++) {
			if ( lista.get (i).isResp_selecionada() ) {
				contadorSelecionadas = contadorSelecionadas + 1; 
			}
		}
		return contadorSelecionadas;
	}

	/**
	 * Unlike the lookups, this compares codes case-sensitively and leaves the cursor alone.
	 */
	public boolean verificaSeRespostaFoiRespondida( String rCodigo ) {
		for (int i = 0; i < lista.size(); i++) {
			if ( lista.get(i).getCodigo().equals(rCodigo) ) {
				if ( lista.get(i).isResp_selecionada() ) {
					return true;
				}
			}
			
		}
		return false;
	}

	/**
	 * Shuffles in place without resetting indexAtual, which then points to whatever answer landed
	 * at that position.
	 */
	public void reordenar() {
		Collections.shuffle(lista);
	}

	/**
	 * Returns the first non-empty message in list order; an empty list or all answers passing
	 * gives "".
	 */
	public String valida_Respostas_Selecionadas ( boolean bExigeResp ) {
		String sMensagem = "";
		for ( int i = 0; i < lista.size(); i++ ) {

			sMensagem =  lista.get (i).validaResposta( bExigeResp ) ;
			if ( sMensagem.equalsIgnoreCase("") == false ) {
				return sMensagem;
			}
		}
		return sMensagem;
	}
	
	public void desmarcaTodasRespostas () {
		for ( int i = 0; i < lista.size(); i++ ) {
			 lista.get (i).setResp_selecionada(false);
		}
	}
	
	/**
	 * Stops at the first answer whose quota check fails; an empty list passes.
	 */
	public boolean valida_Respostas_Selecionadas_Cotas () {
		for ( int i = 0; i < lista.size(); i++ ) {

			if (  lista.get (i).validaRespostaCota() == false ) {return false;}
		}
		return true;
	}
	
	/**
	 * The last selected answer with a non-blank jump wins: selected answers jumping to P5 then P9,
	 * in list order, return P9.
	 */
	public String getPuloSequencia() {
		String prox_cod_pergunta = "";
		for ( int i = 0; i < lista.size(); i++ ) {
			if ( lista.get (i).isResp_selecionada() ) {
				    //verifica se tem pulos
					String p = lista.get (i).getCod_pergunta_pulo().trim(); 
					if (p.equalsIgnoreCase("") == false) {
						//prevalece o ultimo pulo encontrado entre as respostas selecionadas
						prox_cod_pergunta = p;
					}
			}
		}
		return prox_cod_pergunta;
	}

	/**
	 * Gives the first selected answer in list order, not the one under the cursor, and null when
	 * none is selected.
	 */
	public Obj_Resposta_View getRespostaAtual() {
		for ( int i = 0; i <lista.size(); i++ ) {
			if ( lista.get (i).isResp_selecionada() ) {
				return  lista.get (i);
			}
		}
		return null;
	}

	/**
	 * Clears selection and typed text but keeps indexAtual.
	 */
	public void limpaDados() {
		for ( int i = 0; i < lista.size(); i++ ) {
			lista.get(i).setResp_selecionada(false);
			lista.get(i).setResp_aberta_digitada("");
		}
	}

	//METODO UTILIZADO QUANDO SE TEM UMA RESPOSTA UNICA POSSIVEL
	public void setaPrimeiraComoSelecionada() {

		// Needs at least one loaded answer; only item 0 is marked and the rest keep their state.
		Obj_Resposta_View objRespUnica = lista.get(0);
		objRespUnica.setResp_selecionada(true);
	}

	public int getIndexAtual() {
		return indexAtual;
	}

	public void setIndexAtual(int iIndexAtual) {
		indexAtual = iIndexAtual;
	}

	/**
	 * Reports 0 before carrega has run.
	 */
	public int getQtd_Respostas(){
		if (lista == null) {
			return 0;
		} else {		
			return lista.size();
		}
	}
	
	public Obj_Resposta_View get (int indice) {
		return lista.get (indice);
	}

}
