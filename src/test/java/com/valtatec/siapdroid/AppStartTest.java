/*
 * Checks that launching with a saved user shows the main screen with the survey spinner, the user
 * name, the device identifier and the version label.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreen() {
        // The user is saved before launch, and commit writes synchronously, so the user label can
        // end with this value when the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("USUARIO", "usuario1").commit();
        Act_Main main = Telas.inicia();
        assertTrue(main.findViewById(R.id.cmbPesquisas) instanceof Spinner);
        assertTrue(((TextView) main.findViewById(R.id.tx_usuario)).getText().toString().endsWith(": usuario1"));
        assertTrue(((TextView) main.findViewById(R.id.tx_numero_serie)).getText().toString().contains(Act_Main.getIdentificador()));
        // Exact match on the whole label, so any change to the version text breaks this assertion.
        assertEquals("Versão/Version Siap: 6.0.4", ((TextView) main.findViewById(R.id.tx_versao)).getText().toString());
    }
}
