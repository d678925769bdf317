/*
 * Keeps the survey list read by Util_db_siap.carregaPesquisas, with indexAtual as a cursor into
 * it. getProxima and getAnterior move the cursor one step but stop at either end instead of
 * wrapping, and getPesqCodigo jumps it to a match. carrega must run before the other methods
 * except getQtd_Pesquisas, which reports 0 while the list is still null.
 */
package com.valtatec.siapdroid_obj;

import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.util.List;

public class Obj_Lista_Pesquisas {
	private List<Obj_Pesquisa> lista = null;
	private int indexAtual = 0;

	public void carrega(boolean somenteAtivas) {
		// Replaces the list and keeps indexAtual, pulled back to the last item of a shorter list.
		lista = Util_db_siap.carregaPesquisas(somenteAtivas);
		// With an empty result indexAtual becomes -1; getAtual and the stepping methods check the
		// size first and return null.
		if (indexAtual >= lista.size()) indexAtual = lista.size() - 1;
	}

	public Obj_Pesquisa getProxima() {
		if (lista.size() == 0) { return null;}
		if ( indexAtual + 1 < lista.size() ) {
			indexAtual = indexAtual + 1;
		}
		return lista.get (indexAtual);
	}

	public Obj_Pesquisa getAnterior() {
		if (lista.size() == 0) { return null;}
		if (indexAtual > 0) {indexAtual = indexAtual - 1;}
		return lista.get (indexAtual);
	}

	public Obj_Pesquisa getAtual() {
		if (lista.size() <= 0) {return null;}
		return lista.get (indexAtual);
	}

	/**
	 * Codes are compared ignoring case and the first match becomes current; with no match the
	 * cursor stays where it was.
	 */
	public Obj_Pesquisa getPesqCodigo(String codigo) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get (i).getCodigo().equalsIgnoreCase ( codigo )) {
				indexAtual = i;
				return lista.get (i);
			}
		}
		return null;
	}

	/**
	 * True as soon as any survey's current questionnaire status equals EM_ANDAMENTO, ignoring
	 * case.
	 */
	public boolean verificaSeHaPesquisaEmAndamento() {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get (i).getQuest_atual_status().equalsIgnoreCase ("EM_ANDAMENTO")) {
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

	public int getQtd_Pesquisas(){
		if (lista == null) {
			return 0;
		} else {
			return lista.size();
		}
	}

	public boolean isVazia() {
		return lista.size() == 0;
	}

	public String[] getListaDescricoes() {
		String[] lista_txt = new String[lista.size()];
		for (int i = 0 ; i<lista.size(); i++) {
			lista_txt[i] = lista.get(i).getDescricao();
		}

		return lista_txt;
	}

	/**
	 * Filled in list order like getListaDescricoes, so the same index in both arrays names the
	 * same survey.
	 */
	public String[] getListaIds() {
		String[] lista_txt = new String[lista.size()];
		for (int i = 0 ; i<lista.size(); i++) {
			lista_txt[i] = Integer.toString( lista.get(i).getId() );
		}

		return lista_txt;
	}
}
