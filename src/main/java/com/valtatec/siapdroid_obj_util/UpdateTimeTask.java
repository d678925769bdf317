/*
 * A TimerTask whose run method does nothing when the timer fires.
 */
package com.valtatec.siapdroid_obj_util;

import java.util.TimerTask;

class UpdateTimeTask extends TimerTask {
	  public void run() {
	  }
}
