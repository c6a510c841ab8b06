/*
 * Robolectric test of the Opcoes preference screen. With a stored update time, station count,
 * position and address, it checks the version title, the update summary and the address item. It
 * then removes the position and the count, builds a new activity, and checks the date-only summary
 * and the disabled fallback address.
 */
package com.mv.mobie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpcoesTest {

	@Test
	public void mostraVersaoActualizacaoEMorada() {
		// UTC as the default zone makes the stored epoch milliseconds format to the same hour on
		// any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("Actualização da Lista de Postos", 1785587400000L).putString("Número de Postos", "42 postos")
				.putFloat("X", 38.72527F).putString("Morada", "Avenida da Liberdade, Lisboa").commit();
		Opcoes opcoes = Robolectric.buildActivity(Opcoes.class).setup().get();
		assertEquals("Versão: 1.0", opcoes.findPreference("stats").getTitle());
		assertEquals("12:30, 01-08-2026, 42 postos", opcoes.findPreference("ultima").getSummary());
		Preference morada = opcoes.findPreference("morada");
		assertEquals("Avenida da Liberdade, Lisboa", morada.getSummary());
		assertTrue(morada.isEnabled());

		// sem posição (X) não há morada; sem número de postos, só a data
		PreferenceManager.getDefaultSharedPreferences(opcoes).edit().remove("X").remove("Número de Postos").commit();
		opcoes = Robolectric.buildActivity(Opcoes.class).setup().get();
		assertEquals("12:30, 01-08-2026", opcoes.findPreference("ultima").getSummary());
		morada = opcoes.findPreference("morada");
		assertEquals("Não disponível de momento.", morada.getSummary());
		assertFalse(morada.isEnabled());
	}
}
