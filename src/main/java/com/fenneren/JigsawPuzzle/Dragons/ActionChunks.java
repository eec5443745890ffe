/*
 * Pairs a fixed element value with a mutable x/y position and an intersection flag that starts
 * false; only the position and the flag change after construction.
 */
package com.fenneren.JigsawPuzzle.Dragons;

public class ActionChunks {

	private int element;
	private boolean intersection = false;
	private int xPosition;
	private int yPosition;

    public ActionChunks(int elem,int x,int y) {
		element = elem;
		xPosition = x;
		yPosition = y;
	}

	public int getXPosition(){
		return xPosition;
	}
	public int getElem() {
		return element;
	}
	public int getYPosition(){
		return yPosition;
	}
	public void setXPosition( int x ){
		xPosition = x;
	}
	public void setYPosition( int y ){
		yPosition = y;
	}
	public boolean getIntersection() {
		return intersection;
	}
	public void setIntersection( boolean inter ) {
		intersection = inter;
	}
}
