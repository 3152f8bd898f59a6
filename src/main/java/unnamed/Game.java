/*
 * Runs three board games in a row as one scene, driven by a numbered state. setState does the
 * setup work for each state, update moves animations and timers once per frame, onKey moves
 * between states on input, and render draws the layers the current state needs. States 0 and 9
 * show the board screen, 1 the tutorial board, 8 the rival intro, 2 the start of a match, 3 a new
 * round, 4 a turn, 5 the result of a move and 6 the end of a match. The text panel slides in and
 * out through slideY, from -App.hMarcador (hidden) to 0 (shown). show must run before render,
 * because it builds markerImages and loads messages, and hide drops both again.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Scene {

    public final void onResume() {
    }

    /**
     * Caches the canvas size, which render uses to reset the clip to the full screen after each
     * layer; it always returns true.
     */
    public final boolean enter() {
        m_width = GameUtil.canvas.getWidth();
        m_height = GameUtil.canvas.getHeight();
        return true;
    }

    public boolean running;
    /**
     * Current state number, stored by setState once its setup is done; update, onKey and render
     * all branch on it.
     */
    public byte state;
    public boolean exitFlag;
    /**
     * Copied into stage.difficulty at the start of each round and used to pick the rival in state
     * 8; setState(0) resets it to 0.
     */
    public byte level;
    /**
     * Game being played: 0 TicTacToe, 1 ConnectGameScreen, 2 ExpertStage. It becomes 3 once the
     * third match is won, and state 6 then moves on to state 9.
     */
    public byte gameIndex;

    /**
     * Slot 0 holds the full-width panel background built by buildMarkers and slot 1 the left-end
     * image drawn before the rival portrait; the array is null while the scene is hidden.
     */
    public Image[] markerImages;

    public short offsetX;       // X offset of the text panel background

    public int m_width;
    public int m_height;
    public int markerHeight;

    public BaseScreen stage;    // Active sub-game instance


    public Rival hud;


    public TitleScreen board;

    public TextPanel textBox;
    public String[] messages;

    /**
     * Rounds started in the current match; its low bit picks who moves first, so the first move
     * alternates from round to round.
     */
    public int attempts;

    /**
     * Frame countdown, set to 30 when states 2, 3 and 4 are entered. In states 2 and 3 it leads to
     * the next state; in state 4 it delays the machine's move.
     */
    public byte timer;
    public boolean firstTurn;    // Set when a round starts, cleared on its first turn

    /**
     * Index 0 counts wins for the human (or player 1) and index 1 for the rival (or player 2);
     * both are reset when a match starts.
     */
    public byte[] scores;   // Scores for each player
    /**
     * Indexed by gameIndex: for example game 1 ends as soon as either score reaches 2.
     */
    public byte[] targets = new byte[]{3, 2, 1}; // Wins needed per game

    /**
     * Only the panel, rival HUD, board and scores are made here; markerImages and messages wait
     * for show.
     */
    public Game() {
        this.textBox = new TextPanel();
        this.hud = new Rival();
        this.board = new TitleScreen();

        this.scores = new byte[2];
    }

    /**
     * Fills markerImages: slot 1 gets the left-end asset, and slot 0 gets a new screen-wide image
     * of the same height, with the middle asset tiled across it and the right-end asset placed
     * flush with its right edge.
     */
    private void buildMarkers() {

        // Load the left-end decoration asset.
        this.markerImages[1] = GameUtil.loadImage("/marcador0.png");

        // Get the current screen width.
        int width = GameUtil.canvas.getWidth();
        // Create the background image for the marker, same height as the end asset.
        this.markerImages[0] = Image.createImage(width, this.markerImages[1].getHeight());

        // Get the graphics context for drawing onto the new background image.
        Graphics graphics = this.markerImages[0].getGraphics();
        // Load the middle/tileable part of the marker.
        Image image = GameUtil.loadImage("/marcador1.png");

        // Draw the left-end decoration at the start.
        graphics.drawImage(this.markerImages[1], 0, 0, 0);
        // With a width of 176 and a 16-pixel tile, copies go at x = 0, 16, ..., 160, eleven in
        // all; pixels past the image's right edge are not kept.
        int i = 0;
        // Tile the middle image across the screen.
        while (i < width) {

            graphics.drawImage(image, i, 0, 0);
            i += image.getWidth();
        }

        // Get the right-end decoration asset.
        Image image2 = GameUtil.loadImage("/marcador2.png");
        // Draw the right-end decoration at the end of the background.
        graphics.drawImage(image2, width, 0, Graphics.TOP | Graphics.RIGHT);

        // Store the height of the final background image.
        this.markerHeight = this.markerImages[0].getHeight();
    }


    public final void show() {
        super.show();
        this.markerImages = new Image[2];

        // Builds the markers again, since hide dropped them.
        this.buildMarkers();

        // Each line of /text.txt becomes one entry of messages; the fixed indices that setState
        // reads (1 to 3, 5 to 21) depend on that line order.
        this.textBox.setFont(App.font);
        this.messages = App.loadLines("/text.txt", null, 0, null);

        // hide releases only the stage's assets and keeps the stage itself, so reloading them lets
        // a game in progress continue in the state it was in.
        if (this.stage != null) {
            this.stage.loadAssets();
        }
    }


    /**
     * Frees images, text, and stage and board assets while the scene is off screen; state, scores
     * and the stage object stay, so show can restore the same game.
     */
    public final void hide() {
        super.hide();
        // Release all dynamic assets to save memory.
        if (this.markerImages != null) {
            this.markerImages[0] = null;
            this.markerImages[1] = null;
            this.markerImages = null;
        }
        if (this.stage != null) {
            this.stage.release(); // Release the stage's assets.
        }
        if (this.board != null) {
            this.board.release(); // Release the board's assets.
        }
        if (this.messages != null) {
            for (int i = this.messages.length - 1; i >= 0; --i) {

                this.messages[i] = null;
            }
        }

        this.messages = null;
        // A collection is requested only after every reference is cleared, so the released images
        // can be reclaimed.
        System.gc();
    }

    /**
     * Places the text panel at the top of the screen, App.hMarcador tall; any value of c other
     * than 0, including -1 from mode 0, gives the full-width layout.
     */
    private void layoutText(int c) {
        // Layout 0 leaves room on the left for the rival portrait.
        if (c == 0) {
            this.textBox.setBounds(App.wEnemyBox, 0, GameUtil.canvas.getWidth() - App.wEnemyBox, App.hMarcador);
        } else {
            this.textBox.setBounds(0, 0, GameUtil.canvas.getWidth(), App.hMarcador);
        }
    }

    /**
     * Vertical offset of the panel and portrait: 0 means fully shown and -App.hMarcador means
     * fully hidden above the screen.
     */
    public int slideY;
    /**
     * Frames left to wait, reset to 10 by every setState, before states 4 and 5 begin sliding the
     * panel.
     */
    public int delay;


    public final void update() {
        switch (this.state) {
            // In states 0 and 9 only the board screen runs; a board state of 2 hands over to the
            // rival intro, state 8.
            case 0:
            case 9:
                this.board.update();
                if (this.board.state == 2) {
                    this.setState((byte) 8);
                }

                break;
            case 1:
                if (this.mode == 1) {
                    this.board.update();
                }

                break;
            // States 2 and 3 first slide the panel down 2 pixels a frame until slideY reaches 0,
            // then count timer down. When it runs out, state 2 starts a round and state 3 starts
            // the first turn.
            case 2:
                if (this.slideY < 0) {
                    this.slideY += 2;
                    if (this.slideY > 0) {
                        this.slideY = 0;
                    }
                    break;
                }

                if (--this.timer < 0) {
                    this.setState((byte) 3);
                }
                break;
            case 3:
                if (this.slideY < 0) {
                    this.slideY += 2;
                    if (this.slideY > 0) {
                        this.slideY = 0;
                    }
                    break;
                }

                if (--this.timer < 0) {
                    this.setState((byte) 4);
                }
                break;
            // State 4 waits out delay, then slides the panel up 3 pixels a frame until it is
            // hidden. While delay is still counting, or once the panel is hidden, the machine's
            // timer runs.
            case 4:
                if (this.delay < 0) {
                    if (this.slideY > -App.hMarcador) {
                        --this.slideY;
                        this.slideY -= 2;
                        if (this.slideY < -App.hMarcador) {
                            this.slideY = -App.hMarcador;
                        }
                        break;
                    }
                } else {
                    --this.delay;
                }
                // On the rival's turn against the machine, it moves once the timer runs out.
                if (this.mode < 2 && (this.turn & 1) != 0 && this.timer >= 0 && --this.timer < 0) {
                    this.stage.computerMove();
                    // Only for game 0 does this branch move to the result state itself.
                    if (this.gameIndex == 0) {
                        this.setState((byte) 5);
                    }
                }
                break;
            // State 5 slides the panel back down once delay is spent. While no outcome is pending
            // (waiting false), the rival HUD is ticked, and the next turn starts when its state
            // becomes 1.
            case 5:
                if (this.delay < 0) {
                    if (this.slideY < 0) {
                        this.slideY += 2;
                        if (this.slideY > 0) {
                            this.slideY = 0;
                        }
                        break;
                    }
                } else {
                    --this.delay;
                }

                if (!this.waiting) {
                    this.hud.tick();
                    if (this.hud.state == 1) {
                        this.setState((byte) 4);
                    }

                }

                break;
            // State 8 only slides the panel in; leaving it needs a key.
            case 8:
                if (this.slideY < 0) {
                    this.slideY += 2;
                    if (this.slideY > 0) {
                        this.slideY = 0;
                    }
                }
                break;
            default:
                break;
        }
        this.tick++;
        if (++this.tick >= 64) {
            this.tick = 0;
        }
    }

    public byte tick;
    public boolean waiting;
    public byte mode;
    public boolean tutorial;

    public final void onKey(int key) {
        // The key at keyCodes[14] returns to the main menu from states 0 to 5 and 8, and also
        // clears running in states 0 and 1; in any other state it does nothing.
        if (key == GameUtil.canvas.keyCodes[14]) {
            if (this.state == 0 || this.state == 1) {
                this.running = false;
            }
            if (this.state == 0 || this.state == 1 || this.state == 4 || this.state == 5 || this.state == 2 || this.state == 3 || this.state == 8) {
                GameUtil.canvas.setScene(App.mainMenu);
            }
            return;
        }

        switch (this.state) {
            case 0:
                this.board.handleKey(key);
                return;
            case 1:
                if (this.mode == 1) {
                    this.board.handleKey(key);
                    return;
                }
                break;
            // In state 2 the key at keyCodes[12] skips the rest of the intro timer.
            case 2:
                if (key == GameUtil.canvas.keyCodes[12]) {
                    this.setState((byte) 3);
                    return;
                }
                break;
            // Selection keys always move the cursor. A fire key commits a move only on a human's
            // turn (every turn in mode 2, even turns otherwise) and only when stage.onFire accepts
            // it for that player; then state 5 takes over.
            case 4:
                if (key == GameUtil.canvas.keyCodes[11]) {
                    this.stage.moveSelection(1, 0);
                }
                if (key == GameUtil.canvas.keyCodes[10]) {
                    this.stage.moveSelection(-1, 0);
                }
                if (key == GameUtil.canvas.keyCodes[8]) {
                    this.stage.moveSelection(0, -1);
                }
                if (key == GameUtil.canvas.keyCodes[9]) {
                    this.stage.moveSelection(0, 1);
                }
                if ((key == GameUtil.canvas.keyCodes[12]
                        || key == GameUtil.canvas.keyCodes[4]
                        || key == GameUtil.canvas.keyCodes[13]) && (this.mode == 2 || (this.turn & 1) == 0) && this.stage.onFire(this.turn & 1)) {
                    this.setState((byte) 5);
                    return;
                }
                break;
            // Once an outcome is shown (waiting true), a key ends the round; otherwise a key skips
            // straight to the next turn.
            case 5:
                if (this.waiting) {
                    // A tutorial round never ends its match: every outcome starts another round.
                    if (this.tutorial) {
                        this.setState((byte) 3);
                        return;
                    }
                    // The match goes on until a score equals the target for this game.
                    // Scores grow by one per win, so the target is met exactly.
                    if (this.scores[0] != this.targets[this.gameIndex] && this.scores[1] != this.targets[this.gameIndex]) {
                        this.setState((byte) 3);
                        return;
                    }
                    // Every finished match goes to state 6, which moves on or ends the game.
                    this.setState((byte) 6);
                    return;
                }
                this.setState((byte) 4);
                break;
            // exitFlag, set by a lost match, returns to the menu. Otherwise gameIndex, already
            // advanced, leads to the next game, or to the final board after the third.
            case 6:
                if (this.exitFlag) {
                    this.running = false;
                    GameUtil.canvas.setScene(App.mainMenu);
                    return;
                }
                if (this.gameIndex == 3) {
                    this.setState((byte) 9);
                    return;
                }
                this.setState((byte) 2);
                return;
            // setState(8) has already reset gameIndex to 0, so this key starts the first game.
            case 8:
                this.setState((byte) 2);
                return;
            default:
                break;
        }
    }

    /**
     * The clip is reset to the full screen around each layer, because drawTextPanel narrows it.
     * Any exception while painting is caught here and its trace printed, so render does not throw.
     */
    public final void render(Graphics g) {
        try {
            g.setClip(0, 0, this.m_width, this.m_height);
            switch (this.state) {
                case 0:
                case 9:
                    this.board.paint(g);
                    break;
                case 1:
                    this.board.paint(g);
                    drawTextPanel(g);
                    break;
                // The stage is drawn unshifted, then the panel and portrait are shifted by slideY;
                // at -App.hMarcador they would lie wholly off screen, so they are skipped.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    this.stage.paint(g);
                    g.translate(0, this.slideY);
                    if (this.slideY > -App.hMarcador) {
                        drawTextPanel(g);
                        g.setClip(0, 0, this.m_width, this.m_height);
                        // Two players get the full width, with no left end and no portrait.
                        if (this.mode < 2) {
                            g.drawImage(this.markerImages[1], 0, 0, 0);
                            this.hud.dirty = true;
                            this.hud.paint(g, 0, 0);
                        }
                    }
                    // Undoing the shift keeps App.drawCommands at fixed screen positions.
                    g.translate(0, -this.slideY);
                    break;
                // In state 8 the panel and portrait are drawn in every mode, even while slideY
                // hides them.
                case 8:
                    g.translate(0, this.slideY);
                    drawTextPanel(g);
                    g.setClip(0, 0, this.m_width, this.m_height);
                    if (this.markerImages[1] != null) {
                        g.drawImage(this.markerImages[1], 0, 0, 0);
                    }
                    this.hud.dirty = true;
                    this.hud.paint(g, 0, 0);
                    g.translate(0, -this.slideY);

                    g.setClip(0, 0, this.m_width, this.m_height);

                    g.setColor(0);
                    // Blacks out a strip App.micro.lineHeight + 1 pixels tall along the bottom edge.
                    g.fillRect(0, GameUtil.canvas.getHeight() - App.micro.lineHeight - 1, GameUtil.canvas.getWidth(), App.micro.lineHeight + 1);
                    break;
                default:
                    break;
            }
            g.setClip(0, 0, this.m_width, this.m_height);
            // Commands are drawn last, over every other layer.
            App.drawCommands(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * setState(5) wraps it from 1 back to 0; in mode 2 the turn text shows it plus one as the
     * player number.
     */
    public int turn;   // Whose turn it is (0 or 1)

    /**
     * Does the setup for state s, then stores s in state, so code inside the switch still sees the
     * previous state. Case 4 can change s to 5 before it is stored.
     */
    public final void setState(byte s) {
        this.delay = 10;
        switch (s) {
            // Resets progress to the first game at level 0 against the machine (mode 1) and shows
            // board state 0.
            case 0:
                this.slideY = -App.hMarcador;
                this.board.state = 0;
                this.board.loadAssets();
                this.board.enter();

                GameUtil.canvas.setScene(App.game);

                this.gameIndex = 0;
                this.level = 0;
                this.tutorial = false;
                this.mode = 1;
                App.setCommands(App.SK_BACK | App.SK_SKIP);
                this.layoutText(0);
                break;
            // Tutorial entry: board state 3, full-width panel, and text taken from the board's
            // lines[2].
            case 1:
                this.state = 1;
                this.turn = 0;
                this.tutorial = true;

                this.board.state = 3;
                this.board.loadAssets();
                this.board.enter();

                GameUtil.canvas.setScene(App.game);
                this.layoutText(1);
                this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.board.lines[2]));

                App.setCommands(App.SK_OK | App.SK_BACK);
                break;
            // Starts a match of game gameIndex: scores and attempts are reset, a new stage is
            // created and its assets loaded, and the intro text is shown for 30 frames.
            case 2:
                App.setCommands(App.SK_OK | App.SK_MENU);
                this.running = true;
                this.exitFlag = false;
                this.scores[0] = (this.scores[1] = 0);
                // Mode 1 marks the portrait for redraw; mode 2 makes this the current scene.
                switch (this.mode) {
                    case 1:
                        this.hud.dirty = true;
                        break;
                    case 2:
                        GameUtil.canvas.setScene(App.game);
                    default:
                        break;
                }
                // Mode 1 gives layout 0, with room for the portrait, and mode 2 gives the
                // full-width layout 1.
                this.layoutText(this.mode - 1);
                switch (this.gameIndex) {
                    case 0:
                        this.stage = new TicTacToe();
                        this.stage.loadAssets();
                        break;
                    case 1:
                        this.stage = new ConnectGameScreen();
                        this.stage.loadAssets();
                        break;
                    case 2:
                        this.stage = new ExpertStage();
                        this.stage.loadAssets();
                        break;
                }
                this.turn = 0;
                if (!this.tutorial) {
                    // The intro lines are messages[9] to messages[11], one for each game
                    // from 0 to 2.
                    this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[9 + this.gameIndex]));
                    this.timer = 30;

                    this.stage.inputLocked = true;
                } else {
                    this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[18]));
                    this.timer = 30;
                    if (this.mode == 1) {
                        this.stage.inputLocked = true;
                    } else {
                        this.stage.inputLocked = false;
                    }
                }

                this.attempts = 0;
                // Status is saved each time a match starts.
                App.saveStatus();
                break;
            case 3:
                // A new round: show the scores and pick who starts.
                this.stage.difficulty = this.level;
                this.stage.onEnter();
                this.hud.say((byte) 1);
                String scoresStr = null;
                if (this.mode < 2) {
                    // For example, with scores 1 and 0 against the machine the line reads
                    // messages[16], 1, messages[15], 0.
                    scoresStr = this.messages[16] + " " + this.scores[0] + "   " + this.messages[15] + " " + this.scores[1];
                } else {
                    scoresStr = this.messages[20] + " 1: " + this.scores[0] + "   " + this.messages[20] + " 2:" + this.scores[1];
                }
                this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, scoresStr));
                this.timer = 30;
                this.firstTurn = true;
                // attempts 0 gives turn 0, attempts 1 gives turn 1, and so on, so the starting
                // player alternates.
                this.turn = this.attempts & 1;
                this.attempts++;
                // Starts at -1 so that the increment in state 4 makes the first turn 0.
                this.stage.counter = -1;
                break;
            case 4:
                // Start of a turn.
                this.stage.counter++;
                int t = (this.turn & 1);
                this.stage.playerIndex = (byte) t;
                if (this.firstTurn) {
                    // On a round's first turn the index rises by two: player 0 reads messages[7]
                    // and player 1 messages[8], where later turns read messages[5] and
                    // messages[6].
                    t += 2;
                    this.firstTurn = false;
                }

                // Against the machine, stage.waiting is true on the human's turn and false on the
                // machine's; in mode 2 it is true on every turn.
                if (this.mode < 2) {
                    if ((this.turn & 1) == 0) {
                        this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[5 + t]));
                        this.stage.waiting = true;
                    } else {
                        this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[5 + t]));
                        this.stage.waiting = false;
                    }
                } else {
                    this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[19] + " " + (this.turn + 1)));
                    this.stage.waiting = true;
                }
                this.timer = 30;

                this.stage.playerIndex = (byte) (this.turn & 1);
                if (!this.stage.canLeave()) {
                    // No move left: go straight to the result state.
                    this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[14]));
                    this.waiting = true;
                    // Only s changes, so the stored state becomes 5 without running case 5's
                    // scoring, and waiting being true makes the next key in state 5 end the round.
                    s = 5;
                }
                break;
            case 5:
                // A move was made: check the outcome.
                this.waiting = false;
                // A true result means the round is decided: stage.winner 1 scores for index 0, 2
                // for index 1, and 3 is a draw.
                if (this.stage.confirmMove()) {
                    if (this.stage.winner == 1) {
                        this.scores[0]++;

                        if (this.mode < 2) {
                            this.hud.say((byte) 3);
                            // When this win reaches the target, the text is left as it was; state
                            // 6 then sets the match result.
                            if (this.tutorial || this.scores[0] < this.targets[this.gameIndex]) {
                                this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[12]));
                            }
                        } else {
                            this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[21] + "1"));
                        }
                    } else if (this.stage.winner == 2) {
                        this.scores[1]++;
                        if (this.mode < 2) {
                            this.hud.say((byte) 2);
                            if (this.tutorial || this.scores[1] < this.targets[this.gameIndex]) {
                                this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[13]));
                            }
                        } else {
                            this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[21] + "2"));
                        }
                    } else if (this.stage.winner == 3) {
                        this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[14]));
                    }
                    this.waiting = true;
                } else {
                    // Undecided: with movesLeft at 0 the round ends as a draw. In either case turn
                    // then flips, from 0 to 1 or from 1 to 0.
                    if (this.stage.movesLeft == 0) {
                        this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[14]));
                        this.waiting = true;
                    } else if (this.mode < 2) {
                        if ((this.turn & 1) != 0) {
                            this.hud.say((byte) 4);
                        } else {
                            this.hud.say((byte) 5);
                        }
                    }

                    if (++this.turn > 1) {
                        this.turn = 0;
                    }
                }
                // Cleared after every move, whatever its outcome.
                this.stage.waiting = false;
                break;
            case 6:
                this.exitFlag = false;
                // Only player 0's win moves on to the next game. A loss sets exitFlag, so the
                // next key in state 6 goes back to the main menu.
                if (this.scores[0] == this.targets[this.gameIndex]) {
                    switch (this.gameIndex) {
                        case 0:
                            this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[1]));
                            break;
                        case 1:
                            this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[2]));
                            break;
                        case 2:
                            this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[3]));
                            break;
                    }
                    // gameIndex now names the next game, or 3 after the third game, which onKey
                    // turns into state 9.
                    this.gameIndex++;
                } else {
                    this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.messages[17]));
                    this.exitFlag = true;
                }
                break;
            // Rival intro: the board is released because state 8 never draws it, and the rival
            // chosen by level supplies the panel text.
            case 8:
                this.board.release();
                this.layoutText(0);
                this.gameIndex = 0;
                this.hud.select(this.level);
                this.textBox.setLines(App.loadLines(null, this.textBox.font, this.textBox.width - App.margen, this.hud.texts[0]));
                this.hud.dirty = true;

                App.setCommands(App.SK_OK | App.SK_MENU);
                break;
            // Final board screen (board state 4), with no commands shown.
            case 9:
                this.board.state = 4;
                App.setCommands(0);
                this.board.loadAssets();
                this.board.enter();
                break;
            // Leaves the game for the main menu, freeing the board's assets first.
            case 10:
                this.state = s;
                this.running = false;
                this.board.release();
                System.gc();
                GameUtil.canvas.setScene(App.mainMenu);
                break;
            default:
                break;
        }

        this.state = s;
    }

    /**
     * Clips to the panel's bounds, so the background drawn at offsetX only shows inside the panel;
     * callers restore the full clip afterwards.
     */
    private void drawTextPanel(Graphics g) {
        // Set the graphics clipping region to the bounds of the text panel.
        g.setClip(this.textBox.x, this.textBox.y,
                this.textBox.width, this.textBox.height);
        // Draw the background image for the text panel, if it exists.
        if (this.markerImages[0] != null) {
            g.drawImage(this.markerImages[0], this.offsetX, 0, 0);
        }
        // Draw the text over the background.
        this.textBox.paint(g);
    }

    /**
     * canvas.muted always ends up as the opposite of playMusic; turning music on also marks the
     * rival HUD for redraw when it exists.
     */
    public final void setMusicEnabled(boolean playMusic) {
        if (playMusic) {
            // If music should be enabled, play the title track.
            App.playMusic(App.MUSIC_MAIN, 1);
            if (this.hud != null) {
                this.hud.dirty = true;
            }
        } else {

            App.stopMusic();
        }
        GameUtil.canvas.muted = !playMusic;
    }

}
