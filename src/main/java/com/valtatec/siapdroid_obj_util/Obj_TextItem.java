/*
 * Adapters render an item through toString, so selection code reads the chosen value back with
 * getItem; either field may be null.
 */
package com.valtatec.siapdroid_obj_util;

/**
 * Item de combo: o texto exibido pelo ArrayAdapter (toString) e o valor associado (getItem).
 */
public class Obj_TextItem {
	private String texto;
	private Object item;

	public Obj_TextItem(String texto, Object item) {
		this.texto = texto;
		this.item = item;
	}

	public Object getItem() {
		return item;
	}

	@Override
	public String toString() {
		return texto;
	}
}
