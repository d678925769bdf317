/*
 * Drives the app's screens under Robolectric as a user does, and keeps each activity's controller
 * in the telas map so abre can pause and stop the screen that started another one, and volta can
 * restart, resume and hand a result back to it. Starting goes through inicia or lanca, which reset
 * the app's static state as a new process would. The actions clica, menu, edita and toca idle the
 * main looper after acting, so posted work has run before the test reads the screen; espera is
 * used where the app also works on its own threads. Dialogs are found in ShadowDialog's record,
 * the latest one or the one showing a given text.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.preference.DialogPreference;
import android.provider.MediaStore;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servidor.ServidorSiap;

/** Test helper: drives the app's screens as a user does, and starts the server stand-in. */
public class Telas {
    /** The screens the test has open, by activity. */
    private static final Map<Activity, ActivityController<? extends Activity>> telas = new HashMap<>();

    /** Starts the app, the permissions it asks for already granted. */
    public static Act_Main inicia() {
        // Mounted external storage and the granted permissions must be set before the launch,
        // because the app checks them while it starts.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return lanca();
    }

    /** Starts the app from its MAIN/LAUNCHER intent, as a launcher does. */
    public static Act_Main lanca() {
        // a new process: the app's static state starts over
        Util_db.fechaDB();
        // Clears the static fields that survive between tests in one JVM; the last selected survey
        // is set through reflection.
        Act_Main.setIdentificador("");
        Act_Main.myEntrevista = null;
        ReflectionHelpers.setStaticField(Act_Main.class, "cUltimaPesquisaSelecionadaNoCombo", "");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Resolves the activity that declares MAIN and LAUNCHER in the manifest, as a launcher
        // does; if none does, resolveActivity gives null and the next line throws.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo info = ctx.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(ctx, info.activityInfo.name);
        // setup takes the activity through create, start and resume; the idle after it runs
        // whatever those steps posted.
        ActivityController<Act_Main> c = Robolectric.buildActivity(Act_Main.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        telas.put(c.get(), c);
        return c.get();
    }

    /** The user grants what the screen asked for last, and the system hands the answer back. */
    public static void concedePermissoes(Activity tela) {
        // The last request the screen made; the line after it throws if the screen has asked for
        // nothing.
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        // The result array is all zeros, which is PackageManager.PERMISSION_GRANTED for every name
        // asked.
        Intent resposta = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", pedido.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[pedido.requestedPermissions.length]);
        // Delivers the answer through the activity's internal dispatchActivityResult with the tag
        // the framework uses for permission requests, so the activity's onRequestPermissionsResult
        // runs with the request code it chose.
        ReflectionHelpers.callInstanceMethod(Activity.class, tela, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, pedido.requestCode), ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, resposta), ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        ShadowLooper.idleMainLooper();
    }

    public static ServidorSiap servidor() throws Exception {
        // Reads its data from the data file under stubs/servidor; iniciaConfigurado reads the port
        // it got back through getPorta.
        return new ServidorSiap(0, new File("stubs/servidor/dados.json"), null);
    }

    /** The app started with the server's address and an account, entered on the settings screen. */
    public static Act_Main iniciaConfigurado(ServidorSiap servidor, String usuario, String senha) {
        Act_Main main = inicia();
        // Key and value alternate; USUARIO comes last, and configura confirms the change-of-user
        // dialog that entering it may raise.
        configura(main, "SERVIDOR", "127.0.0.1", "PORTA", Integer.toString(servidor.getPorta()),
                "SERVICO_WEB", "siap", "AMBIENTE", "demo", "SENHA", senha, "USUARIO", usuario);
        return main;
    }

    /** Receives the surveys through the Questionnaires screen and goes back to the main screen. */
    public static void recebe(Act_Main main) throws InterruptedException {
        menu(main, Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> tela = abre(main, Act_Gerencia_Questionarios.class);
        menu(tela.get(), 0);
        // Returns only once the latest dialog is showing and its texts contain updated.
        espera(() -> dialogo().isShowing() && textoDialogo().contains("updated"));
        volta(main, tela, Activity.RESULT_OK, null);
    }

    /** Picks the survey and starts an interview from the main screen. */
    public static ActivityController<Act_Entrevista> comeca(Act_Main main, String pesquisa) {
        selecionaPesquisa(main, pesquisa);
        clica(main.findViewById(R.id.btnIniciaPesq));
        return abre(main, Act_Entrevista.class);
    }

    /** An interview of the survey answered up to its second question, then paused with Back. */
    public static void pausaEntrevista(Act_Main main, String pesquisa, String resposta) {
        ActivityController<Act_Entrevista> tela = comeca(main, pesquisa);
        toca(tela.get(), resposta);
        // btnNext is a static field of Act_Entrevista, so the latest interview screen's button is
        // the one tapped.
        clica(Act_Entrevista.btnNext);
        tela.get().onBackPressed();
        // Back asks before pausing the interview; yes pauses it, and volta then hands
        // RESULT_CANCELED to main.
        clica(((Obj_Dialogo) dialogo()).getBtnSim());
        volta(main, tela, Activity.RESULT_CANCELED, null);
    }

    /** The device's GPS is on and has a fix at this position. */
    public static void posicao(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(latitude);
        aqui.setLongitude(longitude);
        // The provider is turned on before the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(aqui);
    }

    /** Answers the camera intent that the screen started with a photo. */
    public static void fotografa(Activity tela) {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 blue bitmap is returned in the data extra, the small-photo form that
        // ACTION_IMAGE_CAPTURE uses when no output file is given.
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        ShadowLooper.idleMainLooper();
    }

    /** A finished interview of the satisfaction survey: a jump to the photo, then finish. */
    public static void entrevistaComFoto(Act_Main main) {
        ActivityController<Act_Entrevista> tela = comeca(main, "Customer satisfaction");
        toca(tela.get(), "18 to 30");
        clica(Act_Entrevista.btnNext);
        toca(tela.get(), "None of them");
        clica(Act_Entrevista.btnNext);
        fotografa(tela.get());
        clica(Act_Entrevista.btnNext);
        // Declines the offer to answer more and confirms finishing the interview.
        clica(((Obj_Dialogo) dialogo("Do you want to answer")).getBtnNao());
        clica(((Obj_Dialogo) dialogo("Do you want to finish")).getBtnSim());
        volta(main, tela, Activity.RESULT_CANCELED, null);
    }

    /** Picks the survey in the main screen's combo. */
    public static void selecionaPesquisa(Act_Main main, String descricao) {
        Spinner combo = main.findViewById(R.id.cmbPesquisas);
        for (int i = 0; i < combo.getCount(); i++) {
            // A prefix match, since a combo item may carry more text after the description; the
            // first match wins, and AssertionError is thrown if none matches.
            if (combo.getItemAtPosition(i).toString().startsWith(descricao)) {
                combo.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no survey " + descricao);
    }

    /** Taps the first view showing the text, on the screen or on the dialog shown. */
    public static void toca(Activity tela, String texto) {
        // Looks on the screen first and only then in the latest dialog, and that only while it is
        // showing.
        View v = procura(tela.getWindow().getDecorView(), texto);
        if (v == null && dialogo() != null && dialogo().isShowing()) {
            v = procura(dialogo().getWindow().getDecorView(), texto);
        }
        // The error message lists every text of the screen to show what was there.
        if (v == null) throw new AssertionError("nothing shows " + texto + " in\n" + textos(tela.getWindow().getDecorView()));
        clica(v);
    }

    public static boolean mostra(Activity tela, String texto) {
        return procura(tela.getWindow().getDecorView(), texto) != null;
    }

    /** Ticks the check box that carries the tag. */
    public static void marca(Activity tela, Object tag) {
        // Only shown check boxes are candidates, since todas skips views that are not shown; the
        // tag is compared with equals and the first match is tapped.
        clica(todas(tela.getWindow().getDecorView(), CheckBox.class).stream().filter(c -> tag.equals(c.getTag())).findFirst()
                .orElseThrow(() -> new AssertionError("no check box " + tag)));
    }

    private static View procura(View v, String texto) {
        // A prefix match on the text, taking the first shown TextView in screen order.
        return todas(v, TextView.class).stream().filter(t -> t.getText().toString().startsWith(texto)).findFirst().orElse(null);
    }

    /** The views of the type shown in v and below it, in screen order. */
    public static <T extends View> List<T> todas(View v, Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        // The shown test applies to each view on its own, and children of a hidden group are still
        // visited but fail isShown themselves.
        if (tipo.isInstance(v) && v.isShown()) lista.add(tipo.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lista.addAll(todas(((ViewGroup) v).getChildAt(i), tipo));
        }
        return lista;
    }

    /** Opens Settings from the main menu, types each key's value and goes back. */
    public static void configura(Act_Main main, String... chaveValor) {
        menu(main, Act_Main.CONFIGURACAO);
        ActivityController<Act_Preferencias> pref = abre(main, Act_Preferencias.class);
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < chaveValor.length; i += 2) {
            edita(pref.get(), chaveValor[i], chaveValor[i + 1]);
            if (chaveValor[i].equals("USUARIO") && ShadowDialog.getLatestDialog() instanceof Obj_Dialogo
                    && ShadowDialog.getLatestDialog().isShowing()) {
                clica(((Obj_Dialogo) ShadowDialog.getLatestDialog()).getBtnSim());
            }
        }
        // Each dialog has already saved its value, so settings closes with RESULT_CANCELED.
        volta(main, pref, Activity.RESULT_CANCELED, null);
    }

    /** Taps the preference's row and enters the value in its dialog. */
    public static void edita(Activity tela, String chave, String valor) {
        ListView lista = tela.findViewById(android.R.id.list);
        ListAdapter ad = lista.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Matches the preference by key among the rows of the settings list.
            if (ad.getItem(i) instanceof Preference && chave.equals(((Preference) ad.getItem(i)).getKey())) {
                Preference p = (Preference) ad.getItem(i);
                lista.performItemClick(ad.getView(i, null, lista), i, ad.getItemId(i));
                ShadowLooper.idleMainLooper();
                // A preference with no dialog is changed by the click alone, and valor is not
                // used.
                if (!(p instanceof DialogPreference)) return;
                // The click has shown the preference's dialog; an edit text is filled and
                // confirmed with the positive button.
                AlertDialog dlg = (AlertDialog) ((DialogPreference) p).getDialog();
                if (p instanceof EditTextPreference) {
                    ((EditTextPreference) p).getEditText().setText(valor);
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else {
                    // Any other dialog preference must be a ListPreference whose entry values
                    // include valor, whose row is then tapped.
                    int idx = ((ListPreference) p).findIndexOfValue(valor);
                    dlg.getListView().performItemClick(dlg.getListView().getChildAt(idx), idx, idx);
                }
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + chave);
    }

    /** Closes every screen still open, as leaving the app does (its timers stop with them). */
    public static void fechaTudo() {
        for (ActivityController<? extends Activity> c : telas.values()) {
            // Only screens not yet destroyed go through pause, stop and destroy; the map is then
            // emptied for the next test.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        telas.clear();
    }

    /** The activity that origem started last, created and resumed. */
    public static <T extends Activity> ActivityController<T> abre(Activity origem, Class<T> classe) {
        // Consumes the latest intent origem started and asserts that it targets classe.
        Intent i = shadowOf(origem).getNextStartedActivity();
        assertEquals(classe.getName(), i.getComponent().getClassName());
        ActivityController<? extends Activity> anterior = telas.get(origem);
        // Pauses the starting screen, sets up the new one, then stops the old one, the order
        // Android follows when one activity starts another.
        if (anterior != null) anterior.pause();
        ActivityController<T> c = Robolectric.buildActivity(classe, i).setup();
        if (anterior != null) anterior.stop();
        ShadowLooper.idleMainLooper();
        telas.put(c.get(), c);
        return c;
    }

    /** The same, for a screen the test holds by its activity. */
    public static void volta(Activity origem, Activity tela, int resultado, Intent dados) {
        // The screen must have been opened through abre or lanca; otherwise the lookup gives null
        // and the other volta throws a NullPointerException.
        volta(origem, telas.get(tela), resultado, dados);
    }

    /** Closes the screen and hands its result back to the screen that started it. */
    public static void volta(Activity origem, ActivityController<? extends Activity> tela, int resultado, Intent dados) {
        ActivityController<? extends Activity> anterior = telas.get(origem);
        // The closing screen pauses, the starting one restarts, gets the result and only then
        // resumes, as Android delivers onActivityResult before onResume; the closed screen is then
        // stopped and destroyed.
        tela.pause();
        if (anterior != null) anterior.restart();
        shadowOf(origem).receiveResult(tela.getIntent(), resultado, dados);
        if (anterior != null) anterior.resume();
        tela.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    public static void menu(Activity tela, int item) {
        // Clicks the menu item with this id through the activity's shadow.
        shadowOf(tela).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
    }

    public static void clica(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Dialog dialogo() {
        // The last dialog created, which may already be dismissed, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown in the view and below it, one per line. */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        // Unlike todas, hidden views are included, so a text can be found on a tab that is not
        // showing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The dialog still shown whose texts hold the passage. */
    public static Dialog dialogo(String trecho) {
        // Returns the first showing dialog that holds the passage; dismissed ones are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && textos(d.getWindow().getDecorView()).contains(trecho)) return d;
        }
        throw new AssertionError("no dialog shows " + trecho);
    }

    public static boolean algumDialogo(String trecho) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && textos(d.getWindow().getDecorView()).contains(trecho));
    }

    public static void dialogoMostra(String trecho) {
        // Checks only the latest dialog, and the failure message shows its texts.
        assertTrue("dialog shows: " + textoDialogo(), dialogo().isShowing() && textoDialogo().contains(trecho));
    }

    public static String textoDialogo() {
        return textos(dialogo().getWindow().getDecorView());
    }

    /**
     * Lets the main looper run until the condition holds and the app's worker threads are done.
     * Its tasks run one at a time, each once no worker is running: the workers close the app's
     * one shared database connection, which a list refresh on the main thread may be using.
     */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Gives up with a failed assert after 30 seconds.
        long fim = System.currentTimeMillis() + 30000;
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        while (true) {
            // Sleeps while a worker thread runs, or while the looper has nothing left and the
            // condition is still false; otherwise it runs exactly one queued task and looks again.
            while (trabalhando() || (looper.isIdle() && !condicao.getAsBoolean())) {
                assertTrue("timed out; last dialog: " + (dialogo() == null ? "none" : textoDialogo()), System.currentTimeMillis() < fim);
                Thread.sleep(20);
            }
            // Leaving needs both an empty queue and a true condition; for example, with the
            // condition already true and no worker running, the loop ends at once.
            if (looper.isIdle()) break;
            looper.runOneTask();
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean trabalhando() {
        // A worker is any thread with a default name such as Thread-3, which Java gives threads
        // created without a name.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-"));
    }
}
