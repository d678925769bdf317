/*
 * Activity screen with three tabs: a list of stored interviews grouped by survey, the same
 * interviews grouped by locality, and the interview log. It also drives sending, status changes
 * and deletion of those interviews. Menu options depend on the current tab and open confirmation
 * dialogs, which start worker threads or posted runnables that change the database through
 * Util_db_siap and then redraw the interview list. Sending runs in stages: a preliminary check,
 * one of two upload modes chosen by a configuration value, a closing batch record and validation
 * command, and then media-file upload. The lProcessoEmAndamento flag is shared by these stages to
 * refuse a second send while one runs, and the static instance from getThis lets dialogs and
 * listeners reach the activity.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtatec.siapdroid_obj.Obj_Audio;
import com.valtatec.siapdroid_obj.Obj_Quest_Info;
import com.valtatec.siapdroid_obj_util.Obj_Comunicacao;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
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
 * Acts as its own tab-change listener and tab content factory: createTabContent builds each tab's
 * view from the tag given in onCreate, and onTabChanged reloads the log whenever its tab is shown.
 */
public class Act_Gerencia_Entrevistas extends TabActivity implements OnTabChangeListener, TabContentFactory {
	// ***************  DECLARACOES  *******************************************************************************************
	final int ENVIA_ENTREVISTAS=0;
	/**
	 * Menu item ids 0 to 9 must stay distinct, because onPrepareOptionsMenu registers them and
	 * onMenuItemSelected dispatches on them in one switch; a new option needs a value not used
	 * here.
	 */
	final int SETA_COMO_NAO_ENVIADO=1;
	final int EXCLUIR_ENTREVISTAS=2;
	final int EXCLUIR_UMAENTREVISTA=3;
	final int EXCLUIR_LOG=4;

	final int ENVIA_EMAIL=5;

	/**
	 * The three locality-view ids map to the filters "T", "E" and "N" in onMenuItemSelected, which
	 * are passed unchanged to consultaQuestionariosPorLocalidade.
	 */
	final int CONSULTA_LOCAL_TODOS=6;
	final int CONSULTA_LOCAL_ENVIADOS=7;
	final int CONSULTA_LOCAL_NAOENVIADOS=8;
	final int SETA_COMO_NAO_ENVIADO_TODOS=9;


        /**
         * Set in onCreate to the most recently created screen; dialogs, handlers and click
         * listeners use it through getThis to get a context after the creating method has
         * returned.
         */
        private static Act_Gerencia_Entrevistas myInstancia = null;
        /**
         * Returns null until onCreate has run at least once, so callers must only use it from code
         * started by this screen.
         */
        public static Act_Gerencia_Entrevistas getThis() {
            return myInstancia;
        }


	/**
	 * Each scroll/table pair is built by its criaTela method; the fill methods call removeAllViews
	 * on the tables, so the matching criaTela method must run before any fill.
	 */
	private ScrollView scroll_Log=null;
	private TableLayout myTableLog=null;
	private ScrollView scroll_Consulta=null;
	private TableLayout myTableConsulta=null;

        private ScrollView scroll_Consulta_PorLocalidade=null;
	private TableLayout myTableConsulta_PorLocalidade=null;
	
	/**
	 * Holds one checkbox per row added to the consultation table, in row order, with the
	 * questionnaire code as tag; it is replaced by a new list on every refill, so selections do
	 * not survive a refresh.
	 */
	private List<CheckBox> lstChecks=null;
	
	/**
	 * Guard shared by every send stage: each stage refuses to start while it is true, and each
	 * exit path of a stage clears it again, usually inside a posted runnable.
	 */
	private boolean lProcessoEmAndamento=false;

	/**
	 * Tab tags used both to create the tabs in onCreate and to pick the view in createTabContent;
	 * the comparison there ignores case.
	 */
	final private static String LOG = "LOG";
	final private static String CONSULTA = "CONSULTA";
	final private static String POR_LOCALIDADE = "POR_LOCALIDADE";

        /**
         * Single player shared by every play icon in the list, so tapping any icon while audio
         * plays stops the current clip instead of starting another.
         */
        Obj_Audio objAudio=null;


        // ***************  TELA INICIAL  *******************************************************************************************
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The static instance is set right after the superclass call so getThis already works
            // for the dialogs that onCreate may open below.
            super.onCreate(savedInstanceState);
            myInstancia=this;

            // Portrait is forced only on a fresh start; when the activity is recreated with saved
            // state the request is not repeated.
            if (savedInstanceState == null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

           // Registers this screen with Util as the current activity before any dialog or toast
           // helper is used.
           Util.setActivityAtual(this);
           setTitle("Gerenciamento da Entrevista");

           // Tabs are added in the order consultation, locality, log, so their indexes are 0, 1
           // and 2; onPrepareOptionsMenu and onTabChanged depend on exactly those indexes.
           TabHost tabHost = getTabHost();
           tabHost.setOnTabChangedListener(this);

           //Tab 1
           TabSpec spec1 = tabHost.newTabSpec(CONSULTA); // create a new TabSpec using tab host
           // Passing this as content factory makes the TabHost call createTabContent with the tag
           // "CONSULTA" when the tab's content is needed.
           spec1.setContent(this);
           spec1.setIndicator("Entrevista(s)",
                                         getResources().getDrawable(R.drawable.escritapeq));
           tabHost.addTab(spec1); // add the tab to the TabHost to display it

           //Tab 1.1
           TabSpec spec2 = tabHost.newTabSpec(POR_LOCALIDADE); // create a new TabSpec using tab host
           spec2.setContent(this);
           spec2.setIndicator("Por Localidade",
                                         getResources().getDrawable(R.drawable.log));
           tabHost.addTab(spec2); // add the tab to the TabHost to display it


           //Tab 2
           TabSpec spec5 = tabHost.newTabSpec(LOG); // create a new TabSpec using tab host
           spec5.setContent(this);
           spec5.setIndicator("Log", getResources().getDrawable(R.drawable.log));
           tabHost.addTab(spec5);

           // Starts on the interview list; the log tab is only filled when onTabChanged sees index
           // 2.
           tabHost.setCurrentTab(0); //Inicia pela Tab inicial
           tabHost.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));



          //Se tiver o parametro para envio, pergunta se deseja enviar agora
          if ( (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("rodar_envio")) ) {
                  Act_Main.traduz(R.string.lb_aviso_comunicacao_envio);
                  // Only the presence of the "rodar_envio" extra is checked, not its value; the
                  // question is shown over the list, and nothing is sent unless the user taps the
                  // Yes button.
                  final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona("Confirma o envio das entrevistas finalizadas agora ? Em nossa comunica\u00e7\u00e3o," +
                                        " usamos informa\u00e7\u00f5es do seu dispositivo como n\u00famero do telefone e c\u00f3digo de s\u00e9rie," +
                                        " para identificar onde est\u00e1 sendo originada a comunica\u00e7\u00e3o por medida de seguran\u00e7a," +
                                        " mas estes dados n\u00e3o ser\u00e3o usados para divulga\u00e7\u00e3o em nenhum caso! Veja mais informa\u00e7\u00f5es" +
                                        " sobre nossa pol\u00edtica de privacidade em http://www.empresa.example/blog/politica-de-privacidade/." +
                                        " De qualquer modo confirma o envio dos dados coletados ?"
                                        , getThis());
                  // The Yes button closes the question and then starts the same send flow as the
                  // menu option, so the busy flag guard still applies.
                  mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                           mdlgQuest.dismiss();
                           solicitaInfoParaEnviodeEntrevistas();
                      }
                  });
          }
          
       }




        // ***************  MENU  *******************************************************************************************
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time it is about to open, so its items always
		// match the tab that is current at that moment.
		menu.clear();

		// Tab 0 gets send, delete-sent, mark-all-unsent, mark-selected-unsent and delete-selected;
		// the item titles are joined from several translated strings, some with a literal "s"
		// appended for the plural.
		if (getTabHost().getCurrentTab() == 0) { //Tab Consulta
                   menu.add(Menu.NONE, ENVIA_ENTREVISTAS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_btn_enviar,
                                                                                   R.string.lb_geral_todas,
                                                                                   R.string.lb_siap_entrevista}) + "s"
                                                                                   ).setIcon(R.drawable.wifi);
                   menu.add(Menu.NONE, EXCLUIR_ENTREVISTAS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_excluir, R.string.lb_geral_entrevistas_enviadas
                                                                                      })).setIcon(R.drawable.excluir);
                   menu.add(Menu.NONE, SETA_COMO_NAO_ENVIADO_TODOS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_marca,R.string.lb_geral_todas ,R.string.lb_siap_entrevista
                                                                                      }) + "s " +
                                                                                      Act_Main.traduz(new int[]{R.string.lb_geral_como,R.string.lb_entrevista_enviada_nao
                                                                                      })).setIcon(R.drawable.folderopen);
                   menu.add(Menu.NONE, SETA_COMO_NAO_ENVIADO, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_marca, R.string.lb_geral_entrevista_selecionada,
                                                                                         R.string.lb_geral_como, R.string.lb_entrevista_enviada_nao
                                                                                      })).setIcon(R.drawable.folderopen);
                   menu.add(Menu.NONE, EXCLUIR_UMAENTREVISTA, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_excluir, R.string.lb_geral_entrevista_selecionada
                                                                                      })).setIcon(R.drawable.button_cancel);
                } else if (getTabHost().getCurrentTab() == 1) { //Tab consulta por localidade
                   menu.add(Menu.NONE, CONSULTA_LOCAL_TODOS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_geral_mostrar,R.string.lb_geral_todas ,R.string.lb_siap_entrevista
                                                                                      }) + "s"
                                                                                      ).setIcon(R.drawable.pesquisar);
                   menu.add(Menu.NONE, CONSULTA_LOCAL_ENVIADOS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_geral_apenas, R.string.lb_geral_entrevistas_enviadas
                                                                                      })).setIcon(R.drawable.pesquisar);
                   menu.add(Menu.NONE, CONSULTA_LOCAL_NAOENVIADOS, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_geral_apenas,R.string.lb_geral_entrevistas_pendentes
                                                                                      })).setIcon(R.drawable.pesquisar);
                } else if (getTabHost().getCurrentTab() == 2) { //Tab Log
		   menu.add(Menu.NONE, EXCLUIR_LOG, Menu.NONE, Act_Main.traduz(R.string.lb_excluir) + " Logs").setIcon(R.drawable.button_cancel);
                   menu.add(Menu.NONE, ENVIA_EMAIL, Menu.NONE, Act_Main.traduz(new int[]{R.string.lb_btn_enviar,R.string.lb_geral_email_suporte} )).setIcon(R.drawable.send_info);
		}
		// Returns the superclass result so the platform decides whether the rebuilt menu is shown.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each case only starts a flow; the flows show their own confirmation dialogs and run
		// their database work later, so the method returns true right away.
		switch (item.getItemId()) {
			case ENVIA_ENTREVISTAS:
                                solicitaInfoParaEnviodeEntrevistas();
				break;

			case SETA_COMO_NAO_ENVIADO:
                                setaComoNaoEnviado();
				break;

			case EXCLUIR_ENTREVISTAS:
                                excluiEnviados();
				break;

			case EXCLUIR_UMAENTREVISTA:
                                // The result is set before the selection check and the
                                // confirmation, so it stands even if nothing is selected or the
                                // user declines.
                                setResult(Activity.RESULT_OK);
                                excluiQuestSelecionado();
	      			break;

			case EXCLUIR_LOG:
                                excluiLogs();
			break;

			case ENVIA_EMAIL:
                                enviaEmailComLogs();
			break;
                        case CONSULTA_LOCAL_TODOS:
                                // Refills the locality table with the filter letter for the chosen
                                // option; the same letters go to both locality queries in
                                // preencheScrollConsultaPorLocalidade.
                                preencheScrollConsultaPorLocalidade("T");
			break;
                        case CONSULTA_LOCAL_ENVIADOS:
                                preencheScrollConsultaPorLocalidade("E");
			break;
                        case CONSULTA_LOCAL_NAOENVIADOS:
                                preencheScrollConsultaPorLocalidade("N");
			break;
                        case SETA_COMO_NAO_ENVIADO_TODOS:
                                setaComoNaoEnviadoTodos();
			break;
		}
		// Returning true marks every item, including unknown ids that match no case, as handled.
		return true;
	}

        /** Calls the sending process of interviews completed
        */
        public void envia() {
            //Mostra no log
            incluiLog(">>> Sending operation choice: " +
                          Act_Main.getThis().conf_forma_envio, Util_db_siap.TP_INFO, true);

            // The configured mode selects the upload method: 201 sends per-questionnaire JSON
            // without the batch-wide update, 301 sends it with updateUnico true so the whole batch
            // is marked sent after validation, and any other value uses the per-questionnaire
            // conventional path.
            if (Act_Main.getThis().conf_forma_envio == 201) {
                this.enviaMovimentosConsultaUnica(false);
            } else if (Act_Main.getThis().conf_forma_envio == 301) {
                this.enviaMovimentosConsultaUnica(true);
            } else { //Assume conservador
                this.enviaMovimentosConvencional();
            }
        } //FIM envia

        
        public void excluiEnviados() {
           // fromHtml turns the two breaks into line breaks; concatenation keeps only the text, so
           // the warning and the question appear on separate lines.
           final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(Act_Main.traduz(R.string.lb_aviso_entrevista_exclusao) +
                                                 Html.fromHtml("<br><br>")+ Act_Main.traduz(R.string.lb_aviso_deseja_continuar)
                                                 , this);
           mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Deletion starts before the dialog is dismissed; excluiQuestionarios opens its
                  // own progress dialog and does the work in a posted runnable.
                  excluiQuestionarios();
                  mdlgQuest.dismiss();
               }
           });
        }

        public void excluiQuestSelecionado() {
            //Primeiro vamos descobrir qual foi o questionario selecionado
            String questCod="";
            // Takes the first checked box; the checkbox listener keeps at most one checked, so
            // this is the single selected interview.
            for (int i=0;i<lstChecks.size();i++) {
                CheckBox myCheck = lstChecks.get(i);
                if (myCheck.isChecked()) {
                    questCod = myCheck.getTag().toString();
                    break;
                }
            }
            //Verifica se houve selecao
            if ( (questCod.equalsIgnoreCase("")) ) {
                 // An empty code means no box was checked, or the checked box belongs to a survey
                 // header row whose tag is the empty string.
                 Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_entrevista_exclusao_selecione) ,true, this);
                 return;
            }
            
            //Vamos descobrir a situacao do questionario
            final Obj_Quest_Info myQuestInfoDel = new Obj_Quest_Info();
            // Loads the interview by code so its status can pick the warning text shown before
            // deletion.
            myQuestInfoDel.inicializaQuestionario(questCod);

            //Monta a frase
            String msgSituacao = Act_Main.traduz(R.string.lb_aviso_entrevista_situacao);
            String msgInfo = "";
            // For a sent interview the dialog only asks for confirmation; statuses other than the
            // three tested here leave msgInfo empty, and the dialog is shown with an empty
            // message.
            if (myQuestInfoDel.getSituacao().equalsIgnoreCase("ENVIADA")) {
               msgSituacao = msgSituacao + Act_Main.traduz(R.string.lb_entrevista_enviada) + " !";
               msgInfo = msgSituacao + Html.fromHtml("<br><br>")+ Act_Main.traduz(R.string.lb_aviso_deseja_excluir);
            }

            // Unsent and in-progress interviews get an extra warning that their data will be lost,
            // followed by the stronger "delete anyway" question.
            if   (myQuestInfoDel.getSituacao().equalsIgnoreCase("N\u00c3O ENVIADA")  || 
                     myQuestInfoDel.getSituacao().equalsIgnoreCase("EM ANDAMENTO")) {

               if (myQuestInfoDel.getSituacao().equalsIgnoreCase("N\u00c3O ENVIADA")) {
                  msgSituacao = msgSituacao + Act_Main.traduz(R.string.lb_entrevista_enviada_nao) + " !";
               }

               if (myQuestInfoDel.getSituacao().equalsIgnoreCase("EM ANDAMENTO")) {
                  msgSituacao = msgSituacao + Act_Main.traduz(R.string.lb_entrevista_andamento) + " !";
               }
               msgInfo = msgSituacao + Html.fromHtml("<br><br>")+ Act_Main.traduz(R.string.lb_aviso_entrevista_perdida);
               msgInfo = msgInfo + Html.fromHtml("<br><br>")+ Act_Main.traduz(R.string.lb_aviso_deseja_excluir_mesmo_assim);
            }
            
            //Pergunta se deseja prosseguir
            final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(msgInfo , this);
            // The captured Obj_Quest_Info is passed on, so the deletion uses the status read here
            // and not a fresh read.
            mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     mdlgQuest.dismiss();
                     //Faz a exclusao
                     excluiQuestionario(myQuestInfoDel);
                  }
            });
        }
        

        public void excluiQuestionario(final Obj_Quest_Info myQuestInfoDel) {
           //Exibe a caixa de progresso
           Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso),
                                  Act_Main.traduz(new int[]{R.string.lb_dlg_excluindo,R.string.lb_siap_entrevista}) + "...", true, null, this);

           // The worker thread only posts a runnable, so the deletion, logging and refresh run
           // inside that runnable on Util.handler's thread and not on the new thread.
           new Thread() {
              @Override
              public void run() {
                  // Toasts are switched off during the operation and switched back on at the end
                  // of the posted runnable, after the refresh has been queued.
                  Util.setAtivaDesativaToasts(false);
                  Util.handler.post(new Runnable() {
                      @Override
                      public void run() {
                        incluiLog("Interview Deletion " +
                                        myQuestInfoDel.getQuestionario_cod() + " ("+myQuestInfoDel.getSituacaoTraduzida()+") started.", Util_db_siap.TP_INFO, true);
                        // Exclui todas os resultados
                        Long lrows = Util_db_siap.excluiMov_Questionario(myQuestInfoDel.getQuestionario_cod(),true);
                        // The survey counter is only changed when rows were actually deleted and
                        // the interview was still in progress; deleting a finished or sent
                        // interview leaves the survey untouched.
                        if ((lrows > 0) && (myQuestInfoDel.getSituacao().equalsIgnoreCase("EM ANDAMENTO"))) {
                           //Se o questionario for incompleto, atualiza o numero do questionario atual na pesquisa
                           int nQuest = myQuestInfoDel.getPesq_doQuestionario().getQuest_atual_numero();
                           // Steps back the survey's current questionnaire number; for example, a
                           // current number of 12 is saved as 11 for both number arguments, with
                           // status "FINALIZADA".
                           nQuest--;
                           
                           // salvaPesquisa must return 1 for success; any other value only shows
                           // an error message, and the deletion already done is kept.
                           if (Util_db_siap.salvaPesquisa(myQuestInfoDel.getPesquisa_cod(), nQuest, nQuest, "", "FINALIZADA") != 1)
                                 Util.exibeMsg("Error trying to update interview status !", 0);
                        }
                        // The log line starts with the number of deleted rows returned by
                        // excluiMov_Questionario, followed by the code and the translated status.
                        incluiLog(lrows.toString() + " " + Act_Main.traduz(R.string.lb_siap_entrevista) + myQuestInfoDel.getQuestionario_cod() +
                                        " (" + myQuestInfoDel.getSituacaoTraduzida() + ") "+ Act_Main.traduz(R.string.lb_dlg_excluido) + " !"
                                        , Util_db_siap.TP_INFO, true);

                        //Finaliza
                        handler_PreencheScrollConsulta(""); //Com todos
                        Util.setAtivaDesativaToasts(true);
                        // The list refresh is posted, so it runs after this runnable ends; the
                        // progress dialog is closed here first.
                        Util.mydlgProg.dismiss();
                      }
                  });
              }
           }.start();
        }



        /**
         * Marks every movement of one interview as not sent, with the same pattern as
         * excluiQuestionario: progress dialog, a thread that posts the work, log entry, database
         * update, list refresh.
         */
        public void alteraQuestionarioParaNaoEnviado(final Obj_Quest_Info myQuestInf) {
           //Exibe a caixa de progresso
           Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso),
                                  "Changing Interview Status...",
                                  true, null, this);

           // The database call runs inside the posted runnable, not on this thread; the thread
           // only queues it.
           new Thread() {
              @Override
              public void run() {
                  Util.setAtivaDesativaToasts(false);
                  Util.handler.post(new Runnable() {
                      @Override
                      public void run() {
                        //Mostra a mensagem no log
                        incluiLog("Updated to NOT SENT " +
                                        myQuestInf.getQuestionario_cod(), Util_db_siap.TP_INFO, true);

                        // Altera a situacao de todos os movimentos deste questionario
                        Util_db_siap.alteraMovimentosQuestionarioComoNAOEnviado(myQuestInf.getQuestionario_cod());

                        //Finaliza
                        handler_PreencheScrollConsulta(""); //Com todos
                        Util.setAtivaDesativaToasts(true);
                        Util.mydlgProg.dismiss();
                      }
                  });
              }
           }.start();
        }

        /**
         * Does the same for every interview at once through
         * alteraMovimentosQuestionarioComoNAOEnviadoTodos, with one log entry for the whole
         * operation.
         */
        public void alteraQuestionariosParaNaoEnviadoTodos() {
           //Exibe a caixa de progresso
           Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso),
                                  "Changing Interview Status...", true, null, this);

           new Thread() {
              @Override
              public void run() {
                  Util.setAtivaDesativaToasts(false);
                  Util.handler.post(new Runnable() {
                      @Override
                      public void run() {
                        //Mostra a mensagem no log
                        incluiLog("All interviews was updated to NOT SENT !", Util_db_siap.TP_INFO,true);

                        // Altera a situacao de todos os movimentos de todos os questionarios
                        Util_db_siap.alteraMovimentosQuestionarioComoNAOEnviadoTodos();

                        //Finaliza
                        handler_PreencheScrollConsulta(""); //Com todos
                        Util.setAtivaDesativaToasts(true);
                        Util.mydlgProg.dismiss();
                      }
                  });
              }
           }.start();
        }

        
        /**
         * Only interviews whose stored status is neither unsent nor in progress reach the
         * confirmation; the other two get an information dialog and the method returns.
         */
        public void setaComoNaoEnviado() {
            //Primeiro vamos descobrir qual foi a entrevista selecionada
            String questCod="";
            // Same first-checked-box selection as excluiQuestSelecionado; a header row's box has
            // an empty tag and counts as no selection.
            for (int i=0;i<lstChecks.size();i++) {
                CheckBox myCheck = lstChecks.get(i);
                if (myCheck.isChecked()) {
                    questCod = myCheck.getTag().toString();  
                    break;
                }
            }
            //Verifica se houve selecao
            if ( (questCod.equalsIgnoreCase("")) ) {
                 Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_entrevista_selecione_nao_enviada) ,true, this);
                  return;
            }
            
            //Vamos descobrir a situacao do questionario
            final Obj_Quest_Info myQuestInf = new Obj_Quest_Info();
            // The interview is reloaded from the database by code, so the check below uses its
            // current status, not the text shown in the list.
            myQuestInf.inicializaQuestionario(questCod);

            String msgInfo="";
            // Builds a message only for the two statuses that are already unsent; a non-empty
            // message is what stops the method below.
            if (myQuestInf.getSituacao().equalsIgnoreCase("N\u00c3O ENVIADA")) {
                msgInfo= Act_Main.traduz(new int[]{R.string.lb_aviso_entrevista_situacao,R.string.lb_entrevista_enviada_nao});
            }

            if (myQuestInf.getSituacao().equalsIgnoreCase("EM ANDAMENTO")) {
                msgInfo= Act_Main.traduz(new int[]{R.string.lb_aviso_entrevista_situacao,R.string.lb_entrevista_andamento});
                msgInfo = msgInfo + Html.fromHtml("<br><br>")+ Act_Main.traduz(R.string.lb_aviso_entrevista_portanto_ainda_nao_enviada);
            }
            
            // Any other status, such as sent, leaves msgInfo empty and continues to the
            // confirmation.
            if ( !msgInfo.equalsIgnoreCase("")) {
                Util.exibeDlgInfo(msgInfo, true, this);
                return;
            }
            
            //Pergunta se deseja mesmo alterar a situacao
        String cmsg = Act_Main.traduz(true,R.string.lb_aviso_entrevista_altera_situacao,R.string.lb_aviso_entrevista_cobranca_lote,R.string.lb_aviso_deseja_continuar);
        // The confirmation text is built from three translated strings through the traduz overload
        // that takes a leading boolean.
        final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(cmsg, this);
            mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     mdlgQuest.dismiss();
                     //Faz a alteracao de situacao
                     alteraQuestionarioParaNaoEnviado(myQuestInf);
                  }
            });
        }

        /**
         * Asks once and, on Yes, changes all interviews; there is no per-status check as in
         * setaComoNaoEnviado.
         */
        public void setaComoNaoEnviadoTodos() {
            //Pergunta se deseja mesmo alterar a situacao
        String cmsg = Act_Main.traduz(true,R.string.lb_aviso_entrevista_altera_situacao_todas,R.string.lb_aviso_entrevista_cobranca_lote,R.string.lb_aviso_deseja_continuar);
        final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(cmsg, this);
            mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     //Faz a alteracao de situacao
                     alteraQuestionariosParaNaoEnviadoTodos();
                     mdlgQuest.dismiss();
                  }
            });
        }

        
        public void excluiLogs() {
           // Shows the count returned by excluiLogs for the interview log type, using the value
           // from Util.getDataHoraMySQL(0) as its first argument, then rebuilds the log table.
           Util.exibeDlgInfo(Util_db_siap.excluiLogs(Util.getDataHoraMySQL(0),Util_db_siap.TP_LOG_ENTREVISTA,true) +
                               " log records deleted !",true, this);
           // The rebuild also returns the log text, which is ignored here.
           preencheScrollLog();
        }


        public void enviaEmailComLogs() {
           // preencheScrollLog both redraws the log table and returns every entry as one string,
           // which becomes the mail body after the header text.
           String strEnvio = "<<Interview Log>> date, type, mensage; " + preencheScrollLog();
           // The subject adds the device identifier from Act_Main so support mail from several
           // devices can be told apart.
           Util.enviaEmail("suporte@empresa.example", "Siap : Interview Log - Device: "+Act_Main.getIdentificador() , strEnvio, null, this);
       }

        @Override
        public void onTabChanged(String tabId) {
           // Only the log tab is refreshed on change, reading the index rather than tabId; the
           // other tabs are refreshed after operations or through the menu.
           if (getTabHost().getCurrentTab() == 2) { //Log
                 preencheScrollLog();
           }
        }

        @Override
        public View createTabContent(String tag) {
           View viewRetorno = null;
           // Tags are compared without case; an unknown tag matches none of the three tests and
           // null is returned.
           if (tag.equalsIgnoreCase(CONSULTA)) viewRetorno = criaTelaConsulta();
           if (tag.equalsIgnoreCase(POR_LOCALIDADE)) viewRetorno =  criaTelaPorLocalidade();
           if (tag.equalsIgnoreCase(LOG)) viewRetorno = criaTelaLog();
           return viewRetorno;
        }


        //Monta a tela dos Logs
        public LinearLayout criaTelaLog() {
            // The log view is only built here; the table stays empty until onTabChanged or
            // excluiLogs fills it.
            LinearLayout viewLog= new LinearLayout(this); //cria o linear layout onde age como se fosse a janela
                         viewLog.setOrientation(LinearLayout.VERTICAL);
            
            //myTableLog
            myTableLog = new TableLayout(this);
            myTableLog.setClickable(true);
            myTableLog.setStretchAllColumns(true);
            
            // myTableLog is created before the scroll view so preencheScrollLog can clear and fill
            // it later.
            scroll_Log = new ScrollView(this);
            scroll_Log.addView(myTableLog);

            //Monta parametros do scroll log
            LinearLayout.LayoutParams lllog = new LinearLayout.LayoutParams(
                   LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                   lllog.setMargins(0, 0, 0, 0);

            // The scroll view fills the whole tab, with no margins.
            viewLog.addView(scroll_Log, lllog);
            return viewLog;
       }
        

        // Monta a tela da Consulta
        public LinearLayout criaTelaConsulta() {
            LinearLayout viewConsulta= new LinearLayout(this); //cria o linear layout onde age como se fosse a janela
                         viewConsulta.setOrientation(LinearLayout.VERTICAL);
            // The scroll view and table must exist before preencheScrollConsulta runs, because
            // that method clears and fills myTableConsulta.
            scroll_Consulta = new ScrollView(this);

            // myTableConsulta
            myTableConsulta = new TableLayout(this);
            myTableConsulta.setClickable(true);
            myTableConsulta.setStretchAllColumns(true);
            
            //Inclui as entrevistas no scroll
            preencheScrollConsulta("");

            //ScrollView
            LinearLayout.LayoutParams llConsulta = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    // The table is filled before it is attached to the scroll view; the rows are
                    // already in place when the view is added.
                    scroll_Consulta.addView(myTableConsulta, llConsulta);

            //Monta parametros do scroll
            LinearLayout.LayoutParams lllog = new LinearLayout.LayoutParams(
                      LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                   lllog.setMargins(0, 0, 0, 0);
                   // A weight of 1 lets the scroll view take all space left in the vertical
                   // layout.
                   lllog.weight=1; //Para preencher todo o restante da tela

            viewConsulta.addView(scroll_Consulta, lllog);
            return viewConsulta;
       }


       //Monta a tela da Consulta por localidade
        public LinearLayout criaTelaPorLocalidade() {
            LinearLayout viewPorLocalidade= new LinearLayout(this); //cria o linear layout onde age como se fosse a janela
                         viewPorLocalidade.setOrientation(LinearLayout.VERTICAL);
            // Built like the consultation tab, but it starts with filter "T", which is also the
            // filter of the "show all" menu option.
            scroll_Consulta_PorLocalidade = new ScrollView(this);

            // myTableConsulta_PorLocalidade
            myTableConsulta_PorLocalidade = new TableLayout(this);
            myTableConsulta_PorLocalidade.setClickable(true);
            myTableConsulta_PorLocalidade.setStretchAllColumns(true);

            //Inclui as entrevistas no scroll
            preencheScrollConsultaPorLocalidade("T");

            //ScrollView
            LinearLayout.LayoutParams llPorLocalidade = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    // As in criaTelaConsulta, the table is filled before being placed in its
                    // scroll view.
                    scroll_Consulta_PorLocalidade.addView(myTableConsulta_PorLocalidade, llPorLocalidade);

            //Monta parametros do scroll
            LinearLayout.LayoutParams lllocal = new LinearLayout.LayoutParams(
                      LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                   lllocal.setMargins(0, 0, 0, 0);
                   lllocal.weight=1; //Para preencher todo o restante da tela

            viewPorLocalidade.addView(scroll_Consulta_PorLocalidade,lllocal);
            return viewPorLocalidade;
       }
       
       //Inclui um registro na tabela de log
       private void incluiLog(Obj_Retorno objRetorno, boolean forcarinclusao) {
          // A null result is ignored, so callers can pass a possibly missing return object
          // straight in.
          if (objRetorno==null) return;

          // Code "0" writes nothing; "-1" is logged as a local error and any other code as a
          // server notice with its code.
          if (objRetorno.getCodigo().equalsIgnoreCase("0")) return;
          if (objRetorno.getCodigo().equalsIgnoreCase("-1")) {
             incluiLog("<<Erro Local>> " + objRetorno.getCodigo() + " Msg: " + objRetorno.getMsg(), Util_db_siap.TP_ERRO, forcarinclusao);
          } else {
             incluiLog("<<Aviso Servidor>> Cod: "+ objRetorno.getCodigo()+" "+objRetorno.getMsg(),Util_db_siap.TP_SERVER, forcarinclusao);
          }
       }

       private void incluiLog(String cMsg, String cTipo, boolean forcarinclusao) {
           // Carriage returns and line feeds become spaces, so every stored entry is a single
           // line; text joined with fromHtml breaks also ends up on one line here.
           cMsg = cMsg.replaceAll("\r"," ");
           cMsg = cMsg.replaceAll("\n"," ");
           // All entries from this screen are saved under the interview log type, which
           // preencheScrollLog and excluiLogs also use.
           Util_db_siap.salvaLog(Util_db_siap.TP_LOG_ENTREVISTA, cMsg ,cTipo, forcarinclusao);
       }


       
       //**************** HANDLER ***************************************************************************
       private void handler_PreencheScrollConsulta(final String valDefault) {
             // Posting instead of calling directly lets worker threads request the refresh; when
             // already on Util.handler's thread, the refresh runs after the current runnable ends.
             Util.handler.post(new Runnable() {
                  @Override
                  public void run() {
                      preencheScrollConsulta(valDefault);
                  }
             });
       }

       /**
        * Posts the information dialog so worker threads can show a message; getThis is read when
        * the runnable runs.
        */
       private void handler_ExibeMsgShow(final String msg) {
             Util.handler.post(new Runnable() {
                  @Override
                  public void run() {
                    Util.exibeDlgInfo(msg,true,getThis());
                  }
             });
       }

       //**************** SCROLLS ***************************************************************************
       //Preenche a lista da tela principal com os questionarios
       private void preencheScrollConsulta(String cPesquisa) {
            // Clears the table and starts a new checkbox list, so selections from an earlier fill
            // are lost and lstChecks matches the new rows.
            myTableConsulta.removeAllViews();
            lstChecks = new ArrayList<CheckBox>();

            Obj_Quest_Info myQuest = new Obj_Quest_Info();
            Cursor dados=null;

            // Opens the database here and closes it on both exits below; the one Obj_Quest_Info is
            // reused for every row.
            Util_db.abreDB(true);
            // Sorted by survey code and then by descending interview number, so each survey's rows
            // are adjacent and a survey header is written once before them.
            dados = Util_db_siap.consultaQuestionariosDistinct(false, "pesquisa_codigo, "+
                                                               "questionario_numero desc");
            // A null cursor ends the fill with an empty table, but lstChecks is already a new
            // empty list.
            if (dados==null) {
                Util_db.fechaDB(); //Libera o banco
                return;
            }

            // inc counts interview rows only; it sets row shading through inc%2 and the display
            // limit below.
            int inc=0;

            String pesquisaCod = "";
            String pesquisaCod_Antes = "";
            String dt_mov_ini = "";
            String tempoDecorrido="";

            String questCod="";
            String questNum="";
            String dt_envio = "";
            String lote="";
            String msg = "";

            // An empty cursor skips the loop and leaves only an empty table.
            if (dados.moveToFirst()) {
                do {
                   // Loads status and survey settings from the current row; both the header and
                   // the interview row use them.
                   myQuest.inicializaQuestionario(dados);

                   //Primeiro vamos incluir a pesquisa
                   if (dados.getColumnIndex("pesquisa_codigo")>=0)
                          pesquisaCod = dados.getString(dados.getColumnIndex("pesquisa_codigo"));
                   // A header row is added whenever the survey code differs from the previous row;
                   // with the sort above this happens once per survey.
                   if (  !(pesquisaCod_Antes.equalsIgnoreCase(pesquisaCod)) ) {
                     //Recupera a Pesquisa
                     Cursor pesquisa = Util_db_siap.consultaPesquisa(pesquisaCod);
                     // The header uses the survey description; if the survey is not found, no
                     // header row is added but the code is still remembered, so none is tried
                     // again.
                     if  (pesquisa.moveToFirst()) {
                        //Inclui no scroll da lista
                        incluiRegistroScrollConsulta("","", pesquisa.getString(pesquisa.getColumnIndex("descricao")),
                                        pesquisaCod,"","","","",
                                        (myQuest.getPesq_doQuestionario()!=null)
                                        ?(myQuest.getPesq_doQuestionario().verificaSeGravaAudioEntrevistaCompleta() &&
                                          myQuest.getPesq_doQuestionario().verificaSeExibeIconeGravaAudio())
                                        :false
                                        , inc%2==0);
                     }

                     //Fecha a consulta
                     pesquisa.close();
                     // Remembering the code stops a second header for the same survey; comparison
                     // ignores case.
                     pesquisaCod_Antes = pesquisaCod; //Nao repete mais
                   }//Fim inclusao da pesquisa

                   //Agora a entrevista
                   if (dados.getColumnIndex("questionario_codigo")>=0)
                                 questCod =  dados.getString(dados.getColumnIndex("questionario_codigo"));

                   if (dados.getColumnIndex("questionario_numero")>=0)
                                   questNum = dados.getString(dados.getColumnIndex("questionario_numero"));

                   // Status and translated status come from Obj_Quest_Info, not from cursor
                   // columns.
                   String cSituacao       = myQuest.getSituacao();
                   String cSituacaoTraduz = myQuest.getSituacaoTraduzida();

                   //Verifica o tempo decorrido na entrevista
                   if (dados.getColumnIndex("dt_movimento_inicio")>=0)
                       dt_mov_ini = dados.getString(dados.getColumnIndex("dt_movimento_inicio"));
                   // The end date is read without checking that its column exists, unlike the
                   // start date above.
                   String dt_mov_fim = dados.getString(dados.getColumnIndex("dt_movimento_fim"));
                   tempoDecorrido="";
                   // Elapsed time is only computed when both dates are non-empty; otherwise
                   // tempoDecorrido stays empty for this row.
                   if (!dt_mov_ini.equals("") && !dt_mov_fim.equals("")) {
                         tempoDecorrido= Util.calculaTempoEntreDatasHora(dt_mov_ini, dt_mov_fim);
                   }
                   // The start date always gets the elapsed time in brackets, for example "start
                   // (elapsed)", or "start ()" when either date was missing.
                   dt_mov_ini += " ("+tempoDecorrido+")";

                   if (dados.getColumnIndex("dt_envio")>=0) dt_envio = dados.getString(dados.getColumnIndex("dt_envio"));
                   if (dados.getColumnIndex("lote")>=0)     lote     = dados.getString(dados.getColumnIndex("lote"));

                   // Incremented before the row is added: the first interview gets inc 1, so odd
                   // rows are unshaded and even rows shaded.
                   inc++;
                   // The audio flag is true only if the survey exists and both audio checks pass;
                   // a missing survey gives false.
                   incluiRegistroScrollConsulta(questCod, questNum, cSituacao,cSituacaoTraduz,pesquisaCod, dt_mov_ini, dt_envio, lote,
                           (myQuest.getPesq_doQuestionario()!=null)
                                        ?(myQuest.getPesq_doQuestionario().verificaSeGravaAudioEntrevistaCompleta() &&
                                          myQuest.getPesq_doQuestionario().verificaSeExibeIconeGravaAudio())
                                        :false, inc%2==0 );

                   //Verifica o numero maximo de registros
                   if (inc>250) {
                       // When inc passes 250 the loop stops after adding that row, so at most 251
                       // interview rows appear and a posted dialog explains the limit.
                       msg = Act_Main.traduz(R.string.lb_aviso_entrevista_aviso_envio_imediato_250);
                       handler_ExibeMsgShow(msg);
                       break;
                   }
                } while (dados.moveToNext());
            }

            //fecha a consulta
            dados.close();
            // Cursor and database are closed only after all rows are built, since the survey
            // lookups above use the same open database.
            Util_db.fechaDB(); //Libera o banco
        } //FIM scroll consulta

     
     //Preenche a lista da tela principal com os questionarios por Localidade 
       private void preencheScrollConsultaPorLocalidade(String cFiltro) {
            // Unlike preencheScrollConsulta, this fill does not touch lstChecks; locality rows
            // have no checkboxes.
            myTableConsulta_PorLocalidade.removeAllViews();
            Cursor dados=null;
            int inc=0;

            Util_db.abreDB(true);
            // The filter letter goes straight to the query: "T" for all, "E" for sent and "N" for
            // pending, as chosen in onMenuItemSelected.
            dados = Util_db_siap.consultaQuestionariosPorLocalidade(cFiltro);
            if (dados==null) {
                Util_db.fechaDB(); //Libera o banco
                return;
            }

            String pesquisaCod = "";
            String pesquisaCod_Antes = "";
            String dt_min = "";
            String dt_max = "";
            String qtd_mov = "";
            String resposta_aberta="";

            if (dados.moveToFirst()) {
                do {
                   //Primeiro vamos incluir a pesquisa
                   if (dados.getColumnIndex("pesquisa_codigo")>=0)
                               pesquisaCod = dados.getString(dados.getColumnIndex("pesquisa_codigo"));
                   // A survey header is added whenever the survey code changes from the previous
                   // row, so rows of one survey must be adjacent in the cursor.
                   if (  !(pesquisaCod_Antes.equalsIgnoreCase(pesquisaCod)) ) {
                           //Recupera a Pesquisa
                           Cursor pesquisa = Util_db_siap.consultaPesquisa(pesquisaCod);
                           String pesquisadescricao = "";
                           if  (pesquisa.moveToFirst()) {
                                pesquisadescricao = pesquisa.getString(pesquisa.getColumnIndex("descricao"));
                           }

                           //Fecha a consulta
                           pesquisa.close();

                           // The header shows this survey's interview count for the same filter;
                           // qtd_mov is then overwritten by the row's own column below.
                           int nQtd = Util_db_siap.consultaQuestionariosPorPesquisaComLocalidade(pesquisaCod,cFiltro);
                           qtd_mov = Integer.toString(nQtd);
                           //Inclui no scroll da lista
                           incluiRegistroScrollConsultaPorLocalidade("",pesquisadescricao,qtd_mov,"","",inc%2==0);
                           // The header's shading uses inc before the locality row increments it,
                           // but header rows always get the blue background anyway.
                           pesquisaCod_Antes = pesquisaCod;
                   }

                   //Agora a entrevista
                   if (dados.getColumnIndex("dt_max")>=0)  dt_max = dados.getString(dados.getColumnIndex("dt_max"));

                   if (dados.getColumnIndex("dt_min")>=0) dt_min = dados.getString(dados.getColumnIndex("dt_min"));
                   if (dados.getColumnIndex("qtd_mov")>=0) qtd_mov = dados.getString(dados.getColumnIndex("qtd_mov"));

                   if (dados.getColumnIndex("resposta_aberta")>=0)
                                  resposta_aberta = dados.getString(dados.getColumnIndex("resposta_aberta"));


                   // The locality name comes from looking up resposta_aberta; if nothing is found
                   // the name stays empty, and the row is then drawn like a header.
                   Cursor dadosLocal = Util_db_siap.consultaLocalidade(resposta_aberta);
                   String localidade="";
                   if (dadosLocal.moveToFirst()) {
                                 localidade = dadosLocal.getString(dadosLocal.getColumnIndex("descricao"));
                   }
                   dadosLocal.close();


                   // Incremented before the row is added, so the first locality row of the table
                   // is unshaded and the second shaded.
                   inc++;
                   //Inclui na lista
                   incluiRegistroScrollConsultaPorLocalidade(localidade,"",qtd_mov,dt_min,dt_max, inc%2==0);

                } while (dados.moveToNext());
            }
            dados.close();
            Util_db.fechaDB(); //Libera o banco
        } //FIM scroll por localidade
       
       

      //Lista todos os Logs de entrevista e retorna o texto para envio por e-mail
      private String preencheScrollLog() {
            // The database stays open until the whole log has been read into views and text.
            Util_db.abreDB(true);
            Cursor dados = Util_db_siap.consultaLogs(Util_db_siap.TP_LOG_ENTREVISTA,false);
            // The table is cleared after the query, so each call shows only the entries from this
            // read.
            myTableLog.removeAllViews();

            Boolean linhaPar=false;
            String tipo="";
            String data="";
            String msg="";
            String enviomsg="";
            int nlinha=0;
            
            // linhaPar starts false and flips before each row, so rows 1, 3, 5 are shaded and rows
            // 2, 4 are not.
            if (dados.moveToFirst()) {
                do {
                    //Define se a linha e par (deixa um cinza entre os registros para facilitar a visualizacao)
                    linhaPar = !(linhaPar);
                    
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                                                         LayoutParams.FILL_PARENT);
                                                         lp.setMargins(5, 0, 0, 0);

                    //Recupera os dados da tabela log
                    data  = dados.getString(dados.getColumnIndex("data"));
                    tipo  = dados.getString(dados.getColumnIndex("tipo"));
                    msg  = dados.getString(dados.getColumnIndex("mensagem"));
                    nlinha++;
                    enviomsg = enviomsg + " Line " + nlinha+" = " + data + " " + tipo + " " + msg +"; "; //Vai enviar por e-mail

                    TextView colData = new TextView(this);
                    colData.setText(data);
                    colData.setTextSize(12);

                    TextView colMsg = new TextView(this);
                    colMsg.setText(msg);
                    colMsg.setTextSize(12);

                    // Error and server entries are shown in red; every other type keeps the
                    // default color.
                    if  (tipo.equalsIgnoreCase(Util_db_siap.TP_ERRO) || tipo.equalsIgnoreCase(Util_db_siap.TP_SERVER)) {
                        colMsg.setTextColor(Act_Main.getRecursoCor(R.color.vermelho)); // red
                    }

                    // The click handler reads child 0 as the date and child 1 as the message, so
                    // the two addView calls below must keep that order.
                    final TableRow myRowfinal = new TableRow(this);
                            myRowfinal.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                     // Values are read from the row's text views at click time,
                                     // not captured from the loop variables.
                                     final String cData   = ((TextView)myRowfinal.getChildAt(0)).getText().toString();
                                     final String cDataMsg= ((TextView)myRowfinal.getChildAt(1)).getText().toString();

                                     final Obj_Dialogo mydlg= Util.exibeDlgInfo("Log em: " +  cData + Html.fromHtml("<br><br>") +cDataMsg,
                                                                                        true,getThis());
                                      mydlg.setExibefigura(false);
                                      mydlg.show();
                                      if (mydlg.getBtnOK() != null) {
                                          mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                 mydlg.dismiss();
                                              }
                                          });
                                      }
                                  }
                            });

                    // Shading is set before the cells are added; unshaded rows keep the default
                    // background.
                    if (linhaPar) myRowfinal.setBackgroundResource(R.color.cinza_escuro1);

                    myRowfinal.addView(colData,lp);
                    myRowfinal.addView(colMsg,lp);

                    //Adiciona no TableLayout
                    myTableLog.addView(myRowfinal);
                } while (dados.moveToNext());
            }

            //fecha a consulta
            dados.close();
            Util_db.fechaDB(); //Libera o banco

            // Returns the whole log as one string; an empty log gives an empty string.
            return enviomsg;
      } //FIM consulta log



      /** Inclui na lista uma entrevista ou, com codQuest vazio, o cabecalho da pesquisa.
      */
       private void incluiRegistroScrollConsulta(String codQuest, String numQuest, String cSituacao,
                                                 String cSituacaoTraduz,
                                                 String pesquisa, String dt_inicio,
                                                 String dt_envio, String lote,
                                                 boolean temAudio,
                                                 boolean linhaPar)
       {

           //**************** CHECKBOX *****************************************************
            LinearLayout layoutcheck = new LinearLayout(this);
                         // The checkbox and optional play icon sit in this right-aligned
                         // horizontal block, which is only shown for interview rows.
                         layoutcheck.setOrientation(LinearLayout.HORIZONTAL);
                         layoutcheck.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams llcheck = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
                         llcheck.setMargins(0, 0, 0, 0);


            // Every call creates a checkbox and adds it to lstChecks, including header calls;
            // header checkboxes are never attached to the view, so they stay unchecked and
            // selection loops pass over them.
            final CheckBox mycheck = new CheckBox(this);
            mycheck.setText("");
            // The tag holds the questionnaire code that excluiQuestSelecionado and
            // setaComoNaoEnviado read back; header rows get the empty string.
            mycheck.setTag(codQuest);
            lstChecks.add(mycheck);

            // Makes the checkboxes act as a single choice: checking one unchecks all others, whose
            // listener calls then see false and do nothing.
            mycheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //Apaga as demais opcoes selecionadas
                    if (isChecked) {
                        int i=0;
                        for (;i<lstChecks.size();i++) {
                            CheckBox cb = lstChecks.get(i);
                            // Compares by reference so only the box just checked keeps its state.
                            if (cb != buttonView) cb.setChecked(false);
                        }
                    }
                }
            });

            layoutcheck.addView(mycheck,llcheck);

            //**************** FIGURA ******************************************************
            //Monta a tablerow que contem as duas "colunas Nome/descricao"
            final TableRow myRow= new TableRow(this);
            // The row tag carries the same questionnaire code so the play and long-click handlers
            // can reload the interview when tapped.
            myRow.setTag(codQuest);
            // Interview rows are shaded on even inc values; header rows, with empty code, always
            // get the light blue background.
            if (!codQuest.equalsIgnoreCase("")) {
               if (linhaPar) myRow.setBackgroundResource(R.color.cinza_escuro1);
            } else {
               myRow.setBackgroundResource(R.color.azul_claro1); //pesquisa
            }
            myRow.setFocusable(true);

            // The play icon is added to the check block, so it is only visible on interview rows
            // even though header calls can also create it.
            if (temAudio) {
                final ImageView colPlay = new ImageView(this);
                colPlay.setScaleType(ScaleType.CENTER_INSIDE);
                colPlay.setImageResource(R.drawable.botao_play_menor);
                LinearLayout.LayoutParams llaudio= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                llaudio.setMargins(0, 0, 0, 0);
                layoutcheck.addView(colPlay, llaudio);

                colPlay.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                           Obj_Quest_Info mQuest_Info = new Obj_Quest_Info();
                           mQuest_Info.inicializaQuestionario(myRow.getTag().toString());

                           // A tap while audio plays only stops it and returns; a second tap then
                           // starts playback for the tapped row.
                           if ( (objAudio != null) && (objAudio.isTocando()) ) {
                               objAudio.stopAudio();
                               return;
                           }
                           
                           // The file name is looked up from survey and questionnaire codes of the
                           // reloaded interview; an empty name means no recording and shows a
                           // dialog.
                           String cArquivo = Util_db_siap.retornaNomeArquivoMidiadaEntrevista(mQuest_Info.getPesquisa_cod(), mQuest_Info.getQuestionario_cod());
                           //Verifica se ha arquivo de audio
                           
                           if (cArquivo.equalsIgnoreCase("")) {
                                 Util.exibeDlgInfo("Audio file not found !", true, myInstancia);
                                 return;
                           }
                           
                           //Toca o audio
                           objAudio = new Obj_Audio(cArquivo, getThis());
                           // The new player replaces objAudio, so onStop and the next tap act on
                           // this clip.
                           objAudio.playAudio();
                      }
                });
            }

            // Section 1 holds the check block; section 2 holds the text, either two lines of
            // interview details or one survey title line.
            LinearLayout viewsecao1 = new LinearLayout(this);
                         viewsecao1.setOrientation(LinearLayout.HORIZONTAL);
                         viewsecao1.setGravity(Gravity.RIGHT);
                         viewsecao1.addView(layoutcheck);
            
            LinearLayout viewsecao20 = new LinearLayout(this);
                         viewsecao20.setOrientation(LinearLayout.HORIZONTAL);
            
            LinearLayout.LayoutParams lltexto = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                         lltexto.setMargins(5, 0, 0, 0);
            
            LinearLayout viewsecao21 = new LinearLayout(this);
                         viewsecao21.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout viewsecao2 = new LinearLayout(this);
                         viewsecao2.setOrientation(LinearLayout.VERTICAL);
                         

            //Se for uma entrevista, exibe o seu numero. Se nao for, exibe a descricao da pesquisa
            if (!codQuest.equalsIgnoreCase("")) {
                //***************** Secao 2 **************************************************************************************
               TextView colCodigo = new TextView(this);
                        colCodigo.setText(Act_Main.traduz(R.string.lb_siap_entrevista)+" "+numQuest);
                        colCodigo.setTextSize(14);

               //**************** Secao 2.0 **************************************************************************************
                        viewsecao20.addView(colCodigo,lltexto);
               TextView colSituacao = new TextView(this);
                        colSituacao.setText(cSituacaoTraduz);
                        // Both sides are lower-cased and then compared ignoring case, so only the
                        // status "ENVIADA" in any case is blue and every other status is red.
                        if ( cSituacao.toLowerCase().equalsIgnoreCase("ENVIADA".toLowerCase()) ) {
                           colSituacao.setTextColor(Act_Main.getRecursoCor(R.color.azul));
                        } else {
                                colSituacao.setTextColor(Act_Main.getRecursoCor(R.color.vermelho));
                        }
                        colSituacao.setTextSize(14);

                        viewsecao20.addView(colSituacao,lltexto);
              TextView colDataControle = new TextView(this);
                       colDataControle.setText("");
                       // The batch label appears only when the interview has a batch value;
                       // otherwise the view stays empty but is still added, keeping the layout.
                       if (!lote.equalsIgnoreCase("")) {
                           colDataControle.setText("(" + Act_Main.traduz(R.string.lb_siap_lote) + ": " + lote + ")");
                       }
                       colDataControle.setTextSize(11);
                       viewsecao20.addView(colDataControle,lltexto);

               //**************** Secao 2.1 **************************************************************************************
              TextView colDataInicio = new TextView(this);
                          colDataInicio.setText(Act_Main.traduz(R.string.lb_siap_coletado) + ": " + dt_inicio);
                          colDataInicio.setTextSize(11);
                          viewsecao21.addView(colDataInicio,lltexto);
              TextView colDataEnvio = new TextView(this);
                       colDataEnvio.setText("");
                       // The send date is added after a separator only when it is non-empty.
                       if (!dt_envio.equals("")) colDataEnvio.setText(" | " + Act_Main.traduz(R.string.lb_entrevista_enviada) + ": " + dt_envio);
                       colDataEnvio.setTextSize(11);
                       viewsecao21.addView(colDataEnvio,lltexto);
                       
                       // Section 2.0 with number, status and batch sits above section 2.1 with
                       // collection and send dates.
                       viewsecao2.addView(viewsecao20, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                       viewsecao2.addView(viewsecao21, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                                   
            } else {
                     // For header rows the cSituacao argument carries the survey description,
                     // which is shown large and blue.
                     LinearLayout viewsecao3 = new LinearLayout(this);
                                  viewsecao3.setOrientation(LinearLayout.HORIZONTAL);

                     final TextView colPesquisa = new TextView(this);
                              colPesquisa.setText(cSituacao);
                              colPesquisa.setTextSize(18);
                              colPesquisa.setTextColor(Act_Main.getRecursoCor(R.color.azul));

                     //**************** Secao 3 **************************************************************************************
                             viewsecao3.addView(colPesquisa,lltexto);
                             
                             viewsecao2.addView(viewsecao3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));                                     
            }

            
            //**************** GERAL **************************************************************************************
            LinearLayout viewgeral = new LinearLayout(this);
                        viewgeral.setOrientation(LinearLayout.HORIZONTAL);
        
            // The check block is only attached for interview rows, which keeps header checkboxes
            // out of the view.
            if (!codQuest.equalsIgnoreCase("")) {
               viewgeral.addView(viewsecao1,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT) );
            }
            viewgeral.addView(viewsecao2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            //**************** HOLD(long) ******************************************************
            OnLongClickListener listenerlong = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                               // Long press reloads the interview from the row tag and shows its
                               // HTML summary; on header rows the tag is the empty string.
                               Obj_Quest_Info mQuest_Info = new Obj_Quest_Info();
                               mQuest_Info.inicializaQuestionario(myRow.getTag().toString());
                               // The summary comes from Obj_Quest_Info.toStringHtml and is passed
                               // as the dialog body under a translated title.
                               String html = mQuest_Info.toStringHtml();
                              
                               final Obj_Dialogo mydlg = Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_dlg_informacao) , html, true, myInstancia);
                               mydlg.setExibefigura(false);
                               mydlg.show();
                               if (mydlg.getBtnOK() != null) {
                                  mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                        mydlg.dismiss();
                                     }
                                  });
                               }
                            return true;
                    }
   };

   // Long-click is enabled on every row, headers included.
   myRow.setLongClickable(true);
   myRow.setOnLongClickListener(listenerlong);


   //**************** ADD TABLE ******************************************************
   TableRow.LayoutParams lltabletxt = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
                         lltabletxt.setMargins(0, 6, 0, 0);

                myRow.addView(viewgeral,lltabletxt);

   //Adiciona no TableLayout. - LayoutParams: android:layout_height=FILL, android:layout_width=FILL
   LinearLayout.LayoutParams lltable= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
   // Rows go into the table in the order this method is called, so the display order follows the
   // cursor order of preencheScrollConsulta.
   myTableConsulta.addView(myRow,lltable);
  } //FIM inclui um registro na tabela de envio
 
   
   
     /** Inclui na lista uma localidade ou, com localidade vazia, o cabecalho da pesquisa.
     */
    private void incluiRegistroScrollConsultaPorLocalidade(String localidade, String cDescricao, String qtd  , String dt_min,String dt_max, boolean linhaPar)
    {

           // section1 holds the locality name and count; section2a holds the first and last dates.
           LinearLayout section1=new LinearLayout(this);
                        section1.setOrientation(LinearLayout.HORIZONTAL);
          
                        
          LinearLayout section2a=new LinearLayout(this);
                       section2a.setOrientation(LinearLayout.HORIZONTAL);

         // viewgeral and its inner viewgeral2 are empty right-aligned containers; they are
         // attached only to locality rows, filling the width after the text.
         LinearLayout viewgeral2 = new LinearLayout(this);
                         viewgeral2.setOrientation(LinearLayout.HORIZONTAL);
                         viewgeral2.setGravity(Gravity.RIGHT);
         LinearLayout.LayoutParams lllocal2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                         lllocal2.setMargins(0, 0, 0, 0);

         LinearLayout viewgeral = new LinearLayout(this);
                      viewgeral.setOrientation(LinearLayout.HORIZONTAL);
            viewgeral.setGravity(Gravity.RIGHT);
          viewgeral.addView(viewgeral2);

         LinearLayout.LayoutParams lltexto = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                      lltexto.setMargins(5, 0, 0, 0);

         LinearLayout viewsecao2 = new LinearLayout(this);
                      viewsecao2.setOrientation(LinearLayout.VERTICAL);

            //Se for uma localidade, exibe seus dados. Se nao for, exibe o total da pesquisa
            if ( !localidade.equalsIgnoreCase("")) {

             // A locality row shows its name with its interview count, for example "name (3
             // interviews)" using the translated word plus "s".
             final TextView colLocalidade = new TextView(this);
                     colLocalidade.setText(localidade + " (" + qtd + " "+ Act_Main.traduz(R.string.lb_siap_entrevista) + "s)");
                     colLocalidade.setTextSize(14);
                     section1.addView(colLocalidade,lltexto);

            TextView colDataMin = new TextView(this);
                     colDataMin.setText(Act_Main.traduz(R.string.lb_geral_data) + "s -> " + dt_min +
                                                                                                    " ("+  Act_Main.traduz(R.string.lb_geral_inicio) + ")");
                     colDataMin.setTextSize(11);
                     section2a.addView(colDataMin,lltexto);

            TextView colDataMax = new TextView(this);
                     colDataMax.setText(" "+ dt_max +
                                        " ("+  Act_Main.traduz(R.string.lb_geral_fim) +")");
                     colDataMax.setTextSize(11);
                     section2a.addView(colDataMax,lltexto);


            viewsecao2.addView(section1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            viewsecao2.addView(section2a, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            }else{
                   // Header rows show the survey description with the count found for the current
                   // filter, large and blue.
                   LinearLayout viewsecao3 = new LinearLayout(this);
                                viewsecao3.setOrientation(LinearLayout.HORIZONTAL);

                   final TextView colPesquisa = new TextView(this);
                           colPesquisa.setText(cDescricao + " (" + qtd + " "+ Act_Main.traduz(R.string.lb_siap_entrevista) + "s)");
                           colPesquisa.setTextSize(18);
                           colPesquisa.setTextColor(Act_Main.getRecursoCor(R.color.azul));
                    viewsecao3.addView(colPesquisa,lltexto);

                    viewsecao2.addView(viewsecao3, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
             }

            //Monta o layout geral da linha
            LinearLayout viewgeral3 = new LinearLayout(this);
                         viewgeral3.setOrientation(LinearLayout.HORIZONTAL);
             LinearLayout.LayoutParams lltopl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
             viewgeral3.addView(viewsecao2,lltopl);

           // The filler container is added only for locality rows, so header rows hold just the
           // text block.
           if ( !localidade.equalsIgnoreCase("")) {
              LinearLayout.LayoutParams lltop2l = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
              viewgeral3.addView(viewgeral,lltop2l);
           }

           //Define o layoutparams da TableRow
           TableRow myRow= new TableRow(this);
            // Locality rows are shaded when linhaPar is true; header rows always get the light
            // blue background.
            if ( !localidade.equalsIgnoreCase("") ) {
               if (linhaPar) myRow.setBackgroundResource(R.color.cinza_escuro1);
            } else {
               myRow.setBackgroundResource(R.color.azul_claro1);
            }
            myRow.setFocusable(true);
           
           //Inclui no myRow
            TableRow.LayoutParams lltablerow = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
                         lltablerow.setMargins(0, 6, 0, 0);
                   myRow.addView(viewgeral3,lltablerow);

            //Adiciona no TableLayout. - LayoutParams: android:layout_height=FILL, android:layout_width=FILL
            LinearLayout.LayoutParams lltable= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
            // Rows are appended in call order, so each survey header sits above that survey's
            // locality rows.
            myTableConsulta_PorLocalidade.addView(myRow,lltable);
         } //FIM inclui um registro na tabela de envio por localidade



         //Solicita informacoes para preparar o envio de entrevistas. Este metodo ira chamar o metodo que ira fazer o envio
         private void solicitaInfoParaEnviodeEntrevistas() {
            //Verifica se ja nao houve outro processo de comunicacao chamado
            if (lProcessoEmAndamento) {
                 // Refuses to start while any send stage holds the flag, showing a wait message
                 // instead.
                 Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_envio_aguarde), true,this);
                 return;
            }
            
            //Seta para nao permitir reinicio
            lProcessoEmAndamento = true;

            // These objects are created and not kept; the worker below makes its own Obj_Retorno.
            new Obj_Comunicacao(this,Util_db_siap.TP_LOG_ENTREVISTA);
            new Obj_Retorno();

            //Abre o banco de dados
            Util_db.abreDB(true);
            // The database is opened before the thread starts and closed by the thread on both of
            // its paths.
            new Thread() {
               @Override
               public void run() {
                         Util.setAtivaDesativaToasts(false); //Desliga o toast
                         // The worker checks the code of a newly created Obj_Retorno: anything
                         // other than "0" is logged, shown, and ends the flow with the flag
                         // cleared.
                         Obj_Retorno retorno = new Obj_Retorno();

                          // On this failure path the flag and toasts are restored here, because no
                          // dialog follows.
                          if ( !retorno.getCodigo().equalsIgnoreCase("0") ) {
                              incluiLog(retorno,false);
                              lProcessoEmAndamento = false;
                              handler_ExibeMsgShow(retorno.getMsg());
                              incluiLog(retorno,false);
                              Util.setAtivaDesativaToasts(true); //Liga o Toast
                              Util_db.fechaDB();
                              return;
                          }
                          // The database is closed before the dialog is posted, so envia starts
                          // with the database closed.
                          Util_db.fechaDB(); //Libera o banco
                         
                          if (retorno.getCodigo().equalsIgnoreCase("0")) {
                             // Mostra o dialogo
                             Util.handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                    //Exibe mensagem
                                    final Obj_Dialogo mdlgQuest = Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_ok_comunicacao), true, getThis());
                                    // Sending waits for the user to confirm the OK dialog; closing
                                    // the dialog in any other way leaves the flag set and toasts
                                    // off.
                                    mdlgQuest.getBtnOK().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           mdlgQuest.dismiss();
                                           //Inicia o envio
                                           lProcessoEmAndamento = false;
                                           // The flag must be cleared before envia, because every
                                           // upload method it calls refuses to run while the flag
                                           // is true.
                                           Util.setAtivaDesativaToasts(true); //Liga o toast
                                           // envia picks the upload mode from the configuration
                                           // and sets the flag again itself.
                                           envia();
                                        }
                                     });
                                 }
                             });
                          }
               } //Fim run
            }.start();
         } //FIM solicita informacoes



       //Para o audio ao sair da tela
       @Override
       public void onStop(){
            // Stops any playing clip when the screen is no longer visible, so audio does not keep
            // going behind other screens.
            super.onStop();
            if ((objAudio != null) && (objAudio.isTocando()))
                objAudio.stopAudio();
       }



       //**************** INICIA COMUNICACAO POR METODO PADRAO *********************************
       private void enviaMovimentosConvencional() {
           //Verifica se ja nao houve outro processo de comunicacao chamado
           if (lProcessoEmAndamento) {
               Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_envio_aguarde), true,this);
               return;
           }
           
           //Seta para nao permitir reinicio
           lProcessoEmAndamento = true;

           // One communication object and one 10-character batch id from Util.randomString are
           // shared by the interview upload and the media upload that follows.
           final Obj_Comunicacao objCom = new Obj_Comunicacao(this,Util_db_siap.TP_LOG_ENTREVISTA);
           final String cLote = Util.randomString(10);

           // Verifica se ha entrevistas para serem enviadas
           final int verificaQuestionariosQtd = Util_db_siap.verificaQuestionariosQtd(true,true);
           // With no interviews to send, the media upload still runs: the posted runnable clears
           // the flag first, because enviaArquivosdeMidia sets it again and clears it on its own
           // exits.
           if (verificaQuestionariosQtd == 0) {
               final String cmsg2 = Act_Main.traduz(R.string.lb_aviso_entrevista_nao_ha);
               incluiLog(cmsg2,Util_db_siap.TP_INFO,true);
               
               // This branch runs on the calling thread but posts its dialog and the media start,
               // so they run after this method returns.
               Util.handler.post(new Runnable() {
                 @Override
                 public void run() {
                         lProcessoEmAndamento = false;
                         Util.exibeDlgInfo(cmsg2, true,getThis());
                         Util.setAtivaDesativaToasts(true); //Liga o toast
                         enviaArquivosdeMidia(objCom, cLote);
                  }
               });
               return;
           }

           //Abre o banco e consulta as entrevistas
           final Obj_Quest_Info myQuestInfo = new Obj_Quest_Info();
           // The database is opened here and the cursor made on the calling thread; the worker
           // reads it and closes both at the end.
           Util_db.abreDB(true);
           // The first argument selects interviews to send; no sort order is given.
           final Cursor dadosQuest = Util_db_siap.consultaQuestionariosDistinct(true, "");
           incluiLog("Sending batch start " + cLote, Util_db_siap.TP_INFO, false);
           incluiLog(Integer.toString(verificaQuestionariosQtd) +  " interviews to be sent...", Util_db_siap.TP_INFO, false);

           //Exibe a caixa de progresso
           Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_enviando) + "...",
                                  Act_Main.traduz(R.string.lb_aviso_entrevista_preparando),
                                  true, verificaQuestionariosQtd, this);
           // The progress dialog is sized with the interview count before the worker starts
           // advancing it.
           new Thread() {
              @Override
              public void run() {
                        Obj_Retorno retorno = new Obj_Retorno();
                        Util.setAtivaDesativaToasts(false);

                        // nRegistros sums records the server reports as sent and nRegistrosBD sums
                        // records counted locally; montamsg reports success only when the two are
                        // equal.
                        int  nRegistros=0;    //Total de registros enviados
                        int  nRegistrosBD=0;  //Total de registros no banco
                        int  nQuestOK=0;
                        int  nQuestErro=0;
                        int  nQuestAndamento=0;
                        // The last successfully sent interview and its survey are kept for the
                        // batch record sent after the loop.
                        String lastQuest="";
                        String lastQuest_Num="";
                        String lastPesquisa_cod="";
                        String cMsgFinal="";
                        String cmsg="";

                        // An empty cursor skips the loop; with nRegistrosBD still 0, only the
                        // summary is shown.
                        if (dadosQuest.moveToFirst()) {
                               do {
                                  //Verifica se o questionario e valido
                                  myQuestInfo.inicializaQuestionario(dadosQuest);
                                  // Interviews still in progress are logged and counted but not
                                  // sent.
                                  String cQuestCod = dadosQuest.getString(dadosQuest.getColumnIndex("questionario_codigo"));
                                  Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_siap_entrevista) + ": " +cQuestCod +"...",null);
                                  Util.atualizaDlgProgresso(null, 1);

                                   String questNum =  dadosQuest.getString(dadosQuest.getColumnIndex("questionario_numero"));

                                  //Verifica se o questionario ainda esta em andamento
                                  if (myQuestInfo.getSituacao().equalsIgnoreCase("EM ANDAMENTO")) {
                                        cmsg = Act_Main.traduz(R.string.lb_siap_entrevista) + " " + questNum + " (" + cQuestCod +
                                                      ") " + Act_Main.traduz(R.string.lb_entrevista_andamento);
                                        incluiLog(cmsg, Util_db_siap.TP_INFO, false); //Grava no log
                                        nQuestAndamento++;
                                  } else {

                                      Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_siap_entrevista) + ": " +questNum + " ("+cQuestCod +")",null);

                                      //Envia o questionario...
                                      retorno = objCom.enviaQuestionarioConvencional(cQuestCod, cLote);
                                      // Any code other than "0" counts as a failure; code "35"
                                      // only skips this interview, while any other code aborts the
                                      // whole batch.
                                      if (!retorno.getCodigo().equalsIgnoreCase("0")) {
                                          nQuestErro++;
                                          // For an aborting error the message gets the summary so
                                          // far, for example 3 sent and 1 failed, and becomes
                                          // cMsgFinal, which ends the flow after the loop.
                                          if (!retorno.getCodigo().equalsIgnoreCase("35")) {
                                                cmsg=Act_Main.traduz(R.string.lb_dlg_operacao_cancelada) + " Erro: " +
                                                      retorno.getMsg();
                                                  //Complementa com o resumo
                                                  cmsg = cmsg + montamsg(nQuestOK,nQuestErro,nRegistros,nRegistrosBD,nQuestAndamento);
                                                  cMsgFinal = cmsg;
                                                  incluiLog(cmsg, Util_db_siap.TP_ERRO, false);
                                                  // Breaking leaves the remaining interviews unsent;
                                                  // they stay in the database for the next run.
                                                  break;
                                           } else {
                                                  cmsg = Act_Main.traduz(R.string.lb_siap_entrevista) + ": " + questNum + " " + retorno.getMsg();
                                                  incluiLog(cmsg, Util_db_siap.TP_ERRO, false);
                                                  Util.atualizaDlgProgresso(1, null);
                                                  // Inside do-while, continue goes to the moveToNext
                                                  // check, so the next interview is tried.
                                                  continue; //Importante que ele nao siga daqui pra frente!
                                          }
                                      } else { //neste caso deu tudo certo
                                          // Counters only grow for accepted interviews, so the
                                          // batch record below reflects successful sends only.
                                          nQuestOK++;
                                          nRegistrosBD  += retorno.getRegistrosBD();
                                          nRegistros  += retorno.getRegistrosReal();
                                          lastPesquisa_cod = myQuestInfo.getPesquisa_cod();

                                          //Baixa o contador na caixa de progresso
                                          Util.atualizaDlgProgresso(1,null);

                                          lastQuest = cQuestCod;
                                          lastQuest_Num = questNum;
                                       }
                                  }
                               } while (dadosQuest.moveToNext());
                        }

                        //Fecha a consulta
                        dadosQuest.close();
                        Util_db.fechaDB(); //Libera o banco

                        // An abort skips the batch record, the validation and the media upload; it
                        // only shows the message, refreshes the list and clears the flag.
                        if ( !cMsgFinal.equalsIgnoreCase("") ) {
                               handler_ExibeMsgShow(cMsgFinal);
                          
                               Util.setAtivaDesativaToasts(true); //Liga o toast
                               Util.mydlgProg.dismiss(); //Fecha o comando
                               handler_PreencheScrollConsulta(""); //Mostra todos

                               //Finaliza o botao
                               lProcessoEmAndamento=false;
                               return;
                         }

                        //******************************  FINALIZA ENVIO   **********************************************************************************************
                               //Se enviou questionario, envia o registro do lote
                               if (nRegistrosBD != 0) {
                                      // The batch record is sent only when at least one accepted
                                      // interview reported local records; a non-"0" reply is
                                      // logged but does not stop validation.
                                      retorno = objCom.enviaRegistrodoLote(cLote, lastPesquisa_cod, lastQuest, lastQuest_Num, nQuestOK, nRegistrosBD);
                                      incluiLog("Batch number record sent !", Util_db_siap.TP_INFO, false);
                                      if  ( (retorno != null) && (!retorno.getCodigo().equalsIgnoreCase("0")) ) {
                                               incluiLog(retorno, false);
                                      }

                                      //Mostra na caixa de progresso
                                      Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_aviso_comunicacao_validando_lote,
                                                                                  new String[]{cLote}) ,0);

                                      //VALIDACAO (Comando enviado por ultimo)
                                      JSONObject jObject = objCom.criaJSON_Padrao(Obj_Comunicacao.C_FIM_MOVIMENTO);
                                       try {
                                           jObject.put("lote", cLote);
                                           // The validation count adds one for the batch record
                                           // itself: 40 local records give qtd 41, with qtd_bd 40
                                           // and qtd_enviados from the server counts.
                                           jObject.put("qtd", nRegistrosBD + 1); //O + 1 e o registro do lote
                                           jObject.put("qtd_bd", nRegistrosBD);
                                           jObject.put("qtd_enviados", nRegistros);
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                       }
                                       String cSql="";
                                       // The empty SQL string and the JSON go to enviaComandoPOST,
                                       // which is given the same retorno object read below.
                                       objCom.enviaComandoPOST(Obj_Comunicacao.C_FIM_MOVIMENTO, cSql, jObject, retorno);

                                      //Faz um resumo
                                      if  (retorno != null) {
                                          cmsg = montamsg(nQuestOK,nQuestErro,nRegistros,nRegistrosBD,nQuestAndamento);
                                          //E exibe se validou ou nao
                                          if  ( retorno.getCodigo().equalsIgnoreCase("21")){
                                                // A "21" reply appends a batch validation error
                                                // naming the batch id to the summary.
                                                cmsg += Act_Main.traduz(R.string.lb_aviso_comunicacao_validando_lote_erro, new String[]{cLote});
                                          }
                                          incluiLog(cmsg, Util_db_siap.TP_INFO, true);
                                      } else {
                                            cmsg = "";
                                      }
                               } else {
                                      cmsg = montamsg(nQuestOK, nQuestErro, nRegistros, nRegistrosBD, nQuestAndamento);
                                      incluiLog(cmsg, Util_db_siap.TP_INFO, true);
                               }

                               //Finaliza e envia os arquivos de midia
                               Util.mydlgProg.dismiss();
                               // The final message is copied to a final variable so the posted
                               // runnable can use it.
                               final String cmsg2 = cmsg;
                               Util.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is cleared before starting the media upload,
                                    // because enviaArquivosdeMidia sets it again and would
                                    // otherwise find it already set.
                                    lProcessoEmAndamento=false; //Permite reinicio
                                    Util.exibeDlgInfo(cmsg2, true, getThis());
                                    Util.setAtivaDesativaToasts(true); //Liga o toast
                                    handler_PreencheScrollConsulta(""); //Mostra todos
                                    enviaArquivosdeMidia(objCom, cLote);
                                }
                               });

              } //Fim run
           }.start();
         } //FIM metodo padrao
         //**************** FIM INICIA COMUNICACAO POR METODO PADRAO *********************************

         
         
         //**************** INICIA COMUNICACAO POR COMANDO CONSULTA UNICA *********************************
        private void enviaMovimentosConsultaUnica(final boolean updateUnico) {
              //Verifica se o processo nao esta sendo reexecutado
              if (lProcessoEmAndamento) {
                 // Same busy check as the other send entry points.
                 Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_comunicacao_envio_aguarde),true,this);
                 return;
              }
              lProcessoEmAndamento = true;

              //Verifica se existe pesquisa em andamento
              if (Act_Main.getThis().getLista_pesquisas().verificaSeHaPesquisaEmAndamento()) {
                    // This mode refuses to send while any survey is in progress and clears the
                    // flag before returning.
                    String cmsg = Act_Main.traduz(R.string.lb_aviso_comunicacao_finalize_andamento);
                    Util.exibeDlgInfo(cmsg,true,this);
                    lProcessoEmAndamento = false;
                    return;
              }

              //Descobre o total de dados
              final int nQtdQuest = Util_db_siap.verificaQuestionariosQtd(true,true);
              // Count, batch id and communication object are fixed before the worker starts and
              // shared with the media upload at the end.
              final String cLote = Util.randomString(10);
              final Obj_Comunicacao objCom = new Obj_Comunicacao(this,Util_db_siap.TP_LOG_ENTREVISTA);

              //nao ha entrevistas para enviar
              if (nQtdQuest == 0) {
                  // With nothing to send, the media files are still sent. The flag is cleared first,
                  // because enviaArquivosdeMidia holds it until its own worker ends.
                  String cmsg = Act_Main.traduz(R.string.lb_aviso_entrevista_nao_ha);
                  Util.exibeDlgInfo(cmsg, true, getThis());
                  incluiLog(cmsg, Util_db_siap.TP_INFO, true);
                  
                  lProcessoEmAndamento = false;
                  //Envia arquivos de midia
                  enviaArquivosdeMidia(objCom,cLote);
                  //retorna
                  return;
              }

              // Opened on the calling thread and closed by the worker after the loop.
              Util_db.abreDB(true);
              incluiLog(Act_Main.traduz(new int[]{R.string.lb_dlg_enviando,R.string.lb_siap_lote})
                      + " " + cLote, Util_db_siap.TP_INFO, false);
              incluiLog("" + Integer.toString(nQtdQuest) + " interviews to be sent...", Util_db_siap.TP_INFO, false);

              //Exibe a caixa de progresso
              Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_enviando)+ "...",
                  Act_Main.traduz(R.string.lb_aviso_entrevista_preparando), true, nQtdQuest, this);
              // The worker reads unsent movements itself; their count nSerie can differ from
              // nQtdQuest, which counts interviews.
              new Thread() {
                 @Override
                 public void run() {
                     Cursor dados;
                     int nSerie;

                     //Vamos recuperar os dados
                     dados = Util_db_siap.consultaMovimentosNaoEnviados();
                     // A null cursor is logged and treated as zero records, which skips both the
                     // loop and the batch closing below.
                     if (dados == null) {
                           String cmsgSemQuest = Act_Main.traduz(R.string.lb_aviso_entrevista_nao_ha);
                           incluiLog(cmsgSemQuest, Util_db_siap.TP_INFO,false);
                           nSerie = 0;
                     } else {
                           // nSerie is the total number of movement rows to send, later reported
                           // as the local record count.
                           dados.moveToLast(); //Pega o total de registros a serem enviados
                           nSerie  = dados.getCount();
                     }

                     Obj_Retorno retorno = new Obj_Retorno();
                     Util.setAtivaDesativaToasts(false); //Desliga o toast

                     String questCod = "";
                     String questNum = "";
                     String pesquisaCod = "";
                     String cmsg="";

                     int nRegistros=0;
                     int nQuestionarios=0;
                     int nQuestErro=0;

                     // temRegistro tracks whether the cursor points at a valid row; it drives both
                     // the outer and inner loops.
                     boolean temRegistro = dados != null && dados.moveToFirst();
                     // Each outer pass builds and sends one request for one questionnaire.
                     while (temRegistro) {
                           //Dados do questionario atual
                           questCod = dados.getString(dados.getColumnIndex("questionario_codigo"));
                           questNum = dados.getString(dados.getColumnIndex("questionario_numero"));
                           pesquisaCod =  dados.getString(dados.getColumnIndex("pesquisa_codigo"));

                           //Cria os dados a serem enviados
                           JSONObject jObjectRoot = objCom.criaJSON_Padrao(Obj_Comunicacao.C_MOVIMENTO);
                           //Creates the json node data questionnaire and put the question
                           JSONArray jObjectData    = objCom.criaJSON_Questionario(jObjectRoot, questCod, cLote);

                           // A failed JSON build is only logged, with type info, and stops the
                           // loop without setting cmsg, so the flow still goes on to the closing
                           // stage.
                           if (jObjectRoot == null) {
                                 String cmsgErroJson = "Error while creating json of interview" +
                                               questCod + " para envio !";
                                 incluiLog(cmsgErroJson, Util_db_siap.TP_INFO, false);
                                 dados.moveToNext();
                                 break;
                           }

                           //Inclui todos os movimentos deste questionario no json
                           int iRegs = 0;
                           // Adds consecutive rows sharing the questionnaire code; for rows A, A,
                           // A, B, B the first request carries 3 movements and the second 2.
                           while (temRegistro) {
                                 iRegs++;
                                 objCom.incluiJSON_Movimento(jObjectData, dados, questCod, cLote);
                                 temRegistro = dados.moveToNext();
                                 // Stops when the next row belongs to another questionnaire,
                                 // leaving the cursor on that row for the next outer pass; rows of
                                 // one questionnaire that are not adjacent go out in separate
                                 // requests.
                                 if (temRegistro &&
                                     !questCod.equalsIgnoreCase(dados.getString(dados.getColumnIndex("questionario_codigo")))) {
                                       break;
                                 }
                           }

                           try {
                                 // qtdreg tells the server how many movements this request
                                 // carries.
                                 jObjectRoot.put("qtdreg", iRegs);
                           } catch (JSONException e) {
                                 e.printStackTrace();
                           }

                           //ENVIA
                           Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_siap_entrevista) +
                                          ": " + questNum + " ("+questCod+")",null);
                           Util.atualizaDlgProgresso(null,1);

                           // The last argument is the inverse of updateUnico: with mode 301,
                           // per-questionnaire marking is off and the batch is marked sent after
                           // validation instead.
                           retorno = objCom.enviaQuestionarioConsultaUnica(jObjectRoot, questCod, cLote, !updateUnico);

                           //Se deu erro ...
                           if (!retorno.getCodigo().equalsIgnoreCase("0")) {
                                 nQuestErro++;
                                 // Code "35" skips this questionnaire; the cursor has already
                                 // moved past its rows, so continue resumes with the next
                                 // questionnaire.
                                 if (retorno.getCodigo().equalsIgnoreCase("35")) {
                                       //Pula este questionario e continua o processo para o proximo
                                       incluiLog(Act_Main.traduz(R.string.lb_siap_entrevista) + ": " + questNum + " " + retorno.getMsg(), Util_db_siap.TP_ERRO, false);
                                       Util.atualizaDlgProgresso(1, null);
                                       continue;
                                 }
                                 cmsg = Act_Main.traduz(new int[]{R.string.lb_dlg_operacao_cancelada,R.string.lb_aviso_comunicacao_verifique_conexao})+
                                        montamsg(nQuestionarios, nQuestErro, nRegistros, nSerie, 0);
                                 incluiLog(cmsg, Util_db_siap.TP_ERRO, false);
                                 // Any other error stops the loop with a message that asks to
                                 // check the connection and includes the counts so far.
                                 break;
                           }

                           // Counters grow only after a "0" reply; nRegistros then holds the
                           // movements actually accepted.
                           nQuestionarios++;
                           nRegistros+=iRegs;
                           //Exibe na caixa de progresso
                           Util.atualizaDlgProgresso(1,null);
                     }

                     //Fecha a consulta
                     if (dados != null) dados.close();
                     Util_db.fechaDB(); //Libera o banco

                     // A non-empty cmsg means the loop aborted; the list is refreshed and the flag
                     // cleared, and no batch record or media upload follows.
                     if (!cmsg.equalsIgnoreCase("")) {
                           Util.mydlgProg.dismiss(); //Fecha o comando
                           handler_ExibeMsgShow(cmsg); //Exibe a msg
                           
                           Util.setAtivaDesativaToasts(true); //Liga o toast
                           Util.mydlgProg.dismiss(); //Fecha o comando
                           handler_PreencheScrollConsulta(""); //Mostra todos
                           lProcessoEmAndamento=false;
                           return;
                     }

                     //******************************  FINALIZA ENVIO DE ENTREVISTAS   *****************************************************************************
                     String cmsg2 = "";
                     // The batch record and validation run only when there were rows to send; with
                     // none, the final dialog gets an empty message.
                     if (nSerie != 0) {
                             retorno = objCom.enviaRegistrodoLote(cLote, pesquisaCod, questCod, questNum, nQuestionarios, nSerie);
                             incluiLog("Batch number record sent !", Util_db_siap.TP_INFO, false);
                             if  ( (retorno!=null) && (!retorno.getCodigo().equalsIgnoreCase("0")) ) {
                                     incluiLog(retorno,false);
                             }

                             //Mostra na caixa de progresso
                             Util.atualizaDlgProg_Texto(Act_Main.traduz(R.string.lb_aviso_comunicacao_validando_lote,
                                                                          new String[]{cLote}), 0);

                             //VALIDACAO (Comando enviado por ultimo)
                             JSONObject jObjectRoot = objCom.criaJSON_Padrao(Obj_Comunicacao.C_FIM_MOVIMENTO);
                             try {
                                 jObjectRoot.put("lote", cLote);
                                 // As in the conventional path, qtd counts the batch record too:
                                 // 25 movement rows give qtd 26.
                                 jObjectRoot.put("qtd", nSerie + 1); //O + 1 e o registro do lote
                                 jObjectRoot.put("qtd_bd_reg", nSerie);
                                 jObjectRoot.put("qtd_bd_quest", nQtdQuest);
                                 jObjectRoot.put("qtd_enviados", nRegistros);
                             } catch (JSONException e) {
                                e.printStackTrace();
                             }
                             String cSql="";
                             // The validation reply is written into the same retorno object
                             // checked below.
                             objCom.enviaComandoPOST(Obj_Comunicacao.C_FIM_MOVIMENTO,cSql,jObjectRoot, retorno);

                             //Faz um resumo
                             if  (retorno != null) {
                                   //Se for para atualizar somente se o lote tiver sido enviado completamente
                                   if  ((updateUnico) && (retorno.getCodigo().equalsIgnoreCase("0"))) {
                                        // In mode 301 the whole batch is marked sent only after
                                        // the validation reply is "0"; on any other reply those
                                        // movements stay unsent for a later run.
                                        Util_db_siap.alteraMovimentosSetaLoteComoEnviado(cLote,true);
                                   }                                        

                                   // Movements sent and movements read are compared in montamsg;
                                   // in-progress count is passed as 0 because this mode refuses to
                                   // start while a survey is in progress.
                                   cmsg2 = montamsg(nQuestionarios, nQuestErro, nRegistros, nSerie, 0);
                                   //E exibe se validou ou nao
                                   if  ( retorno.getCodigo().equalsIgnoreCase("21")){
                                         cmsg2 += Act_Main.traduz(R.string.lb_aviso_comunicacao_validando_lote_erro, new String[]{cLote});
                                   }
                                   incluiLog(cmsg2, Util_db_siap.TP_INFO, true);
                             }
                     }

                     // The progress dialog is closed on the worker before the posted runnable
                     // shows the summary.
                     Util.mydlgProg.dismiss();
                     final String cmsg3 = cmsg2;
                     Util.handler.post(new Runnable() {
                          @Override
                          public void run() {
                                  // Clearing the flag here lets enviaArquivosdeMidia run; it sets
                                  // the flag again for the media stage.
                                  lProcessoEmAndamento = false;
                                  Util.exibeDlgInfo(cmsg3,  true, getThis());
                                  Util.setAtivaDesativaToasts(true); //Liga o toast
                                  handler_PreencheScrollConsulta(""); //Mostra todos
                                  //Envia arquivos de midia
                                  enviaArquivosdeMidia(objCom,cLote);
                          }
                    });
                } //Fim do thread
              }.start();
        } //FIM metodo especial de consulta unica
         //**************** FIM INICIA COMUNICACAO POR CONSULTA UNICA *********************************




         //Traz a mensagem resumo de envio
         public String montamsg(int nQuestOK, int nQuestErro, int nRegistros, int nRegistrosBD, int nQuestAndamento ) {
                // Builds the upload summary shown and logged by both upload modes.
                String cmsg="";

                //Complementa com a mensagem resumida
                if (nRegistros == nRegistrosBD) {
                      // Equal counts report success, for example 3 interviews and 40 records;
                      // unequal counts instead add the locally counted total after the sent
                      // figures.
                      cmsg = Act_Main.traduz(R.string.lb_aviso_entrevista_enviados,
                                             new String[]{Integer.toString(nQuestOK),
                                                          Integer.toString(nRegistros)}) + " " +
                                                          Act_Main.traduz(R.string.lb_geral_sucesso) + " !";//"successfully"
                } else {
                        cmsg = Act_Main.traduz(R.string.lb_aviso_entrevista_enviados,
                                               new String[]{Integer.toString(nQuestOK),
                                                            Integer.toString(nRegistros)});
                        cmsg += Act_Main.traduz(R.string.lb_aviso_entrevista_movimentos,
                                                new String[]{Integer.toString(nRegistrosBD)});
                 }

                //Complementa com o resumo de questionarios em andamento
                if  (nQuestAndamento != 0) {
                    // The in-progress note goes on a new paragraph through fromHtml line breaks.
                    cmsg += Html.fromHtml("<br><br>") +
                            Act_Main.traduz(R.string.lb_aviso_entrevista_andamento_nao_enviada,
                                            new String[]{Integer.toString(nQuestAndamento)});
                }

                //Complementa com o resumo de questionarios com erros (nao enviado)
                if  (nQuestErro != 0) {
                     // Failed interviews are reported with the same translated text used for
                     // in-progress ones, filled with the failure count.
                     cmsg += "  " + Act_Main.traduz(R.string.lb_aviso_entrevista_andamento_nao_enviada,
                                                    new String[]{Integer.toString(nQuestErro)});
             }

                // All branches return a non-empty string built from translated texts.
                return cmsg;
         } //FIM montamsg

         
         
      /**
      * Envia os arquivos de midia criados no android para o servidor
      */
      private void enviaArquivosdeMidia(final Obj_Comunicacao objCom, final String lote) {
           // Holds the flag for the whole media stage; every exit below clears it, either directly
           // or in the final posted runnable.
           lProcessoEmAndamento=true;

           //Abre o dado de consulta
           final Obj_Quest_Info myQuestInfo = new Obj_Quest_Info();
           Util_db.abreDB(true);
           // Reads movements with media files on the calling thread; the worker closes the cursor
           // and the database when it finishes.
           final Cursor dadosMovArquivosMedia = Util_db_siap.consultaMovimentos_ArquivosMedia();
           //Se deu erro
           if (dadosMovArquivosMedia == null) {
                 String cmsg2 = Act_Main.traduz(R.string.lb_aviso_entrevista_midia_erro);
                 Util.exibeDlgInfo(cmsg2, true, getThis());
                 incluiLog(cmsg2, Util_db_siap.TP_INFO, false);
                 //Fecha o banco de dados
                 Util_db.fechaDB(); //Libera o banco
                 lProcessoEmAndamento=false;
                 return;
           }
           // Moving to the last row before getCount mirrors the interview upload; the count sizes
           // the progress dialog.
           dadosMovArquivosMedia.moveToLast();
           final int nSerieMovArquivosMedia  = dadosMovArquivosMedia.getCount();
           // With no files the method shows a message, closes cursor and database, clears the flag
           // and starts no worker.
           if (nSerieMovArquivosMedia == 0) {
                 String cmsg2 = Act_Main.traduz(R.string.lb_aviso_entrevista_midia_nao_ha);
                 Util.exibeDlgInfo(cmsg2, true, getThis());
                 incluiLog(cmsg2,Util_db_siap.TP_INFO,false);
                 //Fecha o banco de dados
                 dadosMovArquivosMedia.close();
                 Util_db.fechaDB(); //Libera o banco
                 lProcessoEmAndamento=false;
                 return;
           }
           incluiLog("> "+Integer.toString(nSerieMovArquivosMedia)+" media file to be sent",Util_db_siap.TP_INFO,false);
           
           //Envia os arquivos multimidia um a um
           Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso),
                                  Act_Main.traduz(new int[]{R.string.lb_dlg_enviando,R.string.lb_geral_arquivo_midia}),
                                  true, nSerieMovArquivosMedia, getThis());
           // Files are sent one by one in cursor order on this worker.
           new Thread() {
              @Override
              public void run() {
                  Obj_Retorno retorno = new Obj_Retorno();
                  Util.setAtivaDesativaToasts(false);

                  // Only the most recent message for each of errors 201 and 202 is kept for the
                  // final warning, while nErros counts both.
                  int  nEnviados=0;
                  int  nErros=0;
                  int  nQuestAndamento=0;
                  String cMsgErro201="";
                  String cMsgErro202="";
                  String cmsg="";
                  
                  // Each row names one file in resposta_aberta together with the codes the server
                  // needs to attach it to the right answer.
                  if (dadosMovArquivosMedia.moveToFirst()) {
                        do {
                          String pesquisaCod =  dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("pesquisa_codigo"));
                          String questCod    =  dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("questionario_codigo"));
                          String cmovimentocod = dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("movimento_codigo"));
                          String questNum = dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("questionario_numero"));
                          String pergunta_codigo = dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("pergunta_codigo"));
                          String pergunta_tipo = dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("pergunta_tipo"));
                          String cArquivo = dadosMovArquivosMedia.getString(dadosMovArquivosMedia.getColumnIndex("resposta_aberta"));

                          //Verifica se o questionario ainda esta em andamento
                          myQuestInfo.inicializaQuestionario(dadosMovArquivosMedia);
                          // Files of interviews still in progress are skipped and counted, and are
                          // not marked as sent.
                          if (myQuestInfo.getSituacao().equalsIgnoreCase("EM ANDAMENTO")) {
                                String cmsgAndamento = Act_Main.traduz(R.string.lb_siap_entrevista) + ": " + questNum + " (" + questCod +
                                               ") " + Act_Main.traduz(R.string.lb_entrevista_andamento);
                                incluiLog(cmsgAndamento, Util_db_siap.TP_INFO, false);
                                nQuestAndamento++;
                          } else {
                                //Atualiza em tempo real
                                Util.atualizaDlgProg_Texto(Act_Main.traduz(new int[]{R.string.lb_dlg_enviando,R.string.lb_geral_arquivo}) +
                                                           "... " + cArquivo +"...",null);
                                Util.atualizaDlgProgresso(null, 1);

                                //ENVIA
                                retorno = objCom.enviaArquivoHttpNet(Obj_Comunicacao.C_ENVIA_ARQUIVO, cArquivo, pesquisaCod,questCod, pergunta_codigo, 
                                                                     pergunta_tipo, cmovimentocod, lote, getThis());

                                //Se deu erro
                                if  ( (retorno != null) && (!retorno.getCodigo().equalsIgnoreCase("0")) ) {
                                      //Erro 201: registra e continua com o proximo arquivo
                                      if  ( retorno.getCodigo().equals("201")){
                                             // Error 201 is logged, counted and skipped, and the
                                             // next file is tried; the file stays unmarked.
                                             incluiLog(Act_Main.traduz(R.string.lb_siap_entrevista) + ": " + questNum + " " +
                                                            retorno.getMsg(), Util_db_siap.TP_ERRO, false);
                                             cMsgErro201 = retorno.getMsg();
                                             nErros++;
                                             Util.atualizaDlgProgresso(1,null);
                                             continue;
                                      }
                                      
                                      //Erro 202: registra e continua com o proximo arquivo
                                      if  ( retorno.getCodigo().equals("202")){
                                             // Error 202 is handled the same way as 201, with its
                                             // own kept message.
                                             incluiLog(Act_Main.traduz(R.string.lb_siap_entrevista) + ": " + questNum + " " +
                                                            retorno.getMsg() , Util_db_siap.TP_ERRO, false);
                                             cMsgErro202 = retorno.getMsg();
                                             nErros++;
                                             Util.atualizaDlgProgresso(1,null);
                                             continue;
                                      }
                                      
                                      //Demais erros interrompem o envio
                                      cmsg = Act_Main.traduz(R.string.lb_aviso_entrevista_midia_envio_erro, new String[]{Integer.toString(nEnviados)})+ Html.fromHtml("<br><br>") + "Erro: " +
                                                                      retorno.getMsg();
                                      // Any other error ends the upload; the message gives the
                                      // number sent so far and a note about sending again.
                                      cmsg = cmsg + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_entrevista_midia_reenvio);
                                      String cmsgLog = Act_Main.traduz(R.string.lb_aviso_entrevista_midia_enviados,
                                                             new String[]{Integer.toString(nEnviados),
                                                             Act_Main.traduz(R.string.lb_geral_sucesso)}) + " !";
                                      incluiLog(cmsgLog, Util_db_siap.TP_INFO, false);
                                      incluiLog(retorno, false);
                                      // Files after the failing one stay unsent and are picked up
                                      // by the next media upload.
                                      break;
                                } else { //Se deu certo
                                        //Marca como enviado o arquivo
                                        nEnviados++;
                                        // Only files the server accepted are marked as sent, so a
                                        // later run sends only what is still pending.
                                        Util_db_siap.alteraMovimentos_SetaComoEnviadoArquivo(cmovimentocod);
                                        //Exibe na mensagem
                                        Util.atualizaDlgProgresso(1,null);
                                }
                            }
                        } while (dadosMovArquivosMedia.moveToNext());
                  }
                  
                  // The progress dialog is closed here on the worker, before the summary is
                  // posted.
                  Util.mydlgProg.dismiss(); //Fecha o comando
                  //Fecha o banco de dados
                  dadosMovArquivosMedia.close();
                  Util_db.fechaDB(); //Libera o banco

                  //Resume
                  if (cmsg.equalsIgnoreCase("")) {
                     // Without an abort the summary gives the sent count and, if any, the number
                     // of files skipped for interviews in progress.
                     cmsg = " " +
                            Act_Main.traduz(R.string.lb_aviso_entrevista_midia_enviados,
                            new String[]{Integer.toString(nEnviados), Act_Main.traduz(R.string.lb_geral_sucesso)}) + " !";

                     if (nQuestAndamento != 0) {
                        cmsg += Html.fromHtml("<br><br> ") +
                                Act_Main.traduz(R.string.lb_aviso_entrevista_midia_andamento_nao_enviada,
                                                new String[]{Integer.toString(nQuestAndamento)});
                     }
                     incluiLog(cmsg, Util_db_siap.TP_INFO,false);
                  }

                  // The 201/202 warning is appended whether or not the upload was aborted, with
                  // the error count and both kept messages.
                  if ( !cMsgErro201.equalsIgnoreCase("") || !cMsgErro202.equalsIgnoreCase("") ){
                         cmsg += Html.fromHtml("<br><br>") +  Act_Main.traduz(R.string.lb_dlg_aviso)+ "(s): "  +
                                Act_Main.traduz(R.string.lb_aviso_entrevista_midia_nao_enviada,
                                                new String[]{Integer.toString(nErros),cMsgErro201 + " " + cMsgErro202});
                   }

                  final String cmsg3 = cmsg;
                  Util.handler.post(new Runnable() {
                   @Override
                   public void run() {
                             // The flag is cleared only once the summary is shown, ending the send
                             // sequence.
                             lProcessoEmAndamento = false;
                             Util.exibeDlgInfo(cmsg3, true,getThis());
                             Util.setAtivaDesativaToasts(true);
                   }});
                 }
           }.start();
        } //FIM envio dos ARQUIVOS DE MIDIA

    
    
     /**
      * Exclui localmente as entrevistas (movimentos) do banco de dados.
     */
      private void excluiQuestionarios() {
          // The progress text is built from the translated verb with the translated word for
          // interview inserted and a plural "s" appended.
          String cmsg = Act_Main.traduz(R.string.lb_dlg_excluindo,
                                        new String[]{Act_Main.traduz(R.string.lb_siap_entrevista)}) + "s...";
          
          //Exibe a caixa de progresso
          Util.exibeDlgProgresso(Act_Main.traduz(R.string.lb_dlg_aviso), cmsg, true, null, this);
          // As in the single deletion, the thread only posts a runnable, and the delete runs on
          // Util.handler's thread.
          new Thread() {
             @Override
             public void run() {
                 Util.setAtivaDesativaToasts(false);
                 Util.handler.post(new Runnable() {
                     @Override
                     public void run() {
                       // Passing an empty code to excluiMovimentos selects the set deleted by the
                       // "delete sent" menu option; the returned count goes into the log.
                       incluiLog("Starting interviews deletion.", Util_db_siap.TP_INFO, true);
                       
                       //Exclui as entrevistas localmente
                       Long lrows = Util_db_siap.excluiMovimentos("", true);

                       incluiLog(lrows.toString() + " Interviews deleted !", Util_db_siap.TP_INFO, true);

                       //Finaliza
                       handler_PreencheScrollConsulta(""); //Com todos
                       Util.setAtivaDesativaToasts(true); //Liga o toast
                       // The list refresh was posted before the dialog is closed, so it runs after
                       // this runnable and shows the table without the deleted rows.
                       Util.mydlgProg.dismiss();
                     }
                 });
             }
          }.start();
      }

} //FIM
