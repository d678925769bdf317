package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valtatec.siapdroid.Act_Main;

/**
 * Radio button that keeps the answer's record id apart from its view id. Scale buttons use
 * answerId*value as the view id, so the record id cannot be recovered from it.
 */
public class View_BotaoRadio extends RadioButton{
	//-- id do registro da resposta que este botao representa
	int IdRegistro;
	String valor_Aberta=""; //--valor associado ao botao (ex: valor da escala)
	
    public View_BotaoRadio(int idRegistro, String descricao, String valor_Aberta,boolean marcar, Context ctx, int idView,CompoundButton.OnCheckedChangeListener eventoChk,  View.OnClickListener eventoOnclick) {
		super(ctx);

		IdRegistro = idRegistro;
		this.setId(idView);
		this.setText(descricao);
		
		// Outside prancheta mode it matches the 36 text size of the answer buttons.
		if(Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao()!=Obj_Pesquisa.MODO_PRANCHETA) this.setTextSize(36);
		this.setChecked(marcar);
		this.valor_Aberta = valor_Aberta;
		
		this.setOnCheckedChangeListener(eventoChk);
		this.setOnClickListener(eventoOnclick);
		
		
	}
	
	public int getIdRegistro() {
		return IdRegistro;
	}

	public void setIdRegistro(int idRegistro) {
		IdRegistro = idRegistro;
	}
	/**
	 * @return the valor_Aberta
	 */
	public String getValor_Aberta() {
		return valor_Aberta;
	}

	/**
	 * @param valor_Aberta the valor_Aberta to set
	 */
	public void setValor_Aberta(String valor_Aberta) {
		this.valor_Aberta = valor_Aberta;
	}

}
