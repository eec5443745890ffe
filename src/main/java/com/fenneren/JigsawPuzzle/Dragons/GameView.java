package com.fenneren.JigsawPuzzle.Dragons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements SurfaceHolder.Callback so that surface creation and destruction start and stop the
 * GameThread that receives this view. Touch handling, layout changes and onDraw all work on the
 * same fields.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Indexed by slot in row-major order: slot i sits at column i % n and row i / n, as laid out
     * by ImageSplit. It is null until startNewLevel runs and again after getPuzzlePieces. Entry k
     * is also where the bitmap of the piece whose number is k comes from.
     */
    PuzzleImage[] mArrayOfPuzzles;
    private GameThread mThread;
    private Context mCntx;
    /**
     * Holds the four star objects of the completion animation. startNewLevel empties it, and so
     * does updatePhysics once star 0 reaches the right edge.
     */
    private ArrayList<GraphicObject> graphics = new ArrayList<GraphicObject>();
    /**
     * Slot count, n*n. startNewLevel sets it before ImageSplit, which sizes its arrays from it.
     */
    private int mChunks = 0;
    /**
     * Grid side n. The slot above slot i is i - mN and the slot below is i + mN.
     */
    private int mN = 0;
    /**
     * Bitmap width in pixels. The frame, the star paths and the right-edge line also use it as the
     * board height, so they draw a square.
     */
    private int mWidth;
    private int mHeight;
    private int x, y; //the coordinate of the touch
    private int _x, _y; //the current coordinate while dragging
    /**
     * Slot size in pixels, from integer division, so leftover pixels are dropped. A 500 px wide
     * bitmap with n = 3 gives 166 px slots and leaves 2 px unused.
     */
    private int mWidthChunks;
    private int mHeightChunks;
    /**
     * -1 means nothing is selected. onDraw draws the moving group only while this is not -1.
     */
    private int mActionChunks = -1; //number in array, which must be moved
    private int mNotActionChunks = -1; //number in array, where must be moved
    /**
     * Holds a layout that startNewLevel reads once: entry i becomes slot i's getNumPosition. It is
     * set to null afterwards, so each level needs a fresh setPuzzlePieces call.
     */
    private int[] mPuzzlePieces; //initial array of elements
    /**
     * Overwritten by checkArea on every hit. The drag subtracts it so the finger keeps the same
     * spot on the piece.
     */
    private int mX, mY;  //difference between touch coordinates and piece coordinates
    Bitmap mPuzzleBitmap = null;
    /**
     * The star image scaled to 18x18 is used for the four moving stars, and the 8x8 copy below for
     * the sparkles scattered along the edges.
     */
    Bitmap mAnimation = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 18, 18, true);
    Bitmap mAnimationSmall = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 8, 8, true);
    /**
     * When true, onDraw shows every slot's own bitmap in place, which is the solved arrangement,
     * instead of the current layout.
     */
    private boolean mPreview = false;
    /**
     * checkIfLevelComplete sets this once every slot holds its correct piece, and only
     * startNewLevel clears it. While it is set, a press goes to clickNextButton and onDraw shows
     * the whole picture.
     */
    private boolean mFinish = false;
    /**
     * Used in tap mode only. It is true between the first tap, which selects a group, and a second
     * tap on the board, which places it.
     */
    private boolean mPointer = false;
    /**
     * When true (the default), one tap selects a group and the next tap drops it. When false, the
     * group follows the finger and is dropped on release.
     */
    private boolean mDragOnClick = true;
    /**
     * The connected group being moved. Entry 0 is the touched slot, because a fresh list gets that
     * slot before searchNeighbors recurses. Each entry carries the position where onDraw draws
     * that piece. exchangeChunks consumes the list, and the touch handler clears it after a drop.
     */
    private ArrayList<ActionChunks> mLatestRelatedPieces = null;
    boolean mStopAnimation = true;
    /**
     * Number of slots free to the left, right, above and below the target slot, counted by
     * computeNL to computeNB. Those methods add to these values, so they must be 0 before each
     * count; the touch handler resets them after every drop.
     */
    public int mNAL = 0;
    public int mNAR = 0;
    public int mNAT = 0;
    public int mNAB = 0;
    /**
     * How many slots the group reaches beyond the touched slot on each side, set by
     * calculationLRTB. ChunksInsert compares them with the mNA* counts.
     */
    public int mAL = 0;
    public int mAR = 0;
    public int mAT = 0;
    public int mAB = 0;
    /**
     * The shift that the latest move event applied to the group's first entry, reused to move
     * every other member by the same amount.
     */
    public int mDeltaX = 0;
    public int mDeltaY = 0;
    /**
     * Rises by one per finished frame up to 35, then alternates between 34 and 35. Each edge draws
     * twice this many sparkles.
     */
    public int mCounterAnimation = 0;
    /**
     * Set by startNewLevel. Touches and the finished draw call it for sounds, completion and the
     * button change, so startNewLevel must run before either happens.
     */
    private GameComponentCallBack mJigsawPuzzle;

    /**
     * The GameThread created here is not started here. surfaceCreated finds it not alive and
     * starts a fresh one, so this one only keeps mThread non-null for onDraw's lock.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //register our interest in hearing about changes to our surface
        getHolder().addCallback(this);
        mThread = new GameThread(getHolder(), this);
        mCntx = context;
        setFocusable(true);
    }

    /**
     * Always returns true, so the view keeps receiving the move and release events of a gesture it
     * has started. A drop works out the room around the target, moves the group only if it fits,
     * plays sound 1 either way, resets the move state and checks for completion. The tap-mode
     * second press and the drag-mode release run the same drop steps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //intercept events
        if (mFinish) {
            // Once the level is finished, only a press matters: it advances through the callback,
            // and moves and releases are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mJigsawPuzzle.clickNextButton();
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mDragOnClick) {
                        if (!mPointer) {
                            // First tap in tap mode: pick up the group under the finger.
                            x = (int) event.getX();
                            y = (int) event.getY();
                            // Besides returning the slot, checkArea stores the finger's offset
                            // within that slot in mX/mY.
                            int number = checkArea(x, y);
                            if (number != -1) {
                                mActionChunks = number; // number from array (by default)
                                mLatestRelatedPieces = new ArrayList<>();
                                // searchNeighbors must fill the new list before calculationLRTB,
                                // which measures the group from it.
                                searchNeighbors(mActionChunks);
                                calculationLRTB(mActionChunks);
                                mJigsawPuzzle.playSound(2);
                                mPointer = true;
                                invalidate();
                            }
                            break;
                        } else {
                            // Second tap in tap mode. A tap off the board leaves mPointer true, so
                            // the selection stays pending.
                            x = (int) event.getX();
                            y = (int) event.getY();
                            int numInsert = checkArea(x, y);
                            if ((numInsert != -1) && (mActionChunks >= 0) && (mActionChunks < mArrayOfPuzzles.length)) {
                                mNotActionChunks = numInsert; // the number of replacement item from array (by default)
                                // The counts start from zero, because they were reset after the
                                // last drop. With n = 3, target slot 4 (the centre) gives 1 on
                                // every side; target 0 gives 0 left, 2 right, 0 above and 2 below.
                                computeNL(mNotActionChunks);
                                computeNR(mNotActionChunks);
                                computeNT(mNotActionChunks);
                                computeNB(mNotActionChunks);
                                // For example, a group reaching one slot left of the touched piece
                                // (mAL = 1) dropped on slot 3, which has no slot to its left (mNAL
                                // = 0), gets false and nothing moves.
                                boolean insert = ChunksInsert();
                                if ((insert) && (mNotActionChunks >= 0) && (mNotActionChunks < mArrayOfPuzzles.length)) {
                                    exchangeChunks(mActionChunks, mNotActionChunks);
                                }
                                // The drop sound plays even when the group did not fit and nothing
                                // moved.
                                mJigsawPuzzle.playSound(1);
                                mActionChunks = -1;
                                mNotActionChunks = -1;
                                mX = 0;
                                mY = 0;
                                mNAL = 0;
                                mNAR = 0;
                                mNAT = 0;
                                mNAB = 0;
                                mPointer = false;
                                // The list is non-null here because the first tap created it.
                                mLatestRelatedPieces.clear();
                                // The finish steps run once per level, because every later press
                                // goes to the mFinish branch instead.
                                checkIfLevelComplete();
                                if (mFinish) {
                                    animation();
                                    mJigsawPuzzle.playSound(3);
                                    mJigsawPuzzle.onLevelComplete();
                                }
                                invalidate();
                            }
                        }
                    } else {
                        // In drag mode a press only selects; mPointer stays unused.
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int number = checkArea(x, y);
                        if (number != -1) {
                            mActionChunks = number; // number from array (by default)
                            mLatestRelatedPieces = new ArrayList<>();
                            searchNeighbors(mActionChunks);
                            calculationLRTB(mActionChunks);
                            mJigsawPuzzle.playSound(2);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragOnClick) {
                        _x = (int) event.getX();
                        _y = (int) event.getY();
                        // For example, a press at (130, 40) on the slot at (100, 0) gave mX = 30
                        // and mY = 40. With the finger now at (200, 90), the touched piece is
                        // drawn at (170, 50).
                        int destx = _x - mX;
                        int desty = _y - mY;
                        // getX() returns current coordinates, that we should move
                        // -mX remember the number of the relative variable from the point, which began touch
                        if (mLatestRelatedPieces != null) {
                            if (mLatestRelatedPieces.size() > 0) {
                                // set puzzle coordinates ("destx" and "desty" necessary coordinates position puzzle)
                                mDeltaX = mLatestRelatedPieces.get(0).getXPosition()-destx;//compute delta shift group
                                mDeltaY = mLatestRelatedPieces.get(0).getYPosition()-desty;//compute delta shift group
                                mLatestRelatedPieces.get(0).setXPosition(destx);
                                mLatestRelatedPieces.get(0).setYPosition(desty);
                                for(int i=1; i<mLatestRelatedPieces.size();i++){
                                    mLatestRelatedPieces.get(i).setXPosition(mLatestRelatedPieces.get(i).getXPosition()-mDeltaX);
                                    mLatestRelatedPieces.get(i).setYPosition(mLatestRelatedPieces.get(i).getYPosition()-mDeltaY);
                                }
                                invalidate();
                                // This break is inside the non-empty-group test. Any other move
                                // event falls through into the ACTION_UP case, which does nothing
                                // in tap mode because it requires !mDragOnClick.
                                break;
                            }
                        }
                    }
                // In drag mode the target is the slot under the finger at release, not under the
                // dragged piece. The drop steps are the same as for a tap-mode second tap.
                case MotionEvent.ACTION_UP:
                    if (!mDragOnClick) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        int numInsert = checkArea(x, y);
                        // mActionChunks is -1 when the press missed the board, so such a gesture
                        // goes to the else branch below.
                        if ((numInsert != -1) && (mActionChunks >= 0) && (mActionChunks < mArrayOfPuzzles.length)) {
                            mNotActionChunks = numInsert; // the number of replacement item from array (by default)
                            computeNL(mNotActionChunks);
                            computeNR(mNotActionChunks);
                            computeNT(mNotActionChunks);
                            computeNB(mNotActionChunks);
                            boolean insert = ChunksInsert();
                            if ((insert) && (mNotActionChunks >= 0) && (mNotActionChunks < mArrayOfPuzzles.length)) {
                                exchangeChunks(mActionChunks, mNotActionChunks);
                            }
                            mJigsawPuzzle.playSound(1);
                            mActionChunks = -1;
                            mNotActionChunks = -1;
                            mX = 0;
                            mY = 0;
                            mNAL = 0;
                            mNAR = 0;
                            mNAT = 0;
                            mNAB = 0;
                            if (mLatestRelatedPieces != null) {
                                mLatestRelatedPieces.clear();
                            }
                            checkIfLevelComplete();
                            if (mFinish) {
                                animation();
                                mJigsawPuzzle.playSound(3);
                                mJigsawPuzzle.onLevelComplete();
                            }
                            invalidate();
                        } else {
                            // Released off the board or with nothing selected: the group is
                            // forgotten. onDraw then draws every piece at its own slot position
                            // again, because getPresence finds nothing.
                            mActionChunks = -1;
                            mNotActionChunks = -1;
                            if (mLatestRelatedPieces != null) {
                                mLatestRelatedPieces.clear();
                            }
                            invalidate();
                        }
                    }
            }
        }
        return true;
    }

    /**
     * Scans the slots in index order and returns the first whose getArea accepts the point, or -1
     * when none does or there is no board. On a hit it also overwrites mX/mY with the point's
     * offset from that slot's top-left corner, which the drag relies on.
     */
    public int checkArea(int x, int y) {
        int number = -1;
        if (mArrayOfPuzzles != null) {
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                if (mArrayOfPuzzles[i].getArea(x, y)) {
                    number = i;
                    mX = x - mArrayOfPuzzles[i].getXPosition();
                    mY = y - mArrayOfPuzzles[i].getYPosition();
                    break;
                }
            }
        }
        return number;
    }

    /**
     * Counts slots whose current piece number equals their correct number, and sets mFinish only
     * when all mChunks of them match. It never clears mFinish. It runs after each drop and at the
     * start of every onDraw.
     */
    public void checkIfLevelComplete() {
        if (mArrayOfPuzzles != null) {
            int finish = 0;
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                if ((mArrayOfPuzzles != null) && (mArrayOfPuzzles[i].getNumPosition() == mArrayOfPuzzles[i].getNumCorrectPosition())) {
                    finish++;
                }
            }
            if (finish == mChunks) {
                mFinish = true;
            }
        }
    }

    /*
     * Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        try {
            // The thread is started only when it is not already alive. A Thread object cannot be
            // started twice, so a surface that comes back gets a new thread.
            if (mThread != null) {
                if (!mThread.isAlive()) {
                    mThread = new GameThread(getHolder(), this);
                    mThread.setRunning(true);
                    mThread.start();
                }
            }
        } catch (IllegalThreadStateException e) {
        }
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        mThread.setRunning(false);
        // The join is retried after every interruption, so this callback blocks its caller until
        // the thread has actually ended.
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Cuts the bitmap into mChunks equal cells in row-major order and gives each cell the indices
     * of its grid neighbors, with -1 at the borders. mChunks must already equal n*n, since both
     * arrays are sized from it.
     */
    public PuzzleImage[] ImageSplit(Bitmap puzzleBitmap, int n) {
        mWidthChunks = puzzleBitmap.getWidth() / n;
        mHeightChunks = puzzleBitmap.getHeight() / n;
        Bitmap[] SArrayOfBitmaps = new Bitmap[mChunks];
        PuzzleImage[] mArray = new PuzzleImage[mChunks];
        int x = 0;
        int y = 0;
        int position_number = 1;
        // When either cell dimension is 20 px or less, no cell is created and the returned array
        // holds only nulls.
        if (mWidthChunks > 20 && mHeightChunks > 20) {
            for (int i = 0; i < mChunks; i++) {
                SArrayOfBitmaps[i] = Bitmap.createBitmap(puzzleBitmap, x, y, mWidthChunks, mHeightChunks);
                mArray[i] = new PuzzleImage(mWidthChunks, i, SArrayOfBitmaps[i], x, y);
                // With n = 3: slot 0 gets L -1, R 1, T -1, B 3. Slot 3 gets L -1 because 3 % 3 ==
                // 0, and slot 5 gets R -1 because 6 % 3 == 0. These -1 links stop the row-major
                // index from wrapping between rows.
                int L = ((i - 1 >= 0) && (i % n != 0)) ? i - 1 : -1;
                int B = (((i + n) > (mChunks - 1))) ? -1 : i + n;
                int T = ((i - n) < 0) ? -1 : i - n;
                int R = ((i + 1) % n == 0) ? -1 : i + 1;
                mArray[i].setNeighbor(L, R, T, B);
                // position_number counts columns from 1 to n. After the n-th cell, x returns to 0
                // and y moves down one row. With n = 3, cells 0, 1 and 2 sit at x = 0, w and 2w in
                // the first row, and cell 3 sits at (0, h).
                if (position_number == n) {
                    x = 0;
                    y += mHeightChunks;
                    position_number = 0;
                } else {
                    x += mWidthChunks;
                }
                position_number++;
            }
        }
        return mArray;
    }

    /**
     * Builds a random ordering of 0 to size-1 by drawing values and rejecting any already chosen.
     * Complexity 3 gives 9 distinct values in random order, and draws are rejected more often as
     * the array fills. The result has the same form that startNewLevel reads from mPuzzlePieces.
     */
    public int[] stateRandom(int complexity) {
        int selectRandom;
        boolean isFound;
        int size = complexity * complexity;
        int[] array = new int[size];
        for (int i = 0; i < size; ) {
            selectRandom = (int) (Math.random() * size);
            isFound = false;
            for (int j = 0; j < i; j++) {
                if (selectRandom == array[j]) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                array[i++] = selectRandom;
            }
        }
        return array;
    }

    /**
     * setPuzzlePieces must run first with at least n*n entries, because the loop below reads
     * mPuzzlePieces and then nulls it. A null bitmap reuses the previous mPuzzleBitmap along with
     * its width and height.
     */
    public void startNewLevel(GameComponentCallBack callBack, Bitmap puzzleBitmap, int n, int widthScreen) {
        mJigsawPuzzle = callBack;
        mN = n;
        // Emptying the stars lets animation() treat graphics.get(0) to get(3) as the four new
        // objects.
        graphics.clear();
        mChunks = n * n;
        mArrayOfPuzzles = new PuzzleImage[mChunks];
        if (puzzleBitmap != null) {
            mPuzzleBitmap = puzzleBitmap;
            mWidth = mPuzzleBitmap.getWidth();
            mHeight = mPuzzleBitmap.getHeight();
        }
        if (mArrayOfPuzzles != null) {
            // The array allocated just above is replaced by the one ImageSplit returns.
            mArrayOfPuzzles = ImageSplit(mPuzzleBitmap, n);
        }
        for (int i = 0; i < mArrayOfPuzzles.length; i++) {
            // Slot i shows piece mPuzzlePieces[i]. For example, a layout starting {1, 0, ...} puts
            // piece 1's bitmap in slot 0 and piece 0's in slot 1.
            mArrayOfPuzzles[i].setNumPosition(mPuzzlePieces[i]);
        }
        mPuzzlePieces = null;
        mFinish = false;
        invalidate();
    }

    public void setPuzzlePieces(int[] pieces) {
        mPuzzlePieces = new int[pieces.length];
        // The copy keeps later changes to the caller's array out of the pending layout.
        System.arraycopy(pieces, 0, mPuzzlePieces, 0, pieces.length);
        invalidate();
    }

    /**
     * Returns each slot's current piece number, in the same form setPuzzlePieces takes, so the
     * board can be rebuilt with setPuzzlePieces followed by startNewLevel. It also drops the
     * board: checkArea then returns -1, onDraw skips the piece loops, and a second call returns
     * null.
     */
    public int[] getPuzzlePieces() {
        int[] pieces = null;
        if (mArrayOfPuzzles != null) {
            pieces = new int[mArrayOfPuzzles.length];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = mArrayOfPuzzles[i].getNumPosition();
            }
            mArrayOfPuzzles = null;
        }
        return pieces;
    }

    public void setDragOnClick(boolean can) {
        mDragOnClick = can;
    }

    public void setPreview(boolean may) {
        mPreview = may;
        // Redraw so the preview toggles at once.
        invalidate();
    }

    public boolean getPreview() {
        return mPreview;
    }

    /**
     * Draws each frame in one of three modes: the current layout with the moving group on top, the
     * solved grid as a preview, or the finished picture with stars. Everything after the
     * background is drawn while holding the lock on the object GameThread returns from
     * getSurfaceHolder.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Translucent black background, alpha 0x65.
        canvas.drawColor(0x65000000);
        Paint outs = new Paint();
        outs.setColor(Color.BLACK);
        outs.setStrokeWidth(3);
        // Both lines mark x = mWidth, the right edge of the board, from near the top down to y =
        // mWidth.
        canvas.drawLine(mWidth, 3, mWidth, mWidth, outs);
        canvas.drawLine(mWidth, 1, mWidth, mWidth, outs);
        // Completion is re-checked every frame, so a layout loaded already solved by startNewLevel
        // still switches to the finished picture.
        checkIfLevelComplete();
        Paint outs2;
        Paint outs3;
        synchronized (mThread.getSurfaceHolder()) {
            if (!mFinish) {
                if (mPreview == false) {
                    if (mArrayOfPuzzles != null) {
                        for (int i = 0; i < mChunks; i++) {
                            // Pieces in the moving group are skipped here and drawn later at their
                            // drag positions, so they appear above the board.
                            boolean actionChunk = getPresence(mArrayOfPuzzles[i].getNumCorrectPosition());
                            if (!actionChunk) {
                                int x = mArrayOfPuzzles[i].getXPosition();
                                int y = mArrayOfPuzzles[i].getYPosition();
                                if (mArrayOfPuzzles[i].getNumPosition() < mChunks && mArrayOfPuzzles[i].getNumPosition() >= 0) {
                                    // The bitmap comes from the entry named by the slot's piece
                                    // number, so slot i shows whichever piece it currently holds.
                                    Bitmap onepuzzle = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getBitmap();
                                    canvas.drawBitmap(onepuzzle, x, y, null);
                                    // Only pieces out of place get borders; a correctly placed
                                    // piece blends into the picture. A side gets a full two-tone
                                    // edge (black line, gray line one pixel inside) when the piece
                                    // across it is not this piece's correct neighbor. When that
                                    // side matches, only one-pixel stubs are drawn at corners
                                    // whose perpendicular side mismatches, so the outlines of
                                    // joined pieces meet.
                                    if (mArrayOfPuzzles[i].getNumPosition() != mArrayOfPuzzles[i].getNumCorrectPosition()) {
                                        outs2 = new Paint();
                                        outs2.setColor(Color.BLACK);
                                        outs2.setStrokeWidth(2);
                                        outs3 = new Paint();
                                        outs3.setColor(Color.GRAY);
                                        outs3.setStrokeWidth(2);
                                        int Rx = x + mWidthChunks;
                                        int By = y + mHeightChunks;
                                        //check top
                                        if (i - mN >= 0) {
                                            if (mArrayOfPuzzles != null) {
                                                int TNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getNumPosition()].getNumCorrectPosition();
                                                int NeighborT = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getTopPosition();
                                                if (TNeighbor != NeighborT) {
                                                    canvas.drawLine(x + 1, y + 1, Rx - 1, y + 1, outs3);
                                                    canvas.drawLine(x, y, Rx, y, outs2);
                                                } else if (mArrayOfPuzzles[i].getTopPosition() != -1) {
                                                    //check right
                                                    if (i + 1 < mChunks) {
                                                        int RNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborR = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getRightPosition();
                                                        if (RNeighbor != NeighborR) {
                                                            canvas.drawLine(Rx - 1, y, Rx - 1, y + 1, outs3);
                                                            canvas.drawLine(Rx, y, Rx, y + 1, outs2);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getRightPosition() == -1) {
                                                        canvas.drawLine(Rx - 1, y, Rx - 1, y + 1, outs3);
                                                        canvas.drawLine(Rx, y, Rx, y + 1, outs2);
                                                    }
                                                    //check left
                                                    if (i - 1 >= 0) {
                                                        int LNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborL = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getLeftPosition();
                                                        if (LNeighbor != NeighborL) {
                                                            canvas.drawLine(x, y, x, y + 1, outs2);
                                                            canvas.drawLine(x + 1, y, x + 1, y + 1, outs3);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getLeftPosition() == -1) {
                                                        canvas.drawLine(x, y, x, y + 1, outs2);
                                                        canvas.drawLine(x + 1, y, x + 1, y + 1, outs3);
                                                    }
                                                } else if (mArrayOfPuzzles[i].getTopPosition() == -1) {
                                                    canvas.drawLine(x + 1, y + 1, Rx - 1, y + 1, outs3);
                                                    canvas.drawLine(x, y, Rx, y, outs2);
                                                }
                                            }
                                        } else {
                                            // Top row: ImageSplit gave these slots a top link of
                                            // -1, so their top edge is always outlined.
                                            if (mArrayOfPuzzles[i].getTopPosition() == -1) {
                                                canvas.drawLine(x + 1, y + 1, Rx - 1, y + 1, outs3);
                                                canvas.drawLine(x, y, Rx, y, outs2);
                                            }
                                        }
                                        //check right
                                        if (i + 1 < mChunks) {
                                            if (mArrayOfPuzzles != null) {
                                                int RNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getNumPosition()].getNumCorrectPosition();
                                                int NeighborR = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getRightPosition();
                                                if (RNeighbor != NeighborR) {
                                                    canvas.drawLine(Rx - 1, y + 1, Rx - 1, By - 1, outs3);
                                                    canvas.drawLine(Rx, y, Rx, By, outs2);
                                                } else if (mArrayOfPuzzles[i].getRightPosition() != -1) {
                                                    //check top
                                                    if (i - mN >= 0) {
                                                        int TNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborT = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getTopPosition();
                                                        if (TNeighbor != NeighborT) {
                                                            canvas.drawLine(Rx - 1, y + 1, Rx, y + 1, outs3);
                                                            canvas.drawLine(Rx - 1, y, Rx, y, outs2);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getTopPosition() == -1) {
                                                        canvas.drawLine(Rx - 1, y + 1, Rx, y + 1, outs3);
                                                        canvas.drawLine(Rx - 1, y, Rx, y, outs2);
                                                    }
                                                    //check bottom
                                                    if (mN + i < mChunks) {
                                                        int BNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[mN + i].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborB = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getBottomPosition();
                                                        if (BNeighbor != NeighborB) {
                                                            canvas.drawLine(Rx - 1, By - 1, Rx, By - 1, outs3);
                                                            canvas.drawLine(Rx - 1, By, Rx, By, outs2);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getBottomPosition() == -1) {
                                                        canvas.drawLine(Rx - 1, By - 1, Rx, By - 1, outs3);
                                                        canvas.drawLine(Rx - 1, By, Rx, By, outs2);
                                                    }
                                                } else {
                                                    if (mArrayOfPuzzles[i].getRightPosition() == -1) {
                                                        canvas.drawLine(Rx - 1, y + 1, Rx - 1, By - 1, outs3);
                                                        canvas.drawLine(Rx, y, Rx, By, outs2);
                                                    }
                                                }
                                            }
                                        } else {
                                            // The last slot has no slot after it, so only its own
                                            // right link decides.
                                            if (mArrayOfPuzzles[i].getRightPosition() == -1) {
                                                canvas.drawLine(Rx - 1, y + 1, Rx - 1, By - 1, outs3);
                                                canvas.drawLine(Rx, y, Rx, By, outs2);
                                            }
                                        }
                                        //check bottom
                                        if (mN + i < mChunks) {
                                            if (mArrayOfPuzzles != null) {
                                                int BNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[mN + i].getNumPosition()].getNumCorrectPosition();
                                                int NeighborB = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getBottomPosition();
                                                if (BNeighbor != NeighborB) {
                                                    canvas.drawLine(x + 1, By - 1, Rx - 1, By - 1, outs3);
                                                    canvas.drawLine(x, By, Rx, By, outs2);
                                                } else {
                                                    //check right
                                                    if (i + 1 < mChunks) {
                                                        int RNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i + 1].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborR = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getRightPosition();
                                                        if (RNeighbor != NeighborR) {
                                                            canvas.drawLine(Rx - 1, By - 1, Rx - 1, By, outs3);
                                                            canvas.drawLine(Rx, By - 1, Rx, By, outs2);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getRightPosition() == -1) {
                                                        canvas.drawLine(Rx - 1, By - 1, Rx - 1, By, outs3);
                                                        canvas.drawLine(Rx, By - 1, Rx, By, outs2);
                                                    }
                                                    //check left
                                                    if (i - 1 >= 0) {
                                                        int LNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborL = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getLeftPosition();
                                                        if (LNeighbor != NeighborL) {
                                                            canvas.drawLine(x + 1, By - 1, x + 1, By, outs3);
                                                            canvas.drawLine(x, By - 1, x, By, outs2);
                                                        }
                                                    }
                                                    if (mArrayOfPuzzles[i].getLeftPosition() == -1) {
                                                        canvas.drawLine(x + 1, By - 1, x + 1, By, outs3);
                                                        canvas.drawLine(x, By - 1, x, By, outs2);
                                                    } else if (mArrayOfPuzzles[i].getBottomPosition() == -1) {
                                                        canvas.drawLine(x + 1, By - 1, Rx - 1, By - 1, outs3);
                                                        canvas.drawLine(x, By, Rx, By, outs2);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (mArrayOfPuzzles[i].getBottomPosition() == -1) {
                                                canvas.drawLine(x + 1, By - 1, Rx - 1, By - 1, outs3);
                                                canvas.drawLine(x, By, Rx, By, outs2);
                                            }
                                        }
                                        //check left
                                        if (i - 1 >= 0) {
                                            // Left side. The extra check on the left slot's
                                            // correct number guards the lookup that follows.
                                            if (mArrayOfPuzzles != null && mArrayOfPuzzles[i - 1].getNumCorrectPosition() >= 0) {
                                                int LNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - 1].getNumPosition()].getNumCorrectPosition();
                                                int NeighborL = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getLeftPosition();
                                                if (LNeighbor != NeighborL) {
                                                    canvas.drawLine(x + 1, y + 1, x + 1, By - 1, outs3);
                                                    canvas.drawLine(x, y, x, By, outs2);
                                                } else if (mArrayOfPuzzles[i].getLeftPosition() != -1) {
                                                    //check top
                                                    if (i - mN >= 0) {
                                                        int TNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[i - mN].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborT = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getTopPosition();
                                                        if (TNeighbor != NeighborT) {
                                                            canvas.drawLine(x, y + 1, x + 1, y + 1, outs3);
                                                            canvas.drawLine(x, y, x + 1, y, outs2);
                                                        }
                                                    } else {
                                                        if (mArrayOfPuzzles[i].getTopPosition() == -1) {
                                                            canvas.drawLine(x, y + 1, x + 1, y + 1, outs3);
                                                            canvas.drawLine(x, y, x + 1, y, outs2);
                                                        }
                                                    }
                                                    //check bottom
                                                    if (mN + i < mChunks) {
                                                        int BNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[mN + i].getNumPosition()].getNumCorrectPosition();
                                                        int NeighborB = mArrayOfPuzzles[mArrayOfPuzzles[i].getNumPosition()].getBottomPosition();
                                                        if (BNeighbor != NeighborB) {
                                                            canvas.drawLine(x, By - 1, x + 1, By - 1, outs3);
                                                            canvas.drawLine(x, By, x + 1, By, outs2);
                                                        }
                                                    } else {
                                                        if (mArrayOfPuzzles[i].getBottomPosition() == -1) {
                                                            canvas.drawLine(x, By - 1, x + 1, By - 1, outs3);
                                                            canvas.drawLine(x, By, x + 1, By, outs2);
                                                        }
                                                    }
                                                } else {
                                                    if (mArrayOfPuzzles[i].getLeftPosition() == -1) {
                                                        canvas.drawLine(x + 1, y + 1, x + 1, By - 1, outs3);
                                                        canvas.drawLine(x, y, x, By, outs2);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Slot 0 has nothing to its left, so its left edge is
                                            // always drawn.
                                            canvas.drawLine(x + 1, y + 1, x + 1, By - 1, outs3);
                                            canvas.drawLine(x, y, x, By, outs2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The group is drawn after the whole board so it stays on top. Its outline is
                    // 3 px wide, orange while a tap-mode selection waits for its drop and black
                    // while dragging, with no gray inner line.
                    if (mActionChunks != -1) {
                        // draw the group of pieces being moved
                        outs2 = new Paint();
                        outs2.setStrokeWidth(3);
                        outs3 = new Paint();
                        outs3.setStrokeWidth(2);
                        if (!mDragOnClick) {
                            outs2.setColor(Color.BLACK);
                        } else {
                            outs2.setColor(0xffff9900);
                        }
                        if (mLatestRelatedPieces != null) {
                            for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                                int number = mLatestRelatedPieces.get(i).getElem();
                                // Each member shows the piece currently in its slot, drawn at the
                                // position stored in its ActionChunks entry, which the drag
                                // updates.
                                Bitmap onepuzzle = mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getBitmap();
                                int x = mLatestRelatedPieces.get(i).getXPosition();
                                int y = mLatestRelatedPieces.get(i).getYPosition();
                                canvas.drawBitmap(onepuzzle, x, y, null);
                                //check top
                                int Rx = x + mWidthChunks;
                                int By = y + mHeightChunks;
                                // A member's side is outlined when the piece across it in the
                                // board is not its correct neighbor, or when one of the link tests
                                // below finds -1, which marks the outer rim of the picture.
                                if (number - mN >= 0) {
                                    if ((mArrayOfPuzzles != null) && (mArrayOfPuzzles[number - mN].getNumCorrectPosition() < mChunks)) {
                                        int TNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[number - mN].getNumPosition()].getNumCorrectPosition();
                                        int NeighborT = mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getTopPosition();
                                        if (TNeighbor != NeighborT) {
                                            canvas.drawLine(x, y, Rx, y, outs2);
                                        }
                                    }
                                }
                                if ((mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getTopPosition() == -1) || (mArrayOfPuzzles[mArrayOfPuzzles[number].getNumCorrectPosition()].getTopPosition() == -1)) {
                                    canvas.drawLine(x, y, Rx, y, outs2);
                                }
                                //check right
                                if (number + 1 < mChunks) {
                                    if ((mArrayOfPuzzles != null) && (mArrayOfPuzzles[number + 1].getNumCorrectPosition() < mChunks)) {
                                        int RNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[number + 1].getNumPosition()].getNumCorrectPosition();
                                        int NeighborR = mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getRightPosition();
                                        if (RNeighbor != NeighborR) {
                                            canvas.drawLine(Rx, y, Rx, By, outs2);
                                        }
                                    }
                                }
                                if ((mArrayOfPuzzles[number].getRightPosition() == -1) || (mArrayOfPuzzles[mArrayOfPuzzles[number].getNumCorrectPosition()].getRightPosition() == -1)) {
                                    canvas.drawLine(Rx, y, Rx, By, outs2);
                                }
                                //check bottom
                                if (mN + number < mChunks) {
                                    if ((mArrayOfPuzzles != null) && (mArrayOfPuzzles[mN + number].getNumCorrectPosition() < mChunks)) {
                                        int BNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[mN + number].getNumPosition()].getNumCorrectPosition();
                                        int NeighborB = mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getBottomPosition();
                                        if (BNeighbor != NeighborB) {
                                            canvas.drawLine(x, By, Rx, By, outs2);
                                        }
                                    }
                                }
                                if ((mArrayOfPuzzles[number].getBottomPosition() == -1) || (mArrayOfPuzzles[mArrayOfPuzzles[number].getNumCorrectPosition()].getBottomPosition() == -1)) {
                                    canvas.drawLine(x, By, Rx, By, outs2);
                                }
                                //check left
                                if (number - 1 >= 0) {
                                    if ((mArrayOfPuzzles != null) && (mArrayOfPuzzles[number - 1].getNumCorrectPosition() >= 0)) {
                                        int LNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[number - 1].getNumPosition()].getNumCorrectPosition();
                                        int NeighborL = mArrayOfPuzzles[mArrayOfPuzzles[number].getNumPosition()].getLeftPosition();
                                        if (LNeighbor != NeighborL) {
                                            canvas.drawLine(x, y, x, By, outs2);
                                        }
                                    }
                                }
                                if ((mArrayOfPuzzles[number].getLeftPosition() == -1) || (mArrayOfPuzzles[mArrayOfPuzzles[number].getNumCorrectPosition()].getLeftPosition() == -1)) {
                                    canvas.drawLine(x, y, x, By, outs2);
                                }
                            }
                        }
                    }
                } else {
                    // Preview: every slot draws its own cut bitmap with a full two-tone frame on
                    // all four sides, which shows the picture in solved order as a grid.
                    for (int i = 0; i < mChunks; i++) {
                        outs2 = new Paint();
                        outs2.setColor(Color.BLACK);
                        outs2.setStrokeWidth(2);
                        outs3 = new Paint();
                        outs3.setColor(Color.GRAY);
                        outs3.setStrokeWidth(2);
                        if (mArrayOfPuzzles != null) {
                            int x = mArrayOfPuzzles[i].getXPosition();
                            int y = mArrayOfPuzzles[i].getYPosition();
                            Bitmap onepuzzle = mArrayOfPuzzles[i].getBitmap();
                            canvas.drawBitmap(onepuzzle, x, y, null);
                            int Rx = x + mWidthChunks;
                            int By = y + mHeightChunks;
                            canvas.drawLine(x, y + 1, Rx, y + 1, outs3);
                            canvas.drawLine(Rx - 1, y, Rx - 1, By, outs3);
                            canvas.drawLine(x, By - 1, Rx, By - 1, outs3);
                            canvas.drawLine(x + 1, y, x + 1, By, outs3);
                            canvas.drawLine(x, y, Rx, y, outs2);
                            canvas.drawLine(Rx, y, Rx, By, outs2);
                            canvas.drawLine(x, By, Rx, By, outs2);
                            canvas.drawLine(x, y, x, By, outs2);
                        }
                    }
                }
            } else {
                // While finished, this runs on every frame. It shows the whole bitmap inside an
                // orange square frame of side mWidth.
                mJigsawPuzzle.changeButtonToNext();
                canvas.drawBitmap(mPuzzleBitmap, 0, 0, null);
                outs.setColor(0xffff9900);
                outs.setStrokeWidth(2);
                canvas.drawLine(0, 1, mWidth, 1, outs);
                canvas.drawLine(1, 0, 1, mWidth - 1, outs);
                canvas.drawLine(0, mWidth - 1, mWidth, mWidth - 1, outs);
                canvas.drawLine(mWidth - 1, 1, mWidth - 1, mWidth - 1, outs);
                // One large star is drawn at each animated object. Sparkles are then scattered in
                // the strip between each star's starting corner and its current position, so the
                // trails grow as the stars move.
                if ((!mStopAnimation) && (graphics != null)) {
                    for (int i = 0; i < graphics.size(); i++) {
                        int x = graphics.get(i).getXPosition();
                        int y = graphics.get(i).getYPosition();
                        canvas.drawBitmap(mAnimation, x, y, null);
                    }
                    for (int i = 0; i < mCounterAnimation * 2; i++) {
                        // top edge
                        if (graphics.size()!=0) {
                            // Top strip: x is random in [0, star 0's x). Sparkles in the right
                            // half of that span stay within 20 px of the top, those in the left
                            // half within 30 px.
                            int x = (int) (Math.random() * graphics.get(0).getXPosition());
                            int y;
                            if (x > graphics.get(0).getXPosition() / 2) {
                                y = (int) (Math.random() * 20);
                            } else {
                                y = (int) (Math.random() * 30);
                            }
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    for (int i = 0; i < mCounterAnimation * 2; i++) {
                        // left edge
                        if (graphics.size()>=1) {
                            // Left strip: y is random below star 1's y, and x stays within 30 px
                            // of the left edge for the upper half and 20 px for the lower half.
                            int y = (int) (Math.random() * graphics.get(1).getYPosition());
                            int x;
                            if (y < graphics.get(1).getYPosition() / 2) {
                                x = (int) (Math.random() * 30);
                            } else {
                                x = (int) (Math.random() * 20);
                            }
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    for (int i = 0; i < mCounterAnimation * 2; i++) {
                        // bottom
                        if (graphics.size()>=2) {
                            // Bottom strip: x is random between star 2's x and mWidth, and y stays
                            // 20 or 30 px above mWidth.
                            int y = mWidth - graphics.get(2).getXPosition();
                            int x = (graphics.get(2).getXPosition()) + (int) (Math.random() * y);
                            if (x < graphics.get(2).getXPosition() / 2) {
                                y = mWidth - (int) (Math.random() * 20);
                            } else {
                                y = mWidth - (int) (Math.random() * 30);
                            }
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    for (int i = 0; i < mCounterAnimation * 2; i++) {
                        // right edge
                        if (graphics.size()>=3) {
                            // Right strip: y is random between star 3's y and mWidth, and x stays
                            // 20 or 30 px left of mWidth.
                            int y = mWidth - graphics.get(3).getYPosition();
                            y = graphics.get(3).getYPosition() + (int) (Math.random() * y);
                            int x;
                            if (y < graphics.get(3).getYPosition() / 2) {
                                x = mWidth - (int) (Math.random() * 20);
                            } else {
                                x = mWidth - (int) (Math.random() * 30);
                            }
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                }
                // For example: 0, 1, …, 35, then 34, 35, 34, and so on, so the sparkle count ramps
                // up and then holds near 70 per edge.
                if (mCounterAnimation < 35) {
                    mCounterAnimation++;
                } else {
                    mCounterAnimation--;
                }
                //animator
                if (graphics != null) {
                    // updatePhysics also calls invalidate, so frames keep being scheduled while
                    // the finished screen is shown.
                    updatePhysics();
                }
            }
        }
    }

    /**
     * Creates four stars. Stars 0 and 1 start at (2, 2) and head right and down; stars 2 and 3
     * start at (mWidth - 20, mWidth - 20) and head left and up, so together they trace the frame.
     * graphics must be empty beforehand, which startNewLevel ensures, because get(i) addresses
     * entry i. Setting mStopAnimation false lets onDraw draw them.
     */
    public void animation() {
        for (int i = 0; i < 4; i++) {
            GraphicObject triangle = new GraphicObject();
            graphics.add(triangle);
            graphics.get(i).setDirection(i + 1);
            if (i == 0) {
                graphics.get(i).setXPosition(2);
                graphics.get(i).setYPosition(2);
            }
            if (i == 1) {
                graphics.get(i).setXPosition(2);
                graphics.get(i).setYPosition(2);
            }
            if (i == 2) {
                graphics.get(i).setXPosition(mWidth - 20);
                graphics.get(i).setYPosition(mWidth - 20);
            }
            if (i == 3) {
                graphics.get(i).setXPosition(mWidth - 20);
                graphics.get(i).setYPosition(mWidth - 20);
            }
        }
        mStopAnimation = false;
    }

    /**
     * Moves each star 15 px per call in its direction. For example, with mWidth = 500, star 0
     * starts at x = 2 and needs 32 moves to reach 482 ≥ 480. The next call clears the list, which
     * ends both the large stars and the sparkles, since the edge loops test graphics.size(). The
     * clear happens while i is 0, so the loop then stops.
     */
    public void updatePhysics() {
        for (int i = 0; i < graphics.size(); i++) {
            int x = graphics.get(i).getXPosition();
            int y = graphics.get(i).getYPosition();
            int direction = graphics.get(i).getDirection();
            if (direction == 1) {
                // Move to right
                if (x < (mWidth - 20)) {
                    graphics.get(i).setXPosition(x + 15);
                } else {
                    graphics.clear();
                }
            }
            if (direction == 2) {
                if (y < (mWidth - 20)) {
                    graphics.get(i).setYPosition(y + 15);
                }
            }
            if (direction == 3) {
                if (x > 0) {
                    graphics.get(i).setXPosition(x - 15);
                }
            }
            if (direction == 4) {
                if (y > 0) {
                    graphics.get(i).setYPosition(y - 15);
                }
            }
        }
        if (graphics != null) {
            invalidate();
        }
    }

    /////////////////////CHECK NEIGHBORS
    public void computeNL(int elemIndex){
        // Follows left links from a slot and adds one to mNAL per step until a link is -1. With
        // the links from ImageSplit this gives the slot's column: for n = 3, slot 5 → 4 → 3 gives
        // 2. The method adds to mNAL and never resets it.
        if(mArrayOfPuzzles[elemIndex].getLeftPosition()!=-1) {
            mNAL++;
            computeNL(mArrayOfPuzzles[elemIndex].getLeftPosition());
        }
    }
    public void computeNR(int elemIndex){
        // Same as computeNL but along right links: for n = 3, slot 3 → 4 → 5 adds 2 to mNAR.
        if(mArrayOfPuzzles[elemIndex].getRightPosition()!=-1){
            mNAR++;
            computeNR(mArrayOfPuzzles[elemIndex].getRightPosition());
        }
    }
    public void computeNT(int elemIndex){
        // Counts steps up through top links: for n = 3, slot 7 → 4 → 1 adds 2 to mNAT.
        if(mArrayOfPuzzles[elemIndex].getTopPosition()!=-1){
            mNAT++;
            computeNT(mArrayOfPuzzles[elemIndex].getTopPosition());
        }
    }
    public void computeNB(int elemIndex){
        // Counts steps down through bottom links: for n = 3, slot 1 → 4 → 7 adds 2 to mNAB.
        if(mArrayOfPuzzles[elemIndex].getBottomPosition()!=-1){
            mNAB++;
            computeNB(mArrayOfPuzzles[elemIndex].getBottomPosition());
        }
    }
    /**
     * Depth-first flood fill over slots. The getPresence guard adds each slot once, which also
     * stops the recursion from cycling. On each side that has a slot link, it joins the neighbor
     * when the neighbor's piece has the correct number this piece's link expects. For example,
     * with n = 3, if slot 3 holds piece 4 (right link 5) and slot 4 holds the piece with correct
     * number 5, slot 4 joins. The search continues at the index that getNumCorrectPosition returns
     * for that neighboring entry.
     */
    public void searchNeighbors(int elemIndex){
        if (!getPresence(elemIndex)) {
            //add active elem
            mLatestRelatedPieces.add(new ActionChunks(elemIndex, mArrayOfPuzzles[elemIndex].getXPosition(), mArrayOfPuzzles[elemIndex].getYPosition()));
            Log.v("GameView mLatestRelatedPieces:", Integer.toString(elemIndex));
            //check left
            if((elemIndex-1>=0) && ((mArrayOfPuzzles[elemIndex].getLeftPosition()!=-1) && (mArrayOfPuzzles[elemIndex-1]!=null))) {
                int LNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex - 1].getNumPosition()].getNumCorrectPosition();
                int NeighborL = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex].getNumPosition()].getLeftPosition();
                if (LNeighbor == NeighborL){
                    searchNeighbors(mArrayOfPuzzles[elemIndex - 1].getNumCorrectPosition());
                }
            }
            //check right
            if((elemIndex + 1<mChunks) && ((mArrayOfPuzzles[elemIndex].getRightPosition()!=-1) && (mArrayOfPuzzles[elemIndex+1]!=null))) {
                int RNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex + 1].getNumPosition()].getNumCorrectPosition();
                int NeighborR = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex].getNumPosition()].getRightPosition();
                if (RNeighbor == NeighborR){
                    searchNeighbors(mArrayOfPuzzles[elemIndex + 1].getNumCorrectPosition());
                }
            }
            //check top
            if((elemIndex - mN>=0)&& ((mArrayOfPuzzles[elemIndex].getTopPosition()!=-1) && (mArrayOfPuzzles[elemIndex - mN]!=null))) {
                int TNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex - mN].getNumPosition()].getNumCorrectPosition();
                int NeighborT = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex].getNumPosition()].getTopPosition();
                if (TNeighbor == NeighborT){
                    searchNeighbors(mArrayOfPuzzles[elemIndex - mN].getNumCorrectPosition());
                }
            }
            //check bottom
            if((elemIndex + mN<mChunks)&& ((mArrayOfPuzzles[elemIndex].getBottomPosition()!=-1) && (mArrayOfPuzzles[mN + elemIndex]!=null))) {
                int BNeighbor = mArrayOfPuzzles[mArrayOfPuzzles[mN + elemIndex].getNumPosition()].getNumCorrectPosition();
                int NeighborB = mArrayOfPuzzles[mArrayOfPuzzles[elemIndex].getNumPosition()].getBottomPosition();
                if (BNeighbor == NeighborB){
                    searchNeighbors(mArrayOfPuzzles[mN + elemIndex].getNumCorrectPosition());
                }
            }
        }
    }
    /**
     * Shifts each group member by delta = y - x slots, swapping pieces with the slots they land
     * on; displaced pieces move into the slots the group leaves. For example, group {0, 1} with
     * touched slot 0 and target 1 gives delta 1. Member 0 waits because slot 1 is in the group,
     * and member 1 swaps with slot 2. Next pass, member 0 swaps with slot 1. Slots 0, 1, 2 end up
     * holding the old pieces 2, 0, 1. A delta of 0 does nothing.
     */
    public void exchangeChunks(int x, int y){
        //compute deltaNActive
        int deltaNActive = y-x;
        if (deltaNActive!=0) {
            // Each pass at least one member, the one farthest in the shift direction, lands
            // outside the group, swaps and is removed, so the loop ends with mLatestRelatedPieces
            // empty.
            do {
                //compute new positions
                int[] newInsert = new int[mLatestRelatedPieces.size()];
                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    newInsert[i] = mLatestRelatedPieces.get(i).getElem() + deltaNActive;
                }
                //check intersection
                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    mLatestRelatedPieces.get(i).setIntersection(false);
                }
                for (int i = 0; i < newInsert.length; i++) {
                    for (int j = 0; j < mLatestRelatedPieces.size(); j++) {
                        if (newInsert[i] == mLatestRelatedPieces.get(j).getElem()) {
                            // Marks member i, not j: member i must wait because its destination is
                            // still held by a group member that has not moved yet.
                            mLatestRelatedPieces.get(i).setIntersection(true);
                        }
                    }
                }
                //swap
                for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                    if (!mLatestRelatedPieces.get(i).getIntersection()) {
                        int vclone1 = mArrayOfPuzzles[newInsert[i]].getNumPosition();
                        mArrayOfPuzzles[newInsert[i]].setNumPosition(mArrayOfPuzzles[mLatestRelatedPieces.get(i).getElem()].getNumPosition());
                        mArrayOfPuzzles[mLatestRelatedPieces.get(i).getElem()].setNumPosition(vclone1);
                    }
                }
                //drop the pieces that were swapped
                for (int i = 0; i < mLatestRelatedPieces.size(); ) {
                    if (mLatestRelatedPieces.get(i).getIntersection()) {
                        i++;
                    } else {
                        mLatestRelatedPieces.remove(i);
                    }
                }
                if (mLatestRelatedPieces.size() == 0) {
                    mLatestRelatedPieces.clear();
                }
            } while (mLatestRelatedPieces.size() != 0);
        }
    }
    /**
     * The parameter is a slot index, checked against the group's elements. A null group counts as
     * empty.
     */
    public boolean getPresence(int elemIndex) {
        boolean isPresent = false;
        if (mLatestRelatedPieces != null) {
            // A linear scan. onDraw calls this for every slot on every frame.
            for (ActionChunks piece : mLatestRelatedPieces) {
                if (piece.getElem() == elemIndex) {
                    isPresent = true;
                    break;
                }
            }
        }
        return isPresent;
    }
    /**
     * Measures the bounding box of the group's slot positions (not its drag positions) around
     * numberItem, and divides each side's distance by mWidthChunks to get slot counts. For
     * example, with 100 px slots, touched slot at (100, 0) and members at (0, 0) and (100, 100),
     * the result is mAL = 1, mAR = 0, mAT = 0, mAB = 1. searchNeighbors must have filled the list
     * first.
     */
    public void calculationLRTB(int numberItem){
        int maxX = mArrayOfPuzzles[numberItem].getXPosition();
        int maxY = mArrayOfPuzzles[numberItem].getYPosition();
        int minX = mArrayOfPuzzles[numberItem].getXPosition();
        int minY = mArrayOfPuzzles[numberItem].getYPosition();
        // The loop starts at 1 because entry 0 is numberItem itself, which already seeded the min
        // and max.
        for (int i=1;i<mLatestRelatedPieces.size();i++){
            int NumberElemInArray = mLatestRelatedPieces.get(i).getElem();
            if (mArrayOfPuzzles[NumberElemInArray].getXPosition()>maxX) {
                maxX = mArrayOfPuzzles[NumberElemInArray].getXPosition();
            }
            if (mArrayOfPuzzles[NumberElemInArray].getXPosition()<minX) {
                minX = mArrayOfPuzzles[NumberElemInArray].getXPosition();
            }
            if (mArrayOfPuzzles[NumberElemInArray].getYPosition()>maxY) {
                maxY = mArrayOfPuzzles[NumberElemInArray].getYPosition();
            }
            if (mArrayOfPuzzles[NumberElemInArray].getYPosition()<minY) {
                minY = mArrayOfPuzzles[NumberElemInArray].getYPosition();
            }
        }
        int AL = mArrayOfPuzzles[numberItem].getXPosition()-minX;
        int AR = maxX-mArrayOfPuzzles[numberItem].getXPosition();
        int AT = mArrayOfPuzzles[numberItem].getYPosition()-minY;
        int AB = maxY-mArrayOfPuzzles[numberItem].getYPosition();
        //compute offset
        mAL = AL/mWidthChunks;
        mAR = AR/mWidthChunks;
        mAT = AT/mWidthChunks;
        mAB = AB/mWidthChunks;
    }

    /**
     * True only when, on every side, the group reaches no further than the slots available around
     * the target. With grid links from ImageSplit, adding the index offset then moves each member
     * by whole rows and columns without passing a board edge. For example, mAL = 1 against mNAL =
     * 0 at a left-edge target gives false.
     */
    public boolean ChunksInsert(){
        boolean x = false;
        if ((mAL <=mNAL) && (mAR <=mNAR) && (mAT <=mNAT) && (mAB <=mNAB)){
            x = true;
        }
        return x;
    }
}
