import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

/**
 * Game screen and per-frame logic. The map is a grid of 15 by 8 pixel tiles, so a pixel position
 * (x, y) lies in tile col = x / 15, row = y / 8. The map has two layers over those tiles, object
 * ids and tile flags, and every step that moves an object changes both layers together.
 */
public class Game extends Canvas implements Runnable, PlayerListener {
    public AlliedForces forces;
    public Graphics graphics;
    public StageData[] heroes;
    public StageData[] enemies;
    public int screenWidth;
    public int screenHeight;
    public int currentHero;
    public int gameState;
    public int menuIndex;
    public int stage;
    public int cameraX;
    public int cameraY;
    public boolean cursorMode;
    public int lureTimer;
    public int lureCol;
    public int lureRow;
    public String message;
    public int selectedEnemy;
    public int techScore;
    public int frameTimer;
    public int killCount;
    public int dropCol1;
    public int dropRow1;
    public int dropCol2;
    public int dropRow2;
    public int dropCol3;
    public int dropRow3;
    public int animTick;
    public int endState;
    public int keyState;
    public int waitTime;
    // [0] holds object ids per tile, [1] holds tile flags
    public int[][][] map;
    public int menuCursor;
    public boolean recordKeys;
    public int[] keyCounts;
    public String dialog;
    public boolean unlimitedBait;
    public int returnState;
    public boolean paused;
    public int action;
    public int lastAction;
    public int[] aliveOrDead_of_heroes;
    public int currentSkill;

    public void handleAction() {
        // Input is ignored while a message or dialog is shown, and after endState is set.
        if (message == null && dialog == null) {
            if (endState != 0) {
                return;
            }
            // non-directional actions fire only once per key press
            if (action != 2 && action != 3 && action != 0 && action != 1) {
                // A non-directional action runs only while lastAction is 9. Setting lastAction to
                // this action makes later calls return until lastAction is set back to 9, so
                // holding the key does not repeat the action. Directions 0 to 3 skip this check
                // and repeat on every call.
                if (lastAction != 9) {
                    return;
                }
                lastAction = action;
            }
            if (recordKeys) {
                // keyCounts is indexed by the raw action value, so it must have a slot for every
                // action that can reach this point.
                keyCounts[action]++;
            }
            switch (action) {
                case 0:
                    if (!cursorMode) {
                        heroes[currentHero].facing = 1;
                        moveHero(1);
                        break;
                    }
                    moveCursor(1);
                    break;
                case 1:
                    if (!cursorMode) {
                        heroes[currentHero].facing = 2;
                        moveHero(2);
                        break;
                    }
                    moveCursor(2);
                    break;
                case 2:
                    if (!cursorMode) {
                        heroes[currentHero].facing = 3;
                        moveHero(3);
                        break;
                    }
                    moveCursor(3);
                    break;
                case 3:
                    if (!cursorMode) {
                        heroes[currentHero].facing = 4;
                        moveHero(4);
                        break;
                    }
                    moveCursor(4);
                    break;
                case 4:
                    if (!cursorMode) {
                        if (heroes[currentHero].state != 5) {
                            // While carrying (state 8), only item 1 can be used, because it drops
                            // the body. Any other selected item only shows the message.
                            if (heroes[currentHero].state == 8 && heroes[currentHero].items[heroes[currentHero].selectedSlot] != 1) {
                                showMessage("\u8bf7\u5148\u653e\u4e0b\u5c38\u4f53\uff0c\u518d\u8fdb\u884c\u6280\u80fd\u5207\u6362\u3002");
                                break;
                            }
                            useSkill(heroes[currentHero].items[heroes[currentHero].selectedSlot]);
                        }
                        break;
                    }
                    // Outside the aiming states 3 and 7, the confirm key only selects a target.
                    // Object ids of 45 and above are enemies, stored at enemies[id - 45]; for
                    // example, id 47 selects enemies[2]. The screen centre must fall within 12 px
                    // on either side of that enemy's x and at most 24 px above its y. The +10 and
                    // -10 cancel out, so the test uses the exact centre.
                    if (heroes[currentHero].state != 3 && heroes[currentHero].state != 7) {
                        int cursorX = cameraX + screenWidth / 2;
                        int cursorY = cameraY + screenHeight / 2 + 10;
                        if (heroes[currentHero].facingRow != -1 && map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] >= 45
                                && cursorX >= enemies[map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] - 45].x - 12
                                && cursorX <= enemies[map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] - 45].x + 12
                                && cursorY - 10 <= enemies[map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] - 45].y
                                && cursorY - 10 >= enemies[map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] - 45].y - 24) {
                            selectedEnemy = map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol] - 45;
                        }
                        break;
                    }
                    // Items 3 and 5 are the aimed skills, and they keep cursor mode on for the
                    // next shot. Every other item leaves cursor mode first.
                    if (heroes[currentHero].items[heroes[currentHero].selectedSlot] != 3 && heroes[currentHero].items[heroes[currentHero].selectedSlot] != 5) {
                        cursorMode = false;
                    }
                    useSkill(heroes[currentHero].items[heroes[currentHero].selectedSlot]);
                    break;
                case 5:
                    break;
                case 6:
                    cursorMode = !cursorMode;
                    break;
                case 9:
                    // Action 9 puts the hero back in state 0, but not while the hero is in states
                    // 2, 3, 5, 6, 7 or 8.
                    if (heroes[currentHero].state != 7 && heroes[currentHero].state != 2 && heroes[currentHero].state != 3 && heroes[currentHero].state != 5 && heroes[currentHero].state != 8
                            && heroes[currentHero].state != 6) {
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                    }
                    break;
                case 10:
                    // cycle to the next non-empty slot
                    do {
                        heroes[currentHero].selectedSlot++;
                        if (heroes[currentHero].selectedSlot >= 6) {
                            heroes[currentHero].selectedSlot = 0;
                        }
                    } while (heroes[currentHero].items[heroes[currentHero].selectedSlot] == 0);
                    // Changing items while aiming (state 3 or 7) cancels the aim and leaves cursor
                    // mode.
                    if (heroes[currentHero].state != 3 && heroes[currentHero].state != 7) {
                        break;
                    }
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                    cursorMode = false;
                    break;
                case 11:
                    // Switches between state 2 and state 1. States 8 and 5 block the switch, and
                    // leaving aim state 3 also turns cursor mode off.
                    if (heroes[currentHero].state != 8 && heroes[currentHero].state != 5) {
                        if (heroes[currentHero].state != 2) {
                            if (heroes[currentHero].state == 3) {
                                cursorMode = false;
                            }
                            heroes[currentHero].state = 2;
                        } else {
                            heroes[currentHero].state = 1;
                        }
                        heroes[currentHero].frame = 0;
                    }
                    break;
                case 12:
                    useSkill(heroes[currentHero].items[heroes[currentHero].quickSlotA]);
                    break;
                case 13:
                    useSkill(heroes[currentHero].items[heroes[currentHero].quickSlotB]);
                    break;
                case 14:
                    if (heroes[currentHero].state == 1) {
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                    }
                    if (heroes[currentHero].state == 3) {
                        cursorMode = false;
                    }
                    // switch to the next living hero
                    for (int offset = 1; offset < 5; offset++) {
                        int index = currentHero + offset;
                        if (index >= 4) {
                            index -= 4;
                        }
                        if (aliveOrDead_of_heroes[index] == 1 && !heroes[index].dead) {
                            currentHero = index;
                            break;
                        }
                    }
                    // Cursor mode follows the newly chosen hero, and it is turned back on only if
                    // that hero is aiming in state 3.
                    if (heroes[currentHero].state == 3) {
                        cursorMode = true;
                    }
                    onHeroChanged();
                    break;
                default:
                    action = 9;
                    break;
            }
            return;
        }
    }

    public void moveHero(int direction) {
        // The hero moves 4 px per call, or 3 px in state 2. In states 2 and 8 the walk frame
        // cycles through 0 to 3.
        int step = 4;
        if (heroes[currentHero].state != 2 && heroes[currentHero].state != 1 && heroes[currentHero].state != 8 && heroes[currentHero].state != 5) {
            heroes[currentHero].state = 1;
            heroes[currentHero].frame = 0;
        }
        if (heroes[currentHero].state == 2) {
            step = 3;
            heroes[currentHero].frame++;
            if (heroes[currentHero].frame >= 4) {
                heroes[currentHero].frame = 0;
            }
        }
        if (heroes[currentHero].state == 8) {
            heroes[currentHero].frame++;
            if (heroes[currentHero].frame >= 4) {
                heroes[currentHero].frame = 0;
            }
        }
        int oldCol = heroes[currentHero].x / 15;
        int oldRow = heroes[currentHero].y / 8;
        switch (direction) {
            case 1:
                if (canMove(heroes[currentHero], 1)) {
                    heroes[currentHero].y -= step;
                }
                break;
            case 2:
                if (canMove(heroes[currentHero], 2)) {
                    heroes[currentHero].y += step;
                }
                break;
            case 3:
                if (canMove(heroes[currentHero], 3)) {
                    heroes[currentHero].x -= step;
                }
                break;
            case 4:
                if (canMove(heroes[currentHero], 4)) {
                    heroes[currentHero].x += step;
                }
                break;
            default:
                break;
        }
        int dx = 0;
        int dy = 0;
        int newCol = heroes[currentHero].col = heroes[currentHero].x / 15;
        int newRow = heroes[currentHero].row = heroes[currentHero].y / 8;
        // When the hero crosses a tile border, both map layers move with it. The flag value 4
        // marks the hero's tile, and the id is copied before the old tile is cleared to -1
        // (empty). For example, x going from 44 to 48 moves the hero from col 2 to col 3.
        if (newCol != oldCol || oldRow != newRow) {
            map[1][newRow][newCol] += 4;
            map[1][oldRow][oldCol] -= 4;
            map[0][newRow][newCol] = map[0][oldRow][oldCol];
            map[0][oldRow][oldCol] = -1;
        }
        // keep the hero inside the visible area
        if (heroes[currentHero].x < cameraX + 30) {
            cameraX = heroes[currentHero].x - 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].x > cameraX + screenWidth - 30) {
            cameraX = heroes[currentHero].x - screenWidth + 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].y < cameraY + 30) {
            cameraY = heroes[currentHero].y - 30;
            drawMap(graphics);
        }
        if (heroes[currentHero].y > cameraY + screenHeight - 15) {
            cameraY = heroes[currentHero].y - screenHeight + 15;
            drawMap(graphics);
        }
    }

    public void useSkill(int skill) {
        currentSkill = skill;
        System.out.println(heroes[currentHero].items[heroes[currentHero].selectedSlot]);
        switch (skill) {
            case 1:
                if (heroes[currentHero].state != 2 && heroes[currentHero].state != 8) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                // Item 1 drops the carried body when the hero is in state 8, and otherwise tries
                // to pick up what the hero faces.
                if (heroes[currentHero].state != 8) {
                    pickUp();
                    break;
                }
                putItem(11);
                break;
            case 2:
                // A dagger kill needs a faced tile with flag 3 or 8, and it cannot happen while
                // aiming or in cursor mode. It adds 40 to techScore.
                if (heroes[currentHero].facingCol != -1 && !cursorMode && heroes[currentHero].state != 7
                        && (map[1][heroes[currentHero].facingRow][heroes[currentHero].facingCol] == 3 || map[1][heroes[currentHero].facingRow][heroes[currentHero].facingCol] == 8)) {
                    heroes[currentHero].state = 9;
                    heroes[currentHero].frame = 0;
                    killUnit(map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol]);
                    techScore += 40;
                    showMessage("\u4f7f\u7528\u5315\u9996\u65e0\u58f0\u6697\u6740\uff0c\u6280\u672f\u8bc4\u520640\u5206\u3002");
                }
                break;
            case 3:
                System.out.println("kkjljl;k");
                // The first use enters aim state 3 with the cursor, and a second use fires. Firing
                // needs the cursor, at the screen centre, to be within 3 columns and 6 rows of the
                // hero (squares below 16 and 49). The hero row is taken from y - 15.
                if (heroes[currentHero].state == 3) {
                    int cursorCol = (cameraX + screenWidth / 2) / 15;
                    int cursorRow = (cameraY + screenHeight / 2) / 8;
                    int heroCol = heroes[currentHero].x / 15;
                    int heroRow = (heroes[currentHero].y - 15) / 8;
                    if ((cursorCol - heroCol) * (cursorCol - heroCol) < 16 && (cursorRow - heroRow) * (cursorRow - heroRow) < 49) {
                        heroes[currentHero].frame = 1;
                        System.out.println("2kkjljl;k");
                        launchProjectile();
                        System.out.println("3kkjljl;k");
                        playSound(3);
                        System.out.println("4kkjljl;k");
                    }
                    break;
                }
                heroes[currentHero].state = 3;
                heroes[currentHero].frame = 0;
                cursorMode = true;
                initCursor();
                break;
            case 4:
                {
                    int dCol = 0;
                    int dRow = 0;
                    if (heroes[currentHero].facing == 1) {
                        dRow--;
                    }
                    if (heroes[currentHero].facing == 2) {
                        dRow += 2;
                    }
                    if (heroes[currentHero].facing == 3) {
                        dCol -= 2;
                    }
                    if (heroes[currentHero].facing == 4) {
                        dCol++;
                    }
                    // The jump offsets are uneven: 1 row up, 2 rows down, 2 columns left, 1 column
                    // right. The target tile must have flag exactly 6. The pixel position moves by
                    // whole tiles, for example 30 px for a left jump, so col and row stay in line
                    // with x / 15 and y / 8.
                    if (map[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] == 6) {
                        map[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] += 4;
                        map[1][heroes[currentHero].row][heroes[currentHero].col] -= 4;
                        map[0][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] = map[0][heroes[currentHero].row][heroes[currentHero].col];
                        map[0][heroes[currentHero].row][heroes[currentHero].col] = -1;
                        heroes[currentHero].row += dRow;
                        heroes[currentHero].col += dCol;
                        heroes[currentHero].y += 8 * dRow;
                        heroes[currentHero].x += 15 * dCol;
                        heroes[currentHero].state = 5;
                        heroes[currentHero].frame = 0;
                    }
                    break;
                }
            case 5:
                if (heroes[currentHero].state == 7) {
                    int cursorCol = (cameraX + screenWidth / 2) / 15;
                    int cursorRow = (cameraY + screenHeight / 2) / 8;
                    int heroCol = heroes[currentHero].x / 15;
                    int heroRow = (heroes[currentHero].y - 15) / 8;
                    // Bow range is 6 columns and 9 rows (squares below 49 and 100). Arrows are
                    // taken off before checking: with 0 arrows the count is put back to 0, the
                    // message is shown and nothing is fired.
                    if ((cursorCol - heroCol) * (cursorCol - heroCol) < 49 && (cursorRow - heroRow) * (cursorRow - heroRow) < 100) {
                        heroes[currentHero].arrows--;
                        if (heroes[currentHero].arrows < 0) {
                            heroes[currentHero].arrows = 0;
                            showMessage("\u5f13\u7bad\u7528\u5b8c\uff01");
                            break;
                        }
                        heroes[currentHero].frame = 0;
                        launchProjectile();
                        playSound(3);
                    }
                    break;
                }
                heroes[currentHero].state = 7;
                heroes[currentHero].frame = 0;
                cursorMode = true;
                initCursor();
                break;
            case 6:
                heroes[currentHero].state = 6;
                heroes[currentHero].frame = 0;
                break;
            case 7:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                // Only one lure can be on the map at a time. lureCol is reset to -1 when the lure
                // is picked up.
                if (lureCol == -1) {
                    putItem(12);
                }
                break;
            case 8:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                pickUp();
                break;
            case 9:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                putItem(8);
                break;
            case 11:
                {
                    if (heroes[currentHero].facingRow == -1) {
                        break;
                    }
                    int targetId = map[0][heroes[currentHero].facingRow][heroes[currentHero].facingCol];
                    // ids 41..44 are the heroes
                    if (targetId >= 41 && targetId <= 44) {
                        heroes[targetId - 41].health++;
                        if (heroes[targetId - 41].health > 3) {
                            heroes[targetId - 41].health = 3;
                        }
                        heroes[targetId - 41].healed = true;
                    }
                    break;
                }
            case 12:
                if (heroes[currentHero].state != 2) {
                    heroes[currentHero].state = 0;
                    heroes[currentHero].frame = 0;
                }
                putItem(7);
                break;
            default:
                break;
        }
    }

    public void putItem(int item) {
        try {
            int dCol = 0;
            int dRow = 0;
            // These facing offsets are always one tile away. This differs from the jump offsets in
            // useSkill.
            if (heroes[currentHero].facing == 1) {
                dRow--;
            }
            if (heroes[currentHero].facing == 2) {
                dRow++;
            }
            if (heroes[currentHero].facing == 3) {
                dCol--;
            }
            if (heroes[currentHero].facing == 4) {
                dCol++;
            }
            // Items are placed only on a faced tile that the hero could walk onto.
            if (canMove(heroes[currentHero], heroes[currentHero].facing)) {
                int objectId = 0;
                // Item code, object id and inventory entry form pairs, and pickUp reverses them.
                // Item 7 places object 24 and uses up inventory 12. Item 8 places 25 and uses up
                // 9. Item 12 places 26 and uses up 7. The selected slot is checked first, then
                // quick slot B, then quick slot A.
                switch (item) {
                    case 7:
                        objectId = 24;
                        if (heroes[currentHero].items[heroes[currentHero].selectedSlot] == 12) {
                            heroes[currentHero].items[heroes[currentHero].selectedSlot] = 0;
                            break;
                        }
                        if (heroes[currentHero].items[heroes[currentHero].quickSlotB] == 12) {
                            heroes[currentHero].items[heroes[currentHero].quickSlotB] = 0;
                            break;
                        }
                        if (heroes[currentHero].items[heroes[currentHero].quickSlotA] == 12) {
                            heroes[currentHero].items[heroes[currentHero].quickSlotA] = 0;
                        }
                        break;
                    case 8:
                        objectId = 25;
                        if (heroes[currentHero].items[heroes[currentHero].selectedSlot] == 9) {
                            heroes[currentHero].items[heroes[currentHero].selectedSlot] = 0;
                            break;
                        }
                        if (heroes[currentHero].items[heroes[currentHero].quickSlotB] == 9) {
                            heroes[currentHero].items[heroes[currentHero].quickSlotB] = 0;
                            break;
                        }
                        if (heroes[currentHero].items[heroes[currentHero].quickSlotA] == 9) {
                            heroes[currentHero].items[heroes[currentHero].quickSlotA] = 0;
                        }
                        break;
                    case 11:
                        objectId = 27;
                        if (stage == 1) {
                            System.out.println(new StringBuffer().append("killnum").append(killCount).toString());
                            // In stage 1, dropping the body within one tile of a drop point counts
                            // once, because that point is then set to -1. Reaching 3 kills at a
                            // drop point ends the stage.
                            if (heroes[currentHero].row + dRow >= dropRow1 - 1 && heroes[currentHero].row + dRow <= dropRow1 + 1 && heroes[currentHero].col + dCol >= dropCol1 - 1
                                    && heroes[currentHero].col + dCol <= dropCol1 + 1) {
                                dropCol1 = -1;
                                dropRow1 = -1;
                                if (stage == 1 && killCount == 3) {
                                    endState = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                            if (heroes[currentHero].row + dRow >= dropRow2 - 1 && heroes[currentHero].row + dRow <= dropRow2 + 1 && heroes[currentHero].col + dCol >= dropCol2 - 1
                                    && heroes[currentHero].col + dCol <= dropCol2 + 1) {
                                dropCol2 = -1;
                                dropRow2 = -1;
                                if (stage == 1 && killCount == 3) {
                                    endState = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                            if (heroes[currentHero].row + dRow >= dropRow3 - 1 && heroes[currentHero].row + dRow <= dropRow3 + 1 && heroes[currentHero].col + dCol >= dropCol3 - 1
                                    && heroes[currentHero].col + dCol <= dropCol3 + 1) {
                                dropCol3 = -1;
                                dropRow3 = -1;
                                if (stage == 1 && killCount == 3) {
                                    endState = 1;
                                } else {
                                    showMessage("\u5c38\u4f53\u5df2\u7ecf\u642c\u8fd0\u5230\u6307\u5b9a\u5730\u70b9");
                                }
                            }
                        }
                        heroes[currentHero].state = 0;
                        heroes[currentHero].frame = 0;
                        // A dropped body also adds 2 to the flag of the tile to its left. pickUp
                        // removes that 2 again from the same neighbour.
                        map[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol - 1] += 2;
                        break;
                    case 12:
                        objectId = 26;
                        if (!unlimitedBait) {
                            if (heroes[currentHero].items[heroes[currentHero].selectedSlot] == 7) {
                                heroes[currentHero].items[heroes[currentHero].selectedSlot] = 0;
                            } else if (heroes[currentHero].items[heroes[currentHero].quickSlotB] == 7) {
                                heroes[currentHero].items[heroes[currentHero].quickSlotB] = 0;
                            } else if (heroes[currentHero].items[heroes[currentHero].quickSlotA] == 7) {
                                heroes[currentHero].items[heroes[currentHero].quickSlotA] = 0;
                            }
                        }
                        lureRow = heroes[currentHero].row + dRow;
                        lureCol = heroes[currentHero].col + dCol;
                        // The lure's position and timer are stored so other game logic can react
                        // to the lure.
                        lureTimer = 59;
                        break;
                    default:
                        break;
                }
                map[0][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] = objectId;
                // The tile flag grows by the item code (7, 8, 11 or 12). pickUp subtracts the same
                // value, so the flag returns to what it was.
                map[1][heroes[currentHero].row + dRow][heroes[currentHero].col + dCol] += item;
            }
        } catch (Exception e) {
            // Any exception, such as a target tile off the map, is only printed. Changes made
            // before the failure, such as an inventory slot already cleared, are kept.
            System.out.println(new StringBuffer().append("exception in put_thing ").append(e).toString());
        }
    }

    public void pickUp() {
        int dx = 0;
        int dy = 0;
        // A facingCol of -1 means the hero faces no tile.
        if (heroes[currentHero].facingCol == -1) {
            return;
        }
        int col = heroes[currentHero].facingCol;
        int row = heroes[currentHero].facingRow;
        switch (map[0][row][col]) {
            case 4:
            case 5:
                // Objects 4 and 5 can be taken only by a kind 2 hero using item 8. This clears the
                // tile's flags completely.
                if (heroes[currentHero].kind == 2 && currentSkill == 8) {
                    heroes[currentHero].state = 4;
                    heroes[currentHero].stateTimer = 0;
                    heroes[currentHero].frame = 0;
                    map[1][row][col] = 0;
                    map[0][row][col] = -1;
                }
                break;
            case 24:
                // If all six slots are full, the object still leaves the map and no inventory slot
                // receives it.
                for (int slot = 0; slot < 6; slot++) {
                    if (heroes[currentHero].items[slot] == 0) {
                        heroes[currentHero].items[slot] = 12;
                        break;
                    }
                }
                map[1][row][col] -= 7;
                map[0][row][col] = -1;
                break;
            case 25:
            case 28:
                // Objects 25, 26 and 28 can be collected only by kind 2 heroes. Picking up the
                // lure (26) resets its position and timer to -1, so item 7 can place it again.
                if (heroes[currentHero].kind == 2) {
                    for (int slot = 0; slot < 6; slot++) {
                        if (heroes[currentHero].items[slot] == 0) {
                            heroes[currentHero].items[slot] = 9;
                            break;
                        }
                    }
                    map[1][row][col] -= 8;
                    map[0][row][col] = -1;
                }
                break;
            case 26:
                if (heroes[currentHero].kind == 2) {
                    for (int slot = 0; slot < 6; slot++) {
                        if (heroes[currentHero].items[slot] == 0) {
                            heroes[currentHero].items[slot] = 7;
                            break;
                        }
                    }
                    map[1][row][col] -= 12;
                    map[0][row][col] = -1;
                    lureCol = -1;
                    lureRow = -1;
                    lureTimer = -1;
                }
                break;
            case 27:
                // Only a kind 0 hero can lift a body. The hero then enters carrying state 8 until
                // item 1 drops it.
                if (heroes[currentHero].kind == 0) {
                    map[1][row][col] -= 11;
                    map[1][row][col - 1] -= 2;
                    map[0][row][col] = -1;
                    heroes[currentHero].state = 8;
                    heroes[currentHero].frame = 0;
                }
                break;
            default:
                break;
        }
    }
}
