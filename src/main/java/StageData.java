import java.util.Vector;

/**
 * State of a unit on the stage grid: position, size, data file and counters.
 */
public class StageData
{
    public int kind;      // Selects the sprite file and starting skills in the first constructor
    
    public int startX;
    public int startY;
    public int col;
    public int row;
    public int x;      // col * 15
    public int y;       // row * 8
    public int state;
    public int stateTimer;
    public int direction;
    public int lives;
    public String dataPath;     // Resource path of the binary data
    public int frame;
    public int[] skills;
    public int selectedSlot;
    public int quickSlotA;
    public int quickSlotB = 1;
    
    public int[][] waypoints;
    
    public int walkDirection;
    public boolean forward = true;
    public Vector enemyList;
    public int waypoint = -1;
    public int cellsWalked;
    public int sightRange;
    public int targetCol = -1;
    public int targetRow = -1;
    public boolean spotted;
    public boolean healed;
    public boolean dead;
    public int waitTimer;
    public boolean hasGold;
    public boolean hasBoss;
    public int arrows;
    public boolean alerted;

    public StageData(int kind, int mapX, int mapY, int gridRows)
    {
        this.kind = kind;
        startX = mapX;
        startY = mapY;
        // Example: gridRows 20, mapX 2, mapY 3 gives row 20/2 - 2 + 3 = 11 and column 2 + 3 + 1 = 6,
        // so the pixel position is 90 by 88.
        row = gridRows / 2 - mapX + mapY;
        col = mapX + mapY + 1;
        x = col * 15;
        y = row * 8;
        state = 0;
        direction = 1;
        frame = 0;
        lives = 3;
        arrows = lives;
        stateTimer = 0;
        alerted = false;

        String[] heroFiles = { "/man1.bin", "/man2.bin", "/man3.bin", "/man4.bin" };
        // kind must be 0 to 3, or this lookup and the skill lookup throw
        // ArrayIndexOutOfBoundsException.
        dataPath = heroFiles[kind];

        int[][] startSkills = {
            { 1, 2, 3, 4, 12, 0 },
            { 1, 5, 6, 0, 0, 0 },
            { 1, 3, 7, 8, 9, 0 },
            { 1, 3, 11, 0, 0, 0 }
        };
        // The row array is shared, not copied, so changing skills changes the table row for
        // this object.
        skills = startSkills[kind];
        selectedSlot = 0;
        quickSlotA = 0;
        quickSlotB = 1;
        walkDirection = 0;
        forward = true;
        waypoint = -1;
        cellsWalked = 0;
        sightRange = 0;
        targetCol = -1;
        targetRow = -1;
        spotted = false;
        healed = false;
        dead = false;
        waitTimer = 0;
        hasGold = false;
        hasBoss = false;
    }

    /**
     * This form takes the direction from facing, always reads the enemy sprite file and keeps the
     * caller's grid array, not a copy.
     */
    public StageData(int kind, int mapX, int mapY, int facing, int gridRows, int[][] path)
    {
        this.kind = kind;
        startX = mapX;
        startY = mapY;
        row = gridRows / 2 - mapX + mapY;
        col = mapX + mapY + 1;
        x = col * 15;
        y = row * 8;
        state = 0;
        direction = facing;
        frame = 0;
        lives = 3;
        arrows = lives;
        alerted = false;
        dataPath = "/enemy.bin";
        waypoints = path;
        // A guard starts at its first waypoint.
        waypoint = 0;
        // Only this constructor creates enemyList; the first leaves it and waypoints null.
        enemyList = new Vector(5);
        // This form starts sightRange at 4, where the first starts it at 0.
        sightRange = 4;
        spotted = false;
    }
}
