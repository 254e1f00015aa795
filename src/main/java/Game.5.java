import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 主游戏类
 * 负责游戏的主循环、渲染和输入处理
 */
public class Game extends Canvas implements Runnable, PlayerListener {
    public AlliedForces forces;
    public MapLoader logic;
    public Graphics graphics;
    public StageData[] heroes;
    public StageData[] enemies;
    public int screenWidth;
    public int screenHeight;
    public int activeHero;
    public int actionFlag;
    public int frameCount;
    public int countdown;
    public int index;
    public boolean running;
    public int stage;
    public int cameraX;
    public int cameraY;
    public boolean finished;
    public int aimState;
    public int aimX;
    public int aimY;
    public int alertLevel;
    public String message;
    public int messageTimer;
    public int pendingIndex;
    public int score;
    public int killCount;
    public int marker1Col;
    public int combo;
    public int attackX;
    public int attackY;
    public int lootRow;
    public int lootCol;
    public int dialogStep;
    public boolean firstRun;
    public boolean hasQuickSave;
    public int alarm;
    public int[][][] grid;
    public int levelCount;
    public int tileWidth;
    public int tileHeight;
    public int mapColumns;
    public int mapRows;
    public int tutorialStep;
    public boolean tutorialActive;
    public int cursorIndex;
    public int[] counters;
    public Image[] images;
    public int archiveMode;
    public int actionPoints;
    public int battleCount;
    public int maxTurns;
    public boolean hasSaveFile;
    public String dialogTitle;
    public int menuIndex;
    public boolean aiEnabled;
    public int tickCount;
    public int roundIndex;
    public boolean paused;
    public int gameState;
    public int currentStage;
    public int menuDelay;
    private Image backgroundImage;
    public int[] heroAlive;

	public void killEnemy(int i) {
		System.out.println(new StringBuffer().append("kill enemy ").append(i).toString());
		// The parameter is a grid code, not an index: enemy codes start at 45, so code 45 is
		// enemies[0]. gunAttack passes enemyIndex + 45.
		enemies[i - 45].alerted = false;
		enemies[i - 45].targetCol = -1;
		enemies[i - 45].targetRow = -1;
		grid[0][enemies[i - 45].row][enemies[i - 45].col] = 27;//杀死敌人后留下的尸身
		
		// Net change to this layer-1 cell is +8 (-3 then +11); a cell holding 3 becomes 11. The
		// cell to the left also gets +2.
		grid[1][enemies[i - 45].row][enemies[i - 45].col] -= 3;
		
		grid[1][enemies[i - 45].row][enemies[i - 45].col] += 11;//尸身
		grid[1][enemies[i - 45].row][enemies[i - 45].col - 1] += 2;
		
		//在相邻的可通行格子上留下物品
		if (enemies[i - 45].dropsItem) {
			int dx = 0;
			int dy = 0;
			// Neighbours are tried in the order right, left, down, up, and only the first walkable
			// one gets the drop. If none is walkable, nothing is dropped.
			if (isWalkable(enemies[i - 45].col + 1, enemies[i - 45].row)) {
				dx++;
			} else if (isWalkable(enemies[i - 45].col - 1, enemies[i - 45].row)) {
				dx--;
			} else if (isWalkable(enemies[i - 45].col, enemies[i - 45].row + 1)) {
				dy++;
			} else if (isWalkable(enemies[i - 45].col, enemies[i - 45].row - 1)) {
				dy--;
			}
			if (dx != 0 || dy != 0) {
				grid[0][enemies[i - 45].row + dy][enemies[i - 45].col + dx] = 24;
				grid[1][enemies[i - 45].row + dy][enemies[i - 45].col + dx] += 7;
			}
		}
		
		//教学模式
		if (tutorialActive) {
			// A kill is expected only at tutorial step 17. Any other step aborts the tutorial and
			// clears the marker.
			if (tutorialStep == 17) {
				tutorialStep++;
				counters[11] = 0;
				counters[14] = 0;
			} else {
				appendMessage("教学顺序出现异常，退出教学模式，下次请根据教学内容来进行操作，谢谢配合！");
				tutorialStep = 0;
				tutorialActive = false;
				marker1Col = -1;
				combo = -1;
			}
		}
		
		if (stage == 1) {
			if (i - 45 == 0) {
				marker1Col = 35;
				combo = 15;
			}
			if (i - 45 == 1) {
				attackX = 52;
				attackY = 34;
			}
			if (i - 45 == 2) {
				lootRow = 28;
				lootCol = 48;
			}
			if (alertLevel == 0) {
				appendMessage("请将尸体搬运到箭头指定地点！");
			}
			finished = false;
		} else if (stage == 5) {
			if (i - 45 == 13) {
				marker1Col = -1;
				combo = -1;
			}
			if (i - 45 == 9) {
				attackX = -1;
				attackY = -1;
			}
			if (i - 45 == 6) {
				lootRow = -1;
				lootCol = -1;
			}
		}
		
		// Clears pendingIndex if it pointed at this enemy.
		if (pendingIndex == i - 45) {
			pendingIndex = -1;
		}
		enemies[i - 45].dead = true;
		// States 3 and 7 are kept; every other state of the active hero returns to 0.
		if (heroes[activeHero].state != 3 && heroes[activeHero].state != 7) {
			heroes[activeHero].state = 0;
		}
		heroes[activeHero].actionFrame = 0;

		killCount += 1;
		System.out.println(new StringBuffer().append("killnum ").
				append(killCount).toString());
		
		System.gc();
	}

	/**
	 * 英雄阵亡处理
	 * heroId为阵亡的英雄id
	 * 
	 * */
	public void heroKilled(int heroId) {
		if (heroId == 3 && stage == 3) {//如果第3名英雄阵亡，且是第3关
			appendMessage("敌人已将俘虏杀死，任务可能无法完成");
		}
		if (heroId == 0 && stage == 1) {//如果第0名英雄在第1关时阵亡
			appendMessage("荆柯死亡，任务可能无法完成");
		}
		heroes[heroId].dead = true;//阵亡
		
		
		//检查是否所有在场角色都已阵亡
		int count;
		// The loop stops at the first hero who is present (heroAlive == 1) and not dead. Reaching
		// 4 means nobody is left.
		for (count = 0; count < 4; count += 1) {
			if (heroAlive[count] == 1 && !heroes[count].dead) {
				break;
			}
		}
		if (count >= 4) {
			dialogStep = 2;
		}
		
		if (activeHero == heroId) {//当前角色为阵亡角色时，切换至其他角色
			// Checks the next heroes in turn, wrapping past 3. For heroId 2 the order is 3, 0, 1,
			// 2. The last one is the dead hero itself, so it is never picked.
			for (int i = 1; i < 5; i += 1) {
				int direction = heroId + i;
				if (direction >= 4) {
					direction -= 4;
				}
				if (heroAlive[direction] == 1 && !heroes[direction].dead) {
					activeHero = direction;
					updateCamera();
					break;
				}
			}

		}
	}
	
	
	/**
	 * 枪击测评
	 * */
	public void gunAttack() {
		// These are the screen centre in world pixels divided by 15 and 8, the tile size used in
		// moveUnit.
		int col = (cameraX + screenWidth / 2) / 15;
		int defendrow = (cameraY + screenHeight / 2) / 8;
		aimState = 0;
		aimX = cameraX + screenWidth / 2;
		// Every comparison below subtracts the 10 again, so the hit test uses the screen centre.
		aimY = cameraY + screenHeight / 2 + 10;
		
		String msgToPlayer = "";
		
		if (heroes[activeHero].targetRow != -1) {
			// The target cell may hold a code below 45, which gives a negative index and is
			// rejected next.
			int enemyIndex = grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] - 45;
			if (enemyIndex >= 0 && aimX >= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
					- 45].pixelX - 12
					&& aimX <= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
							- 45].pixelX + 12 && aimY - 10 <= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
							- 45].pixelY * 8 && aimY - 10 >= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
									- 45].pixelY - 24) {
				
				System.out.println("gun attack");
				
				// Hit bands run upward from the enemy's pixelY. Rows [pixelY-24, pixelY-19) are
				// the head, [pixelY-19, pixelY-8) the chest, and anything lower is the lower body.
				// A head hit is full only within 5 pixels sideways, otherwise it counts as the
				// shoulder.
				if (aimY - 10 >= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
				                               - 45].pixelY - 24 && aimY - 10 < enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
				                                                                   - 45].pixelY - 19) {
					//射中头部
					if (aimX >= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] - 45].pixelX - 5 && aimX <= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] - 45].pixelX + 5) {
						
						score += 30;
						
						enemies[enemyIndex].hp = 0;
						
						msgToPlayer = "击中头部，技术评定30分。";
					} else {
						score += 5;
						enemies[enemyIndex].hp -= 1;
						
						msgToPlayer = "擦中肩膀，技术评定5分。";
					}
				} else if (aimY - 10 >= enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
						- 45].pixelY - 19 && aimY - 10 < enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol]
								- 45].pixelY - 8) {
					//射中胸部
					score += 10;
					enemies[enemyIndex].hp -= 2;
					
					msgToPlayer = "击中胸部，技术评定10分。";
				} else {
					enemies[enemyIndex].hp -= 1;
					
					score += 5;
					
					msgToPlayer = "击中下身，技术评定5分。";
				}
				// In hero state 7 any hit is lethal, whatever band it landed in.
				if (heroes[activeHero].state == 7) {
					enemies[enemyIndex].hp = 0;
				}
				// A killed enemy gets the message and returns before the alert and retargeting
				// steps below.
				if (enemies[enemyIndex].hp <= 0) {
					killEnemy(enemyIndex + 45);
					//给玩家显示提示信息
					appendMessage(msgToPlayer);
					return;
				}
				enemies[enemyIndex].alerted = true;
				//将敌人的目标锁定到正在攻击的英雄上。
				enemies[enemyIndex].targetCol = heroes[activeHero].col;
				enemies[enemyIndex].targetRow = heroes[activeHero].row;
				
				// The alarm is refreshed to 119 only if it is already running; a zero alarm is not
				// started here.
				if (alarm != 0) {
				    alarm = 119;
				}
				enemies[enemyIndex].direction = directionTo(enemies[enemyIndex].col,
						enemies[enemyIndex].row, heroes[activeHero].col,
						heroes[activeHero].row);
			}
		}
	}

	/**
	 * 镜头移动
	 * 
	 * @param direction 方向值
	 */
	public void moveCamera(int direction) {
		// Scroll step is 13 pixels, or 5 in hero states 3 and 7.
		int c = 13;
		if (heroes[activeHero].state == 7 || heroes[activeHero].state == 3) {
			c = 5;
		}
		switch (direction) {
		case 1://上
			cameraY -= c;
			// A step that reaches the limit is undone, so the map is redrawn only when the camera
			// really moved. The limits are strict: with screenHeight 320, cameraY must stay above
			// -80.
			if (cameraY <= -screenHeight / 4) {
				cameraY += c;
			} else {
				drawMap(graphics);
			}
			break;
		case 2://下
			cameraY += c;
			if (cameraY >= mapRows * tileHeight - 3 * screenHeight / 4) {
				cameraY -= c;
			} else {
				drawMap(graphics);
			}
			break;
		case 3://左
			cameraX -= c;
			if (cameraX <= 0) {
				cameraX += c;
			} else {
				drawMap(graphics);
			}
			break;
		case 4://右
			cameraX += c;
			// The right limit keeps a full screen of map visible, and landing exactly on it is
			// also undone.
			if (cameraX >= mapColumns * tileWidth - screenWidth) {
				cameraX -= c;
			} else {
				drawMap(graphics);
			}
			break;
		default:
			break;
		}
		updateFacing();
	}

	/**
	 * 根据镜头以及人物的位置来判断下一步转向
	 * */
	public void updateFacing() {
		if (heroes[activeHero].state == 3 || heroes[activeHero].state == 7) {
			// Compares the screen centre with a point 15 pixels above the hero and turns along the
			// axis with the larger gap. Equal gaps, or centres level on one axis, leave the
			// direction unchanged.
			int pcx = cameraX + screenWidth / 2;
			int pcy = cameraY + screenHeight / 2;
			int ox = heroes[activeHero].pixelX;
			int oy = heroes[activeHero].pixelY - 15;
			
			//进行判断
			if (pcx > ox && pcy > oy) {
				if (pcx - ox > pcy - oy) {
					// 正右
					heroes[activeHero].direction = 4;
				} else if (pcx - ox < pcy - oy) {
					// 正下
					heroes[activeHero].direction = 2;
				}
			} else if (pcx > ox && pcy < oy) {
				if (pcx - ox > oy - pcy) {
					// 正右
					heroes[activeHero].direction = 4;
				} else if (pcx - ox < oy - pcy) {
					// 正上
					heroes[activeHero].direction = 1;
				}
			} else if (pcx < ox && pcy < oy) {
				if (ox - pcx > oy - pcy) {
					// 正左
					heroes[activeHero].direction = 3;
				} else if (ox - pcx < oy - pcy) {
					// 正上
					heroes[activeHero].direction = 1;
				}
			} else if (pcx < ox && pcy > oy) {
				if (ox - pcx > pcy - oy) {
					// 正左
					heroes[activeHero].direction = 3;
				} else if (ox - pcx < pcy - oy) {
					// 正下
					heroes[activeHero].direction = 2;
				}
			}
		}
	}

	/**
	 * 判断该格子是否可通行
	 * */
	public boolean isWalkable(int col, int row) {
		// Only layer-1 codes 0, 1 and 5 are passable. Indexes are not range-checked, so col and
		// row must lie inside the map.
		if (grid[1][row][col] == 0 || grid[1][row][col] == 1 || grid[1][row][col] == 5) {
			return true;
		}
		return false;
	}

	/**
	 * 移动英雄和敌人
	 * 
	 * unit{StageData} 对象
	 * dir{int} 方向
	 */
	public boolean moveUnit(StageData unit, int dir) {
		boolean onCorrectPos = true;
		int dc = 0;
		int dr = 0;
		
		// Tiles are 15x8 pixels, so pixelX 47 gives column 3.
		int mc = unit.pixelX / 15;//通过像素计算列数
		int mr = unit.pixelY / 8;//通过像素计算行数

		// In state 2, moving up tests from 25 pixels above pixelY.
		if (unit.state == 2 && dir == 1) {
			mr = (unit.pixelY - 25) / 8;
		}

		switch (dir) {
		case 1://上
			if (unit.state == 5) {
				dr -= 2;
			} else {
				dr -= 1;
			}
			break;
		case 2:
			dr += 1;
			break;
		case 3:
			dc -= 1;
			break;
		case 4:
			if (unit.state == 5) {
				dc += 2;
			} else {
				dc += 1;
			}
			break;
		default:
			break;
		}
		// In state 5 a unit moves two tiles up or right. Code 6 keeps it in state 5. A passable
		// cell ends the state and shifts the unit one tile up or right. Outside state 5 the unit
		// is never moved here; only passability is returned.
		if (unit.state == 5) {
			if (grid[1][mr + dr][mc + dc] == 6) {
				onCorrectPos = true;
			} else if (grid[1][mr + dr][mc + dc] == 0 || grid[1][mr + dr][mc + dc] == 1 || grid[1][mr + dr][mc + dc] == 5) {
				onCorrectPos = true;
				unit.state = 0;
				unit.actionFrame = 0;
				if (dir == 1) {
					unit.pixelY -= 8;
				}
				if (dir == 4) {
					unit.pixelX += 15;
				}
			} else {//阻挡
				onCorrectPos = false;
			}
		} else {
			if (grid[1][mr + dr][mc + dc] == 0 || grid[1][mr + dr][mc + dc] == 1 || grid[1][mr + dr][mc + dc] == 5) {
				onCorrectPos = true;
			} else {
				onCorrectPos = false;
			}
		}
		return onCorrectPos;
	}

	/**
	 * 关卡导入时的背景故事显示
	 */
	public void showStory() {
		switch (stage) {// 关卡
		case 1:
			appendMessage("\u79e6\u59cb\u7687\u767b\u57fa\u6ca1\u51e0\u5e74,\u4e3a\u4e86\u706d\u516d\u56fd,\u7edf\u4e00\u5929\u4e0b,\u5f00\u59cb\u5411\u71d5\u56fd\u53d1\u8d77\u4e86\u653b\u51fb,\u4e8e\u662f\u71d5\u592a\u5b50\u4e39\u547d\u8346\u8f72\u5e26\u9886\u5929\u4e0b\u523a\u5ba2\u4e00\u540c\u523a\u6740\u79e6\u738b!\u5f53\u8346\u8f72\u7b49\u4eba\u6765\u5230\u4e86\u79e6\u56fd\u8fb9\u5883,\u51b3\u5b9a\u7acb\u523b\u6e05\u7406\u6865\u5bf9\u9762\u7684\u654c\u4eba,\u5411\u79e6\u56fd\u5185\u90e8\u633a\u8fdb!");
			break;
		case 2:
			appendMessage("\u8346\u8f72\u7b49\u4eba\u987a\u5229\u8fdb\u5165\u4e86\u79e6\u56fd,\u4f46\u662f\u524d\u9762\u51fa\u73b0\u4e86\u654c\u4eba\u7684\u5c97\u54e8,\u4e3a\u4e86\u4e0d\u8ba9\u4ed6\u4eec\u56de\u53bb\u5411\u79e6\u738b\u901a\u98ce\u62a5\u4fe1,\u9700\u8981\u7acb\u523b\u6d88\u706d\u91cc\u9762\u7684\u654c\u4eba\u6467\u6bc1\u5c97\u54e8");
			break;
		case 3:
			appendMessage("\u6df1\u5165\u79e6\u56fd\u540e,\u7a81\u7136\u53d1\u73b0\u79e6\u56fd\u4fd8\u864f\u4e86\u5434\u56fd\u7684\u4e13\u8bf8\uff0c\u5f97\u77e5\u4ed6\u4e5f\u662f\u56e0\u4e3a\u523a\u6740\u79e6\u738b\u88ab\u6293\u4f4f\u5173\u62bc\u4e86\u8d77\u6765\uff0c\u4e8e\u662f\u8346\u8f72\u7b49\u4eba\u5fc5\u987b\u5148\u7ed5\u5230\u90ca\u5916\u7684\u5e93\u623f\u5c06\u4e13\u8bf8\u8425\u6551\u51fa\u6765\u5e76\u4ece\u6307\u5b9a\u7ebf\u8def\u64a4\u9000");
			break;
		case 4:
			appendMessage("\u7ecf\u8fc7\u5468\u5bc6\u7684\u90e8\u7f72,\u8346\u8f72\u7b49\u4eba\u53d1\u73b0\u4e86\u79e6\u738b\u5728\u5f53\u5929\u8981\u89c6\u5bdf\u4e00\u5904\u5175\u7ad9,\u4ed6\u4eec\u53d1\u73b0\u4e86\u523a\u6740\u7684\u7edd\u4f73\u673a\u4f1a!\u4e3a\u4e86\u4e0d\u51fa\u4efb\u4f55\u7684\u9519\u8bef,\u4e8e\u662f\u8346\u8f72\u7b49\u4eba\u8981\u5f7b\u5e95\u70b8\u6bc1\u8fd9\u4e00\u5904\u5175\u7ad9\u5e76\u9003\u8131\u5230\u6307\u5b9a\u5730\u70b9");
			break;
		case 5:
			appendMessage("\u4e4b\u524d\u867d\u7136\u70b8\u6389\u4e86\u79e6\u738b\u6240\u5728\u7684\u5c4b\u5b50,\u53ef\u60dc\u6ca1\u6709\u70b8\u5230\u4ed6\u672c\u4eba,\u6240\u4ee5\u6536\u5230\u98ce\u58f0\u7684\u79e6\u738b\u5f00\u59cb\u5411\u7687\u5bab\u9003\u53bb,\u8346\u8f72\u7b49\u4eba\u53d1\u73b0\u79e6\u738b\u5bab\u5468\u56f4\u51fa\u73b0\u5f88\u591a\u79e6\u59cb\u7687\u7684\u66ff\u8eab,\u5e76\u4fa8\u88c5\u6210\u4e86\u666e\u901a\u58eb\u5175,\u4e3a\u4e86\u4ee5\u9632\u79e6\u59cb\u7687\u672c\u4eba\u6df7\u5728\u5176\u4e2d\u9003\u8131\uff0c\u8346\u8f72\u7b49\u4eba\u5fc5\u987b\u6d88\u706d\u6240\u6709\u5934\u4e0a\u6709\u6807\u8bb0\u7684\u79e6\u59cb\u7687\u66ff\u8eab!");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理菜单交互
	 */
	public void updateMenu() {
		// Keys are ignored while the title menu is still settling (maxTurns != 10) or while
		// messageTimer is below 18.
		if (gameState == 1 && maxTurns != 10) {
			menuDelay = 9;
			return;
		}

		if (gameState == 7 && messageTimer < 18) {
			menuDelay = 9;
			return;
		}

		// 记录按键次数，全部按过后标记完成
		if (gameState == 6) {
			// menuDelay holds the key code, so counters must have an entry for every code.
			// aiEnabled turns on once keys 0, 2, 12 and 13 have each been pressed.
			counters[menuDelay] += 1;
			if (counters[13] >= 1 && counters[12] >= 1 && counters[0] >= 1
					&& counters[2] >= 1) {
				aiEnabled = true;
			}
		}
		switch (menuDelay) {
		case 2:
			// 查看人物属性时的光标移动
			if (dialogTitle != null && dialogTitle.equals("人物状态")) {
				menuIndex -= 1;
				if (menuIndex <= -1) {
					menuIndex = 5;
				}
				break;
			}
			// 否则与 case 0 相同
		case 0:
			if (currentStage != 9) {// 移动光标
				battleCount = archiveMode;
				archiveMode -= 1;
				maxTurns = 0;
				hasSaveFile = false;
				// The cursor wraps within [0, actionPoints); with 5 items, 0 minus 1 gives 4.
				if (archiveMode < 0) {
					archiveMode = actionPoints - 1;
				}
			}
			break;
		case 3:
			if (dialogTitle != null && dialogTitle.equals("人物状态")) {
				menuIndex += 1;
				if (menuIndex >= 6) {
					menuIndex = 0;
				}
				break;
			}
			// 否则与 case 1 相同
		case 1:
			if (currentStage != 9 && gameState != 6) {//移动光标
				battleCount = archiveMode;
				archiveMode += 1;
				maxTurns = 0;
				hasSaveFile = true;
				if (archiveMode >= actionPoints) {
					archiveMode = 0;
				}
			}

			if (gameState == 6) {
				// Each press lowers countdown by 57, clamped at 11: 100 goes to 43, then 11. Only
				// after that does frameCount advance by 3.
				if (countdown > 11) {
					countdown -= 57;
					if (countdown <= 11) {
						countdown = 11;
					}
					break;
				}
				frameCount += 3;
			}
			break;
		case 4:
			playSound(2);
			
			actionFlag = 1;

			if (dialogTitle != null) {
				setScreen(currentStage, 1);
				
				actionFlag = 0;
			}
			break;
		case 6:
		case 9:
			break;
		default:
			menuDelay = 9;
			break;
		}

		// 9 means no pending key; every path leaves it here.
		menuDelay = 9;
	}

	public void handleMenuSelect() {
		switch (gameState) {
		case 1:
			switch (archiveMode) {
			case 0:
				gameState = 2;
				images = null;
				backgroundImage = null;
				break;
			case 1:
				{
					firstRun = false;
					gameState = 7;
					archiveMode = 0;
					actionPoints = 2;
					loadUiImages();

					hasQuickSave = false;
					messageTimer = 1;

					try {
						// The store is opened without creating it, so a missing store throws, and
						// the empty catch leaves hasQuickSave false.
						RecordStore u = RecordStore.openRecordStore("Command", false);
						if (u.getNumRecords() == 0) {
							hasQuickSave = false;
						} else {
							hasQuickSave = true;
						}
						System.out.println(hasQuickSave);
						u.closeRecordStore();
					} catch (Exception e) {
					}
					Image load0 = null;
					break;
				}
			case 2:
				gameState = 6;
				index = 0;
				countdown = 100;
				maxTurns = 10;
				break;
			case 3:
				gameState = 6;
				// These are the four counters updateMenu checks before setting aiEnabled.
				counters[13] = 0;
				counters[0] = 0;
				counters[12] = 0;
				counters[2] = 0;
				index = 1;
				countdown = 100;
				maxTurns = 10;
				break;
			case 4://退出
				running = false;
				((MIDlet) forces).notifyDestroyed();
				break;
			case 6://退出
				running = false;
				((MIDlet) forces).notifyDestroyed();
				return;
			default:
				break;
			}
			break;

		case 6:
			// Index 0 returns the cursor to item 2 and index 1 to item 4. Index 2 moves to state 3
			// instead.
			if (index != 2) {
				frameCount = 0;
				gameState = 1;
				if (index == 0) {
					archiveMode = 2;
				} else if (index == 1) {
					archiveMode = 4;
				}

				actionPoints = 5;
				maxTurns = 10;
				break;
			}
			frameCount = 0;
			gameState = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * 请求查看队伍信息界面
	 * */
	public void requestTeamView() {
		// Views are requested only outside states 0 and 2, by posting key code 8 or 7.
		if (gameState != 0 && gameState != 2) {
			menuDelay = 8;
			return;
		}
	}
	
	/**
	 * 请求查看物品信息界面
	 * */
	public void requestItemView() {
		if (gameState != 0 && gameState != 2) {
			menuDelay = 7;
			return;
		}
	}
	
	
	/**
	 * 应用执行当前动作
	 * */
	public void applyPendingAction() {
		switch (gameState) {
		case 1:
			actionFlag = 1;
			break;
		case 3:
			// With neither a dialog nor a message open, state 3 switches to screen 99.
			if (dialogTitle == null && message == null) {
				currentStage = 99;
				setScreen(currentStage, 0);
				break;
			}
			if (dialogTitle != null && message == null) {
				setScreen(currentStage, 1);
			}
			break;
		case 6:
			actionFlag = 1;
			break;
		case 7:
			actionFlag = 1;
			break;
		default:
			break;
		}
		menuDelay = 9;
	}
}
