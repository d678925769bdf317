/*
 * Turns a down/up touch pair into a horizontal swipe result, keeping the down position's X between
 * the two events.
 */
package com.valtatec.siapdroid_obj_util;

import android.view.MotionEvent;
import android.view.View;

import com.valtatec.siapdroid.Act_Entrevista;

public class Obj_Touch {

	public static final int TOUCH_INICIO = -1;
	public static final int TOUCH_SELECAO = 0;
	public static final int TOUCH_MOVIMENTO_DIREITA = 1;
	public static final int TOUCH_MOVIMENTO_ESQUERDA = 2;
	public static final int TOUCH_NADA = -2;

	/**
	 * Null while no down is pending, so an up without an earlier down returns TOUCH_NADA.
	 */
	Float toqueInicioX = null;

	public int analisaTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			toqueInicioX = event.getX();
			return TOUCH_INICIO;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(toqueInicioX==null)return TOUCH_NADA;
			int width = Act_Entrevista.myScreen.widthPixels;

			// Example: width 1000, down at 100 and up at 350 gives 0.25, above 0.20, so a right
			// swipe; exactly 20% counts as nothing.
			Float distPercent = (event.getX() - toqueInicioX) / width;
			Float limiarPercent = new Float("0.20");
			toqueInicioX = null;
			if (distPercent.compareTo(limiarPercent) > 0) {
				return TOUCH_MOVIMENTO_DIREITA;
			}
			if (distPercent.compareTo(-limiarPercent) < 0) {
				return TOUCH_MOVIMENTO_ESQUERDA;
			}
			return TOUCH_NADA;
		}
		return TOUCH_NADA;
	}
}
