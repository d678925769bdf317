/*
 * Keeps one static SQLite connection for the app and wraps query, insert, update and delete calls
 * around it. abreDB opens the connection in one of two ways. It can go through a helper that gets
 * the version number plus the create and drop scripts from abreDBHelper, or it can open the file
 * directly from the main activity's context. Each data method opens the connection when it is
 * missing or closed, and closes it again afterwards if it did the opening or if the caller asked
 * for that. db and dbHelper are shared static state, so fechaDB from any caller ends the
 * connection for every other caller. A SQLException raised while opening, closing or querying is
 * shown through Util.exibeMsg instead of being passed on.
 */
package com.valtatec.siapdroid_obj_util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valtatec.siapdroid.Act_Main;

import java.util.Locale;

public abstract class Util_db
{	
	/**
	 * The single shared connection. It is null until an open succeeds, and fechaDB leaves it
	 * non-null but closed, which is why every check also tests isOpen.
	 */
	private static SQLiteDatabase db;
	/**
	 * Set only on the helper path. fechaDB closes it whenever it is non-null.
	 */
	private static SQLiteHelper dbHelper;
	public static final String BANCO_NOME = "dbsiap";			
	/**
	 * Passed to SQLiteHelper together with both the create and the drop scripts.
	 */
	public static final int BANCO_VERSAO = 186; 
		
	/**
	 * May return null or a closed database, so callers using it directly must call abreDB first.
	 */
	public static SQLiteDatabase getDb() { return db; }

	/**
	 * Returns at once when a connection is already open, whichever path opened it. true goes
	 * through the helper, which is given the table scripts. false only opens or creates the file
	 * and runs no table scripts.
	 */
	public static void abreDB(boolean pTipoHelper)
	{
		if ((db != null) && (db.isOpen()))
			return;

		if (pTipoHelper)
			abreDBHelper(Act_Main.getThis());
		else
		{
			try {	
				db = Act_Main.getThis().openOrCreateDatabase(BANCO_NOME, Context.MODE_PRIVATE, null);
				db.setLocale(Locale.getDefault());
			} catch (SQLException e)
			{
				Util.exibeMsg("Não é possivel abrir a banco de dados, msg = " + e.toString(), 0);
				return;
			}
		}
	}
	
	/**
	 * Builds create statements for eight tables and drop statements for nine, because the drop
	 * list also removes configuracao, which nothing here creates.
	 */
	private static void abreDBHelper(Context pContext)
	{
		final String SQL_PESQUISA = "CREATE TABLE pesquisa (id integer PRIMARY KEY, " +
				  													 "empresa_codigo VARCHAR(10)," +
				  													 "codigo VARCHAR(20), " +
                                                                     "descricao VARCHAR(200), " +
                                                                     "objetivo VARCHAR(200), " +
                                                                     "texto_fim_pesquisa varchar(250), " +
                                                                     "questionarios integer DEFAULT (0), " +
                                                                     "quest_atual_numero INTEGER DEFAULT (0), " +
                                                                     "quest_atual_codigo VARCHAR(20), " +
                                                                     "quest_atual_localidade_cod VARCHAR(30), " +
                                                                     "quest_atual_localidade_desc VARCHAR(100), " +
                                                                     "quest_atual_status VARCHAR(20), " +
                                                                     "quest_atual_pergunta VARCHAR(20), " +
                                                                     "quest_atual_inicio VARCHAR(30) default (''), " +
                                                                     "dt_vigencia_inicio VARCHAR(30), " +
                                                                     "dt_vigencia_fim VARCHAR(30), " +
                                                                     "origem VARCHAR(20), " +
                                                                     "situacao_codigo varchar(4)," +
                                                                     "contador_atualizacao int," +
                                                                     "nova_publicacao varchar(1)," +
                                                                     "modo_totem int," +
                                                                     "imagem_fundo_url varchar(250), " + 
                                                                     "imagem_fundo_file varchar(250), " +
                                                                     "grava_audio_entrevista varchar(40), " +
                                                                     "tempo_entrevista_exibe varchar(1));";
		
		final String SQL_PERGUNTA = "CREATE TABLE pergunta (id integer primary key, pesquisa_codigo VARCHAR(20), codigo VARCHAR(20), numero integer, descricao VARCHAR(200), tipo VARCHAR(40), grupo VARCHAR(200), qtd_resp_min INT, qtd_resp_max INT, rodizio_respostas boolean, coleta_maxima int, grava_audio varchar(40), grupo_pergunta_codigo varchar(20), tipo_cadastro varchar(30), imagem_fundo varchar(80), grupo_papel varchar(20), coleta_exibicao_respostas varchar(10));";
		
		final String SQL_RESPOSTA = "CREATE TABLE resposta (id integer PRIMARY KEY, " +
															" pesquisa_codigo VARCHAR(20), " +
															" pergunta_codigo VARCHAR(20), " +
															"codigo VARCHAR(20), " +
															"numero integer, " +
															"descricao VARCHAR(200), " +
															"tipo VARCHAR(40), " +
															" pulo_sequencia varchar(20), " +
															"filtro_resposta_codigo varchar(20), " +
															"filtro_operador varchar(10), grupo_resposta_codigo varchar(20));";
		
		final String SQL_LOCALIDADE = "CREATE TABLE localidade (id integer PRIMARY KEY, " +
																 " pesquisa_codigo VARCHAR(20), " +
																 " codigo VARCHAR(30), " +
																"descricao VARCHAR(100));";

		final String SQL_COTA = "CREATE TABLE cota (id integer PRIMARY KEY, " +
												    " pesquisa_codigo VARCHAR(20), " +
												    "pergunta_codigo VARCHAR(30), " +
												    "resposta_codigo VARCHAR(20), " +
												    "localidade_codigo VARCHAR(30), " +
												    "cota integer);";
	
		// The boolean columns get NUMERIC affinity, so the text default '0' is stored as the
		// integer 0.
		final String SQL_MOVIMENTO = "CREATE TABLE movimento (id integer PRIMARY KEY, " +
				 												"movimento_codigo varchar(20), " +
				 												"questionario_numero INTEGER, " +
				 												 "questionario_codigo VARCHAR(20), " +
				 												 "pesquisa_codigo VARCHAR(20), " +
				 												 " pergunta_codigo VARCHAR(20), " +
				 												 "resposta_codigo VARCHAR(20), " +
				 												 "resposta_aberta VARCHAR(500), " +
				 												"enviado boolean default ('0'), " +
				 												 "enviado_arquivo boolean default ('0'), " +
				 												 "lote VARCHAR(10) default (''), " +
				 												 "pergunta_tipo varchar(40), " +
				 												"dt_movimento VARCHAR(30) default (''), " +
				 												 "dt_envio VARCHAR(30) default (''), " +
				 												 "localidade_codigo varchar(30), " +
				 												 "coleta_sequencia int);";

		final String SQL_LOG = "CREATE TABLE log (id integer PRIMARY KEY, " +
				   								 "categoria VARCHAR(20), " +
				   								 "tipo VARCHAR(20), " +  
				   								 "mensagem VARCHAR(100), " + 
				   								 "data VARCHAR(30));";
		
		final String SQL_QUESTIONARIO = "CREATE TABLE questionario (id integer PRIMARY KEY, " +
													 "questionario_numero INTEGER, " +
			 										 "questionario_codigo VARCHAR(20), " +
													 "pesquisa_codigo VARCHAR(20), " +
													 " respondido boolean default ('0'), " +
													 "enviado boolean default ('0'), " +
													 "lote VARCHAR(10) default (''), " +
													 "dt_movimento VARCHAR(30) default (''), " +
													 "dt_envio VARCHAR(30) default (''), " +
													 "localidade_codigo varchar(30));";
		
		
		final String SQL_DROP_PESQUISA = "DROP TABLE IF EXISTS pesquisa;";
		final String SQL_DROP_PERGUNTA = "DROP TABLE IF EXISTS pergunta;";
		final String SQL_DROP_RESPOSTA = "DROP TABLE IF EXISTS resposta;";
		final String SQL_DROP_MOVIMENTO = "DROP TABLE IF EXISTS movimento;";
		final String SQL_DROP_LOCALIDADE = "DROP TABLE IF EXISTS localidade;";
		final String SQL_DROP_COTA = "DROP TABLE IF EXISTS cota;";
		final String SQL_DROP_LOG = "DROP TABLE IF EXISTS log;";
		final String SQL_DROP_QUESTIONARIO = "DROP TABLE IF EXISTS questionario;";
		final String SQL_DROP_CONFIGURACAO = "DROP TABLE IF EXISTS configuracao";
		
		// The tables are linked only by code columns, with no foreign key constraints, so creation
		// order has no effect on success.
		final String[] SCRIPT_CRIARBANCO = { SQL_PESQUISA, SQL_PERGUNTA, SQL_RESPOSTA, SQL_LOCALIDADE, SQL_COTA, SQL_MOVIMENTO, SQL_LOG, SQL_QUESTIONARIO };
		
		final String[] SCRIPT_DROPBANCO = { SQL_DROP_PESQUISA, SQL_DROP_PERGUNTA, SQL_DROP_RESPOSTA, SQL_DROP_MOVIMENTO, SQL_DROP_LOCALIDADE, SQL_DROP_COTA, SQL_DROP_LOG, SQL_DROP_QUESTIONARIO, SQL_DROP_CONFIGURACAO };
		
		try
		{ 
			// On SQLException the message is shown and db is not reassigned, so abreConsulta's
			// null check catches a first open that failed. getWritableDatabase reports failures as
			// SQLiteException, which is a SQLException and is caught here.
			dbHelper = new SQLiteHelper(pContext, BANCO_NOME, BANCO_VERSAO, SCRIPT_CRIARBANCO, SCRIPT_DROPBANCO);
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) { Util.exibeMsg("Houve erro ao tentar abrir o banco de dados DBHelper, msg = " + e.toString(), 0); }
	}
	
	/**
	 * Closes the helper before the database. db is closed only if it is still open after that.
	 * Neither field is reset, so later calls see a closed, non-null db and reopen it.
	 */
	public static void fechaDB()
	{		
		try
		{		
			if (dbHelper != null)
				dbHelper.close();
			
			if ((db != null) && (db.isOpen()))
				db.close();
		} catch (SQLException e) { Util.exibeMsg("Não foi possivel fechar a conexão com o banco de dados, msg = " + e.toString(), 0); }
	}
	
	/**
	 * Arguments pass straight to SQLiteDatabase.query, and a null argument means that clause is
	 * omitted. Returns null when the database cannot be opened or the query fails.
	 */
	public static Cursor abreConsulta(String pTabela, String[] pColunas, String pClausulaCampos, String[] pParamsCampos,
                                      String pGroupBy, String pHaving, String pOrderBy, String pLimit)
	{
		boolean fecharConexao = false;
		
		if (db == null || !db.isOpen())
		{	
			abreDB(true);
			fecharConexao = true;
		}
		
		// abreDB can leave db null when the very first open failed.
		if (db == null)
		{
			Util.exibeMsg("DB not open yet, thus cannot submit a query !", 0);
			return null;
		}
		
		Cursor lDados;
				
		try {
			lDados = db.query(pTabela, pColunas, pClausulaCampos, pParamsCampos, pGroupBy, pHaving, pOrderBy, pLimit);
		} catch (SQLException e) { Util.exibeMsg("Não é possivel abrir a consulta, msg = " + e.toString(), 0); return null; }
				
		// The rows are read into the cursor's window before the connection it opened is closed.
		if (fecharConexao) {
			lDados.getCount();
			fechaDB();
		}
		return lDados;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert. With abtDb true the database
	 * is opened and closed around this single call. Otherwise an already open connection is reused
	 * and left open.
	 */
	public static long inserir(String pTabela, ContentValues values, boolean abtDb)
	{
		boolean fecharConexao = false;
		
		if (abtDb)
		{
			abreDB(true);
			fecharConexao = true;
		}
		
		// Covers abtDb false when no connection is open yet. The connection opened here is closed
		// again before returning.
		if (db == null || !db.isOpen())
		{
			abreDB(true);
			fecharConexao = true;
		}
		
		long newID = db.insert(pTabela, "", values);
		
		// With abtDb true, fecharConexao is also true, so fechaDB runs twice. The second run
		// closes only the helper again, since db is no longer open.
		if (abtDb)
			fechaDB();
		
		if (fecharConexao)
			fechaDB();
		
		return newID;
	}
	
	/**
	 * Same open and close rules as inserir. Returns the number of rows changed, and a null
	 * pClausulaWhere updates every row.
	 */
	public static int alterar(String pTabela, ContentValues values, String pClausulaWhere, String[] pParamsWhere, boolean abtDb)
	{
		boolean fecharConexao = false;
		
		if (abtDb)
		{
			abreDB(true);
			fecharConexao = true;
		}
		
		if (db == null || !db.isOpen())
		{
			abreDB(true);
			fecharConexao = true;
		}
				
		int ret = getDb().update(pTabela, values, pClausulaWhere, pParamsWhere);
				
		if (abtDb)
			fechaDB();
		
		if (fecharConexao)
			fechaDB();
		
		return ret;
	}
	
	/**
	 * Builds a single equality filter. For example, deletar("log", "categoria", "X", false)
	 * deletes with "categoria=?" and the argument {"X"}. A null pCampo passes a null clause, which
	 * deletes every row in the table.
	 */
	public static int deletar(String pTabela, String pCampo, String pValor, boolean pAbtDb)
	{
		return deletar(pTabela, (pCampo != null ? pCampo + "=?" : null), (pCampo != null ? new String[] {pValor} : null), pAbtDb);
	}
	
	/**
	 * Each ? in pClausula is bound, in order, to an entry of pWheres. Returns the number of rows
	 * removed, and the open and close rules match inserir.
	 */
	public static int deletar(String pTabela, String pClausula, String[] pWheres, boolean abtDB)
	{
		boolean fecharConexao = false;
		
		if (abtDB)
		{
			abreDB(true);
			fecharConexao = true;
		}
		
		if (db == null || !db.isOpen())
		{
			abreDB(true);
			fecharConexao = true;
		}
				
		// A null pClausula deletes every row in the table.
		int deletados = db.delete(pTabela, pClausula, pWheres);
				
		if (abtDB)
			fechaDB();
		
		if (fecharConexao)
			fechaDB();
		
		return deletados;
	}
	
	/**
	 * The clause is run with no bound arguments, so any values must be written into its text. A
	 * null clause empties the table and returns the row count.
	 */
	public static int deletar(String pTabela, String pClausula, boolean abtDB)
	{
		boolean fecharConexao = false;
		
		if (abtDB)
		{
			abreDB(true);
			fecharConexao = true;
		}
		
		if (db == null || !db.isOpen())
		{
			abreDB(true);
			fecharConexao = true;
		}
				
		int deletados = db.delete(pTabela, pClausula, null);
				
		if (abtDB)
			fechaDB();
		
		if (fecharConexao)
			fechaDB();
		
		return deletados;
	}
	

}
