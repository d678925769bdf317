/*
 * Provides a two-tab screen for managing downloaded questionnaires: the first tab lists the
 * locally stored surveys, each with a checkbox, and the second lists the questionnaire log. The
 * options menu changes with the current tab and offers receive and delete actions for surveys, or
 * delete and e-mail actions for the log. Receiving runs on a worker thread that activates the
 * device if needed, then fetches the survey list and, for each survey with a new publication, its
 * questions, answers, localities, quotas and images. Each stage is logged, and every screen update
 * from the worker is posted through Util.handler. Shared state includes the loaded survey list,
 * the checkbox list rebuilt on every refill, the in-progress flag and the static instance. The
 * tables must be built by createTabContent before the fill methods write into them.
 */
package com.valtatec.siapdroid;

import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtatec.siapdroid_obj.Obj_Entrevista;
import com.valtatec.siapdroid_obj.Obj_Lista_Pesquisas;
import com.valtatec.siapdroid_obj.Obj_Pesquisa;
import com.valtatec.siapdroid_obj_util.Obj_Comunicacao;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Obj_InfoSystem;
import com.valtatec.siapdroid_obj_util.Obj_Retorno;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own tab-change listener and its own content factory for both tabs, so
 * createTabContent decides which view each tab gets.
 */
public class Act_Gerencia_Questionarios extends TabActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

    /**
     * Menu item ids, used both when building the menu and as switch cases in onMenuItemSelected,
     * so they must stay distinct constants.
     */
    final int ATUALIZAR_LISTA = 0;
    final int EXCLUIR_QUESTIONARIO = 2;
    final int EXCLUIR_LOG = 3;
    final int ENVIA_EMAIL = 5;
	
	/**
	 * Tab tags, compared case-insensitively in createTabContent to pick the view to build.
	 */
	private static final String LOG = "LOG";
	private static final String CONSULTA = "CONSULTA";
	/**
	 * Set in onCreate to the most recently created instance; dialogs opened from listeners and
	 * from worker threads use it as their owner.
	 */
	private static Act_Gerencia_Questionarios myInstancia;

	private ScrollView scroll_Log = null;
	private TableLayout myTableLog = null;

    private Obj_Lista_Pesquisas listaPesqConsulta = null;
    private ScrollView scroll_Consulta = null;
    private TableLayout myTableConsulta = null;
    /**
     * Rebuilt on each refill of the survey table; each checkbox's tag holds its survey code, which
     * exclui reads to find the selection.
     */
    private List<CheckBox> lstChecks = null;
    /**
     * Blocks a second receive while one is running; the worker clears it on every exit path.
     */
    private boolean lProcessoEmAndamento = false;

	/**
	 * Returns null until onCreate has run at least once.
	 */
	public static Act_Gerencia_Questionarios getThis() {

		return myInstancia;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Portrait is requested only on a fresh start, not when the activity is restored from
		// saved state.
		if(icicle == null) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.e("debug", "passou create...");
        // Must exist before the survey tab is added, because building that tab's content loads and
        // reads this list.
        listaPesqConsulta = new Obj_Lista_Pesquisas();

		myInstancia = this;
		Util.setActivityAtual(this);

		setTitle(Act_Main.traduz(R.string.app_telas_titulo_1));

		// Cria elementos
		TabHost tabHost = getTabHost();
		// Registered before the tabs are added; switching to index 1 (the log tab) reloads the log
		// table from the database.
		tabHost.setOnTabChangedListener(this);

        TabHost.TabSpec tabConsulta = tabHost.newTabSpec(CONSULTA);
        tabConsulta.setContent(this);
        // The survey tab is added first, so it sits at index 0, which onPrepareOptionsMenu and
        // onTabChanged rely on.
        tabConsulta.setIndicator(Act_Main.traduz(R.string.lb_siap_questionario) + "s", getResources().getDrawable(R.drawable.editpastepeq));
        tabHost.addTab(tabConsulta);

		TabHost.TabSpec tabLog = tabHost.newTabSpec(LOG);
		tabLog.setContent(this);
		tabLog.setIndicator("Log", getResources().getDrawable(R.drawable.log));
		tabHost.addTab(tabLog);

		tabHost.setCurrentTab(0);

		tabHost.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Any extras set RESULT_OK; the "rodar_atualizacao" key also asks for confirmation and
        // starts a receive only when OK is pressed.
        if(getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("rodar_atualizacao")) {
                final Obj_Dialogo mdlgQuest = Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_questionario_ok_continuar), true, this.getThis());
                mdlgQuest.getBtnOK().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdlgQuest.dismiss();
                        atualiza();
                    }
                });
            }
            setResult(RESULT_OK);
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt every time it is shown, so its items always match the
        // tab currently selected.
        menu.clear();
        if(getTabHost().getCurrentTab() == 0) {
            menu.add(0, ATUALIZAR_LISTA, 0, Act_Main.traduz(R.string.lb_atualizar) + "/" + Act_Main.traduz(R.string.lb_receber)).setIcon(R.drawable.wifi);
            menu.add(0, EXCLUIR_QUESTIONARIO, 0, Act_Main.traduz(new int[]{R.string.lb_excluir, R.string.lb_aviso_questionario_selecionado})).setIcon(R.drawable.excluir);
        } else {

            menu.add(0, EXCLUIR_LOG, 0, Act_Main.traduz(R.string.lb_excluir) + " Logs").setIcon(R.drawable.button_cancel);
            menu.add(0, ENVIA_EMAIL, 0, Act_Main.traduz(new int[]{R.string.lb_btn_enviar, R.string.lb_geral_email_suporte})).setIcon(R.drawable.send_info);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Both survey actions set RESULT_OK once chosen, even if the permission check inside them
		// stops the action.
		switch (item.getItemId()) {
		case ATUALIZAR_LISTA:
            atualiza();
            setResult(RESULT_OK);
			break;
        case EXCLUIR_QUESTIONARIO:
            exclui();
            setResult(RESULT_OK);
            break;
		case ENVIA_EMAIL:
			enviaEmailComLogs();
			break;
		case EXCLUIR_LOG:
			excluiLogs();
			break;
		}
		// Returns true for every id, including unknown ones, so the event never passes on to the
		// superclass.
		return true;
	}
	public void atualiza() {
        // An empty string means the user has permission; any other text is the error shown in the
        // dialog before aborting.
        String erroPermissao = Util_db_siap.verificaQuestionariosPermisao(true);
        if(!erroPermissao.equalsIgnoreCase("")) {
            Util.exibeDlgErro(erroPermissao, this);
            return;
        }
        setResult(RESULT_OK);
        recebePesquisas();
	}
    public void exclui() {
        String erroPermissao = Util_db_siap.verificaQuestionariosPermisao(true);
        if(!erroPermissao.equalsIgnoreCase("")) {
            Util.exibeDlgErro(erroPermissao, this);
            return;
        }
        String cPesquisa = "";
        // Takes the first checked box and reads its survey code from the tag; the single-check
        // listener keeps at most one box checked.
        for(int idx=0; idx < lstChecks.size(); idx++) {
            CheckBox myCheck = lstChecks.get(idx);
            if(myCheck.isChecked()) {
                cPesquisa = myCheck.getTag().toString();
                String cRotulo = myCheck.getText().toString();
                break;
            }
        }
        // With no box checked the code stays empty, and the user is only asked to select a survey.
        if(cPesquisa.equalsIgnoreCase("")) {
            Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_pesquisa_selecione), true, this);
            return;
        }

        // Deletion happens only when the user presses Yes in the confirmation; the final copy lets
        // the click listener capture the chosen code.
        final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(Act_Main.traduz(R.string.lb_aviso_questionario_excluir, new String[]{cPesquisa}), this);
        final String cpesqExclui = cPesquisa;
        mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                excluiPesquisa(cpesqExclui);
                mdlgQuest.dismiss();
            }
        });

    }
	public void excluiLogs() {
		// Removes questionnaire-type log entries up to the timestamp returned by
		// getDataHoraMySQL(0), then redraws the log table so the tab matches the database.
		Util_db_siap.excluiLogs(Util.getDataHoraMySQL(0), Util_db_siap.TP_LOG_QUESTIONARIO, true);
		preencheScrollLog();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Index 1 is the log tab, the second one added, so only that tab reloads its table when
		// selected.
		if (getTabHost().getCurrentTab() == 1) {
			preencheScrollLog();
		}
	}

	@Override
	public View createTabContent(String tabTag) {
        // Returns null for any tag other than the two known ones.
        LinearLayout tela = null;
	    if(tabTag.equalsIgnoreCase(CONSULTA)) {
            tela = criaTelaConsulta();
        }
        if(tabTag.equalsIgnoreCase(LOG)) {
            tela = criaTelaLog();
        }
	    return tela;
	}

	
	/**
	 * Creates myTableLog, which preencheScrollLog clears and fills; the table is clickable so each
	 * row can open its own detail dialog.
	 */
	public LinearLayout criaTelaLog() {
		LinearLayout tela = new LinearLayout(this);
		tela.setOrientation(LinearLayout.VERTICAL);

		myTableLog = new TableLayout(this);
		myTableLog.setClickable(true);
		myTableLog.setStretchAllColumns(true);
        scroll_Log = new ScrollView(this);
		scroll_Log.addView(myTableLog);

		LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		myLayoutParams.setMargins(0, 0, 0, 0);
		tela.addView(scroll_Log, myLayoutParams);

		return tela;
	}


	/**
	 * Fills the survey table before wrapping it in the scroll view; the weight of 1 lets the
	 * scroll view take the space left in the vertical layout.
	 */
	public LinearLayout criaTelaConsulta() {
		LinearLayout tela = new LinearLayout(this);
		tela.setOrientation(LinearLayout.VERTICAL);

        scroll_Consulta = new ScrollView(this);

        myTableConsulta = new TableLayout(this);
        myTableConsulta.setStretchAllColumns(true);

        // An empty code passed here means that no row's code matches, so no checkbox starts out
        // checked.
        preencheScrollConsulta("");

        LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scroll_Consulta.addView(myTableConsulta, myLayoutParams);

        myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myLayoutParams.setMargins(0, 0, 0, 0);
        myLayoutParams.weight=1;
        tela.addView(scroll_Consulta, myLayoutParams);

        return tela;
	}

	/**
	 * Code "0" means success and writes nothing. Code "-1" is logged as a local error and any
	 * other code as a server warning; for example, code 12 with message X is logged as "<<Warning
	 * Server>>: 12 Msg: X".
	 */
	private void incluiLog(Obj_Retorno objRetorno, boolean lHandler) {
        if(objRetorno == null) return;
        if(objRetorno.getCodigo().equalsIgnoreCase("0")) return;
        String cLogRetorno = "";
        if(objRetorno.getCodigo().equalsIgnoreCase("-1")) {
            cLogRetorno = "<<Erro Local>> " + objRetorno.getCodigo() + " Msg: " + objRetorno.getMsg();
        } else {
            cLogRetorno = "<<Warning Server>>: " + objRetorno.getCodigo() + " Msg: " + objRetorno.getMsg();
        }
        incluiLog(cLogRetorno, lHandler);
	}
    /**
     * Every entry is saved under the questionnaire log type; lHandler is passed straight to
     * salvaLog, with false on the receive thread and true on the delete path.
     */
    private void incluiLog(String cLog, boolean lHandler) {
        Util_db_siap.salvaLog(Util_db_siap.TP_LOG_QUESTIONARIO, cLog, lHandler);
    }

    /**
     * Posts the refill to Util.handler so worker threads can rebuild the table; the code passed in
     * is the survey to show as checked.
     */
    private void handler_PreencheScrollConsulta(final String cPesqExcluido) {
        Util.handler.post(new Runnable() { public void run() { preencheScrollConsulta(cPesqExcluido); } });
    }
    /**
     * Reloads the list, clears the table and resets the list cursor to -1 so that getProxima
     * starts at the first survey. Rows are shaded by index parity: i=0 dark, i=1 light, i=2 dark.
     * A null entry is skipped but still advances i, so the shading can shift after it.
     */
    private void preencheScrollConsulta(String cPesqExcluida) {
        listaPesqConsulta.carrega(false);
        if(listaPesqConsulta == null) return;
        if(myTableConsulta == null) return;
        myTableConsulta.removeAllViews();
        listaPesqConsulta.setIndexAtual(-1);
        lstChecks = new ArrayList<CheckBox>();

        for (int i = 0; i < listaPesqConsulta.getQtd_Pesquisas(); i++) {
            Obj_Pesquisa objPesq = listaPesqConsulta.getProxima();
            if(objPesq == null) continue;
            Obj_Entrevista objEntrevista = new Obj_Entrevista(objPesq);
            incluiRegistroScrollConsulta(objPesq, objEntrevista, cPesqExcluida, i % 2 == 0);
        }
    }

	
	/**
	 * Opens the database, rebuilds the log table from the questionnaire log cursor, and closes the
	 * cursor and the database. It also returns all rows as one string, which enviaEmailComLogs
	 * uses as the e-mail body.
	 */
	private String preencheScrollLog() {
		Util_db.abreDB(true);
		Cursor tbl_log = Util_db_siap.consultaLogs(Util_db_siap.TP_LOG_QUESTIONARIO, false);
		myTableLog.removeAllViews();
		Boolean lDarkRow = false;
        int iCount = 0;
        String cLog = "";
        boolean lSeekLogs = tbl_log.moveToFirst();
		if (lSeekLogs) {
			do {
				// The flag is toggled before use, so the first row is dark and shading alternates
				// from there.
				lDarkRow = !lDarkRow;

                TableRow.LayoutParams myLayoutParamsC = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                myLayoutParamsC.setMargins(5, 0, 0, 0);

                final String cData = tbl_log.getString(tbl_log.getColumnIndex("data"));
                String cTipo = tbl_log.getString(tbl_log.getColumnIndex("tipo"));
                String cMensagem = tbl_log.getString(tbl_log.getColumnIndex("mensagem"));

                iCount++;
                cLog +=  " Line " + iCount + " = " + cData + " " + cTipo + " " + cMensagem + "; ";

                TextView myTxtData = new TextView(this);
                myTxtData.setText(cData);
                myTxtData.setTextSize(12);

                TextView myTxtMemo = new TextView(this);
                myTxtMemo.setText(" - " + cMensagem);
                myTxtMemo.setTextSize(12);

                final TableRow myRow = new TableRow(this);
                // The dialog text is read back from the row's children, date at index 0 and
                // message at index 1 (with its " - " prefix), so the order of the addView calls
                // below matters.
                myRow.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    final Obj_Dialogo mydlg = Util.exibeDlgInfo("Log: " + ((TextView)myRow.getChildAt(0)).getText().toString() + Html.fromHtml("<br><br>") + ((TextView)myRow.getChildAt(1)).getText().toString(), true, myInstancia);
                    mydlg.setExibefigura(false);
                    mydlg.show();
                    if(mydlg.getBtnOK() != null) {
                        mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            mydlg.dismiss();
                        } });
                    }
                } });

                if (lDarkRow){
					myRow.setBackgroundResource(R.color.cinza_escuro1);
				}
				myRow.addView(myTxtData, myLayoutParamsC);
				myRow.addView(myTxtMemo, myLayoutParamsC);

				myTableLog.addView(myRow);

			} while (tbl_log.moveToNext());

		}
		tbl_log.close();
		Util_db.fechaDB();
		return cLog;
	}

    /**
     * Builds one survey row: a right-aligned checkbox, then a column with the description on top
     * and a status line below it showing situation, question count, quotas and last interview. The
     * row's tag holds the survey code for the long-press lookup.
     */
    private void incluiRegistroScrollConsulta(Obj_Pesquisa objPesq, Obj_Entrevista objEntrevista, String cPesqExcluida, boolean lDarkRow) {
        LinearLayout myLLBase = new LinearLayout(this);
        myLLBase.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout myLLTit = new LinearLayout(this);
        myLLTit.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout myLLSit = new LinearLayout(this);
        myLLSit.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout myLLMarca = new LinearLayout(this);
        myLLMarca.setOrientation(LinearLayout.HORIZONTAL);
        myLLMarca.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams myLayoutParamsCheck = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myLayoutParamsCheck.setMargins(0, 0, 0, 0);

        CheckBox myCheck = new CheckBox(this);
        myCheck.setText("");
        myCheck.setTag(objPesq.getCodigo());
        // Re-checks the row whose code equals the one passed in, which is how a refill after a
        // deletion keeps that survey marked.
        if(objPesq.getCodigo().equalsIgnoreCase(cPesqExcluida)) myCheck.setChecked(true);
        lstChecks.add(myCheck);
        // Mantem apenas um questionario marcado por vez
        myCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { public void onCheckedChanged(CompoundButton compoundButton, boolean b) { if(b) {
            for(int idx=0; idx < lstChecks.size(); idx++) {
                CheckBox myCheck = lstChecks.get(idx);
                if(myCheck != compoundButton) myCheck.setChecked(false);
            }
        }


        }});
        myLLMarca.addView(myCheck, myLayoutParamsCheck);

        LinearLayout myLLVerBase = new LinearLayout(this);
        myLLVerBase.setOrientation(LinearLayout.HORIZONTAL);
        myLLVerBase.setGravity(Gravity.RIGHT);
        myLLVerBase.addView(myLLMarca);

        LinearLayout.LayoutParams myLayoutParamsTits = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myLayoutParamsTits.setMargins(5, 0, 0, 0);

        TextView myTxtDescricao = new TextView(this);
        myTxtDescricao.setText(objPesq.getDescricao());
        myTxtDescricao.setTextSize(16);
        myLLTit.addView(myTxtDescricao, myLayoutParamsTits);

        TextView myTxtSit = new TextView(this);
        myTxtSit.setText(Act_Main.traduz(R.string.lb_geral_situacao) + ": " + Act_Main.getThis().getEstado_Descricao(objPesq));
        myTxtSit.setTextSize(12);
        // Estado "200" shows the situation in red and "300" in green; every other value keeps the
        // default color.
        if(objPesq.getEstado().equalsIgnoreCase("200")) myTxtSit.setTextColor(Act_Main.getRecursoCor(R.color.vermelho));
        if(objPesq.getEstado().equalsIgnoreCase("300")) myTxtSit.setTextColor(Act_Main.getRecursoCor(R.color.verde));
		myLLSit.addView(myTxtSit, myLayoutParamsTits);

        int iQtdPerguntas = objEntrevista.getPerguntas().getQtd_Perguntas();
        TextView myTxtQtdPerg = new TextView(this);
        myTxtQtdPerg.setText(" | " + Act_Main.traduz(R.string.lb_geral_npergs, new String[]{Integer.toString(iQtdPerguntas)}));
        myTxtQtdPerg.setTextSize(11);
        // A survey with zero questions shows its count in red.
        if(iQtdPerguntas == 0) myTxtQtdPerg.setTextColor(Act_Main.getRecursoCor(R.color.vermelho));
        myLLSit.addView(myTxtQtdPerg, myLayoutParamsTits);

        TextView myTxtCotas = new TextView(this);
        myTxtCotas.setText(" | " + Integer.toString(objPesq.getQtd_cotas()) + " " + Act_Main.traduz(R.string.lb_siap_cota) + "s");
        myTxtCotas.setTextSize(11);
        myLLSit.addView(myTxtCotas, myLayoutParamsTits);

        TextView myTxtQuest = new TextView(this);
        myTxtQuest.setText(" | " + Act_Main.traduz(R.string.lb_pesquisa_ultima_entrevista, new String[]{Integer.toString(objPesq.getQuestionarios())}));
        myTxtQuest.setTextSize(11);
        myLLSit.addView(myTxtQuest, myLayoutParamsTits);

        LinearLayout myLLVer = new LinearLayout(this);
        myLLVer.setOrientation(LinearLayout.VERTICAL);
        myLLVer.addView(myLLTit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        myLLVer.addView(myLLSit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        myLLBase.addView(myLLVerBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        myLLBase.addView(myLLVer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TableRow myRow = new TableRow(this);
        myRow.setTag(objPesq.getCodigo());

        View.OnLongClickListener longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Looks the survey up by the row's tag when pressed, not through the captured
                // object, so it uses the list as currently loaded; if the code is missing, a
                // not-found text is shown instead.
                Obj_Pesquisa objPesq = listaPesqConsulta.getPesqCodigo(myRow.getTag().toString());
                String cTxtEntrevista = "";
                if (objPesq != null) {
                    cTxtEntrevista = objPesq.toStringHtml();
                } else {
                    cTxtEntrevista = Act_Main.traduz(R.string.lb_siap_questionario) + ": " + myRow.getTag().toString() + Act_Main.traduz(R.string.lb_geral_nao_encontrado);
                }
                final Obj_Dialogo mydlg = Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_dlg_informacao), cTxtEntrevista, true, myInstancia);
                mydlg.setExibefigura(false);
                mydlg.show();
                if (mydlg.getBtnOK() != null) {
                    mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mydlg.dismiss();
                        }
                    });
                }
                return true;
            }
        };

        myRow.setLongClickable(true);
        myRow.setOnLongClickListener(longListener);

        if (lDarkRow) {
            myRow.setBackgroundResource(R.color.cinza_escuro1);
        }
        myRow.setFocusable(true);


        TableRow.LayoutParams myLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myLayoutParams.setMargins(0, 6, 0, 0);
        myRow.addView(myLLBase, myLayoutParams);

        LinearLayout.LayoutParams myLayoutParamsSC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        myTableConsulta.addView(myRow, myLayoutParamsSC);
    }
    /**
     * Runs the whole receive in sequence: activation, INFO, survey list, a per-survey download of
     * questions, answers, localities and quotas, then question images. A failure in activation,
     * INFO, the survey list or questions ends the run, and each of those exits repeats the same
     * cleanup of flag, dialog, database and toasts.
     */
    private void recebePesquisas() {
        if(lProcessoEmAndamento) {
            Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_recebimento_aguarde), true, this);
            return;
        }
        lProcessoEmAndamento = true;

        // A single communication object and, inside the thread, a single result object serve every
        // request; each request overwrites the code that the following check reads.
        final Obj_Comunicacao objCom = new Obj_Comunicacao(this, Util_db_siap.TP_LOG_QUESTIONARIO);

        // Opened on the calling thread; the worker closes it on every path it leaves by.
        Util_db.abreDB(true);

        // Built before the thread starts so that both the worker and the final posted runnable can
        // use the same text.
        final String cAvisoFinal = Act_Main.traduz(new int[]{R.string.lb_aviso_questionario_recebimento_finalizado, R.string.lb_geral_sucesso}) + " !" + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_comunicacao_detalhes_log);

        Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso), Act_Main.traduz(R.string.lb_aviso_comunicacao_iniciando), true, 0, this.getThis());
        incluiLog(Act_Main.traduz(R.string.lb_aviso_comunicacao_iniciando), false);

        new Thread() {
            public void run() {

                Integer iProg = 0;
                // Toasts are turned off for the whole run and turned back on at every exit of the
                // worker.
                Util.setAtivaDesativaToasts(false);

                Obj_Retorno objRetorno = new Obj_Retorno();

                // Activation is tried only if it has not already succeeded; if the device is still
                // not activated, the code is forced to "-1" and the message prefixed, so the
                // failure exit below runs.
                if(!Act_Main.lpref_ja_ativou) ativaDispositivo(objRetorno);
                if(!Act_Main.lpref_ja_ativou) {
                    objRetorno.setCodigo("-1");
                    objRetorno.setMsg(Act_Main.traduz(R.string.lb_aviso_comunicacao_nao_ativado) + " Msg: " + objRetorno.getMsg());
                }

                // The INFO request runs only when the previous step left code "0".
                if(objRetorno.getCodigo().equalsIgnoreCase("0")) objCom.requisitaINFO(objRetorno);

                if(!objRetorno.getCodigo().equalsIgnoreCase("0")) {
                    incluiLog(objRetorno, false);
                    lProcessoEmAndamento = false;
                    Util.mydlgProg.dismiss();
                    handler_ExibeMsgShow(objRetorno.getMsg());
                    Util_db.fechaDB();
                    Util.setAtivaDesativaToasts(true);
                    return;
                }
                Util.atualizaDlgProg_Texto(Act_Main.traduz(new int[]{R.string.lb_dlg_recebendo, R.string.lb_siap_questionario}) + "s....", iProg);
                // Fetches the survey list; if it fails, the survey table is also refreshed before
                // the worker returns.
                objCom.requisita(Obj_Comunicacao.C_PESQUISA, "", objRetorno);

                if(!objRetorno.getCodigo().equalsIgnoreCase("0")) {
                    incluiLog(objRetorno, false);
                    lProcessoEmAndamento = false;
                    Util.mydlgProg.dismiss();
                    handler_ExibeMsgShow(objRetorno.getMsg());
                    handler_PreencheScrollConsulta("");
                    Util_db.fechaDB();
                    Util.setAtivaDesativaToasts(true);
                    return;
                }

                String cRetorno = Integer.toString(objRetorno.getRegistrosReal());
                incluiLog("AQUI: " + Act_Main.traduz(R.string.lb_aviso_questionario_recebidos, new String[]{cRetorno}), false);

                // Only surveys with a new publication go through the download loop; if there are
                // none, or the cursor is null, the run ends with the success text plus a note that
                // nothing is pending.
                Cursor tbl_Pesquisa = Util_db_siap.consultaPesquisasComNovaPublicacao();
                if(tbl_Pesquisa == null || !tbl_Pesquisa.moveToFirst()) {
                    String cLog = cAvisoFinal + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_questionario_nao_ha);
                    if(tbl_Pesquisa != null) tbl_Pesquisa.close();
                    incluiLog(cLog, false);
                    lProcessoEmAndamento = false;
                    Util.mydlgProg.dismiss();
                    handler_ExibeMsgShow(cLog);
                    handler_PreencheScrollConsulta("");
                    Util_db.fechaDB();
                    Util.setAtivaDesativaToasts(true);
                    return;
                }

                // Sets the progress total to four steps per survey, one each for questions,
                // answers, localities and quotas; for example, 3 surveys give 12.
                Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_aviso_questionario_lista_recebida), tbl_Pesquisa.getCount()*4);

                int iAtualizacoes = 0;
                // The cursor is moved back to the first row before the loop reads it.
                if(tbl_Pesquisa.moveToFirst()) {
                    do {
                        String cCodigoPesq = tbl_Pesquisa.getString(tbl_Pesquisa.getColumnIndex("codigo"));
                        String cDescricao = tbl_Pesquisa.getString(tbl_Pesquisa.getColumnIndex("descricao"));
                        String cTxtPesq = Act_Main.traduz(R.string.lb_siap_questionario) + ": " + cDescricao + Html.fromHtml("<br><br>");
                        incluiLog(cDescricao, false);
                        String cImagem_Fundo_Url = tbl_Pesquisa.getString(tbl_Pesquisa.getColumnIndex("imagem_fundo_url"));
                        // The background image is downloaded only when a URL is present, and the
                        // local path returned is stored against the survey.
                        if(!cImagem_Fundo_Url.equalsIgnoreCase("")) {
                            Util.atualizaDlgProg_Texto(cTxtPesq + Act_Main.traduz(R.string.lb_aviso_figura_download), null);

                            String cPathFigura = objCom.downloadFigura(cImagem_Fundo_Url, "img_fundo_" + cCodigoPesq);

                            Util_db_siap.salvaPesquisaImagemFundoLocal(cCodigoPesq, cPathFigura, false);
                        }

                        Util.atualizaDlgProg_Texto(cTxtPesq + " " + Act_Main.traduz(new int[]{R.string.lb_dlg_recebendo, R.string.lb_siap_pergunta}) + "s ...", null);
                        Util.atualizaDlgProgresso(1, iProg);

                        objCom.requisita(Obj_Comunicacao.C_PERGUNTA, cCodigoPesq, objRetorno);

                        // A failed questions request ends the whole run; failures on answers,
                        // localities or quotas below are only logged, and the loop goes on to the
                        // next survey.
                        if(!objRetorno.getCodigo().equalsIgnoreCase("0")) {
                            incluiLog(objRetorno, false);
                            lProcessoEmAndamento = false;
                            Util.mydlgProg.dismiss();
                            handler_ExibeMsgShow(objRetorno.getMsg());
                            handler_PreencheScrollConsulta("");
                            tbl_Pesquisa.close();
                            Util_db.fechaDB();
                            Util.setAtivaDesativaToasts(true);
                            return;
                        }

                        String cQtdPergRecebidas = Integer.toString(objRetorno.getRegistrosReal());
                        incluiLog(cQtdPergRecebidas + " " + Act_Main.traduz(R.string.lb_siap_pergunta) + "s", false);

                        Util.atualizaDlgProg_Texto(cTxtPesq + " " + Act_Main.traduz(new int[]{R.string.lb_dlg_recebendo, R.string.lb_siap_resposta}) + "s ...", null);

                        objCom.requisita(Obj_Comunicacao.C_RESPOSTA, cCodigoPesq, objRetorno);
                        Util.atualizaDlgProgresso(1, iProg);

                        cQtdPergRecebidas = Integer.toString(objRetorno.getRegistrosReal());
                        incluiLog(cQtdPergRecebidas + " " + Act_Main.traduz(R.string.lb_siap_resposta) + "s", false);
                        if(!objRetorno.getCodigo().equalsIgnoreCase("0")) incluiLog(objRetorno, false);

                        Util.atualizaDlgProg_Texto(cTxtPesq + " " + Act_Main.traduz(new int[]{R.string.lb_dlg_recebendo, R.string.lb_siap_localidades}) + "...", null);
                        objCom.requisita(Obj_Comunicacao.C_LOCALIDADE, cCodigoPesq, objRetorno);
                        Util.atualizaDlgProgresso(1, iProg);

                        cQtdPergRecebidas = Integer.toString(objRetorno.getRegistrosReal());
                        incluiLog(cQtdPergRecebidas + " " + Act_Main.traduz(R.string.lb_siap_localidades), false);
                        if(!objRetorno.getCodigo().equalsIgnoreCase("0")) incluiLog(objRetorno, false);

                        Util.atualizaDlgProg_Texto(cTxtPesq + " " + Act_Main.traduz(new int[]{R.string.lb_dlg_recebendo, R.string.lb_siap_cota}) + "s ...", null);
                        objCom.requisita(Obj_Comunicacao.C_LOCALIDADE_COTA, cCodigoPesq, objRetorno);
                        Util.atualizaDlgProgresso(1, iProg);

                        cQtdPergRecebidas = Integer.toString(objRetorno.getRegistrosReal());
                        incluiLog(cQtdPergRecebidas + " " + Act_Main.traduz(R.string.lb_siap_cota) + "s", false);
                        if(!objRetorno.getCodigo().equalsIgnoreCase("0")) incluiLog(objRetorno, false);

                        // Counts surveys that reached the end of the loop; the final dialog
                        // reports this count.
                        iAtualizacoes += 1;

                    } while (tbl_Pesquisa.moveToNext());
                }
                tbl_Pesquisa.close();

                // After all surveys, downloads each question's background image. The URL is the
                // default image URL with "&f=" and the file name appended, and a non-empty local
                // path counts as received; for example, 5 rows with 4 paths log a summary of 5 and
                // 4.
                Cursor tbl_Perguntas = Util_db_siap.consultaPerguntascomImagemdeFundo();
                if(tbl_Perguntas != null && tbl_Perguntas.moveToFirst()) {
                    int iQtdFiguras = 0;
                    int iQtdRecebidas = 0;

                    do {
                        iQtdFiguras += 1;
                        String cNomeArquivoImg = tbl_Perguntas.getString(tbl_Perguntas.getColumnIndex("imagem_fundo"));
                        String cCodigoPergunta = tbl_Perguntas.getString(tbl_Perguntas.getColumnIndex("codigo"));
                        Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_aviso_figura_download_pergunta, new String[]{cCodigoPergunta}), null);

                        String cUrlFigura = objCom.montaURLHTTPDefault(Obj_Comunicacao.C_BAIXA_IMG) + "&f=" + cNomeArquivoImg;
                        String cPathFigura = objCom.downloadFigura(cUrlFigura, cNomeArquivoImg);

                        if(!cPathFigura.equals("")) iQtdRecebidas +=1;
                    } while (tbl_Perguntas.moveToNext());
                    String cLog = Act_Main.traduz(R.string.lb_aviso_figura_download_resumo, new String[]{Integer.toString(iQtdFiguras), Integer.toString(iQtdRecebidas)});
                    incluiLog(cLog, false);
                } else {
                    String cLog = Act_Main.traduz(R.string.lb_aviso_figura_nao_tem_perguntas);
                    incluiLog(cLog, false);
                }
                if(tbl_Perguntas != null) tbl_Perguntas.close();

                incluiLog("Receiving process finished !", false);
                // The database is closed, the flag cleared, toasts re-enabled and the progress
                // dialog dismissed before the UI refresh and the summary are posted.
                Util_db.fechaDB();
                lProcessoEmAndamento = false;
                Util.setAtivaDesativaToasts(true);
                Util.mydlgProg.dismiss();
                // Copied into a final local so the posted runnable can read the count.
                final int iAtual = iAtualizacoes;

                Util.handler.post(new Runnable() { public void run() {

                    handler_PreencheScrollConsulta("");
                    Util.exibeDlgInfo(cAvisoFinal + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_questionario_recebidos_atualizacoes, new String[]{Integer.toString(iAtual)}), true, myInstancia);
                } });

            }
        }.start();
    }

    /**
     * Shows a progress dialog, then a thread posts the deletion to Util.handler, so the database
     * work and its log entries run wherever that handler runs, with lHandler set to true. A count
     * of exactly 1 deleted survey is logged as success and any other count as an error.
     */
    private void excluiPesquisa(final String cCodigoPesq) {
        Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso), Act_Main.traduz(new int[]{R.string.lb_dlg_excluindo, R.string.lb_siap_pesquisa}) +"...", true, 0, this);
        new Thread(){ public void run() {
            Util.setAtivaDesativaToasts(false);

            Util.handler.post(new Runnable(){ public void run() {
                incluiLog("Deleting questionnaire " + cCodigoPesq + " started." , true);

                Long iQtdPesq = Util_db_siap.excluiPesquisa(cCodigoPesq, true);
                Util_db_siap.excluiPergRespLocalMov(cCodigoPesq, true);

                if(iQtdPesq == 1) {
                    incluiLog("Questionnaire deleted successfully !" , true);
                } else {
                    incluiLog("Error trying to delete questionnaire !", true);
                }

                // Passes the deleted code so the refill re-checks any row that still has it.
                handler_PreencheScrollConsulta(cCodigoPesq);

                Util.setAtivaDesativaToasts(true);
                Util.mydlgProg.dismiss();
            }});

        }}.start();
    }

    /**
     * Sets the code to "-1" first so any early failure reports an error. Posts an activation
     * command whose "lista" array holds one object with the device's system info. On code "0" it
     * logs the activation, stores DISPOSITIVO_ATIVO and CONTRATO in the preferences and calls the
     * survey and related-data deletions with a null code.
     */
    public void ativaDispositivo(Obj_Retorno objRetorno) {
        objRetorno.setCodigo("-1");
        Obj_Comunicacao objCom = new Obj_Comunicacao(this, Util_db_siap.TP_LOG_QUESTIONARIO);
        JSONObject myStrJSON = objCom.criaJSON_Padrao(Obj_Comunicacao.C_ATIVA_DISPOSITIVO);
        try {
            String cInfoS = new Obj_InfoSystem(Act_Main.getThis()).toString();
            JSONArray myJSONArrItens = new JSONArray();
            JSONObject myStrJSONItens = new JSONObject();

            myStrJSONItens.put("infoSystem", cInfoS);
            myJSONArrItens.put(myStrJSONItens);
            myStrJSON.put("lista", myJSONArrItens);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCom.enviaComandoPOST(Obj_Comunicacao.C_ATIVA_DISPOSITIVO, "", myStrJSON, objRetorno);

        if(objRetorno == null) return;
        if(!objRetorno.getCodigo().equalsIgnoreCase("0")) return;

        // Logged under the interview log type with TP_INFO, unlike the questionnaire-type entries
        // written elsewhere in this screen.
        Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA, Act_Main.traduz(R.string.lb_aviso_comunicacao_ativacao_ok), Util_db_siap.TP_INFO, false);
        Act_Main.lpref_ja_ativou = true;
        Act_Main.getThis().escrevePreferencia("DISPOSITIVO_ATIVO", Act_Main.lpref_ja_ativou);
        Act_Main.getThis().escrevePreferencia("CONTRATO", objRetorno.getContrato());

        Util_db_siap.excluiPesquisa(null, false);
        Util_db_siap.excluiPergRespLocalMov(null, false);
    }

	/**
	 * The body is a header followed by the text returned by preencheScrollLog, which also redraws
	 * the log table.
	 */
	public void enviaEmailComLogs() {
		String mensagem = "<<Log Pesquisas>> date, type, mesage" + preencheScrollLog();

		String dest = "suporte@exemplo.example";
		// The subject includes the device identifier so log mails from different devices can be
		// told apart.
		String assunto = "Siap : Log Questionnaires- Device " + Act_Main.getIdentificador();

		// Envio da mensagem
		Util.enviaEmail(dest, assunto, mensagem, null, this);
	}

    /**
     * Lets worker threads show an info dialog by posting it to Util.handler, with the current
     * instance as owner.
     */
    private void handler_ExibeMsgShow(final String cMsgShow) {
        Util.handler.post(new Runnable() { public void run() {
            Util.exibeDlgInfo(cMsgShow, true, getThis());
        } });
    }

    /**
     * Counts surveys whose estado is not "0" in the list as last loaded. It moves the list's
     * shared cursor, starting from -1 as the refill does.
     */
    public int getQtdPesquisasValidas() {
        int iQtd = 0;
        listaPesqConsulta.setIndexAtual(-1);
        for(int idx=0; idx<listaPesqConsulta.getQtd_Pesquisas(); idx++ )  {
            if(!(listaPesqConsulta.getProxima().getEstado().equalsIgnoreCase("0"))) iQtd +=1;
        }
        return iQtd;
    }
}
