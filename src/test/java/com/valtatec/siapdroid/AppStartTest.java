package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreen() {
        Act_Main main = Telas.inicia();
        assertTrue(main.findViewById(R.id.cmbPesquisas) instanceof Spinner);
        assertTrue(((TextView) main.findViewById(R.id.tx_usuario)).getText().toString().endsWith(": usuario1"));
        assertTrue(((TextView) main.findViewById(R.id.tx_numero_serie)).getText().toString().contains(Act_Main.getIdentificador()));
        assertEquals("Versão/Version Siap: 6.0.4", ((TextView) main.findViewById(R.id.tx_versao)).getText().toString());
    }
}
