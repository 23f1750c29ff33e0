/*
 * Draws a board of hexagon cells and three piece slots on a SurfaceView, and runs the
 * drag-to-place game. init creates the grid and the pieces, but sizes and rectangles are only
 * computed in surfaceCreated, so touch handling and drawing depend on that having run first. Each
 * touch maps the finger to a grid row and column, then previews or commits the dragged piece
 * through canPlace and previewPiece. After every touch event it runs line elimination, the
 * no-moves check and a full redraw. Score changes and game over are reported through the
 * GameCallback listener.
 */
package app.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.GameData;

public class HexagonBoardView extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder holder;

    /**
     * Board size given by the fragment. It is also the size passed to every new ColorBlock and a
     * factor in the cell-size and board-height formulas.
     */
    private int level;

    private BoardGrid grid;
    private ColorBlock[] pieces;

    /**
     * Set by layoutBoard; rowFromY and columnFromX map touches relative to it.
     */
    private RectF boardRect;
    /**
     * Three square slot areas placed under the board; slotAt hit-tests against them.
     */
    private RectF[] slotRects;

    /**
     * The last touch point with the drag offset added; the dragged piece is drawn with its origin
     * here.
     */
    private float touchX, touchY;

    /**
     * Base hexagon spacing from computeCellSize; every other size below is derived from it.
     */
    private float blockSize;
    private float previewBlockSize;
    private float pieceSize;
    private float boardCellSize;
    private float dragCellSize;
    private float dragPieceSize;

    private Paint paint;
    /**
     * Used only in the board-height formula in layoutBoard.
     */
    private final float gapRatio = 0.08f;

    private float margin;
    private float topMargin;

    /**
     * Grows by the cell count of each placed piece and by each elimination score.
     */
    private int totalScore = 0;

    private int selectedSlot = -1;  // -1: none, 0..2: slot index

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. Every raw touch coordinate has these added.
     */
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;

    private GameCallback listener;

    public HexagonBoardView(Context context, int level) {
        super(context);
        init(context, level);
    }

    private HexagonBoardView(Context context) {
        super(context);
    }

    // 初始化 View。
    private void init(Context context, int level) {

        // Grid and pieces are created here, but nothing can be measured until the surface exists.
        this.level = level;
        createGrid(context, level);
        createSlots(context);

        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // A SOLID blur mask gives each filled hexagon a soft 5 px halo.
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));
    }
    //Holder 初始化完成后才能计算尺寸和布局。

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // View width and height are only valid once the surface exists, which is why layout
        // happens here rather than in init.
        int w = getWidth();
        int h = getHeight();

        //设置边框间距
        margin = w * 0.05f;
        topMargin = h * 0.15f;
        topMargin = 90 /*dp*/ * Resources.getSystem().getDisplayMetrics().density * 2; // 上边距
        float boardWidth = w - margin * 2;
        // Order matters: layoutBoard and layoutSlots both need blockSize, and layoutSlots reads
        // boardRect.bottom, so computeSizes and then layoutBoard must run first.
        computeSizes(boardWidth, h);
        layoutBoard(boardWidth);  // 计算盘子的矩形:boardRect
        layoutSlots(w);
        draw();
    }

    // 生成三个待放置的新块。
    private void createSlots(Context context)
    {
        pieces = new ColorBlock[3];
        for (int i = 0; i < 3; i++) {
            pieces[i] = new ColorBlock(context, level);
        }
    }

    private void layoutSlots(float w)
    {
        slotRects = new RectF[3];

        // Half a block of side margin; the remaining width is split into three equal square slots.
        // Example: w=1080 and blockSize=50 give side 25 and slotWidth (1080-50)/3 ≈ 343.3, so slot
        // 1 starts at about 368.3.
        float side = blockSize / 2f;
        float slotWidth = (w - 2 * side) / 3;

        for (int i = 0; i < 3; i++) {

            RectF r = new RectF();

            r.left = slotWidth * i + side;
            r.right = r.left + slotWidth;

            // Slots sit 20 dp below the board.
            r.top = boardRect.bottom + 20 * Resources.getSystem().getDisplayMetrics().density; // 整体下移
            r.bottom = r.top + slotWidth;

            slotRects[i] = r;
        }
    }

    // 创建棋盘
    private void createGrid(Context context, int level) {
        grid = new BoardGrid(context, level);
    }

    private void layoutBoard(float boardWidth) {

        boardRect = new RectF();

        boardRect.left = margin;
        boardRect.top = topMargin;

        boardRect.right = boardRect.left + boardWidth;

        // Example: level 6 gives (6*2*1.08 + 5) = 17.96 block sizes of height.
        float boardHeight =
                (level * 2 * (1 + gapRatio) + (level - 1)) * blockSize;

        boardRect.bottom = boardRect.top + boardHeight;
    }

    // 根据盘面宽度和尺寸计算每个格子的大小
    private void computeSizes(float w, float h) {
        blockSize = computeCellSize(w, h);
        previewBlockSize = blockSize;

        // Pieces resting in slots are drawn at 0.6 spacing. The hexagon radii are 0.95 of their
        // spacing, leaving a visible gap. The dragged piece uses the full blockSize spacing with a
        // radius of 0.76 blockSize.
        pieceSize = blockSize * 0.6f;

        boardCellSize = blockSize * 0.95f;
        dragCellSize = blockSize * 0.8f * 0.95f;
        dragPieceSize = pieceSize * 0.95f;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    /**
     * Checks that the piece's top-left cell, anchored at (gridRow, gridCol), and every non-hidden
     * cell of the piece land inside the grid on cells that are neither filled nor hidden.
     */
    public boolean canPlace(int gridCol, int gridRow, BoardGrid grid, ColorBlock piece)
    {
        // ===== 基本安全检查 =====
        if (grid == null || piece == null) return false;

        // ===== 边界检查 =====
        if (gridCol < 0 || gridRow < 0) return false;
        if (gridCol >= grid.columns || gridRow >= grid.rows) return false;
        // The anchor grid cell and the piece's top-left cell must agree on isShifted; otherwise
        // the placement is rejected before any cell is checked.
        if (grid.cells[gridRow][gridCol].isShifted()
                != piece.cells[0][0].isShifted()) {
            return false;
        }
        // ===== 遍历方块每一个格子 =====
        for (int r = 0; r < piece.rows; r++)
        {
            for (int c = 0; c < piece.columns; c++)
            {
                // 空位跳过（不占体积）
                if (piece.cells[r][c].isHidden()) continue;

                // 计算放到棋盘的坐标
                int targetRow = gridRow + r;
                int targetCol = gridCol + c;

                if (targetRow < 0) return false;
                if (targetCol < 0) return false;
                if (targetRow >= grid.rows) return false;
                if (targetCol >= grid.columns) return false;

                if (grid.cells[targetRow][targetCol].isFilled())
                    return false;
                if (grid.cells[targetRow][targetCol].isHidden())
                    return false;
            }
        }

        return true; // 全部通过 → 可以放
    }

    // ========================================
    // 当玩家将方块放入棋盘时，更新棋盘格子颜色。
    // ========================================
    private void previewPiece(int gridCol, int gridRow, ColorBlock piece,boolean permanent)
    {
        // Any earlier temporary preview is wiped first, so only one preview exists at a time.
        // Callers must have passed canPlace, because target indexes are not bounds-checked here.
        clearPreview();
        for (int r = 0; r < piece.rows; r++) {
            for (int c = 0; c < piece.columns; c++) {

                if (piece.cells[r][c].isHidden()) continue;

                Cell cell = grid.cells[gridRow + r][gridCol + c];

                cell.setColor(piece.color);
                // Permanent cells get STATE_HAS_COLOR, which clearPreview leaves alone; previews
                // get STATE_TEMP_COLOR, which it resets.
                if (permanent)
                    cell.setState(GameData.CellState.STATE_HAS_COLOR);
                else
                    cell.setState(GameData.CellState.STATE_TEMP_COLOR);
            }
        }
    }

    private void clearPreview()
    {
        for (int r = 0; r < grid.rows; r++)
        {
            for (int c = 0; c < grid.columns; c++) {

                Cell cell = grid.cells[r][c];

                if (cell.isHidden()) continue;
                // Only preview cells are reset; placed colors survive.
                if (cell.getState() == GameData.CellState.STATE_TEMP_COLOR) {
                    cell.reset(this.getContext().getApplicationContext());
                }
            }
        }
    }

    // 绘制整个 Canvas 和网格
    // 绘制整个游戏界面
    private void draw() {
        // Layers are drawn back to front: background, then board, then slots and the dragged piece
        // on top.
        Canvas canvas = holder.lockCanvas();

        drawBackground(canvas);

        drawBoard(canvas);

        drawSlots(canvas);

        holder.unlockCanvasAndPost(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        canvas.drawRGB(255, 255, 255);
    }

    // 绘制棋盘
    private void drawBoard(Canvas canvas)
    {
        drawCellsInRect(canvas, grid.cells,
                boardRect, blockSize, boardCellSize,
                paint);
    }

    // 绘制方块槽中的方块
    private void drawSlots(Canvas canvas) {

        // 普通显示
        for (int i = 0; i < pieces.length; i++) {

            // The dragged piece is not drawn in its slot; it is drawn at the touch point instead.
            if (i == selectedSlot) continue; // 跳过正在拖拽的！

            drawCellsInRect(canvas,
                    pieces[i].cells,
                    slotRects[i],
                    pieceSize,
                    dragPieceSize,
                    paint);
        }
        // 被选中的方块

        if (selectedSlot >= 0 && selectedSlot < pieces.length)
        {
            drawCells(canvas,
                    pieces[selectedSlot].cells,
                    touchX,
                    touchY,
                    previewBlockSize,
                    dragCellSize,
                    paint);
        }
    }

    // 绘制格子
    private void drawCellsInRect(Canvas canvas,
                                 Cell[][] cells,
                                 RectF area,
                                 float cellSpacing,
                                 float hexRadius,
                                 Paint paint)
    {
        drawCells(canvas,
                cells,
                area.left,
                area.top,
                cellSpacing,
                hexRadius,
                paint);
    }

    // 绘制格子
    private void drawCells(Canvas canvas,
                           Cell[][] cells,
                           float originLeft,
                           float originTop,
                           float cellSpacing,
                           float hexRadius,
                           Paint paint)
    {
        if (cells == null) return;

        int rows = cells.length;
        if (rows == 0) return;

        // Every row is assumed to have the width of row 0.
        int columns = cells[0].length;
        if (columns == 0) return;

        // ===== 绘制每个格子 =====
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                Cell cell = cells[r][c];

                if (cell.isHidden()) continue;

                // Hexagon centers: x = originLeft + (c+1)*spacing*cos30°, y = originTop + spacing
                // + r*1.58*spacing. Example: spacing 50 and r=c=0 give (left+43.3, top+50); the
                // next column is 43.3 further right, the next row 79 lower.
                float left = (float) (originLeft + (c + 1) * cellSpacing * Math.cos(Math.PI / 6));
                float top = r * cellSpacing * 1.58f + (originTop + cellSpacing);

                paint.setColor(cell.getColor());

                // setColor also sets alpha from the color, so the alpha override must come after
                // it. Preview cells are drawn at alpha 160.
                if (cell.getState() == GameData.CellState.STATE_TEMP_COLOR)
                    paint.setAlpha(160);
                else
                    paint.setAlpha(255);

                drawHexagonAt(canvas, left, top, hexRadius, paint);
            }
        }
    }

    // 绘制六边形
    private void drawHexagonAt(Canvas canvas, float left, float top, float radius, Paint paint)
    {
        // A 30° rotation puts vertices at 30°, 90°, 150° and so on, giving pointy-top hexagons.
        drawHexagon(canvas, left, top, radius, 30, paint);
    }

    private void drawHexagon(Canvas canvas,
                             float cx,
                             float cy,
                             float radius,
                             double rotationDegree,
                             Paint paint)
    {
        Path path = new Path();

        // Seven points: i=6 returns to the first vertex and closes the outline. Vertex coordinates
        // are truncated to whole pixels.
        for (int i = 0; i <= 6; i++)
        {
            double angle = ((60 * i + rotationDegree) / 180.0) * Math.PI;

            int px = (int) (cx + radius * Math.cos(angle));
            int py = (int) (cy + radius * Math.sin(angle));

            if (i == 0)
                path.moveTo(px, py);
            else
                path.lineTo(px, py);
        }

        canvas.drawPath(path, paint);
    }
    // 上取偶
    private int ceilToEven(float value)
    {
        // Truncates to the even number at or below the value, then adds 2 if at least 1 remains.
        // Example: 3.4 gives base 2 and fraction 1.4, so 4; 2.6 gives base 2 and fraction 0.6, so
        // 2.
        int base = ((int) (value)) / 2 * 2;
        float fraction = value - base;

        if (fraction < 1)
            return base;
        else
            return base + 2;
    }
    // 根据行号决定列坐标
    private int columnFromX(int row, float x, float startX, float endX, int columns)
    {
        float cellWidth = (endX - startX) / columns;

        // The half-cell bias makes the raw index round toward the nearest column boundary.
        float rawIndex = (x + cellWidth / 2 - startX) / cellWidth;

        if (selectedSlot < 0) return 0;

        // Snapping to even or odd columns depends on the level parity, the row parity and the
        // dragged piece's isShifted flag. Example: level 6, row 2, an unshifted piece and rawIndex
        // 3.4 give floorToOdd, which is 3.
        boolean shifted = pieces[selectedSlot].cells[0][0].isShifted();

        // ===== 偶数尺寸 =====
        if (isEven(level))
        {
            if (isEven(row))
            {
                return shifted ? ceilToEven(rawIndex) : floorToOdd(rawIndex);
            }
            else {
                return shifted ? floorToOdd(rawIndex) : ceilToEven(rawIndex);
            }
        }
        else // ===== 奇数尺寸 =====
        {
            if (!isEven(row)) {
                return shifted ? ceilToEven(rawIndex) : floorToOdd(rawIndex);
            }
            else
            {
                return shifted ? floorToOdd(rawIndex) : ceilToEven(rawIndex);
            }
        }
    }

    // 下取奇
    private int floorToOdd(float value)
    {
        // Example: 3.4 gives 3, 2.6 gives 3, and 0.5 gives 1.
        return (int)(value) / 2 * 2 + 1;
    }

    //y is graphics coordinate, it's 0 is the min value,
    //max is bottom.
    private int rowFromY(float y, float startY, float endY, int maxRow)
    {
        // Example: top 100, bottom 1000 and 9 rows give 100 px per row; y=240 gives
        // (240+50-100)/100 = 1.9, which truncates to row 1.
        float singleHeight =(endY - startY)/ maxRow;
        return (int) ((y + singleHeight / 2 - startY) / singleHeight);
    }

    private boolean isEven(int value)
    {
        // Negative values are never treated as even.
        return value >= 0 && value % 2 == 0;
    }

    public float computeCellSize(float w, float h)
    {
        if (w <= 0 || h <= 0 || level <= 0)
            return 0;
        // Width divided by (2*level-1) and by √3. Example: w=972 and level 6 give 972/11/1.732 ≈
        // 51.0. Non-positive inputs give 0.
        return (float) (w / (2 * level - 1.0) / Math.sqrt(3));
    }

    /**
     * Returns the first slot whose rectangle contains the point, edges included, or -1 if none
     * does.
     */
    private int slotAt(float x, float y) {
        for (int i = 0; i < slotRects.length; i++)
        {
            RectF r = slotRects[i];
            if (containsPoint(x, y, r.left, r.top, r.right, r.bottom, 0))
                return i;
        }
        return -1;
    }

    private boolean containsPoint(float x, float y, float left, float top, float right, float bottom, float inflate)
    {
        return x <= right + inflate &&
                x >= left - inflate &&
                y <= bottom + inflate &&
                y >= top - inflate ;
    }

    // 是否没有任何块能放进去
    private boolean hasNoMoves()
    {
        // Tries every piece at every grid position and returns false at the first fit. The
        // listener's game-over dialog is requested only when nothing fits anywhere.
        for (ColorBlock piece : pieces)
        {
            for (int y = 0; y < grid.rows; y++)
            {
                for (int x = 0; x < grid.columns; x++) {

                    if (!canPlace(x, y, grid,piece))
                        continue;
                    return false;
                }
            }
        }
        if (listener != null) listener.showGameOverDialog();
        return true;
    }

    // 尝试消除行块
    private void eliminateLines() {
        int rowLines = 0;
        int slopeLines1 = 0;    // 左下-右上 (x + y = k)

        int slopeLines2 = 0;   // 左上-右下 (x − y = k)

        int score = 0;        // 本次得分
        int rowScore = 0;
        int slopeScore1 = 0;
        int slopeScore2 = 0;

        // 检查行
        for (int i = 0; i < grid.rows; i++) {
            // A line is full when every non-hidden cell on it is filled and at least one such cell
            // exists; hidden cells neither count nor break the line.
            boolean fullLine = true;
            int count = 0;
            for (int j = 0; j < grid.columns; j++) {
                Cell cell = grid.cells[i][j];
                if (cell.isHidden()) continue;
                if (cell.isFilled()) {
                    count++;
                } else {
                    fullLine = false;
                    break;
                }
            }
            if (fullLine && count > 0) {
                rowLines++;
                rowScore += count;
                for (int j = 0; j < grid.columns; j++) {
                    Cell cell = grid.cells[i][j];
                    if (cell.isHidden()) continue;
                    if (cell.isFilled())
                        cell.setState(GameData.CellState.STATE_NEED_ELIMINATE);
                }
            }
        }

        // 检查左下-右上 (x + y = k)
        for (int k = 0; k < grid.columns + grid.rows - 1; k++) {
            int count = 0;
            boolean valid = true;
            for (int row = 0; row < grid.rows; row++) {
                int col = k - row;
                if (col < 0 || col >= grid.columns) continue;
                Cell cell = grid.cells[row][col];
                if (cell.isHidden()) continue;
                if (cell.isFilled()) count++;
                else { valid = false; break; }
            }
            if (valid && count > 0) {
                slopeLines1++;
                slopeScore1 += count;
                for (int row = 0; row < grid.rows; row++)
                {
                    int col = k - row;
                    if (col < 0 || col >= grid.columns) continue;
                    Cell cell = grid.cells[row][col];
                    if (cell.isHidden()) continue;
                    if (cell.isFilled())
                        cell.setState(GameData.CellState.STATE_NEED_ELIMINATE);
                }
            }
        }

        // 检查左上-右下 (x − y = k)
        for (int k =0; k < grid.columns + grid.rows - 1; k++)
        {
            int count = 0;
            boolean valid = true;

            for (int row = 0; row < grid.rows; row++)
            {
                // Cells where col - row = columns - k; columns outside the grid are skipped.
                int col = grid.columns - (k - row);

                if (col < 0 || col >= grid.columns) continue;

                Cell cell = grid.cells[row][col];

                if (cell.isHidden()) continue;

                if (cell.isFilled()) count++;
                else { valid = false; break; }
            }

            if (valid && count > 0)
            {
                slopeLines2++;
                slopeScore2 += count;

                for (int row = 0; row < grid.rows; row++)
                {
                    int col = grid.columns - (k - row);

                    if (col < 0 || col >= grid.columns) continue;

                    Cell cell = grid.cells[row][col];

                    if (cell.isHidden()) continue;

                    if (cell.isFilled())
                        cell.setState(GameData.CellState.STATE_NEED_ELIMINATE);
                }
            }
        }

        // 消除格子
        for (int i = 0; i < grid.rows; i++) {
            for (int j = 0; j < grid.columns; j++) {
                Cell cell = grid.cells[i][j];
                if (cell.getState() == GameData.CellState.STATE_NEED_ELIMINATE)
                {
                    cell.reset(this.getContext().getApplicationContext());
                }
            }
        }
        // Score is the number of cells on all cleared lines times (line count + 1). Example: a
        // 6-cell row and a 5-cell diagonal give (6+5)*(2+1) = 33. With no lines the score is 0,
        // but the listener is still told the total.
        score = ((rowScore + slopeScore1 + slopeScore2))
                * (rowLines + slopeLines1 + slopeLines2 + 1);
        totalScore += score;
        if (listener != null) {
            listener.onScoreChanged(totalScore);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // ===== 坐标计算（统一） =====
        touchX = event.getX() + dragOffsetX;
        touchY = event.getY() + dragOffsetY;

        if (MotionEvent.ACTION_DOWN == event.getAction())
        {
            selectedSlot = slotAt(touchX, touchY);

            if (selectedSlot >= 0)
            {
                // Lifts the piece above the finger by two block sizes per piece row plus 50 dp.
                // The X offset keeps the finger's initial distance from the slot's left edge while
                // dragging.
                dragOffsetY = - blockSize * 2 * pieces[selectedSlot].rows - 50 * Resources.getSystem().getDisplayMetrics().density;
                dragOffsetX = - (touchX - slotRects[selectedSlot].left);
                touchX = touchX + dragOffsetX;
                touchY = touchY + dragOffsetY;
            }

        }
        else if (MotionEvent.ACTION_MOVE == event.getAction())
        {
            // Each move re-maps the touch to a grid cell and either previews the piece there or
            // clears the previous preview.
            int row = rowFromY(touchY, boardRect.top, boardRect.bottom, grid.rows);
            int col = columnFromX(row, touchX, boardRect.left, boardRect.right, grid.columns);

            if (selectedSlot != -1)
            {
                if (canPlace(col, row, grid, pieces[selectedSlot]))
                    previewPiece(col, row, pieces[selectedSlot],false);
                else
                    clearPreview();
            }
        }
        else if (MotionEvent.ACTION_UP == event.getAction())
        {
            int row = rowFromY(touchY, boardRect.top, boardRect.bottom, grid.rows);
            int col = columnFromX(row, touchX, boardRect.left, boardRect.right, grid.columns);

            if (selectedSlot != -1)
            {
                if (canPlace(col, row, grid, pieces[selectedSlot]))
                {
                    previewPiece(col, row, pieces[selectedSlot],true);
                    // The new total reaches the listener through eliminateLines, which runs right
                    // after.
                    totalScore += pieces[selectedSlot].cellCount;
                    pieces[selectedSlot] = new ColorBlock(getContext(), level);
                    refillSlot(selectedSlot);
                }
            }

            // Selection and offsets are cleared whether or not the drop succeeded.
            selectedSlot = -1;
            dragOffsetX = 0;
            dragOffsetY = 0;
        }
        // Runs after every event type, including down and move.
        eliminateLines();
        hasNoMoves();
        draw();
        return true;
    }

    private void refillSlot(int selectSlot)
    {
        pieces[selectSlot] = new ColorBlock(this.getContext(), level);
    }

    // 设置游戏回调
    public void setGameListener(GameCallback listener)
    {
        // May stay null; every listener call is guarded.
        this.listener = listener;
    }
}
