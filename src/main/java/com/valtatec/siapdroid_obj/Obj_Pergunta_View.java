/*
 * Builds and drives the Android view for one survey question, on top of the question data it
 * inherits. criaViewdaPergunta picks a layout from the question type and the presentation mode:
 * text, media, audio, GPS or option lists, with a table for scale and grouped questions. It wires
 * taps to the dialog, camera, recorder or GPS actions, and those handlers write the answer text
 * back into the question and refresh the labels held in this object's fields.
 * verificaObrigatoriedadeAberta validates open answers before a dialog closes, and salvaMovimento
 * later replaces the question's stored database rows with the current answer. Screen-wide state is
 * read from static members of Act_Main and Act_Entrevista, so those must exist before any view is
 * built.
 */
package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid.Act_InputBox;
import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Each instance keeps references to the widgets it created, so the setters further down only work
 * after criaViewdaPergunta has built the matching layout.
 */
public class Obj_Pergunta_View extends Obj_Pergunta {
	
	// dados apenas para controle do view da pergunta
	private Obj_Pergunta_View myPerg_Agregadora = null;
	
	/**
	 * Header title; its text is rebuilt by setTitulodaPergunta, including on every column click in
	 * table layouts.
	 */
	private TextView tx_myPergTitulo = null;
	/**
	 * Only created when answers are shown as numbers (NUMERO), so setSubTitulodaPergunta does
	 * nothing otherwise.
	 */
	private TextView tx_myPergSubTitulo = null;
	/**
	 * Main answer label; depending on the layout it shows the typed text, the media file name or
	 * the saved latitude.
	 */
	private TextView tx_myPergTexto1 = null;
	/**
	 * Second label, only created in the GPS layout, showing the saved longitude.
	 */
	private TextView tx_myPergTexto2 = null;
	/**
	 * Public so the activity can reach the record and play buttons; both stay null unless the
	 * MEDIA_AUDIO layout was built.
	 */
	public Button btnAudioRecStop = null;
	public Button btnAudioPlay = null;
	/**
	 * Shows the maximum recording time, filled by setModoBotaoGravarAudio.
	 */
	public TextView tx_TempoRestante = null;
	
	/**
	 * Preview for MEDIA_IMAGEM and MEDIA_VIDEO; setImagemView requires it to exist.
	 */
	private ImageView imagemView = null;

	/**
	 * Root of the built question view; cleared again by liberadaViewsPergunta.
	 */
	private View viewdaPergunta = null;
	
	/**
	 * Live GPS readout labels, separate from the saved coordinates shown in tx_myPergTexto1 and
	 * tx_myPergTexto2; they stay null outside the GPS layout, which setaCoordenadasAtualnoView
	 * checks.
	 */
	TextView lbLat = null;
	TextView lbLong = null;
	

	//--------- Construtores
	public Obj_Pergunta_View(Obj_Pesquisa apesquisa) {
		super(apesquisa);
	}
	
	public View getViewdaPergunta() {
		return viewdaPergunta;
	}
	
	public void setViewdaPergunta(View viewdaPergunta) {
		this.viewdaPergunta = viewdaPergunta;
	}
	
	/**
	 * Builds the whole question view and stores it with setViewdaPergunta. The header gets the
	 * optional report group, the title and the optional subtitle; the body gets layoutOpcoes
	 * inside layoutConteudo, with an optional image beside it. The type decides what goes into
	 * layoutOpcoes. The hybrid, DESKTOP text and media branches return early, so only the OPCAO
	 * and INFO branch hands off to the activity's criaViewdasRespostas.
	 */
	public void criaViewdaPergunta(final Context ctx) {
		TextView tx_grupoRelatorio;
		LinearLayout layoutCabecalho;
		LinearLayout layoutOpcoes = null;
		LinearLayout layoutConteudo;
		LinearLayout layoutTabela = null;
		LinearLayout layoutRespostas = null;
		LinearLayout layoutPergunta;
		LinearLayout layoutAudio;
		LinearLayout layoutBotoesAudio;
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams tparams;
		LinearLayout.LayoutParams pergparams;
		LinearLayout layoutCampo;

		// Midia ou gravacao de audio: desliga a rotacao pelo sensor
		boolean bDesligaRotacao = getTipo().contains("MEDIA")
				|| verificaSeGravaAudioPergunta()
				|| Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta();
		// Both branches set the orientation, so each question view resets whatever the previous
		// question left: sensor rotation is off when media or audio recording may be in use and on
		// otherwise.
		if (bDesligaRotacao) {
			Act_Entrevista.getThis().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		else {
			Act_Entrevista.getThis().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		// Title size is 18 in prancheta mode; in any other mode it is raised to 36 and centred
		// just below.
		tx_myPergTitulo = new TextView(ctx);
		tx_myPergTitulo.setTextSize(18.0f);
		tx_myPergTitulo.setTextColor(ctx.getResources().getColor(R.color.branco));

		/* mostra lista de perguntas no formato planilha */
		if (getColeta_exibicao_respostas().equals("NUMERO")) {
			tx_myPergSubTitulo = new TextView(ctx);
			tx_myPergSubTitulo.setTextSize(18.0f);
			tx_myPergSubTitulo.setBackgroundResource(R.color.cinza_escuro2);
			tx_myPergSubTitulo.setTextColor(ctx.getResources().getColor(R.color.branco));
		}

		
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
			tx_myPergTitulo.setGravity(Gravity.CENTER_HORIZONTAL);
			tx_myPergTitulo.setTextSize(36.0f);
		}
		// Must run after tx_myPergTitulo exists, since setTitulodaPergunta writes straight into
		// it.
		setTitulodaPergunta();


		// The report group label is only added to the header when its text is not empty.
		tx_grupoRelatorio = new TextView(ctx);
		tx_grupoRelatorio.setTextSize(18.0f);
		tx_grupoRelatorio.setBackgroundResource(R.color.cinza_escuro2);
		tx_grupoRelatorio.setText(getGrupo_relatorio());
		tx_grupoRelatorio.setTextColor(ctx.getResources().getColor(R.color.branco));

		
		layoutCabecalho = new LinearLayout(ctx);
       	layoutCabecalho.setOrientation(LinearLayout.VERTICAL);
       	layoutCabecalho.setGravity(Gravity.LEFT);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bottom margin of 7; outside prancheta mode the header views also get a top margin of 25.
		// The same params object is reused for every header view, so they all share these margins.
		params.setMargins(0, 0, 0, 7);
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
			params.setMargins(0, 25, 0, 7);
		}		

        if (!getGrupo_relatorio().equalsIgnoreCase(""))
        	layoutCabecalho.addView(tx_grupoRelatorio,params);
        layoutCabecalho.addView(tx_myPergTitulo,params);
        if (tx_myPergSubTitulo != null)
        	layoutCabecalho.addView(tx_myPergSubTitulo,params);

        
		// Both are filled only by the table layout built in
		// retornaCabecalhoERespostasEsquerdaOpcoesMultiplaEscalaOuAgregadas: layoutRespostas holds
		// the column of answer names and layoutTabela the header row of button columns.
		layoutTabela = new LinearLayout(ctx);
		layoutRespostas = new LinearLayout(ctx);
		layoutTabela.setOrientation(LinearLayout.VERTICAL);
		layoutRespostas.setOrientation(LinearLayout.VERTICAL);
    	// Reordering happens before any answer view is created, so the rows built below and
    	// criaViewdasRespostas both see the new order.
    	if (isRodizio_respostas())
    		getLista_respostas().reordenar();
		
		// A RadioGroup, which is a LinearLayout, is used only for single choice in prancheta mode.
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() == Obj_Pesquisa.MODO_PRANCHETA && 
				getTipo().equalsIgnoreCase("OPCAO_UNICA")) {
			// A RadioGroup keeps its radio children mutually exclusive, which a plain LinearLayout
			// does not.
			layoutOpcoes = new RadioGroup(ctx);
			layoutOpcoes.setOrientation(LinearLayout.VERTICAL);
		}
		else
		if (getTipo().contains("OPCAO_MULTIPLA")) {
			layoutOpcoes = new LinearLayout(ctx);
			layoutOpcoes.setOrientation(LinearLayout.VERTICAL);

	        // Grouped or scale questions place the names column and the table side by side, so
	        // layoutOpcoes turns horizontal, and the left column and the header are built now,
	        // before those layouts are attached further down.
	        if (this.isAgregadoradeGrupo() || getTipo().contains("OPCAO_MULTIPLA_ESCALA")) {
				layoutOpcoes.setOrientation(LinearLayout.HORIZONTAL);
	        	retornaCabecalhoERespostasEsquerdaOpcoesMultiplaEscalaOuAgregadas(ctx,layoutTabela,layoutRespostas);
	        }
		}
		else {
			layoutOpcoes = new LinearLayout(ctx);
			layoutOpcoes.setOrientation(LinearLayout.VERTICAL);
		}

		
		
		// White content area; outside prancheta mode its children are centred vertically.
		layoutConteudo = new LinearLayout(ctx);
		layoutConteudo.setBackgroundColor(ctx.getResources().getColor(R.color.branco));
		layoutConteudo.setOrientation(LinearLayout.VERTICAL);
		layoutConteudo.setGravity(Gravity.LEFT);
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA)
			layoutConteudo.setGravity(Gravity.CENTER_VERTICAL);

		tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tparams.setMargins(0, 0, 0, 7);


		layoutConteudo.addView(layoutOpcoes,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																		  LinearLayout.LayoutParams.MATCH_PARENT));

	    //Pergunta
		layoutPergunta = new LinearLayout(ctx);
		// Dark background by default; outside prancheta mode the survey's background drawable
		// replaces it when one is loaded.
		layoutPergunta.setBackgroundResource(R.color.cinza_escuro2);
		
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA)
			if (Act_Main.myEntrevista.getPesq_Atual().getImagem_fundo_draw()!=null)
				layoutPergunta.setBackgroundDrawable(Act_Main.myEntrevista.getPesq_Atual().getImagem_fundo_draw());

		
		LinearLayout layoutCorpo = new LinearLayout(ctx);
		layoutCorpo.setOrientation(LinearLayout.VERTICAL);
		layoutCorpo.setGravity(Gravity.TOP);
				
		layoutPergunta.setOrientation(LinearLayout.VERTICAL);
		layoutPergunta.addView(layoutCabecalho,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																 LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutPergunta.addView(layoutCorpo,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																 LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		
		// The question image is only shown when a name is set and its drawable was loaded; tapping
		// it opens the same drawable in a dialog.
		ImageView imagem_fundo_pergunta = null;
		if (!getImagem_fundo().equals("")) {

			if (getImagem_fundo_draw() != null) {
	
				imagem_fundo_pergunta = new ImageView(ctx);
				imagem_fundo_pergunta.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imagem_fundo_pergunta.setImageDrawable(getImagem_fundo_draw());
				
				imagem_fundo_pergunta.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						Util.exibeDlgImagem("",getImagem_fundo_draw(),ctx);
					}
				});
			}
		}
		pergparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				   								   LinearLayout.LayoutParams.MATCH_PARENT);
		// Weights split layoutCorpo between content and image. With an image the content gets 0.25
		// and the image 0.75; with an image but no answers, content 1.0 and image 0.0, so the
		// image takes no share. Without an image the content alone has weight 1.0.
		if (imagem_fundo_pergunta != null) {
			pergparams.weight = 0.25f;
			if (getLista_respostas().getQtd_Respostas()==0) {
				pergparams.weight = 1.0f;
			}
		}
		else {
			pergparams.weight = 1.0f;
		}

		// Option and INFO lists in prancheta mode can be longer than the screen, so the content
		// goes inside a ScrollView; the other layouts are added directly.
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() == Obj_Pesquisa.MODO_PRANCHETA &&
		   (getTipo().contains("OPCAO") || getTipo().equalsIgnoreCase("INFO"))) {
			ScrollView myScroll = new ScrollView(ctx);
			layoutConteudo.setBackgroundResource(R.color.branco);
			// ScrollView is a FrameLayout, hence the FrameLayout params for its single child.
			myScroll.addView(layoutConteudo,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					  													 LinearLayout.LayoutParams.MATCH_PARENT));
			myScroll.setBackgroundResource(R.color.branco);
			layoutCorpo.addView(myScroll,pergparams);
		}
		else {
			layoutCorpo.addView(layoutConteudo,pergparams);
		}
		
		if (imagem_fundo_pergunta != null) {
			LinearLayout.LayoutParams imagemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					   								   				   			   LinearLayout.LayoutParams.MATCH_PARENT);
			imagemparams.weight = 0.75f;
			if (getLista_respostas().getQtd_Respostas() == 0) {
				imagemparams.weight = 0.0f;
			}
			layoutCorpo.addView(imagem_fundo_pergunta,imagemparams);
		}
		
				
		// Shared tap handler: a hybrid question with one registered answer opens that answer's
		// dialog; anything else goes to chamaActvityEspecifico, which itself ignores option, INFO,
		// GPS and audio types.
		View.OnClickListener cliqueResposta = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isexibeDialogComApenasUmaRepostaCadastrada())
					getRespostaAtual().chamaDlgdaResposta(Act_Entrevista.getThis(), false);
				else
					chamaActvityEspecifico(Act_Entrevista.getThis(), false);
			}
		};
		layoutConteudo.setOnClickListener(cliqueResposta);
		layoutCorpo.setOnClickListener(cliqueResposta);
		// Stored before the type branches, since several of them return early.
		setViewdaPergunta(layoutPergunta);

		// Hybrid case: the label shows the text typed into the question's single answer rather
		// than text of its own.
		if (isexibeDialogComApenasUmaRepostaCadastrada()) {
			// hibrido em formato texto
			tx_myPergTexto1 = Util.criaLabel(getPerg_atual_texto(),getId(),ctx,18, Gravity.TOP);			
			layoutOpcoes.addView(tx_myPergTexto1,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
												  LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutOpcoes.setOnClickListener(cliqueResposta);
			tx_myPergTexto1.setOnClickListener(cliqueResposta);
			// seta resposta atual
			if (getRespostaAtual() == null)
				getLista_respostas().setaPrimeiraComoSelecionada();
			// When no answer is current yet the first one is selected just above, so
			// getRespostaAtual is expected to return it here. The question text is then
			// overwritten with that answer's typed text before the label is refreshed.
			setPerg_atual_texto(getRespostaAtual().getResp_aberta_digitada());
			setaTextonoView();
			return;
		}
		else 
		if (isTextoDesktop()) {
			// DESKTOP text, scale and barcode questions show their stored value in a label that
			// fills the content; tapping it opens the matching dialog through cliqueResposta.
			tx_myPergTexto1 = Util.criaLabel(getPerg_atual_texto(),getId(),ctx,18, Gravity.TOP);			
			layoutOpcoes.addView(tx_myPergTexto1,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
												  LinearLayout.LayoutParams.MATCH_PARENT));
			layoutOpcoes.setOnClickListener(cliqueResposta);
			tx_myPergTexto1.setOnClickListener(cliqueResposta);
			return;
		}
		else
		if (getTipo().contains("MEDIA")){
			// Image and video follow the same pattern: the activity's media object is created once
			// and reused, a saved file is loaded only when the question already holds a file name,
			// and a null bitmap falls back to the camera icon in setImagemView.
			if (getTipo().equalsIgnoreCase("MEDIA_IMAGEM")) {
				imagemView = new ImageView(ctx);
				imagemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imagemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						chamaActvityEspecifico(ctx, false);
					}
				});
				if (Act_Entrevista.getThis().objImagem==null)  //evitar recriar objeto 
					Act_Entrevista.getThis().criaObjImagem();
				if (!getPerg_atual_texto().equalsIgnoreCase(""))
					Act_Entrevista.getThis().objImagem.carregaFoto();
				setImagemView(Act_Entrevista.getThis().objImagem.getImageBmp());
				layoutCampo = new LinearLayout(ctx);
				layoutCampo.setOrientation(LinearLayout.HORIZONTAL);
				
				layoutCampo.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
													   LinearLayout.LayoutParams.MATCH_PARENT);
				layoutCampo.addView(imagemView,params);
				// Fixed preview height of 200 pixels with 5 pixel margins on every side.
				tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
				tparams.setMargins(5, 5, 5, 5);
				layoutOpcoes.addView(layoutCampo, tparams);
			}
			if (getTipo().equalsIgnoreCase("MEDIA_VIDEO")) {
				imagemView = new ImageView(ctx);
				imagemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imagemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						chamaActvityEspecifico(ctx,false);
					}
				});
				if (Act_Entrevista.getThis().objVideo==null)  //evitar recriar objeto 
					Act_Entrevista.getThis().criaObjVideo();
				if (!getPerg_atual_texto().equalsIgnoreCase(""))
					Act_Entrevista.getThis().objVideo.carregaVideo();
				setImagemView(Act_Entrevista.getThis().objVideo.getImageBmp());
				layoutCampo = new LinearLayout(ctx);
				layoutCampo.setOrientation(LinearLayout.HORIZONTAL);
				layoutCampo.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					   LinearLayout.LayoutParams.MATCH_PARENT);
				layoutCampo.addView(imagemView,params);
				tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
				tparams.setMargins(5, 5, 5, 5);
				layoutOpcoes.addView(layoutCampo, tparams);
			}
			// Audio layout: microphone icon, a record/stop button and a play/stop button side by
			// side, with the remaining-time label underneath.
			if (getTipo().equalsIgnoreCase("MEDIA_AUDIO")) {
				// cria o objeto de audio da pergunta quando a entrevista nao e gravada por completo
				if (!getObjPesquisa().verificaSeGravaAudioEntrevistaCompleta()) {
					// When the whole interview is recorded, no per-question recorder is created
					// here, and both buttons below only show a warning.
					Act_Entrevista.criaObjAudio(getPerg_atual_texto());
					// The question text takes the recorder's file name, which is what
					// salvaMovimento stores for media types.
					setPerg_atual_texto(Act_Entrevista.objAudio.arquivoNome);
				}
				
				final ImageView imageMicrofone = new ImageView(ctx);
				imageMicrofone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
				imageMicrofone.setImageResource(R.drawable.microphone);

				tx_TempoRestante = new TextView(ctx);
				tx_TempoRestante.setTextSize(18.0f);
				tx_TempoRestante.setPadding(2, 2, 2, 2);

				btnAudioRecStop = new Button(ctx);
				btnAudioRecStop.setAllCaps(false);
				// Puts the button in its idle record state before any click.
				setModoBotaoGravarAudio();
				btnAudioRecStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getObjPesquisa().verificaSeGravaAudioEntrevistaCompleta()) {
							Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_modo_completo),0);
							return;							
						}

						// Recording is refused while playing. The button only switches to Stop if
						// startGravacao actually left the recorder recording, and
						// setaTextoMidianoView then shows the file name. A click while recording
						// stops it through Act_Entrevista.pararGravacaoDeAudio.
						if (!Act_Entrevista.objAudio.isGravando()){
							if (Act_Entrevista.objAudio.isTocando()){
								Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_6),0);
								return;
							}
							Act_Entrevista.objAudio.startGravacao();
							if (Act_Entrevista.objAudio.isGravando()){
								btnAudioRecStop.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_parar_menor2), null, null);
								btnAudioRecStop.setText(Act_Main.traduz(R.string.lb_aviso_audio_parar));  //"Parar"
								setaTextoMidianoView();
							}
						}
						else{
							Act_Entrevista.pararGravacaoDeAudio();
						}
					}
				});
				
				btnAudioPlay = new Button(ctx);
				btnAudioPlay.setAllCaps(false);
				btnAudioPlay.setText(Act_Main.traduz(R.string.lb_aviso_audio_tocar));   //"Tocar"
				btnAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_play_menor), null, null);
				btnAudioPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getObjPesquisa().verificaSeGravaAudioEntrevistaCompleta()) {
							Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_modo_completo),0);
							return;							
						}

						// Mirror of the record button: playback is refused while recording, and
						// the label only changes after isTocando is checked, so a start or stop
						// that did not take effect leaves the button as it was.
						if (!Act_Entrevista.objAudio.isTocando()){
							if (Act_Entrevista.objAudio.isGravando()){
								Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_7),0);
								return;
							}
							Act_Entrevista.objAudio.playAudio();
							if (Act_Entrevista.objAudio.isTocando()){
								btnAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_parar_menor), null, null);
								btnAudioPlay.setText(Act_Main.traduz(R.string.lb_aviso_audio_parar));// "Parar"
							}
						}
						else{
							Act_Entrevista.objAudio.stopAudio();
							if (!Act_Entrevista.objAudio.isTocando()){
								btnAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_play_menor), null, null);
								btnAudioPlay.setText(Act_Main.traduz(R.string.lb_aviso_audio_tocar));   //"Tocar"
							}
						}
					}
				});
	
				// When playback ends on its own, tocando is cleared and the button returns to
				// Play; objAudio is checked again because this callback runs later.
				Act_Entrevista.objAudio.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (Act_Entrevista.objAudio != null) {
							Act_Entrevista.objAudio.tocando=false;
							btnAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_play_menor), null, null);
							btnAudioPlay.setText(Act_Main.traduz(R.string.lb_aviso_audio_tocar));   //"Tocar"
						}
					}
				});
				
				layoutAudio = new LinearLayout(ctx);
				layoutAudio.setOrientation(LinearLayout.HORIZONTAL);
				layoutAudio.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					   LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 10, 0);
				// 10 pixels of space between the microphone icon and the button column.
				layoutAudio.addView(imageMicrofone,params);
				
				layoutBotoesAudio = new LinearLayout(ctx);
				layoutBotoesAudio.setOrientation(LinearLayout.VERTICAL);
				layoutBotoesAudio.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
													   LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 10, 0, 0);
				layoutBotoesAudio.addView(btnAudioRecStop,params);
				layoutBotoesAudio.addView(btnAudioPlay,params);
				
				layoutAudio.addView(layoutBotoesAudio);				

				tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						  LinearLayout.LayoutParams.WRAP_CONTENT);
				tparams.setMargins(0, 0, 0, 0);
				layoutOpcoes.addView(layoutAudio,tparams);
				layoutOpcoes.addView(tx_TempoRestante);
			}
		 
			// texto com o nome do arquivo de midia
			tx_myPergTexto1 = Util.criaLabel(getPerg_atual_texto(),getId(),ctx,18, Gravity.TOP);			
			// Every media type gets this label; setaTextoMidianoView fills it with the localized
			// file word and the file name.
			layoutOpcoes.addView(tx_myPergTexto1,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
												  LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutOpcoes.setOnClickListener(cliqueResposta);
			setaTextoMidianoView();
			return;
		} else
		if (getTipo().contains("GPS")) {
			// GPS layout: the top labels follow live readings through setaCoordenadasAtualnoView,
			// the button asks the activity for coordinates, and the bottom pair shows the value
			// saved in the question.
			TextView tx = Util.criaLabel("",getId(),ctx,18, Gravity.TOP);			
			tx.setText(Act_Main.traduz(R.string.lb_aviso_gps_posicao_atual) + " " + Act_Entrevista.getThis().cDispositivoSelecionado);			
			layoutOpcoes.addView(tx); 
			layoutOpcoes.setBackgroundResource(R.color.branco);			
			
			lbLat = Util.criaLabel("Latitude:",getId(),ctx,18, Gravity.TOP);			
			lbLong = Util.criaLabel("Longitude",getId(),ctx,18, Gravity.TOP);			
			lbLat.setGravity(Gravity.CENTER_VERTICAL);
			layoutOpcoes.addView(lbLat); 
			lbLong.setGravity(Gravity.CENTER_VERTICAL);
			layoutOpcoes.addView(lbLong); 

			layoutOpcoes.setOnClickListener(cliqueResposta);
			
			LinearLayout myLayoutGps = new LinearLayout(ctx);  
			myLayoutGps.setOrientation(LinearLayout.HORIZONTAL);
			Button btnGps = new Button(ctx);  
			btnGps.setAllCaps(false);
			btnGps.setText(Act_Main.traduz(R.string.lb_aviso_gps_captura));   //"...Obter coordenadas"
			btnGps.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.navigator), null, null, null);
			btnGps.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Act_Entrevista.pegaCoordenadas();
										}
									});
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					   							   LinearLayout.LayoutParams.WRAP_CONTENT);
			myLayoutGps.setGravity(Gravity.CENTER);  
			myLayoutGps.addView(btnGps,params);
			layoutOpcoes.addView(myLayoutGps,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					   LinearLayout.LayoutParams.WRAP_CONTENT));  

			TextView tx2 = Util.criaLabel("",getId(),ctx,18, Gravity.TOP);			
			tx2.setText(Act_Main.traduz(R.string.lb_aviso_gps_captura_salva) + " ");
			layoutOpcoes.addView(tx2); 
			
			// preparando para capturar a posicao gps e salvar
			tx_myPergTexto1 = Util.criaLabel("",getId(),ctx,18, Gravity.TOP);			
			tx_myPergTexto2 = Util.criaLabel("",getId(),ctx,18, Gravity.TOP);			
			// Saved text is split on commas and its first two tokens are shown as latitude and
			// longitude; a missing token stays empty, and an empty text leaves both labels blank.
			if (!getPerg_atual_texto().equalsIgnoreCase("")) {
				StringTokenizer st = new StringTokenizer(getPerg_atual_texto(),",");
				String slat = "";
				String slng = "";
				if (st.hasMoreTokens())
					slat = st.nextToken();
				if (st.hasMoreTokens())
					slng = st.nextToken();
				setaCoordenadasnoView(slat,slng);
			}
			layoutOpcoes.addView(tx_myPergTexto1); 
			layoutOpcoes.addView(tx_myPergTexto2); 
		}
		else 
		if (getTipo().contains("OPCAO") || getTipo().equalsIgnoreCase("INFO")) {
			// Grouped and scale questions put the names column and the table into layoutOpcoes
			// before the per-answer views are created.
			if (isAgregadoradeGrupo() || getTipo().contains("OPCAO_MULTIPLA_ESCALA")) {
				tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						   								LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutOpcoes.addView(layoutRespostas, tparams);
				layoutOpcoes.addView(layoutTabela, tparams);
			}
			// cria os views das respostas
			Act_Entrevista.getThis().criaViewdasRespostas(ctx,this,layoutOpcoes,layoutTabela,layoutRespostas);
		}
	}

	public void setTitulodaPergunta() {
		setTitulodaPergunta(this);
	}

	/**
	 * In prancheta mode the title is the number, a sequence suffix when the question can be
	 * collected more than once, and the description: number 5, sequence 2 and coleta_maxima 3 give
	 * "5.2- " followed by the description. Other modes show only the description. The aggregator
	 * calls this with a member question, so a whole group shares one header.
	 */
	public void setTitulodaPergunta(Obj_Pergunta_View myPerg) {
		if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
			tx_myPergTitulo.setText(myPerg.getDescricao());
			return;
		}
		
		String num = myPerg.getNumero();
		if (myPerg.getColeta_maxima()>1)
			num = num + "." + myPerg.getColeta_sequencia(); 
		
		String s = num + "- " + myPerg.getDescricao();
		// Matched exactly, so only plain OPCAO_MULTIPLA with equal min and max gets a counter;
		// with 2 of 3 chosen the title ends with 2/3 in parentheses on its own line.
		if (myPerg.getTipo().equalsIgnoreCase("OPCAO_MULTIPLA")) {
			// quando for limitado a escolha faz a verificacao mostra a quantidade de selecoes realizadas
			if (myPerg.getQtd_resp_min()==myPerg.getQtd_resp_max()) {
				s = s + Html.fromHtml("<br>");
				s = s + "(" + Act_Main.traduz(R.string.lb_perguntas_escolhas) + " " + myPerg.getLista_respostas().getQtd_Respostas_Selecionadas() + "/" + myPerg.getQtd_resp_max() + ")" ;
			}
		}
		tx_myPergTitulo.setText(s);		
	}
	
	public void setSubTitulodaPergunta(String s) {
		if (tx_myPergSubTitulo != null)
			tx_myPergSubTitulo.setText(s);
	}

	/**
	 * Drops the references to the question view and each answer view so a later criaViewdaPergunta
	 * builds fresh ones; the index reset to -1 lets the loop visit each answer once.
	 */
	public void liberadaViewsPergunta() {
		setViewdaPergunta(null);
		if (getLista_respostas() != null) { 
			getLista_respostas().setIndexAtual(-1);
			for (int x=0;x<getLista_respostas().getQtd_Respostas();x++) {
				getLista_respostas().getProxima().setViewdaResposta(null);
			}
		}
	}

	//------------------
	public void chamaActvityEspecifico(Context ctx,boolean bExibeTelaPadraoSeRespostaUnica) {
		// Types are checked in this order, so MEDIA_AUDIO is caught before the general MEDIA test
		// and never opens a capture; option, INFO, GPS and audio questions are handled by their
		// own widgets.
		if (getTipo().contains("OPCAO") || getTipo().contains("INFO"))
			return;
		else 
		if (getTipo().contains("GPS"))
			return;
		else
		if (getTipo().equalsIgnoreCase("MEDIA_AUDIO"))
			return;
		else
		if (getTipo().contains("MEDIA"))
			chamaCapturadeMidia(ctx);
		else {
			// Outside DESKTOP origin nothing opens here. ESCALA is tested before BARCODE and
			// TEXTO, so a type containing more than one of these takes the first match.
			if (getObjPesquisa().getOrigem().equalsIgnoreCase("DESKTOP")) {
				if (getTipo().contains("ESCALA"))
					chamaDlgScalaDeslizante(ctx);
				else if (getTipo().contains("BARCODE")) 
					chamaDlgBarCode(ctx);
				else if (getTipo().contains("TEXTO"))
					chamaDlgTexto(ctx);
			}
		}
	}

	/**
	 * Shows an input dialog prefilled with the current text. OK stores the text, validates it and
	 * closes only when it passes; Cancel closes only if the text already stored passes.
	 */
	public void chamaDlgTexto(final Context ctx) {
		String s = getNumero() + "-  " + getDescricao();
		// verifica qual o tipo de chamada para imprimir no dialogo
		final Obj_Dialogo mydlgFinal = new Obj_Dialogo(Act_Main.traduz(R.string.lb_dlg_aviso),s,getPerg_atual_texto(),Obj_Dialogo.DIALOGO_INPUT_OK_CANCEL,
													   false,true,true,null,null,0,ctx);

		// TEXTO_DATA uses the activity's date dialog and returns before this dialog is shown. Other
		// unlisted types keep the dialog's default input type.
		if (getTipo().equalsIgnoreCase("TEXTO"))
			mydlgFinal.setTextTipo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);   
		else if (getTipo().equalsIgnoreCase("TEXTO_NUMERICO"))
			mydlgFinal.setTextTipo(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		else if (getTipo().equalsIgnoreCase("TEXTO_DATA")) {
			Act_Entrevista.getThis().showDialog(Util.ACTIVITY_DIALOGO_PERG_DATA);
			return;
		}	

		mydlgFinal.show();
		if (mydlgFinal.getBtnOK()!=null) 
			mydlgFinal.getBtnOK().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String stexto = mydlgFinal.getEdittext().getText().toString();
					// truncando texto maior que o tamanho do campo
					if (stexto.length()>=500)
						stexto = stexto.substring(0,499);
					// Texts of 500 or more characters were cut to their first 499. The text is
					// stored before validation, so a rejected value stays in the question while
					// the dialog remains open.
					setPerg_atual_texto(stexto);
					if (!verificaObrigatoriedadeAberta()) {
						// resposta nao corresponde a uma validacao, nao fecha dialogo
						return;
					}
					setaTextonoView();
					mydlgFinal.dismiss();
				}
			});
		if (mydlgFinal.getBtnCancela()!=null) 
			mydlgFinal.getBtnCancela().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel does not restore an earlier value; it checks what is stored, so an
					// empty answer to a required question keeps the dialog open.
					if (!verificaObrigatoriedadeAberta()) {
						// resposta nao corresponde a uma validacao, nao fecha dialogo
						return;
					}
					mydlgFinal.dismiss();
				}
			});
	}

		
	/**
	 * Same OK/Cancel flow as chamaDlgTexto, with a seek bar whose limit is passed as
	 * getQtd_resp_max.
	 */
	public void chamaDlgScalaDeslizante(final Context ctx) {
		String s = getNumero() + "-  " + getDescricao();		 
		final Obj_Dialogo mydlgFinal = new Obj_Dialogo(Act_Main.traduz(R.string.lb_siap_escala_numerica),s,getPerg_atual_texto(),Obj_Dialogo.DIALOGO_SEEK_OK,
													 false,true,false,null,null,getQtd_resp_max(),ctx);

		mydlgFinal.show();
		if (mydlgFinal.getBtnOK()!=null) 
			mydlgFinal.getBtnOK().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Progress 7 is stored as "7"; verificaObrigatoriedadeAberta applies numeric
					// limits only to TEXTO_NUMERICO, so for other types any value passes.
					String stexto = Integer.toString(mydlgFinal.getSeekEscala().getProgress());
					// truncando texto maior que o tamanho do campo
					if (stexto.length()>=500)
						stexto = stexto.substring(0,499);
					setPerg_atual_texto(stexto);
					if (!verificaObrigatoriedadeAberta()) {
						// resposta nao corresponde a uma validacao, nao fecha dialogo
						return;
					}
					setaTextonoView();
					mydlgFinal.dismiss();
				}
			});
		if (mydlgFinal.getBtnCancela()!=null) 
			mydlgFinal.getBtnCancela().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!verificaObrigatoriedadeAberta()) {
						// resposta nao corresponde a uma validacao, nao fecha dialogo
						return;
					}
					mydlgFinal.dismiss();
				}
			});
	}
	
	public void chamaDlgBarCode(Context ctx) {
		// Opens Act_InputBox with barcode reading enabled and the current text as the default
		// value.
		Intent it = new Intent(Act_Main.getThis(),Act_InputBox.class);
		it.putExtra("titulo",Act_Main.traduz(R.string.lb_perguntas_barcode_leitura));
		it.putExtra("aviso",Act_Main.traduz(R.string.lb_perguntas_barcode));
		it.putExtra("valdefault", getPerg_atual_texto());
		it.putExtra("textotipo", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		it.putExtra("llercodigodebarras",true);
		// The scanned value comes back to the activity's onActivityResult.
		Act_Entrevista.getThis().startActivityForResult(it,Util.ACTIVITY_BARCODE_INPUT_BOX);
	}

	public void chamaCapturadeMidia(Context ctx) {
		if (getTipo().equalsIgnoreCase("MEDIA_IMAGEM")) {
			Act_Entrevista.getThis().objImagem.chamaCamera();
		}
		else if (getTipo().equalsIgnoreCase("MEDIA_VIDEO")) {
			if (getPerg_atual_texto().equalsIgnoreCase("")) 
				Act_Entrevista.getThis().objVideo.chamaCamera();
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(Act_Entrevista.getThis().objVideo.arquivoNomeCompleto)), "video/*");
				Act_Entrevista.getThis().startActivity(intent);
			}
		}
	}

	/**
	 * Latitude 0 is treated as no fix: the question text is cleared, but the view still shows both
	 * numbers. Latitude -23.5 and longitude -46.6 are stored as "lat=-23.5,lng=-46.6".
	 */
	public void setDadosGPS(Double p_latitude, Double p_longitude) {
		String lat = Double.toString(p_latitude); 
		String lng = Double.toString(p_longitude); 
		if (p_latitude!=0)
			setPerg_atual_texto("lat=" + lat + ",lng=" + lng);
		else
			setPerg_atual_texto("");
		setaCoordenadasnoView(lat,lng);
	}
	
	//-------------
	public void setaTextonoView() {
		// Requires tx_myPergTexto1, which criaViewdaPergunta only creates in the hybrid, DESKTOP
		// text, media and GPS layouts.
		tx_myPergTexto1.setText(getPerg_atual_texto());
	}
	public void setaTextoMidianoView() {
		tx_myPergTexto1.setText(Act_Main.traduz(R.string.lb_geral_arquivo) + ": " + getPerg_atual_texto());
	}
	
	/**
	 * Needs both saved-coordinate labels, which only the GPS layout creates.
	 */
	public void setaCoordenadasnoView(String lat, String lng) {
		tx_myPergTexto1.setText("Latitude: " + lat);
		tx_myPergTexto2.setText("Longitude: " + lng);
	}

	public void setaCoordenadasAtualnoView(String lat, String lng) {
		// Returns quietly when the GPS layout was not built, so live readings can be pushed
		// without checking the question type.
		if (lbLat==null)
			return;
		lbLat.setText("Latitude: " + lat);
		lbLong.setText("Longitude: " + lng);
	}
	
	/**
	 * An empty answer fails only when a minimum above 0 is set. Non-empty TEXTO_NUMERICO answers
	 * must parse as a double, and a text that is not a number is rejected. Limits are inclusive: with
	 * min 1 and max 10, 0 is rejected and 10 is accepted. Other types accept any non-empty text.
	 */
	public boolean verificaObrigatoriedadeAberta() {
		// verifica abertas obrigatorias e valida valores numericos pelos limites minimo e maximo
		String stexto = getPerg_atual_texto();
		if (stexto.equalsIgnoreCase("")) {
			if (getQtd_resp_min()>0) {
				Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_perguntas_obrigatoria),true,Act_Entrevista.getThis());
				return false;
			}
		}
		else {
			if (getTipo().equalsIgnoreCase("TEXTO_NUMERICO")) {
				// valida o valor numerico digitado contra os limites
				double nvalor;
				try {
					// Limits are whole numbers while the value is a double, so with min 1 and max
					// 10 the text 2.5 passes and 10.01 fails.
					nvalor = Double.parseDouble(stexto);
				} catch (NumberFormatException e) {
					Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_resposta_validacao_numero),true,Act_Entrevista.getThis());
					return false;
				}
				if (nvalor < getQtd_resp_min()) {
					Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_resposta_validacao_menor) + " " + getQtd_resp_min(),true,Act_Entrevista.getThis());
					return false;
				}
				if (nvalor > getQtd_resp_max()) {
					Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_resposta_validacao_maior) + " " + getQtd_resp_max(),true,Act_Entrevista.getThis());
					return false;
				}
			}				
		}
		return true;
	}

	
	/**
	 * Replaces this question's saved rows. excluiMovimentos first deletes the ids recorded by the
	 * previous save, then new rows are written and their ids recorded for the next call. Returns
	 * an empty string on success or an error text; the database is closed on each path.
	 */
	public String salvaMovimento(String codigo_modelo, int origem_dado) {
		String slog = "";
		boolean bAbreDB = false;
		long idMovimento = 0;
		// Without an answer list the earlier rows are left untouched.
		if (getLista_respostas()==null)
			// sem lista de respostas, nada a salvar
			return slog;

		try {
			Util_db.abreDB(true);
			slog=excluiMovimentos();
			String sDataHora;
			if (slog.equalsIgnoreCase("")) {
				// Timestamp rule: the current time normally; the interview start while nothing of
				// this interview has been saved yet; and the question's earlier timestamp when it
				// equals the interview start, so a question first saved with the start time keeps
				// it on later saves.
				sDataHora = Util.getDataHoraMySQL(0);
				if (!Act_Main.myEntrevista.getJa_salvou_movimento())
					sDataHora=getObjPesquisa().getEntrevista_atual_data_inicio();
				/* tratamento especial para salvamento posterior */
				if (!getPerg_data_hora_movimento().equalsIgnoreCase("") &&
					getPerg_data_hora_movimento().equalsIgnoreCase(getObjPesquisa().getEntrevista_atual_data_inicio()))
						sDataHora=getPerg_data_hora_movimento();
				setPerg_data_hora_movimento(sDataHora);						
				// Open, GPS and media types, and DESKTOP scale and barcode questions, write one row
				// with an empty answer code holding the typed text. Selected answers then add one
				// row each, carrying the answer code and its typed text.
				if (getTipo().contains("TEXTO") || isTextoDesktop() || getTipo().contains("GPS") || getTipo().contains("MEDIA")) {
					// The open row carries an empty answer code. A failed insert closes the
					// database and returns at once, leaving the selected answers unsaved.
					idMovimento = Util_db_siap.salvaMovimento(Util.randomString(20),codigo_modelo,origem_dado,getPesquisa_cod(),getCodigo(),"",getPerg_atual_texto(),getTipo(),Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod(),getColeta_sequencia(),sDataHora,bAbreDB);
					if (idMovimento<=0) {
						Util_db.fechaDB();
						return "Error while trying to save a record for this question, sqlLite does not response with an id record !";
					}
					else {
						Act_Main.myEntrevista.setJa_salvou_movimento(true);
						lista_movimentos_Add(idMovimento);
					}
				}
				// For types without an open row slog is still empty here, so selected answers are
				// written whenever the delete succeeded.
				if (slog.equalsIgnoreCase("")) {
					getLista_respostas().setIndexAtual(-1);
					for (int x = 0;x<getLista_respostas().getQtd_Respostas();x++) {
						Obj_Resposta myresp = getLista_respostas().getProxima();						
						if (myresp.isResp_selecionada()==true) {
							// One row per selected answer; the first failure stops the loop, and
							// rows already written keep their recorded ids.
							idMovimento = Util_db_siap.salvaMovimento(Util.randomString(20),codigo_modelo,origem_dado,getPesquisa_cod(),getCodigo(),myresp.getCodigo(),myresp.getResp_aberta_digitada(),getTipo(),Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod(),getColeta_sequencia(),sDataHora,bAbreDB);
							if (idMovimento<=0) {
								slog = "Error while trying to save a data record for answer, sqlLite does not response with an id record !";
								break;
							}
							else {
								Act_Main.myEntrevista.setJa_salvou_movimento(true);
								lista_movimentos_Add(idMovimento);
							}
						}
					}
				}
			}
		} 
		catch (Exception e) {
			// Any exception becomes the returned message; the database is still closed just below.
			slog = "Error while trying to save data collect record on database, msg = " + e.toString(); 
		}
		Util_db.fechaDB();
		return slog;
	}

	// DESKTOP text, scale and barcode questions hold their value as the question's open text.
	public boolean isTextoDesktop() {
		// For example, TEXTO_NUMERICO from a DESKTOP survey qualifies, while any OPCAO or GPS
		// type, or any survey of another origin, does not.
		return getObjPesquisa().getOrigem().equalsIgnoreCase("DESKTOP") && (getTipo().contains("TEXTO") || getTipo().contains("ESCALA") || getTipo().contains("BARCODE"))
				&& !getTipo().contains("OPCAO") && !getTipo().contains("GPS");
	}

	// Evento executado pela Engine para excluir movimento existente para a questao
	private String excluiMovimentos() {
		// executar esta rotina sempre, verificar pela lista de movimentos salvos
		String sret = "";
		// Deletes every id saved by the last salvaMovimento and stops at the first delete that
		// reports no rows. The list is cleared afterwards even then, so ids that failed are not
		// kept; only an exception skips the clearing.
		try {			
			List<Long> dl = getListadeMovimentos();
			long regafetados = 0;
			for (int i = 0 ;i <dl.size();i++) {
				Long id = dl.get(i);
				regafetados = Util_db_siap.excluiMovimento(id,false); 
				if (regafetados<=0) {
					sret = "Error while trying to delete data collect data by id " + id + " sqlLite does not response with the number of deleted records !";
					Util.exibeLogErro(sret);
					break;
				}
			}
			// antes de voltar limpando lista de movimentos salvos para a pergunta
			lista_movimentos_Limpa();
		} 
		catch (Exception e) {
			sret = "Error while trying to delete data collect record, msg = " + e.toString();
		}
		return sret; 
	}
	
	// Evento chamado para alterar a ordem da resposta
	public void redefineOrdemRespostasOrdinal(String numeroChave) {
		// varrer lista de respostas da pergunta e ajustar o campo ordinal para as respostas
		// baseado no valor chave reordenado para frente
		int valorChave = Integer.parseInt(numeroChave);
		// Selected answers hold their rank as typed text; once rank numeroChave is removed, every
		// higher rank moves down by one. With ranks 1, 2, 3 and key "2", rank 3 becomes 2 and the
		// others stay, and the new rank is also passed to setRespOrdemNoTiltulo. A key or rank
		// that is not a number throws NumberFormatException.
		getLista_respostas().setIndexAtual(-1);
		for (int x = 0;x<getLista_respostas().getQtd_Respostas();x++) {
			Obj_Resposta_View myresp = getLista_respostas().getProxima();
			if (myresp == null)
				continue;
			if (myresp.isResp_selecionada()) {
				int nOrdem = Integer.parseInt(myresp.getResp_aberta_digitada());
				if (nOrdem > valorChave) {
					nOrdem--;
					myresp.setResp_aberta_digitada(Integer.toString(nOrdem));
					myresp.setRespOrdemNoTiltulo(myresp.getResp_aberta_digitada());
				}
			}
		}
	}

	// Voce utilizar este evento para monstar a matriz de respostas no inicio da tabela
	// considerando a primeira coluna a resposta e as colunas seguintes as perguntas agregadas
	// quando aplicavel
	private void retornaCabecalhoERespostasEsquerdaOpcoesMultiplaEscalaOuAgregadas(
			final Context ctx, LinearLayout layoutTabela, LinearLayout layoutRespostas) {
		// Builds the left column of answer names in layoutRespostas and one header row of button
		// columns in layoutTabela: this question's column first, then one for each question of its
		// group. The leading hidden radio in the names column and the hidden radio in each answer
		// row take up a button's space while showing nothing.
		View.OnClickListener o;
		RadioGroup grupo;
		RadioButton radio;
		TextView tv;
		// contadores separados: cor das colunas de escala e letra das colunas de check
		int indiceCor = 0;
		int indiceLetra = 0;

		//---------------------------------
		// colunas das opcoes de respostas
		grupo = new RadioGroup(ctx);
		grupo.setOrientation(LinearLayout.HORIZONTAL);
		grupo.setPadding(4, 0, 0, 0);
		radio = new RadioButton(ctx);						
		radio.setButtonDrawable(R.drawable.numero_zero);
		grupo.addView(radio);
		grupo.setVisibility(View.INVISIBLE);
		tv = new TextView(ctx);
		layoutRespostas.addView(grupo);
		getLista_respostas().setIndexAtual(-1);
		for (int x = 0;x<getLista_respostas().getQtd_Respostas();x++) {
			final Obj_Resposta_View myresp = getLista_respostas().getProxima();
			if (myresp == null)
				continue;

			final LinearLayout lrespostas = new LinearLayout(ctx);
			lrespostas.setPadding(0, 0, 0, 0);
			// Tapping an answer row puts that answer's number and title in the subtitle.
			o = new View.OnClickListener() {
				@Override
				public void onClick(View v){
					setSubTitulodaPergunta(myresp.getNumeroETitulo());
				}
			};
			lrespostas.setOnClickListener(o);
				
			tv = new TextView(ctx);
			tv.setTextSize(18.0f);						
			tv.setText(myresp.retornaDescricaoResposta());
			tv.setTextColor(ctx.getResources().getColor(R.color.preto));

			grupo = new RadioGroup(ctx);
			grupo.setOrientation(LinearLayout.HORIZONTAL);
			grupo.setPadding(0, 0, 0, 0);
			radio = new RadioButton(ctx);
			grupo.addView(radio);
			grupo.setVisibility(View.INVISIBLE);

			lrespostas.addView(tv);	
			lrespostas.addView(grupo);
			layoutRespostas.addView(lrespostas);
		}
			
		//---------------------------------
		// colunas dos agregados
		TableRow linhaCabecalho = new TableRow(ctx);
		grupo = new RadioGroup(ctx);
		grupo.setOrientation(LinearLayout.HORIZONTAL);
		grupo.setPadding(4, 0, 0, 0);
		// 4-pixel gap to the right of each column.
		LinearLayout.LayoutParams rowparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
																		TableRow.LayoutParams.MATCH_PARENT);
		rowparams.setMargins(0, 0, 4, 0);

		// Scale types are matched exactly and checked before the broader OPCAO_MULTIPLA test. Each
		// scale column takes the next colour and each check column the next letter, counted
		// separately: for scale, check, scale the colours are 0 and 1 and the letter is 0.
		if (getTipo().equals("OPCAO_MULTIPLA_ESCALA")) {
			this.preencheColunasEscala(ctx, this, grupo, indiceCor);
			indiceCor++;
		}
		else
		if (getTipo().contains("OPCAO_MULTIPLA")) {
			grupo.addView(retornaColunaCheck(ctx,this,indiceLetra));
			indiceLetra++;
		}
		
		linhaCabecalho.addView(grupo,rowparams);
		
		if (this.isAgregadoradeGrupo()) {
			for (int i = 0;i <getLista_perguntas_do_grupo().getQtd_Perguntas();i++) {
				final Obj_Pergunta_View myperg = getLista_perguntas_do_grupo().get(i);
				// Linking each member here is what lets its column clicks retitle this question's
				// header.
				myperg.setPerg_Agregadora(this);
				grupo = new RadioGroup(ctx);
				grupo.setOrientation(LinearLayout.HORIZONTAL);
				grupo.setPadding(4, 0, 0, 0);
				if (myperg.getTipo().equals("OPCAO_MULTIPLA_ESCALA")) {
					this.preencheColunasEscala(ctx, myperg, grupo,indiceCor);
					indiceCor++;
				}
				else
				if (myperg.getTipo().contains("OPCAO_MULTIPLA")) {
					grupo.addView(retornaColunaCheck(ctx,myperg,indiceLetra));
					indiceLetra++;
				}
				linhaCabecalho.addView(grupo,rowparams);
			}
		}

		linhaCabecalho.setBackgroundResource(R.color.preto);

		TableLayout tabela = new TableLayout(ctx);
		tabela.addView(linhaCabecalho);
		layoutTabela.addView(tabela);
	}
	
	/**
	 * One check button per question column, labelled A to H for indices 0 to 7; higher indices
	 * keep the default drawable. A click retitles the aggregator's header with this question, or
	 * this question's own header when it has no aggregator.
	 */
	public View_BotaoRadio retornaColunaCheck(final Context ctx, final Obj_Pergunta_View myperg, int indiceLetra) {
		View.OnClickListener o; 
		o = new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if (myperg.getPerg_Agregadora()!=null)
					myperg.getPerg_Agregadora().setTitulodaPergunta(myperg);
				else
					myperg.setTitulodaPergunta();
			}
		};
		View_BotaoRadio radio = new View_BotaoRadio(0,"","",true,ctx ,0,null,o);
		
		switch (indiceLetra) {
		case 0:	radio.setButtonDrawable(R.drawable.letra_a);
				break;
		case 1:	radio.setButtonDrawable(R.drawable.letra_b);
				break;
		case 2:	radio.setButtonDrawable(R.drawable.letra_c);
				break;
		case 3:	radio.setButtonDrawable(R.drawable.letra_d);
				break;
		case 4:	radio.setButtonDrawable(R.drawable.letra_e);
				break;
		case 5:	radio.setButtonDrawable(R.drawable.letra_f);
				break;
		case 6:	radio.setButtonDrawable(R.drawable.letra_g);
				break;
		case 7:	radio.setButtonDrawable(R.drawable.letra_h);
				break;
		}		 
		radio.setTextColor(Act_Main.getRecursoCor(R.color.cinza));
		return radio;
	}
	
	/**
	 * One button per value from qtd_resp_min to qtd_resp_max inclusive, drawn as that number in
	 * colour set cor; values outside 0 to 10, or a cor above 4, keep the default drawable. With
	 * min 1, max 5 and cor 2, five buttons are added for 1 to 5 in the same colour set.
	 */
	public void preencheColunasEscala(final Context ctx, final Obj_Pergunta_View myperg, RadioGroup grupo, int cor) {
		// numero em sequencia crescente, de qtd_resp_min ate qtd_resp_max, na cor indicada
		View_BotaoRadio radio;
		View.OnClickListener o = new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if (myperg.getPerg_Agregadora()!=null)
					myperg.getPerg_Agregadora().setTitulodaPergunta(myperg);
				else
					myperg.setTitulodaPergunta();
			}
		};
 

		// When min is above max the range is empty and no buttons are added.
		for (int valorEscala = myperg.getQtd_resp_min();valorEscala<=myperg.getQtd_resp_max();valorEscala++) {
			radio = new View_BotaoRadio(0,"","",true,ctx ,0,null,o);
			switch (valorEscala) {
			case 0:	switch (cor) {
						case 0:	radio.setButtonDrawable(R.drawable.numero_zero);
								break;
						case 1:	radio.setButtonDrawable(R.drawable.numero_preto_zero);
								break;
						case 2:	radio.setButtonDrawable(R.drawable.numero_azul_zero);
								break;
						case 3:	radio.setButtonDrawable(R.drawable.numero_verde_zero);
								break;
						case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_zero);
								break;
					}
					break;
			case 1:	switch (cor) {
						case 0:	radio.setButtonDrawable(R.drawable.numero_um);
								break;
						case 1:	radio.setButtonDrawable(R.drawable.numero_preto_um);
								break;
						case 2:	radio.setButtonDrawable(R.drawable.numero_azul_um);
								break;
						case 3:	radio.setButtonDrawable(R.drawable.numero_verde_um);
								break;
						case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_um);
								break;
					}
					break;
			case 2:	switch (cor) {
						case 0:	radio.setButtonDrawable(R.drawable.numero_dois);
								break;
						case 1:	radio.setButtonDrawable(R.drawable.numero_preto_dois);
								break;
						case 2:	radio.setButtonDrawable(R.drawable.numero_azul_dois);
								break;
						case 3:	radio.setButtonDrawable(R.drawable.numero_verde_dois);
								break;
						case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_dois);
								break;
					}
					break;
			case 3:	switch (cor) {
						case 0:	radio.setButtonDrawable(R.drawable.numero_tres);
								break;
						case 1:	radio.setButtonDrawable(R.drawable.numero_preto_tres);
								break;
						case 2:	radio.setButtonDrawable(R.drawable.numero_azul_tres);
								break;
						case 3:	radio.setButtonDrawable(R.drawable.numero_verde_tres);
								break;
						case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_tres);
								break;
					}
					break;
			case 4:	switch (cor) {
						case 0:	radio.setButtonDrawable(R.drawable.numero_quatro);
								break;
						case 1:	radio.setButtonDrawable(R.drawable.numero_preto_quatro);
								break;
						case 2:	radio.setButtonDrawable(R.drawable.numero_azul_quatro);
								break;
						case 3:	radio.setButtonDrawable(R.drawable.numero_verde_quatro);
								break;
						case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_quatro);
								break;
					}
					break;
			case 5:	switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_cinco);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_cinco);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_cinco);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_cinco);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_cinco);
							break;
					}
					break;
			case 6:	switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_seis);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_seis);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_seis);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_seis);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_seis);
							break;
					}	
					break;
			case 7:	switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_sete);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_sete);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_sete);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_sete);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_sete);
							break;
					}
					break;
			case 8:	switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_oito);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_oito);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_oito);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_oito);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_oito);
							break;
					}
					break;
			case 9:	switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_nove);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_nove);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_nove);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_nove);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_nove);
							break;
					}
					break;
			case 10:switch (cor) {
					case 0:	radio.setButtonDrawable(R.drawable.numero_dez);
							break;
					case 1:	radio.setButtonDrawable(R.drawable.numero_preto_dez);
							break;
					case 2:	radio.setButtonDrawable(R.drawable.numero_azul_dez);
							break;
					case 3:	radio.setButtonDrawable(R.drawable.numero_verde_dez);
							break;
					case 4:	radio.setButtonDrawable(R.drawable.numero_vermelho_dez);
							break;
					}
					break;
			}

			grupo.addView(radio);
		}
	} 

	/**
	 * Requires imagemView from the image or video layout; a null bitmap shows the large camera
	 * icon instead.
	 */
	public void setImagemView(Bitmap bmp) {
		if (bmp!=null)
			imagemView.setImageBitmap(bmp);
		else {
			imagemView.setImageResource(R.drawable.camera_grande);
		}

	}
	
	/**
	 * Returns the record button to its idle label and icon; does nothing before the audio layout
	 * exists, and the time text is only set once a recorder exists.
	 */
	public void setModoBotaoGravarAudio() {
		if (btnAudioRecStop!=null) {
			btnAudioRecStop.setCompoundDrawablesWithIntrinsicBounds(null, Act_Main.getRecursoFigura(R.drawable.botao_gravar_menor), null, null);
			btnAudioRecStop.setText(Act_Main.traduz(R.string.lb_aviso_audio_gravar)); // "Gravar"
			if (Act_Entrevista.objAudio!=null)								
				tx_TempoRestante.setText(Act_Main.traduz(R.string.lb_aviso_audio_tempo_maximo,new String[] {Integer.toString(Act_Entrevista.objAudio.tempo_max_audio)})+" s");
		}
	}
	
	public File retornaPathArquivoImagemFundo() {
		// Resolves the question's image name to a file under Act_Main's temporary path.
		return Act_Main.getThis().retornaPathTemporarioCompleto(getImagem_fundo());
	}

	// Pergunta agregadora do grupo, usada para atualizar o titulo quando uma agregada e clicada
	public Obj_Pergunta_View getPerg_Agregadora() {
		return myPerg_Agregadora;
	}

	public void setPerg_Agregadora(Obj_Pergunta_View myPerg_Agregadora) {
		this.myPerg_Agregadora = myPerg_Agregadora;
	}

}	// fim da classe
