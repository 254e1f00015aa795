import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class Game extends Canvas implements Runnable, PlayerListener {
	public AlliedForces midlet;
	public Image bufferImage;
	public Unit[] units;
	public int viewWidth;
	public int viewHeight;
	public int currentUnit;
	public int value;
	public int count;
	public boolean active;
	public int level;
	public int viewX;
	public int viewY;
	// true while the arrow keys move the screen instead of the character
	public boolean cameraMode;
	public Image[] images;
	public int viewedEnemy;
	/**
	 * A target whose row and col are both -1 counts as done: the tutorial and checkLevelGoal test
	 * for that pair. The second and third targets follow the same rule.
	 */
	public int targetRow;
	public int targetCol;
	public int secondTargetRow;
	public int secondTargetCol;
	public int thirdTargetRow;
	public int thirdTargetCol;
	public int amount;
	public int levelComplete;
	public int tutorialStep;
	public boolean tutorialActive;
	public int[] actionCounts;

	// Advances the tutorial: even steps show a hint, odd steps wait until the player has done it
	public void updateTutorial() {
		switch (tutorialStep) {
			case 0:
			case 1:
				if (tutorialStep == 0) {
					showMessage("\u6309\u65b9\u5411\u952e\uff0c\u53ef\u4ee5\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u8bf7\u5c06\u4eba\u7269\u79fb\u52a8\u5230\u6307\u5b9a\u5730\u70b9\u3002");
					tutorialStep = 1;
					targetCol = units[0].col;
					// The goal is 4 rows below unit 0. Step 1 accepts any cell within one row and
					// one column of it, and only once moveState is 0.
					targetRow = units[0].row + 4;
					break;
				}
				if (units[0].row >= targetRow - 1 && units[0].row <= targetRow + 1 && units[0].col >= targetCol - 1 && units[0].col <= targetCol + 1 && units[0].moveState == 0) {
					tutorialStep++;
					actionCounts[6] = 0;
					// Clears the goal, so the pair reads as done, as checkLevelGoal treats it.
					targetCol = -1;
					targetRow = -1;
				}
				break;
			case 2:
			case 3:
				if (tutorialStep == 2) {
					showMessage("\u6309#\u952e\uff0c\u53ef\u4ee5\u5728\u5c4f\u5e55\u63a7\u5236\u548c\u4eba\u7269\u63a7\u5236\u4e4b\u95f4\u5207\u6362\u3002");
					tutorialStep = 3;
					break;
				}
				if (actionCounts[6] >= 1) {
					tutorialStep++;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 4:
			case 5:
				if (tutorialStep == 4) {
					showMessage("\u518d\u6b21\u6309\u65b9\u5411\u952e\uff0c\u53ef\u4ee5\u63a7\u5236\u5c4f\u5e55\u79fb\u52a8\u3002\u8bf7\u4f7f\u7528\u5c4f\u5e55\u4e2d\u95f4\u7684\u773c\u775b\uff0c\u5bf9\u51c6\u654c\u4eba\u8eab\u4e0a\u7684\u9009\u62e9\u6846\u63095\u952e\uff0c\u6765\u67e5\u770b\u654c\u4eba\u89c6\u91ce\u3002");
					tutorialStep = 5;
					break;
				}
				// viewedEnemy stays below 0 until an enemy has been viewed.
				if (viewedEnemy > -1) {
					tutorialStep++;
					actionCounts[6] = 0;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 6:
			case 7:
				if (tutorialStep == 6) {
					showMessage("\u518d\u6b21\u6309#\u952e\uff0c\u53ef\u4ee5\u56de\u5230\u4eba\u7269\u63a7\u5236\u72b6\u6001\u3002\u8bf7\u5148\u5c06\u5c4f\u5e55\u79fb\u5230\u4e3b\u89d2\u4e0a\u7a7a\uff0c\u5e76\u4e14\u7528#\u952e\u8fdb\u5165\u4eba\u7269\u63a7\u5236\u72b6\u6001\u3002");
					tutorialStep = 7;
					break;
				}
				// The bounds are strict, so a unit exactly on the view edge does not count.
				if (!cameraMode && units[currentUnit].x > viewX && units[currentUnit].x < viewX + viewWidth && units[currentUnit].y > viewY && units[currentUnit].y < viewY + viewHeight) {
					tutorialStep++;
					actionCounts[10] = 0;
					actionCounts[2] = 0;
					actionCounts[3] = 0;
					actionCounts[0] = 0;
					actionCounts[1] = 0;
				}
				break;
			case 8:
			case 9:
				if (tutorialStep == 8) {
					showMessage("\u4e0d\u65ad\u63097\u952e\uff0c\u53ef\u4ee5\u8f6e\u9009\u6280\u80fd\u3002\u6280\u80fd\u5206\u4e3a\u91ca\u653e\u6280\u80fd\u548c\u89e6\u78b0\u6280\u80fd\u3002\u8bf7\u5148\u5c06\u6280\u80fd\u5207\u6362\u5230\u91d1\u5b50\u6280\u80fd\u3002\u4f7f\u91d1\u5b50\u5149\u6807\u505c\u5728\u9ad8\u4eae\u663e\u793a\u6846\u3002");
					tutorialStep = 9;
					break;
				}
				if (units[0].skill == 4) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 10:
			case 11:
				if (tutorialStep == 10) {
					showMessage("\u91d1\u5b50\u6280\u80fd\u5c5e\u4e8e\u91ca\u653e\u6280\u80fd\uff0c\u53ef\u4ee5\u57281\u4e2a\u8eab\u4f4d\u7684\u8303\u56f4\u5185\u8bf1\u60d1\u654c\u4eba\u505c\u7559\u5e76\u4e14\u6361\u53d6\uff0c\u8bf7\u4f7f\u75285\u952e\u5c06\u91d1\u5b50\u653e\u5230\u5730\u4e0a\u3002");
					tutorialStep = 11;
					break;
				}
				if (units[0].skills[4] == 0) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 12:
			case 13:
				if (tutorialStep == 12) {
					showMessage("\u4f60\u53ef\u4ee5\u53d1\u73b0\uff0c\u5f53\u4eba\u7269\u8d70\u8fd1\u5730\u4e0a\u7684\u91d1\u5b50\u65f6\u4f1a\u51fa\u73b0\u9009\u4e2d\u6846\uff0c\u6b64\u65f6\u5c06\u6280\u80fd\u5207\u6362\u5230\u624b\u638c\u6280\u80fd\uff0c\u63095\u952e\u53ef\u4ee5\u62fe\u53d6\u91d1\u5b50\u3002");
					tutorialStep = 13;
					break;
				}
				if (units[0].skills[4] == 12) {
					tutorialStep++;
					actionCounts[4] = 0;
					actionCounts[10] = 0;
				}
				break;
			case 14:
			case 15:
				if (tutorialStep == 14) {
					showMessage("\u5315\u9996\u6280\u80fd\u5c5e\u4e8e\u89e6\u78b0\u6280\u80fd\uff0c\u8bf7\u5c06\u6280\u80fd\u5207\u6362\u5230\u5315\u9996\u6280\u80fd\u3002");
					tutorialStep = 15;
					break;
				}
				if (units[0].skill == 1) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 16:
			case 17:
				if (tutorialStep == 16) {
					showMessage("\u6f5c\u4f0f\u5230\u6865\u4e0a\u654c\u4eba\u80cc\u540e\uff0c\u5f53\u654c\u4eba\u8eab\u4e0a\u51fa\u73b0\u9009\u4e2d\u6846\u65f6\uff0c\u63095\u952e\u4f7f\u7528\u5315\u9996\u6280\u80fd\uff0c\u6740\u6b7b\u654c\u4eba\u3002\u5982\u679c\u8eb2\u8fc7\u654c\u4eba\u89c6\u91ce\u6709\u56f0\u96be\uff0c\u53ef\u4ee5\u5c06\u91d1\u5b50\u653e\u5728\u654c\u4eba\u7684\u5de1\u903b\u8def\u7ebf\u4e0a\uff0c\u5f15\u8bf1\u654c\u4eba\u3002");
					// This method never moves the tutorial on from step 17.
					tutorialStep = 17;
				}
				break;
			case 18:
			case 19:
				if (tutorialStep == 18) {
					showMessage("\u5f53\u8d70\u8fd1\u5c38\u4f53\u51fa\u73b0\u9009\u62e9\u6846\u4e4b\u540e\uff0c\u4f7f\u7528\u624b\u638c\u6280\u80fd\uff0c\u53ef\u4ee5\u5c06\u5c38\u4f53\u62b1\u8d77\uff0c\u8bf7\u5c06\u5c38\u4f53\u79fb\u52a8\u5230\u6307\u5b9a\u9690\u85cf\u5730\u70b9\u3002");
					tutorialStep = 19;
					break;
				}
				if (thirdTargetCol == -1 && thirdTargetRow == -1) {
					tutorialStep++;
				}
				break;
			case 20:
			case 21:
				if (tutorialStep == 20) {
					showMessage("\u63099\u952e\u53ef\u4ee5\u4f7f\u4e3b\u89d2\u5728\u7ad9\u7acb\u548c\u9041\u5730\u4e4b\u95f4\u5207\u6362\uff0c\u63090\u952e\u53ef\u4ee5\u5728\u4eba\u7269\u4e4b\u95f4\u8f6e\u9009\u3002");
					tutorialStep = 21;
					break;
				}
				if (actionCounts[14] >= 2 && actionCounts[11] >= 1) {
					tutorialStep++;
					actionCounts[4] = 0;
				}
				break;
			case 22:
			case 23:
				if (tutorialStep == 22) {
					showMessage("\u6253\u5f00\u6697\u5668\u6280\u80fd\u4e4b\u540e\uff0c\u4eba\u7269\u89c6\u91ce\u4f1a\u6269\u5927\uff0c\u53ef\u4ee5\u5728\u66f4\u8fdc\u7684\u8ddd\u79bb\u8c03\u51fa\u654c\u4eba\u7684\u9009\u62e9\u6846\uff0c\u5bf9\u7740\u9009\u62e9\u6846\u53d1\u6697\u5668\u5c31\u884c\u5566\uff01\u7cfb\u7edf\u4f1a\u6839\u636e\u4f60\u7684\u51c6\u661f\u6765\u8bc4\u5206\uff01\u4f46\u662f\u8bf7\u8bb0\u4f4f\uff0c\u5f53\u51c6\u661f\u53d8\u6210\u9ec4\u8272\u7684\u65f6\u5019\u662f\u65e0\u6cd5\u7528\u6697\u5668\u3002");
					tutorialStep = 23;
					break;
				}
				if (actionCounts[4] >= 5 && units[currentUnit].skills[units[currentUnit].skill] == 3) {
					// The tutorial ends here with tutorialStep left at 23. The default branch
					// means higher steps do nothing.
					showMessage("\u611f\u8c22\u4f7f\u7528\u6559\u5b66\u5173\u5361\uff0c\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u57fa\u672c\u64cd\u4f5c\uff0c\u5176\u4ed6\u7684\u6280\u80fd\u4e0e\u79d8\u7c4d\u5c31\u7b49\u7740\u4f60\u81ea\u5df1\u53bb\u53d1\u73b0\u54af\uff01\u591a\u770b\u770b\u5e2e\u52a9\u5427\uff01");
					tutorialActive = false;
				}
				break;
			default:
				break;
		}
	}

	// Sets levelComplete once the goal of the current level is met
	public void checkLevelGoal() {
		if (level == 3) {
			// Only unit 3 counts, within one cell of the target and stopped.
			if (units[3].row >= targetRow - 1 && units[3].row <= targetRow + 1 && units[3].col >= targetCol - 1 && units[3].col <= targetCol + 1 && units[3].moveState == 0) {
				levelComplete = 1;
			}
		} else if (level == 2) {
			if (targetCol == -1 && targetRow == -1) {
				levelComplete = 1;
			}
		} else if (level == 4) {
			// Both first targets must be cleared before the meeting point is checked.
			if (targetCol == -1 && targetRow == -1 && secondTargetCol == -1 && secondTargetRow == -1) {
				// every remaining unit has to be near the meeting point
				int allGathered = 0;
				for (int unit = 0; unit < 4; unit++) {
					if (!units[unit].inactive) {
						// Example: with the third target at row 12, col 14, a unit at row 10, col
						// 10 is close enough, but one at col 9 or row 9 is not.
						if (Math.abs(units[unit].row - thirdTargetRow) > 2 || Math.abs(units[unit].col - thirdTargetCol) > 4) {
							allGathered = 0;
							break;
						}
						allGathered = 1;
					}
				}
				// If all four units are inactive, allGathered stays 0 and the level is not
				// completed.
				if (allGathered != 0) {
					levelComplete = 1;
				}
				return;
			}
		} else if (level == 5 && targetCol == -1 && targetRow == -1 && secondTargetCol == -1 && secondTargetRow == -1 && thirdTargetCol == -1 && thirdTargetRow == -1) {
			levelComplete = 1;
		}
	}

	// Looks for a target cell in front of the current unit, up to two cells away
	public void findNearbyTarget() {
		try {
			if (cameraMode) {
				return;
			}
			// Cleared first, so a failed search, or a direction outside 1 to 4, leaves no target.
			units[currentUnit].targetRow = -1;
			units[currentUnit].targetCol = -1;
			int range = 2;
			if (units[currentUnit].direction == 1) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(units[currentUnit].row + offset, units[currentUnit].col - dist)) {
							units[currentUnit].targetRow = units[currentUnit].row + offset;
							units[currentUnit].targetCol = units[currentUnit].col - dist;
							// This break only leaves the offset loop. The targetRow check below
							// ends the search.
							break;
						}
					}
					if (units[currentUnit].targetRow != -1) {
						return;
					}
				}
				return;
			}
			if (units[currentUnit].direction == 2) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(units[currentUnit].row + offset, units[currentUnit].col + dist)) {
							units[currentUnit].targetRow = units[currentUnit].row + offset;
							units[currentUnit].targetCol = units[currentUnit].col + dist;
							break;
						}
					}
					if (units[currentUnit].targetRow != -1) {
						return;
					}
				}
				return;
			}
			if (units[currentUnit].direction == 3) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						// For this direction, distance 1 scans the unit's own row and distance 2
						// the row above it. Direction 4 instead scans row + 1 and row + 2.
						if (hasTargetAt(units[currentUnit].row + 1 - dist, units[currentUnit].col + offset)) {
							units[currentUnit].targetRow = units[currentUnit].row + 1 - dist;
							units[currentUnit].targetCol = units[currentUnit].col + offset;
							break;
						}
					}
					if (units[currentUnit].targetRow != -1) {
						return;
					}
				}
				return;
			}
			if (units[currentUnit].direction == 4) {
				for (int dist = 1; dist <= range; dist++) {
					for (int offset = -dist; offset <= dist; offset++) {
						if (hasTargetAt(units[currentUnit].row + dist, units[currentUnit].col + offset)) {
							units[currentUnit].targetRow = units[currentUnit].row + dist;
							units[currentUnit].targetCol = units[currentUnit].col + offset;
							break;
						}
					}
					if (units[currentUnit].targetRow != -1) {
						return;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("exception in do_people(): ").append(e).toString());
		}
	}
}
