package com.fenneren.JigsawPuzzle.Dragons;

/**
 * One marker of the win animation: its position and the direction it moves in (1 right, 2 down,
 * 3 left, 4 up).
 */
public class GraphicObject {
	/**
	 * Moves in steps along x and y according to direction.
	 */
	private int xPosition;
	private int yPosition;
	/**
	 * Holds 1 to 4 as listed above; setDirection stores any int unchecked, so callers must keep to
	 * that range.
	 */
	private int direction;

	public int getXPosition() {
		return xPosition;
	}
	public int getYPosition() {
		return yPosition;
	}
	public int getDirection() {
		return direction;
	}
	public void setXPosition(int x) {
		xPosition = x;
	}
	public void setYPosition(int y) {
		yPosition = y;
	}
	public void setDirection(int d) {
		direction = d;
	}
}
