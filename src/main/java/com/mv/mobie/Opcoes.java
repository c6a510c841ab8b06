/*
 * Builds the options screen from R.xml.preferencias and fills in informational entries from the
 * default preferences. "stats" shows the installed version name. "ultima" shows the time of the
 * last station-list update, plus the station count when one is stored. "morada" shows the stored
 * address, and is enabled only when a nonzero X coordinate and an address longer than one
 * character exist.
 */
package com.mv.mobie;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Opcoes extends PreferenceActivity {
	
	
	SharedPreferences PREFS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PREFS = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
		addPreferencesFromResource(R.xml.preferencias);
		
		Preference stats = findPreference("stats");
		
		 try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			// If the package info cannot be found, a placeholder title is shown instead.
			stats.setTitle("Versão: "+pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			stats.setTitle("ops...");
		}
		
		 
		stats = findPreference("ultima");
		// A missing timestamp defaults to 0, which still formats as a time rather than failing.
		long dt = PREFS.getLong("Actualização da Lista de Postos",0);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm, dd-MM-yyyy");
		Date d = new Date(dt);
		String hoje = df.format(d);
		
		// acrescentar o número de postos, se existir

		if (PREFS.getString("Número de Postos", "") != "") {
			hoje += ", "+PREFS.getString("Número de Postos", "");
		}
		
		stats.setSummary(hoje);
		
		String aux = PREFS.getString("Morada", "");
		Preference mor = findPreference("morada");
		// The address entry is disabled unless a position was stored and the address has at least
		// two characters.
		if (PREFS.getFloat("X", 0) != 0 && aux.length()>1) {
			mor.setSummary(aux);
			mor.setEnabled(true);
		} else {
			mor.setSummary("Não disponível de momento.");
			mor.setShouldDisableView(true);
			mor.setEnabled(false);
		}
		
	}
}
