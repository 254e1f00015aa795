import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that holds the game state and runs its logic. grid[0][col][row] holds one object code per
 * cell: -1 is empty, 41 to 44 is a hero (slot = code - 41), 45 and up is an enemy (slot = code -
 * 45), 27 is an alarm, and 24 and 25 are objects the enemy scan reacts to. grid[1] holds a
 * per-cell count that movers add to and take from; a value of 2 stops an enemy's view.
 */
public class Game extends Canvas implements Runnable, PlayerListener {
    public AlliedForces forces;
    public MapLoader logic;
    public Graphics offscreen;
    public StageData[] heroes, enemies;
    public int screenWidth, screenHeight, activeHero, mode, index, level, countdown;
    public boolean running;
    public int stage, cameraX, cameraY;
    public boolean finished;
    public Image[] backgroundImages;
    public int alertLevel, explodeX, bombs;
    public String message;
    public int messageTimer;
    public Image[] sprites;
    public int score, bonusScore, killCount, damageFlash, marker1Col, combo, attackX, attackY, lootRow, lootCol;
    public int attackMode, actionTimer, menuIndex, alarm;
    public int[][][] grid;
    public int gridRows, animFrame2;
    public Image[] icons;
    public int infoTimer;
    public int[][][] pathMask;
    public Image[] bodyImages;
    public int cycleIndex, animFrame;
    public boolean paused;
    public int[] heroAlive;

    /**
     * One tick for every enemy: facing, line-of-sight scan, object and alarm reactions, attack,
     * then patrol movement. targetIndex/lastIndex hold a (row, col) pair that serves both for a
     * spotted hero and for the next waypoint; -1,-1 means none. An attack returns from the method,
     * so enemies in later slots are not updated in that tick.
     */
    public void updateEnemies() {
        try {
            for (int i = 0; i < enemies.length; i++) {

                if ((enemies[i] != null) && (enemies[i].won != true)) {
                    if ((enemies[i].dirty == true) || (alarm == 0)) {
                        enemies[i].paused = false;
                    } else {
                        // While the alarm runs, enemies that are not dirty turn. There is no turn
                        // while alarm is 100 to 119; they turn when it is 80, 60, 40 or 20.
                        if (alarm / 20 == 5) { //do nothing
                        } else if (alarm % 20 == 0) {
                            enemies[i].stepSize++;
                        }
                        // Keeps facing in 1..4, so 5 wraps to 1.
                        if (enemies[i].stepSize > 4) {
                            enemies[i].stepSize -= 4;
                        }
                        enemies[i].paused = false;
                        // An enemy in attack state 2 keeps it; any other state drops to 0 with
                        // score reset.
                        if (enemies[i].cursorPos != 2) {
                            enemies[i].cursorPos = 0;
                            enemies[i].score = 0;
                        }
                    }
                    // The occlusion mask is rebuilt on every scan.
                    clearBlocked(i);

                    // The scan always runs for enemies that are not dirty. Dirty ones are scanned
                    // only while within 30 pixels of the visible area; areaHeight is checked
                    // against the camera's x range and areaWidth against its y range.
                    if ((enemies[i].dirty == false) || (!(((enemies[i].areaHeight <= cameraX - 30) || (enemies[i].areaHeight >= cameraX + screenWidth + 30) || (enemies[i].areaWidth <= cameraY - 30) || (enemies[i].areaWidth >= cameraY + screenHeight + 30))))) {
                        int squareX = 0;
                        int squareY = 0;

                        // Scans a widening cone in front of the enemy. Ring s (1..phaseStep) holds
                        // 2s+1 cells. Facing 1 looks toward lower columns, 2 toward higher
                        // columns, 3 toward lower rows and 4 toward higher rows, matching the
                        // moves from directionTo. Example: facing 2 at col 5, ring 2 covers col 7,
                        // rows row-2 to row+2.
                        for (int s = 1; s <= enemies[i].phaseStep; s++) {
                            for (int s2 = -1 * s; s2 <= s; s2++) {
                                if (enemies[i].stepSize == 1) {
                                    squareX = -1 * s;
                                    squareY = s2;
                                }
                                if (enemies[i].stepSize == 2) {
                                    squareX = s;
                                    squareY = s2;
                                }
                                if (enemies[i].stepSize == 3) {
                                    squareX = s2;
                                    squareY = -1 * s;
                                }
                                if (enemies[i].stepSize == 4) {
                                    squareX = s2;
                                    squareY = s;
                                }

                                // A view-stopping cell marks the cells behind it in pathMask so
                                // later rings skip them. A scanned cell outside the grid throws,
                                // and the catch below ends the update for the remaining enemies.
                                if (grid[1][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] == 2) {
                                    if (pathMask[i][s][s2 + s] != 1) {
                                        blockPath(i, s, s2);
                                    }
                                } 

                                else if (pathMask[i][s][s2 + s] == 1 ) {
                                    // do nothing because it's blocked
                                } 

                                 else {
                                    pathMask[i][s][s2 + s] = 0;
                                    int heroOffset = 41;
                                    // Hero codes 41 to 44. A hero in state 5 is not seen. Hero
                                    // slot 1 in state 6 is handled in the else branch instead of
                                    // being spotted. A hero in state 2 at the very edge of range
                                    // is not seen.
                                    if ((grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] ) >= 41 && (grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY]) < 45) {
                                        if ( heroes[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset].cursorPos != 5 ) {
                                            if ((grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset != 1) || ( heroes[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset].cursorPos != 6 )) {
                                                if ((s != enemies[i].phaseStep) || ( heroes[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset].cursorPos != 2 )) {
                                                    // Spotting a hero cuts a running wait to 1 and
                                                    // stores the hero's cell as the target. The break
                                                    // leaves only the inner ring loop; the paused check
                                                    // after it leaves the outer one.
                                                    if ( enemies[i].moveCounter != 0 ) enemies[i].moveCounter = 1;
                                                    enemies[i].paused = true;
                                                    enemies[i].targetIndex = enemies[i].rowCount + squareY;
                                                    enemies[i].lastIndex = enemies[i].colCount + squareX;
                                                    break;
                                                }
                                            } else {
                                                // Hero slot 1 in state 6 starts a 59-tick wait on
                                                // this enemy instead. When the wait is at 1 and the
                                                // hero is still in view, the hero's cursorPos and
                                                // score are reset to 0.
                                                if ( enemies[i].moveCounter == 0 ) {
                                                    enemies[i].moveCounter = 59;
                                                    enemies[i].cursorPos = 0;
                                                    enemies[i].score = 0;
                                                } else {
                                                    if ( enemies[i].moveCounter == 1 ) {
                                                        heroes[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset].cursorPos = 0;
                                                        heroes[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - heroOffset].score = 0;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] == 27 /*alarm*/  ) {

                                        // An alarm within 3 cells sets alarm to 119 and cancels
                                        // any wait. If it is seen again while alarm is 5 or less,
                                        // the alarm object is removed: its cell is emptied, its
                                        // grid[1] lowered by 11 and the cell one row above lowered
                                        // by 2, then the map is redrawn.
                                        if ((s <= 3)) {
                                            if (alarm == 0) {
                                                if ( enemies[i].moveCounter != 0 ) {
                                                    enemies[i].moveCounter = 0;
                                                }
                                                alarm = 119;
                                            } else {
                                                if ((alarm <= 5))  {
                                                    grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] = -1;
                                                    grid[1][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] -= 11;
                                                    grid[1][enemies[i].colCount + squareX][enemies[i].rowCount + squareY - 1] -= 2;
                                                    // redraw the map
                                                    drawMap(offscreen);
                                                }
                                            }
                                        }
                                    } else if (grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] >= 45) {
                                        //enemy square
                                        if ((enemies[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - 45].cursorPos == 2)) {
                                            // An attacking enemy within 2 cells passes its target
                                            // on, so this enemy joins the same attack.
                                            if (s <= 2) {
                                                enemies[i].paused = true;
                                                enemies[i].targetIndex = enemies[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - 45].targetIndex;
                                                enemies[i].lastIndex = enemies[grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] - 45].lastIndex;
                                            }
                                        }
                                    }
                                    // Objects trigger only from adjacent cells (s == 1).
                                    if (s == 1) {
                                        // Code 25 kills this enemy. The cell becomes 28 and the
                                        // kill is scored below.
                                        if (grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] == 25) {
                                            enemies[i].won = true;
                                            grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] = 28;
                                            break;
                                        } else if ((grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] == 24) && (alarm == 0)) {
                                            // Code 24 with no alarm: first contact starts a
                                            // 59-tick wait. When the wait is at 1, the object is
                                            // removed (grid[1] lowered by 7), the enemy starts
                                            // walking (state 1) and hasSpawned is set.
                                            if (enemies[i].moveCounter == 0) {
                                                enemies[i].moveCounter = 59;
                                                alarm = 0;
                                                enemies[i].cursorPos = 0;
                                                enemies[i].score = 0;
                                            } else if (enemies[i].moveCounter == 1) {
                                                grid[0][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] = -1;
                                                grid[1][enemies[i].colCount + squareX][enemies[i].rowCount + squareY] -= 7;
                                                enemies[i].cursorPos = 1;
                                                enemies[i].score = 0;
                                                enemies[i].hasSpawned = true;
                                                // redraw the map
                                                drawMap(offscreen);
                                            }
                                        }
                                    }
                                }

                            }
                            // Stops scanning farther rings once a target is found or the enemy has
                            // died.
                            if (enemies[i].paused || enemies[i].won) {
                                break;
                            }

                        }
                    }
                    // A trap kill scores 30, and the message says so. killEnemy gets the grid code
                    // (slot + 45). i is stepped back so the same slot is examined again on the
                    // next pass.
                    if (enemies[i].won) {
                        score += 30;
                        appendMessage("使用陷阱杀死敌人，技术评价30分。");
                        killEnemy(i + 45);
                        i--;
                    } else if (enemies[i].moveCounter > 0 && enemies[i].paused == false) {
                        enemies[i].moveCounter--;
                    } else {
                        // Attack branch. Entering it sets state 2 and restarts the shared
                        // attackMode counter at 1. The first hit lands at attackMode 4, three
                        // ticks later, and then every 4 ticks. A hit costs 2 lives while the alarm
                        // runs and 1 otherwise. The target cell's code minus 41 gives the hero
                        // slot, so lastIndex/targetIndex must point at a hero cell here.
                        if (enemies[i].paused || enemies[i].dirty) {
                            if (enemies[i].cursorPos != 2) {
                                enemies[i].score = 0;
                                enemies[i].cursorPos = 2;
                                attackMode = 1;
                            }
                            if (attackMode % 4 == 0) {
                                enemies[i].score = 1;
                                if (alarm != 0) {
                                    heroes[grid[0][enemies[i].lastIndex][enemies[i].targetIndex] - 41].lives -= 2;
                                } else {
                                    heroes[grid[0][enemies[i].lastIndex][enemies[i].targetIndex] - 41].lives--;
                                }
                                // A dead hero is flagged, passed to heroKilled and removed from
                                // the grid (grid[1] lowered by 4). The enemy then drops its dirty
                                // state and its target.
                                if (heroes[grid[0][enemies[i].lastIndex][enemies[i].targetIndex] - 41].lives <= 0) {
                                    enemies[i].dirty = false;
                                    heroes[grid[0][enemies[i].lastIndex][enemies[i].targetIndex] - 41].won = true;
                                    heroKilled(grid[0][enemies[i].lastIndex][enemies[i].targetIndex] - 41);
                                    
                                    grid[0][enemies[i].lastIndex][enemies[i].targetIndex] = -1;
                                    grid[1][enemies[i].lastIndex][enemies[i].targetIndex] -= 4;
                                    enemies[i].lastIndex = -1;
                                    enemies[i].targetIndex = -1;
                                }
                            }
                            attackMode++;
                            return;

                        } else {
                            // Leaving the attack returns the enemy to walking with no target.
                            if (enemies[i].cursorPos == 2) {
                                enemies[i].cursorPos = 1;
                                enemies[i].score = 0;
                                enemies[i].targetIndex = -1;
                                enemies[i].lastIndex = -1;
                            }
                            // Patrol moves happen only while no alarm runs.
                            if (alarm == 0) {
                                int tempDir;

                                // gridLayout entries are {row, col}. With no target and away from
                                // the current waypoint, the enemy heads back to it.
                                if ((enemies[i].targetIndex == -1) && (enemies[i].lastIndex == -1)) {
                                    if ((enemies[i].rowCount != enemies[i].gridLayout[enemies[i].selectedIndex][0]) || (enemies[i].colCount != enemies[i].gridLayout[enemies[i].selectedIndex][1])) {
                                        enemies[i].targetIndex = enemies[i].gridLayout[enemies[i].selectedIndex][0];
                                        enemies[i].lastIndex = enemies[i].gridLayout[enemies[i].selectedIndex][1];
                                        enemies[i].tickCount = directionTo(enemies[i].rowCount, enemies[i].colCount, enemies[i].targetIndex, enemies[i].lastIndex);
                                    }
                                }

                                // At the current waypoint with no target, the enemy steps to the
                                // next one and ping-pongs along the list. active true walks
                                // forward, false walks backward, and it flips at either end. With
                                // 3 waypoints the order is 0,1,2,1,0,1...
                                if ((enemies[i].targetIndex == -1) && (enemies[i].lastIndex == -1) && (enemies[i].rowCount == enemies[i].gridLayout[enemies[i].selectedIndex][0]) && (enemies[i].colCount == enemies[i].gridLayout[enemies[i].selectedIndex][1])) {

                                    if (enemies[i].gridLayout.length != 1) {
                                        if (enemies[i].active == true) {
                                            enemies[i].selectedIndex++;
                                            if (enemies[i].selectedIndex >= enemies[i].gridLayout.length - 1) {
                                                enemies[i].active = !enemies[i].active;
                                            }

                                        } else {
                                            enemies[i].selectedIndex--;
                                            if (enemies[i].selectedIndex <= 0) {
                                                enemies[i].active = !enemies[i].active;
                                            }

                                        }

                                        enemies[i].targetIndex = enemies[i].gridLayout[enemies[i].selectedIndex][0];
                                        enemies[i].lastIndex = enemies[i].gridLayout[enemies[i].selectedIndex][1];
                                        enemies[i].tickCount = directionTo(enemies[i].rowCount, enemies[i].colCount, enemies[i].targetIndex, enemies[i].lastIndex);
                                    }
                                }
                                // A single waypoint means a standing guard.
                                if ((enemies[i].gridLayout.length == 1) && enemies[i].cursorPos != 2) {
                                    enemies[i].cursorPos = 0;
                                }
                                // The enemy moves 2 pixels per tick in the facing from
                                // directionTo. Its cell is row = areaHeight / 15 and col =
                                // areaWidth / 8; for example areaHeight 47 and areaWidth 20 give
                                // row 3, col 2.
                                if ((enemies[i].targetIndex != -1) && (enemies[i].lastIndex != -1)) {
                                    if ( (enemies[i].cursorPos != 2)) {
                                        tempDir = enemies[i].tickCount;
                                        enemies[i].stepSize = tempDir;
                                        enemies[i].cursorPos = 1;
                                        if (tempDir == 1) {
                                            enemies[i].areaWidth -= 2;
                                        }
                                        if (tempDir == 2) {
                                            enemies[i].areaWidth += 2;
                                        }
                                        if (tempDir == 3) {
                                            enemies[i].areaHeight -= 2;
                                        }
                                        if (tempDir == 4) {
                                            enemies[i].areaHeight += 2;
                                        }

                                        // On entering a new cell, the enemy's code and its grid[1]
                                        // count of 3 move with it, and phaseTimer counts cells
                                        // walked. Reaching the target cell clears the target.
                                        if ((enemies[i].rowCount != (enemies[i].areaHeight / 15)) || (enemies[i].colCount != (enemies[i].areaWidth / 8))) {
                                            grid[0][enemies[i].colCount][enemies[i].rowCount] = -1;
                                            grid[1][enemies[i].colCount][enemies[i].rowCount] -= 3;
                                            enemies[i].phaseTimer++;
                                            enemies[i].rowCount = (enemies[i].areaHeight / 15);
                                            enemies[i].colCount = (enemies[i].areaWidth / 8);
                                            // 45 is the enemy index offset in the grid
                                            grid[0][enemies[i].colCount][enemies[i].rowCount] = 45 + i;;
                                            grid[1][enemies[i].colCount][enemies[i].rowCount] += 3;
                                            if ((enemies[i].rowCount == enemies[i].targetIndex) && (enemies[i].colCount == enemies[i].lastIndex)) {
                                                enemies[i].targetIndex = -1;
                                                enemies[i].lastIndex = -1;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("aaa " + ex);
        }

    }

    /**
     * Marks the pathMask cells behind a view-stopping cell at ring s, offset s2. Columns here are
     * centred on 4, within the 5 by 9 area clearBlocked resets. For s2 < 0 it marks columns 4 - s
     * up to 4 + s2 on rings s..phaseStep; for s2 > 0, columns 4 + s2 up to 4 + ring. Example s=1,
     * s2=0, phaseStep 3: ring 1 gets columns 3..4, ring 2 gets 2..5, ring 3 gets 1..6.
     */
    public void blockPath(int enemyIndex, int s, int s2) {
        int s3;
        int s4;
        if (s2 < 0) {
            for (s3 = s; s3 <= enemies[enemyIndex].phaseStep; s3++) {
                for (s4 = 4 - s; s4 <= 4 + s2; s4++) {
                    pathMask[enemyIndex][s3][s4] = 1;
                }
            }
        }
        if (s2 > 0) {
            for (s3 = s; s3 <= enemies[enemyIndex].phaseStep; s3++) {
                for (s4 = s2 + 4; s4 <= s3 + 4; s4++) {
                    pathMask[enemyIndex][s3][s4] = 1;
                }
            }
        }
        if (s2 == 0) {
            for (s3 = 0; s3 <= enemies[enemyIndex].phaseStep - s; s3++) {
                for (s4 = 4 - s3 - s; s4 <= 4 + s3; s4++) {
                    pathMask[enemyIndex][s3 + s][s4] = 1;
                }
            }
        }
    }
    
    /**
     * Resets rings 0..4 and columns 0..8 of one enemy's mask.
     */
    public void clearBlocked(int enemyIndex) {
        for (int s3 = 0; s3 < 5; s3++) {
                for (int s4 = 0; s4 < 9; s4++) {
                    pathMask[enemyIndex][s3][s4] = 0;
                }
        }
    }

    /**
     * Adds the text to any pending message and restarts its timer at 1.
     */
    public void appendMessage(String message2) {
        if (this.message != null) {
            this.message += message2;
        } else {
            this.message = message2;
        }
        this.messageTimer = 1;
    }

    /**
     * Returns the facing (1..4) that moves from (row, col) toward (row2, col2), closing one axis
     * at a time. Same column gives 3 or 4 along the row; same row gives 1 or 2 along the column.
     * Otherwise the axis with the smaller gap goes first, and ties go to the column axis. Example:
     * (2,5) to (4,10) has row gap 2 < col gap 5 and returns 4. Equal points return 4.
     */
    public int directionTo(int targetIndex, int lastIndex, int targetIndex2, int lastIndex2) {


        int x = targetIndex - targetIndex2;
        int y = lastIndex - lastIndex2;
        if (x < 0) {
            x *= -1;
        }
        if (y < 0) {
            y *= -1;
        }
        if (y == 0) {
            if (targetIndex > targetIndex2) {
                return 3;
            } else {
                return 4;
            }
        }
        if (x == 0) {
            if (lastIndex > lastIndex2) {
                return 1;
            } else {
                return 2;
            }
        }
        if (x < y) {
            if (targetIndex > targetIndex2) {
                return 3;
            } else {
                return 4;
            }
        } else {
            if (lastIndex > lastIndex2) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Writes the game to record 1 of the "Command" record store. The field order is the record
     * format and must match loadGame field for field. The first save adds the record and later
     * saves overwrite record 1, so the store holds one record.
     */
    public void saveGame() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);


        try {
            dataOutputStream.writeInt(stage);
            dataOutputStream.writeInt(activeHero);
            dataOutputStream.writeInt(killCount);
            
            dataOutputStream.writeInt(damageFlash);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(bonusScore);
            dataOutputStream.writeInt(marker1Col);
            dataOutputStream.writeInt(combo);
            dataOutputStream.writeInt(attackX);
            dataOutputStream.writeInt(attackY);
            dataOutputStream.writeInt(lootRow);
            dataOutputStream.writeInt(lootCol);
            dataOutputStream.writeInt(explodeX);
            dataOutputStream.writeInt(bombs);
            dataOutputStream.writeInt(alertLevel);
            dataOutputStream.writeInt(alarm);
            dataOutputStream.writeBoolean(finished);

            // Grid cells are written row by row (animFrame2 rows of gridRows cells), layer 0 then
            // layer 1 for each cell. loadGame reads in the same order, so both sizes must match at
            // save and load.
            for (int yLoc = 0; yLoc < animFrame2; yLoc++) {
                  for (int xLoc = 0; xLoc < gridRows; xLoc++) {
                        dataOutputStream.writeInt(grid[0][xLoc][yLoc]);
                        dataOutputStream.writeInt(grid[1][xLoc][yLoc]);
                        }
                   }
            
            //save heroes
            
              for (int x = 0; x < 4; x++) {
            // Only present heroes are written, each prefixed by its slot. loadGame reads one
            // record for each slot with heroAlive 1, so the two counts must agree.
            if (heroes[x] != null){
                                dataOutputStream.writeInt(x);						//hero slot index
                                dataOutputStream.writeInt(heroes[x].areaHeight);
                                dataOutputStream.writeInt(heroes[x].areaWidth);
                                dataOutputStream.writeInt(heroes[x].cursorPos);
                                dataOutputStream.writeInt(heroes[x].stepSize);
                                dataOutputStream.writeInt(heroes[x].lives);
                                dataOutputStream.writeInt(heroes[x].spawnTimer);
                                dataOutputStream.writeInt(heroes[x].spawnCount);
                                dataOutputStream.writeInt(heroes[x].difficulty);
                                
                            for (int i = 0; i < 6; i++) {
                                dataOutputStream.writeInt(heroes[x].waveTypes[i]);
                            }
                            dataOutputStream.writeBoolean(heroes[x].won);
                            dataOutputStream.writeInt(heroes[x].maxLives);                               
            }
            
          
            }	

                        // Every enemy slot is written, including won ones. A null slot throws, and
                        // the catch then skips the store write.
                        for (int x = 0; x < enemies.length; x++) {
                            
                                dataOutputStream.writeInt(enemies[x].stepSize);
                                dataOutputStream.writeInt(enemies[x].areaHeight);
                                dataOutputStream.writeInt(enemies[x].areaWidth);
                                dataOutputStream.writeInt(enemies[x].rowCount);
                                dataOutputStream.writeInt(enemies[x].colCount);
                                dataOutputStream.writeInt(enemies[x].moveCounter);
                                dataOutputStream.writeInt(enemies[x].lives);
                                dataOutputStream.writeInt(enemies[x].tickCount);
                                dataOutputStream.writeBoolean(enemies[x].hasSpawned);
                                dataOutputStream.writeBoolean(enemies[x].won);
                                dataOutputStream.writeInt(enemies[x].targetIndex);
                                dataOutputStream.writeInt(enemies[x].lastIndex);
                                dataOutputStream.writeBoolean(enemies[x].active);
                                dataOutputStream.writeInt(enemies[x].selectedIndex);
                                
                            
            }	
        // Nothing reaches the store until the whole buffer is built.
        byte[] _b = byteArrayOutputStream.toByteArray();

            //---------------------save rms-------------------------

            RecordStore recordStore_ = RecordStore.openRecordStore("Command", true);

            if (recordStore_.getNumRecords() == 0) {
                recordStore_.addRecord(_b, 0, _b.length);
            } else {
                recordStore_.setRecord(1, _b, 0, _b.length);
            }

            recordStore_.closeRecordStore();
            recordStore_ = null;

        } catch (Exception ex) {
            System.out.println("error in save");
        }

    }

    /**
     * Restores what saveGame wrote. A missing store makes openRecordStore throw (create is false),
     * and the exception is only printed.
     */
    public void loadGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Command", false);
            if (recordStore.getNumRecords() != 0) {

                byte[] datastream = recordStore.getRecord(1);

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(datastream);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);



                stage = dataInputStream.readInt();
                
                
                activeHero = dataInputStream.readInt();
                killCount = dataInputStream.readInt();
             
                damageFlash = dataInputStream.readInt();
                score = dataInputStream.readInt();
		
                bonusScore = dataInputStream.readInt();
                
                // The level is rebuilt from the stage number partway through reading. The grid,
                // heroes and enemies read afterward overwrite what setupLevel set, so this call
                // must stay before them.
                logic.setupLevel(stage);
                
                marker1Col = dataInputStream.readInt();
                combo = dataInputStream.readInt();
                attackX = dataInputStream.readInt();
                attackY = dataInputStream.readInt();
                lootRow = dataInputStream.readInt();
                lootCol = dataInputStream.readInt();
                explodeX = dataInputStream.readInt();
                bombs = dataInputStream.readInt();
                alertLevel = dataInputStream.readInt();
                alarm = dataInputStream.readInt();
                finished = dataInputStream.readBoolean();

                for (int yLoc = 0; yLoc < animFrame2; yLoc++) {
                    for (int xLoc = 0; xLoc < gridRows; xLoc++) {
                            grid[0][xLoc][yLoc] = dataInputStream.readInt();
                            grid[1][xLoc][yLoc] = dataInputStream.readInt();
                        }
                       
                   }
                                             for (int i = 0; i < 4; i++) {

						// The slot read from the stream replaces the loop counter, so each hero
						// record goes back to the slot it was saved from. Row and column are not
						// saved; they are recomputed from pixels (/15 and /8).
						if (heroAlive[i] == 1)
						{
							i = dataInputStream.readInt();
				heroes[i].areaHeight = dataInputStream.readInt();
				heroes[i].areaWidth = dataInputStream.readInt();
				heroes[i].rowCount = heroes[i].areaHeight / 15;
				heroes[i].colCount = heroes[i].areaWidth / 8;
				heroes[i].cursorPos = dataInputStream.readInt();
				heroes[i].stepSize = dataInputStream.readInt();
				heroes[i].lives = dataInputStream.readInt();
				heroes[i].spawnTimer = dataInputStream.readInt();
				heroes[i].spawnCount = dataInputStream.readInt();
				heroes[i].difficulty = dataInputStream.readInt();
				
				for (int x = 0; x < 6; x++)
				{
					heroes[i].waveTypes[x] = dataInputStream.readInt();
					
				}
				heroes[i].won = dataInputStream.readBoolean();
                                        heroes[i].maxLives = dataInputStream.readInt();
                                    }

         
        }
      
                // Enemies are read into slots that already exist, so the level must create as many
                // enemies as there were at save time.
                for (int x = 0; x < enemies.length; x++) {
                            
                                enemies[x].stepSize = dataInputStream.readInt();
                                enemies[x].areaHeight = dataInputStream.readInt();
                                enemies[x].areaWidth = dataInputStream.readInt();
                                enemies[x].rowCount = dataInputStream.readInt();
                                enemies[x].colCount = dataInputStream.readInt();
                                enemies[x].moveCounter = dataInputStream.readInt();
                                enemies[x].lives = dataInputStream.readInt();
                                enemies[x].tickCount = dataInputStream.readInt();
                                enemies[x].hasSpawned = dataInputStream.readBoolean();
                                enemies[x].won = dataInputStream.readBoolean();
                                enemies[x].targetIndex = dataInputStream.readInt();
                                enemies[x].lastIndex = dataInputStream.readInt();
                                enemies[x].active = dataInputStream.readBoolean();
                                enemies[x].selectedIndex = dataInputStream.readInt();
                                
                            
            }	
                                        
                            

                recordStore.closeRecordStore();
                recordStore = null;
            } else {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception ex) {
            System.out.println(ex);

        }
    }

    

}
