import java.util.Vector;

/**
 * State of a unit on the stage grid: position, size, data file and counters.
 */
public class StageData
{
    public int kind;      // Selects the data file and wave sequence in the first constructor
    
    public int startRow;
    public int startCol;
    public int rowCount;
    public int colCount;
    public int x;      // rowCount * 15
    public int y;       // colCount * 8
    public int state;
    public int scrollPos;
    public int stepSize;
    public int lives;
    public String dataPath;     // Resource path of the binary data
    public int frame;
    public int[] items;
    public int selectedSlot;
    public int quickSlotA;
    public int quickSlotB = 1;
    
    public int[][] gridLayout;
    
    public int tickCount;
    public boolean active = true;
    public Vector enemyList;
    public int selectedIndex = -1;
    public int phaseTimer;
    public int phaseStep;
    public int targetCol = -1;
    public int targetRow = -1;
    public boolean paused;
    public boolean finished;
    public boolean won;
    public int moveCounter;
    public boolean hasSpawned;
    public boolean hasBoss;
    public int maxLives;
    public boolean dirty;

    public StageData(int selectedStage, int left, int right, int readCount)
    {
        this.kind = selectedStage;
        startRow = left;
        startCol = right;
        // Example: readCount 20, left 2, right 3 gives 20/2 - 2 + 3 = 11 columns and 2 + 3 + 1 = 6
        // rows, so the area is 90 by 88.
        colCount = readCount / 2 - left + right;
        rowCount = left + right + 1;
        x = rowCount * 15;
        y = colCount * 8;
        state = 0;
        stepSize = 1;
        frame = 0;
        lives = 3;
        maxLives = lives;
        scrollPos = 0;
        dirty = false;

        String[] stageFiles = { "/man1.bin", "/man2.bin", "/man3.bin", "/man4.bin" };
        // selectedStage must be 0 to 3, or this lookup and the wave lookup throw
        // ArrayIndexOutOfBoundsException.
        dataPath = stageFiles[selectedStage];

        int[][] waveSeq = {
            { 1, 2, 3, 4, 12, 0 },
            { 1, 5, 6, 0, 0, 0 },
            { 1, 3, 7, 8, 9, 0 },
            { 1, 3, 11, 0, 0, 0 }
        };
        // The row array is shared, not copied, so changing waveTypes changes the table row for
        // this object.
        items = waveSeq[selectedStage];
        selectedSlot = 0;
        quickSlotA = 0;
        quickSlotB = 1;
        tickCount = 0;
        active = true;
        selectedIndex = -1;
        phaseTimer = 0;
        phaseStep = 0;
        targetCol = -1;
        targetRow = -1;
        paused = false;
        finished = false;
        won = false;
        moveCounter = 0;
        hasSpawned = false;
        hasBoss = false;
    }

    /**
     * This form takes the step size from speed, always reads the enemy data file and keeps the
     * caller's grid array, not a copy.
     */
    public StageData(int selectedStage, int left, int right, int speed, int readCount, int[][] isClear)
    {
        this.kind = selectedStage;
        startRow = left;
        startCol = right;
        colCount = readCount / 2 - left + right;
        rowCount = left + right + 1;
        x = rowCount * 15;
        y = colCount * 8;
        state = 0;
        stepSize = speed;
        frame = 0;
        lives = 3;
        maxLives = lives;
        dirty = false;
        dataPath = "/enemy.bin";
        gridLayout = isClear;
        // A guard starts at its first waypoint.
        selectedIndex = 0;
        // Only this constructor creates enemyList; the first leaves it and gridLayout null.
        enemyList = new Vector(5);
        // This form starts phaseStep at 4, where the first starts it at 0.
        phaseStep = 4;
        paused = false;
    }
}
