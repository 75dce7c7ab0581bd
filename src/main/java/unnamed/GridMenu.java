/*
 * Keeps a rows-by-columns grid of int cells with a cursor for menu-style selection driven by the
 * shared key state. allocate must run first. It creates the grid with every cell set to -1 as the
 * empty marker and resets the cursor and fill position, or it marks the grid disabled when a size
 * is not positive. Cells are filled in row-major order, one at a time by appendCell or all at once
 * by fillIndices. handleInput moves the cursor from GameState.keyStates and reports fire, cancel
 * or movement, and getCursorValue reads the cell under the cursor.
 */
package unnamed;

public final class GridMenu {

    /**
     * Set by allocate when a size is not positive; fillIndices and setRowValue then do nothing,
     * and getCursorValue and getCell return -1.
     */
    private boolean disabled;

    /**
     * Fill position for appendCell, stored as bytes so it holds indices up to 127; the column
     * starts at -1 so the first append lands on cell (0,0).
     */
    private byte fillRow = 0;
    private byte fillCol = -1;

    /**
     * Advances the fill position one column, wrapping to the next row, then writes there. On a
     * full 2x2 grid the fifth call wraps to row 2, finds 2 >= rows, pins the position back on
     * (1,1) and returns false without writing.
     */
    public final boolean appendCell(int value) {
        if (++fillCol >= columns) {
            fillCol = 0;

            fillRow++;
            if (fillRow >= rows) {
                fillRow = (byte) (rows - 1);
                fillCol = (byte) (columns - 1);
                return false;
            }
        }
        cells[fillRow][fillCol] = value;
        return true;
    }

    /**
     * Numbers the cells in row-major order from 0, so a 2x3 grid gets 0,1,2 in row 0 and 3,4,5 in
     * row 1, overwriting any appended values.
     */
    public final void fillIndices() {
        if (!disabled) {
            int index = 0;
            int i = 0;
            while (true) {
                if (i < rows) {
                    int j = 0;
                    do {
                        if (j >= columns) {
                            break;
                        }

                        cells[i][j] = index;

                        index++;

                        j++;
                    }
                    while (true);
                } else {
                    return;
                }
                ++i;
            }
        }
    }

    public final void resetCursor() {
        cursorRow = 0;
        cursorCol = 0;
    }

    /**
     * Returns -1 when disabled, the same value as an empty cell.
     */
    public final int getCursorValue() {
        int value;
        if (this.disabled) {
            value = -1;
        } else {
            value = this.cells[this.cursorRow][this.cursorCol];
        }

        return value;
    }

    public final int getCursorRow() {
        return this.cursorRow;
    }

    /**
     * Negative handleInput results, kept apart from the 0 returned when no direction key matched.
     */
    private static final int RESULT_FIRE = -1;

    private static final int RESULT_CANCEL = -2;

    private static final int RESULT_MOVED = -3;

    // number of rows (Y)
    private int rows;

    // number of columns (X)
    private int columns;

    // total cells = rows * columns
    private int cellTotal;

    // cursor row index (Y)
    private int cursorRow;

    // cursor column index (X)
    private int cursorCol;
    /**
     * Indexed [row][col]; -1 marks an empty cell.
     */
    private int[][] cells;

    /**
     * Counts the cells that are not -1, that is, those written since allocate.
     */
    public final int countFilled() {
        int count = 0;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                count = (this.cells[row][col] != -1) ? (count + 1) : count;
            }
        }
        return count;
    }

    /**
     * Writes value into column 0 of the given row.
     */
    public final void setRowValue(int row, int colIgnored, int value) {
        if (!disabled) {
            cells[row][0] = value;
        }
    }

    /**
     * On a non-positive size only the disabled flag is set, so an earlier grid and cursor stay as
     * they were.
     */
    public final void allocate(int row, int col) {
        if (row > 0 && col > 0) {
            this.cells = new int[row][col];
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    cells[i][j] = -1;
                }
            }
            this.disabled = false;
            this.cellTotal = row * col;
            this.rows = row;
            this.columns = col;
            this.cursorRow = 0;
            this.cursorCol = 0;
            this.fillRow = 0;
            this.fillCol = -1;
        } else {
            this.disabled = true;
        }
    }

    /**
     * Prints a warning for a row outside 0..rows-1, still stores that row, and moves the cursor to
     * column 0.
     */
    public final void setCursorRow(int row, int value) {
        if (row < 0 || row >= this.rows || this.columns < 0) {
            System.out.println("越界，请检查！");
        }
        this.cursorRow = row;
        this.cursorCol = 0;
    }

    /**
     * Mode 0 moves both ways, mode 1 only horizontally and mode 2 only vertically; in modes 1 and
     * 2, wrap == 1 jumps to the opposite edge instead of stopping. The result stays RESULT_MOVED
     * after a move and becomes 0 when no direction key matched. Fire then overrides it, and cancel
     * overrides fire.
     */
    public final int handleInput(int mode, int wrap) {
        int command = RESULT_MOVED;

        switch (mode) {
            case 0:
                if (KeyBits.isKeyPressed(KeyBits.KEY_UP)) {
                    // Clearing every bit consumes the press so one press moves one step, but it
                    // also drops a fire or cancel bit held at the same time.
                    GameState.keyStates = KeyBits.KEY_NONE;
                    this.cursorRow--;
                    if (this.cursorRow < 0) {
                        this.cursorRow = 0;
                    }
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_DOWN)) {
                    GameState.keyStates = KeyBits.KEY_NONE;
                    this.cursorRow++;
                    if (this.cursorRow >= this.rows) {
                        this.cursorRow = this.rows - 1;
                    }
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
                    GameState.keyStates = KeyBits.KEY_NONE;
                    // Left from column 0 goes to the last column of the previous row; at (0,0) the
                    // row clamps to 0, so the cursor lands on the end of row 0.
                    this.cursorCol--;
                    if (this.cursorCol < 0) {
                        this.cursorRow--;
                        if (this.cursorRow < 0) {
                            this.cursorRow = 0;
                        }
                        this.cursorCol = this.columns - 1;
                    }
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
                    GameState.keyStates = KeyBits.KEY_NONE;
                    // With 3 columns, right from (1,2) gives (2,0), or (1,0) when there are only 2
                    // rows.
                    this.cursorCol++;
                    if (this.cursorCol >= this.columns) {
                        this.cursorRow++;
                        if (this.cursorRow >= this.rows) {
                            this.cursorRow = this.rows - 1;
                        }
                        this.cursorCol = 0;
                    }
                    break;
                }
                command = 0;
                break;
            case 1:
                if (KeyBits.isKeyPressed(KeyBits.KEY_LEFT)) {
                    GameState.keyStates = KeyBits.KEY_NONE;

                    this.cursorCol--;
                    if (this.cursorCol < 0) {
                        if (wrap == 1) {
                            this.cursorCol = this.columns - 1;
                        } else {
                            this.cursorCol = 0;
                        }
                    }
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_RIGHT)) {
                    GameState.keyStates = KeyBits.KEY_NONE;

                    this.cursorCol++;
                    if (this.cursorCol >= this.columns) {
                        if (wrap == 1) {
                            this.cursorCol = 0;
                        } else {
                            this.cursorCol = this.columns - 1;
                        }
                    }
                    break;
                }
                command = 0;
                break;
            case 2:
                if (KeyBits.isKeyPressed(KeyBits.KEY_UP)) {
                    GameState.keyStates = KeyBits.KEY_NONE;

                    this.cursorRow--;
                    if (this.cursorRow < 0) {
                        if (wrap == 1) {
                            this.cursorRow = this.rows - 1;
                        } else {
                            this.cursorRow = 0;
                        }
                    }
                    break;
                }
                if (KeyBits.isKeyPressed(KeyBits.KEY_DOWN)) {
                    GameState.keyStates = KeyBits.KEY_NONE;

                    this.cursorRow++;
                    if (this.cursorRow >= this.rows) {
                        if (wrap == 1) {
                            this.cursorRow = 0;
                        } else {
                            this.cursorRow = this.rows - 1;
                        }
                    }
                    break;
                }
                command = 0;
                break;
            default:
                command = 0;
                break;
        }

        if (KeyBits.isKeyPressed(KeyBits.KEY_ACTION_MASK)) {
            GameState.keyStates = KeyBits.KEY_NONE;
            command = RESULT_FIRE;
        }

        if (KeyBits.isKeyPressed(KeyBits.KEY_CANCEL)) {
            GameState.keyStates = KeyBits.KEY_NONE;
            command = RESULT_CANCEL;
        }

        return command;
    }

    public final int getCell(int row, int col) {
        int value;
        if (this.disabled) {
            value = -1;
        } else {
            value = this.cells[row][col];
        }
        return value;
    }
}
