/*
 * Gets a device position from the last fix known to the GPS or network provider, and returns
 * latitude and longitude to the caller when the user taps the capture button. Permission is
 * requested first if needed, and the reading is retried when it is granted. The position also goes
 * to the current interview question's view. With no position, a dialog offers the location
 * settings and the screen closes either way. onStart warns when both providers are off, and it can
 * close the screen at once if the caller asked for that.
 */
package com.valtatec.siapdroid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util;

public class Act_LocalizacaoGPS extends Activity {

	/**
	 * Set by iniciaGPSNovo in onCreate, before onStart runs the provider checks that use it.
	 */
	private LocationManager locationMgr = null;
	private LocationListener locationListener;
	private GpsStatus gpsStatus = null;
	private LocationProvider locationProvider = null;
	private Location coordenadas = null;
	
	/**
	 * Passed as the parameter of the translated title.
	 */
	private String cDispositivoSelecionado = "";
	/**
	 * Set by criaLayout and read by getThis, so the dialog listeners can finish the most recently
	 * created instance.
	 */
	private static Act_LocalizacaoGPS myInstancia;
		
	/**
	 * Extra keys under which pegaCoordenadas returns the position.
	 */
	public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";

	TextView lbLat = null;
	TextView lbLong = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		Act_Main.getThis().inicializaLingua();
		
		// Reads the position before the layout is built, so a cached fix is ready before the user
		// can tap capture.
		iniciaGPSNovo();

		criaLayout();

		
	}

	private void criaLayout() {
		
		setTitle(Act_Main.traduz( R.string.app_telas_titulo_4, new String[] {cDispositivoSelecionado}) );

		myInstancia = this;
		
		LinearLayout layPrincipal = new LinearLayout(this);
		layPrincipal.setOrientation(LinearLayout.VERTICAL);

        //Botões Capturar etc...
        Button btnOK = new Button(this);
        btnOK.setAllCaps(false);
        btnOK.setText(  Act_Main.traduz(R.string.lb_aviso_gps_captura ) );
        btnOK.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.navigator), null, null, null);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pegaCoordenadas();
            }
        });

        lbLat = new TextView(this);
        lbLong = new TextView(this);

        lbLat.setGravity(Gravity.CENTER_VERTICAL);
        lbLat.setText("Latitude:");
        lbLong.setGravity(Gravity.CENTER_VERTICAL);
        lbLong.setText("Longitude:");
		
        layPrincipal.setGravity(Gravity.CENTER);
        layPrincipal.addView(btnOK, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layPrincipal.addView(lbLat, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layPrincipal.addView(lbLong, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setContentView(layPrincipal);
		
	}
	
	/**
	 * With a position, returns it with RESULT_OK and closes. Without one, it asks whether to open
	 * the location settings.
	 */
	private void pegaCoordenadas(){
		
		if (getCoordenadas() == null) {
			Log.e("LOG_FCA", "Passou pelo pegaCoordenadas");
			final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(true, R.string.lb_aviso_gps_configuracao_1, R.string.lb_aviso_gps_configuracao_2), this);

			if (mydlg.getBtnSim() != null) {
				mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View btnView) {
						// The settings are opened and this screen closes without a result, so the
						// caller gets RESULT_CANCELED and the user has to capture again later.
						exibeGpsOptions();
						mydlg.dismiss();
						getThis().finish();

					}
				});
			}

			if (mydlg.getBtnNao() != null) {
				mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mydlg.dismiss();
						getThis().finish();
					}
				});
			}

		} else {
			Bundle bundle = new Bundle();

	        bundle.putDouble(LATITUDE, getCoordenadas().getLatitude());
			bundle.putDouble(LONGITUDE, getCoordenadas().getLongitude());         

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			
			finish();
		}

	}
	
	/**
	 * Code 100 matches the request in iniciaGPSNovo. grantResults follows that request's order, so
	 * index 0 is fine location and index 1 is coarse location.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Fine or coarse location granted: the position is read now.
		if (requestCode == 100 && grantResults.length > 1
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
			iniciaGPSNovo();
		}
	}

	/**
	 * Uses only cached fixes and requests no live updates. A GPS fix wins over a network fix, and
	 * coordenadas stays null when neither provider has one.
	 */
	private void iniciaGPSNovo()  {
		Location location = null;
		Location location_gps = null;
		Location location_redeCelNet = null;

		LocationManager locationManager;

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationMgr = locationManager;

		// Without a location permission it is requested and the position is read once it is
		// granted (onRequestPermissionsResult). coordenadas stays null until then, but locationMgr
		// is already set for the provider checks.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				                             Manifest.permission.ACCESS_COARSE_LOCATION,
				                             Manifest.permission.ACCESS_NETWORK_STATE
											 }, 100);
			return;

		}

		// A failure here, such as a SecurityException, is logged and leaves both fixes null.
		try {
			location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			location_redeCelNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// For example, with no GPS fix and a network fix, the network fix is used; with both
		// present, the network fix is ignored.
		if (location_gps != null) {
			location = location_gps;

		} else 
			if (location_redeCelNet != null) {
			  location = location_redeCelNet;

		}

		if (location != null) {

			try {

				// coordenadas is assigned before the current question view takes the values, so the
				// position is returned to the caller even when there is no interview.
				coordenadas = location;

				// Any failure in this chain, including the lack of a current question, is caught
				// and logged.
				Act_Main.myEntrevista.getPerguntas().getAtual().setaCoordenadasAtualnoView( Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Looks up the service again on every call. It returns null after showing a message if the
	 * lookup throws.
	 */
	public LocationManager getServicoLocalizacao() {
		LocationManager mLocalizacao = null;
		try {
			mLocalizacao = (LocationManager) getSystemService(LOCATION_SERVICE);
		} catch (Exception e) {
			Util.exibeMsg("Erro trying to use Location Service " + e.toString(), 0);
		}
		return mLocalizacao;
	}

	@Override
	public void onStart() {
		super.onStart();

		exibeMsgGPSDesativado();

		// When the caller sets lFechaSeGPSInativo to true and both providers are off, the screen
		// closes right after the warning, without a result.
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("lFechaSeGPSInativo"))) {
			if (getIntent().getExtras().getBoolean("lFechaSeGPSInativo")) {
				if ((!isGpsHabilitado_Satelite()) && (!isGpsHabilitado_Network())) {
					finish();
				}
			}
		}
	}

	public void exibeMsgGPSDesativado() {
		if ((!isGpsHabilitado_Satelite()) && (!isGpsHabilitado_Network())) {
			Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_gps_inexistente), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from super are caught so that listener removal below still runs.
		try {
			super.onDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (getServicoLocalizacao() != null && locationListener != null) {
			getServicoLocalizacao().removeUpdates(locationListener);
		}

	}

	public boolean temCoordenadas() {
		// O objeto GPS sempre que retornar Latitude e Longitude não nula, já é Válido.
		return (getCoordenadas() != null);

	}

	public Location getCoordenadas() {
		return coordenadas;
	}
	
	public GpsStatus getGpsStatus() {
		return gpsStatus;
	}	

	/**
	 * getProviders(false) lists all providers, enabled or not, so this only tells whether the
	 * device has any provider at all.
	 */
	public Boolean isGpsDisponivel() {
		List<String> providers = locationMgr.getProviders(false);
		return providers.size() > 0;
	}

	/**
	 * These checks depend on locationMgr, which iniciaGPSNovo sets.
	 */
	public Boolean isGpsHabilitado_Satelite() {
		return locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public Boolean isGpsHabilitado_Network() {
		return locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Opens the system screen where location sources are switched on.
	 */
	private void exibeGpsOptions() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	private static Act_LocalizacaoGPS getThis(){
		return myInstancia;
	}
	

}
