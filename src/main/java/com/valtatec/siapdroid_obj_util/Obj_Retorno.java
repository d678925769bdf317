/*
 * Carries the outcome of an operation: a result code, a message, two record counts and a contract
 * string, each with a getter and a setter.
 */
package com.valtatec.siapdroid_obj_util;

public class Obj_Retorno {
	
	/**
	 * "0" is the success code: Util.exibeMsgRetorno shows msg in an error dialog for any other
	 * value, compared ignoring case.
	 */
	private String codigo ="0";
	private String msg = "";
	private int registrosBD = 0;
	private int registrosReal = 0;
	private String contrato = "";
	private boolean envia_multimidia = false;
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getRegistrosBD() {
		return registrosBD;
	}
	public void setRegistrosBD(int registrosBD) {
		this.registrosBD = registrosBD;
	}
	public int getRegistrosReal() {
		return registrosReal;
	}
	public void setRegistrosReal(int registrosReal) {
		this.registrosReal = registrosReal;
	}
	public String getContrato() {
		return contrato;
	}
	public void setContrato(String contrato) {
		this.contrato = contrato;
	}

}
