/*
 * Tests the information screen opened from the main menu: its tabs and record counts, the network
 * and device facts it shows, the credit links that start intents, the backup sent by e-mail and
 * restored later, and the button that opens the location screen. Each test gets its main screen
 * from comPesquisas or Telas.inicia, opens the info screen with abre, and drives it through the
 * Telas helpers. Every screen opened must be closed with Telas.volta before the next one is opened
 * from main, because abre always reads the latest intent that the origin started.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;


@RunWith(RobolectricTestRunner.class)
public class InfoTest extends ComServidor {
    private Act_Main main;

    /**
     * Runs before each test and links the device path of the app's data folder to the folder
     * Robolectric gives the application, so code that builds the /data/data path by hand reaches
     * the same files as getApplicationInfo().dataDir.
     */
    @Before
    public void inicia() throws Exception {
        // the device's /data/data/PACKAGE is the app's data folder
        Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", "com.valtatec.siapdroid");
        // The link's parent folders must exist before the link can be created.
        Files.createDirectories(link.getParent());
        // A link left by an earlier test in the same run is removed first, because
        // createSymbolicLink throws when the path already exists.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
    }


    /**
     * Picks the info item on main and builds the activity that this started; main must be set by
     * the test first, and the caller closes the returned screen with Telas.volta.
     */
    private ActivityController<Act_Info> abre() {
        Telas.menu(main, Act_Main.INFO);
        return Telas.abre(main, Act_Info.class);
    }

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void abasMostramFigurasELinksAbremIntents() throws Exception {
        main = comPesquisas();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network that is available but still connecting, so the screen must show
        // true for available and false for connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        Act_Info info = abre().get();
        assertEquals(6, ((android.widget.TabHost) info.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        // The two spaces inside each record count are part of the text the screen builds.
        assertEquals("6  records", texto(info, R.id.tabpesq));
        assertEquals("30  records", texto(info, R.id.tabperg));
        assertTrue(texto(info, R.id.localDataBase).contains("(size: "));
        assertEquals("true", texto(info, R.id.rede_disponivel));
        assertEquals("false", texto(info, R.id.rede_conectada));
        assertEquals(System.getProperty("java.vm.name"), texto(info, R.id.java_vm_name));
        assertEquals(Act_Main.getIdentificador(), texto(info, R.id.identificador_unico));
        // links and dados pair by index: the view at position i must start an intent whose data
        // string is dados[i].
        int[] links = {R.id.creditos_empresa, R.id.creditos_site, R.id.creditos_fone};
        String[] dados = {"geo:0.000000,0.000000", "http://www.vendor.example", "tel:+(55)5550100000"};
        for (int i = 0; i < links.length; i++) {
            Telas.clica(info.findViewById(links[i]));
            // getNextStartedActivity also removes the intent it returns, so on the next turn of
            // the loop the next tap's intent is the one read.
            assertEquals(dados[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void copiaDeSegurancaEnviadaERestaurada() throws Exception {
        main = comPesquisas();
        ActivityController<Act_Info> tela = abre();
        // Menu item 1 of the info screen sends the backup: it starts a chooser whose EXTRA_INTENT
        // is the e-mail intent, with the backup file's Uri in EXTRA_STREAM.
        Telas.menu(tela.get(), 1);
        Intent escolha = shadowOf((Activity) tela.get()).getNextStartedActivity();
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        File copia = new File(((android.net.Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(copia.length() > 0);
        assertEquals(main.getExternalFilesDir(null), copia.getParentFile()); // in the app's own folder, not shared storage
        // Returns as if the mail was not sent; the backup file is still expected to be there for
        // the restore below.
        Telas.volta(main, tela, Activity.RESULT_CANCELED, null);

        // Deletes the LOJA02 survey so the restore has something to bring back: the combo goes
        // from six surveys to five.
        Telas.menu(main, Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> questionarios = Telas.abre(main, Act_Gerencia_Questionarios.class);
        Telas.marca(questionarios.get(), "LOJA02");
        Telas.menu(questionarios.get(), 2);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to delete")).getBtnSim());
        // With a condition that is always true, espera only waits for the app's worker threads and
        // the tasks queued on the main looper.
        Telas.espera(() -> true);
        Telas.volta(main, questionarios, Activity.RESULT_OK, null);
        assertEquals(5, ((Spinner) main.findViewById(R.id.cmbPesquisas)).getCount());

        tela = abre();
        View local = tela.get().findViewById(R.id.localDataBase);
        // Nine taps on the local database line make the hidden restore button visible, as the
        // following assert checks.
        for (int i = 0; i < 9; i++) Telas.clica(local);
        assertEquals(View.VISIBLE, tela.get().findViewById(R.id.btnResturaDados).getVisibility());
        Telas.clica(tela.get().findViewById(R.id.btnResturaDados));
        Telas.clica(((Obj_Dialogo) Telas.dialogo("replaced by the backup")).getBtnSim());
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Restore finished.")).getBtnOK());
        assertEquals("6  records", texto(tela.get(), R.id.tabpesq));
        // Hands back whatever result code the info screen set for itself, so main reacts as it
        // would to the real result and reloads its combo to six surveys.
        Telas.volta(main, tela, shadowOf((Activity) tela.get()).getResultCode(), null);
        assertEquals(6, ((Spinner) main.findViewById(R.id.cmbPesquisas)).getCount());
    }

    @Test
    public void gpsDevolveCoordenadasOuOfereceConfiguracao() {
        // Telas.inicia grants the location permissions, and no GPS position has been set yet at
        // this point.
        main = Telas.inicia(); // no survey received, so no interview
        ActivityController<Act_Info> tela = abre();
        // Tapping the latitude starts the location screen, which abre then builds.
        Telas.clica(tela.get().findViewById(R.id.gps_latitude));
        ActivityController<Act_LocalizacaoGPS> gps = Telas.abre(tela.get(), Act_LocalizacaoGPS.class);
        Telas.toca(gps.get(), "Obtain coordinates");
        // With no provider enabled, asking for coordinates shows this dialog; answering yes must
        // open the system's location settings.
        Telas.clica(((Obj_Dialogo) Telas.dialogo("The location service is off.")).getBtnSim());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf((Activity) gps.get()).getNextStartedActivity().getAction());
        Telas.volta(tela.get(), gps, Activity.RESULT_CANCELED, null);

        // Turns GPS on with a fix, then denies both location permissions so the location screen
        // has to ask for them.
        Telas.posicao(-23.5, -46.6);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Telas.clica(tela.get().findViewById(R.id.gps_longitude));
        gps = Telas.abre(tela.get(), Act_LocalizacaoGPS.class);
        Telas.concedePermissoes(gps.get()); // location granted when the screen asks
        Telas.toca(gps.get(), "Obtain coordinates");
        // Passes the location screen's own result code and data back to the info screen, which
        // fills both coordinate fields from them.
        Telas.volta(tela.get(), gps, shadowOf((Activity) gps.get()).getResultCode(), shadowOf((Activity) gps.get()).getResultIntent());
        assertEquals("-23.5", texto(tela.get(), R.id.gps_latitude));
        assertEquals("-46.6", texto(tela.get(), R.id.gps_longitude));
    }
}
