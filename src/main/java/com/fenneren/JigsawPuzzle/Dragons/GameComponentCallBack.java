/*
 * Declares four callbacks: level completion, indexed sound, two button actions.
 */
package com.fenneren.JigsawPuzzle.Dragons;

public interface GameComponentCallBack {
	public void onLevelComplete();
	public void playSound( int index );
	public void clickNextButton();
	public void changeButtonToNext();
}
