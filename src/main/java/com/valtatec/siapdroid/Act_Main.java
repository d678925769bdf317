/*
 * Drives the app's home screen. On creation it sets up the device identifier, the language and the
 * preference values, prunes the log table, loads the survey list and builds the views, then shows
 * notices and asks for runtime permissions. Picking a survey in the spinner runs pesquisa_Mudou,
 * which builds a fresh static myEntrevista and refreshes the panel through pesquisa_exibe. The
 * start button walks through validity, question and locality checks before iniciaEntrevista opens
 * the interview screen. State is shared through static fields (the instance returned by getThis,
 * lista_pesquisas, myEntrevista and the preference values), so the static traduz and resource
 * helpers need onCreate to have stored the instance first.
 */
package com.valtatec.siapdroid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valtatec.siapdroid_obj.Obj_Entrevista;
import com.valtatec.siapdroid_obj.Obj_Lista_Pesquisas;
import com.valtatec.siapdroid_obj.Obj_Pesquisa;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Obj_InfoSystem;
import com.valtatec.siapdroid_obj_util.Obj_Manifest;
import com.valtatec.siapdroid_obj_util.Obj_TextItem;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db_siap;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getThis exposes the live instance to other screens. The static fields below outlive any one
 * instance and are rewritten by lerConf_Main, pesquisa_Mudou and onActivityResult.
 */
public class Act_Main extends Activity {
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop, so it is only connected
	 * while the screen is visible.
	 */
	private GoogleApiClient client;
	Spinner spinner = null;
	Button btnPesquisaAltera = null;
	Button btnIniciaPesq = null;
	Button btnAlteraLocal = null;
	TextView tx_Pequisa_questionarios  = null;
	TextView tx_Pequisa_objetivo  = null;
	LinearLayout layPesquisa  = null;
	TextView tx_Pequisa_estado  = null;
	TextView tx_Numero_Serie  = null;
	TextView tx_Data  = null;
	TextView tx_Lingua = null;
	TextView tx_Usuario = null;
	TextView tx_Versao = null;
	TextView tx_Avisos  = null;
	LinearLayout layoutLocalidade = null;
	TextView tx_Pequisa_Localidade  = null;

	/**
	 * Menu item ids checked in onMenuItemSelected; INFO (0) is also the request code passed when
	 * the interview screen is opened.
	 */
	public static final int INFO = 0;
	public static final int CONFIGURACAO = 1;
	public static final int QUESTIONARIOS = 2;
	public static final int ENTREVISTAS = 3;
	/**
	 * Threshold checked in onStart: more than 250 stored questionnaires turns the warning line
	 * red. onCreate uses its own limit of 50.
	 */
	public static final int NUM_ENTREVISTAS_SEGURANCA = 250;
	public static final int TAM_TEXTO_RESPOSTA = 18;

    /**
     * Set at the start of onCreate and returned by getThis. It is null until then, and every
     * static helper here dereferences it.
     */
    private static Act_Main myInstancia=null;

	/**
	 * Loaded in onCreate and reloaded after child screens return; the spinner is always filled
	 * from it.
	 */
	public static Obj_Lista_Pesquisas lista_pesquisas;
	/**
	 * Null when no survey is selected or the selected code is not found; the start button and the
	 * locality handlers return early on null.
	 */
	public static Obj_Entrevista myEntrevista;

	/**
	 * Holds the last non-empty code chosen in the spinner. pesquisa_Mudou("") leaves it as is, so
	 * refilling the spinner can select the same survey again.
	 */
	private static String cUltimaPesquisaSelecionadaNoCombo="";

	public static String conf_usuario="";
	/**
	 * lerConf_Main sets this to 99 whatever is stored.
	 */
	public static int conf_forma_envio = 1;
	public static boolean lpref_Prox_Perg_auto= false;
	/**
	 * When true, starting a new interview on a survey that has localities opens the locality
	 * dialog first.
	 */
	public static boolean lpref_localidade_auto;
	public static boolean lpref_exibe_aviso_inicial = true;
	public static boolean lpref_exibe_politica_privacidade = true;

	public static boolean lpref_ja_ativou= false;
	/**
	 * Empty on a new process; defineIdentificador derives it and writes it under IDENTIFICADOR,
	 * and lerConf_Main then reads it back.
	 */
	public static String identificador = "";
	/**
	 * lerConf_Main always sets this to false.
	 */
	public static boolean lpref_gps_agil;

	public static boolean lhabilitado_para_envio_multimidia;
	/**
	 * Set by defineUserLocale to either pt-BR or en-US and shown on the language line.
	 */
	public static Locale userLocale;

	/**
	 * Both the location/audio/camera request and the later storage request use this code, so both
	 * answers arrive in the same switch case.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1101;
	/**
	 * Every entry must be granted or the activity finishes. The array reference itself also marks
	 * the self-call from checkPermissions.
	 */
	private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA
	};

	/**
	 * Requested only after the four above come back granted; a denial here also closes the
	 * activity through the same result loop.
	 */
	public static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static Act_Main getThis() {
		return myInstancia;
	}

    /**
     * The back press alone never closes the screen, since super is not called; only Yes in the
     * confirmation dialog calls finish.
     */
    @Override
    public void onBackPressed() {
		final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(traduz(R.string.lb_aviso_fechar_siap), getThis());

		if (mydlg.getBtnSim()!=null) {
			mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getThis().finish();
					mydlg.dismiss();
				}
			});
		}
		if (mydlg.getBtnNao()!=null) {
			mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mydlg.dismiss();
				}
			});
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myInstancia = this;
		// With readAgain false, the XML defaults are applied only if they have never been applied
		// before, so stored choices are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferencias, false);

		// The identifier comes first because lerConf_Main reads it back from the preference that
		// defineIdentificador writes. The language is set before the layout so that every traduz
		// call resolves in the chosen locale.
		defineIdentificador();
		inicializaLingua();
		lerConf_Main();
		Util.setActivityAtual(this);
		// The database is opened only for the log purge and closed right after.
		Util_db_siap.abreDB(true);
		Util_db_siap.excluiLog7Dias();
		Util_db_siap.fechaDB();

      	// The list must be loaded before criaLayout, because preencheComboComPesquisas reads it to
      	// fill the spinner.
      	lista_pesquisas = new Obj_Lista_Pesquisas();
      	lista_pesquisas.carrega(true);

		criaLayout();
		tx_Avisos.setText("");
		// More than 50 pending questionnaires shows a red warning. For example, 60 gives the
		// immediate-send message with "60"; onStart may later replace it with the stronger message
		// once the count is above 250.
		int nquest = Util_db_siap.verificaQuestionariosQtd(true, true);
		if (nquest > 50) {
			tx_Avisos.setText(traduz(R.string.lb_aviso_envio_imediato,Integer.toString(nquest)));
			tx_Avisos.setTextColor(getRecursoCor( R.color.vermelho));
		}
      	// Asks to fetch surveys only when the list loaded above is empty.
      	verificaSeChamaQuestionamentoAtualizacaoPesquisas();
		// Both notices can open in the same launch; each is skipped once its "do not show" box has
		// been ticked and saved.
		if (lpref_exibe_aviso_inicial) {
			exibeAvisoInicial();
		}
		if (lpref_exibe_politica_privacidade) {
			exibeAvisoPrivacidade();
		}
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		AppRater.app_launched(this);

		//permissões em tempo de execução.
		checkPermissions();
	}

	protected void checkPermissions() {
		final List<String> missingPermissions = new ArrayList<String>();
		// check all required dynamic permissions
		for (final String permission : REQUIRED_SDK_PERMISSIONS) {
			final int result = this.checkSelfPermission(permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
		// The storage pair is requested only when one of the four permissions above is missing,
		// once their answer is in (onRequestPermissionsResult), under the same request code: a
		// second request while one is pending is cancelled.
		if (!missingPermissions.isEmpty()) {
			// request all missing permissions
			final String[] permissions = missingPermissions
					.toArray(new String[missingPermissions.size()]);
			this.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);

		} else {
			// Fakes an all-granted answer sized to the four permissions, so the result loop passes
			// without a toast or finish.
			final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
			Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
			onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
					grantResults);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults)  {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				// Scans from the last entry, so the toast names the highest-index permission that
				// was denied; finish then closes this activity.
				for (int index = permissions.length - 1; index >= 0; --index) {
					if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
						// exit the app if one permission is not granted
						Toast.makeText(this, "A permissão '" + permissions[index]
								+ "' não foi concedida, saindo do App", Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				}
				// The app's own call, made when the four are already granted, passes this same array:
				// storage is asked only after a real request, and not again after its own answer.
				if (permissions != REQUIRED_SDK_PERMISSIONS && !Arrays.equals(permissions, PERMISSIONS_STORAGE)) {
					ActivityCompat.requestPermissions(this,
							PERMISSIONS_STORAGE,
							REQUEST_CODE_ASK_PERMISSIONS );
				}
				break;
		}
	}

	/**
	 * Prompts only when no survey is loaded. Yes opens survey management, whose OK result reloads
	 * the list.
	 */
	public void verificaSeChamaQuestionamentoAtualizacaoPesquisas() {
		if (lista_pesquisas.isVazia()) {
			final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(traduz(R.string.lb_geral_usuario) + ": " + conf_usuario +
					Html.fromHtml("<br><br>") +
					traduz(true, R.string.lb_aviso_questionario_sem_perg, R.string.lb_aviso_comunicacao_receber_agora), this);

			// Only Yes gets a listener here; it opens survey management with the update extra. Its
			// OK result is handled under ACTIVITY_GERENCIAR_PESQUISA.
			mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getThis(), Act_Gerencia_Questionarios.class);
					i.putExtra("rodar_atualizacao","SIM");
					startActivityForResult(i, Util.ACTIVITY_GERENCIAR_PESQUISA);
					mdlgQuest.dismiss();
				}
			});
		}
	}

	private void exibeAvisoInicial() {
		String lsTexto = "";

		lsTexto  = Html.fromHtml("<br><br>") +
				traduz(true,R.string.lb_aviso_ini_1,R.string.lb_aviso_ini_2, R.string.lb_aviso_ini_3) +
				Html.fromHtml("<br><br>");

		// Builds a dialog with a single check option tagged "N". The OK handler reads only whether
		// a box is checked, not its tag.
		final Obj_Dialogo mydlg = Util.exibeDlgOpcoes_Check(traduz(R.string.lb_dlg_aviso) , lsTexto, new String[]{traduz(R.string.lb_dlg_nao_mostrar)},
				new String[]{"N"}, true, true, "S", getThis());
		mydlg.setCheckFechaaoClicar(false);
		mydlg.setLcheckMostraTextoaoClicar(false);
		mydlg.getBtnOK().setText(traduz(R.string.lb_dlg_entendi));
		// The cancel button is reused as a shortcut to preferences; on return, onActivityResult
		// rebuilds the layout.
		mydlg.getBtnCancela().setText(traduz(R.string.lb_geral_configuracao));
		mydlg.getBtnCancela().setCompoundDrawablesWithIntrinsicBounds(getRecursoFigura(R.drawable.advancedsettings),null,null,null);

		if (mydlg.getBtnOK()!=null) {
			mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any ticked box switches the notice off in memory and stores AVISO_INICIAL,
					// so lerConf_Main keeps it off on later launches.
					for(int i=0; i < mydlg.lstChecks.size(); i++) {
						if (mydlg.lstChecks.get(i).isChecked()) {
							lpref_exibe_aviso_inicial = false;
							getThis().escrevePreferencia("AVISO_INICIAL", lpref_exibe_aviso_inicial);
							break;
						}
					}
					mydlg.dismiss();
				}
			});
		}
		if (mydlg.getBtnCancela()!=null) {
			mydlg.getBtnCancela().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(Act_Main.getThis(),Act_Preferencias.class), Util.ACTIVITY_CONFIGURACAO);
					mydlg.dismiss();
				}
			});
		}
	}

	private void exibeAvisoPrivacidade() {
		String lsTexto = "";

		lsTexto  = Html.fromHtml("<br><br>") +
				traduz(true,R.string.lb_aviso_privacy_1,R.string.lb_aviso_privacy_2) +
				Html.fromHtml("<br><br>");

		final Obj_Dialogo mydlg = Util.exibeDlgOpcoes_Check(traduz(R.string.lb_dlg_aviso_privacidade) , lsTexto, new String[]{traduz(R.string.lb_dlg_nao_mostrar)},
				new String[]{"N"}, true, true, "S", getThis());
		mydlg.setCheckFechaaoClicar(false);
		mydlg.setLcheckMostraTextoaoClicar(false);
		mydlg.getBtnOK().setText(traduz(R.string.lb_dlg_entendi));
		// The cancel button is reused to open the privacy policy URL in a browser; that path does
		// not save the "do not show" choice.
		mydlg.getBtnCancela().setText(traduz(R.string.lb_geral_privacy));
		mydlg.getBtnCancela().setCompoundDrawablesWithIntrinsicBounds(getRecursoFigura(R.drawable.privacy_icon3),null,null,null);

		if (mydlg.getBtnOK()!=null) {
			mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the first notice, stored under AVISO_PRIVACIDADE.
					for(int i=0; i < mydlg.lstChecks.size(); i++) {
						if (mydlg.lstChecks.get(i).isChecked()) {
							lpref_exibe_politica_privacidade = false;
							getThis().escrevePreferencia("AVISO_PRIVACIDADE", lpref_exibe_politica_privacidade);
							break;
						}
					}
					mydlg.dismiss();
				}
			});
		}

		if (mydlg.getBtnCancela()!=null) {
			mydlg.getBtnCancela().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.abreBrowser(getResources().getString(R.string.lb_info_policy_privacy_url),getThis());
					mydlg.dismiss();
				}
			});
		}
	}

	public static String getIdentificador() {
		return identificador;
	}

	public static void setIdentificador(String identificador) {
		Act_Main.identificador = identificador;
	}

	/**
	 * Runs after onCreate and on every return to the screen. It redraws the panel from the list's
	 * current survey and rechecks the pending count.
	 */
	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		Util.setActivityAtual(this);
		pesquisa_exibe(lista_pesquisas.getAtual());

		int nquest = Util_db_siap.verificaQuestionariosQtd(true, true);
		// For example, 300 pending questionnaires puts "300" into the message and replaces any
		// warning set in onCreate.
		if (nquest>NUM_ENTREVISTAS_SEGURANCA) {
			String lsAviso = traduz(R.string.lb_aviso_entrevista_aviso_envio_imediato_250,Integer.toString(nquest));
			tx_Avisos.setText(lsAviso);
			tx_Avisos.setTextColor(getRecursoCor( R.color.vermelho));
		}

		// App indexing view action; onStop ends an identical action before disconnecting the
		// client.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Act_Main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.valtatec.siapdroid/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	/**
	 * Replaces the whole content view and rebinds every field and listener. It runs in onCreate
	 * and again after preferences return, so labels pick up a new language or user.
	 */
	public void criaLayout() {
        setContentView(R.layout.main);

		Obj_Manifest mymanifest = new Obj_Manifest(this);
		String lsCabec = mymanifest.getApp_Nome() + " - " + traduz(R.string.app_descricao_curta) + " v" + mymanifest.getVersao_Nome();
		setTitle(lsCabec);

		spinner = (Spinner) findViewById(R.id.cmbPesquisas);
		// Fills the spinner right after it is found, before the listener below is attached.
		preencheComboComPesquisas();

        AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                View v, int position, long id) {
            	//Muda pesquisa de acordo com o combo.
            	Obj_TextItem selectedItem = (Obj_TextItem) spinner.getItemAtPosition(position);
            	// The item value is passed to pesquisa_Mudou, which looks it up as a survey code.
            	pesquisa_Mudou(selectedItem.getItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

    	spinner.setOnItemSelectedListener(itemListener);
		btnPesquisaAltera = (Button) findViewById(R.id.btnPesquisaAltera);
		// The change button only opens the spinner's dropdown.
		btnPesquisaAltera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinner.performClick();
			}
		});

		tx_Pequisa_questionarios = (TextView)findViewById(R.id.tx_pesquisa_questionarios);
		layPesquisa= (LinearLayout) findViewById(R.id.layPesquisa);
		tx_Pequisa_estado= (TextView)findViewById(R.id.tx_pesquisa_estado);
		tx_Pequisa_objetivo= (TextView)findViewById(R.id.tx_pesquisa_objetivo);
		tx_Pequisa_Localidade= (TextView)findViewById(R.id.tx_pesquisa_localidade);
		tx_Numero_Serie= (TextView)findViewById(R.id.tx_numero_serie);
		// Shows the identifier, which onCreate derives before this runs.
		tx_Numero_Serie.setText(traduz(R.string.lb_numero_serie) + ": " + identificador);

		tx_Data= (TextView)findViewById(R.id.tx_data);
		tx_Data.setText(traduz(R.string.lb_data_atual) + " " +	Util.getDataHora());

		tx_Lingua = (TextView)findViewById(R.id.tx_lingua);
		// userLocale is set by defineUserLocale before the first layout, so this line is filled on
		// normal creation.
		if (userLocale!=null) {
			tx_Lingua.setText("Language/Idioma: " + traduz(R.string.lb_idioma) + " (" + userLocale.getLanguage()+")");
		}
		// Tapping the language or user line opens preferences, whose return reloads settings and
		// rebuilds this layout.
		tx_Lingua.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(getThis(),Act_Preferencias.class), Util.ACTIVITY_CONFIGURACAO);
			}
		});

		tx_Usuario = (TextView)findViewById(R.id.tx_usuario);
		tx_Usuario.setText(traduz(R.string.lb_geral_usuario) + ": " + conf_usuario);
		tx_Usuario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(getThis(),Act_Preferencias.class), Util.ACTIVITY_CONFIGURACAO);
			}
		});

		tx_Versao = (TextView)findViewById(R.id.tx_versao);
		tx_Versao.setText("Versão/Version Siap: " + mymanifest.getVersao_Nome());

		tx_Avisos= (TextView)findViewById(R.id.tx_avisoMain);
		tx_Avisos.setText("");

		btnIniciaPesq = (Button) findViewById(R.id.btnIniciaPesq);
		// Checks run in order: a survey is selected, then it is within its validity window (or the
		// user overrides that), then verificaSeVaiIniciarEntrevista handles questions and
		// locality.
		btnIniciaPesq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myEntrevista==null) {
					Util.exibeMsg(traduz(R.string.lb_pesquisa_selecione), Toast.LENGTH_SHORT);
					return;
				}
				if (verificaSePesquisaEstaVigente() == false) {
					return;
				}
				verificaSeVaiIniciarEntrevista();
			}
		});

		Button btnEnviaQuest = (Button) findViewById(R.id.btnEnviaQuest);
		btnEnviaQuest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows an info dialog first; its OK opens interview management with the send
				// extra. That result reloads the list without resetting myEntrevista.
				final Obj_Dialogo mdlgQuest = Util.exibeDlgInfo(traduz(R.string.lb_geral_usuario) + ": " + conf_usuario +
						Html.fromHtml("<br><br>") +
						traduz(R.string.lb_aviso_comunicacao_trafego), true, getThis());

				mdlgQuest.getBtnOK().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getThis(), Act_Gerencia_Entrevistas.class);
						i.putExtra("rodar_envio","SIM");
						startActivityForResult(i, Util.ACTIVITY_GERENCIAR_QUESTIONARIOS);
						mdlgQuest.dismiss();
					}
				});
			}
		});

		layoutLocalidade = (LinearLayout) findViewById(R.id.layoutLocalidade);
		layoutLocalidade.setClickable(true);

		// The locality text and the locality row both open the dialog without starting an
		// interview.
		tx_Pequisa_Localidade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chamaDlgLocalidade(false);
			}
		});

		layoutLocalidade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chamaDlgLocalidade(false);
			}
		});

		btnAlteraLocal = (Button) findViewById(R.id.btnAlteraLocal);
		// Unlike the row, this button stays enabled and tells the user when the survey has no
		// localities.
		btnAlteraLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myEntrevista == null) { return; }

				if (myEntrevista.getLocalidades().getQtd_Localidades() >0) {
					chamaDlgLocalidade(false);
				} else {
					Util.exibeDlgInfo(traduz(R.string.lb_dlg_aviso), traduz(R.string.lb_local_msg1), true, getThis());
				}
			}
		});
		// Disabled until pesquisa_Mudou finds a survey with localities, so taps on the row do
		// nothing before that.
		layoutLocalidade.setEnabled(false);
		tx_Pequisa_Localidade.setEnabled(false);
	}

	/**
	 * lIniciaPesq is true only when called from verificaSeVaiIniciarEntrevista, in which case a
	 * successful choice goes straight on to iniciaEntrevista.
	 */
	public void chamaDlgLocalidade(final boolean lIniciaPesq) {
		if (myEntrevista == null) { return; }

		//Se a pesquisa está em_andamento bloqueia mudanca de localidade.
		if (myEntrevista.getPesq_Atual().getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO") && myEntrevista.getPesq_Atual().getQtd_cotas()>0) {
			String lsAviso = traduz(true, R.string.lb_aviso_altera_local_1, R.string.lb_aviso_altera_local_2);
			Util.exibeDlgInfo(traduz(R.string.lb_dlg_aviso),lsAviso, true, getThis());
			return;
		}

		// The current locality code is passed so the dialog can mark it.
		String cSelecione = myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod();
		final Obj_Dialogo mydlg = Util.exibeDlgOpcoes_Check(traduz(R.string.lb_local_selecione),
				traduz(R.string.lb_geral_atual) + ": " + myEntrevista.getPesq_Atual().getQuest_atual_localidade_desc(),
				myEntrevista.getLocalidades().getListaDescricoes(), myEntrevista.getLocalidades().getListaCodigos(),
				true, true, cSelecione, getThis());

		mydlg.setLcheckMostraTextoaoClicar(true);
		// OK leaves this flag true, and only Cancel sets it false. Any other dismissal, such as
		// back or an outside tap, therefore also applies the selection.
		mydlg.lDimissis_executa = true;
		mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydlg.dismiss();
			}
		});

		mydlg.getBtnCancela().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydlg.lDimissis_executa = false;
				mydlg.dismiss();
			}
		});

		mydlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mydlg.lDimissis_executa == false) { return; }

				boolean lEncontrouLoca = false;
				CheckBox oChecado;
				// The first checked box wins: its tag supplies the locality code and its text the
				// description.
				for(int i=0; i < mydlg.lstChecks.size(); i++) {
					oChecado = mydlg.lstChecks.get(i);
					if (oChecado.isChecked()) {
						lEncontrouLoca = true;
						myEntrevista.getPesq_Atual().setQuest_atual_localidade_cod(oChecado.getTag().toString());
						myEntrevista.getPesq_Atual().setQuest_atual_localidade_desc(oChecado.getText().toString());
						// Reloads quotas and tallies for the new locality. The second argument is
						// whether the survey has quotas, e.g. 0 quotas gives false.
						myEntrevista.getPerguntas().carregaCotas(myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod(),
								myEntrevista.getPesq_Atual().getQtd_cotas()>0);
						myEntrevista.getPerguntas().carregaApuracao(myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod(),
								myEntrevista.getPesq_Atual().getQtd_cotas() > 0);

						pesquisa_exibe(myEntrevista.getPesq_Atual());
						if (lIniciaPesq) {
							iniciaEntrevista();
						}
						break;
					}
				}
				// With no box checked, a warning is shown and no interview starts, even when
				// lIniciaPesq is true.
				if (lEncontrouLoca==false) {
					String lsMsg = traduz(true, R.string.lb_local_msg2);
					Util.exibeDlgInfo(traduz(R.string.lb_dlg_aviso), lsMsg, true, getThis());
				}
			}
		});
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so labels follow the current language; "s" is
		// appended to pluralise two of them.
		menu.clear();
		menu.add(0, QUESTIONARIOS, 0, traduz(R.string.lb_siap_questionario) + "s").setIcon(R.drawable.editpaste);
		menu.add(0, ENTREVISTAS, 0, traduz(R.string.lb_siap_entrevista) + "s").setIcon(R.drawable.escrita);
		menu.add(0, CONFIGURACAO, 0, traduz(R.string.lb_geral_configuracao)).setIcon(R.drawable.advancedsettings);
		menu.add(0, INFO, 0, traduz(R.string.lb_dlg_informacao)).setIcon(R.drawable.information);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each item opens a screen whose request code is handled in onActivityResult; unknown ids
		// are still reported as handled.
		switch (item.getItemId()) {
		case INFO:
			startActivityForResult(new Intent(this, Act_Info.class),Util.ACTIVITY_TELA_INFO);
			break;
		case CONFIGURACAO:
			startActivityForResult(new Intent(getThis(),Act_Preferencias.class), Util.ACTIVITY_CONFIGURACAO);
			break;
		case QUESTIONARIOS:
			startActivityForResult(new Intent(this, Act_Gerencia_Questionarios.class),Util.ACTIVITY_GERENCIAR_PESQUISA);
			break;
		case ENTREVISTAS:
			startActivityForResult(new Intent(this, Act_Gerencia_Entrevistas.class),Util.ACTIVITY_GERENCIAR_QUESTIONARIOS);
			break;
		}
		return true;
	}

	/**
	 * Preference screens, also those opened from the notice, language or user views, come back
	 * here. Their result runs regardless of resultCode and rebuilds the layout to pick up a new
	 * language or user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After survey management succeeds, the list is reloaded and myEntrevista is cleared.
		// pesquisa_Mudou("") keeps the remembered code, so the spinner refill can restore the
		// previous position.
		if (requestCode==Util.ACTIVITY_GERENCIAR_PESQUISA) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode==RESULT_OK) {
				lista_pesquisas.carrega(true);
				pesquisa_Mudou("");
				preencheComboComPesquisas();
			}
		}
		if (requestCode==Util.ACTIVITY_TELA_INFO) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode==RESULT_OK) {
				lista_pesquisas.carrega(true);
				pesquisa_Mudou("");
				preencheComboComPesquisas();
			}
		}
		// After interview management, only the list and spinner are refreshed; the current
		// myEntrevista is kept.
		if (requestCode==Util.ACTIVITY_GERENCIAR_QUESTIONARIOS) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode==RESULT_OK) {
				lista_pesquisas.carrega(true);
				preencheComboComPesquisas();
			}
		}
		if (requestCode==Util.ACTIVITY_CONFIGURACAO) {
			super.onActivityResult(requestCode, resultCode, data);
			lerConf_Main();
			lista_pesquisas.carrega(true);
			pesquisa_Mudou("");
			preencheComboComPesquisas();
			// criaLayout replaces the views and fills its new spinner itself; the refill above
			// acts on the outgoing spinner.
			criaLayout();
			verificaSeChamaQuestionamentoAtualizacaoPesquisas();
		}
	}

	public void pesquisa_Mudou(String pesquisaSelecionada) {
		// An empty code still resets the screen below, but it does not erase the remembered
		// choice.
		if (pesquisaSelecionada.equalsIgnoreCase("") == false) {
			cUltimaPesquisaSelecionadaNoCombo = pesquisaSelecionada;
		}

		Obj_Pesquisa pesquisaAtual = lista_pesquisas.getPesqCodigo(pesquisaSelecionada);
		// Cleared before the lookup result is checked, so an unknown code leaves no interview and
		// the locality row disabled.
		myEntrevista = null;
		layoutLocalidade.setEnabled(false);
		tx_Pequisa_Localidade.setEnabled(false);

		if (pesquisaAtual != null) {
			// A new interview object is built on each selection, discarding the in-memory state of
			// the previous one.
			myEntrevista = new Obj_Entrevista(pesquisaAtual);
			// An in-progress questionnaire has its saved answers reloaded by its number, so
			// starting again resumes it.
			if (pesquisaAtual.getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO")) {
				myEntrevista.getPerguntas().carregaMovimentoEmAndamento(pesquisaAtual.getQuest_atual_numero());
			}

			layoutLocalidade.setEnabled(myEntrevista.getLocalidades().getQtd_Localidades() > 0);
			tx_Pequisa_Localidade.setEnabled(layoutLocalidade.isEnabled());
			// Warns at once if the survey has no questions; the start button checks again later.
			verificaSePesquisaTemPerguntas();
		}

		// A null survey shows a zero count and an empty objective.
		pesquisa_exibe(pesquisaAtual);
	}

	/**
	 * Also re-entered from Yes in the validity dialog, after the out-of-window override has been
	 * set.
	 */
	public void verificaSeVaiIniciarEntrevista() {
		//Para pesquisas sem perguntas.
		if (verificaSePesquisaTemPerguntas() == false) {
			return;
		}

		//Sem localidades ou entrevista em andamento: inicia direto.
		if (myEntrevista.getLocalidades().isVazia()) {
			iniciaEntrevista();
			return;
		}
		if (myEntrevista.getPesq_Atual().getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO")) {
			iniciaEntrevista();
			return;
		}

		// With automatic locality on, the dialog opens and starts the interview after a choice;
		// otherwise the stored locality is used.
		if (lpref_localidade_auto) {
			chamaDlgLocalidade(true);
		} else {
			iniciaEntrevista();
		}
	}

	public void iniciaEntrevista() {
		// Prepared before the screen opens, since the interview screen works on the static
		// myEntrevista.
		myEntrevista.inicia();
		Intent i = new Intent(this, Act_Entrevista.class);
		startActivityForResult(i, INFO);
	}

	public void pesquisa_exibe(Obj_Pesquisa pesquisaAtual) {
		String lsComplemento1 = "";

		// In the null case the state line keeps its previous text.
		if (pesquisaAtual == null) {
			tx_Pequisa_questionarios.setText(traduz(R.string.lb_pesquisa_questionarios)+": 0");
			tx_Pequisa_objetivo.setText(traduz(R.string.lb_pesquisa_objetivo)+":");
			tx_Pequisa_Localidade.setText(traduz(R.string.lb_local_msg1)+".")			;
			return;
		}

		// The "finished" suffix is the default; only status EM_ANDAMENTO switches to "in
		// progress".
		lsComplemento1 = " (" + traduz(R.string.lb_entrevista_finalizada) + ")";
		if (pesquisaAtual.getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO")) {
			lsComplemento1 = " (" + traduz(R.string.lb_entrevista_andamento) + ")";
		}

		tx_Pequisa_estado.setText(traduz(R.string.lb_pesquisa_estado)+" (" + getEstado_Descricao(pesquisaAtual)+")");
		// State "200" is the test state and is shown in red; every other state is shown in white.
		if (pesquisaAtual.getEstado().equalsIgnoreCase("200")) {
			tx_Pequisa_estado.setTextColor(getRecursoCor( R.color.vermelho));                         //teste;
		} else {
			tx_Pequisa_estado.setTextColor(getRecursoCor( R.color.branco));
		}

		tx_Pequisa_estado.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		layPesquisa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinner.performClick();
			}
		});

		// The locality text depends on the enabled state that pesquisa_Mudou set for the last
		// selection.
		if (layoutLocalidade.isEnabled()) {
			if (pesquisaAtual.getQuest_atual_localidade_desc().equalsIgnoreCase("") ==false) {
				tx_Pequisa_Localidade.setText(pesquisaAtual.getQuest_atual_localidade_desc());
			} else {
				tx_Pequisa_Localidade.setText(traduz(R.string.lb_siap_localidade));
			}
		} else {
			tx_Pequisa_Localidade.setText(traduz(R.string.lb_local_msg1));
		}

		// For example, questionnaire number 12 with status EM_ANDAMENTO puts "12" into the
		// last-interview text, followed by the in-progress suffix.
		String lsMsgUltEntrevista=traduz(R.string.lb_pesquisa_ultima_entrevista, Integer.toString(pesquisaAtual.getQuest_atual_numero()));
		tx_Pequisa_questionarios.setText( lsMsgUltEntrevista + " "+ lsComplemento1);
		tx_Pequisa_objetivo.setText(traduz(R.string.lb_pesquisa_objetivo)+": "+ pesquisaAtual.getObjetivo());
	}

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public void preencheComboComPesquisas() {
		Obj_TextItem[] vetPesquisas;
		// The default is the last index. An empty list gives -1, which is passed on to both the
		// list and the spinner.
		int nPosPesqAtual = lista_pesquisas.getQtd_Pesquisas()-1;  //posição padrão: última pesquisa da lista.

		vetPesquisas = new Obj_TextItem[lista_pesquisas.getQtd_Pesquisas()];
		// Reset to -1 so the getProxima calls walk the list from its first survey.
		lista_pesquisas.setIndexAtual(-1);
		for(int i = 0; i < lista_pesquisas.getQtd_Pesquisas(); i++) {
			Obj_Pesquisa pesquisaAtual = lista_pesquisas.getProxima();
			if (pesquisaAtual.getEstado().equalsIgnoreCase("0")) {
				continue;
			}

			String lsTexto = pesquisaAtual.getDescricao();
			// Test surveys get their state label appended, e.g. "Survey (test label)", so they
			// stand out in the dropdown.
			if (pesquisaAtual.getEstado().equalsIgnoreCase("200")) {
				lsTexto+= " (" + getEstado_Descricao(pesquisaAtual) + ")";
			}
			vetPesquisas[i] = new Obj_TextItem(lsTexto,pesquisaAtual.getCodigo());
			// The remembered code overrides the default. With three surveys and the second
			// remembered, position 1 is used instead of 2.
			if (cUltimaPesquisaSelecionadaNoCombo.equalsIgnoreCase("") ==false) {
				if (pesquisaAtual.getCodigo().equalsIgnoreCase(cUltimaPesquisaSelecionadaNoCombo) ) {
					nPosPesqAtual = i;
				}
			}
		}
		// Keeps the list's current survey in step with the spinner position, which onStart reads
		// through getAtual.
		lista_pesquisas.setIndexAtual(nPosPesqAtual);

		ArrayAdapter dataAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, vetPesquisas);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setBackgroundColor(getRecursoCor( R.color.cinza_escuro1));
		spinner.setSelection(nPosPesqAtual);
	}

	/**
	 * The text passes through String.format with no arguments, so "%%" becomes "%". A resource
	 * with a placeholder must use the params overload, or format throws.
	 */
	public static final String traduz(int pRTexto) {
		Resources myResources = getThis().getResources();
		if (myResources==null) { return "";	}
		String lsRetorno = String.format(myResources.getString(pRTexto));
		if (lsRetorno ==null) { lsRetorno=""; }
		return lsRetorno;
	}

	public static final String traduz(int pRTexto,String... params) {
		Resources myResources = getThis().getResources();
		if (myResources==null) { return "";	}
		// Fills the placeholders in order, e.g. a "%1$s" pattern with "60" gives the text with 60.
		String lsRetorno = String.format(myResources.getString(pRTexto), params);
		return lsRetorno;
	}

	public static final String traduz(int... listaEntrada ) {
		// Joins the texts with a single space.
		return traduz(false,listaEntrada);
	}

	public static final String traduz(boolean comLinhas,int... listaEntrada)  {
		Resources myResources = getThis().getResources();
		if (myResources==null) { return ""; }

		String lsTextoFinal = "";
		String lsSepara;

		if (comLinhas) {
			// The converted HTML gives blank-line breaks between pieces. For example, traduz(true,
			// a, b) yields text a, two line breaks, then text b; each piece is formatted with no
			// arguments.
			lsSepara = "" + Html.fromHtml("<br><br>");
		} else {
			lsSepara = " ";
		}
		for(int i = 0; i < listaEntrada.length; i++) {
			if (i> 0) { lsTextoFinal += lsSepara; 	}
			lsTextoFinal += String.format(myResources.getString(listaEntrada[i]));
		}
		return lsTextoFinal;
	}

	/**
	 * Both resource helpers resolve through the current instance, so they follow the locale set in
	 * defineUserLocale.
	 */
	public static final Drawable getRecursoFigura(int pRFigura ) {
		return getThis().getResources().getDrawable(pRFigura);
	}

	public static final int getRecursoCor(int pRCor ) {
		return getThis().getResources().getColor(pRCor);
	}

	/**
	 * Copies stored preferences into the static fields read across the app. The notice flags
	 * default to true, so the notices show until opted out.
	 */
	public void lerConf_Main() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			Act_Main.lpref_Prox_Perg_auto = settings.getBoolean("PROX_PERG_AUTO", false);
			Act_Main.lpref_localidade_auto = settings.getBoolean("LOCALIDADE_AUTO", false);
			Act_Main.lpref_gps_agil = false;
			Act_Main.lpref_ja_ativou = settings.getBoolean("DISPOSITIVO_ATIVO",false);
			Act_Main.lpref_exibe_aviso_inicial = settings.getBoolean("AVISO_INICIAL",true);
			Act_Main.lpref_exibe_politica_privacidade = settings.getBoolean("AVISO_PRIVACIDADE",true);

			Act_Main.conf_usuario = settings.getString("USUARIO", "").trim();
			// Fixed values overwrite these two fields whatever is stored.
			Act_Main.conf_forma_envio = 99;
			identificador = settings.getString("IDENTIFICADOR", "");

		} catch (Exception e) { }
	}

    public String lerPreferencia(String pchave) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns "" when the key is missing, which inicializaLingua treats as "no language chosen
		// yet".
		return settings.getString(pchave,"");
    }

    public void escrevePreferencia(String pchave,String valor) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(pchave,valor);
		// commit writes synchronously, so a following read sees the value.
		editor.commit();
    }

    public void escrevePreferencia(String pchave,boolean valor) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(pchave,valor);
        editor.commit();
    }

	/**
	 * Returns false after showing an info dialog naming the survey; callers stop on false.
	 */
	private boolean verificaSePesquisaTemPerguntas() {
		if (myEntrevista.getPerguntas().isVazia() == false) { return true; }
		String lsMsg1= traduz(R.string.lb_aviso_sem_perguntas_1,myEntrevista.getPesq_Atual().getDescricao());
		String lsMsg2= traduz(R.string.lb_aviso_sem_perguntas_2);
		Util.exibeDlgInfo(lsMsg1+ Html.fromHtml("<br><br>")+lsMsg2,true, this);
		return false;
	}

	/**
	 * Returns false whenever a dialog is shown; Yes sets the override on the current survey object
	 * and reruns verificaSeVaiIniciarEntrevista.
	 */
	private boolean verificaSePesquisaEstaVigente() {
		if (myEntrevista.getPesq_Atual().isPermite_fora_vigencia()) { return true; }

		String lsMsgFinal ="";
		Date lAgora = new Date();
		Date lInicial = myEntrevista.getPesq_Atual().getDt_vigencia_inicio();

		if (lAgora.before(lInicial) ) {
			lsMsgFinal = traduz(R.string.lb_aviso_vigencia_1, Util.formataDataTraduzida(lInicial));
		}
		Date lFinal = myEntrevista.getPesq_Atual().getDt_vigiencia_fim();
		// If both checks match, the after-end message replaces the before-start one.
		if (lAgora.after(lFinal) ) {
			lsMsgFinal = traduz(R.string.lb_aviso_vigencia_2, Util.formataDataTraduzida(lFinal));
		}
		if (lsMsgFinal.equalsIgnoreCase("") ==false) {
			final Obj_Dialogo mdlgQuest = Util.exibeDlgQuestiona(lsMsgFinal + Html.fromHtml("<br><br>") +
					traduz(R.string.lb_aviso_vigencia_3),this);

			mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myEntrevista.getPesq_Atual().setPermite_fora_vigencia(true);
					verificaSeVaiIniciarEntrevista();
					mdlgQuest.dismiss();
				}
			});
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Needs myEntrevista to be non-null. It does nothing unless the current questionnaire is
	 * EM_ANDAMENTO.
	 */
	public static void excluiQuestionarioAtual() {
		// Captured before the decrement, so the toast names the discarded questionnaire; e.g. 13
		// is discarded and the survey is saved with 12.
		String lsQuestionarioAtual = Integer.toString(myEntrevista.getPesq_Atual().getQuest_atual_numero());

		//Se a pesquisa não está em_andamento não há nada a fazer.
		if (myEntrevista.getPesq_Atual().getQuest_atual_status().equalsIgnoreCase("EM_ANDAMENTO") == false) {
			return;
		}	
	
		//Exclui questionario atual e retorna status para Finalizado anterior.
		Util_db_siap.excluiMov_Questionario(myEntrevista.getPesq_Atual().getQuest_atual_codigo(), true);
		int nQuestNovo = myEntrevista.getPesq_Atual().getQuest_atual_numero() - 1;  //Decrementa o total de questionarios realizados.
		// Saves the decremented number with status FINALIZADA. Memory is updated only when exactly
		// one row is reported; otherwise an error toast is shown.
		Long result = Util_db_siap.salvaPesquisa(myEntrevista.getPesq_Atual().getCodigo(),nQuestNovo, nQuestNovo,"", "FINALIZADA");
		if (result!=1) {
			Util.exibeMsg("Error trying to update questionnaire status !",Toast.LENGTH_SHORT);
		} else {
			myEntrevista.getPesq_Atual().setDadosAtual(nQuestNovo, "", "FINALIZADA", "");
		}
		
		// The discarded-interview toast is suppressed in clipboard presentation mode.
		if (myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
			Util.exibeMsg(traduz(R.string.lb_siap_entrevista) + ": " + lsQuestionarioAtual +
					traduz(R.string.lb_aviso_entrevista_foi_desprezada), Toast.LENGTH_SHORT);
		}
		return;
	}

    public static Obj_Lista_Pesquisas getLista_pesquisas() {
    	return lista_pesquisas;
    }

	public File retornaPathTemporarioCompleto(String pArquivoNome) {
		File mydir = Util.retornaDiretorioTemporario(getThis());
		// Joins the temporary directory and the name with "/", e.g. name "a.jpg" gives that
		// directory followed by "/a.jpg".
		File diretorioCompleto = new File(mydir + "/" + pArquivoNome);
		return diretorioCompleto;
	}

	/**
	 * "0" and "300" both map to the published label, "200" to the test label, and any other state
	 * to "".
	 */
	public String getEstado_Descricao(Obj_Pesquisa pPesq) {
		String lsRetorno = "";
		if (pPesq.getEstado().equalsIgnoreCase("0")) {
			lsRetorno = traduz(R.string.lb_questionario_publicado);
		}
		if (pPesq.getEstado().equalsIgnoreCase("200")) {
			lsRetorno = traduz(R.string.lb_questionario_teste);
		}
		if (pPesq.getEstado().equalsIgnoreCase("300")) {
			lsRetorno = traduz(R.string.lb_questionario_publicado);
		}
		return lsRetorno;
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Act_Main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.valtatec.siapdroid/http/host/path")
		);
		// Ends the view action started in onStart before the client disconnects.
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	public void inicializaLingua() {
		String lsLingua = lerPreferencia("LINGUA");
		try {
			// When nothing is stored, the device's language is saved, e.g. "es". defineUserLocale
			// then maps every value other than "pt" to English, so "es" gives en-US.
			if (lsLingua.equals("")) {
				userLocale = getResources().getConfiguration().locale;
				lsLingua = userLocale.getLanguage();
				escrevePreferencia("LINGUA",lsLingua);
			}
		} catch (Exception e) {
			// If reading the device locale fails, Portuguese is used without being stored.
			lsLingua = "pt";
		}
		defineUserLocale(lsLingua);
	}

	public void defineIdentificador() {
		// Runs only when the static is empty, which on a new process is always the case before
		// lerConf_Main.
		if (identificador==null || identificador.equalsIgnoreCase("")) {
			Obj_InfoSystem osInfo = new Obj_InfoSystem(this);
			// Prefers "T" plus the phone id, then "A" plus the Android id, then "R" plus 10 random
			// characters. The text "null" counts as missing, like null or "".
			if (osInfo.getTelefone_id() != null && osInfo.getTelefone_id().equalsIgnoreCase("") == false && osInfo.getTelefone_id().equalsIgnoreCase("null") == false) {
				identificador = "T" + osInfo.getTelefone_id();
			} else {
				if (osInfo.getAndroid_id() != null && osInfo.getAndroid_id().equalsIgnoreCase("") == false && osInfo.getAndroid_id().equalsIgnoreCase("null") == false) {
					identificador = "A" + osInfo.getAndroid_id();
				} else {
					identificador = "R" + Util.randomString(10);
				}
			}
			getThis().escrevePreferencia("IDENTIFICADOR", identificador);
		}
	}

	public void defineUserLocale(String lsIdioma) {
		if (lsIdioma.equals("pt")){
		  	// Locale normalises the country to uppercase, giving pt-BR; any other language code
		  	// falls back to en-US.
		  	userLocale = new Locale("pt","br");
		} else {
			userLocale = new Locale("en","us");
		}

		// Trocando idioma conforme seleção do usuário
		Configuration config = getResources().getConfiguration();
		// Updates the shared Resources configuration, so every later getString and traduz call
		// returns text in this locale.
		config.locale = userLocale;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getResources().updateConfiguration(config, dm);
	}
}
