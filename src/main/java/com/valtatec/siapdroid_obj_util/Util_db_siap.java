/*
 * Keeps the survey app's local SQLite data in step with the server and the interview screens,
 * built on the generic query, insert, update and delete helpers inherited from Util_db. Server
 * records arrive as JSON and go through persisteAtualizacoes, which maps each record type to its
 * table and chooses between update and insert by the record's codigo. carregaPesquisas,
 * carregaPerguntas, carregaRespostas and carregaLocalidades read rows back into view objects. Each
 * collected answer is stored as a movimento row, which the upload code later marks with a lote and
 * with enviado/enviado_arquivo flags. Most methods take abreDB so callers can group several
 * operations under one open connection; methods that pass false expect the caller to have opened
 * the database already.
 */
package com.valtatec.siapdroid_obj_util;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj.Obj_Localidade;
import com.valtatec.siapdroid_obj.Obj_Pergunta;
import com.valtatec.siapdroid_obj.Obj_Pergunta_View;
import com.valtatec.siapdroid_obj.Obj_Pesquisa;
import com.valtatec.siapdroid_obj.Obj_Resposta_View;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Util_db_siap extends Util_db {

    /**
     * Values stored in movimento.pergunta_tipo. Queries match audio rows with LIKE "AUDIO%", so
     * all four constants share that prefix and are caught together; AUDIO_COMPLETO is also matched
     * exactly when looking up the whole-interview recording.
     */
    public static final String AUDIO = "AUDIO";
    public static final String AUDIO_COMPLETO = "AUDIO_COMPLETO";
    public static final String AUDIO_PERGUNTA = "AUDIO_PERGUNTA";
    public static final String AUDIO_SORTEADA = "AUDIO_SORTEADA";

    /**
     * Table names used by every query in this class, so a rename here changes the table that all
     * of them touch.
     */
    public static final String TB_PESQUISA = "pesquisa";
	public static final String TB_PERGUNTA = "pergunta";
    public static final String TB_RESPOSTA = "resposta";
    public static final String TB_LOCALIDADE = "localidade";
    public static final String TB_LOCALIDADE_COTA = "cota";
	public static final String TB_MOVIMENTO = "movimento";
	public static final String TB_LOG = "log";

    /**
     * Category and tipo values written to the log table; TP_INFO is the tipo the three-argument
     * salvaLog fills in.
     */
    public static final String TPMOV_LOCALIDADE = "LOCALIDADE";
    public static final String TP_ERRO = "ERRO";
    public static final String TP_INFO = "INFO";
    public static final String TP_LOG_BD = "BD";
    public static final String TP_LOG_ENTREVISTA = "ENTREVISTA";
    public static final String TP_LOG_QUESTIONARIO = "QUESTIONARIO";
    public static final String TP_SERVER = "SERVER";

	// PESQUISA
	private static final String[] SELECT_PESQUISA = {
		"id",
        "empresa_codigo",
        "codigo",
        "descricao",
        "objetivo",
        "texto_fim_pesquisa",
        "questionarios",
		"quest_atual_numero",
		"quest_atual_codigo",
		"quest_atual_inicio",
		"quest_atual_status",
        "quest_atual_pergunta",
        "quest_atual_localidade_cod",
        "quest_atual_localidade_desc",
        "dt_vigencia_inicio",
        "dt_vigencia_fim",
        "origem",
	    "situacao_codigo",
        "contador_atualizacao",
        "nova_publicacao",
        "modo_totem",
        "imagem_fundo_url",
        "imagem_fundo_file",
        "grava_audio_entrevista",
        "tempo_entrevista_exibe"
	};

	// PERGUNTA
	private static final String[] SELECT_PERGUNTA = {
		"id",
        "pesquisa_codigo",
		"codigo",
        "descricao",
        "numero",
        "tipo",
        "grupo",
        "qtd_resp_min",
        "qtd_resp_max",
        "rodizio_respostas",
        "coleta_maxima",
        "grava_audio",
        "grupo_pergunta_codigo",
        "imagem_fundo",
        "tipo_cadastro",
        "grupo_papel",
        "coleta_exibicao_respostas"
	};

    // RESPOSTAS
    private static final String[] SELECT_RESPOSTA = {
        "id",
        "pesquisa_codigo",
        "pergunta_codigo",
        "codigo",
        "descricao",
        "numero",
        "tipo",
        "pulo_sequencia",
        "filtro_resposta_codigo",
        "filtro_operador",
        "grupo_resposta_codigo",
    };

	// LOCALIDADES
	private static final String[] SELECT_LOCALIDADE = {
		"id",
        "pesquisa_codigo",
		"codigo",
        "descricao"
	};

	// LOCALIDADES COTAS
	private static final String[] SELECT_LOCALIDADE_COTA = {
		"id",
        "pesquisa_codigo",
		"pergunta_codigo",
        "resposta_codigo",
		"localidade_codigo",
        "cota"
	};

	// MOVIMENTO
	private static final String[] SELECT_MOVIMENTO = {
		"id",
        "movimento_codigo",
		"pesquisa_codigo",
        "questionario_codigo",
		"questionario_numero",
		"pergunta_codigo",
        "resposta_codigo",
		"resposta_aberta",
        "pergunta_tipo",
        "dt_movimento",
        "enviado",
        "lote",
        "enviado_arquivo",
        "dt_movimento",
        "dt_envio",
        "localidade_codigo",
        "coleta_sequencia"
	};

	// LOG
	private static final String[] SELECT_LOG = {
		"id",
		"categoria",
        "mensagem",
        "tipo",
        "data"
	};

	private static final String[] SELECT_CONFIGURACAO = {
       "code_chave",
       "valor"
    };

	/**
	 * Reports whether a row with the given codigo exists by running a one-column query and
	 * checking its row count; the cursor is closed on both non-null paths.
	 */
	public static boolean verificaExistencia(String tabela, String codigo, boolean abreDB) {

		Cursor c = abreConsulta(tabela, new String[] { "codigo" }, "codigo = ?", new String[] { String.valueOf(codigo) }, null, null, "codigo", null);

		// A null cursor counts as "not found", so persisteAtualizacoes falls through to an insert
		// in that case.
		if (c == null) {
			return false;
		}
		else if (c.getCount() == 0) {
			c.close();
			return false;
		}
		else {
			c.close();
			return true;
		}
	}

    /**
     * Updates every row of the table whose codigo matches and returns what alterar returns; the
     * values only carry the columns the caller put, so other columns are not part of the update.
     */
    public static int atualizaRegistro(String tabela, ContentValues values,  String codigo, boolean abreDB) {
        return alterar(tabela, values, "codigo=?", new String[]{codigo}, abreDB);
    }

    /**
     * Turns one server record into a row for the table chosen by tipoCadastro and writes it.
     * Returns 0 if a required JSON field is missing or the write fails, 1 after a successful
     * insert, otherwise the result of the update. Pesquisa, pergunta and resposta rows are
     * upserted by codigo; localidade and cota rows are always inserted.
     */
    public static int persisteAtualizacoes(String tipoCadastro,  JSONObject registro) {

        String tabela = "";
        String codigo = "";

        ContentValues valores = new ContentValues();

        try {

            // Every getString/getInt on a required key throws JSONException when the key is
            // missing, which jumps to the catch and returns 0 before anything is written.
            if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_PESQUISA)) {
                tabela = TB_PESQUISA;

                codigo = registro.getString("codigo");
                valores.put("codigo", codigo);
                valores.put("descricao", registro.getString("descricao"));
                valores.put("objetivo", registro.getString("objetivo"));
                valores.put("origem", registro.getString("origem"));
                // texto_fim_pesquisa is optional in the record; when the key is absent an empty
                // string is stored rather than leaving the column out.
                if(registro.has("texto_fim_pesquisa")) {
                    valores.put("texto_fim_pesquisa", registro.getString("texto_fim_pesquisa"));
                }else{
                    valores.put("texto_fim_pesquisa", "");
                }
                valores.put("dt_vigencia_inicio", registro.getString("dt_vigencia_inicio"));
                valores.put("dt_vigencia_fim", registro.getString("dt_vigencia_fim"));
                valores.put("situacao_codigo", registro.getString("situacao_codigo"));

                // The counter is compared before the row is written, so verificaSeEhNovaPublicacao
                // sees the value stored by the previous sync. Example: stored "4", incoming "5"
                // gives nova_publicacao "S"; incoming "4" gives "N"; a survey not yet stored also
                // gives "S".
                String contador_atualizacao = registro.getString("contador_atualizacao");
                valores.put("contador_atualizacao", contador_atualizacao);
                if(verificaSeEhNovaPublicacao(codigo, contador_atualizacao)) {
                    valores.put("nova_publicacao", "S");
                }else{
                    valores.put("nova_publicacao", "N");
                }

                valores.put("modo_totem", registro.getString("modo_totem"));
                valores.put("imagem_fundo_url", registro.getString("imagem_fundo_url"));

                // isNull is true both for a missing key and for a JSON null, so these optional
                // columns are simply left out of the values in either case.
                if(!registro.isNull("grava_audio_entrevista")) {
                    valores.put("grava_audio_entrevista", registro.getString("grava_audio_entrevista"));
                }

                if(!registro.isNull("tempo_entrevista_exibe")) {
                    valores.put("tempo_entrevista_exibe", registro.getString("tempo_entrevista_exibe"));
                }

            }

            if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_PERGUNTA)) {
                tabela = TB_PERGUNTA;

                codigo = registro.getString("codigo");
				valores.put("codigo", codigo);
                valores.put("descricao", registro.getString("descricao"));
                valores.put("numero", registro.getString("numero"));
                valores.put("tipo", registro.getString("tipo"));
                valores.put("grupo", registro.getString("grupo"));
                // These three counts are read with getInt, so the record must carry values
                // org.json can read as integers or the whole record is rejected.
                valores.put("qtd_resp_min", registro.getInt("qtd_resp_min"));
                valores.put("qtd_resp_max", registro.getInt("qtd_resp_max"));
                valores.put("pesquisa_codigo", registro.getString("pesquisa_codigo"));
                valores.put("rodizio_respostas", registro.getString("rodizio_respostas"));
                valores.put("coleta_maxima", registro.getInt("coleta_maxima"));
                valores.put("grava_audio", registro.getString("grava_audio"));

                if(!registro.isNull("grupo_pergunta_codigo")) {
                    valores.put("grupo_pergunta_codigo", registro.getString("grupo_pergunta_codigo"));
                }

                // Normalises grupo_papel to "" when it is missing, JSON null, "NENHUM" or the text
                // "null". carregaPerguntas relies on this: its top-level query only matches
                // grupo_papel "" or "AGREGADORA".
                String grupo_papel = "";
                if(!registro.isNull("grupo_papel")) {
                    grupo_papel = registro.getString("grupo_papel");
                    if(grupo_papel == null) {
                        grupo_papel = "";
                    }
                    if(grupo_papel.equalsIgnoreCase("NENHUM") || grupo_papel.equalsIgnoreCase("null")) {
                        grupo_papel = "";
                    }
                }
                valores.put("grupo_papel", grupo_papel);

                // A missing or JSON-null key stores "", while the literal text "null" is replaced
                // by "TITULO"; other values are stored as sent.
                String coleta_exibicao_respostas = "";
                if(!registro.isNull("coleta_exibicao_respostas")) {
                    coleta_exibicao_respostas = registro.getString("coleta_exibicao_respostas");
                    if(coleta_exibicao_respostas == null || coleta_exibicao_respostas.equalsIgnoreCase("null")) {
                        coleta_exibicao_respostas = "TITULO";
                    }
                }
                valores.put("coleta_exibicao_respostas", coleta_exibicao_respostas);

                if(!registro.isNull("tipo_cadastro")) {
                    valores.put("tipo_cadastro", registro.getString("tipo_cadastro"));
                }

                if(!registro.isNull("imagem_fundo")) {
                    valores.put("imagem_fundo", registro.getString("imagem_fundo"));
                }

            }

            if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_RESPOSTA)) {
                tabela = TB_RESPOSTA;

                codigo = registro.getString("codigo");
				valores.put("codigo", codigo);
                valores.put("descricao", registro.getString("descricao"));
                valores.put("numero", registro.getString("numero"));
                valores.put("pesquisa_codigo", registro.getString("pesquisa_codigo"));
                valores.put("pergunta_codigo", registro.getString("pergunta_codigo"));
                valores.put("pulo_sequencia", registro.getString("pulo_sequencia"));
                valores.put("tipo", registro.getString("tipo"));

                if(!registro.isNull("filtro_resposta_codigo")) {
                    valores.put("filtro_resposta_codigo", registro.getString("filtro_resposta_codigo"));
                }

                // grupo_resposta_codigo is only read when filtro_operador is present, so a record
                // with a group code but no operator stores neither.
                if(!registro.isNull("filtro_operador")) {
                    valores.put("filtro_operador", registro.getString("filtro_operador"));
                    if(!registro.isNull("grupo_resposta_codigo")) {
                        valores.put("grupo_resposta_codigo", registro.getString("grupo_resposta_codigo"));
                    }
                }

            }

            if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE)) {
                tabela = TB_LOCALIDADE;

                codigo = registro.getString("codigo");
				valores.put("codigo", codigo);
                valores.put("descricao", registro.getString("descricao"));
				valores.put("pesquisa_codigo", registro.getString("pesquisa_codigo"));
            }

            // Cota records carry no codigo of their own, so codigo stays empty; this is harmless
            // because this type always goes down the insert-only path below.
            if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE_COTA)) {
                valores.put("pesquisa_codigo", registro.getString("pesquisa_codigo"));
                valores.put("pergunta_codigo", registro.getString("pergunta_codigo"));
                valores.put("resposta_codigo", registro.getString("resposta_codigo"));
                valores.put("localidade_codigo", registro.getString("localidade_codigo"));
                valores.put("cota", registro.getString("cota"));

                tabela = TB_LOCALIDADE_COTA;
            }



        } catch (JSONException e) {
            // Failure to read the record shows a toast naming the record type and returns 0
            // without touching the database.
            e.printStackTrace();
            Util.exibeMsg("Problemas na seleção dos campos para atualização (" + tipoCadastro +") !", Toast.LENGTH_SHORT);
            return 0;
        }

        // Cotas e localidades são sempre inseridas, sem verificar se já existem
        if(tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE) || tipoCadastro.equalsIgnoreCase(Obj_Comunicacao.C_LOCALIDADE_COTA)) {
            try {
                // A non-zero result from inserir counts as success and is reported as 1.
                if (inserir(tabela, valores, false) != 0) {
                    return 1;
                }
            } catch (Exception e) {
                salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + tabela + ", msg: " + e.getMessage(), false);
            }
        }else{
            // Existing codes are updated and new codes inserted, so a record sent twice by the
            // server still leaves one row per codigo in these tables.
            if (verificaExistencia(tabela, codigo, false)) {
                try {
                    // Returns the update result directly; a database exception is logged and
                    // execution falls through to return 0.
                    return atualizaRegistro(tabela, valores, codigo, false);
                } catch (Exception e) {
                    salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + tabela + ", msg: " + e.getMessage(), false);
                }
            } else {
                try {
                    if (inserir(tabela, valores, false) != 0) {
                        return 1;
                    }
                } catch (Exception e) {
                    salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + tabela + ", msg: " + e.getMessage(), false);
                }
            }
        }

        // Reached when inserir returns 0 or any database call threw.
        return 0;
    }

	/**
	 * Deletes the pesquisa row with this codigo; only that table is touched, so its questions,
	 * answers and movements need excluiPergRespLocalMov. A null code passes a null column name on
	 * to deletar.
	 */
	public static Long excluiPesquisa(String pesquisa_codigo, boolean abreDB) {
        long resultado = 0;

        if(abreDB) {
            abreDB(true);
        }

        try {
            // Runs with abreDB false because the connection was opened above when the caller asked
            // for it, and is closed after the try.
            resultado = deletar(TB_PESQUISA, pesquisa_codigo != null ? "codigo" : null, pesquisa_codigo, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PESQUISA + ", msg: " + e.getMessage(), false);
            Util.exibeMsg("Error while trying to delete questionnaire !, msg: " + e.getMessage(),Toast.LENGTH_SHORT);
        }


        if(abreDB) {
            fechaDB();
        }

		return resultado;
	}

	/**
	 * Deletes a survey's questions, answers, locations, quotas and sent movements in that order
	 * under one connection. All five share one try, so an exception in one step skips the steps
	 * after it.
	 */
	public static void excluiPergRespLocalMov(String pesquisa_codigo, boolean abreDB) {
        if(abreDB) {
            abreDB(true);
        }
		try {
			excluiPerguntas(pesquisa_codigo, false);
			excluiRespostas(pesquisa_codigo, false);
			excluiLocalidades(pesquisa_codigo, false);
            excluiLocalidadesCotas(pesquisa_codigo, false);
            // excluiMovimentos only removes movements already marked enviado = "1", so answers not
            // yet uploaded survive this cleanup.
            excluiMovimentos(pesquisa_codigo, false);
		}
		catch (Exception e) {
            Util.exibeMsg("Erro whyle trying to execute PergRespLocalMov !, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
		}
        if(abreDB) {
            fechaDB();
        }
	}

	/**
	 * Runs the same five deletions for every survey by passing an empty code, with its own
	 * open/close around them. An empty string is not null, so each per-table helper still passes
	 * its pesquisa_codigo column, and excluiMovimentos takes its branch that filters on enviado
	 * only. The pesquisa table itself is not cleared here.
	 */
	public static void excluiTudo() {
		abreDB(true);
		try {
            excluiPerguntas("", false);
            excluiRespostas("", false);
            excluiLocalidades("", false);
            excluiLocalidadesCotas("", false);
            excluiMovimentos("", false);
		}
		catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Houve erro no método excluiPergRespLocalMov !, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
		}
		fechaDB();
	}

	/**
	 * Inserts one collected answer as a movimento row and returns what inserir returns, or 0 if
	 * anything throws. resposta_aberta must be non-null because its length is read before the
	 * insert.
	 */
	public static Long salvaMovimento(String movimento_codigo,
                                      String questionario_codigo,
                                      int questionario_numero,
                                      String pesquisa_codigo,
                                      String pergunta_codigo,
                                      String resposta_codigo,
                                      String resposta_aberta,
                                      String pergunta_tipo,
                                      String localidade_codigo,
                                      int coleta_sequencia,
                                      String data_hora,
                                      boolean abreDB) {

		long resultado = 0;

		try {
			ContentValues valores = new ContentValues();
			valores.put("movimento_codigo", movimento_codigo);
			valores.put("questionario_numero", questionario_numero);
			valores.put("questionario_codigo", questionario_codigo);
            valores.put("pesquisa_codigo", pesquisa_codigo);
            valores.put("pergunta_codigo", pergunta_codigo);
            valores.put("resposta_codigo", resposta_codigo);

            // Limita o tamanho da resposta aberta gravada
            if(resposta_aberta.length() >= 500){
                // Keeps at most 499 characters: a 500-character answer is stored as its first 499,
                // while a 499-character answer is stored unchanged.
                resposta_aberta = resposta_aberta.substring(0, 499);
            }
            valores.put("resposta_aberta", resposta_aberta);
            valores.put("pergunta_tipo", pergunta_tipo);

            // A null or empty data_hora is replaced with the current time from
            // Util.getDataHoraMySQL(0), so callers may pass "" to mean "now".
            if(data_hora == null || data_hora.equalsIgnoreCase("")) {
                data_hora = Util.getDataHoraMySQL(0);
            }
            valores.put("dt_movimento", data_hora);
            valores.put("localidade_codigo", localidade_codigo);
            valores.put("coleta_sequencia", coleta_sequencia);

            resultado = inserir(TB_MOVIMENTO, valores, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Error trying to save data for this response, msg: " + e.getMessage(),Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), abreDB);
        }

		return resultado;
	}

    /**
     * Deletes a single movement by its numeric id; the id is passed to deletar as text.
     */
    public static Long excluiMovimento(long idMovimento, boolean abreDB) {

        long resultado = 0;

        try {
            resultado = deletar(TB_MOVIMENTO, "id", Long.toString(idMovimento), abreDB);
        } catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Houve erro ao tentar excluir o movimento, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), abreDB);
        }

        return resultado;
    }

	/**
	 * Clears both upload flags on every movement, so every stored answer and media file becomes
	 * pending again.
	 */
	public static Long alteraMovimentosQuestionarioComoNAOEnviadoTodos() {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("enviado", "0");
            valores.put("enviado_arquivo", "0");

            // A null where clause with null arguments is passed so the update is not limited to
            // any questionnaire.
            resultado = alterar(TB_MOVIMENTO, valores, null, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Error while to access table: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

		return resultado;
	}

    /**
     * Marks all movements of one questionnaire as uploaded in a single update, stamping the lote
     * and the current time as dt_envio.
     */
    public static Long alteraMovimentosQuestionarioComoEnviado(String questionario_codigo, String lote) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("enviado", "1");
            valores.put("lote", lote);
            valores.put("dt_envio", Util.getDataHoraMySQL(0));

            resultado = alterar(TB_MOVIMENTO, valores, "questionario_codigo =?", new String[] { questionario_codigo }, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Error while to access table: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

    /**
     * Sets only the lote, leaving enviado untouched; alteraMovimentosSetaLoteComoEnviado can later
     * flip every row of that lote at once.
     */
    public static Long alteraMovimentosQuestionarioSetaLote(String questionario_codigo, String lote) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("lote", lote);

            resultado = alterar(TB_MOVIMENTO, valores, "questionario_codigo =?", new String[] { questionario_codigo }, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Error while to access table: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

	/**
	 * Clears both upload flags for one questionnaire so its answers and media are picked up again
	 * by the pending queries.
	 */
	public static Long alteraMovimentosQuestionarioComoNAOEnviado(String questionario_codigo) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("enviado", "0");
            valores.put("enviado_arquivo", "0");

            resultado = alterar(TB_MOVIMENTO, valores, "questionario_codigo =?", new String[] { questionario_codigo }, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Error while to access table: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

		return resultado;
	}

	/**
	 * Marks every movement carrying this lote as uploaded and stamps dt_envio with the current
	 * time; pairs with alteraMovimentosQuestionarioSetaLote, which assigns the lote first.
	 */
	public static Long alteraMovimentosSetaLoteComoEnviado(String lote, boolean abreDB) {

        long resultado = 0;
        String[] valoresWhere = { lote };

        // faz update da linha
        ContentValues valores = new ContentValues();

        // The values are built outside the try, so only the update itself is covered by the error
        // handling.
        valores.put("enviado", "1");
        valores.put("dt_envio", Util.getDataHoraMySQL(0));

        try {
            resultado = alterar(TB_MOVIMENTO, valores, "lote=?", valoresWhere, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Houve erro ao tentar setar os movimentos como enviados, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Error while to access table:: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), abreDB);
        }

        return resultado;
	}

	/**
	 * Flags one movement's media file as uploaded, which removes it from
	 * consultaMovimentos_ArquivosMedia, since that query only returns enviado_arquivo = "0".
	 */
	public static Long alteraMovimentos_SetaComoEnviadoArquivo(String movimento_codigo) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("enviado_arquivo", "1");

            resultado = alterar(TB_MOVIMENTO, valores, "movimento_codigo =?", new String[] { movimento_codigo }, false);
        } catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Error while to access table: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

		return resultado;
	}

	/**
	 * Deletes only uploaded movements (enviado = "1"), either for one survey or for all of them;
	 * unsent answers are never removed here.
	 */
	public static Long excluiMovimentos(String pesquisa_codigo, boolean abreDB) {

        long resultado = 0;
        String[] valoresWhere;
        String where_clause;

        // Both null and an empty code take the survey-wide branch, so excluiTudo's "" clears sent
        // movements of every survey.
        if(pesquisa_codigo != null && !pesquisa_codigo.equalsIgnoreCase("")) {
            valoresWhere = new String[] { "1" , pesquisa_codigo };
            where_clause = "enviado=? AND pesquisa_codigo=?";
        }else{
            valoresWhere = new String[] { "1" };
            where_clause = "enviado=?";
        }

        try {
            resultado = deletar(TB_MOVIMENTO, where_clause, valoresWhere, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Error while to delete data collect db, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

		return resultado;
	}

	/**
	 * Removes every movement of one questionnaire whatever its enviado flag, unlike
	 * excluiMovimentos.
	 */
	public static Long excluiMov_Questionario(String questionario_codigo, boolean abreDB) {

        long resultado = 0;
        String[] valoresWhere;
        String where_clause;

        valoresWhere = new String[] { questionario_codigo };
        where_clause = "questionario_codigo=?";

        try {
            resultado = deletar(TB_MOVIMENTO, where_clause, valoresWhere, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Houve erro ao tentar excluir os movimentos do questionario, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_MOVIMENTO + ", msg: " + e.getMessage(), false);
        }

		return resultado;
	}

	/**
	 * Deletes a survey's questions; a null code passes a null column name to deletar instead of
	 * filtering by pesquisa_codigo.
	 */
	public static Long excluiPerguntas(String pesquisa_codigo, boolean abreDB) {

        long resultado = 0;

        try {
            resultado = deletar(TB_PERGUNTA, pesquisa_codigo != null ? "pesquisa_codigo" : null, pesquisa_codigo, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Houve erro ao tentar excluir as perguntas msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PERGUNTA + ", msg: " + e.getMessage(), abreDB);
        }

		return resultado;
	}

	/**
	 * Same pattern as excluiPerguntas, applied to the resposta table.
	 */
	public static Long excluiRespostas(String pesquisa_codigo, boolean abreDB) {

        long resultado = 0;

        try {
            resultado = deletar(TB_RESPOSTA, pesquisa_codigo != null ? "pesquisa_codigo" : null, pesquisa_codigo, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Houve erro ao tentar excluir as respostas msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_RESPOSTA + ", msg: " + e.getMessage(), abreDB);
        }

        return resultado;
	}

	/**
	 * Same pattern as excluiPerguntas, applied to the localidade table.
	 */
	public static Long excluiLocalidades(String pesquisa_codigo, boolean abreDB) {

        long resultado = 0;

        try {
            resultado = deletar(TB_LOCALIDADE, pesquisa_codigo != null ? "pesquisa_codigo" : null, pesquisa_codigo, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Houve erro ao tentar excluir as localidades msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_LOCALIDADE + ", msg: " + e.getMessage(), abreDB);
        }

        return resultado;
	}

    /**
     * Same pattern as excluiPerguntas, applied to the cota table; its error log always runs with
     * abreDB false.
     */
    public static Long excluiLocalidadesCotas(String pesquisa_codigo, boolean abreDB) {

        long resultado = 0;

        try {
            resultado = deletar(TB_LOCALIDADE_COTA, pesquisa_codigo != null ? "pesquisa_codigo" : null, pesquisa_codigo, abreDB);
        } catch (Exception e) {
            Util.exibeMsg("Houve erro ao tentar excluir as cotas msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_LOCALIDADE_COTA + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

	/**
	 * Short form that leaves both localidade columns out of the update and writes an empty
	 * quest_atual_inicio.
	 */
	public static Long salvaPesquisa(String codigo, int questionarios, int questionario_atual_numero, String questionario_atual_codigo, String status) {
		return salvaPesquisa(codigo, questionarios, questionario_atual_numero, questionario_atual_codigo, status, null,null,"");
    }

	/**
	 * Saves the progress of the interview in course on the survey row: total count, current
	 * number, code, status and start time. It always opens the database through atualizaRegistro.
	 */
	public static Long salvaPesquisa(String codigo, int questionarios, int questionario_atual_numero, String questionario_atual_codigo, String status, String questionario_atual_localidade_cod, String questionario_atual_localidade_desc, String perg_atual_data_inicio) {

        long resultado = 0;

        boolean abreDB = true;

        try {
            ContentValues valores = new ContentValues();

            valores.put("questionarios", questionarios);
            valores.put("quest_atual_numero", questionario_atual_numero);
            valores.put("quest_atual_codigo", questionario_atual_codigo);
            valores.put("quest_atual_status", status);
            // Written on every call, so the short overload's "" overwrites any stored start time.
            valores.put("quest_atual_inicio", perg_atual_data_inicio);
            // Null localidade values are skipped rather than written, so the stored location
            // survives a call that does not know it.
            if (questionario_atual_localidade_cod != null) {
                valores.put("quest_atual_localidade_cod", questionario_atual_localidade_cod);
            }
            if (questionario_atual_localidade_desc != null) {
                valores.put("quest_atual_localidade_desc", questionario_atual_localidade_desc);
            }

            resultado = atualizaRegistro(TB_PESQUISA, valores, codigo, abreDB);
        } catch (Exception e) {
			e.printStackTrace();
			Util.exibeMsg("Houve erro ao tentar salvar o questionário, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PESQUISA + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

    /**
     * Updates only quest_atual_status, so the other progress columns keep their stored values.
     */
    public static Long salvaPesquisaStatus(String codigo, String status) {

        long resultado = 0;

        boolean abreDB = true;

        try {
            ContentValues valores = new ContentValues();

            valores.put("quest_atual_status", status);

            resultado = atualizaRegistro(TB_PESQUISA, valores, codigo, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Houve erro ao tentar salvar o statuspesquisa, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PESQUISA + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

    /**
     * Stores the local path of the downloaded background image; carregaPesquisas builds a Drawable
     * from this path when it is not null.
     */
    public static Long salvaPesquisaImagemFundoLocal(String codigo, String  imagem_fundo_file, boolean abreDB) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();

            valores.put("imagem_fundo_file", imagem_fundo_file);

            resultado = atualizaRegistro(TB_PESQUISA, valores, codigo, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
            Util.exibeMsg("Houve erro ao tentar salvar o caminho local da imagem de fundo, msg: " + e.getMessage(), Toast.LENGTH_SHORT);
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PESQUISA + ", msg: " + e.getMessage(), false);
        }

        return resultado;
    }

	/**
	 * Opens the database, reads every survey (or only those with situacao_codigo 200 or 300)
	 * ordered by codigo, and builds one Obj_Pesquisa per row. For each row it runs extra queries
	 * for the quota count and for GPS questions, and loads the background image from disk, so the
	 * cost grows with the number of surveys.
	 */
	public static List<Obj_Pesquisa> carregaPesquisas(boolean somenteAtivas) {

        List<Obj_Pesquisa> lista = new ArrayList<Obj_Pesquisa>();
		Cursor c;
		String orderBy = "codigo";

        abreDB(true);

        String whereSql = null;
        if(somenteAtivas) {
            // Written as a raw SQL condition with no bound arguments.
            whereSql =  "situacao_codigo = \"200\"  or " + "situacao_codigo = \"300\"";
        }

        c = abreConsulta(TB_PESQUISA, SELECT_PESQUISA, whereSql, null, null, null, orderBy, null);

		if (c == null) {
			return lista;
		}

		if (c.moveToFirst()) {
			do {
				Obj_Pesquisa pesquisa = new Obj_Pesquisa();
				 
				// getColumnIndex only finds columns listed in SELECT_PESQUISA, so any column read
				// here must also be in that array.
				pesquisa.setId(c.getInt(c.getColumnIndex("id")));
                pesquisa.setEmpresa_cod(c.getString(c.getColumnIndex("empresa_codigo")));
				pesquisa.setCodigo(c.getString(c.getColumnIndex("codigo")));
				pesquisa.setDescricao(c.getString(c.getColumnIndex("descricao")));
                pesquisa.setTexto_fim_pesquisa(c.getString(c.getColumnIndex("texto_fim_pesquisa")));
                pesquisa.setObjetivo(c.getString(c.getColumnIndex("objetivo")));
                pesquisa.setEstado(c.getString(c.getColumnIndex("situacao_codigo")));
                pesquisa.setOrigem(c.getString(c.getColumnIndex("origem")));
				pesquisa.setQuestionarios(c.getInt(c.getColumnIndex("questionarios")));
				pesquisa.setQuest_atual_numero(c.getInt(c.getColumnIndex("quest_atual_numero")));
				pesquisa.setEntrevista_atual_data_inicio(c.getString(c.getColumnIndex("quest_atual_inicio")));

                // Conta quantas cotas possui a pesquisa
                pesquisa.setQtd_cotas(retornaQtdCotasdaPesquisa(pesquisa.getCodigo()));

                String entrevista_atual_codigo = c.getString(c.getColumnIndex("quest_atual_codigo"));
                if (entrevista_atual_codigo != null) {
                    pesquisa.setQuest_atual_codigo(entrevista_atual_codigo);
                }

                String quest_atual_status = c.getString(c.getColumnIndex("quest_atual_status"));
                if (quest_atual_status != null) {
                    pesquisa.setQuest_atual_status(quest_atual_status);
                }

                String pesquisa_pergunta_atual = c.getString(c.getColumnIndex("quest_atual_pergunta"));
                if (pesquisa_pergunta_atual != null) {
                    pesquisa.setQuest_atual_pergunta(pesquisa_pergunta_atual);
                }

                String pesquisa_localidade_desc = c.getString(c.getColumnIndex("quest_atual_localidade_desc"));
                if (pesquisa_localidade_desc != null) {
                    pesquisa.setQuest_atual_localidade_desc(pesquisa_localidade_desc);
                }

                String pesquisa_localidade_cod = c.getString(c.getColumnIndex("quest_atual_localidade_cod"));
                if (pesquisa_localidade_cod != null) {
                    pesquisa.setQuest_atual_localidade_cod(pesquisa_localidade_cod);
                }

                // A survey counts as having a GPS question when any of its questions has a tipo
                // ending in "GPS". The count query reuses the connection opened above.
                boolean temPerguntaGPS = false;
                String where = "pesquisa_codigo = \"" + pesquisa.getCodigo() + "\"" + " AND " + "tipo" + " like \"%GPS\"";
                if(retornaQtdRegistros(TB_PERGUNTA, where, false) > 0) {
                    temPerguntaGPS = true;
                }
                pesquisa.setTem_perguntaGPS(temPerguntaGPS);

                // modo_totem is read as an integer here although persisteAtualizacoes stores it
                // from a JSON string.
                pesquisa.setModo_apresentacao(c.getInt(c.getColumnIndex("modo_totem")));

                String imagem_fundo_url = c.getString(c.getColumnIndex("imagem_fundo_url"));
                if(imagem_fundo_url != null) {
                    pesquisa.setImagem_fundo_url(imagem_fundo_url);
                }

                // The image is decoded from the stored local path each time the list is loaded; a
                // null path leaves no Drawable on the object.
                String imagem_fundo_file = c.getString(c.getColumnIndex("imagem_fundo_file"));
                if(imagem_fundo_file != null) {
                    // Carrega a imagem de fundo a partir do arquivo local
                    pesquisa.setImagem_fundo_draw(Drawable.createFromPath(new File(imagem_fundo_file).getAbsolutePath()));
                }

                // Defaults to "N" and is overwritten only when the column holds a value.
                pesquisa.setGrava_audio_entrevista("N");
                String grava_audio_entrevista = c.getString(c.getColumnIndex("grava_audio_entrevista"));
                if(grava_audio_entrevista != null) {
                    pesquisa.setGrava_audio_entrevista(grava_audio_entrevista);
                }

                // Defaults to showing the interview time; a stored value turns it on only when it
                // is exactly "S", so "N" or "s" both turn it off.
                pesquisa.setTempo_entrevista_exibe(true);
                String tempo_entrevista_exibe = c.getString(c.getColumnIndex("tempo_entrevista_exibe"));
                if(tempo_entrevista_exibe != null) {
                    pesquisa.setTempo_entrevista_exibe(tempo_entrevista_exibe.equals("S"));
                }

                // Date.valueOf accepts only the yyyy-[m]m-[d]d form; anything else throws and the
                // survey keeps no start date rather than failing the whole list.
                String dt_vigencia_inicio = c.getString(c.getColumnIndex("dt_vigencia_inicio"));
                if(dt_vigencia_inicio != null && !dt_vigencia_inicio.equalsIgnoreCase("")) {
                    try {
                        pesquisa.setDt_vigencia_inicio(Date.valueOf(dt_vigencia_inicio.trim()));
                    }catch (Exception e) {
                        // Se não conseguir fazer o cast, deixa em branco
                    }
                }
                String dt_vigencia_fim = c.getString(c.getColumnIndex("dt_vigencia_fim"));
                if(dt_vigencia_fim != null && !dt_vigencia_fim.equalsIgnoreCase("")) {
                    try {
                        pesquisa.setDt_vigencia_fim(Date.valueOf(dt_vigencia_fim.trim()));
                    }catch (Exception e) {
                        // Se não conseguir fazer o cast, deixa em branco
                    }
                }

				lista.add(pesquisa);
			} while (c.moveToNext());
		}

		// The cursor is closed before the connection that carcaPesquisas opened is closed.
		c.close();

        fechaDB();

		return lista;
	}

	/**
	 * Builds the ordered list of question views for a survey. Without a previous question it
	 * returns the top-level questions; with one it returns the questions grouped under that
	 * question. It does not open the database, so the caller must have done so, and each question
	 * row may appear several times (see the loop below).
	 */
	public static List<Obj_Pergunta_View> carregaPerguntas(Obj_Pesquisa pesquisa, Obj_Pergunta pergunta_anterior) {

		List<Obj_Pergunta_View> lista = new ArrayList<Obj_Pergunta_View>();

        String where_sql = "pesquisa_codigo = ?";
        String[] where_args;
        // Top level means grupo_papel "" or "AGREGADORA", which depends on persisteAtualizacoes
        // storing "" for missing or "NENHUM" values. The other branch returns "AGREGADA" questions
        // whose grupo_pergunta_codigo equals the previous question's codigo.
        if(pergunta_anterior == null) {
            where_sql += " AND ((grupo_papel = \"\") OR (grupo_papel = \"AGREGADORA\"))";
            where_args = new String[] { String.valueOf(pesquisa.getCodigo()) };
        }else{
            where_sql += " AND (grupo_papel = \"AGREGADA\") AND grupo_pergunta_codigo = ?";
            where_args = new String[] { String.valueOf(pesquisa.getCodigo()), String.valueOf(pergunta_anterior.getCodigo()) };
        }

		Cursor c;
		c = abreConsulta(TB_PERGUNTA, SELECT_PERGUNTA, where_sql, where_args, null, null, "numero", null);

		if (c == null) {
			return lista;
		}

		if (c.moveToFirst()) {

            // The loop advances the cursor only when a question has been repeated coleta_maxima
            // times, so continua, not the cursor, ends the loop.
            boolean continua = true;
            int coleta_sequencia = 0;
			do {
                coleta_sequencia++;
				Obj_Pergunta_View pergunta = new Obj_Pergunta_View(pesquisa);

                pergunta.setColeta_sequencia(coleta_sequencia);
				pergunta.setId(c.getInt(c.getColumnIndex("id")));
                pergunta.setPesquisa_cod(c.getString(c.getColumnIndex("pesquisa_codigo")));
				pergunta.setCodigo(c.getString(c.getColumnIndex("codigo")));

                pergunta.setDescricao(c.getString(c.getColumnIndex("descricao")));

				String pergunta_numero = c.getString(c.getColumnIndex("numero"));
				pergunta.setNumero(pergunta_numero);

				pergunta.setTipo(c.getString(c.getColumnIndex("tipo")));

                String tipo_cadastro = c.getString(c.getColumnIndex("tipo_cadastro"));
                // A null, "NENHUM" or "null" tipo_cadastro all become "", so callers only need to
                // test for an empty string.
                if(tipo_cadastro == null || tipo_cadastro.equalsIgnoreCase("NENHUM") || tipo_cadastro.equalsIgnoreCase("null")) {
                    tipo_cadastro = "";
                }
                pergunta.setTipo_cadastro(tipo_cadastro);

				String grupo = c.getString(c.getColumnIndex("grupo"));
				// grupo is compared without a null check, so this column is expected to hold a
				// value for every question.
				if(grupo.equalsIgnoreCase("null")) {
					grupo = "";
				}
				pergunta.setGrupo_relatorio(grupo);

                String grupo_pergunta_codigo = c.getString(c.getColumnIndex("grupo_pergunta_codigo"));
                if(grupo_pergunta_codigo == null || grupo_pergunta_codigo.equalsIgnoreCase("null")) {
                    grupo_pergunta_codigo = "";
                }
                pergunta.setGrupo_pergunta_codigo(grupo_pergunta_codigo);
                pergunta.setGrupo_papel(c.getString(c.getColumnIndex("grupo_papel")));
                pergunta.setColeta_exibicao_respostas(c.getString(c.getColumnIndex("coleta_exibicao_respostas")));

                String imagem_fundo = c.getString(c.getColumnIndex("imagem_fundo"));
                if(imagem_fundo == null || imagem_fundo.equalsIgnoreCase("null")) {
                    imagem_fundo= "";
                }
                pergunta.setImagem_fundo(imagem_fundo);

				pergunta.setQtd_resp_min(c.getInt(c.getColumnIndex("qtd_resp_min")));
				pergunta.setQtd_resp_max(c.getInt(c.getColumnIndex("qtd_resp_max")));
                // Only the text "1" turns answer rotation on; the column must not be null.
                pergunta.setRodizio_respostas(c.getString(c.getColumnIndex("rodizio_respostas")).equalsIgnoreCase("1"));

                // Each new view starts with no previous-question context and a previous collection
                // sequence of 1.
                pergunta.setPerg_atual_texto("");
                pergunta.setCodigo_perg_anterior("");
                pergunta.setColeta_sequencia_perg_anterior(1);

                // Quantidade de vezes que a pergunta pode ser coletada.
                pergunta.setColeta_maxima(c.getInt(c.getColumnIndex("coleta_maxima")));

                String grava_audio_perg = c.getString(c.getColumnIndex("grava_audio"));
                if(grava_audio_perg != null) {
                    pergunta.setGrava_audio(grava_audio_perg);
                }

                // Carrega a imagem de fundo
                if(!pergunta.getImagem_fundo().equals("")) {
                    // The image file is resolved by the view itself and may be null, in which case
                    // no Drawable is set.
                    File file = pergunta.retornaPathArquivoImagemFundo();
                    if(file != null) {
                        pergunta.setImagem_fundo_draw(Drawable.createFromPath(file.getAbsolutePath()));
                    }
                }

				lista.add(pergunta);

                // Repete a mesma pergunta até atingir a coleta máxima, depois passa para a próxima
                if(pergunta.getColeta_maxima() <= coleta_sequencia) {
                    // Example: coleta_maxima 3 adds the same row with coleta_sequencia 1, 2 and 3,
                    // then moves on and resets to 0; a value of 0 or 1 passes the test on the
                    // first pass, so the row is added once.
                    continua = c.moveToNext();
                    coleta_sequencia = 0;
                }

			} while (continua);
		}

		c.close();

		return lista;
	}
	
	/**
	 * Loads a question's answers ordered by numero and turns the "---" and "null" placeholders
	 * into empty strings. Like carregaPerguntas, it does not open the database itself.
	 */
	public static List<Obj_Resposta_View> carregaRespostas(String codigo_pergunta) {

		List<Obj_Resposta_View> lista = new ArrayList<Obj_Resposta_View>();

        String where = "pergunta_codigo = ?";

		Cursor c;
		c = abreConsulta(TB_RESPOSTA, SELECT_RESPOSTA, where, new String[] { String.valueOf(codigo_pergunta) }, null, null, "numero", null);

		if (c == null) {
			return lista;
		}

		if (c.moveToFirst()) {
			do {
				Obj_Resposta_View resposta = new Obj_Resposta_View();
				 
				resposta.setId(c.getInt(c.getColumnIndex("id")));
                resposta.setPesquisa_cod(c.getString(c.getColumnIndex("pesquisa_codigo")));
				resposta.setPergunta_cod(c.getString(c.getColumnIndex("pergunta_codigo")));
				resposta.setCodigo(c.getString(c.getColumnIndex("codigo")));
                resposta.setDescricao(c.getString(c.getColumnIndex("descricao")));
                resposta.setNumero(c.getString(c.getColumnIndex("numero")));
                resposta.setTipo(c.getString(c.getColumnIndex("tipo")));

				// pulo_sequencia is compared without a null check, unlike the filter columns
				// below, so every answer row needs a value here; "" means no jump.
				String cod_pergunta_pulo = c.getString(c.getColumnIndex("pulo_sequencia"));
				if(cod_pergunta_pulo.equalsIgnoreCase("---") || cod_pergunta_pulo.equalsIgnoreCase("null")) {
					cod_pergunta_pulo = "";
                }
                resposta.setCod_pergunta_pulo(cod_pergunta_pulo);

                // Each filter column is nullable in the table, so null joins "---" and "null" as
                // meaning "no filter".
                String filtro_resposta_codigo = c.getString(c.getColumnIndex("filtro_resposta_codigo"));
                if(filtro_resposta_codigo == null || filtro_resposta_codigo.equalsIgnoreCase("---") || filtro_resposta_codigo.equalsIgnoreCase("null")) {
                    filtro_resposta_codigo = "";
                }
                resposta.setFiltro_resposta_codigo(filtro_resposta_codigo);

                String filtro_operador = c.getString(c.getColumnIndex("filtro_operador"));
                if(filtro_operador == null || filtro_operador.equalsIgnoreCase("---") || filtro_operador.equalsIgnoreCase("null")) {
                    filtro_operador = "";
                }
                resposta.setFiltro_operador(filtro_operador);

                String grupo_resposta_codigo = c.getString(c.getColumnIndex("grupo_resposta_codigo"));
                if(grupo_resposta_codigo == null || grupo_resposta_codigo.equalsIgnoreCase("---") || grupo_resposta_codigo.equalsIgnoreCase("null")) {
                    grupo_resposta_codigo = "";
                }
                resposta.setGrupo_resposta_codigo(grupo_resposta_codigo);

				lista.add(resposta);
			} while (c.moveToNext());
		}
		c.close();

		return lista;
	}

	/**
	 * Counts the stored movements per answer code for one question and location, and writes each
	 * count onto the matching answer already loaded in perg. The answers list must be filled
	 * first; answers with no movements keep whatever apuracao they had.
	 */
	public static void carregaApuracaoNasRespostas(Obj_Pergunta_View perg, String cod_localidade) {

		String pergunta_codigo = perg.getCodigo();
        // Grouping by resposta_codigo yields one row per answer with its count in qtdmov.
        Cursor c = abreConsulta(TB_MOVIMENTO, new String[] {"resposta_codigo", "count(id) as qtdmov" }, "pergunta_codigo=?AND localidade_codigo=?", new String[] {pergunta_codigo, cod_localidade }, "resposta_codigo", null, "resposta_codigo", null);

		if (c == null) {
			return;
		}

		if (c.moveToFirst()) {
			do {
				// seta a quantidade do movimento atual
				Obj_Resposta_View resposta = perg.getLista_respostas().getRespPeloCodigo(c.getString(c.getColumnIndex("resposta_codigo")));
				// Codes that are no longer in the loaded answer list are skipped.
				if (resposta != null) {
					resposta.setApuracao(c.getInt(c.getColumnIndex("qtdmov")));
				}
			} while (c.moveToNext());
		}

		c.close();
	}

	/**
	 * Copies each answer's quota for one question and location from the cota table onto the
	 * matching answer in perg, which must already hold its answers list.
	 */
	public static void carregaCotasNasRespostas(Obj_Pergunta_View perg, String cod_localidade) {

		String pergunta_codigo = perg.getCodigo();
        Cursor c = abreConsulta(TB_LOCALIDADE_COTA, SELECT_LOCALIDADE_COTA, "pergunta_codigo=?" + " and " + "localidade_codigo=?", new String[] {pergunta_codigo, cod_localidade }, null, null, "resposta_codigo", null);

		if (c == null) {
			return;
		}

		if (c.moveToFirst()) {
			do {
				// seta a cota da resposta
				Obj_Resposta_View resposta = perg.getLista_respostas().getRespPeloCodigo(c.getString(c.getColumnIndex("resposta_codigo")));
				if (resposta != null) {
					resposta.setCota(c.getInt(c.getColumnIndex("cota")));
				}
			} while (c.moveToNext());
		}
		c.close();
	}

    /**
     * Returns how many quota rows a survey has; a count query yields one row, so the value is 0
     * when there are none and also when the cursor is null.
     */
    public static int retornaQtdCotasdaPesquisa(String pesquisa_codigo) {

        int qtdcotas = 0;

        Cursor c;

        c = abreConsulta(TB_LOCALIDADE_COTA, new String[]{"count(id) as qtdcotas"}, "pesquisa_codigo=?", new String[] {pesquisa_codigo}, null, null, null, null);
        if (c == null) {
            return 0;
        }

        if (c.moveToFirst()) {
          qtdcotas = c.getInt(c.getColumnIndex("qtdcotas"));
        }
        c.close();

        return qtdcotas;
    }

	/**
	 * Counts rows matching a raw SQL condition by selecting all columns and reading the cursor
	 * size. The condition is inserted as written, with no bound arguments.
	 */
	public static int retornaQtdRegistros(String tabela, String whereSql, boolean abrebanco) {

		int quantidade;
        Cursor c;

        c = abreConsulta(tabela, null, whereSql, null, null, null, null, null);
        if (c == null) {
            return 0;
        }

        quantidade = 0;

        // moveToLast is false only for an empty result, which leaves the count at 0.
        if (c.moveToLast()) {
			quantidade = c.getCount();
		}
		c.close();

		return quantidade;
	}

	/**
	 * The cursor returned here and by the other consulta methods must be closed by the caller.
	 */
	public static Cursor consultaPesquisa(String codigo) {
		return abreConsulta(TB_PESQUISA, new String[] { "descricao" }, "codigo=?", new String[] { codigo }, null, null, "descricao", null);
	}	

	/**
	 * The two column names are passed as one projection entry, which still selects both columns;
	 * only questions with a non-empty imagem_fundo are returned.
	 */
	public static Cursor consultaPerguntascomImagemdeFundo() {
        return abreConsulta(TB_PERGUNTA, new String[] { "imagem_fundo, codigo" }, "imagem_fundo<>?", new String[] { "" }, null, null, "codigo", null);
	}

    /**
     * Returns the surveys flagged "S" by persisteAtualizacoes.
     */
    public static Cursor consultaPesquisasComNovaPublicacao() {
        return abreConsulta(TB_PESQUISA, new String[] { "descricao,codigo,imagem_fundo_url" }, "nova_publicacao=?", new String[] { "S"}, null, null, "descricao", null);
    }

    /**
     * Returns true when the survey is not stored yet, when the query gives no cursor or row, or
     * when the stored counter differs from the incoming one, ignoring case.
     */
    public static boolean verificaSeEhNovaPublicacao(String codigo, String contador_atualizacao) {

        boolean bol = false;

        Cursor c = abreConsulta(TB_PESQUISA, new String[] {"contador_atualizacao"},  "codigo=?", new String[] { codigo }, null, null, "", null);

        if (c == null) {
            return true;
        }else{

            if (!c.moveToFirst()) {
                c.close();
                return true;
            }

            // contador_atualizacao must be non-null since equalsIgnoreCase is called on it.
            if(!contador_atualizacao.equalsIgnoreCase(c.getString(c.getColumnIndex("contador_atualizacao")))){
                bol = true;
            }

        }
        c.close();
        return bol;
    }

    public static Long trataPesquisasQueNaoVieramDoServidor(String codigosPesquisaNoServidor) {

        // codigosPesquisaNoServidor is pasted verbatim inside "not in (...)", so it must already
        // be a valid SQL list of values. Movements go first, then surveys and their child tables;
        // an exception stops the remaining deletions. The method always returns 0.
        try {
            // apaga as pesquisas que não vieram nessa lista do servidor (codigosPesquisaNoServidor)
            deletar(TB_MOVIMENTO, "pesquisa_codigo not in (" + codigosPesquisaNoServidor + ")", false);
            deletar(TB_PESQUISA, "codigo not in (" + codigosPesquisaNoServidor + ")", false);
            deletar(TB_PERGUNTA, "pesquisa_codigo not in (" + codigosPesquisaNoServidor + ")", false);
            deletar(TB_RESPOSTA, "pesquisa_codigo not in (" + codigosPesquisaNoServidor + ")", false);
            deletar(TB_LOCALIDADE, "pesquisa_codigo not in (" + codigosPesquisaNoServidor + ")", false);
            deletar(TB_LOCALIDADE_COTA, "pesquisa_codigo not in (" + codigosPesquisaNoServidor + ")", false);
        }catch (Exception e) {
            e.printStackTrace();
            salvaLog(TP_LOG_BD, "<<Erro>> Houve Erro no Banco de Dados, tabela: " + TB_PESQUISA + ", msg: " + e.getMessage(), false);
        }

        return 0L;

    }

	/**
	 * Returns the description of the location with this codigo.
	 */
	public static Cursor consultaLocalidade(String codigo) {
		return abreConsulta(TB_LOCALIDADE, new String[] { "descricao" }, "codigo=?", new String[] { codigo }, null, null, "descricao", null);
	}

	/**
	 * Loads a survey's locations sorted by description; returns an empty list when the cursor is
	 * null.
	 */
	public static List<Obj_Localidade> carregaLocalidades(String pesquisa_codigo) {
		List<Obj_Localidade> lista = new ArrayList<Obj_Localidade>();
        String where = "pesquisa_codigo = ?";

		Cursor c;
		c = abreConsulta(TB_LOCALIDADE, SELECT_LOCALIDADE, where, new String[] { String.valueOf(pesquisa_codigo) }, null, null, "descricao", null);

		if (c == null) {
			return lista;
		}

		if (c.moveToFirst()) {
			do {
				Obj_Localidade localidade = new Obj_Localidade();
				 
				localidade.setId(c.getInt(c.getColumnIndex("id")));
                localidade.setPesquisa_cod(c.getString(c.getColumnIndex("pesquisa_codigo")));
				localidade.setCodigo(c.getString(c.getColumnIndex("codigo")));
				localidade.setDescricao(c.getString(c.getColumnIndex("descricao")));

				lista.add(localidade);
			} while (c.moveToNext());
		}

		c.close();

		return lista;
	}

	/**
	 * Returns one row per questionnaire and upload state with its first and last movement time and
	 * last upload time. orderby must not be null; "" selects the default order.
	 */
	public static Cursor consultaQuestionariosDistinct(boolean somenteNaoEnviados, String orderby) {

		String where = null;
		if (somenteNaoEnviados) {
			where = "enviado = \"0\"";
		}

        if(orderby.equalsIgnoreCase("")) {
            orderby = "pesquisa_codigo, questionario_numero";
        }

		// enviado and lote are part of the grouping, so a questionnaire whose movements are only
		// partly sent, or sent in two lots, yields more than one row.
		return abreConsulta(TB_MOVIMENTO, new String[] { "max(dt_movimento) as dt_movimento_fim, " +
                                                         "min(dt_movimento) as dt_movimento_inicio, " +
                                                         "max(dt_envio) as dt_envio, " +
                                                         "pesquisa_codigo, questionario_codigo, questionario_numero, enviado, lote"}, where,
                                                         null, "pesquisa_codigo, questionario_numero, enviado, lote", null, orderby, null);
	}

    /**
     * Counts location answers grouped by survey and by the text stored in resposta_aberta, with
     * the time range of each group.
     */
    public static Cursor consultaQuestionariosPorLocalidade(String enviado) {

        String where = "pergunta_tipo LIKE \"LOCALIDADE%\"";

        // "E" keeps sent rows, "N" keeps unsent rows, and any other value applies no enviado
        // filter.
        if(enviado.equalsIgnoreCase("E")) {
            where += " AND enviado = \"1\"";
        }else if(enviado.equalsIgnoreCase("N")) {
            where += " AND enviado = \"0\"";
        }

        return abreConsulta(TB_MOVIMENTO, new String[]{"count(questionario_numero) as qtd_mov, " +
                                                       "max(dt_movimento) as dt_max, " +
                                                       "min(dt_movimento) as dt_min, " +
                                                       "pesquisa_codigo, " +
                                                       "resposta_aberta" },
                where,
                null, "pesquisa_codigo, resposta_aberta", null, "pesquisa_codigo, resposta_aberta", null);
    }

    /**
     * Same count as consultaQuestionariosPorLocalidade, but for one survey as a single number.
     */
    public static int consultaQuestionariosPorPesquisaComLocalidade(String pesquisa_codigo, String enviado) {

        int qtd = 0;
        String where = "pergunta_tipo LIKE \"LOCALIDADE%\"" + " AND pesquisa_codigo = ?";

        if(enviado.equalsIgnoreCase("E")) {
            where += " AND enviado = \"1\"";
        }else if(enviado.equalsIgnoreCase("N")) {
            where += " AND enviado = \"0\"";
        }

        Cursor c = abreConsulta(TB_MOVIMENTO, new String[]{"count(questionario_numero) as qtd_mov"}, where, new String[] { String.valueOf(pesquisa_codigo) }, "", null, "", null);
        // A count with no grouping always returns exactly one row, so the first row is read
        // without checking moveToFirst; the cursor itself is expected to be non-null.
        c.moveToFirst();
        qtd = c.getInt(c.getColumnIndex("qtd_mov"));
        c.close();

        return qtd;
    }

    /**
     * Returns all movements of one questionnaire ordered by question and answer code.
     */
    public static Cursor consultaQuestionarioPeloCodigo(String questionario_codigo) {
        return abreConsulta(TB_MOVIMENTO, SELECT_MOVIMENTO, "questionario_codigo =?", new String[] { questionario_codigo }, null, null, "pergunta_codigo, resposta_codigo", null);
    }

    /**
     * Returns every movement not yet uploaded, ordered by survey and questionnaire number.
     */
    public static Cursor consultaMovimentosNaoEnviados() {
        return abreConsulta(TB_MOVIMENTO, SELECT_MOVIMENTO, "enviado = \"0\"", null, null, null, "pesquisa_codigo, questionario_numero", null);
    }

    /**
     * Rows whose pergunta_tipo starts with AUDIO are excluded, which covers all four AUDIO
     * constants, so only answer movements are returned, in insertion order.
     */
    public static Cursor consultaQuestionarioPeloNumero(String pesquisa_codigo, int questionario_numero) {
        String where = "pesquisa_codigo = ?";
        where += " AND questionario_numero = \"" + questionario_numero + "\"";
        where += " AND pergunta_tipo NOT LIKE \"" + AUDIO + "%\"";
        return abreConsulta(TB_MOVIMENTO, SELECT_MOVIMENTO, where , new String[] { String.valueOf(pesquisa_codigo) }, null, null, "id", null);
	}

    /**
     * Groups option movements by their open text, so each distinct resposta_aberta of the survey
     * appears once.
     */
    public static Cursor consultaMovimentoAbertasDistinct(String pesquisa_codigo) {
        String where = "pesquisa_codigo = ?";
        where += " AND pergunta_tipo LIKE \"OPCAO%\"";

        return abreConsulta(TB_MOVIMENTO, new String[] { "pergunta_codigo, resposta_codigo, resposta_aberta" }, where, new String[] { String.valueOf(pesquisa_codigo) }, "resposta_aberta", null, "resposta_aberta", null);
    }

    /**
     * Lists media and audio movements that have a file name and whose file has not been uploaded;
     * alteraMovimentos_SetaComoEnviadoArquivo removes a row from this list.
     */
    public static Cursor consultaMovimentos_ArquivosMedia() {
        String where = "((pergunta_tipo LIKE \"MEDIA%\") OR (pergunta_tipo  LIKE \"" + AUDIO + "%\")" + ")";
        where += " AND resposta_aberta <> \"\"";
        where += " AND enviado_arquivo = \"0\"";

        return abreConsulta(TB_MOVIMENTO, SELECT_MOVIMENTO, where ,null, null, null, "pesquisa_codigo, questionario_numero, pergunta_codigo", null);

    }

    /**
     * Returns the file name of the whole-interview recording for a questionnaire, or "" when there
     * is none or the query fails.
     */
    public static String retornaNomeArquivoMidiadaEntrevista(String pesquisa_codigo, String questionario_codigo) {

        String midia_entrevista = "";

        String where = "questionario_codigo = ?";
        where += " AND pesquisa_codigo = ?";
        where += " and pergunta_tipo = \"" + AUDIO_COMPLETO + "\"";
        where += " AND resposta_aberta <> \"\"";

        try {
            Util_db.abreDB(true);
            Cursor c = abreConsulta(TB_MOVIMENTO, SELECT_MOVIMENTO, where, new String[] { String.valueOf(questionario_codigo), String.valueOf(pesquisa_codigo) }, null, null, "id", null);
            if (c == null) {
                Util_db.abreDB(false);
                return "";
            }
            // Rows are ordered by id, so the last row is the most recently saved recording.
            if (c.moveToLast()) {
                midia_entrevista = c.getString(c.getColumnIndex("resposta_aberta"));
            }
            c.close();
            Util_db.abreDB(false);
        } catch (Exception e) {
            Util.exibeMsg("Error trying to get data media record " + e.getMessage() + " !", Toast.LENGTH_SHORT);
            Util_db.abreDB(false);
            return "";
        }
        return midia_entrevista;
    }

    /**
     * Counts questionnaire groups from consultaQuestionariosDistinct; with bol true only unsent
     * groups count, so a partly sent questionnaire counts once for its unsent part.
     */
    public static int verificaQuestionariosQtd(boolean bol, boolean abreDB) {

        int qtd = 0;

        if(abreDB) {
            Util_db.abreDB(true);
        }
        Cursor c = consultaQuestionariosDistinct(bol, "");
        if(c != null) {
            qtd = c.getCount();
            c.close();
        }

        if(abreDB) {
            Util_db.fechaDB();
        }

        return qtd;
    }

    /**
     * Returns an empty string when no questionnaire is waiting to be sent; otherwise a translated
     * warning that includes the count, with a break between its two parts.
     */
    public static String verificaQuestionariosPermisao(boolean abreDB) {

        String msg = "";

        int qtd = Util_db_siap.verificaQuestionariosQtd(true, abreDB);
        if(qtd > 0) {
            msg = Act_Main.traduz(R.string.lb_aviso_questionario_naopermite_receber1, new String[] {Integer.toString(qtd)});
            msg += Html.fromHtml("<br><br>");
            msg += Act_Main.traduz(R.string.lb_aviso_questionario_naopermite_receber2);
        }

        return msg;
    }


    /**
     * Inserts one log row stamped with the current time. Failures are only printed, never logged
     * again, so a broken log table cannot make this method call itself.
     */
    public static Long salvaLog(String categoria, String mensagem, String tipo, boolean abreDB) {

        long resultado = 0;

        try {
            ContentValues valores = new ContentValues();
            valores.put("categoria", categoria);
            valores.put("mensagem", mensagem);
            valores.put("tipo", tipo);
            valores.put("data", Util.getDataHoraMySQL(0));

            resultado = inserir(TB_LOG, valores, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultado;
    }

    /**
     * Deletes log rows whose data is earlier than the cutoff returned by
     * Util.getDataHoraZeroMySQL(6), compared with SQLite's DateTime function.
     */
    public static Long excluiLog7Dias() {
        try {
            deletar(TB_LOG, " data" + " < DateTime(\"" + Util.getDataHoraZeroMySQL(6) + "\")", false);
        } catch (Exception e) {
            // A failure here is written through the four-argument salvaLog with category
            // TP_LOG_ENTREVISTA and tipo TP_INFO.
            salvaLog(TP_LOG_ENTREVISTA, "Erro ao tentar excluir log : " +  e.getMessage().toString(), TP_INFO, false);
            e.printStackTrace();
        }
        return 0L;
    }


	/**
	 * Shorthand that records tipo as TP_INFO; the error logs in this class all go through it.
	 */
	public static Long salvaLog(String categoria, String mensagem, boolean abreDB) {
        return salvaLog(categoria, mensagem, TP_INFO, abreDB);
	}

    /**
     * Returns log rows newest first, all of them or those of one category; categoria must not be
     * null.
     */
    public static Cursor consultaLogs(String categoria, boolean abreDB) {

        if(abreDB) {
            Util_db.abreDB(true);
        }

        String where = null;
        String[] whereArgs = null;
        String orderBy = "id desc";

        // An empty categoria leaves the where clause and its arguments null, so every category is
        // returned.
        if(!categoria.equalsIgnoreCase("")) {
            where = "categoria = ?";
            whereArgs = new String[] { categoria };
        }

        Cursor c = abreConsulta(TB_LOG, SELECT_LOG, where, whereArgs, null, null, orderBy, null);

        // The rows are read into the cursor's window before the database is closed.
        if(abreDB) {
            if (c != null) c.getCount();
            Util_db.fechaDB();
        }

        return c;
    }

    /**
     * Deletes the logs of one category, or passes an empty where clause when categoria is "";
     * categoria must not be null.
     */
    public static Long excluiLogs(String tipo, String categoria, boolean abreDB) {

        long resultado = 0;
        String[] valoresWhere = null;
        String where_clause = "";

        try {
            if (!categoria.equalsIgnoreCase("")) {
                where_clause = " categoria=?";
                valoresWhere = new String[]{categoria};
            }
            resultado = deletar(TB_LOG, where_clause, valoresWhere, abreDB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultado;
    }

}
