/*
 * Plain holder: coordinates plus street, city, update and postal-code strings.
 */
package com.mv.mobie;

public class Postos {
	double lat,lng;
	String rua, cidade, actualizacao, cpostal;
}
