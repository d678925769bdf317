/*
 * Wraps one PackageInfo so callers can read the app's name, description, version name, version
 * code and package name. The two text getters load their strings through the context's
 * PackageManager on each call; the others return fields stored at lookup.
 */
package com.valtatec.siapdroid_obj_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the label, description, version and package name of the installed package
 * "com.valtatec.siapdroid". The lookup is done once, at construction.
 */
public class Obj_Manifest {
	
	private PackageInfo packInfo = null;
	Context ctx;
	
	public Obj_Manifest(Context ctx){
		this.ctx = ctx;
		iniciaInfoManifest();
	}
	
	private void iniciaInfoManifest() {
		try{
			// GET_META_DATA also fills the meta-data bundle; if the package is not found, packInfo
			// stays null and only the stack trace is printed.
			packInfo = ctx.getPackageManager().getPackageInfo("com.valtatec.siapdroid", PackageManager.GET_META_DATA);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public String getApp_Nome(){
		return packInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
	}
	
	public String getApp_Descricao(){
		return packInfo.applicationInfo.loadDescription(ctx.getPackageManager()).toString();
	}
	
	public String getVersao_Nome(){
		return packInfo.versionName;
	}
	
	public String getPackNome(){
		return packInfo.packageName;
	}
	
	public int getVersao_Codigo(){
		return packInfo.versionCode;
	}

}
