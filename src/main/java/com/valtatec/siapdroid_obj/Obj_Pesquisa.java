/*
 * Holds one survey's settings together with the state of the questionnaire currently being filled
 * in, as a mutable bean whose fields all start with defaults and are changed only through setters.
 * setDadosAtual updates the current questionnaire fields together, the audio checks read marker
 * substrings from grava_audio_entrevista, and toStringHtml dumps every field by reflection.
 * Obj_Pergunta keeps a reference to this object in objPesquisa.
 */
package com.valtatec.siapdroid_obj;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Date;

public class Obj_Pesquisa {
	/**
	 * quest_atual_status starts as ENTREVISTA_FINALIZADA, so a new object reports no interview in
	 * progress until setQuest_atual_status or setDadosAtual is called.
	 */
	public static final String ENTREVISTA_EM_ANDAMENTO = "EM_ANDAMENTO";	
	public static final String ENTREVISTA_FINALIZADA = "FINALIZADA";
	/**
	 * The ESTADO values are strings, so a stored state must match these texts exactly; estado
	 * starts as ESTADO_TESTE.
	 */
	public static final String ESTADO_TESTE = "200";
	public static final String ESTADO_INATIVA = "0";
	public static final String ESTADO_PUBLICADA = "300";
	public static final String ORIGEM_DESKTOP= "DESKTOP";
	public static final String ORIGEM_WEB = "WEB";
	/**
	 * modo_apresentacao starts at 5, so a new object is not in MODO_PRANCHETA until
	 * setModo_apresentacao(0) is called.
	 */
	public static final int MODO_PRANCHETA = 0;


	private int id = 0;						
	private String codigo = "";
	private String descricao = "";
	private String texto_fim_pesquisa = "";	//texto da mensagem final da pesquisa para a entrevista 
	private String objetivo = "";
	private String tipo = "";
	private String grupo = "";
	private String origem = ""; 			//veio da web ou do desktop
	private String estado = ESTADO_TESTE; 	//0 inativa, 200 modo teste, 300 publicada 
	private String empresa_cod = "";
	private int questionarios = 0;
	private String entrevista_atual_data_inicio = "";
	private int modo_apresentacao = 5;
	private String imagem_fundo_url = "";
	private Drawable imagem_fundo_draw = null;
	private int quest_atual_numero = 0;   
	private String quest_atual_codigo = "";   
	private String quest_atual_status= ENTREVISTA_FINALIZADA;   
	private String quest_atual_pergunta = "";      
	private String quest_atual_localidade_cod = "";
	private String quest_atual_localidade_desc= "";
	/**
	 * Nullable Long: it stays null until set, and toStringHtml omits it while it is null.
	 */
	private Long quest_atual_localidade_movId = null;
	private int qtd_cotas = 0;
	/**
	 * Both period dates start as the moment of construction, so the period has zero length until
	 * the setters replace them.
	 */
	private Date dt_vigencia_inicio = new Date();
	private Date dt_vigencia_fim = new Date ();
	private boolean permite_fora_vigencia = false; 
	private boolean tem_perguntaGPS = false;					//Verifica se a pesquisa tem pergunta de GPS
	/**
	 * Flags are tested with contains, so one value can carry several markers; for example
	 * "AUDIO_COMPLETO_NOSHOW" makes verificaSeGravaAudioEntrevistaCompleta true and
	 * verificaSeExibeIconeGravaAudio false.
	 */
	private String grava_audio_entrevista = "N";			//N cadastro, PERG cadastro, AUDIO_NOCONFIG/AUDIO/AUDIO_PERGUNTA/AUDIO_SORTEADA (pergunta gera audio), AUDIO_COMPLETO (audio completo)
	private String arquivo_audio_entrevista = "";			//path e/ou nome do arquivo de entrevista completa
	private boolean tempo_entrevista_exibe = true;			//para coloar o tempo de entrevista naTela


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
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getGrupo() {
		return grupo;
	}
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	
	public String getEmpresa_cod() {
		return empresa_cod;
	}
	public void setEmpresa_cod(String empresa_cod) {
		this.empresa_cod = empresa_cod;
	}
	public int getQuestionarios() {
		return questionarios;
	}
	public void setQuestionarios(int questionarios) {
		this.questionarios = questionarios;
	}
	
	public Date getDt_vigencia_inicio() {
		return dt_vigencia_inicio;
	}
	public void setDt_vigencia_inicio(Date dt_vigencia_inicio) {
		this.dt_vigencia_inicio = dt_vigencia_inicio;
	}
	public Date getDt_vigiencia_fim() {
		return dt_vigencia_fim;
	}
	public void setDt_vigencia_fim(Date dt_vigiencia_fim) {
		this.dt_vigencia_fim = dt_vigiencia_fim;
	}
	
	
	public String getObjetivo() {
		return objetivo;
	}
	public void setObjetivo(String objetivo) {
		this.objetivo = objetivo;
	}
	public String getQuest_atual_status() {
		return quest_atual_status;
	}
	public void setQuest_atual_status(String quest_atual_status) {
		this.quest_atual_status = quest_atual_status;
	}
	public String getQuest_atual_pergunta() {
		return quest_atual_pergunta;
	}
	public void setQuest_atual_pergunta(String quest_atual_pergunta) {
		this.quest_atual_pergunta = quest_atual_pergunta;
	}
	public String getQuest_atual_codigo() {
		return quest_atual_codigo;
	}
	public void setQuest_atual_codigo(String quest_atual_codigo) {
		this.quest_atual_codigo = quest_atual_codigo;
	}
	public String getQuest_atual_localidade_cod() {
		return quest_atual_localidade_cod;
	}
	public void setQuest_atual_localidade_cod(String quest_atual_localidade_cod) {
		this.quest_atual_localidade_cod = quest_atual_localidade_cod;
	}
	public String getQuest_atual_localidade_desc() {
		return quest_atual_localidade_desc;
	}
	public void setQuest_atual_localidade_desc(String quest_atual_localidade_desc) {
		this.quest_atual_localidade_desc = quest_atual_localidade_desc;
	}
	public Long getQuest_atual_localidade_movId() {
		return quest_atual_localidade_movId;
	}
	public void setQuest_atual_localidade_movId(Long quest_atual_localidade_movId) {
		this.quest_atual_localidade_movId = quest_atual_localidade_movId;
	}
	
	
	public boolean isPermite_fora_vigencia() {
		return permite_fora_vigencia;
	}
	public String getOrigem() {
		return origem;
	}
	public void setOrigem(String origem) {
		this.origem = origem;
	}	
	public String getTexto_fim_pesquisa() {
		return texto_fim_pesquisa;
	}
	public void setTexto_fim_pesquisa(String texto_fim_pesquisa) {
		this.texto_fim_pesquisa = texto_fim_pesquisa;
	}
	public void setPermite_fora_vigencia(boolean permite_fora_vigencia) {
		this.permite_fora_vigencia = permite_fora_vigencia;
	}
	public int getQtd_cotas() {
		return qtd_cotas;
	}
	public void setQtd_cotas(int qtd_cotas) {
		this.qtd_cotas = qtd_cotas;
	}
	public boolean isTem_perguntaGPS() {
		return tem_perguntaGPS;
	}
	public void setTem_perguntaGPS(boolean tem_perguntaGPS) {
		this.tem_perguntaGPS = tem_perguntaGPS;
	}
	//retorna o objeto na forma de HTML
	public String toStringHtml () {
        // Builds "name: value" entries for every field declared in this class, constants included;
        // private fields can be read because the reflective access comes from the class itself.
        String text = "";
        //percorre todos os atributos
        for (int x = 0; x < getClass().getDeclaredFields().length; x++) {
                try {
                       // Removes the first match of the class name, used as a regular expression,
                       // from the field name; plain field names usually have no such match and
                       // stay unchanged.
                       String atribName = getClass().getDeclaredFields()[x].getName().replaceFirst(getClass().getName(),"");
                       // Fields holding null are left out, while empty strings still produce an
                       // entry with nothing after the colon.
                       if (getClass().getDeclaredFields()[x].get(this) != null) {
                             // The Spanned returned by Html.fromHtml is joined through its
                             // toString, so its converted text is added rather than the literal
                             // tags.
                             text += atribName + ": " + getClass().getDeclaredFields()[x].get(this).toString() + Html.fromHtml("<br><br>");
                       }
                } catch (SecurityException e) {
                       // Any reflection failure is only printed; that field is left out and the
                       // loop goes on with the next one.
                       e.printStackTrace();
                } catch (IllegalArgumentException e) {
                       e.printStackTrace();
                } catch (IllegalAccessException e) {
                       e.printStackTrace();
                } 
                
        }
        return text;
	} 
 
	/**
	 * Sets the current questionnaire in one call; the same number goes to both questionarios and
	 * quest_atual_numero, so setDadosAtual(7, "Q7", ENTREVISTA_EM_ANDAMENTO, d) leaves both
	 * counters at 7 and stores d as the start date.
	 */
	public void setDadosAtual(int quest_atual_numero, String quest_atual_codigo, String status, String data) {
		setQuestionarios    (quest_atual_numero);
		setQuest_atual_numero(quest_atual_numero);
		setQuest_atual_codigo(quest_atual_codigo);
		setQuest_atual_status(status);
		setEntrevista_atual_data_inicio(data);
		
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public int getModo_apresentacao() {
		return modo_apresentacao;
	}
	public void setModo_apresentacao(int modo_apresentacao) {
		this.modo_apresentacao = modo_apresentacao;
	}
	public String getImagem_fundo_url() {
		return imagem_fundo_url;
	}
	public void setImagem_fundo_url(String imagem_fundo_url) {
		this.imagem_fundo_url = imagem_fundo_url;
	}
	public Drawable getImagem_fundo_draw() {
		return imagem_fundo_draw;
	}
	public void setImagem_fundo_draw(Drawable imagem_fundo_draw) {
		this.imagem_fundo_draw = imagem_fundo_draw;
	}
	public String getEntrevista_atual_data_inicio() {
		return entrevista_atual_data_inicio;
	}
	public void setEntrevista_atual_data_inicio(String entrevista_atual_data_inicio) {
		this.entrevista_atual_data_inicio = entrevista_atual_data_inicio;
	}
	/**
	 * True for any value containing AUDIO_COMPLETO, whatever other markers surround it.
	 */
	public boolean verificaSeGravaAudioEntrevistaCompleta () {
		return (grava_audio_entrevista.contains("AUDIO_COMPLETO"));
	}
	/**
	 * True for any value containing AUDIO_SORTEADA, such as "AUDIO_SORTEADA" or
	 * "AUDIO_SORTEADA_NOSHOW"; the NOSHOW marker does not affect this check.
	 */
	public boolean verificaSeGravaAudioPerguntaSorteada () {
		return (grava_audio_entrevista.contains("AUDIO_SORTEADA"));
	}
	public boolean verificaSeExibeIconeGravaAudio() {
		// True for every value containing AUDIO, such as AUDIO_PERGUNTA or AUDIO_COMPLETO, unless
		// NOSHOW also appears; the default "N" gives false.
		return (grava_audio_entrevista.contains("AUDIO") && !grava_audio_entrevista.contains("NOSHOW"));
	}
	public String getGrava_audio_entrevista() {
		return grava_audio_entrevista;
	}
	public void setGrava_audio_entrevista(String grava_audio_entrevista) {
		this.grava_audio_entrevista = grava_audio_entrevista;
	}
	public int getQuest_atual_numero() {
		return quest_atual_numero;
	}
	public void setQuest_atual_numero(int quest_atual_numero) {
		this.quest_atual_numero = quest_atual_numero;
	}
	/**
	 * Starts as true, so the interview time is shown unless setTempo_entrevista_exibe(false) is
	 * called.
	 */
	public boolean isTempo_entrevista_exibe() {
		return tempo_entrevista_exibe;
	}
	public void setTempo_entrevista_exibe(boolean tempo_entrevista_exibe) {
		this.tempo_entrevista_exibe = tempo_entrevista_exibe;
	}




}
