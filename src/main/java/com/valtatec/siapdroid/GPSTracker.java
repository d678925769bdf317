/*
 * Reads one last known position when constructed, trying the GPS provider first and the network
 * provider only if GPS gave nothing. Callers check canGetLocation before reading latitude and
 * longitude, or call showSettingsAlert to offer the system location settings.
 */
package com.valtatec.siapdroid;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util;

/**
 * Le a ultima posicao conhecida do GPS ou da rede. Sem provedor ligado (ou sem permissao)
 * canGetLocation retorna false e showSettingsAlert oferece as configuracoes de localizacao.
 */
public class GPSTracker {
	private final Context ctx;
	/**
	 * Stays null when no provider is enabled, when no enabled provider has a cached fix, or when
	 * the permission check throws. Public, so callers may also read it directly.
	 */
	public Location location = null;

	public GPSTracker(Context ctx) {
		this.ctx = ctx;
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				// The null check makes the network provider a fallback: once GPS returned a fix,
				// the second pass skips it. An enabled provider with no cached fix leaves location
				// null, so the next provider is tried.
				if (location == null && lm.isProviderEnabled(provedor)) {
					location = lm.getLastKnownLocation(provedor);
				}
			} catch (SecurityException e) {
				// sem permissao: segue sem posicao
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Precondition: canGetLocation() is true, because location is dereferenced without a check;
	 * the same holds for getLongitude.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public void showSettingsAlert() {
		// Both buttons dismiss the dialog; Yes first starts the system location source settings
		// screen.
		final Obj_Dialogo mydlg = Util.exibeDlgQuestiona(Act_Main.traduz(true, R.string.lb_aviso_gps_configuracao_1, R.string.lb_aviso_gps_configuracao_2), ctx);
		mydlg.getBtnSim().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				mydlg.dismiss();
			}
		});
		mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mydlg.dismiss();
			}
		});
	}
}
