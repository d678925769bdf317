/*
 * Base for tests that need the survey server: each test gets a fresh ServidorSiap from Telas.
 * After each test, every screen is closed first and then the server is stopped.
 */
package com.valtatec.siapdroid;

import org.junit.After;
import org.junit.Before;

import servidor.ServidorSiap;

/** Tests that talk to the survey server stand-in, started on a free local port for each test. */
public abstract class ComServidor {
    protected ServidorSiap servidor;

    @Before
    public void iniciaServidor() throws Exception {
        servidor = Telas.servidor();
    }

    @After
    public void para() {
        Telas.fechaTudo();
        servidor.para();
    }

    /** The app started against the server with its first account, the surveys received. */
    protected Act_Main comPesquisas() throws Exception {
        // Logs in as usuario1/senha1 against this test's server and receives the surveys, so
        // subclasses start with survey data already loaded.
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        Telas.recebe(main);
        return main;
    }
}
