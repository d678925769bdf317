package com.valtatec.siapdroid_obj;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que modela uma resposta
 * 
 * 
 */

public class Obj_Resposta {
	private int id = 0;
	private String codigo = "";
	private String descricao = "";
	private String numero = "";

	// outras info
	private String pesquisa_cod = "";
	private String pergunta_cod = "";
	private String tipo = "";
	private String cod_pergunta_pulo = "";

	// acessoras
	private boolean resp_selecionada = false;
	private String resp_aberta_digitada = "";

	// controles de filtro
	private String filtro_resposta_codigo = ""; // filtro :: resposta que faz o
												// lance

	private String filtro_operador = ""; // filtro :: operador que faz o lance

	// filtros
	private String grupo_resposta_codigo = ""; // grupo :: resposta eh agrupada
												// por esta.

	// se houver cota para esta resposta...
	private int apuracao = 0; // controle
	private int cota = 0; // o maximo que pode ser selecionado
	// Opcoes abertas informadas pelo usuario para esta resposta
	private List<String> lista_opcao_abertas = null;


	//Tipos de resposta
	public final static String TP_RESP_FECHADA        = "FECHADA";
	public final static String TP_RESP_ABERTA         = "ABERTA";
	public final static String TP_RESP_ABERTA_TEXTO   = "ABERTA_TEXTO";
	
	public final static String TP_RESP_ABERTA_TEXTO_LONGO   = "ABERTA_TEXTO_LONGO";
	
	public final static String TP_RESP_ABERTA_DATA    = "ABERTA_DATA";
	public final static String TP_RESP_ABERTA_FAIXA   = "ABERTA_FAIXA";
	public final static String TP_RESP_ABERTA_NUMERICO= "ABERTA_NUMERICO";

	public final static String TP_RESP_BARCODE= "BARCODE";
	
	
	public Obj_Resposta() {
		
		// The list starts empty, so lookups and additions work before anything is added.
		this.lista_opcao_abertas_Limpa();
		
	}

	//para validar dados
	public String validaResposta(boolean obrigatorio) {

		// Returns "" when the answer is valid. If both checks fail, the typed-text message
		// replaces the required message, so only one message is returned.
		String resultado = "";
		
		if (obrigatorio && !this.isResp_selecionada()) {
			resultado = Act_Main.traduz(R.string.lb_respostas_obrigatorio);
		}

		// The type comparison ignores case. Every type except FECHADA, BARCODE included, needs
		// typed text once selected.
		if (this.isResp_selecionada() && !this.getTipo().equalsIgnoreCase(Obj_Resposta.TP_RESP_FECHADA)) {
			
			if (this.getResp_aberta_digitada().equals("")) {
				resultado = Act_Main.traduz(R.string.lb_respostas_digite_uma, new String[]{this.getDescricao()});
			}
			
		}

		return resultado;

	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getNumero() {
		return numero;
	}
	
	/**
	 * For example, numero "3" and descricao "Sim" give "R3 - Sim".
	 */
	public String getNumeroETitulo() {
		return "R"+this.getNumero().toString()+" - "+this.getDescricao();
		
	}
	
	

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getPesquisa_cod() {
		return pesquisa_cod;
	}

	public void setPesquisa_cod(String pesquisa_cod) {
		this.pesquisa_cod = pesquisa_cod;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getCod_pergunta_pulo() {
		return cod_pergunta_pulo;
	}

	public void setCod_pergunta_pulo(String cod_pergunta_pulo) {
		this.cod_pergunta_pulo = cod_pergunta_pulo;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getPergunta_cod() {
		return pergunta_cod;
	}

	public void setPergunta_cod(String pergunta_cod) {
		this.pergunta_cod = pergunta_cod;
	}

	public boolean isResp_selecionada() {
		return resp_selecionada;
	}

	public void setResp_selecionada(boolean resp_selecionada) {
		this.resp_selecionada = resp_selecionada;
	}

	/**
	 * Este metodo incrementa ou decrementa a propriedade "apuracao" conforme a resposta
	 * esteja selecionada, somente quando houver cota
	 */
	public void gerenciaApuracao() {

		// A cota of 0 means no quota, so nothing is counted. Call this once per selection change:
		// repeated calls while selected keep adding 1, and reaching the cota is not checked here.
		if (this.getCota()==0)
			return;	
		
		// Deselecting never takes apuracao below zero: at 0 it stays 0.
		if (this.isResp_selecionada())
			this.setIncrementaApuracao(1);	
		else   //temos que ter cuidado q ela nao fique menor que zero
			if (this.getApuracao() > 0)
					this.setIncrementaApuracao(-1);
			
	}
	
	/**
	 * obtem a resposta digitada
	 */
	public String getResp_aberta_digitada() {
		return resp_aberta_digitada;
	}

	/**
	 * Remove barras invertidas e aspas do texto
	 * @param txt
	 * @return
	 */
	private static String clearEspecialChars(String txt){
		// Null becomes "", so the stored typed text is never null, which validaResposta relies on.
		if(txt==null){
			return "";
		}
		
		String r=txt;
		
		// The regex "\\\\" matches a single backslash. For example, O'Ne\il "x" becomes ONeil x.
		r=r.replaceAll("\\\\", "");
		r=r.replaceAll("\"", "");
		r=r.replaceAll("\'", "");
		
		return r;
	}
	
	/**
	 * guarda a resposta digitada
	 */
	public void setResp_aberta_digitada(String resp_aberta_digitada) {
		// The stored text never contains backslashes or quotes, so the value read back can differ
		// from what was passed in.
		this.resp_aberta_digitada = clearEspecialChars(resp_aberta_digitada);
	}

	public int getApuracao() {
		return apuracao;
	}

	public void setApuracao(int apuracao) {
		this.apuracao = apuracao;
	}

	public void setIncrementaApuracao(int val) {
		// Adds without bounds. Only gerenciaApuracao keeps the count at zero or above.
		this.apuracao += val;
	}

	public int getCota() {
		return cota;
	}

	public void setCota(int cota) {
		this.cota = cota;
	}

	/**
	 * Este método verifica internamente, se o item existe na lista
	 * (sem diferenciar maiusculas e minusculas)
	 * @param item
	 * @return
	 */
	public boolean lista_opcao_abertas_verificaSeExiste(String item) {
		
		boolean ret=false;
		
		// The comparison ignores case, and a null item never matches.
		for(int i=0; i<this.lista_opcao_abertas.size(); i++){
			
			if ( this.lista_opcao_abertas.get(i).equalsIgnoreCase(item) ){
				ret=true;
				break;
			}
		}
		
		return ret;
		
	}
	
	public void lista_opcao_abertas_Limpa(){
		lista_opcao_abertas=new  ArrayList<String>();
	}
	
	public  List<String> getListadeOpcao_abertas(){
		return lista_opcao_abertas;
	}
	
	
	public String[] getListadeOpcao_abertas_Strings(){
		
		if (lista_opcao_abertas==null)
			return null;
		
		// Returns a new array, so changing it does not alter the list. The list returned by
		// getListadeOpcao_abertas is the live one.
		String[] a=new String[lista_opcao_abertas.size()];
		
		for(int i=0; i<this.lista_opcao_abertas.size();i++)
			a[i]=this.lista_opcao_abertas.get(i);
		
		return a;
		
	}
	
	
	
	/**
	 * Guarda itens para a lista
	 * @param item
	 */
	public void lista_Opcao_abertas_Add(String item){
		// Duplicates are not rejected here. Check with lista_opcao_abertas_verificaSeExiste first
		// when they matter.
		this.lista_opcao_abertas.add(item);
	}
	
	
	public String getFiltro_resposta_codigo() {
		return filtro_resposta_codigo;
	}

	public void setFiltro_resposta_codigo(String filtro_resposta_codigo) {
		this.filtro_resposta_codigo = filtro_resposta_codigo;
	}

	public String getFiltro_operador() {
		return filtro_operador;
	}

	public void setFiltro_operador(String filtro_operador) {
		this.filtro_operador = filtro_operador;
	}
	
	public String getGrupo_resposta_codigo() {
		return grupo_resposta_codigo;
	}

	public void setGrupo_resposta_codigo(String grupo_resposta_codigo) {
		this.grupo_resposta_codigo = grupo_resposta_codigo;
	}
	

	/**
	 * Verifica se esta resposta esta agregada em grupo
	 * @return
	 */
	public boolean isAgregadanoGrupo(){
		
		boolean ret=false;
		
		// An empty group code means the answer is not grouped.
		if(!this.getGrupo_resposta_codigo().equals("")){
			ret=true;
		}
		
		return ret;
		
	}
	
}
