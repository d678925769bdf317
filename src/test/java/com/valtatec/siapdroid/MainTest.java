/*
 * Tests the main screen: the permission requests and the two first-run notices whose choices are
 * kept in preferences, the rating prompt, receiving surveys when none exist, what choosing a
 * survey shows, the choice of locality, starting an interview, the menu and the exit question, the
 * settings screen, changing the user and changing the language. Each test starts the app anew
 * through Telas, which resets the app's static state, and checks its results in the default shared
 * preferences, the main screen's views or the app's database.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class MainTest extends ComServidor {



    /**
     * The default shared preferences of the application, where the settings screen writes its
     * keys; read again on each call, so it sees later changes.
     */
    private static SharedPreferences preferencias() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void inicioPedePermissoesEAvisosGuardamEscolha() {
        // lanca instead of inicia, so no permission is granted beforehand and the app has to ask
        // for them.
        Act_Main main = Telas.lanca();
        Intent pedido = shadowOf(main).getNextStartedActivity();
        // A permission request shows up as a started activity whose extra lists the names asked
        // for; the first request must include the camera.
        assertTrue(Arrays.asList(pedido.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.CAMERA));
        Telas.concedePermissoes(main);
        pedido = shadowOf(main).getNextStartedActivity(); // storage is asked once the first answer is in
        assertTrue(Arrays.asList(pedido.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Telas.concedePermissoes(main);
        assertNull(shadowOf(main).getNextStartedActivity()); // and not asked again after its own answer
        // Each notice is closed with its first check box ticked, which must store false under
        // AVISO_INICIAL and AVISO_PRIVACIDADE.
        for (String aviso : new String[]{"Privacy notice", "Siap collects survey interviews"}) {
            Obj_Dialogo dlg = (Obj_Dialogo) Telas.dialogo(aviso);
            Telas.clica(dlg.lstChecks.get(0));
            Telas.clica(dlg.getBtnOK());
        }
        assertFalse(preferencias().getBoolean("AVISO_INICIAL", true));
        assertFalse(preferencias().getBoolean("AVISO_PRIVACIDADE", true));
        // Clears the record of shown dialogs, so after the relaunch the only dialog counted is the
        // no-questionnaires message: the notices must not come back.
        ShadowDialog.reset();
        Telas.inicia();
        Telas.dialogoMostra("There are no questionnaires on this device.");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void botoesDosAvisosAbremConfiguracaoEPolitica() {
        Act_Main main = Telas.inicia();
        // The privacy notice's cancel button must open the privacy policy page with ACTION_VIEW.
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Privacy notice")).getBtnCancela());
        Intent politica = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, politica.getAction());
        assertEquals("http://www.empresa.example/blog/politica-de-privacidade/", politica.getDataString());
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Siap collects survey interviews")).getBtnCancela());
        // The other notice's cancel button opens the settings screen, which abre asserts by its
        // class name.
        Telas.abre(main, Act_Preferencias.class);
    }

    @Test
    public void avaliacaoAposLancamentosEDias() {
        // Stores two earlier launches and a first launch four days ago in the apprater
        // preferences, so the next launch must show the rating dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        Telas.inicia();
        assertTrue(Telas.algumDialogo("Avaliar"));
        // On a relaunch the dialog appears again, and declining it must store dontshowagain as
        // true.
        Telas.inicia();
        Telas.toca(Act_Main.getThis(), "Não, obrigado");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void semPesquisasPerguntaSeRecebe() throws Exception {
        // With the server's address and a valid account set but no surveys on the device, the app
        // asks whether to receive them, and yes opens the Questionnaires screen.
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to receive the questionnaires now?")).getBtnSim());
        ActivityController<Act_Gerencia_Questionarios> tela = Telas.abre(main, Act_Gerencia_Questionarios.class);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Questionnaires received. Press OK")).getBtnOK());
        Telas.espera(() -> Telas.dialogo().isShowing() && Telas.textoDialogo().contains("updated"));
        Telas.volta(main, tela, Activity.RESULT_OK, null);
        assertEquals(6, ((android.widget.Spinner) main.findViewById(R.id.cmbPesquisas)).getCount());
    }

    @Test
    public void escolhaDaPesquisaMostraEstadoObjetivoEntrevistaLocalidade() throws Exception {
        Act_Main main = comPesquisas();
        // Pilot questionnaire is expected in the test state shown in red, and Customer
        // satisfaction in the published state shown in white.
        Telas.selecionaPesquisa(main, "Pilot questionnaire");
        assertEquals("State (test)", texto(main, R.id.tx_pesquisa_estado));
        assertEquals(main.getResources().getColor(R.color.vermelho), ((TextView) main.findViewById(R.id.tx_pesquisa_estado)).getCurrentTextColor());
        assertEquals("Objective: Try the questions before publishing (pré-teste)", texto(main, R.id.tx_pesquisa_objetivo));
        Telas.selecionaPesquisa(main, "Customer satisfaction");
        assertEquals("State (published)", texto(main, R.id.tx_pesquisa_estado));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tx_pesquisa_estado)).getCurrentTextColor());
        assertTrue(texto(main, R.id.tx_pesquisa_questionarios).startsWith("Last interview: 0"));
        assertEquals("Locality", texto(main, R.id.tx_pesquisa_localidade));
    }

    @Test
    public void localidadeEscolhidaRecusadaESemMarca() throws Exception {
        Act_Main main = comPesquisas();
        Telas.selecionaPesquisa(main, "Customer satisfaction");
        // Tapping the locality and pressing OK without ticking one must only bring the warning
        // that none was chosen.
        Telas.clica(main.findViewById(R.id.tx_pesquisa_localidade));
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
        Telas.dialogoMostra("No locality was selected.");
        Telas.clica(main.findViewById(R.id.btnAlteraLocal));
        Telas.toca(main, "North zone");
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
        assertEquals("North zone", texto(main, R.id.tx_pesquisa_localidade));
        // After the locality is chosen, answer SAT01-1A of the interview's first question is
        // expected to carry a quota of one.
        assertEquals(1, Act_Main.myEntrevista.getPerguntas().get(0).getLista_respostas().getRespPeloCodigo("SAT01-1A").getCota());
        // A paused interview, answered up to its second question, must block any later change of
        // locality.
        Telas.pausaEntrevista(main, "Customer satisfaction", "31 to 50");
        Telas.clica(main.findViewById(R.id.btnAlteraLocal));
        Telas.dialogoMostra("An interview with quotas is in progress.");
    }

    @Test
    public void inicioForaDaVigenciaSemPerguntasEComLocalidade() throws Exception {
        Act_Main main = comPesquisas();
        // Old campaign is past its end date and has no questions: confirming the end-date warning
        // leads to the no-questions message, and no interview screen is started.
        Telas.selecionaPesquisa(main, "Old campaign");
        Telas.clica(main.findViewById(R.id.btnIniciaPesq));
        Telas.dialogoMostra("This questionnaire ended on");
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnSim());
        Telas.dialogoMostra("The questionnaire Old campaign has no questions.");
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // With LOCALIDADE_AUTO set empty, starting the interview first shows the locality list;
        // choosing South zone must store the code SUL on the current survey.
        Telas.configura(main, "LOCALIDADE_AUTO", "");
        Telas.selecionaPesquisa(main, "Customer satisfaction");
        Telas.clica(main.findViewById(R.id.btnIniciaPesq));
        Telas.toca(main, "South zone");
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
        Telas.abre(main, Act_Entrevista.class);
        assertEquals("SUL", Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_localidade_cod());
    }

    @Test
    public void menuAbreTelasEVoltarPergunta() {
        Act_Main main = Telas.inicia();
        // itens and telas pair by index: menu item i must start the activity class telas[i].
        int[] itens = {Act_Main.QUESTIONARIOS, Act_Main.ENTREVISTAS, Act_Main.CONFIGURACAO, Act_Main.INFO};
        Class<?>[] telas = {Act_Gerencia_Questionarios.class, Act_Gerencia_Entrevistas.class, Act_Preferencias.class, Act_Info.class};
        for (int i = 0; i < itens.length; i++) {
            Telas.menu(main, itens[i]);
            assertEquals(telas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Back does not close the app at once; it asks first, and only yes finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to close Siap?")).getBtnSim());
        assertTrue(main.isFinishing());
    }

    @Test
    public void configuracaoMostraResumosEProtocoloRedefineServidor() {
        Act_Main main = Telas.inicia();
        Telas.menu(main, Act_Main.CONFIGURACAO);
        Act_Preferencias pref = Telas.abre(main, Act_Preferencias.class).get();
        Telas.edita(pref, "SERVIDOR", "127.0.0.1");
        Telas.edita(pref, "PORTA", "8090");
        Telas.edita(pref, "SENHA", "segredo");
        PreferenceFragment tela = (PreferenceFragment) pref.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("127.0.0.1", tela.findPreference("SERVIDOR").getSummary());
        assertEquals("8090", tela.findPreference("PORTA").getSummary());
        // The password's summary shows Set instead of the password itself.
        assertEquals("Set", tela.findPreference("SENHA").getSummary());
        // Choosing the https protocol also replaces the server address typed above with a fixed
        // host, as the last assert expects.
        Telas.edita(pref, "PROTOCOLO_HTTP", "https://");
        assertEquals("https://", preferencias().getString("PROTOCOLO_HTTP", ""));
        assertEquals("app.siap-servidor.example", preferencias().getString("SERVIDOR", ""));
    }

    @Test
    public void trocaDeUsuarioApagaDadosDepoisDeConfirmar() throws Exception {
        Act_Main main = comPesquisas();
        Telas.menu(main, Act_Main.CONFIGURACAO);
        Act_Preferencias pref = Telas.abre(main, Act_Preferencias.class).get();
        Telas.edita(pref, "USUARIO", "usuario1");
        // Entering usuario1 raises no warning; a different user brings a confirmation, and the old
        // user stays stored until yes is pressed.
        assertFalse(Telas.algumDialogo("Changing the user deletes"));
        Telas.edita(pref, "USUARIO", "usuario2");
        assertEquals("usuario1", preferencias().getString("USUARIO", ""));
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Changing the user deletes")).getBtnSim());
        assertEquals("usuario2", preferencias().getString("USUARIO", ""));
        // Confirming the change must mark the device inactive and empty the pesquisa table.
        assertFalse(preferencias().getBoolean("DISPOSITIVO_ATIVO", true));
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("pesquisa", "", true));
    }

    @Test
    public void trocaDeIdiomaMudaTextos() {
        Act_Main main = Telas.inicia();
        Telas.configura(main, "LINGUA", "pt");
        assertEquals("pt", preferencias().getString("LINGUA", ""));
        // The labels are read from Act_Main.getThis(), not from the main reference taken before
        // the change of language.
        assertTrue(texto(Act_Main.getThis(), R.id.tx_usuario).startsWith("Usuário:"));
        assertEquals("Language/Idioma: Português (pt)", texto(Act_Main.getThis(), R.id.tx_lingua));
    }
}
