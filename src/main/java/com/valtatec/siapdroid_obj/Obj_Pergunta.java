package com.valtatec.siapdroid_obj;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One survey question with its type, answer limits, group role and collection cycle, plus the ids
 * of the movements recorded for it. validaPergunta compares type strings by substring, so a new
 * type whose name contains OPCAO or INFO is handled like those.
 */
public class Obj_Pergunta {
	// ***********************************************************************************************
	// TIPOS DE PERGUNTAS
	// ***********************************************************************************************
	public static final String TP_TEXTO_NUMERICO = "TEXTO_NUMERICO";		//campo de texto aberto numérico, permitindo inclusive o ponto
	public static final String TP_TEXTO = "TEXTO"; 							//campo de texto aberto 
	public static final String TP_TEXTO_DATA = "TEXTO_DATA";				//campo data
	public static final String TP_OPCAO = "OPCAO";							//Pergunta de multipla escolha  
	public static final String TP_OPCAO_UNICA = "OPCAO_UNICA";				//Opcao Unica
	public static final String TP_OPCAO_MULTIPLA = "OPCAO_MULTIPLA";		//Opcao Multipla
	public static final String TP_OPCAO_MULTIPLA_ORDEM = "OPCAO_MULTIPLA_ORDEM";	//Opcao Multipla ordenável
	public static final String TP_OPCAO_MULTIPLA_ESCALA= "OPCAO_MULTIPLA_ESCALA"; //Opcao Multipla Escala
	public static final String TP_ESCALA = "ESCALA"; 						//Escala simples (radio button)
	public static final String TP_ESCALA_NUMERICO = "ESCALA_NUMERICO"; 	//Pergunta de escala numerica (caixa de texto numerica com contador de min e max)
	public static final String TP_INFO = "INFO"; 							//Informacao
	public static final String TP_BARCODE = "BARCODE"; 						//Cod Barras
	public static final String TP_MEDIA = "MEDIA";
	public static final String TP_MEDIA_AUDIO = "MEDIA_AUDIO"; 				//Resposta com audio opcao multipla
	public static final String TP_GPS = "GPS";								//Geolocalização
	public static final String TP_MEDIA_VIDEO = "MEDIA_VIDEO";
	public static final String TP_MEDIA_IMAGEM = "MEDIA_IMAGEM";
	// ***********************************************************************************************

	private int id = 0;								//id no BANCO
	private String codigo = "";
	private String descricao = "";
	private String numero = "";
	private String tipo = "";						//Podem ser: OPCAO_UNICA, OPCAO_MULTIPLA, OPCAO_MULTIPLA_ORDEM, TEXTO, 
													//			TEXTO_NUMERICO, TEXTO_DATA, ESCALA, INFO
	private String grupo_relatorio = "";
	/**
	 * qtd_resp_min and qtd_resp_max bound the selected answers for OPCAO types. qtd_resp_min also
	 * decides whether a non-OPCAO answer is required, which happens only when it is 1.
	 */
	private int qtd_resp_min = 1;
	private int qtd_resp_max = 1;
	private String pesquisa_cod = "";
	private int coleta_maxima = 1;					//sera utilizado para identificar quando estiver fazendo a coleta de pergunta com varias multiplas coletas 
	/**
	 * One-based; runs from 1 up to coleta_maxima.
	 */
	private int coleta_sequencia = 1;					//Sequencia de Coleta, inicia com 1, loop ate a coleta_maxima e depois vai para a proxima pergunta
	public Obj_Pesquisa objPesquisa = null;			//utilizado para validacao do grupo papel. a pergunta agregadora requer acesso ao objeto da pesquisa.
	private String codigo_perg_anterior = "";		//agregará o grupo. sera utilizado quando a pergunta for uma pergunta de grupo agregadora
	private int coleta_sequencia_perg_anterior = 1; //Sequencia de Coleta, inicia com 1, loop ate a coleta_maxima e depois vai para a proxima pergunta
	private String perg_atual_texto = "";			//Texto Aberto da Pergunta
	private String perg_data_hora_movimento = "";	//Hora e data do movimento na Pergunta
	private String tipo_cadastro = "";
	private String grava_audio = "N";				//N cadastro, PERG cadastro, AUDIO_NOCONFIG/AUDIO/AUDIO_PERGUNTA/AUDIO_SORTEADA (pergunta gera audio)
	private boolean rodizio_respostas = false;		//para sortear as respostas
	private boolean lexibeDialogComApenasUmaRepostaCadastrada = false;	//avisa se está exibindo a dlg
	private Obj_Lista_Respostas lista_respostas = null; //Lista de Respostas 
	private Obj_Lista_Perguntas lista_perguntas_do_grupo = null; //Lista de Perguntas de um determinado grupo. utilizada para exibir as perguntas do grupo. somente para alguns tipos de grupo
	private String grupo_pergunta_codigo = "";		//qdo a pergunta estiver em um grupo relatorio, sera gravado o grupo_relatorio_cod no banco.
	private String grupo_papel = "";				//Papel exercido pela pergunta no grupo de perguntas. Pode ser uma pergunta agregadora ou uma pergunta agregada (AGREGADORA, AGREGADA)	
	private String coleta_exibicao_respostas = "";	//Exibicao das repostas no caso de perguntas com coleta multipla (RESET, PASSTHRU)
	private String imagem_fundo = "";				//URL da Imagem de fundo
	private Drawable imagem_fundo_draw = null;		//usada na thumbprint
	private List<Long> lista_movimentos = null;		//lista de movimentos (id) da Pergunta (Lista que registra TODAS as respostas desta pergunta)
	private List<Button> listaBotoes = new ArrayList<Button>(); //lista com os botoes da pergunta


	// #################################################################
	//construtor
	public Obj_Pergunta (Obj_Pesquisa objPesq) {
		objPesquisa = objPesq; 
		// Creates the movement and button lists. Without this, lista_movimentos stays null and
		// lista_movimentos_Add would throw.
		lista_movimentos_Limpa();
	}

	// #################################################################
	//GETTERS and SETTERS
	// #################################################################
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

	//Podem ser: OPCAO_UNICA, OPCAO_MULTIPLA, OPCAO_MULTIPLA_ORDEM, TEXTO, TEXTO_NUMERICO, TEXTO_DATA
	public String getTipo() {
		return tipo;
	}


	public void setTipo(String tipo) {
		this.tipo = tipo;
	}


	public String getGrupo_relatorio() {
		return grupo_relatorio;
	}


	public void setGrupo_relatorio(String grupo_relatorio) {
		this.grupo_relatorio = grupo_relatorio;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	public void setPesquisa_cod(String pesquisa_cod) {
		this.pesquisa_cod = pesquisa_cod;
	}

	public String getNumero() {
		return numero;
	}


	public void setNumero(String numero) {
		this.numero = numero;
	}


	public String getPesquisa_cod() {
		return pesquisa_cod;
	}


	public int getQtd_resp_min() {
		return qtd_resp_min;
	}


	public void setQtd_resp_min(int qtd_resp_min) {
		this.qtd_resp_min = qtd_resp_min;
	}


	public int getQtd_resp_max() {
		return qtd_resp_max;
	}


	public void setQtd_resp_max(int qtd_resp_max) {
		this.qtd_resp_max = qtd_resp_max;
	}


	public boolean isRodizio_respostas() {
		return rodizio_respostas;
	}


	public void setRodizio_respostas(boolean rodizio_respostas) {
		this.rodizio_respostas = rodizio_respostas;
	}


	public Obj_Lista_Respostas getLista_respostas() {
		return lista_respostas;
	}


	public void setLista_respostas(Obj_Lista_Respostas lista_respostas) {
		this.lista_respostas = lista_respostas;
	}
	/**
	 * Returns an empty string when the answer is acceptable, otherwise the message to show; the
	 * first failing check wins. Types are matched with contains, so TP_OPCAO covers OPCAO_UNICA,
	 * OPCAO_MULTIPLA, OPCAO_MULTIPLA_ORDEM and OPCAO_MULTIPLA_ESCALA alike. That is why the count
	 * branch must exclude OPCAO_MULTIPLA_ESCALA; without the exclusion those questions would be
	 * counted instead of going to the list's own check.
	 */
	public String validaPergunta () {
		//####################################################################################
		//VALIDA se a pergunta está correta, caso não esteja, retorna a MSG
		//####################################################################################
		String msgErro = ""; 
		//se a pergunta for do tipo INFO, sai fora
		if (getTipo().contains(Obj_Pergunta.TP_INFO)) {
			// Any type containing INFO skips every check and is always valid.
			return msgErro;
		}

		//primeiro pega a descricao da pergunta, caso seja um grupo
		String descricaoPergunta = "";
		// The description is added to the count and ESCALA messages only for aggregating or
		// aggregated questions; for all others it stays empty.
		if (isAgregadoradeGrupo() || isAgregada() ) {
			//eh uma pergunta agregadora ou agregada
			descricaoPergunta = Act_Main.traduz (R.string.lb_perguntas_da_pergunta, new String [] {getDescricao()});
		} else {
			//pergunta fora de grupo, segue normal
			descricaoPergunta = "";
		}

		//prepara validacoes  
		//####################################################################################
		//se a pergunta for OPCAO e a lista de resposta do atual tiver apenas 1 resposta ABERTA porém nao for registrada
		if (getTipo().contains(Obj_Pergunta.TP_OPCAO) && (getLista_respostas().getQtd_Respostas() == 1) && (getRespostaAtual().getTipo().contains("ABERTA"))) {
			// Reached only for an OPCAO type whose list holds exactly one answer, and that
			// answer's type contains ABERTA. This is the only path here that returns early without
			// checking the selection counts.
			if (!getRespostaAtual().verificaObrigatoriedadeAberta()) {
				setexibeDialogComApenasUmaRepostaCadastrada(true);
				//exibe o Dialog
				//****************************			
				if (Act_Main.myEntrevista.getPerguntas().getAtual().isexibeDialogComApenasUmaRepostaCadastrada()
						&& Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual() != null) {
					// The dialog is opened on the interview's current question, read from
					// Act_Main.myEntrevista, not on this object. It opens only when that question
					// has the flag set and a current answer.
					Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().chamaDlgdaResposta(Act_Entrevista.getThis(), true);
				}

				// This message is a fixed literal and is not passed through Act_Main.traduz.
				msgErro = "Preencher a reposta aberta";
				return msgErro;
			}
		}

		//se a pergunta for OPCAO e não for OPCAO MULTIPLA ESCALA
		
		if (getTipo().contains(Obj_Pergunta.TP_OPCAO) && !getTipo().contains(Obj_Pergunta.TP_OPCAO_MULTIPLA_ESCALA)){
			//*************************************************************************************
			//***** PERGUNTAS TIPO OPCAO e diferente de OPCAO_MULTIPLA_ESCALA
			//*************************************************************************************
			int qtdRespostasSel = getLista_respostas().getQtd_Respostas_Selecionadas();
			//se a qtd de respostas selecionadas for menor do que a qtd minima corrigir
			if (qtdRespostasSel < getQtd_resp_min()) {
				//retorna erro
				//****************************			
				msgErro = Act_Main.traduz (R.string.lb_perguntas_selecionar_aomenos, new String [] {Integer.toString(getQtd_resp_min())});
				// Example: qtd_resp_min 2 with one answer selected gives the translated minimum
				// text filled with "2", then a space, the description and " !". With an empty
				// description this leaves two spaces before the "!".
				msgErro += (" " + descricaoPergunta + " !");
				return msgErro;
			}
			//se tiver mais respostas selecionadas do que a maxima
			if (qtdRespostasSel > getQtd_resp_max()) {
				//retorna erro 
				//****************************			
				msgErro = Act_Main.traduz (R.string.lb_perguntas_selecionar_nomaximo,  new String [] {Integer.toString(getQtd_resp_max())});
				msgErro += (" " + descricaoPergunta + " !");
				return msgErro;
			}

		} else if (getTipo().contains(Obj_Pergunta.TP_OPCAO_MULTIPLA_ESCALA)){
			//*************************************************************************************
			//***** PERGUNTAS TIPO OPCAO_MULTIPLA_ESCALA
			//*************************************************************************************
			msgErro = getLista_respostas().valida_Respostas_Selecionadas(getTipo().equalsIgnoreCase(Obj_Pergunta.TP_OPCAO_MULTIPLA_ESCALA));
			// The argument is true only when the type equals OPCAO_MULTIPLA_ESCALA, ignoring case.
			// A non-empty message gets the description only for group questions, then " !". This
			// branch does not return early; it falls through to the final return.
			if (!msgErro.equals("")) {
				if (isAgregadoradeGrupo() || isAgregada() ) {
					msgErro = msgErro + " " + descricaoPergunta;
				}
				msgErro += (" !");
			}

		} else {
			//Vai verificar se a resposta vai ser OBRIGATORIA O PREENCHIMENTO.
			//***************************************************************************************
			//***************************************************************************************
			
			if (getQtd_resp_min() == 1 && getPerg_atual_texto().equalsIgnoreCase("")) {
				// A non-OPCAO answer is required only when qtd_resp_min is exactly 1; 0 or any
				// higher value skips the check. It tests only perg_atual_texto, for text, date,
				// scale, GPS and media types alike.
				if (descricaoPergunta.equals("")) {
					msgErro = Act_Main.traduz (R.string.lb_perguntas_obrigatoria);
				} else {
					msgErro = Act_Main.traduz (R.string.lb_perguntas_obrigatoria_descricao);
				}
			}
		}

		return msgErro;
	}


	/**
	 * Delegates to the answer list. lista_respostas starts null, so it must be set before any
	 * OPCAO question is validated.
	 */
	public Obj_Resposta_View getRespostaAtual () {
		return getLista_respostas().getRespostaAtual(); 
	}

	public void setPerg_atual_texto(String perg_atual_texto) {
		this.perg_atual_texto = perg_atual_texto;
	}
    //Retorna o Texto Aberto da Pergunta 
	public String getPerg_atual_texto() {
		return perg_atual_texto;
	}

	public String getCodigo_perg_anterior() {
		return codigo_perg_anterior;
	}

	public void setCodigo_perg_anterior(String codigo_perg_anterior) {
		this.codigo_perg_anterior = codigo_perg_anterior;
	}

	public void lista_movimentos_Add (Long movID) {
		lista_movimentos.add(movID);
	}

	public void lista_movimentos_Limpa () {
		// Both lists are replaced with new instances instead of being cleared. Lists already
		// obtained through getListadeMovimentos or getListaBotoes keep their old entries, and the
		// buttons are reset together with the movements.
		lista_movimentos = new ArrayList<Long>();
		listaBotoes = new ArrayList<Button>();
	}

	public List<Long> getListadeMovimentos () {
		return lista_movimentos;
	} 

	public Obj_Pesquisa getObjPesquisa() {
		return objPesquisa;
	}

	public void setObjPesquisa(Obj_Pesquisa objPesquisa) {
		this.objPesquisa = objPesquisa;
	}

	public boolean isexibeDialogComApenasUmaRepostaCadastrada() {
		return lexibeDialogComApenasUmaRepostaCadastrada;
	}

	public void setexibeDialogComApenasUmaRepostaCadastrada(
			boolean lexibeDialogComApenasUmaRepostaCadastrada) {
		this.lexibeDialogComApenasUmaRepostaCadastrada = lexibeDialogComApenasUmaRepostaCadastrada;
	}

	public int getColeta_maxima() {
		return coleta_maxima;
	}

	public void setColeta_maxima(int coleta_maxima) {
		this.coleta_maxima = coleta_maxima;
	}

	public int getColeta_sequencia() {
		return coleta_sequencia;
	}

	public void setColeta_sequencia(int coleta_sequencia) {
		this.coleta_sequencia = coleta_sequencia;
	}

	public int getColeta_sequencia_perg_anterior() {
		return coleta_sequencia_perg_anterior;
	}

	public void setColeta_sequencia_perg_anterior(
			int coleta_sequencia_perg_anterior) {
		this.coleta_sequencia_perg_anterior = coleta_sequencia_perg_anterior;
	}

	public List<Button> getListaBotoes() {
		return listaBotoes;
	}

	public void setListaBotoes(List<Button> listaBotoes) {
		this.listaBotoes = listaBotoes;
	}

	public String getPerg_data_hora_movimento() {
		return perg_data_hora_movimento;
	}

	public void setPerg_data_hora_movimento(String perg_data_hora_movimento) {
		this.perg_data_hora_movimento = perg_data_hora_movimento;
	}

	public boolean isTipoAudio () {
		// Exact match ignoring case, whereas validaPergunta matches types by substring.
		return (getTipo().equalsIgnoreCase(Obj_Pergunta.TP_MEDIA_AUDIO)); 
	}

	public String getGrava_audio() {
		return grava_audio;
	}

	public void setGrava_audio(String grava_audio) {
		this.grava_audio = grava_audio;
	}

	public boolean verificaSeGravaAudioPergunta () {
		// True for every value containing AUDIO: AUDIO_NOCONFIG, AUDIO, AUDIO_PERGUNTA and
		// AUDIO_SORTEADA. False for N and PERG. The match is case-sensitive.
		return (grava_audio.contains("AUDIO"));
	}
	public boolean verificaSeGravaAudioPerguntaPredefinida () {
		return (grava_audio.contains("AUDIO_PERGUNTA"));
	}
	public boolean verificaSeGravaAudioPerguntaSorteada () {
		return (grava_audio.contains("AUDIO_SORTEADA"));
	}
	public boolean verificaSeExibeIconeGravaAudioPerguntaPredefinida() {
		// Exact match on AUDIO_PERGUNTA, ignoring case; any suffix added to the value makes this
		// false.
		return (grava_audio.equalsIgnoreCase("AUDIO_PERGUNTA") && !grava_audio.contains("NOSHOW"));
	}
	public String getGrupo_pergunta_codigo() {
		return grupo_pergunta_codigo;
	}

	public void setGrupo_pergunta_codigo(String grupo_pergunta_codigo) {
		this.grupo_pergunta_codigo = grupo_pergunta_codigo;
	}

	public String getTipo_cadastro() {
		return tipo_cadastro;
	}

	public void setTipo_cadastro(String tipo_cadastro) {
		this.tipo_cadastro = tipo_cadastro;
	}

	public Drawable getImagem_fundo_draw() {
		return imagem_fundo_draw;
	}

	public void setImagem_fundo_draw(Drawable imagem_fundo_draw) {
		this.imagem_fundo_draw = imagem_fundo_draw;
	}

	public String getImagem_fundo() {
		return imagem_fundo;
	}

	public void setImagem_fundo(String imagem_fundo) {
		this.imagem_fundo = imagem_fundo;
	}

	public String getGrupo_papel() {
		return grupo_papel;
	}

	public void setGrupo_papel(String grupo_papel) {
		this.grupo_papel = grupo_papel;
	}
	//verifica se Pergunta é uma Agregadora de Grupo
	public boolean isAgregadoradeGrupo () {
		// Compared ignoring case. grupo_papel must not be null, because the call is made on it.
		return (grupo_papel.equalsIgnoreCase("AGREGADORA"));
	}
	//verifica se Pergunta é uma Agregada
	public boolean isAgregada () {
		return (grupo_papel.equalsIgnoreCase("AGREGADA"));
	}


	public Obj_Lista_Perguntas getLista_perguntas_do_grupo() {
		return lista_perguntas_do_grupo;
	}

	public void setLista_perguntas_do_grupo(
			Obj_Lista_Perguntas lista_perguntas_do_grupo) {
		this.lista_perguntas_do_grupo = lista_perguntas_do_grupo;
	}

	public String getColeta_exibicao_respostas() {
		return coleta_exibicao_respostas;
	}

	public void setColeta_exibicao_respostas(String coleta_exibicao_respostas) {
		this.coleta_exibicao_respostas = coleta_exibicao_respostas;
	}

}
