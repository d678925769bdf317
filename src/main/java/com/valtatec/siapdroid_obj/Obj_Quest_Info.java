/*
 * Holds the basic data of one interview row and works out a display status for it. The constructor
 * builds a survey list with carrega(false). inicializaQuestionario by code opens the database,
 * queries the row and passes the cursor to the cursor overload. That overload copies the columns
 * that are present, then derives Situacao from the enviado flag and from whether the linked survey
 * names this interview as its current one with status EM_ANDAMENTO. getSituacaoTraduzida maps that
 * status to a localized label, and toStringHtml dumps the non-null declared fields by reflection.
 */
package com.valtatec.siapdroid_obj;

import android.database.Cursor;
import android.text.Html;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

/**
 * 
 *         Definicao: Para a classe que carrega a listagem de questionarios (para
 *         enviar)
 */
public class Obj_Quest_Info {

	// questionario
	private String questionario_cod = "";
	private String pesquisa_cod = "";
	private int questionario_num = 0;
	/**
	 * Raw sent flag: only "0" and "1" set a status, and any other value leaves Situacao empty.
	 */
	private String Enviado = "";
	private String Situacao = "";
	//
	Obj_Pesquisa myPesq_doQuestionario = null;//referencia somente
	//
	// adicionais
	private Obj_Lista_Pesquisas listaPesqConsulta = null;

	//aqui será exibido somente os status da entrevista que podem ser exibidos para o entrevistador :)
	public final static String ENTREVISTA_ENVIADA        = "ENVIADA";
	/**
	 * These constants are the stored status values and also the keys that getSituacaoTraduzida
	 * compares with equals.
	 */
	public final static String ENTREVISTA_NAO_ENVIADA    = "NÃO ENVIADA";
	public final static String ENTREVISTA_EM_ANDAMENTO   = "EM ANDAMENTO";

	public Obj_Quest_Info() {

		
		// Built here because the cursor overload reads it in its survey lookup, and each new
		// instance builds its own list.
		listaPesqConsulta = new Obj_Lista_Pesquisas();
		listaPesqConsulta.carrega(false);

	}

	/**
	 * Obs.: a classe aqui representa as informações básicas de um Questionário,
	 * carregadas pelo codigo a partir do BD
	 * 
	 * @param cod_questionario
	 */
	public void inicializaQuestionario(String cod_questionario){
		
		this.setQuestionario_cod(cod_questionario);

		//consultando no BD
		Util_db.abreDB(true);
		// The database is opened before the query and closed on both the null-cursor path and the
		// success path.
		Cursor cursor = Util_db_siap.consultaQuestionarioPeloCodigo(this.getQuestionario_cod());
		
		// On a null cursor the object keeps only the code set above, no status is derived, and the
		// failure goes only to the log.
		if (cursor == null) {
			Util_db.fechaDB();
			Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA,
					"Error trying to get the interview on database !", false);
			return;
		}
		
		// Only the first row of the result is used.
		cursor.moveToFirst();
		this.inicializaQuestionario(cursor);
		cursor.close();
		Util_db.fechaDB();

		
	}	
		
	/**
	 * Carrega questionario que sera enviado
	 */
	public void inicializaQuestionario(Cursor cursor) {

		try{
			
			// questionario_codigo is read without a column check, while the other three columns
			// are copied only when present, otherwise keeping their current values.
			this.setQuestionario_cod(cursor.getString(cursor.getColumnIndex("questionario_codigo")));
			
			if (cursor.getColumnIndex("pesquisa_codigo") >= 0)			
				this.setPesquisa_cod(cursor.getString(cursor.getColumnIndex("pesquisa_codigo")));
			
			if (cursor.getColumnIndex("enviado") >= 0)
				this.setEnviado(cursor.getString(cursor.getColumnIndex("enviado")));

			if (cursor.getColumnIndex("questionario_numero") >= 0)
				this.setQuestionario_num(cursor.getInt(cursor.getColumnIndex("questionario_numero")));
			
			//a situacao nao eh gravada na tabela, eh calculada aqui a partir do envio e da pesquisa
			this.setSituacao("");
			
			// The lookup uses whatever pesquisa_cod holds now, which is the empty default or an
			// earlier value when the cursor had no such column.
			this.myPesq_doQuestionario = listaPesqConsulta.getPesqCodigo(this.pesquisa_cod);

			// Example: enviado "0", with the survey's current interview code equal to this code
			// and its status "EM_ANDAMENTO", gives EM ANDAMENTO; the same flag with a different
			// current code gives NÃO ENVIADA; "1" gives ENVIADA.
			if (this.Enviado.equalsIgnoreCase("0")) {

				this.setSituacao(ENTREVISTA_NAO_ENVIADA);

				if (this.myPesq_doQuestionario != null && this.getQuestionario_cod().equalsIgnoreCase(this.myPesq_doQuestionario.getQuest_atual_codigo()) ){
					//validando que esse questionario eh o questionario de trabalho
					
					if (this.myPesq_doQuestionario.getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO"))
						this.setSituacao(ENTREVISTA_EM_ANDAMENTO);
				
				}
				
			} else if (this.Enviado.equalsIgnoreCase("1")) {

				this.setSituacao(ENTREVISTA_ENVIADA);

			}
			
		}catch (Exception e) {
			// A failure partway through leaves the fields already set in place and shows a toast
			// instead of propagating.
			Util.exibeMsg("Error trying to load the interview !", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
	
	public String getPesquisa_cod() {
		return pesquisa_cod;
	}

	public void setPesquisa_cod(String pesquisa_cod) {
		this.pesquisa_cod = pesquisa_cod;
	}

	public String getQuestionario_cod() {
		return questionario_cod;
	}

	public void setQuestionario_cod(String questionario_cod) {
		this.questionario_cod = questionario_cod;
	}

	public int getQuestionario_num() {
		return questionario_num;
	}

	public void setQuestionario_num(int questionario_num) {
		this.questionario_num = questionario_num;
	}

	public String getSituacao() {
		return Situacao;
	}
	
	/**
	 * Any status outside the three constants, including the empty string, is returned unchanged.
	 */
	public String getSituacaoTraduzida(){
		
		if (this.getSituacao().equals(Obj_Quest_Info.ENTREVISTA_NAO_ENVIADA) )
			return Act_Main.traduz(R.string.lb_entrevista_enviada_nao);
		else if (this.getSituacao().equals(Obj_Quest_Info.ENTREVISTA_ENVIADA) )
			return Act_Main.traduz(R.string.lb_entrevista_enviada);
		else if (this.getSituacao().equals(Obj_Quest_Info.ENTREVISTA_EM_ANDAMENTO) )
			return Act_Main.traduz(R.string.lb_entrevista_andamento);
		else
			return Situacao;
	}

	public void setSituacao(String situacao) {
		Situacao = situacao;
	}

	public String getEnviado() {
		return Enviado;
	}

	public void setEnviado(String enviado) {
		Enviado = enviado;
	}

	public Obj_Pesquisa getPesq_doQuestionario() {
		return myPesq_doQuestionario;
	}

	public void setPesq_doQuestionario(Obj_Pesquisa pesquisa_doQuestionario) {
		myPesq_doQuestionario = pesquisa_doQuestionario;
	}

	public Obj_Lista_Pesquisas getListaPesqConsulta() {
		return listaPesqConsulta;
	}


	/**
	 * Atributos para Html
	 * @return
	 */
	public String toStringHtml(){
		
		String strObj="";
		
		
		
		// getDeclaredFields is called again on each pass and includes the static status constants
		// and the survey list, so those appear in the output too.
		for(int i=0; i<this.getClass().getDeclaredFields().length; i++){
			
			
			try {

				//Para deixar o log mais limpo, remove o nome da classe do atributo.
				String lbel=this.getClass().getDeclaredFields()[i].getName().replaceFirst(this.getClass().getName(), "");
				
				// Fields whose value is null, such as an unmatched survey reference, are skipped,
				// and each kept field is followed by the result of Html.fromHtml on two breaks.
				if (this.getClass().getDeclaredFields()[i].get(this)!= null)							
					strObj+= lbel+": "+this.getClass().getDeclaredFields()[i].get(this).toString()+Html.fromHtml("<br><br>");

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
	
			
		}//fim do for
		
		
		return strObj;
		
	}
	
}
