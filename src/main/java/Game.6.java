import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class Game extends Canvas implements Runnable, PlayerListener {

	private static final int GS_WORLD_MENU = 1;

	private static final int GS_GAME = 3;

	public AlliedForces instance;// 游戏主体类

	public MapLoader mapLoader;// 载入关卡地图数据，销毁数据的类

	public Image backBuffer;// 保存背景影像的缓冲

	public Graphics bufferGraphics;// 缓冲图的画笔

	public StageData[] heroes;// 勇士数组

	public StageData[] enemies;// 敌人数组

	public int screenWidth;// 游戏屏幕宽度

	public int screenHeight;// 游戏屏幕高度

	public int activeHero;// 当前操作人物

	public int screenNumber;

	public int screenNumberY;

	public int phase;// 加载循环的阶段

	public Font smallFont;// 绘制文字的字体

	public int frameCount;// 帮助文字这次从第几行开始画

	public int countdown;// 帮助文字的纵坐标

	public int levels;

	public int stage;// 关卡

	public int cameraX;// 镜头坐标

	public int cameraY; // 镜头坐标

	public boolean finished;

	public Image[] icons;// 指标图

	public Image[] healthBars;

	public Image[] bombImages;// 爆炸图

	public int animFrame;// 指针当前第几帧了

	public int aimState;

	public int alertLevel;// 炸弹引爆所剩节拍

	public int explodeX;// 爆炸格子横坐标

	public int bombs;// 爆炸格子纵坐标

	public String message;// 滚屏文字

	public int messageTimer;// 滚屏文字的节拍

	public Image[] sprites;

	public int score;// 得分

	public int bonusScore;

	public int damageFlash;

	public int marker1Col;

	public int combo;// 魔香投放行数

	public int attackX;// 天雷投下列数

	public int attackY;// 天雷投下行数

	public int lootRow;// 金子摆放列数

	public int lootCol;// 金子摆放行数

	public int blinkTick;// 闪烁节拍

	public int level;

	public boolean firstRun;

	public int cycleIndex;

	public int[][][] grid;// [0]是游览投影图，[1]是海拔

	public Image[] bodyImages;// 地图一级资源

	public Image[] decorTiles;// 地图二级资源

	public int actionTimer;

	public int selectionMenu;

	public Image[] logoImages;

	public int archiveMode;

	public int actionPoints;

	public int battleCount;

	public int maxTurns;

	public boolean hasSaveFile;

	public String dialogTitle;

	public boolean paused;

	public Image[] uiImages;// 人物选择菜单的图及字条

	public Image[] charFaceImages;

	public Image[] skillImages;

	public int gameState;// 游戏状态

	public int currentStage;

	public Image[] enemyImages;// 杂兵图片

	private Image backgroundImage;// 背景组合图片

	public int[] heroAlive;// 勇士是否出场的标志

	private static final int LOGO_DISPLAY_TIME = 10;

	public void drawLogoSlide(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xffffff);
		// battleCount and archiveMode must stay within 0..4 to index this table.
		int[] logoIndexes = new int[] { 0, 1, 6, 9, 11 };
		// maxTurns counts the 10 frames of the slide; with screenWidth 240, maxTurns 5 gives a
		// 120-px offset. Without a save file both logos move right, and the archiveMode logo
		// reaches the centre at 10. With one, they move left.
		if (maxTurns < LOGO_DISPLAY_TIME && !hasSaveFile) {
			graphics.drawImage(logoImages[logoIndexes[battleCount]], screenWidth / 2
					+ maxTurns * screenWidth / LOGO_DISPLAY_TIME, 255,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(logoImages[logoIndexes[archiveMode]], maxTurns * screenWidth
					/ LOGO_DISPLAY_TIME - screenWidth / 2, 255, Graphics.VCENTER | Graphics.HCENTER);
		} else if (maxTurns < LOGO_DISPLAY_TIME && hasSaveFile) {
			graphics.drawImage(logoImages[logoIndexes[battleCount]], screenWidth / 2
					- maxTurns * screenWidth / LOGO_DISPLAY_TIME, 255,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(logoImages[logoIndexes[archiveMode]], screenWidth * 3/ 2
					- maxTurns * screenWidth / LOGO_DISPLAY_TIME, 255, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			graphics.drawImage(logoImages[logoIndexes[archiveMode]], screenWidth / 2, 255, Graphics.VCENTER
					| Graphics.HCENTER);
		}
		maxTurns++;
		if (maxTurns >= LOGO_DISPLAY_TIME)
			maxTurns = LOGO_DISPLAY_TIME;
	}

	public void paintScreen(Graphics graphics) {

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xffffff);
		graphics.drawString("加载中。。。", screenWidth / 2, screenHeight / 2,
				Graphics.TOP | Graphics.HCENTER);

		// Loading is spread over 24 paints, one phase per frame. Phase 19 draws the map, so the
		// level from phase 12 and the tiles from phase 9 must already be loaded.
		switch (phase) {
		case 0: // 初始化

			reset();

			// Image sets load only while null, so later loads reuse them.
			if (bodyImages == null) {
				bodyImages = loadImages("mapImage.bin", -1);
			}

			loadBombImages();

			if (enemyImages == null) {
				enemyImages = loadImages("enemy.bin", -1);
			}
			if (sprites == null) {
				sprites = loadImages("shiye.bin", -1);
			}

			break;
		case 9:
			if (decorTiles == null) {
				decorTiles = loadImages("mapThing.bin", -1);
			}
			break;
		case 12: // 载入地图

			// archiveMode 1 restores a save; archiveMode 0 starts the stage held in cycleIndex.
			if (!firstRun && archiveMode == 1) {
				loadGame(); // 读档

			} else if (!firstRun && archiveMode == 0) {
				stage = cycleIndex;
				mapLoader.setupLevel(stage);
			} else {
				mapLoader.setupLevel(stage);

			}
			for (int i = 0; i < 4; i++) {
				// Only heroes flagged 1 get sprites.
				if (heroAlive[i] == 1) {
					loadHeroSprites(i);
				}
			}
			break;
		case 17:
			loadUiImages();
			break;
		case 19:

			drawMap(bufferGraphics);
			break;
		default:
			break;
		}
		phase++;

		if (phase >= 24) {
			gameState = GS_GAME;// 游戏状态改为游戏中

			phase = 0;
			updateCamera(); // 设置坐标

			showStory();
			if (stage == 1 && firstRun) {
				currentStage = 50;
				setScreen(currentStage, 0);
			}

			firstRun = true;

		}
	}

	public void drawHelpText(Graphics graphics, int mode) {
		// 帮助界面显示帮助滚屏等
		fillRect(graphics, 0x000000, 0, 0, screenWidth, screenHeight);

		int textX = 18;

		// 帮助文字
		String[] lines = { "    【游戏简介】   ", "控制４名刺客在战火", "纷飞的乱世，历经艰", "险为了完成不可能的", "任务-刺杀秦始皇。",
				"侦查、潜伏、暗杀是", "游戏的主线，每位刺", "客都有自己特殊技能", "合理地利用才是过关", "的关键。", "    【操作方法】   ", "方向键、2、4、6、8",
				"键控制移动。", "确定键、5键为确认", "或者使用当前技能", "左软键调出菜单/确", "认选项。", "右软键取消菜单/否",
				"定选项。", "1键使用快捷1技能", "3键使用快捷2技能", "7键轮选当前技能", "9键站立遁地切换",
				"0键人物角色切换", "#键方向键功能在人", "物控制与屏幕控制间", "切换。", " ", "    【游戏技巧】   ",
				"可以使用多种道具暗", "杀敌人。敌人视野分", "强视弱视，遁地进入", "弱视区域的话,将不", "被发现。陷阱、火药",
				"可以放在敌人的巡逻", "路线上，等待其走过", "匕首技能只有在靠近", "敌人后出现选中框时", "才能使用。", "暗器射击也只有在射",
				"程范围内出现选中框", "后才能有效攻击。", "当超过射程范围后，", "准星会变黄，此时", "无法射击",
				"双手技能因人而异，", "荆轲能用来搬运尸", "体和捡拾自身道具，", "其他人员只能用来捡", "拾自身道具，金子道", "具所有角色都能拾取。",
				"每关出现的蓝色箭头", "指示了任务目的地，", "并且在地图显示中做", "了标记。", "       ",
				"示例工作室", "客服电话:", "(000)00000000000", "客服邮箱", "service@studio.example" };

		graphics.setClip(0, 11, screenWidth, screenHeight - 22);
		graphics.setColor(255, 255, 255);

		int offsetLine = frameCount; // 这次从文字的第几行开始画
		// Mode 1 starts at line 55, the contact block, which mode 0 never draws.
		if (mode == 1) {
			offsetLine += 55;
		}

		// Eleven lines 22 px apart are drawn from countdown, and the clip keeps 11 px clear at the
		// top and bottom.
		for (int index = 0; index < 11; index++) {
			if (offsetLine + index < lines.length)
				if ((mode != 0) || (offsetLine + index < 55)) // 没超出文字的数组范围才绘制
					graphics.drawString(lines[offsetLine + index], textX, countdown
							+ index * 22, Graphics.TOP | Graphics.LEFT);
		}
		countdown--;

		// countdown runs from 11 down to -8, then the text advances a line. Mode 0 ends after line
		// 54 and mode 1 after six steps; mode 2 returns to the game after 72.
		if (countdown <= -8) {
			countdown = 11;
			frameCount++;
			if ((mode == 0 && (frameCount > 54)) || (mode == 1 && frameCount > 5)) // 一直增加到字滚完

			{
				// 就可以跳出帮助界面了

				frameCount = 0;
				gameState = GS_WORLD_MENU;
				if (mode == 0)
					archiveMode = 2;

				if (mode == 1) {
					archiveMode = 4;
				}
				actionPoints = 5;
			}
			if (mode == 2 && frameCount > 72) {
				gameState = GS_GAME;
				frameCount = 0;
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void fillRect(Graphics graphics, int color, int x, int y, int width,
			int height) {
		// 仅仅实现graphics画一个填充的矩形，封装了而已
		graphics.setColor(color);

		graphics.fillRect(x, y, width, height);

	}

	public void drawHud(Graphics graphics) {// HUD

		graphics.drawImage(uiImages[2], 1, 1, Graphics.TOP | Graphics.LEFT);// 绘制快捷技能的方框

		graphics.drawImage(uiImages[2], 23, 1, Graphics.TOP | Graphics.LEFT);// 绘制快捷技能的方框

		// 快捷技能图标绘制
		if (heroes[activeHero].skills[heroes[activeHero].quickSlot1] != 0) {
			graphics.drawImage(skillImages[heroes[activeHero].skills[heroes[activeHero].quickSlot1] - 1],
					3 + 1, 3 + 1, Graphics.TOP | Graphics.LEFT);
		}
		if (heroes[activeHero].skills[heroes[activeHero].quickSlot2] != 0) {
			graphics
					.drawImage(
							skillImages[heroes[activeHero].skills[heroes[activeHero].quickSlot2] - 1],
							3 + 23, 3 + 1, Graphics.TOP | Graphics.LEFT);
		}

		graphics.drawImage(uiImages[0], 0, screenHeight - uiImages[0].getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// 头像
		graphics.drawImage(charFaceImages[activeHero], 5, screenHeight - 27,
				Graphics.TOP | Graphics.LEFT);
		// 绘制血条
		graphics.setClip(40, screenHeight - 13, 40
				* heroes[activeHero].health / 3, 5);
		graphics.drawImage(uiImages[1], 40, screenHeight - 13, Graphics.TOP
				| Graphics.LEFT);

		// 简单的说是把裁剪区域重新设定为全屏
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// 技能图标
		for (int i = 0; i < 4; i++) {
			int skillId = 0;
			// skills holds 6 slots, and the bar shows 4 of them from skillOffset, wrapping; offset
			// 4 shows slots 4, 5, 0, 1. Id 0 is empty, and other ids index skillImages at id-1.
			if (heroes[activeHero].skillOffset + i >= 6) {
				skillId = heroes[activeHero].skills[heroes[activeHero].skillOffset + i - 6];
			} else {
				skillId = heroes[activeHero].skills[heroes[activeHero].skillOffset + i];
			}

			if (skillId != 0) {
				graphics.setClip(48 + 5 * 10 + i * 21 - 21 / 3, screenHeight
						- 17 - 21 / 3, 15, 15);
				graphics.drawImage(skillImages[skillId - 1], 48 + 5 * 10 + i * 21,
						screenHeight - 17, Graphics.VCENTER | Graphics.HCENTER);// 绘制技能栏图标
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
		}

		// A marker column of 0 means no marker.
		if (marker1Col != 0) {

			// blinkTick cycles 0..7, so each icon shows for 4 ticks.
			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * marker1Col - cameraX,
						8 * combo - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * marker1Col - cameraX,
						8 * combo - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (attackX != 0) {
			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * attackX - cameraX, 8 * attackY
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * attackX - cameraX, 8 * attackY
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (lootRow != 0) {
			if (blinkTick / 4 == 0) {
				graphics.drawImage(icons[7], 15 * lootRow - cameraX, 8 * lootCol
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[8], 15 * lootRow - cameraX, 8 * lootCol
						- cameraY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		blinkTick++;
		if (blinkTick > 7) {
			blinkTick = 0;
		}
	}

	public void drawAimMarker(Graphics graphics) {// 选中技能后的瞄准界面
		// Tiles are 15 px wide and 8 px tall; the hero's tile is taken 15 px above its y.
		int CurrentmapX = (cameraX + screenWidth / 2) / 15;
		int CurrentmapY = (cameraY + screenHeight / 2) / 8;
		int targetMapX = heroes[activeHero].x / 15;
		int targetMapY = (heroes[activeHero].y - 15) / 8;

		if (heroes[activeHero].currentSkill == 3) { // 技能类型不同，显示的瞄准界面也不同

			// Squared distances limit skill 3 to 3 columns and 6 rows from the hero; skill 7 below
			// allows 6 and 9.
			if ((CurrentmapX - targetMapX) * (CurrentmapX - targetMapX) < 16
					&& (CurrentmapY - targetMapY) * (CurrentmapY - targetMapY) < 49) {

				// aimState climbs to at most 5 while in range.
				if (aimState <= 4) {
					aimState++;
				}

				graphics.drawImage(icons[0], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[5], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			}

			heroes[activeHero].targetCol = -1;
			heroes[activeHero].targetRow = -1;

			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 6; k++) {
					// Scans a 6x6 block that starts one tile up and left of the screen-centre
					// tile, column by column, and takes the first enemy cell as the target. The
					// centre tile must be at least one tile from the top and left map edges and
					// four from the right and bottom.
					if (grid[0][CurrentmapY - 1 + k][CurrentmapX - 1 + j] >= 45){ 
						heroes[activeHero].targetCol = CurrentmapX - 1 + j;
						heroes[activeHero].targetRow = CurrentmapY - 1 + k;
						break;
					}
				}
				if (heroes[activeHero].targetCol != -1) {
					break;
				}
			}
		} else {
			if (heroes[activeHero].currentSkill == 7) {
				if ((CurrentmapX - targetMapX) * (CurrentmapX - targetMapX) < 49
						&& (CurrentmapY - targetMapY) * (CurrentmapY - targetMapY) < 100) {
					if (aimState <= 4) {
						aimState++;
					}
					graphics.drawImage(icons[2], screenWidth / 2, screenHeight / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				} else {
					graphics.drawImage(icons[6], screenWidth / 2, screenHeight / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				graphics.setClip(
								screenWidth / 2 + 10,
								screenHeight / 2 - 13, 5, 5);
				// Same clip trick: the strip slides left by ammo*5, so the frame numbered ammo
				// shows.
				graphics.drawImage(healthBars[0], screenWidth / 2 + 10 -
						heroes[activeHero].ammo * 5,	screenHeight / 2 - 13, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, screenWidth, screenHeight);

				heroes[activeHero].targetCol = -1;
				heroes[activeHero].targetRow = -1;
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 6; j++) {
						if (grid[0][CurrentmapY - 1 + j][CurrentmapX - 1 + i] >= 45){

							heroes[activeHero].targetCol = CurrentmapX - 1 + i;
							heroes[activeHero].targetRow = CurrentmapY - 1 + j;
							break;
						}
					}
					if (heroes[activeHero].targetCol != -1) {
						break;
					}
				}
			} else if (finished) {
				graphics.drawImage(icons[1], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);

				heroes[activeHero].targetCol = -1;
				heroes[activeHero].targetRow = -1;
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 6; j++) {
						if (grid[0][CurrentmapY - 1 + j][CurrentmapX - 1 + i] >= 45){
							heroes[activeHero].targetCol = CurrentmapX - 1 + i;
							heroes[activeHero].targetRow = CurrentmapY - 1 + j;
							break;
						}
					}
					if (heroes[activeHero].targetCol != -1) {
						break;
					}
				}
			}
		}
	}

	public void drawCursor(Graphics graphics) {

		// -1 means no target; drawAimMarker resets it every frame.
		if (heroes[activeHero].targetCol == -1) {
			return;
		}

		if (grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] >= 45) {

			// animFrame cycles 0..7, switching between icons[3] and icons[4] every 4 frames.
			graphics.drawImage(icons[3 + animFrame / 4],
					enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] -
					45].x - cameraX,
					enemies[grid[0][heroes[activeHero].targetRow][heroes[activeHero].targetCol] -
					45].y - 15 - cameraY,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			graphics.drawImage(icons[3 + animFrame / 4], heroes[activeHero].targetCol * 15
					- cameraX, heroes[activeHero].targetRow * 8 - cameraY, Graphics.BOTTOM
					| Graphics.HCENTER);
		}

		animFrame++;
		if (animFrame >= 8)
			animFrame = 0;
	}

	public void drawExplosion(Graphics graphics) {// 爆炸
		if (alertLevel > -1) { // 显示炸弹倒计时

			graphics.setClip(explodeX * 15 - cameraX, bombs * 8 - cameraY
					- 20, 5, 5);
			// The 5x5 clip shows one 5-px frame of the strip, which advances every 6 ticks;
			// alertLevel 17 shifts it 10 px and shows frame 2.
			graphics.drawImage(healthBars[0], explodeX * 15 - cameraX - alertLevel
					/ 6 * 5, bombs * 8 - cameraY - 20, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

		// alertLevel runs down through 0 to -5. The blast resolves once at -1, then -1..-5 show
		// bombImages[0..4] before the reset.
		alertLevel--;
		if (alertLevel == -1) { //倒计时结束，炸弹爆炸了
			grid[0][bombs][explodeX] = -1;
			grid[1][bombs][explodeX] -= 12; // 炸弹炸出一个坑
			int deltaTiles = 0;
			int deltaSecrets = 0;
			int deltaScore = 0;

			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 10; j++) {
					// 跳过爆炸范围的四角
					if ((j == 0 || j == 9)
							&& (i == 0 || i == 1 || i == 10 || i == 9)) {
						continue;
					} else if (j == 8
							&& (i == 0 || i == 1 || i == 10 || i == 9)) {
						continue;
					}
				
					// The blast covers columns explodeX-5..+5 and rows bombs-5..+4 with no bounds
					// check, so a bomb must sit at least 5 cells from the left, top and right map
					// edges and 4 from the bottom.
					if (grid[0][bombs - 5 + j][explodeX
							- 5 + i] >= 41
							&& grid[0][bombs - 5 + j][explodeX
									- 5 + i] <= 44) {
						// Grid values 41..44 are heroes 0..3, and values from 45 up are enemies. A
						// hit hero's cell is cleared and its height drops by 4.
						heroes[grid[0][bombs - 5 + j][explodeX
								- 5 + i] - 41].won = true;
						heroKilled(grid[0][bombs - 5 + j][explodeX
								- 5 + i] - 41);// 杀掉炸弹辐射范围内的人物
						grid[0][bombs - 5 + j][explodeX
								- 5 + i] = -1;
						grid[1][bombs - 5 + j][explodeX
								- 5 + i] -= 4;
					} else if (grid[0][bombs - 5 + j][explodeX
							- 5 + i] >= 45) {
						killEnemy(grid[0][bombs - 5 + j][explodeX
								- 5 + i]);// 杀掉炸弹辐射范围内的敌人
						deltaScore += 15;
					} else if (grid[0][bombs - 5 + j][explodeX
							- 5 + i] == 1
							|| grid[0][bombs - 5 + j][explodeX
									- 5 + i] == 18
							|| grid[0][bombs - 5 + j][explodeX
									- 5 + i] == 19) { // 炸弹辐射范围内有宝物，就会爆出宝物
						// Treasure cells 1, 18 and 19 turn into 9 and add 50 points and one to
						// damageFlash. Each enemy adds 15 points.
						grid[0][bombs - 5 + j][explodeX
								- 5 + i] = 9;
						deltaTiles++;
						deltaScore += 50;
					}

					if (stage == 2 || stage == 4) {
						if (bombs - 5 + j == combo
								&& explodeX - 5 + i == marker1Col) {
							combo = -1; // 魔香在爆炸范围内就被清除
							marker1Col = -1;
						}
						if (bombs - 5 + j == attackY
								&& explodeX - 5 + i == attackX) {
							attackY = -1; // 天雷同理
							attackX = -1;
						}
					}

				}
			}

			damageFlash += deltaTiles;
			score += deltaScore; // 加分
			playSound(4);
		}

		if (alertLevel <= -1) {
			graphics.drawImage(bombImages[-1 * alertLevel - 1], explodeX * 15
					- cameraX, bombs * 8 - cameraY, Graphics.BOTTOM
					| Graphics.HCENTER);

			if (alertLevel <= -5) {
				// 爆炸图显示结束，一系列变量重置
				explodeX = -1;
				bombs = -1;
				alertLevel = 0;
			}
		}
	}

	public void drawScrollText(Graphics graphics) {// 绘制滚动文字

		if (messageTimer >= 9) {

			// Text moves 6 px per tick from x = screenWidth + 6 at timer 9. A 300-px message on a
			// 240-px screen ends at timer 100, since (100-10)*6 = 540.
			if ((messageTimer - 10) * 6 >= smallFont.stringWidth(message) // 文字已完全滚出屏幕

					+ this.screenWidth) {
				graphics.drawImage(uiImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
				messageTimer = -8; // messageTimer为-8表明消息的滚动结束了
				return;
			} else { // 绘制滚动文字
				graphics.drawImage(uiImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
				int rectX = this.screenWidth;
				int rectY = 23; // 设置写消息窗口的大小

				graphics.setClip(0, rectY, this.screenWidth, 22);
				graphics.setColor(0xffffff);
				graphics
						.drawString(
								message,
								rectX - (messageTimer - 10) * 6,
								rectY, Graphics.TOP | Graphics.LEFT); //绘制消息内容
				graphics.setClip(0, 0, this.screenWidth, screenHeight);
			}
		} else {
			// Roll-up runs the timer from -8 to 0, moving y from 0 to -50; unrolling over 1..8
			// mirrors it. Timer 0 returns before the increment, so 0 is the idle state.
			if (messageTimer <= 0) { // 信息带往上收缩
				graphics.drawImage(uiImages[3], 0,
						-50 - messageTimer
						* 50 / 8,
						Graphics.TOP | Graphics.LEFT);
				if (messageTimer == 0) {
					messageTimer = 0;
					// A pending dialogTitle starts the next banner at timer 1.
					if (dialogTitle != null) {
						messageTimer = 1;
					}
					message = null;
					// From stage 6 on, the game returns to the world menu and saves the reset
					// progress.
					if (stage >= 6) {
						gameState = GS_WORLD_MENU;
						stage = 1;
						firstRun = true;
						currentStage = 0;
						dialogTitle = null;
						messageTimer = 0;
						maxTurns = LOGO_DISPLAY_TIME;
						archiveMode = 0;
						actionPoints = 5;
						bonusScore = 0;
						saveProgress();
						runGarbageCollection();
					}
					return;
				}
			} else { // 信息带展开
				graphics.drawImage(uiImages[3], 0, -50
						+ messageTimer * 50 / 8,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		messageTimer++;
	}

}
