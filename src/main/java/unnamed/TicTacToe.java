/*
 * Plays tic-tac-toe on a 3x3 board against the computer; cells are numbered row*3+col, so 0..8,
 * and a cell holds 0 for empty, 1 for the player and 2 for the computer. Each side's cursor
 * selects a cell, and onFire places that side's mark there and records the cell in moves.
 * computerMove picks the cell by difficulty: above 0 it takes a winning cell, above 1 it also
 * blocks the player, and above 2 it follows the triples in win. isWinningBoard sets winner for
 * paint, which marks the winning and losing pieces.
 */
package unnamed;

import app.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class TicTacToe extends BaseScreen {
    public byte[][] board;    // 0 empty, 1 player, 2 ai
    public byte[][] idleTimers;
    public byte[][] idleFrames;
    public Random rand = new Random();
    public byte[] cursor;
    public byte opening;
    public byte[][] moves;
    /**
     * Each triple is three cells in the order the opening play takes them; onEnter picks one of
     * the 24 at random, and the choose methods look up triples by their first cells.
     */
    public byte[][] win = { {0,6,8},{0,8,6},{0,8,2},{0,2,8},{2,6,0},{2,0,6},{2,6,8},{2,8,6},{6,2,0},{6,0,2},{6,2,8},{6,8,2},{8,0,2},{8,0,6},{8,2,0},{8,2,6},{6,7,4},{0,1,4},{2,5,4},{8,7,4},{6,4,7},{0,4,1},{2,4,5},{8,4,7}};
    private int boardX;
    public TicTacToe () {
        tabIndex = 0;
        cursor = new byte[2];
        onEnter ();
    }

    public final void loadAssets () {
        super.loadAssets ();
        imageY = 0;
        background = GameUtil.loadImage ("/selector0.png");
        // Cells are 51 px apart, so starting 52 px left of centre spans the board around the
        // middle.
        boardX = (GameUtil.canvas.getWidth () >> 1) - 52;
    }

    public final void paint (final Graphics g) {
        super.paint (g);
        int cellY = 10 + imageY;
        // The selected cell is highlighted only during the second half of each animation period,
        // which makes it blink while waiting.
        if ((waiting) && (animCounter > (animPeriod >> 1))) {
            final byte curpos = cursor[playerIndex];
            g.drawImage (background, boardX+(curpos%3)*51, 10+imageY+(curpos/3)*51-(background.getHeight()>>1)+2, Graphics.TOP | Graphics.HCENTER);
        }
        for (int row = 0; row < 3; row++) {
            int cellX = boardX;
            for (int col = 0; col < 3; col++) {
                // Subtracting 1 turns 1 and 2 into sprite indices 0 and 1, and an empty cell into
                // -1, which is skipped.
                final byte b = (byte)(board[row][col] - 1);
                if (b >= 0) {
                    this.sprites[b].draw (g, 1, cellX, cellY, 0);
                    // Once someone has won, the winner's pieces show frame 6 and the loser's show
                    // frame 5.
                    if (winner == 1) {
                        if (b == 0)
                        {
                            sprites[0].draw(g, 6, cellX, cellY, 0);
                        }
                        else
                            this.sprites[1].draw (g, 5, cellX, cellY, 0);
                    }
                    else
                    if (winner == 2)
                    {
                        if (b == 0)
                            sprites[0].draw (g, 5, cellX, cellY, 0);
                        else
                            sprites[1].draw(g,6,cellX,cellY,0);
                    }
                    else
                    {
                        if (idleFrames[row][col] > 0)
                            this.sprites[b].draw(g, idleFrames[row][col], cellX, cellY, 0);
                        if (idleTimers[row][col]>0)
                            idleTimers[row][col]--;
                        else
                        {
                            // The byte cast keeps the low 8 bits, so 12 of the 1024 values give 2,
                            // 3 or 4 and start a 10-paint idle frame; any other value resets to
                            // the plain piece.
                            byte num=(byte)(rand.nextInt() & 1023);
                            switch (num)
                            {
                                case 2:
                                case 3:
                                case 4:
                                    idleFrames[row][col]=num;
                                    idleTimers[row][col]=10;

                                    break;
                                default:
                                    idleFrames[row][col]=0;

                            }
                        }

                    }
                }
                cellX += 51;
            }
            cellY += 51;
        }
    }

    /**
     * Resets the board for a new round. opening picks which opening sequence the harder AI starts
     * from.
     */
    public final void onEnter () {
        board = new byte[3][3];
        idleTimers = new byte[3][3];
        idleFrames = new byte[3][3];
        movesLeft = 9;
        winner = 0;
        opening = (byte)App.getRandom (24);
        moves = new byte[2][5];
    }

    /**
     * Each test places a trial mark, checks it with confirmMove, and clears it again before
     * onFire, because onFire accepts only an empty cell.
     */
    public final void computerMove () {
        if (difficulty > 0) {
            for (byte cell = 0; cell < 9; cell++) {
                if (board[cell/3][cell%3] == 0) {
                    board[cell/3][cell%3] = 2;
                    if (confirmMove ()) {
                        board[cell/3][cell%3] = 0;
                        cursor[1] = cell;
                        onFire (1);
                        return;
                    }
                    board[cell/3][cell%3] = 0;
                }
            }
            // The same scan with the player's mark finds a cell the player would win with, and the
            // computer takes it.
            if (difficulty > 1) {
                for (byte cell = 0; cell < 9; cell++) {
                    if (board[cell/3][cell%3] == 0) {
                        board[cell/3][cell%3] = 1;
                        if (confirmMove()) {
                            board[cell/3][cell%3] = 0;
                            cursor[1] = cell;
                            onFire (1);
                            return;
                        }
                        board[cell/3][cell%3] = 0;
                    }
                }
                // Scripted play by turn counter: the first move is the opening triple's first
                // cell, and later turns extend the computer's own triple or, at difficulty 4,
                // follow the player's. If no cell is chosen or it is taken, the random move below
                // is used.
                if (difficulty > 2) {
                    int v = -1;
                    switch (counter) {
                        case 0:
                            v = win[opening][0];
                            break;
                        case 1:
                            if (difficulty == 4) {
                                v = choosePlayerLine (0);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            v = chooseRivalLine (0);
                            break;
                        case 3:
                            if (difficulty == 4) {
                                v = choosePlayerLine (1);
                                break;
                            } else {
                                break;
                            }
                        case 4:
                            v = chooseRivalLine (1);
                            break;
                        default:
                            break;
                    }
                    if (v >= 0) {
                        cursor[1] = (byte)v;
                        if (onFire (1)) {
                            return;
                        }
                    }
                    System.out.println ("Tirada: " + counter + "   Casilla: " + v);
                }
            }
        }
        // Tries random cells until an empty one is accepted, so at least one cell must be empty.
        do {
            int v = App.getRandom (9);
            cursor[1] = (byte)v;
        } while (!onFire (1));
    }

    /**
     * Collects, as bits, the triples that begin with the player's first move (or first two moves),
     * then returns the next cell of a random matching triple. If none match, the triple is wholly
     * random, and the cell may be occupied.
     */
    private byte choosePlayerLine (final int lineType) {
        int lines = 0;
        for (int i = win.length - 1; i >= 0; i--) {
            switch (lineType) {
                case 0:
                    if (moves[0][0] == win[i][0]) {
                        lines |= (1 << i);
                    }
                    break;
                case 1:
                    if (moves[0][0] == win[i][0] && moves[0][1] == win[i][1]) {
                        lines |= (1 << i);
                    }
                    break;
            }
        }
        // Starts at a random triple and walks forward, wrapping after 23, to the first matching
        // one; all 24 fit in the int's bits.
        byte solution = (byte)App.getRandom (24);
        if (lines != 0) {
            while ((lines & (1 << solution)) == 0) {
                if (++solution > 23) {
                    solution = 0;
                }
            }
        }
        return win[solution][lineType + 1];
    }

    private byte chooseRivalLine (final int lineType) {
        int lines = 0;
        for (int i = win.length - 1; i >= 0; i--) {
            switch (lineType) {
                case 0:
                    // Like choosePlayerLine, but it matches the computer's own moves and keeps
                    // only triples whose next cell is still empty.
                    if (moves[1][0] == win[i][0] && board[win[i][1]/3][win[i][1]%3] == 0) {
                        lines |= (1 << i);
                    }
                    break;
                case 1:
                    if (moves[1][0] == win[i][0] && moves[1][1] == win[i][1] && board[win[i][2]/3][win[i][2]%3] == 0) {
                        lines |= (1 << i);
                    }
                    break;
            }
        }
        byte solution = (byte)App.getRandom (24);
        if (lines != 0) {
            while ((lines & (1 << solution)) == 0) {
                if (++solution > 23) {
                    solution = 0;
                }
            }
        }
        return win[solution][lineType + 1];
    }

    /**
     * Horizontal moves wrap within the row: from 2, +1 gives 3, which wraps back to 0, and from 3,
     * -1 gives 2, which becomes 5. Vertical moves wrap over the board, so 7 moved down is 10,
     * which becomes 1.
     */
    public final void moveSelection (final int horizontal, final int vertical) {
        if (inputLocked && playerIndex == 1) {
            return;
        }
        cursor[playerIndex] += horizontal;
        if (horizontal > 0 && cursor[playerIndex] % 3 == 0) {
            cursor[playerIndex] -= 3;
        } else if (horizontal < 0 && (cursor[playerIndex] + 1) % 3 == 0) {
            cursor[playerIndex] += 3;
        }
        cursor[playerIndex] += vertical * 3;
        if (cursor[playerIndex] > 8) {
            cursor[playerIndex] -= 9;
        }
        if (cursor[playerIndex] < 0) {
            cursor[playerIndex] += 9;
        }
    }

    public final boolean onFire (final int player) {
        if (board[cursor[player] / 3][cursor[player] % 3] == 0) {
            board[cursor[player] / 3][cursor[player] % 3] = (byte)(player + 1);
            movesLeft--;
            // Turn counters 0-1, 2-3 and so on map to slots 0, 1, and so on; counter 3 stores into
            // slot 1.
            moves[player][counter >> 1] = cursor[player];
            return true;
        }
        return false;
    }

    public final boolean confirmMove () {
        return isWinningBoard (board);
    }

    /**
     * Checks rows, then columns, then both diagonals through the centre, and sets winner to the
     * owner of the first full line; otherwise winner stays 0.
     */
    private boolean isWinningBoard (final byte[][] a) {
        winner = 0;
        for (int x = 0; x < 3; x++) {
            if (a[x][0] == a[x][1] && a[x][1] == a[x][2] && a[x][0] > 0) {
                if (a[x][0] == 1) {
                    winner = 1;
                } else {
                    winner = 2;
                }
                return true;
            }
        }
        for (int y = 0; y < 3; y++) {
            if (a[0][y] == a[1][y] && a[1][y] == a[2][y] && a[0][y] > 0) {
                if (a[0][y] == 1) {
                    winner = 1;
                } else {
                    winner = 2;
                }
                return true;
            }
        }
        if (((a[0][0] == a[1][1] && a[1][1] == a[2][2]) || (a[0][2] == a[1][1] && a[1][1] == a[2][0])) && a[1][1] > 0) {
            if (a[1][1] == 1) {
                winner = 1;
            } else {
                winner = 2;
            }
            return true;
        }
        return false;
    }
}
