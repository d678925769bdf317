/*
 * Mutable holder for a locality of a survey, made of a numeric id, the code of its survey, its own
 * code and a description. Fields start at 0 and empty strings, so getters return null only after a
 * setter was given null.
 */
package com.valtatec.siapdroid_obj;

/**
 * Classe que modela uma localidade de uma pesquisa
 */

public class Obj_Localidade {
	private int id = 0;
	private String pesquisa_cod = "";
	private String codigo = "";
	private String descricao = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPesquisa_cod() {
		return pesquisa_cod;
	}

	public void setPesquisa_cod(String pesquisa_cod) {
		this.pesquisa_cod = pesquisa_cod;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
