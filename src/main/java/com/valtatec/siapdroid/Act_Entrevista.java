/*
 * Runs one interview of the current survey on screen. Question navigation goes through the shared
 * Act_Main.myEntrevista object, and a single dynamic layout is rebuilt for each question. Each
 * navigation step calls processa with a direction and hands the returned action code to
 * quest_Processa, which either redraws the current question or starts the finishing flow. In
 * clipboard mode (MODO_PRANCHETA) a bottom bar holds previous/next buttons, a recording icon and a
 * duration label; in other modes the screen is full screen and an idle countdown restarts or
 * discards the interview. Audio recording, camera, video, barcode, GPS and date-picker results are
 * all written back onto the current question, and much of the state is static, so static methods
 * reach the activity through getThis(), which is set in onCreate.
 */
package com.valtatec.siapdroid;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.siapdroid_obj.Obj_Audio;
import com.valtatec.siapdroid_obj.Obj_Entrevista;
import com.valtatec.siapdroid_obj.Obj_Imagem;
import com.valtatec.siapdroid_obj.Obj_Pergunta;
import com.valtatec.siapdroid_obj.Obj_Pergunta_View;
import com.valtatec.siapdroid_obj.Obj_Pesquisa;
import com.valtatec.siapdroid_obj.Obj_Resposta_View;
import com.valtatec.siapdroid_obj.Obj_Video;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Obj_Touch;
import com.valtatec.siapdroid_obj_util.Util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Act_Entrevista extends Activity {
    /**
     * Permission request codes compared in onRequestPermissionsResult. They must stay distinct so
     * an audio grant is not taken for a GPS grant.
     */
    public static final int RECORD_AUDIO = 0;
    public static final int GET_GPS = 100;

    /**
     * Extra keys under which the GPS screen's result intent carries the coordinates read in
     * onActivityResult.
     */
    public final static String LATITUDE = "lat";
    public final static String LONGITUDE = "lng";

    LinearLayout lay = null;
    Spinner spinner = null;
    Button btnIniciaPesq = null;

    TextView tx_Pequisa_questionarios = null;
    TextView tx_Pequisa_objetivo = null;
    TextView tx_Data = null;
    public Obj_Touch obj_touch = null;
    public Obj_Imagem objImagem = null;
    public Obj_Video objVideo = null;
    // No Timer do App, tem uma variavel para Controle do Audio
    public static Obj_Audio objAudio = null;
    public TextView tx_TempoEntrevista = null;
    /**
     * Idle countdown in milliseconds for non-clipboard mode. taskEntrevista takes 1000 off it on
     * each tick, and reaching zero triggers the idle branch.
     */
    private static int nEntrevistaTempoRestante = 0;
    /**
     * Elapsed interview time in milliseconds. iniciaTimerQuestionarioComum counts it up and shows
     * it as h:mm:ss.
     */
    private static int nEntrevistaTempoAtual = 0;
    private static int nAudioTempoRestante = 0;                            // Controla o tempo para interromper automaticamente o Audio
    /**
     * One Timer runs both the interview task and the audio task. It is created lazily by the start
     * methods and cancelled only in destroyTimer.
     */
    private static Timer mtime = null;
    private static TimerTask taskEntrevista = null;
    private static TimerTask taskAudio = null;
    /**
     * Set at the start of onCreate. Every static method reaches the activity through getThis() and
     * so depends on this value.
     */
    private static Act_Entrevista myInstancia = null;
    /**
     * Holds only the current question's view. quest_atualizaViews empties and refills it on every
     * redraw.
     */
    static LinearLayout layDinamico = null;
    static Button btnPrior = null;
    static Button btnNext = null;
    static LinearLayout laybtns = null;
    /**
     * Created only by crialayBotoes, that is, in clipboard mode. gerenciaIconeGravacaodeAudio
     * therefore returns early when it is null.
     */
    private static ImageView imgGravacaoAudio = null;

    private LocationManager locationMgr = null;
    private GpsStatus gpsStatus = null;

    private LocationListener locationListener;
    GPSTracker gps;

    /**
     * Last location obtained by requestLocation or iniciaGPSNovo. It is static, so pegaCoordenadas
     * and temCoordenadas read the same value from anywhere in the process.
     */
    private static Location coordenadas = null;

    // Variaveis Globais
    public static DisplayMetrics myScreen;
    public String cDispositivoSelecionado = "";

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before criaLayoutdoQuestionario and quest_ProcessaAtual, because both reach
        // this activity through getThis().
        myInstancia = this;

        Util.setActivityAtual(this);                // Registra qual atividade atual e protege de chamadas onStart ou resumes assincronas
        Act_Main.getThis().inicializaLingua();

        // requestWindowFeature has to be called before setContentView, so the full-screen setup
        // comes before the layout is attached.
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Builds lay, and in clipboard mode the button bar, so it exists before setContentView and
        // before the first question is drawn into layDinamico.
        criaLayoutdoQuestionario();
        setContentView(lay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            // Low-profile mode dims the system bars on top of the full-screen flags set above.
            lay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        // The title shows the survey description followed by the current questionnaire number,
        // passed in as a string argument to the translated template.
        setTitle(Act_Main.myEntrevista.getPesq_Atual().getDescricao() + " (" + Act_Main.traduz(R.string.app_telas_titulo_3, new String[]{Integer.toString(Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_numero())}) + ")"); // Num/Letra/Codigo da Pesquisa

        //Inicializa a Pesquisa e sera processada
        quest_ProcessaAtual();

        // Created only after the first question has been processed, so quest_ProcessaAtual cannot
        // rely on obj_touch being set.
        obj_touch = new Obj_Touch();

        //Verifica se tem Pergunta GPS, entao Seta o GPSTracker
        if (Act_Main.myEntrevista.getPesq_Atual().isTem_perguntaGPS()) {
            Log.e("MINHA_TAG", "Passou pelo oncreate e tem pergunta GPS");
            // The permission request is asynchronous and iniciaGPS2 still runs right away. If the
            // user grants it, onRequestPermissionsResult calls iniciaGPS2 a second time.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,}, GET_GPS);
            }
            getThis().iniciaGPS2();
        }

        //Verifica se gravara audio, seta objAudio
        if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
            // Without the permission, recording starts once it is granted (onRequestPermissionsResult).
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
            } else {
                inicializaGravacaodeAudio();
            }
        }

        // A null savedInstanceState means a fresh start, so the test-mode notice is not shown
        // again when the activity is recreated, for example on rotation.
        if (savedInstanceState == null && Act_Main.myEntrevista.getPesq_Atual().getEstado().equalsIgnoreCase("200")) { // Neutro
            avisoModoTeste(false);
        }

        // Timer que conta o tempo da entrevista, caso habilitado.
        if (Act_Main.myEntrevista.getPesq_Atual().isTempo_entrevista_exibe()) {
            // Counts up from zero into tx_TempoEntrevista. That label exists only when
            // crialayBotoes built it, so in other modes the ticks update nothing visible.
            iniciaTimerQuestionarioComum(-1);
        }
    }

    /**
     * Each call builds a new GPSTracker. When a location is available, it writes latitude and
     * longitude as strings into the current question's view and keeps the Location in coordenadas;
     * otherwise it shows the tracker's settings alert. A current question must exist.
     */
    public void requestLocation() {
        Log.e("LOG_FCA", "passou pelo requestLocation");
        gps = new GPSTracker(getThis());

        // Check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            Act_Main.myEntrevista.getPerguntas().getAtual().setaCoordenadasAtualnoView(Double.toString(latitude), Double.toString(longitude));
            coordenadas = gps.location;
        } else {
            // Can't get location.
            // GPS or Network is not enabled.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert();
        }
    }

    // onStart
    @Override
    public void onStart() {
        super.onStart();
        // Re-registers on every start, so Util again points here after a child activity such as
        // the camera or the GPS screen returns.
        Util.setActivityAtual(this);                // Registra qual atividade atual e protege de chamadas onStart ou resumes assincronas
    }//onStart

    // onBackPressed
    @Override
    public void onBackPressed() {
        // In the neutral test state, back always goes through the abandon dialog of
        // avisoModoTeste, whatever the presentation mode.
        if (Act_Main.myEntrevista.getPesq_Atual().getEstado().equalsIgnoreCase("200")) { // Neutro
            // Ambas as telas tem mesma opcao para sair...
            avisoModoTeste(true);
            return;
        }

        // In clipboard mode, Yes only pauses: it stops audio and closes the screen while keeping
        // the questionnaire. In the other modes, Yes deletes the current questionnaire before
        // closing.
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() == Obj_Pesquisa.MODO_PRANCHETA) {
            final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(R.string.lb_aviso_entrevista_pausar), getThis());
            if (mydlg.getBtnSim() != null) {
                mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The stop is posted to Util.handler, so finish() and dismiss() run first
                        // and the recording stops afterwards.
                        Act_Entrevista.this.handler_pararGravacaoDeAudio();
                        getThis().finish();
                        mydlg.dismiss();
                    }
                });
            }
            if (mydlg.getBtnNao() != null) {
                mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mydlg.dismiss();
                    }
                });
            }
        } else if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(R.string.lb_aviso_entrevista_abandonar), getThis());
            if (mydlg.getBtnSim() != null) {
                mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Deletes before finishing, so an abandoned interview is not kept as a
                        // partial questionnaire.
                        Act_Main.excluiQuestionarioAtual();
                        getThis().finish();

                        mydlg.dismiss();
                    }
                });
            }
            if (mydlg.getBtnNao() != null) {
                mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mydlg.dismiss();
                    }
                });
            }
        }
    }//onBackPressed

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. For a multi-permission GPS request, the first
        // permission in the array decides whether iniciaGPS2 runs.
        boolean concedida = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == RECORD_AUDIO && concedida) inicializaGravacaodeAudio();
        if (requestCode == GET_GPS && concedida) iniciaGPS2();
    }

    /**
     * Each call builds a new Obj_Audio, replacing the previous one. The file name is registered on
     * the interview before recording starts. A recording still running, such as the previous
     * question's, is stopped first. Nothing starts while playback is active.
     */
    public static void inicializaGravacaodeAudio() {
        pararGravacaoDeAudio();
        String nomeArquivo = montaNomeMidia(true, Obj_Audio.AUDIO_EXTENSAO);
        criaObjAudio(nomeArquivo);
        Act_Main.myEntrevista.salvaMovAudioSimultaneo(nomeArquivo);

        if (!objAudio.isGravando()) {
            if (objAudio.isTocando()) {
                Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_6), Toast.LENGTH_SHORT);
            } else {
                objAudio.startGravacao();
            }
        }
    }//inicializaGravacaodeAudio

    // criaObjAudio
    public static void criaObjAudio(String nomeArquivo) {
        // An empty name falls back to a media name without the random suffix, so repeated calls
        // for the same question produce the same name.
        String nomeArq = nomeArquivo.equalsIgnoreCase("") ? montaNomeMidia(false, Obj_Audio.AUDIO_EXTENSAO) : nomeArquivo;
        objAudio = new Obj_Audio(nomeArq, getThis());

        // The preference key depends on whether the whole interview is recorded. The stored value
        // is parsed as an integer, so a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        String cTempoMaxGravacao = Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta() ? "TEMPO_AUDIO_ENTREVISTA" : "TEMPO_AUDIO";
        int nTempoMaximo = Integer.parseInt(Act_Main.getThis().lerPreferencia(cTempoMaxGravacao));
        objAudio.setTempo_max_audio(nTempoMaximo);
    }//criaObjAudio

    /**
     * Hides the icon first and then shows it if any of the three recording scopes is active
     * together with its display flag. The three checks are independent, so any single match leaves
     * the icon visible.
     */
    public static void gerenciaIconeGravacaodeAudio() {
        if (imgGravacaoAudio == null) {
            return;
        }
        imgGravacaoAudio.setVisibility(View.INVISIBLE);

        if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
            if (Act_Main.myEntrevista.getPesq_Atual().verificaSeExibeIconeGravaAudio()) {
                imgGravacaoAudio.setVisibility(View.VISIBLE);
            }
        }

        if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaSorteada()) {
            if (Act_Main.myEntrevista.getPesq_Atual().verificaSeExibeIconeGravaAudio()) {
                imgGravacaoAudio.setVisibility(View.VISIBLE);
            }
        }

        if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaPredefinida()) {
            if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeExibeIconeGravaAudioPerguntaPredefinida()) {
                imgGravacaoAudio.setVisibility(View.VISIBLE);
            }
        }
    }//gerenciaIconeGravacaodeAudio

    /**
     * Returns the instance stored by the most recent onCreate. It is null before any onCreate has
     * run.
     */
    public static Act_Entrevista getThis() {
        return myInstancia;
    }

    // criaLayoutdoQuestionario()
    public void criaLayoutdoQuestionario() {
        // Criacao do Layout...
        layDinamico = new LinearLayout(this);
        layDinamico.setOrientation(LinearLayout.VERTICAL);
        layDinamico.setGravity(Gravity.LEFT); // Justificado a esquerda

        lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lppadrao_livre = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 makes layDinamico take all the height not used by the button bar added below
        // it.
        lppadrao_livre.weight = 1.0f;
        lay.addView(layDinamico, lppadrao_livre);

        // The bar exists only in clipboard mode. In the other modes btnPrior, btnNext, laybtns and
        // imgGravacaoAudio are not created here.
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() == Obj_Pesquisa.MODO_PRANCHETA) {
            crialayBotoes();
            LinearLayout.LayoutParams lplayBtns = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, not density-independent units.
            lplayBtns.setMargins(0, 7, 0, 0);               // Margens Esquerda, superior, direita, inferior
            lay.addView(laybtns, lplayBtns);
        }
    }//criaLayoutdoQuestionario

    // crialayBotoes
    private void crialayBotoes() {
        btnPrior = new Button(this);
        btnPrior.setAllCaps(false);
        btnPrior.setText(R.string.lb_btn_anterior);
        btnPrior.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.player_start_menor), null, null, null);
        btnPrior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For audio-type questions, when the whole interview is not being recorded,
                // verificaAudio must return true or the click is ignored. The same rule guards the
                // next button.
                if (objAudio != null && !Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta() && (Act_Main.myEntrevista.getPerguntas().getAtual().isTipoAudio())) {
                    if (!objAudio.verificaAudio()) return;
                }
                quest_ProcessaAnterior();
            }
        });

        btnNext = new Button(this);
        btnNext.setAllCaps(false);
        btnNext.setText(R.string.lb_btn_proximo);
        btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null, Act_Main.getRecursoFigura(R.drawable.player_end_menor), null);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pergunta de audio: so avanca se o audio foi verificado
                if (objAudio != null && !Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta() && (Act_Main.myEntrevista.getPerguntas().getAtual().isTipoAudio())) {
                    if (!objAudio.verificaAudio()) return;
                }
                quest_ProcessaProximo();
            }
        });

        laybtns = new LinearLayout(this);
        laybtns.setOrientation(LinearLayout.HORIZONTAL);
        laybtns.setGravity(Gravity.BOTTOM);
        // The bar is built from three nested sections: laypr on the left holds btnPrior and the
        // middle column, and laynx fills the rest with btnNext.
        laybtns.setBackgroundColor(Act_Entrevista.this.getResources().getColor(R.color.preto));

        // Linear esquerda: botao anterior, seguido dos controles de audio
        LinearLayout laypr = new LinearLayout(this);
        laypr.setOrientation(LinearLayout.HORIZONTAL);
        laypr.setGravity(Gravity.LEFT);
        laypr.addView(btnPrior);
        LinearLayout.LayoutParams leftBtnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        laybtns.addView(laypr, leftBtnLp);

        // Linear meio: icone de gravacao de audio e texto da duracao (full height)
        LinearLayout laymeio = new LinearLayout(this);
        laymeio.setOrientation(LinearLayout.VERTICAL);
        laymeio.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams centerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        centerLp.setMargins(25, 0, 0, 0);
        // The middle column is nested inside laypr to the right of btnPrior, not added to laybtns
        // directly. It gets a 25 px left margin.
        laypr.addView(laymeio, centerLp);

        imgGravacaoAudio = new ImageView(this);
        imgGravacaoAudio.setScaleType(ImageView.ScaleType.CENTER);
        imgGravacaoAudio.setImageResource(R.drawable.micro10);
        // Starts hidden. gerenciaIconeGravacaodeAudio decides visibility each time a question is
        // drawn.
        imgGravacaoAudio.setVisibility(View.INVISIBLE);
        imgGravacaoAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole-interview check is separate from the if/else below, so a tap can show
                // two messages in turn: the whole-interview one and a per-question one.
                if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
                    Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_gravacao) + " - " + Act_Main.traduz(R.string.lb_geral_questionario_inteiro), Toast.LENGTH_SHORT);
                }
                if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaSorteada()) {
                    Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_gravacao) + " - " + Act_Main.traduz(R.string.lb_geral_pergunta_sorteada), Toast.LENGTH_SHORT);
                } else if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaPredefinida()) {
                    Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_gravacao) + " - " + Act_Main.traduz(R.string.lb_geral_pergunta_predefinida), Toast.LENGTH_SHORT);
                }
            }
        });

        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLp.setMargins(0, 0, 0, 0);
        laymeio.addView(imgGravacaoAudio, imgLp);

        // The duration label exists only when the survey enables showing interview time.
        // iniciaTimerQuestionarioComum writes h:mm:ss into it.
        if (Act_Main.myEntrevista.getPesq_Atual().isTempo_entrevista_exibe()) {
            tx_TempoEntrevista = new TextView(this);
            tx_TempoEntrevista.setText(Act_Main.traduz(R.string.lb_geral_duracao));
            tx_TempoEntrevista.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lptxAudio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lptxAudio.setMargins(0, 0, 0, 0);
            laymeio.addView(tx_TempoEntrevista, lptxAudio);
        }

        // Linear direita: botao proximo (largura restante)
        LinearLayout laynx = new LinearLayout(this);
        laynx.setOrientation(LinearLayout.HORIZONTAL);
        laynx.setGravity(Gravity.RIGHT);
        laynx.addView(btnNext);
        // MATCH_PARENT width lets laynx take the remaining width, so its right gravity pushes
        // btnNext to the right edge.
        laybtns.addView(laynx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }//crialayBotoes

    // processa
    // o parametro direcao indica direcao a ser tomada
    // 1 se quest_ProcessaProximo
    //-1 se quest_ProcessaAnterior
    // 0 se apenas o atual
    public static void quest_ProcessaProximo() {
        final Obj_Pergunta_View myperg = Act_Main.myEntrevista.getPerguntas().getAtual();
        // Advances directly when the question collects only once or the next question is already
        // answered, passing false as the third argument. Otherwise the dialog asks whether to
        // answer again: Yes passes false, No passes true.
        if (myperg.getColeta_maxima() == 1 || Act_Main.myEntrevista.getPerguntas().verificaSeProximaJaFoiRespondida()) {
            quest_Processa(Act_Main.myEntrevista.processa(Obj_Entrevista.SEQUENCIA_PROXIMA, getThis(), false));
        } else {
            // Pergunta com coleta multipla: pergunta se deve responder novamente
            final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(R.string.lb_aviso_entrevista_responder_novamente, new String[]{myperg.getDescricao()}), getThis());
            if (mydlg.getBtnSim() != null) {
                mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        int acao = Act_Main.myEntrevista.processa(Obj_Entrevista.SEQUENCIA_PROXIMA, getThis(), false);
                        // myperg is the question captured before processa ran. Its first answer is
                        // preselected only for questions that show a dialog with a single
                        // registered answer.
                        if (myperg.isexibeDialogComApenasUmaRepostaCadastrada()) {
                            myperg.getLista_respostas().setaPrimeiraComoSelecionada();
                        }
                        quest_Processa(acao);
                        mydlg.dismiss();
                    }
                });
            }
            if (mydlg.getBtnNao() != null) {
                mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        quest_Processa(Act_Main.myEntrevista.processa(Obj_Entrevista.SEQUENCIA_PROXIMA, getThis(), true));
                        mydlg.dismiss();
                    }
                });
            }
        }
    }//quest_ProcessaProximo

    public static void quest_ProcessaAnterior() {
        // Going back always passes true as the third argument, with no repeat-collection dialog.
        quest_Processa(Act_Main.myEntrevista.processa(Obj_Entrevista.SEQUENCIA_ANTERIOR, getThis(), true));
    }

    public static void quest_ProcessaAtual() {
        // Re-processes the current position. onCreate and both restart paths use it to draw the
        // first question.
        quest_Processa(Act_Main.myEntrevista.processa(Obj_Entrevista.SEQUENCIA_ATUAL, getThis(), true));
    }

    /**
     * Action codes other than the two handled here are ignored and leave the screen as it is.
     */
    public static void quest_Processa(int acao) {
        switch (acao) {
            case Obj_Entrevista.ACAO_ATUALIZA_VIEW:  // 0: atualiza a pergunta atual
                quest_atualizaViews();
                break;
            case Obj_Entrevista.ACAO_QUESTIONA_FINALIZAR:  // 1: fim do questionario
                quest_finalizar();
                break;
        }
    }//quest_Processa

    // Cria a tela com as views da pergunta atual. Cada View controla a si mesma
    public static void quest_atualizaViews() {
        Obj_Pergunta_View atual = null;                // Pergunta atual da Sequencia

        // With an empty sequence, a toast is shown and the method returns before clearing
        // layDinamico, so the previous views stay on screen.
        if (!Act_Main.myEntrevista.getPerguntas().isVazia()) {
            atual = Act_Main.myEntrevista.getPerguntas().getAtual();
        }

        if (atual == null) {
            Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_sem_perguntas_sequencia), Toast.LENGTH_SHORT);
            return;
        }
        // Guarda o numero da pergunta para melhor controle...
        Act_Main.myEntrevista.getPesq_Atual().setQuest_atual_pergunta(atual.getCodigo());

        // Habilita, Desabilita setas caso esteja no modo Prancheta...
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() == Obj_Pesquisa.MODO_PRANCHETA) {
            // INVISIBLE rather than GONE keeps btnPrior's space on the first question, so the bar
            // layout does not shift. On the last question btnNext becomes the finish button with
            // the ok icon.
            laybtns.setVisibility(View.VISIBLE);
            if (!Act_Main.myEntrevista.getPerguntas().isPrimeira()) {
                btnPrior.setVisibility(View.VISIBLE);
            } else {
                btnPrior.setVisibility(View.INVISIBLE);
            }
            if (!Act_Main.myEntrevista.getPerguntas().isUltima()) {
                if (!btnNext.getText().equals(R.string.lb_btn_proximo)) {
                    btnNext.setText(R.string.lb_btn_proximo);
                    btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null, Act_Main.getRecursoFigura(R.drawable.player_end_menor), null);
                }
            } else {
                btnNext.setText(R.string.lb_btn_finalizar);
                btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null, Act_Main.getRecursoFigura(R.drawable.ok), null);
            }

            // Per-question recording starts here only when the whole interview is not being
            // recorded. inicializaGravacaodeAudio stops any earlier recording first.
            if (!Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) { // Nao esta gravando pela pesquisa inteira
                if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPergunta()) {
                    inicializaGravacaodeAudio();
                }
            }
            gerenciaIconeGravacaodeAudio();
        }

        layDinamico.removeAllViews();                    // Limpa o layout inteiro, mantendo o proprio layDinamico

        // Cleared on every redraw. A camera or video result therefore needs criaObjImagem or
        // criaObjVideo to be called for the new question before its activity is launched.
        getThis().objImagem = null;
        getThis().objVideo = null;

        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            // MODO TOTEM, chama o temporizador
            getThis().iniciaTimerTotem(0);
        }

        // The question builds its view here, before GPS handling, and the view is added to
        // layDinamico at the end.
        atual.criaViewdaPergunta(getThis());

        // When lpref_gps_agil is off, updates are removed and any question whose type contains
        // "GPS" requests the location again each time it is shown.
        if (!Act_Main.lpref_gps_agil) {
            if(getThis().locationMgr != null)
                getThis().locationMgr.removeUpdates(getThis().locationListener);

            if (atual.getTipo().contains("GPS")) {
                getThis().iniciaGPS2();
            }
        }

        // Sem texto ainda na pergunta, chama a atividade especifica do tipo
        if (atual.getPerg_atual_texto().trim().equalsIgnoreCase("")) {
            // An empty answer text opens the activity specific to the question type.
            atual.chamaActvityEspecifico(getThis(), true);
        }
        // For single-answer questions that have a current response, the response's dialog is
        // opened immediately.
        if (Act_Main.myEntrevista.getPerguntas().getAtual().isexibeDialogComApenasUmaRepostaCadastrada() && Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual() != null) {
            Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().chamaDlgdaResposta(getThis(), true);
        }

        if (atual.getViewdaPergunta() != null) { // Pergunta GPS normalmente nao tem View
            LinearLayout.LayoutParams lpquestao = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The 15 px bottom margin separates the question view from the bar below.
            lpquestao.setMargins(0, 0, 0, 15);
            layDinamico.addView(atual.getViewdaPergunta(), lpquestao);
        }
    }//quest_atualizaViews

    // Fecha a Pesquisa... Reinicia para nova Pesquisa
    public static void quest_finalizar() {
        String cTextoFim = Act_Main.myEntrevista.getPesq_Atual().getTexto_fim_pesquisa();
        // The literal string "null" is treated like an empty closing text and replaced with the
        // translated default.
        if (cTextoFim.equalsIgnoreCase("") || cTextoFim.equalsIgnoreCase("null"))
            cTextoFim = Act_Main.traduz(R.string.lb_aviso_entrevista_fim);

        // Non-clipboard mode asks nothing. It deletes the questionnaire in the test state or
        // finalizes it otherwise, then starts a new interview on the same screen.
        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            if (Act_Main.myEntrevista.getPesq_Atual().getEstado().equalsIgnoreCase("200")) { // Neutro
                avisoModoTeste(false);
                Act_Main.excluiQuestionarioAtual();
            } else {
                Act_Main.myEntrevista.finaliza();
            }
            Act_Main.myEntrevista.inicia();
            quest_ProcessaAtual();
            return;
        }

        // In the clipboard test state, the abandon dialog is offered and the interview is never
        // finalized.
        if (Act_Main.myEntrevista.getPesq_Atual().getEstado().equalsIgnoreCase("200")) { // Neutro
            avisoModoTeste(true);
            return;
        }

        // Yes finalizes and closes the screen. No only dismisses, leaving the user on the last
        // question without finaliza being called.
        final Obj_Dialogo mydlg1 = Util.exibeDlgQuestiona(cTextoFim + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_entrevista_finalizar), getThis());
        if (mydlg1.getBtnSim() != null) {
            mydlg1.getBtnSim().setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Act_Main.myEntrevista.finaliza();
                    getThis().finish();
                    mydlg1.dismiss();
                }
            });
        }
        if (mydlg1.getBtnNao() != null) {
            mydlg1.getBtnNao().setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    mydlg1.dismiss();
                }
            });
        }
    }//quest_finalizar

    public static void avisoModoTeste(boolean abandonar) {
        // The four translated fragments are joined into one message. abandonar chooses between a
        // plain info dialog and a Yes/No abandon dialog.
        String msg = Act_Main.traduz(true, R.string.lb_aviso_fase_teste_1, R.string.lb_aviso_fase_teste_2, R.string.lb_aviso_fase_teste_3, R.string.lb_aviso_fase_teste_4);

        if (!abandonar) {
            Util.exibeDlgInfo(msg, true, getThis());
        } else {
            final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(msg + Html.fromHtml("<br><br>") + Act_Main.traduz(R.string.lb_aviso_entrevista_abandonar), getThis());
            if (mydlg.getBtnSim() != null) {
                mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Audio is stopped here only when the whole interview is being recorded.
                        // The stop is posted, so it runs after the deletion and the finish.
                        if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
                            getThis().handler_pararGravacaoDeAudio();
                        }
                        Act_Main.excluiQuestionarioAtual();
                        getThis().finish();
                        mydlg.dismiss();
                    }
                });
            }

            if (mydlg.getBtnNao() != null) {
                mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mydlg.dismiss();
                    }
                });
            }
        }
    }//avisoModoTeste

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The GPS screen brings coordinates back under the LATITUDE and LONGITUDE keys. They are
        // stored on the current question.
        if (requestCode == Util.ACTIVITY_GPS) {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                // On RESULT_OK the intent is expected to carry extras. The doubles are stored on
                // the current question with setDadosGPS.
                Act_Main.myEntrevista.getPerguntas().getAtual().setDadosGPS(data.getExtras().getDouble(LATITUDE), data.getExtras().getDouble(LONGITUDE));
            }
        }

        if (requestCode == Util.ACTIVITY_IMAGEM) { // Caso de Camera, traz a imagem capturada
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                // The captured bitmap comes from the "data" extra. objImagem must already have
                // been created by criaObjImagem for this question, since it is used without a
                // check.
                Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                getThis().objImagem.setImageBmp(bitmap);
                getThis().objImagem.saveImg();

                Obj_Imagem objImagem = getThis().objImagem;
                Act_Main.myEntrevista.getPerguntas().getAtual().setImagemView(objImagem.getImageBmp());
                // The file name becomes the answer text only when a bitmap was set; otherwise the
                // answer text is set to empty.
                String cDirArquivo = objImagem.getImageBmp() != null ? objImagem.getArquivoNome() : "";
                Act_Main.myEntrevista.getPerguntas().getAtual().setPerg_atual_texto(cDirArquivo);                        // Acerta Texto a ser logado no Objeto Principal
                Act_Main.myEntrevista.getPerguntas().getAtual().setaTextoMidianoView();
            }
        }

        if (requestCode == Util.ACTIVITY_VIDEO) { // Caso de Video
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                // For video, only objVideo is used: the returned intent is not read and the file
                // name from criaObjVideo is stored as the answer text.
                Obj_Video objVideo = getThis().objVideo;
                Act_Main.myEntrevista.getPerguntas().getAtual().setImagemView(objVideo.getImageBmp());
                objVideo.getImageBmp();
                String cDirArquivo = objVideo.getArquivoNome();
                Act_Main.myEntrevista.getPerguntas().getAtual().setPerg_atual_texto(cDirArquivo);                        // Acerta Texto a ser logado no Objeto Principal
                Act_Main.myEntrevista.getPerguntas().getAtual().setaTextoMidianoView();
            }
        }

        if (requestCode == Util.ACTIVITY_BARCODE_INPUT_BOX) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                String resultado = data.getStringExtra("textoinput");
                Obj_Pergunta_View atual;
                atual = Act_Main.myEntrevista.getPerguntas().getAtual();                // Pega a pergunta atual
                atual.setPerg_atual_texto(resultado);                                // Texto devolvido pela Act_TextoInput
                atual.setaTextonoView();
                // For single-answer questions, the scanned or typed text is also copied into the
                // current response's open text.
                if (atual.isexibeDialogComApenasUmaRepostaCadastrada()) {
                    Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().setResp_aberta_digitada(resultado);                            // Ajustar a Resposta
                }
            }
        }
    }//onActivityResult

    @Override
    protected Dialog onCreateDialog(int id) {
        String cData = "";

        DatePickerDialog.OnDateSetListener ouvinte = null;
        // One id edits the question's own date text, the other the current response's open text.
        // Any other id leaves cData empty and the listener null, so the dialog opens on today with
        // no listener.
        switch (id) {
            case Util.ACTIVITY_DIALOGO_PERG_DATA:
                cData = Act_Main.myEntrevista.getPerguntas().getAtual().getPerg_atual_texto();
                ouvinte = mDateSetListenerPerg;
                break;

            case Util.ACTIVITY_DIALOGO_RESP_DATA:
                cData = Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().getResp_aberta_digitada();
                ouvinte = mDateSetListenerResp;
                break;
        }

        // Expects dd/MM/yyyy at fixed positions: characters 0–1 are the day, 3–4 the month and 6–9
        // the year. The month is reduced by one because DatePickerDialog months start at 0; a
        // short or non-numeric value is caught and today is used instead.
        if (!cData.equalsIgnoreCase("")) {
            try {
                String nDia = cData.substring(0, 2);
                String nMes = cData.substring(3, 5);
                String nAno = cData.substring(6, 10);
                return new DatePickerDialog(this, ouvinte, Integer.parseInt(nAno), (Integer.parseInt(nMes) - 1), Integer.parseInt(nDia));
            } catch (Exception e) {
                cData = "";                // Data em formato invalido, usa a data atual abaixo...
            }
        }

        if (cData.equalsIgnoreCase("")) {
            Calendar cal = Calendar.getInstance();
            return new DatePickerDialog(this, ouvinte, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)); // Pegar a data do Sistema
        }
        return null;
    }// onCreateDialog

    // Usado para inicializar um input de entrada
    private DatePickerDialog.OnDateSetListener mDateSetListenerPerg = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date in dd/MM/yyyy on the question and refreshes the question's text
        // view.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String cData = montaData(year, month, day);
            Act_Main.myEntrevista.getPerguntas().getAtual().setPerg_atual_texto(cData);

            Act_Main.myEntrevista.getPerguntas().getAtual().setaTextonoView();
        }//onDateSet
    };// mDateSetListenerPerg

    private DatePickerDialog.OnDateSetListener mDateSetListenerResp = new DatePickerDialog.OnDateSetListener() {
        // The question text is always set. It is copied into the current response only for
        // single-answer questions; otherwise only the response's view shows the date.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String cData = montaData(year, month, day);

            Act_Main.myEntrevista.getPerguntas().getAtual().setPerg_atual_texto(cData);                        // Acerta Texto a ser logado no Objeto Principal...
            // Quando existe apenas uma opcao de resposta da pergunta
            if (Act_Main.myEntrevista.getPerguntas().getAtual().isexibeDialogComApenasUmaRepostaCadastrada()) {
                Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().setResp_aberta_digitada(cData);                            // Ajustar a Resposta
                Act_Main.myEntrevista.getPerguntas().getAtual().setaTextonoView();
            } else {
                Act_Main.myEntrevista.getPerguntas().getAtual().getRespostaAtual().setTextoAberta_noView(cData);
            }
        }//onDateSet
    };// mDateSetListenerResp

    /**
     * The picker's month starts at 0, so 1 is added before formatting. Day 7, month 2 and year 987
     * become "07/03/0987". The minimum digits are raised to 4 only after day and month are
     * formatted, so this order must be kept.
     */
    public String montaData(int year, int month, int day) {
        DecimalFormat formatDoisCaracteres = new DecimalFormat("0");
        formatDoisCaracteres.setMinimumIntegerDigits(2);

        String nDia = formatDoisCaracteres.format(day);                // Formata para DD
        String nMes = formatDoisCaracteres.format(month + 1);        // Pegar o MM corrigido...
        formatDoisCaracteres.setMinimumIntegerDigits(4);
        String cData = nDia + "/" + nMes + "/" + formatDoisCaracteres.format(year);

        return cData;
    }// montaData

    public void criaObjImagem() {
        // Image names get no random suffix, so taking another picture for the same question
        // produces the same name.
        getThis().objImagem = new Obj_Imagem(montaNomeMidia(false, Obj_Imagem.IMAGEM_EXTENSAO), getThis());
    }//criaObjImagem

    public void criaObjVideo() {
        getThis().objVideo = new Obj_Video(montaNomeMidia(false, Obj_Video.VIDEO_EXTENSAO));
    }//criaObjVideo

    /**
     * Builds base = survey code + "-E" + questionnaire code, then adds "-P" and the question
     * number, plus "_S" and the sequence when it is above 1. Survey 12, questionnaire 3, question
     * 5, sequence 2 gives "12-E3-P5_S2" followed by the extension. For whole-interview audio the
     * name restarts from the base, as "12-E3_COMPLETA".
     */
    public static String montaNomeMidia(boolean comProtecaoDeOverrided, String extensao) {
        String cNomeBase = Act_Main.myEntrevista.getPesq_Atual().getCodigo() + "-E" + Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_codigo();
        String cNomeArq = cNomeBase + "-P" + Act_Main.myEntrevista.getPerguntas().getAtual().getNumero();

        if (Act_Main.myEntrevista.getPerguntas().getAtual().getColeta_sequencia() > 1) {
            cNomeArq += "_S" + Act_Main.myEntrevista.getPerguntas().getAtual().getColeta_sequencia();
        }

        // Audio-only suffixes are chosen by comparing the extension, so the audio extension
        // constant must differ from the image and video ones.
        if (extensao.equals(Obj_Audio.AUDIO_EXTENSAO)) {
            // Gravacao da entrevista inteira nao leva o numero da pergunta
            if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
                cNomeArq = cNomeBase + "_COMPLETA";
            }

            if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaSorteada()) {
                cNomeArq += "_SORTEIO";
            }

            if (Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPerguntaPredefinida()) {
                cNomeArq += "_PREDEFINIDA";
            }
        }

        if (comProtecaoDeOverrided) {
            cNomeArq += "_R" + Util.randomString(5);        // Sufixo aleatorio para nao sobrescrever arquivo existente
        }

        cNomeArq += extensao;
        return cNomeArq;
    }//montaNomeMidia

    // onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationMgr != null) {
            // Stops location updates that were registered through locationMgr before the screen
            // goes away.
            locationMgr.removeUpdates(locationListener);
        }

        // Deve Destruir os componentes atual que possuem LayParams (Evitar vazamento memoria)
        lay.removeAllViews();

        objVideo = null;
        objImagem = null;

        // Para o Audio, tambem destroi os Timers
        if (objAudio != null && objAudio.isGravando()) objAudio.stopGravacao();
        // objAudio is static. Clearing it means the next interview screen does not see this
        // interview's recorder.
        objAudio = null;
        // Cancels both tasks and the shared Timer. A cancelled Timer cannot schedule again, so the
        // next start method builds a new one.
        destroyTimer();
        System.gc();
    }

    // onPause
    @Override
    public void onPause() {
        super.onPause();
    }//onPause

    // onStop
    @Override
    public void onStop() {
        super.onStop();
    }


    public void iniciaTimerAudio(int nTempoMax) {
        if (mtime == null) // Soh instancia Timer novamente se for null
            mtime = new Timer();
        // One extra second is loaded because the first tick runs at once and subtracts 1000. A
        // maximum of 30 loads 31000, the first tick shows 30 s, and the value reaches 0 thirty
        // ticks later.
        nAudioTempoRestante = (nTempoMax + 1) * 1000;                        // Carrega para segundos, e em seguida para milissegundos...

        taskAudio = new TimerTask() {
            @Override
            public void run() {
                if (nAudioTempoRestante > 0) nAudioTempoRestante = nAudioTempoRestante - 1000;
                else taskAudio.cancel();

                Util.handler.post(new Runnable() {
                    public void run() {
                        // The shared value is read on the UI thread when the post runs. Any
                        // non-zero value only refreshes the remaining-time label of an audio-type
                        // question.
                        if (nAudioTempoRestante != 0) { // 0 quer dizer que acabou o timer
                            if (Act_Main.myEntrevista.getPerguntas().getAtual().isTipoAudio()) {
                                Act_Main.myEntrevista.getPerguntas().getAtual().tx_TempoRestante.setText(Act_Main.traduz(R.string.lb_aviso_audio_restante) + ": " + (nAudioTempoRestante / 1000) + " s");
                            }
                            return;
                        }

                        // At zero, a whole-interview recording is always stopped. Otherwise it is
                        // stopped only for audio or per-question recording that is still active.
                        if (Act_Main.myEntrevista.getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
                            handler_pararGravacaoDeAudio();
                        } else if (Act_Main.myEntrevista.getPerguntas().getAtual().isTipoAudio() || Act_Main.myEntrevista.getPerguntas().getAtual().verificaSeGravaAudioPergunta()) {
                            if (objAudio != null && getThis().objAudio.isGravando()) {
                                handler_pararGravacaoDeAudio();
                            }
                        }

                        // The stop is posted and runs later, so taskAudio is still set here. The
                        // interruption notice is therefore shown once while the task is cleared.
                        if (taskAudio != null) {
                            taskAudio.cancel();
                            taskAudio = null;
                            Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_aviso_audio_interrompido), true, getThis());
                        }
                    }
                });
            }
        };
        // Runs on the shared Timer thread every 1000 ms starting immediately. UI work goes through
        // Util.handler.
        mtime.scheduleAtFixedRate(taskAudio, 0, 1000); // time a cada 1 segundo
    }//iniciaTimerAudio


    // iniciaTimerTotem
    // Totem Configuravel para Mostrar a Tela Inicial etc
    public void iniciaTimerTotem(int segundos) {
        if (mtime == null) mtime = new Timer();            // Instancia Timer novamente se for null
        // The idle timeout in seconds is the presentation mode value plus one, because the first
        // tick runs immediately. A mode value of 60 loads 61000 ms, which leaves 60 s of
        // inactivity. Each call reloads the shared countdown to the full value and replaces the
        // previous task, so only one task counts it down.
        int nTempoMaximo = Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() + 1;
        nEntrevistaTempoRestante = (nTempoMaximo) * 1000;

        // Cancelling the old task before replacing it keeps a single task decrementing
        // nEntrevistaTempoRestante.
        if (taskEntrevista != null) taskEntrevista.cancel();
        taskEntrevista = new TimerTask() {
            @Override
            public void run() {
                // At zero the task cancels itself, but the post below still runs once more for
                // this tick.
                if (nEntrevistaTempoRestante > 0) nEntrevistaTempoRestante = nEntrevistaTempoRestante - 1000;
                else cancel();

                Util.handler.post(new Runnable() {
                    public void run() {
                        // The countdown has reached zero with no interaction. On the first
                        // question the timer just restarts. On the last question, once it is
                        // answered (INFO, or at least one response selected), the interview is
                        // finished. Anywhere else the partial questionnaire is discarded and a
                        // fresh interview starts.
                        // A tick posted before the idle branch ran finds taskEntrevista null and does
                        // nothing.
                        if (nEntrevistaTempoRestante == 0 && taskEntrevista != null) {
                            //Timer parou porque a tela ficou ociosa
                            taskEntrevista.cancel(); // para realmente o Timer
                            taskEntrevista = null;

                            // The question is read when the post runs, after any navigation that
                            // happened since the tick.
                            Obj_Pergunta atual = Act_Main.myEntrevista.getPerguntas().getAtual();
                            if (Act_Main.myEntrevista.getPerguntas().isPrimeira()) {
                                iniciaTimerTotem(0);
                            } else if (Act_Main.myEntrevista.getPerguntas().isUltima() && (atual.getTipo().equalsIgnoreCase("INFO") || (atual.getLista_respostas().getQtd_Respostas_Selecionadas() > 0))) {
                                // Ultima pergunta ja respondida: finaliza a entrevista
                                getThis().quest_finalizar();
                            } else {
                                Act_Main.excluiQuestionarioAtual();
                                Act_Main.myEntrevista.inicia();
                                quest_ProcessaAtual();
                            }

                        }
                    }
                }
                );
            }//run
        };
        mtime.scheduleAtFixedRate(taskEntrevista, 0, 1000);    // time a cada 1 segundo
    }//iniciaTimerTotem

    public void iniciaTimerQuestionarioComum(int segundos) {
        if (mtime == null) mtime = new Timer();            // Instancia Timer novamente se for null
        // Counting restarts at zero on each call. The task is scheduled on the same Timer as the
        // audio countdown.
        nEntrevistaTempoAtual = 0;
        //duracao_entrevista
        taskEntrevista = new TimerTask() {
            @Override
            public void run() {
                nEntrevistaTempoAtual = nEntrevistaTempoAtual + 1000;

                Util.handler.post(new Runnable() {
                    public void run() {
                        // Splits the milliseconds into hours, minutes mod 60 and leftover seconds:
                        // 3725000 ms shows as "1:02:05".
                        String hms = String.format("%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(nEntrevistaTempoAtual), TimeUnit.MILLISECONDS.toMinutes(nEntrevistaTempoAtual) % 60, TimeUnit.MILLISECONDS.toSeconds(nEntrevistaTempoAtual) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(nEntrevistaTempoAtual)));
                        if (tx_TempoEntrevista != null) {
                            tx_TempoEntrevista.setText(hms);
                            // The label's color is set to white on each tick, together with the
                            // text.
                            tx_TempoEntrevista.setTextColor(Act_Main.getRecursoCor(R.color.branco));

                        }
                    }
                }
                );
            }//run
        };
        mtime.scheduleAtFixedRate(taskEntrevista, 0, 1000);    // time a cada 1 segundo
    }//iniciaTimerQuestionarioComum

    /**
     * Tasks are cancelled before the Timer itself, and both references are nulled so later start
     * calls rebuild them.
     */
    public static void destroyTimer() {
        Act_Entrevista.destroyTaskAudio();

        if (taskEntrevista != null) {
            taskEntrevista.cancel();
            taskEntrevista = null;
        }

        if (mtime != null) {
            mtime.cancel();
            mtime = null;
        }
    }

    public static void destroyTaskAudio() {
        if (taskAudio != null) {
            taskAudio.cancel();
            taskAudio = null;
        }
    }

    public void setAudioTempoRestante(int nTempoRestante) {
        nAudioTempoRestante = nTempoRestante;
    }

    public void setEntrevistaTempoRestante(int nTempoRestante) {
        nEntrevistaTempoRestante = nTempoRestante;
    }

    public static void pararGravacaoDeAudio() {
        // Without a recorder nothing happens, not even the reset of the record button.
        if ((getThis().objAudio == null)) return; // So para a gravacao atual, se existir objeto...

        // Only an active recording is stopped. Its countdown task is cancelled and the remaining
        // time is set to 0, so a later tick finds nothing to count.
        if (getThis().objAudio.isGravando()) {
            getThis().objAudio.stopGravacao();
            destroyTaskAudio();
            getThis().setAudioTempoRestante(0);
        }

        // Runs whenever a recorder exists, so the current question's record button is reset even
        // if nothing was recording.
        Act_Main.myEntrevista.getPerguntas().getAtual().setModoBotaoGravarAudio();
    }//pararGravacaoDeAudio

    /**
     * Reads the system location mode. If the setting is not found, the mode stays OFF and the
     * result is false.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Posting defers the stop to Util.handler, after the current click handler or timer callback
     * returns.
     */
    private void handler_pararGravacaoDeAudio() {
        Util.handler.post(new Runnable() {
            public void run() {
                Act_Entrevista.pararGravacaoDeAudio();
            }
        });
    }//handler_pararGravacaoDeAudio

    /**
     * Thin wrapper around requestLocation. onCreate, quest_atualizaViews and the permission
     * callback all use it.
     */
    private void iniciaGPS2() {
        requestLocation();
    }//iniciaGPS2

    private void iniciaGPSNovo() {
        Location myLocationTemp = null;
        Location myMelhorLocation = null;
        Location myLocationChecada = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Returns early only when all three permissions are missing. Otherwise it asks for all
        // three again asynchronously and goes on with whatever has been granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,}, GET_GPS);

        // Ultima posicao conhecida: GPS, depois Rede
        try {
            myLocationTemp = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            myLocationChecada = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last GPS fix is preferred over the network one; whichever exists is written to the
        // current question and kept in coordenadas.
        if (myLocationTemp != null) {
            myMelhorLocation = myLocationTemp;
        } else if (myLocationChecada != null) {
            myMelhorLocation = myLocationChecada;
        }

        if (myMelhorLocation != null) {
            try {
                Act_Main.myEntrevista.getPerguntas().getAtual().setaCoordenadasAtualnoView(Double.toString(myMelhorLocation.getLatitude()), Double.toString(myMelhorLocation.getLongitude()));
                coordenadas = myMelhorLocation;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Location getCoordenadas() {
        return coordenadas;
    }

    public boolean temCoordenadas() {
        return (getCoordenadas() != null);
    }

    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    public Boolean isGpsDisponivel() {
        return (locationMgr.getProviders(false).size() > 0);
    }

    private static void exibeGpsOptions() {
        // Opens the system location settings screen.
        Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getThis().startActivity(onGPS);
    }

    /**
     * With a stored coordinate, the doubles go straight into the question. Without one, no
     * coordinate is written and the user is only offered the location settings screen.
     */
    public static void pegaCoordenadas() {
        if (getCoordenadas() != null) {
            Act_Main.myEntrevista.getPerguntas().getAtual().setDadosGPS(getCoordenadas().getLatitude(), getCoordenadas().getLongitude());
        } else if (getCoordenadas() == null) {
            Log.e("LOG_FCA","Passou pelo pegaCoordenadas");

            final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(true, R.string.lb_aviso_gps_configuracao_1, R.string.lb_aviso_gps_configuracao_2), getThis());

            if (mydlg.getBtnSim() != null) {
                mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        exibeGpsOptions();
                        mydlg.dismiss();
                    }
                });
            }

            if (mydlg.getBtnNao() != null) {
                mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        mydlg.dismiss();
                    }
                });
            }
        }
    }//pegaCoordenadas

    //onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys 1 to 9 map to nVal 1 to 9. KEYCODE_3 gives nVal 3 and clicks the button at
        // index 2. Digit keys are consumed even when the question has fewer buttons.
        int nVal = keyCode - KeyEvent.KEYCODE_0;
        if ((nVal >= 1) && (nVal <= 9)) {
            Obj_Pergunta_View atual = Act_Main.myEntrevista.getPerguntas().getAtual();
            // Teclas 1 a 9 acionam o botao correspondente da pergunta
            if (atual.getListaBotoes().size() >= nVal) {
                Button btn = atual.getListaBotoes().get(nVal - 1);
                // A null entry in the button list is skipped, but the key is still reported as
                // handled.
                if (btn != null) btn.performClick();
            }
            return true; // Indica que tratou o evento
        }

        return super.onKeyDown(keyCode, event);
    }

    public void criaViewdasRespostas(Context context, Obj_Pergunta_View pergunta, View lnlCentral, LinearLayout ll1, LinearLayout ll2) {
        // White backgrounds are set on both columns in every mode.
        ll1.setBackgroundResource(R.color.branco);
        ll2.setBackgroundResource(R.color.branco);
        LinearLayout layback = null;

        if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            // Non-clipboard option questions get two columns of equal weight, 5 each, so each
            // takes half the width. INFO questions get one centered column, and tapping the
            // central area advances.
            if (pergunta.getTipo().contains("OPCAO")) {
                // Tabela para 2 colunas
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 5F;
                ((LinearLayout) lnlCentral).addView(ll1, lp);
                ((LinearLayout) lnlCentral).addView(ll2, lp);
            } else if (pergunta.getTipo().contains("INFO")) {
                LinearLayout.LayoutParams llInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ll1.setGravity(Gravity.CENTER);
                ((LinearLayout) lnlCentral).addView(ll1, llInfo);
                lnlCentral.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        quest_ProcessaProximo();
                    }
                });
            }
        }

        // Index -1 makes the first getProxima call return the first response, so the loop visits
        // them in order.
        pergunta.getLista_respostas().setIndexAtual(-1);                                                                // Reinicia para percorrer sequencialmente
        for (int x = 0; x < pergunta.getLista_respostas().getQtd_Respostas(); x++) {
            Obj_Resposta_View resposta = pergunta.getLista_respostas().getProxima();
            resposta.criaViewdaResposta(context);                                                                // Cria a View contendo o item

            // For grouped questions, each row is horizontal: this response followed by the
            // response with the same code from every question in the group. All rows go into ll1.
            if (pergunta.isAgregadoradeGrupo() || pergunta.isAgregada()) {
                layback = new LinearLayout(context);
                layback.setOrientation(LinearLayout.HORIZONTAL);

                layback.addView(resposta.getViewdaResposta());
                // Adiciona as respostas das perguntas do grupo com o mesmo codigo
                Obj_Resposta_View respostaGrupo;

                for (int y = 0; y < pergunta.getLista_perguntas_do_grupo().getQtd_Perguntas(); y++) {
                    // Each grouped question is expected to hold a response with this code, since
                    // the result is used without a null check.
                    respostaGrupo = pergunta.getLista_perguntas_do_grupo().get(y).getLista_respostas().getRespPeloGrupoRespostaCodigo(resposta.getCodigo());
                    respostaGrupo.criaViewdaResposta(context);

                    if (respostaGrupo.getViewdaResposta() != null) {
                        layback.addView(respostaGrupo.getViewdaResposta());
                    }
                }
                TableLayout.LayoutParams lplayback = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                ll1.addView(layback, lplayback);
            } else {
                adicionaRespostanaView(context, pergunta, resposta, lnlCentral, ll1, ll2, x);
            }
        }
    }

    public void adicionaRespostanaView(Context context, Obj_Pergunta_View pergunta, Obj_Resposta_View resposta, View lnlCentral, LinearLayout ll1, LinearLayout ll2, int x) {
        // getClass() is an exact match, so a subclass of RadioGroup falls through to the other
        // branches.
        if (lnlCentral.getClass() == RadioGroup.class) {

            ((RadioGroup) lnlCentral).addView(resposta.getViewdaResposta());
        } else if (Act_Main.myEntrevista.getPesq_Atual().getModo_apresentacao() != Obj_Pesquisa.MODO_PRANCHETA) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(30, 0, 30, 35);                                // left, top, right, bottom

            // Option responses alternate by index: x = 0 goes to the left column ll1, x = 1 to the
            // right column ll2, x = 2 back to ll1.
            if (pergunta.getTipo().contains("OPCAO")) {
                if (x % 2 == 0) { // Alterna entre o Layout 1 e 2
                    ll1.addView(resposta.getViewdaResposta(), lp);
                } else {
                    ll2.addView(resposta.getViewdaResposta(), lp);
                }
            } else {
                ll1.addView(resposta.getViewdaResposta(), lp);
            }

        }
        else if (pergunta.getTipo().equals("OPCAO_MULTIPLA_ESCALA")) {
            ll1.addView(resposta.getViewdaResposta());
        } else {
            ((LinearLayout) lnlCentral).addView(resposta.getViewdaResposta());
        }

        // Each response is first made visible, so only the filter below can hide it.
        resposta.getViewdaResposta().setVisibility(View.VISIBLE);

        // Filtro: exibe a resposta conforme outra resposta da entrevista atual
        if (!resposta.getFiltro_resposta_codigo().equalsIgnoreCase("") && !resposta.getFiltro_operador().equalsIgnoreCase("")) {

            // The filter applies only when both code and operator are set. Operators other than S
            // or N, compared ignoring case, leave the response visible.
            boolean bJaFoiRespondida = Act_Main.myEntrevista.getPerguntas().verificaSeRespostaFoiRespondidaNaEntrevistaAtual(resposta.getFiltro_resposta_codigo());

            // Operador S: esconde se a resposta do filtro nao foi marcada
            if (resposta.getFiltro_operador().equalsIgnoreCase("S") && !bJaFoiRespondida) {
                resposta.getViewdaResposta().setVisibility(View.GONE);
            }

            // Operador N: esconde se a resposta do filtro foi marcada
            if (resposta.getFiltro_operador().equalsIgnoreCase("N") && bJaFoiRespondida) {
                resposta.getViewdaResposta().setVisibility(View.GONE);
            }
        }

    }//adicionaRespostanaView
}//Act_Entrevista
