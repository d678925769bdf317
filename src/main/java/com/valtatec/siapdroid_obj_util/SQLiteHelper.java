/*
 * Opens and versions a SQLite database whose schema comes from the caller as arrays of SQL
 * statements. Creation runs the create statements in array order. An upgrade runs the delete
 * statements, then creation again, so stored rows do not survive a version change.
 */
package com.valtatec.siapdroid_obj_util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private String[] scriptSQLCreate;
	private String[] scriptSQLDelete;

	public SQLiteHelper(Context context, String nomeBanco,
			int versaoBanco, String[] scriptSQLCreate, String[] scriptSQLDelete) {
		super(context, nomeBanco, null, versaoBanco);
		this.scriptSQLCreate = scriptSQLCreate;
		this.scriptSQLDelete = scriptSQLDelete;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Util.exibeLogInfo("Criando banco com sql");

		int qtdeScripts = scriptSQLCreate.length;

		// Executa cada sql passado como parâmetro
		for (int i = 0; i < qtdeScripts; i++) {
			String sql = scriptSQLCreate[i];
			Util.exibeLogInfo(sql);
			db.execSQL(sql);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga,
			int novaVersao) {
		Util.exibeLogInfo("Atualizando da versão " + versaoAntiga + " para "
				+ novaVersao + ". Todos os registros serão deletados.");
		// The delete scripts run first, so the create scripts then meet a schema without the
		// tables those scripts dropped.
		int qtdeScripts = scriptSQLDelete.length;

		// Executa cada sql passado como parâmetro

		for (int i = 0; i < qtdeScripts; i++) {
			String sql = scriptSQLDelete[i];

			Util.exibeLogInfo(sql);
			db.execSQL(sql);
		}
		// Cria as tabelas novamente
		this.onCreate(db);
	}

}
