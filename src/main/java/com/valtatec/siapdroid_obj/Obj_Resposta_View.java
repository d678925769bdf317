package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util;

/**
 * Answer option bound to its question. It builds the widget for the survey's presentation mode and
 * handles selection, ordinal titles, the open-text dialog, quota checks and auto-advance.
 */
public class Obj_Resposta_View extends Obj_Resposta{

	
	private Obj_Pergunta_View pergunta; //resposta precisa saber em que pergunta esta, para se relacionar com botoes e titulos
	private TextView tx_myRespTitulo = null;
	private View viewdaResposta = null; //view que representa a resposta na tela (pode ser checkBox, radioButton, botao etc...)
   
    
	public void setPergunta(Obj_Pergunta_View pergunta) {
		this.pergunta = pergunta;
	}


	public void criaViewdaResposta(Context ctx){
		//------------------------------------------------------------------------------------------------------
		// cria a view atual + adiciona os eventos necessários conforme o modo de apresentacao da pesquisa
		//------------------------------------------------------------------------------------------------------
		
		final Obj_Pergunta_View myPerg = this.pergunta;

		
	
		// Checked-change handler, attached only to the prancheta-mode radio buttons and
		// checkboxes. A CompoundButton toggles its state, firing this, before its click listener
		// runs, so listener2 sees the updated selection.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        
		    	
		        // On a scale question that is already selected, the uncheck event is ignored by
		        // returning before setResp_selecionada, so the stored answer stays marked.
		        if(isResp_selecionada() && myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ESCALA") ){
		        	
		        	//--se eh uma pergunta de escala e jah eh checada, nao pode desmarcar
	        		return;
		        	
		        } else{
		        		        	
		        	setResp_selecionada(isChecked);//--marca esta resposta como selecionada (ou nao)
		        
		        	// Runs after the selection flag changes so the tally matches the new state.
		        	gerenciaApuracao(); //--atualiza a apuracao da resposta

		        	//--titula a pergunta atual
		            if(!myPerg.isAgregadoradeGrupo() && !myPerg.isAgregada()) myPerg.setTitulodaPergunta();
		        	//--coloca o titulo da resposta como sub-titulo da pergunta (na agregadora, se a pergunta for agregada)
		            if(myPerg.isAgregada()) myPerg.getPerg_Agregadora().setSubTitulodaPergunta(getNumeroETitulo()); else myPerg.setSubTitulodaPergunta(getNumeroETitulo());
		            		        
		            if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ORDEM")){
		        		// The ordinal is the count of selected answers after this one was set. For
		        		// example, checking a third box gives "3". It must stay after
		        		// setResp_selecionada.
		        		setRespOrdemNoTiltulo(Integer.toString(myPerg.getLista_respostas().getQtd_Respostas_Selecionadas())); //seta o ordinal (Ex: 1ª, 2ª, 3ª) no titulo da resposta
		        		// On uncheck, passes the ordinal this answer held so the remaining answers
		        		// can be renumbered.
		        		if(!isResp_selecionada()) myPerg.redefineOrdemRespostasOrdinal(getResp_aberta_digitada()); //--ao desmarcar, reordena os ordinais das demais respostas
		        	}
		            
		        }
		        
		    }
		};
		
		// Click handler shared by all modes. It drives quota checks, subtitles, the open-text
		// dialog and advancing.
		View.OnClickListener listener2 = new View.OnClickListener() {
    	    public void onClick(View v){

    	    	
    	    	// Outside prancheta the answer is a plain Button with no checked state. A click
    	    	// therefore means "select this one", and clearing the others first keeps it
    	    	// single-choice.
    	    	if(Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao()!= Obj_Pesquisa.MODO_PRANCHETA){
    	    		
    	    		//--fora do modo prancheta, desmarco todas e marco esta (nao pode ser multipla seleção)
    	    		myPerg.getLista_respostas().desmarcaTodasRespostas();
    	    		setResp_selecionada(true);
    	    		gerenciaApuracao(); //--atualiza a apuracao da resposta
    	    		
    	    	}

    	    				    			    		
    	    	// Runs after the tally was updated, so getApuracao already counts this selection.
    	    	// On false, the subtitle and auto-advance are skipped.
    	    	if(!validaRespostaCota()) return; //--antes de mais nada verifico se a resposta esgotou a cota (se houver) 
    	    	
    	    	if(myPerg.isAgregada()) myPerg.getPerg_Agregadora().setSubTitulodaPergunta(getNumeroETitulo()); else myPerg.setSubTitulodaPergunta(getNumeroETitulo());
    	    	
	    		if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA") || myPerg.getTipo().equalsIgnoreCase("OPCAO_UNICA")){

	    	    	// Non-closed answers open the text dialog right after being selected. byPass
	    	    	// is false, so it opens even if text was already typed.
	    	    	if(isResp_selecionada() && !getTipo().equalsIgnoreCase("FECHADA")) chamaDlgdaResposta(ctx, false);
		    	    verificaSeVaiparaProxima();
	    		}

	    		if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ORDEM")){
	    			// For ordered questions the ordinal is kept in resp_aberta_digitada. It is
	    			// cleared on uncheck and set to the selected count, e.g. "2", on check.
	    			setResp_aberta_digitada("");
	    			if(isResp_selecionada())setResp_aberta_digitada(Integer.toString(myPerg.getLista_respostas().getQtd_Respostas_Selecionadas()));		
	    		}
	    		
	    		if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ESCALA") && isResp_selecionada()){
	    			// Scale rows are built only from View_BotaoRadio buttons, whose valor_Aberta
	    			// holds the scale value that becomes the typed answer.
	    			View_BotaoRadio chkView = (View_BotaoRadio)v;
	    			setResp_aberta_digitada(chkView.getValor_Aberta());	    				
	    		}

    	    }
    	};
					
    	
    	//---texto da resposta
    	String myrespTxt = retornaDescricaoResposta();
		// Group, aggregated and scale answers show no text on the widget itself.
		if(myPerg.isAgregadoradeGrupo() || myPerg.isAgregada() || myPerg.getTipo().equals("OPCAO_MULTIPLA_ESCALA")) myrespTxt = "";
    	
    	//----------------------------------------------------------------------------------------------------------------------------------------------------------------------------//
    	if(Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA){
    		
    		
    		//----------------------------------------------------------------------------------------------------------------------------------------------------------------------------//
			if(myPerg.getTipo().equalsIgnoreCase("OPCAO_UNICA")){
				final Button btn = new Button(ctx);
    			btn.setText(myrespTxt);
    			btn.setTextSize(36);
    			btn.setOnClickListener(listener2);
    			myPerg.getListaBotoes().add(btn);
    			setViewdaResposta(btn);
    			
    		}else if(myPerg.getTipo().equalsIgnoreCase("INFO")){
    			View lbl = Util.criaLabel(myrespTxt, 0,  ctx, 36, Gravity.CENTER);
    			setViewdaResposta(lbl);
    		}else
    			setViewdaResposta(null);
    		
    		// Returning here skips the ordinal refresh at the end, which casts the view to
    		// CheckBox. Views in this mode are a Button, a label or null.
    		return;
			
    	//----------------------------------------------------------------------------------------------------------------------------------------------------------------------------//
    	}else{

    		// --------- A PARTIR DAQUI MODO PRANCHETA

    		//---respostas abertas exibem o texto digitado junto da descricao
    		String myTitulo = "";
    		// Open answers show the typed text after the description, e.g. "Outro texto".
    		if(!getTipo().equalsIgnoreCase("FECHADA") && !myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ESCALA")){
    			if(!getResp_aberta_digitada().equalsIgnoreCase("")) myTitulo = myrespTxt + " " + getResp_aberta_digitada(); else myTitulo = myrespTxt;
    		}else
    			myTitulo = myrespTxt;
    		if(myPerg.getTipo().equalsIgnoreCase("OPCAO_UNICA")){
    			
				//--botao radio comum de apresentacao
    			String ImgResp = "";
    			// ImgResp fills the valor_Aberta slot. Only scale buttons carry a value there.
    			View_BotaoRadio chk = new View_BotaoRadio(getId(), myTitulo, ImgResp, isResp_selecionada(), ctx, getId(), listener, listener2);
    			chk.setTextColor(Act_Main.getRecursoCor(R.color.preto));
				chk.setTextSize(18);
    			setViewdaResposta(chk);
    			
			}else if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA") || myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ORDEM")){
			
				//--checkbox comum de apresentacao
				CheckBox chk = new CheckBox(ctx);
				
				chk.setId(getId());//--id da resposta
				chk.setChecked(isResp_selecionada()); 
				chk.setOnCheckedChangeListener(listener);
				chk.setOnClickListener(listener2);
				chk.setTextSize(18);
				
				// For a group aggregator the view is a TableRow holding a label and the checkbox,
				// not the CheckBox itself.
				if(!myPerg.isAgregadoradeGrupo()){
	    	
					chk.setText(myTitulo);
					chk.setTextColor(Act_Main.getRecursoCor(R.color.preto));
    			
	    		    setViewdaResposta(chk);
	    		    
				}else{
					//--monto um Row table, pois eh uma pergunta agregadora de grupo

					//-- CRIA UMA LABEL
					TextView lbl = new TextView(ctx);
					lbl.setTextSize(18);
					lbl.setText(myTitulo);
					lbl.setGravity(Gravity.CENTER_VERTICAL);
					lbl.setTextColor(Act_Main.getRecursoCor(R.color.preto));
	    			
					//-- CRIA A LINHA COM A LABEL E O CHECKBOX
					LinearLayout.LayoutParams llParams2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    		                LinearLayout.LayoutParams.WRAP_CONTENT);	
					llParams2.setMargins(0, 0, 4, 0);
					TableRow llContainer = new TableRow(ctx);
		    		
						llContainer.addView(lbl,llParams2);
						llContainer.addView(chk,llParams2);
					
					setViewdaResposta(llContainer);
							
				} //--fim if else !myPerg.isAgregadoradeGrupo()
	            
			}else if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ESCALA")){
				
				//-- CRIA a label da resposta
				TextView lbl = new TextView(ctx);
				lbl.setTextSize(18);
				lbl.setText(myTitulo);
				lbl.setGravity(Gravity.CENTER_VERTICAL);
				
				
				//-- CRIA GRUPO DE BOTOES RADIOS
    	        RadioGroup rgEscala = new RadioGroup(ctx);
    	        rgEscala.setOrientation(LinearLayout.HORIZONTAL);
        		rgEscala.setPadding(4, 0, 0, 0);
    	        
        		View_BotaoRadio rButton;
    			
        		
        		// One radio per value from min to max inclusive. With min 1 and max 5 there are 5
        		// buttons.
        		for(int i=myPerg.getQtd_resp_min();i<=myPerg.getQtd_resp_max();i++){
   				
   				final String valorResp = Integer.toString(i);
   				// A button starts checked only if this answer is selected and its stored value
   				// equals the button's value.
   				final boolean marcado = (isResp_selecionada() && getResp_aberta_digitada().equalsIgnoreCase(valorResp));
    			
   				// View id is answer id times value. For answer 7 with values 1..5 the ids are 7,
   				// 14, 21, 28, 35.
   				rButton = new View_BotaoRadio(getId(), "", valorResp, marcado, ctx, getId()*i, listener, listener2);
   				// Text is empty anyway. Only the radio circle is meant to show.
   				rButton.setTextColor(Act_Main.getRecursoCor(android.R.color.transparent)); //--texto transparente, apenas o botao eh exibido
   				
    				rgEscala.addView(rButton);
    		   			
    	        }
    	        
    	        
    	        
    	        TableRow.LayoutParams trLayoutParams = new TableRow.LayoutParams( 
    	                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT); 
    	        trLayoutParams.setMargins(0, 0, 4, 0);
        	
    	        TableRow llContainer = new TableRow(ctx);
    	        llContainer.addView(lbl,trLayoutParams);
    	        llContainer.addView(rgEscala,trLayoutParams);
    	        
    	        setViewdaResposta(llContainer);
    		
	        } else if(myPerg.getTipo().equalsIgnoreCase("INFO")){
	        	
	           	// INFO in prancheta uses the raw description, ignoring the "R<n>" numbering mode.
	           	View lbl = Util.criaLabel(getDescricao(), 0,  ctx, 18, Gravity.TOP);
				setViewdaResposta(lbl);
	        
			} else
				setViewdaResposta(null);
			//fim myPerg.getTipo()
    		
		}//fim modoApresenacao
		
		// Reapplies the stored ordinal once the view exists, so a rebuilt screen shows e.g. "(2ª)"
		// again.
		if(myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA_ORDEM")) setRespOrdemNoTiltulo(getResp_aberta_digitada()); //forca a atualizacao do ordinal no titulo
	}
	
	
	/**
	 * Unselected answers, or an empty number, get no suffix. A selected answer with "2" gets "
	 * (2ª)". The answer view is a CheckBox, or for a group aggregator a TableRow whose label
	 * comes first.
	 */
	public void setRespOrdemNoTiltulo(String numero_ordem){
		//--marca o ordinal de escolha das respostas do tipo multipla+ordem (Ex: 1ª, 2ª, 3ª) no titulo da opcao de resposta
		
	
		String myOrdinal ="";
		if(isResp_selecionada())myOrdinal = numero_ordem;
		
		if(!myOrdinal.equalsIgnoreCase("")) myOrdinal = " (" + myOrdinal +"\u00aa)";
			
		String descricao = "";
		// Answers aggregated in a group show only the ordinal suffix.
		if(!isAgregadanoGrupo()) descricao = getDescricao();
		
		String myTit = descricao;
    	if(!isAgregadanoGrupo()) myTit  = retornaDescricaoResposta();
		myTit = myTit + myOrdinal;
	    
	    View myView = getViewdaResposta();
	    TextView chk = (TextView) (myView instanceof TableRow ? ((TableRow) myView).getChildAt(0) : myView);
    	chk.setText(myTit);
		
	}
	
	
	
	//------------------------------------------
	public View getViewdaResposta() {
		return viewdaResposta;
	}

	public void setViewdaResposta(View viewdaResposta) {
		this.viewdaResposta = viewdaResposta;
	}
	
	
	public void chamaDlgdaResposta(Context ctx, boolean byPass){
		//--exibe o dialogo para digitar a resposta aberta, com as respostas abertas anteriores como sugestao
		//byPass: nao exibe o dialogo se ja houver resposta digitada
		
		if(getTipo().equalsIgnoreCase("FECHADA"))
			return;
		
		if(byPass && !getResp_aberta_digitada().equalsIgnoreCase(""))
			return;
		
		// Uses the interview's current question, not this.pergunta, for titles, min/max and the
		// barcode dialog.
		final Obj_Pergunta_View myperg = Act_Main.myEntrevista.getPerguntas().getAtual();		
		
		//--se eh resposta de barcode, chamamos o dlg proprio na pergunta
		if(getTipo().equalsIgnoreCase("BARCODE")){
			
			myperg.chamaDlgBarCode(ctx);
			return;
			
		}

		String nTitulo = myperg.getNumero() + "- " + myperg.getDescricao();
		
		if(!myperg.getTipo().equalsIgnoreCase("ESCALA_NUMERICO"))
			nTitulo += ": " + getDescricao();
		
		
		final Obj_Dialogo mydlg;
		// Numeric scale uses a seek bar whose maximum is the question's qtd_resp_max. Its title
		// omits the answer description.
		if(myperg.getTipo().equalsIgnoreCase("ESCALA_NUMERICO")){
			
			//--obj seekbar
			mydlg = new Obj_Dialogo(Act_Main.traduz(R.string.lb_siap_escala_numerica), nTitulo, getResp_aberta_digitada(), Obj_Dialogo.DIALOGO_SEEK_OK, false, true, false, null, null,  myperg.getQtd_resp_max(), ctx);
			mydlg.setExibeEdit_TodaTela(true);
			
		}else{
			mydlg = new Obj_Dialogo(Act_Main.traduz(R.string.lb_siap_resposta_aberta), nTitulo, getResp_aberta_digitada(), Obj_Dialogo.DIALOGO_INPUT_OK_CANCEL, false, true, true, null, null, 0,ctx);
			mydlg.setExibeEdit_TodaTela(false);	
		}
		
		mydlg.setLista_sugestoes(this.getListadeOpcao_abertas_Strings());
		
		//--configura tipo de texto da caixa de texto
	    if(getTipo().equalsIgnoreCase("ABERTA_TEXTO"))
	    	mydlg.setTextTipo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
	    else if(getTipo().equalsIgnoreCase("ABERTA_NUMERICO"))
	    	mydlg.setTextTipo(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    else if(getTipo().equalsIgnoreCase("ABERTA_FAIXA"))
	    	mydlg.setTextTipo(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    else if(getTipo().equalsIgnoreCase("ABERTA_TEXTO_LONGO")){
	    	mydlg.setTextTipo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    	mydlg.setExibeEdit_TodaTela(true);
	    }else if(getTipo().equalsIgnoreCase("ABERTA_DATA")){
	    	// Date answers go to the activity's date dialog and return, so the dialog built above is
	    	// never shown.
	    	Act_Entrevista.getThis().showDialog(Util.ACTIVITY_DIALOGO_RESP_DATA);
	    	return;
	    }
	    	
	    
		mydlg.show();
		
		// Listeners are attached after show(). Each is null-checked because the dialog may not
		// create that button.
		if(mydlg.getBtnOK()!=null)
			mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					//--apenas retorno o valor digitado
					String resp = "";
					if(myperg.getTipo().equalsIgnoreCase("ESCALA_NUMERICO"))
						resp = Integer.toString(mydlg.getSeekEscala().getProgress());
					else
						resp = mydlg.getEdittext().getText().toString();
					 
					//gravo o que o user digitou
					setResp_aberta_digitada(resp);
					
					//se eh exibicao de dlg automatica depois de marcar unica resposta, 
					//o texto vai para a pergunta, senao para a view da resposta
					Obj_Pergunta_View myPerg = Act_Main.myEntrevista.getPerguntas().getAtual();
					// When the question shows its dialog with a single registered answer, the
					// typed text belongs to the question, not to this answer's widget.
					if(myPerg.isexibeDialogComApenasUmaRepostaCadastrada()){
						
						myPerg.setPerg_atual_texto(resp);  //--atribui a resposta digitada como texto da pergunta
						myPerg.setaTextonoView();
															
					} else setTextoAberta_noView(resp);
					
					// The dialog stays open while a required answer is empty. Otherwise the text
					// joins the suggestion list once, with no duplicates.
					if(verificaObrigatoriedadeAberta()){

						if(!lista_opcao_abertas_verificaSeExiste(resp)) lista_Opcao_abertas_Add(resp);	
						mydlg.dismiss();
					
					}//--fim if verificaObrigatoriedadeAberta()
					
					return;
					
				 }
			});
		
		
		if(mydlg.getBtnCancela()!=null)
			mydlg.getBtnCancela().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Cancel is also blocked while a required answer is still empty.
					if(verificaObrigatoriedadeAberta()){
						mydlg.dismiss();
					}//--fim if verificaObrigatoriedadeAberta()
					
					return;
					
				 }
			});
		
    	
	}
	
	/**
	 * Shown when the quota is exceeded. "Yes" removes this selection from the tally, deletes the
	 * current questionnaire and closes the interview screen. "No" keeps the answer and tries to
	 * advance.
	 */
	public void chamaDlgAlcancedeCota(){
		
			String msgTxt1 = Act_Main.traduz(R.string.lb_respostas_atingiu_cota1, new String[]{this.getDescricao()}) + Html.fromHtml("<br>") + Act_Main.traduz(R.string.lb_siap_cota) + ": "+Integer.toString(this.getCota());
			msgTxt1 += Html.fromHtml("<br>") + Act_Main.traduz(R.string.lb_siap_entrevista) + "s: " + Integer.toString(this.getApuracao());
			
			final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(msgTxt1 + Html.fromHtml("<br><b>") + Act_Main.traduz(R.string.lb_aviso_entrevista_desprezar), Act_Entrevista.getThis());
			
			 
			//define o botao BtnSim
			if(mydlg.getBtnSim()!=null)
				mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//--desconta esta resposta da apuracao e descarta o questionario atual
						setIncrementaApuracao(-1);
						Act_Main.excluiQuestionarioAtual();
						Act_Entrevista.getThis().finish();
						mydlg.dismiss();
						return;
					}
				});
	
			
			//define o botao Nao
			if(mydlg.getBtnNao()!=null)
				mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						verificaSeVaiparaProxima();
						mydlg.dismiss();
						return;
					}
				
				});
		
	}
		
	/**
	 * Only a selected answer with a positive quota is checked. With quota 10, a tally of 10 shows
	 * a toast and returns true. A tally of 11 opens the quota dialog and returns false.
	 */
	public boolean validaRespostaCota(){
		//---se estiver selecionando, faço as consistências relacionadas a atingimento de cota
		//---caso nao, apenas retorno true
		
		if(isResp_selecionada() && getCota()>0){
			//---Alcancou cota
			
			if(getApuracao()==getCota()){

				String msgTxt1 = Act_Main.traduz(R.string.lb_respostas_atingiu_cota2, new String[]{this.getDescricao()}) + Html.fromHtml("<br>") + Act_Main.traduz(R.string.lb_siap_cota) + ": "+Integer.toString(this.getCota());
				msgTxt1 += Html.fromHtml("<br>") + Act_Main.traduz(R.string.lb_siap_entrevista) + "s: " + Integer.toString(this.getApuracao());
				Util.exibeMsg(msgTxt1,Toast.LENGTH_SHORT);
								
				}
			
			if(getApuracao() > getCota()){
				
			   chamaDlgAlcancedeCota();
			   
			   return false;
			}
			
			
		}

		return true;
	}
	
	
	public boolean verificaObrigatoriedadeAberta(){
        //-- se a resposta aberta eh obrigatoria e estah vazia, eu emito uma mensagem
		//-- e retorno false, caso contrario retorno true
									
		if(getResp_aberta_digitada().equalsIgnoreCase("") && Act_Main.myEntrevista.getPerguntas().getAtual().getQtd_resp_min()>0){
			Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_respostas_aberta_obrigatorio), true, Act_Entrevista.getThis());
			return false;
		}
	
		return true;
	}
	
	public void setTextoAberta_noView(String novotexto){
		String myTit ="";
    	// Answers with a group code show only the typed text, without the description.
    	if(getGrupo_resposta_codigo().equals("")) myTit  = getDescricao() + " "; //--soh se trata de resposta normal
    	myTit = myTit + novotexto;
    	// Exact class comparison: any other view type, such as a TableRow or Button, is left
    	// unchanged.
    	if(getViewdaResposta().getClass()==View_BotaoRadio.class){
    		View_BotaoRadio rBAtual = (View_BotaoRadio)getViewdaResposta();
    		rBAtual.setText(myTit);
    	}else if(getViewdaResposta().getClass()==CheckBox.class){
	    	CheckBox chk = (CheckBox) getViewdaResposta();
    		chk.setText(myTit);
    	}
	}
	
	public void verificaSeVaiparaProxima(){
		//--pergunta agregada ou agregadora nao passa sozinha para a proxima questao;
		//--as demais passam se a preferencia de avanco automatico estiver ativa, a resposta for fechada,
		//--houver pulo de sequencia ou o maximo de respostas tiver sido marcado, e a pergunta for valida
		if(!isAgregadanoGrupo() && !pergunta.isAgregadoradeGrupo() && Act_Main.lpref_Prox_Perg_auto && getTipo().equalsIgnoreCase("FECHADA")){
			// Stays on the question when there is no skip and the selected count differs from the
			// maximum, or when validation returns a message.
			if((Act_Main.myEntrevista.getPerguntas().getAtual().getLista_respostas().getPuloSequencia().equalsIgnoreCase("") && Act_Main.myEntrevista.getPerguntas().getAtual().getLista_respostas().getQtd_Respostas_Selecionadas() != Act_Main.myEntrevista.getPerguntas().getAtual().getQtd_resp_max()) || !Act_Main.myEntrevista.getPerguntas().getAtual().validaPergunta().equalsIgnoreCase("")) return;
			Act_Entrevista.quest_ProcessaProximo();
		}
	}
	
	public String retornaDescricaoResposta(){
		
		// In "NUMERO" display mode the text is "R" plus the answer number, e.g. "R3".
		if(pergunta.getColeta_exibicao_respostas().equals("NUMERO")){
	    	return "R" + this.getNumero().toString();
		} else{
			return this.getDescricao();
		}
		
	}
	

}//fim Obj_Resposta_View
