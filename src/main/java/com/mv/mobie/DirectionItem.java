/*
 * One route step: coordinates, instruction text, duration and distance, shown as its instructions.
 */
package com.mv.mobie;

public class DirectionItem {
	double start_x,start_y,end_x,end_y;
	String instrucoes = "";
	long duracao,distancia;
	boolean init = false;
		
	public String toString() {
		return instrucoes;
	}
	
}
