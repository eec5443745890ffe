package com.fenneren.JigsawPuzzle.Dragons;

import android.graphics.Bitmap;

/****************************************************
 * 
 * Renders each puzzle piece
 * 
 ****************************************************/
public class PuzzleImage {
	
	private Bitmap mBitmap;
	
	private int xPosition;
	private int yPosition;
	private int numPositionCorrect;
	private int numPosition;
	private int width;
	private int leftPosition;
	private int rightPosition;
	private int topPosition;
	private int bottomPosition;
	
	public PuzzleImage( int mWidth, int numberCorrectPosition, Bitmap mImage, int x, int y ) {
		numPositionCorrect = numberCorrectPosition;
		width = mWidth;
		mBitmap = mImage;
		xPosition = x;
		yPosition = y;
	}
	/**
	 * Gets x position
	 */
	public int getXPosition() {
		return xPosition;
	}
	/**
	 * Gets y position
	 */
	public int getYPosition() {
		return yPosition;
	}
	/**
	 * Gets bitmap
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
	/**
	 * Sets the position of the puzzle
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
	}
	/**
	 * Sets the bitmap to be draw
	 * @param img
	 */
	public void setBitmap( Bitmap img ){
		mBitmap = img;
	}
	/**
	 * Checking for the position of the current puzzle piece click in the puzzle area
	 *  
	 * @param x	- x coordinate to test
	 * @param y - y coordinate to test
	 */
	public boolean getArea( int x, int y ){
		if( x >= xPosition && y >= yPosition && x < xPosition + width &&  y < yPosition + width )return true;
		return false;
	}
	public void setNumPosition( int num ){
		numPosition = num;
	}
	/**
	 * Gets number position
	 * 
	 * @return int
	 */
	public int getNumPosition() {
		return numPosition;
	}
	/**
	 * Gets number correct position
	 * @return int
	 */
	public int getNumCorrectPosition() {
		return numPositionCorrect;
	}
	/**
	 * setNeighbor	- stores the positions of the neighbouring pieces
	 */
	public void setNeighbor( int left, int right, int top, int bottom ){
		leftPosition	= left;
		rightPosition	= right;
		topPosition		= top;
		bottomPosition	= bottom;
	}
	public int getTopPosition(){
		return topPosition;
	}	
	public int getBottomPosition(){
		return bottomPosition;
	}
	
	public int getLeftPosition(){
		return leftPosition;
	}
	public int getRightPosition(){
		return rightPosition;
	}	
}
