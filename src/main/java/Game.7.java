import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable, PlayerListener {
	public AlliedForces forces;
	public Image backBuffer;
	public Graphics graphics;
	public StageData[] heroes;
	public StageData[] enemies;
	public int sleepMillis;
	public int screenWidth;
	public int screenHeight;
	public int level;
	public int containHero;
	public Font font;
	public int containEnemy;
	public boolean running;
	public int stage;
	public boolean stateFlag;
	public Image[] healthBars;
	public int currentFrame;
	public String message;
	// 1..17 slides the panel in, 18 and above shows it, -17..0 slides it out
	public int messageTimer;
	public Image[] sprites;
	public int score;
	public int bonusScore;
	public int killCount;
	public int damageFlash;
	public int actionTimer;
	public int dialogStep;
	public boolean firstRun;
	public int pendingAction;
	public Random random;
	public int cycleIndex;
	public int alarm;
	public int highScore;
	public Image[] decorTiles;
	public boolean tutorialActive;
	public Image[] logoImages;
	public int archiveMode;
	public int actionPoints;
	public int maxTurns;
	public String dialogTitle;
	public String[] dialogLines;
	public int menuIndex;
	public Image[] mapThumbnails;
	public boolean aiEnabled;
	public int animTick;
	public int cursorRow;
	public Player[] soundPlayers;
	public boolean paused;
	public Image[] uiImages;
	public Image[] charFaceImages;
	public Image[] skillImages;
	public int gameState;
	public int currentStage;
	public Image[][] heroSkillImages;
	public Image[] enemyImages;
	public int[] heroAlive;
	public int[][] frameIndexTable;
	private int decodeFlag;
	private long decodeMask;
	private static long decodeSalt;
	private byte decodeMode = 2;
	private int decodeCount2;
	private int decodeLen;
	private int decodeStep;
	private static int authLevel;

	// Panel animation: 1..8 header slides in, 9..17 body drops in, 18+ shown,
	// -17..-9 body rolls up, -8..0 header rolls up (0 clears the panel)
	public void drawTitleSlide(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			if (messageTimer >= 18) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);

				g.drawImage(uiImages[4], 0, 50, Graphics.LEFT | Graphics.TOP); // bg
				int len = dialogLines.length;
				for (int i = 0; i < dialogLines.length; i++) {
					g.drawString(dialogLines[i], screenWidth / 2,
							87 - (len + 1) * ((font.getHeight() + 2) / 2) + i * (font.getHeight() + 2),
							Graphics.HCENTER | Graphics.TOP);
				}
			} else if (messageTimer <= 0 && messageTimer > -9) { // sign rolls up
				// At -8 the header is at y = 0; at 0 it is at y = -50, fully above the screen.
				g.drawImage(uiImages[3], 0, -50 - messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
				// At 0 the panel is cleared and the method returns before the increment, so the
				// timer stays at 0 until set again.
				if (messageTimer == 0) {
					messageTimer = 0;
					dialogTitle = null;
					dialogLines = null;
					return;
				}
			} else if (messageTimer >= -17 && messageTimer <= -9) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 50, screenWidth, 83);
				// Body roll-up: at -17 y = 50, at -9 y = 50 - 8 * 83 / 8 = -33, so the clip at
				// 50..133 hides it step by step.
				g.drawImage(uiImages[4], 0, 50 - (messageTimer + 17) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
				g.setClip(0, 0, screenWidth, screenHeight);
			} // bg drops down
			else if (messageTimer >= 9 && messageTimer < 18) {
				g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 50, screenWidth, 83);
				// Body slide-in: at 9 the image sits at y = -33, fully above the clip at y = 50,
				// and at 17 it reaches -33 + 8 * 83 / 8 = 50.
				g.drawImage(uiImages[4], 0, -33 + (messageTimer - 9) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
				g.setClip(0, 0, screenWidth, screenHeight);
			} else {
				// Header slide-in for 1..8: at 1 y = -44, at 8 y = 0. The title's -22 offset keeps
				// it 28 px below the header, as in the shown state.
				g.drawImage(uiImages[3], 0, -50 + messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP); // sign
				g.drawString(dialogTitle, screenWidth / 2, -22 + messageTimer * 50 / 8, Graphics.HCENTER | Graphics.TOP);
			}

			// The timer advances once per drawn frame and keeps growing past 18. Setting it to -17
			// starts the roll-out. If drawing throws, this frame does not advance it.
			messageTimer++;
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// Panel for the current menu screen, with the same slide animation as drawTitleSlide
	public void drawStateScreen(Graphics g) {
		g.setColor(0xFFFFFF);

		if (messageTimer >= 18) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			if (dialogTitle != null)
				g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);

			g.drawImage(uiImages[4], 0, 50, Graphics.LEFT | Graphics.TOP); // bg
			if (currentStage == 99) {
				// Maps archiveMode 0..6 to a logo image index, so archiveMode must stay in that
				// range.
				int[] data = { 12, 3, 4, 5, 6, 2, 13 };
				g.drawImage(logoImages[data[archiveMode]], screenWidth / 2, 87, Graphics.HCENTER | Graphics.VCENTER);

				g.drawString("方向键切换选项", 2, screenHeight - 42, Graphics.LEFT | Graphics.BOTTOM);
			} else if (currentStage == 3) { // hero status
				g.drawImage(charFaceImages[archiveMode], 30, 60, Graphics.LEFT | Graphics.TOP);
				g.drawString(new String[] { "荆柯－刺客", "曹芳－刺客", "豫让－刺客", "专诸－刺客" }[archiveMode], 60, 60,
						Graphics.LEFT | Graphics.TOP);
				if (heroAlive[archiveMode] == 1 && heroes[archiveMode].won == false) {
					// The bar is clipped to lives * 40 / 3 px. For example, 3 lives show the full
					// 40 px.
					g.setClip(60, 80, heroes[archiveMode].lives * 40 / 3, 5);
					g.drawImage(uiImages[1], 60, 80, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, screenWidth, screenHeight);

					for (int i = 0; i < 6; i++) {
						if (menuIndex == i) {
							g.drawImage(uiImages[2], 30 + i * 19 - 2, 87, Graphics.LEFT | Graphics.TOP);
						}

						// A slot value of 0 means empty; a value n uses skillImages[n - 1].
						if (heroes[archiveMode].waveTypes[i] - 1 >= 0) {
							g.drawImage(skillImages[heroes[archiveMode].waveTypes[i] - 1], 30 + i * 19, 90,
									Graphics.LEFT | Graphics.TOP);

							if (heroes[archiveMode].spawnCount == i) {
								g.setClip(30 + i * 19 + 5, 109, 5, 5);
								// Each 5x5 clip shows a different 5 px slice of healthBars[0]:
								// offset -5 for the spawnCount marker, -15 for the difficulty
								// marker.
								g.drawImage(healthBars[0], 30 + i * 19 + 5 - 5, 109, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, screenWidth, screenHeight);
							}

							if (heroes[archiveMode].difficulty == i) {
								g.setClip(30 + i * 19 + 5, 109, 5, 5);
								g.drawImage(healthBars[0], 30 + i * 19 + 5 - 15, 109, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, screenWidth, screenHeight);
							}
						}
					}
					if (heroes[archiveMode].cursorPos == 2) {
						if (archiveMode == 1) {
							g.drawImage(heroSkillImages[1][8], 150, 105, Graphics.BOTTOM | Graphics.HCENTER);
						} else
							g.drawImage(heroSkillImages[archiveMode][frameIndexTable[12][0]], 150, 105,
									Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						if (archiveMode == 1) {
							g.drawImage(heroSkillImages[1][5], 150, 105, Graphics.BOTTOM | Graphics.HCENTER);
						} else
							g.drawImage(heroSkillImages[archiveMode][frameIndexTable[5][0]], 150, 105,
									Graphics.BOTTOM | Graphics.HCENTER);
					}
					String skill[] = { "手掌-拾取/搬运", "匕首-近身必杀", "暗器", "游泳", "弓箭-远程必杀", "色诱，使敌人停顿", "火药", "砍木栅栏用斧头",
							"陷阱", "", "药膏", "在近距离内诱惑敌人" };
					System.out.println("menu_skill_index " + menuIndex + " player[menuIndex].skill[menu_skill_index] "
							+ heroes[archiveMode].waveTypes[menuIndex]);
					// The zero check avoids indexing skill[-1] for an empty slot.
					if (heroes[archiveMode].waveTypes[menuIndex] != 0)
						g.drawString(skill[heroes[archiveMode].waveTypes[menuIndex] - 1], 2, screenHeight - 42,
								Graphics.LEFT | Graphics.BOTTOM);
				} else if (heroAlive[archiveMode] == 1 && heroes[archiveMode].won == true) {
					g.drawImage(uiImages[5], 30, 87, Graphics.LEFT | Graphics.TOP);
				} else if (heroAlive[archiveMode] == 0) {
					g.drawImage(uiImages[6], 30, 87, Graphics.LEFT | Graphics.TOP);
				}

			} else if (currentStage == 9) { // skill description
				String skill[] = { "手掌", "匕首", "暗器", "游泳", "弓箭", "诱惑", "火药", "斧头", "陷阱", "药膏", "金子" };
				// The selected slot must hold a skill, with a value of at least 1.
				g.drawString("技能：" + skill[heroes[archiveMode].waveTypes[menuIndex] - 1], 25, 60,
						Graphics.LEFT | Graphics.TOP);
				g.drawImage(skillImages[heroes[archiveMode].waveTypes[menuIndex] - 1], 155, 60,
						Graphics.LEFT | Graphics.TOP);
				for (int i = 0; i < dialogLines.length; i++) {
					g.drawString(dialogLines[i], screenWidth / 2, 79 + i * (font.getHeight() + 2),
							Graphics.HCENTER | Graphics.TOP);
				}
			} // map
			else if (currentStage == 4) {
				// stage is 1-based.
				g.drawImage(mapThumbnails[stage - 1], screenWidth / 2, 87, Graphics.HCENTER | Graphics.VCENTER);

			} else if (currentStage == 8) {
				g.drawString(dialogLines[0], screenWidth / 2, 77, Graphics.HCENTER | Graphics.TOP);
			}
		} else if (messageTimer <= 0 && messageTimer > -9) { // sign rolls up
			g.drawImage(uiImages[3], 0, -50 - messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
			if (messageTimer == 0) {
				messageTimer = 0;
				dialogTitle = null;
				dialogLines = null;
				return;
			}
		} // bg rolls up
		else if (messageTimer >= -17 && messageTimer <= -9) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 50, screenWidth, 83);
			g.drawImage(uiImages[4], 0, 50 - (messageTimer + 17) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
			g.setClip(0, 0, screenWidth, screenHeight);
		} else if (messageTimer >= 9 && messageTimer < 18) {
			g.drawImage(uiImages[3], 0, 0, Graphics.LEFT | Graphics.TOP); // sign
			g.drawString(dialogTitle, screenWidth / 2, 28, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 50, screenWidth, 83);
			g.drawImage(uiImages[4], 0, -33 + (messageTimer - 9) * 83 / 8, Graphics.LEFT | Graphics.TOP); // bg
			g.setClip(0, 0, screenWidth, screenHeight);
		} else {
			g.drawImage(uiImages[3], 0, -50 + messageTimer * 50 / 8, Graphics.LEFT | Graphics.TOP);
			g.drawString(dialogTitle, screenWidth / 2, -22 + messageTimer * 50 / 8, Graphics.HCENTER | Graphics.TOP);
		}
		messageTimer++;

	}

	public void drawScoreboard(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int x = 20;
		int y = 10;
		g.setColor(0xFFFFFF);
		g.drawString("战绩", x, y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(enemyImages[5], x, y + 25, Graphics.LEFT | Graphics.TOP);
		g.drawString("=\u3000\u3000" + killCount, screenWidth / 2 + 20, y + 25 + 10, Graphics.LEFT | Graphics.TOP);
		g.drawImage(decorTiles[17], x, y + 60, Graphics.LEFT | Graphics.TOP);
		g.drawString("=\u3000\u3000" + damageFlash, screenWidth / 2 + 20, y + 60 + 25,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("本关评分：" + score, x, y + 60 + 50, Graphics.LEFT | Graphics.TOP);
		g.drawString("总评：" + (bonusScore + score) + " = " + bonusScore + " + " + score, x, y + 60 + 70,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("———————", x, y + 60 + 75 + 25, Graphics.LEFT | Graphics.TOP);
		if (dialogStep == 1) {
			g.drawString("任务胜利", x, y + 60 + 75 + 25 + 15, Graphics.LEFT | Graphics.TOP);
		} else if (dialogStep == 2) {
			g.drawString("任务失败", x, y + 60 + 75 + 25 + 15, Graphics.LEFT | Graphics.TOP);
		}

		// Results are applied after 100 frames on this screen.
		if (actionTimer >= 100) {

			actionTimer = 0;
			if (dialogStep == 1) {
				stage++;
				bonusScore += score;
				score = 0;
				killCount =0;
				damageFlash=0;
				dialogStep = 0;
				// After the last stage the ending message is shown and the method returns without
				// saving or changing state.
				if (stage >= 6) {
					appendMessage(
							"若干年之后，秦统一六国，但秦王不再象以前那般暴政！种种传言纷飞四起，或许真的秦王已经被杀，又或者荆柯感悟了秦王的真意，一切不得而知。游戏通关，关卡存档自动清零");
					return;
				}
				gameState = 2;
				saveProgress();
			}
			// A win sets dialogStep to 0 first, so the loss block never runs in the same frame.
			if (dialogStep == 2) {
				gameState = 1;
				stage = 1;
				
				firstRun = true;

				currentStage = 0;
				dialogTitle = null;
				messageTimer = 0;

				maxTurns = 10;
				archiveMode = 0;
				actionPoints = 5;
				aiEnabled = false;
				runGarbageCollection();

				dialogStep = 0;
				// The save stores the total before bonusScore is reset.
				bonusScore += score;
				System.out.println("scoer1 " + bonusScore);
				saveProgress();

				bonusScore = 0;
			}
		}
		actionTimer++;
	}

	public void saveProgress() {
		try {
			RecordStore db = RecordStore.openRecordStore("Command1", true);
			int numRecords = db.getNumRecords();
			ByteArrayOutputStream buf1 = new ByteArrayOutputStream();
			DataOutputStream out1 = new DataOutputStream(buf1);
			if (numRecords == 0) {
				highScore = bonusScore;
				cycleIndex = stage;
				System.out.println("score1 " + bonusScore + " gataIndex " + stage);
				out1.writeInt(stage);
				out1.writeInt(bonusScore);
				byte[] output = buf1.toByteArray();
				db.addRecord(output, 0, output.length);
			} else {
				// On a fresh store the first added record has ID 1, so record 1 always holds the
				// two ints: stage, then score.
				byte[] storedData = db.getRecord(1);
				ByteArrayInputStream buf2 = new ByteArrayInputStream(storedData);
				DataInputStream in2 = new DataInputStream(buf2);
				int temp = in2.readInt();
				int temp1 = in2.readInt();
				System.out.println("temp1 " + temp + " gataIndex " + stage);
				// Each field keeps the larger of the stored and current values. cycleIndex and
				// highScore mirror what is written.
				if (temp > stage) {
					cycleIndex = temp;
					out1.writeInt(temp);
				} else {
					// all stages cleared: saved progress starts over
					if (stage == 6)
						stage = 0;
					cycleIndex = stage;
					out1.writeInt(stage);
				}

				System.out.println("temp " + temp1 + " score1 " + bonusScore);
				if (temp1 > bonusScore) {
					highScore = temp1;
					out1.writeInt(temp1);
				} else {
					highScore = bonusScore;
					out1.writeInt(bonusScore);
				}
				byte[] output1 = buf1.toByteArray();
				System.out.println("highScore " + highScore);
				db.setRecord(1, output1, 0, output1.length);
				in2.close();
				buf2 = null;
			}
			db.closeRecordStore();
			db = null;
			out1.close();
			out1 = null;
		} catch (Exception rse) {
			System.out.println(rse);
		}
	}

	public void loadProgress() {
		try {
			// Not creating the store makes the open throw when nothing was saved. The exception is
			// swallowed and cycleIndex and highScore keep their old values.
			RecordStore db = RecordStore.openRecordStore("Command1", false);
			int numRecords = db.getNumRecords();
			highScore = 0;
			if (numRecords != 0) {
				byte[] storedData = db.getRecord(1);
				ByteArrayInputStream buf = new ByteArrayInputStream(storedData);
				DataInputStream in = new DataInputStream(buf);
				// The read order must match the write order in saveProgress: stage, then score.
				cycleIndex = in.readInt();
				highScore = in.readInt();
			}
			db.closeRecordStore();
		} catch (Exception rse) {
		}
	}

	public void runGarbageCollection() {
		System.gc();
	}

	// Reads a packed image file; isNeed == -1 loads all images, otherwise only that index
	public Image[] loadImages(String image, int isNeed) {
		// The file is an int count, then for each image a short length and that many bytes.
		// Skipped entries stay null, and any read or decode error returns null for the whole
		// array.
		Image[] images;
		try {
			DataInputStream myDataInputStream = null;
			myDataInputStream = new DataInputStream(openResource(this.getClass(), image));
			int size = myDataInputStream.readInt();
			images = new Image[size];
			for (int i = 0; i < size; i++) {
				short lengthOfImage = myDataInputStream.readShort();
				if (isNeed == -1) {
					byte[] bytes = new byte[lengthOfImage];
					myDataInputStream.read(bytes);
					images[i] = Image.createImage(bytes, 0, lengthOfImage);
				} else if (i != isNeed) {
					myDataInputStream.skip(lengthOfImage);

				} else if (i == isNeed) {
					byte[] bytes = new byte[lengthOfImage];
					myDataInputStream.read(bytes);
					images[i] = Image.createImage(bytes, 0, lengthOfImage);
				}
			}

		} catch (Exception e) {

			return null;
		}
		return images;

	}

	public void run() {
		// Intro phase. Only frames where the canvas is shown add decodeFlag to decodeSalt, so
		// hidden time does not shorten the intro. Each frame sleeps for the rest of its decodeFlag
		// ms.
		if (authLevel < 1) {
			while (decodeSalt < decodeMask) {
				if (isShown()) {
					long startTime = System.currentTimeMillis();
					updateIntro();
					repaint();
					serviceRepaints();
					int endTime = (int) (System.currentTimeMillis() - startTime);
					if (endTime < decodeFlag) {

						try {
							Thread.sleep(decodeFlag - endTime);
						} catch (Exception e) {
						}
						decodeSalt += decodeFlag;
					} else {

						decodeSalt += decodeFlag;
					}
				}
			}
			incrementLevel();
			try {
				launchGame();
			} catch (Exception e) {
			}
		} else {
			while (running) {

				// Game logic runs only in state 3, and only while no message or dialog panel is
				// open, so an open panel pauses play.
				if (gameState == 3 && message == null && dialogTitle == null) {
					if (tutorialActive) {
						updateTutorial();
					}
					planNextStep();
					updateEnemies();
					checkStepDone();

					if (pendingAction <= 0) {
						playSound(1);
						// Plays sound 1 and rearms the countdown to a random 400..699 frames.
						pendingAction = 400 + Math.abs(random.nextInt()) % 300;
					}
					if (currentStage != 99 && gameState != 1) {
						pendingAction--;
					}
					if (alarm != 0) {
						alarm--;
					}
				}
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException err) {

					System.gc();
				}
			}
		}
	}

	// Plays the given sound once; with sound off it is only remembered
	protected void playSound(int index) {
		// The current player is closed and nulled before a different sound starts, so it is
		// recreated the next time it is needed.
		if (animTick != -1 && index != animTick) {
			stopSound();
		}
		if (soundPlayers[index] == null) {
			switch (index) {
			case 0:
				soundPlayers[0] = createPlayer("/menu.mid");
				break;
			case 1:
				soundPlayers[1] = createPlayer("/wing.mid");
				break;
			case 2:
				soundPlayers[2] = createPlayer("/knock.mid");
				break;
			case 3:
				// This case creates both player 3 and player 4.
				soundPlayers[3] = createPlayer("/peng.mid");
				soundPlayers[4] = createPlayer("/bomb.wav");
				break;
			case 4:
				soundPlayers[4] = createPlayer("/bomb.wav");
				break;
			}
		}
		// When paused is false, nothing plays; the index is only stored in cursorRow.
		if (!paused) {
			cursorRow = index;
			return;
		}
		try {
			// Restarting the same sound stops it first. setLoopCount cannot be called on a started
			// player, so this stop is required.
			if (index == animTick) {
				soundPlayers[animTick].stop();
			}
			animTick = index;
			// Plays the sound once. A null player from createPlayer throws here and is only
			// printed.
			soundPlayers[animTick].setLoopCount(1);
			soundPlayers[animTick].start();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void stopSound() {
		if (animTick != -1) {
			try {
				soundPlayers[animTick].stop();
				soundPlayers[animTick].close();
				soundPlayers[animTick] = null;
			} catch (Exception e) {
			}
			animTick = -1;
		}
	}

	// Creates a sound player from the given filename
	private Player createPlayer(String filename) {
		Player p = null;
		try {
			InputStream StartSounBG = openResource(this.getClass(), filename);
			// The content type is chosen by filename: only /bomb.wav is wave audio, and everything
			// else is MIDI.
			if (filename.equals("/bomb.wav")) {
				System.out.println("play wav");
				p = Manager.createPlayer(StartSounBG, "audio/x-wav");
			} else
				p = Manager.createPlayer(StartSounBG, "audio/midi");
		} catch (Exception e) {
			System.out.println(e);
			p = null;
		}
		return p;
	}

	public void playerUpdate(Player player, String event, Object eventData) {
	}

}// main class end
