import java.io.DataInputStream;

public class MapLoader
{
	public Game game;


	public MapLoader(Game game)
	{
		this.game = game;
	}


	//	This function loads in the map tiles for a given level
	public void loadMap(int level)
	{
		// Fixed 35x35 buffer: every map file holds exactly 35*35 ints, and mapCols and mapRows
		// must not exceed 35 or the copy loop below indexes past it.
		int [][] map = new int[ 35 ][ 35 ];


		DataInputStream in = null;
		try
		{


			// Resource name is built from the level number, so level 3 reads "/map3.dat".
			in = new DataInputStream( Game.openResource( this.getClass(), "/map" + level + ".dat" ) );

			for (int r = 0; r < 35; ++r)
			{
				// DataInputStream.readInt reads four bytes big-endian per cell, row-major, so the
				// file must be at least 4900 bytes.
				for (int c = 0; c < 35; ++c)
					map[ r ][ c ] = in.readInt();
			}
		}
		catch (Exception e) {}
		finally
		{
			try { in.close(); } catch (Exception e) {}
		}


		// Buffer size is derived from the map size. bufCols comes from mapRows and bufRows from
		// mapCols, and both depend on the current tileWidth and tileHeight, so those must be set before
		// this call.
		game.bufCols = game.mapRows * game.tileWidth / 15;
		game.bufRows = game.mapCols * game.tileHeight / 8;

		// Allocated fresh on each load, so nothing from a previous level survives.
		game.tiles = new int[game.mapCols][game.mapRows];
		// Both layers must exist before the tile loop below, because the water and object setup
		// write into them.
		game.grid = new int[2][game.bufRows][game.bufCols];

		// Layer 0 starts at -1 and layer 1 at 0 in every cell; later steps only overwrite
		// individual cells.
		for (int r = 0; r < game.bufRows; ++r)
		{
			for (int c = 0; c < game.bufCols; ++c)
			{
				game.grid[0][r][c] = -1;
				game.grid[1][r][c] = 0;
			}
		}

		for (int r = 0; r < game.mapCols; ++r)
		{
			for (int c = 0; c < game.mapRows; ++c)
			{
				// The low 6 bits of each stored int are the tile id (0..63). Bits 6..10 carry the
				// object id, read below.
				game.tiles[r][c] = map[r][c] & 0x3f;
				//	Check our tile type, and mark our water cells if we're a water tile
				if (game.isWaterTile(game.tiles[r][c]))
				{
					// Grid cell (r, c) maps to buffer row bufRows/2 - c + r and buffer column c +
					// r + 1. For r=2, c=5 that is row bufRows/2 - 3, column 8. The buffer must be
					// large enough for every path cell and its neighbours, or this throws
					// ArrayIndexOutOfBounds. A cell already holding 5 is left as it is.
					if (game.grid[1][game.bufRows / 2 - c + r][c + r + 1] != 5)
					{
						game.grid[1][game.bufRows / 2 - c + r][c + r + 1] = 6;

						if (game.tiles[r][c] == 32 || game.tiles[r][c] == 33 || game.tiles[r][c] == 34)
						{
							// Tiles 32, 33 and 34 also mark the four buffer cells above, below,
							// left and right of the centre, so those need one spare row and column
							// of margin.
							game.grid[1][game.bufRows / 2 - c + r + 1][c + r + 1] = 6;
							game.grid[1][game.bufRows / 2 - c + r - 1][c + r + 1] = 6;
							game.grid[1][game.bufRows / 2 - c + r][c + r + 1 + 1] = 6;
							game.grid[1][game.bufRows / 2 - c + r][c + r + 1 - 1] = 6;
						}
					}
				}

				// Bits 6..10 give the object id (0..31). Zero means no object, so only nonzero
				// values call placeTile. Note the argument order is (c, r).
				int objectId = (map[r][c] >> 6) & 0x1f;

				if (objectId != 0)
					game.placeTile(c, r, objectId);
			}
		}
	}


	//	This function sets up the level data
	public void setupLevel(int level)
	{
		// Each level block must set mapCols and mapRows before loadMap, since loadMap sizes the
		// buffers from them. Everything after loadMap depends on the new bufRows and layers, so
		// the order cannot be swapped. A level outside 1..5 changes nothing.
		if (level == 1)
		{
			game.mapCols = 35;
			game.mapRows = 35;
			loadMap(level);

			// Heroes go in layer 0 as 41 plus the hero slot (41..44) and in layer 1 as 4.
			// They are written after loadMap, so they overwrite any water mark 6 on the same cell.
			game.heroes[0] = new StageData(0, 9, 19, game.bufRows);
			// The StageData field row is used as the first (row) index of the layer and
			// col as the second.
			game.grid[0][game.heroes[0].row][game.heroes[0].col] = 41;
			game.grid[1][game.heroes[0].row][game.heroes[0].col] = 4;
			game.heroPresent[0] = 1;

			game.heroes[2] = new StageData(2, 9, 22, game.bufRows);
			game.grid[0][game.heroes[2].row][game.heroes[2].col] = 43;
			game.grid[1][game.heroes[2].row][game.heroes[2].col] = 4;
			game.heroPresent[2] = 1;

			// Guards are written after the heroes, so a guard on a hero's cell replaces its
			// code.
			game.enemies = new StageData[3];
			game.enemies[0] = new StageData(0, 24, 8, 2, game.bufRows, game.toPath(new int[][] {{24, 8}, {27, 11}}));

			game.enemies[1] = new StageData(0, 25, 22, 2, game.bufRows, game.toPath(new int[][] {{25, 22}, {22, 25}, {20, 23}}));

			game.enemies[2] = new StageData(0, 21, 12, 2, game.bufRows, game.toPath(new int[][] {{21, 12}, {18, 15}, {15, 12}}));

			// Layer 0 gets 45 plus the guard index and layer 1 gets 3. With 22 guards on level 5 the
			// ids run 45..66.
			for (int i = 0; i < game.enemies.length; ++i)
			{
				game.grid[0][game.enemies[i].row][game.enemies[i].col] = 45 + i;
				game.grid[1][game.enemies[i].row][game.enemies[i].col] = 3;
			}

			// The first dimension must equal enemies.length. Level 1 sets no marker1Col, marker1Row,
			// marker2Col, marker2Row, marker3Col or marker3Row, so whatever values those already hold
			// are kept.
			game.shadowMask = new int[3][5][9];
		}

		if (level == 2)
		{
			game.mapCols = 35;
			game.mapRows = 35;
			loadMap(level);

			game.heroes[0] = new StageData(0, 6, 11, game.bufRows);
			game.grid[0][game.heroes[0].row][game.heroes[0].col] = 41;
			game.grid[1][game.heroes[0].row][game.heroes[0].col] = 4;
			game.heroPresent[0] = 1;

			game.heroes[1] = new StageData(1, 4, 12, game.bufRows);
			game.grid[0][game.heroes[1].row][game.heroes[1].col] = 42;
			game.grid[1][game.heroes[1].row][game.heroes[1].col] = 4;
			game.heroPresent[1] = 1;

			game.heroes[2] = new StageData(2, 3, 13, game.bufRows);
			game.grid[0][game.heroes[2].row][game.heroes[2].col] = 43;
			game.grid[1][game.heroes[2].row][game.heroes[2].col] = 4;
			game.heroPresent[2] = 1;

			// Twelve enemies, so shadowMask below is sized 12 and the marker ids run 45..56.
			game.enemies = new StageData[12];
			game.enemies[0] = new StageData(0, 25, 16, 2, game.bufRows, game.toPath(new int[][] {{25, 16}, {23, 18}, {25, 20}}));

			game.enemies[1] = new StageData(0, 23, 21, 2, game.bufRows, game.toPath(new int[][] {{23, 21}, {25, 23}}));

			game.enemies[2] = new StageData(0, 25, 10, 2, game.bufRows, game.toPath(new int[][] {{25, 10}, {22, 13}}));

			game.enemies[3] = new StageData(0, 15, 11, 2, game.bufRows, game.toPath(new int[][] {{15, 11}, {18, 14}}));

			game.enemies[4] = new StageData(0, 15, 13, 2, game.bufRows, game.toPath(new int[][] {{15, 13}}));

			game.enemies[5] = new StageData(0, 20, 15, 2, game.bufRows, game.toPath(new int[][] {{20, 15}, {17, 18}, {14, 15}}));

			game.enemies[6] = new StageData(0, 17, 24, 2, game.bufRows, game.toPath(new int[][] {{17, 24}, {21, 28}}));

			game.enemies[7] = new StageData(0, 21, 26, 2, game.bufRows, game.toPath(new int[][] {{21, 26}, {17, 22}}));

			game.enemies[8] = new StageData(0, 12, 18, 2, game.bufRows, game.toPath(new int[][] {{12, 18}, {5, 25}}));

			game.enemies[9] = new StageData(0, 11, 22, 2, game.bufRows, game.toPath(new int[][] {{11, 22}, {15, 26}}));

			game.enemies[10] = new StageData(0, 11, 11, 2, game.bufRows, game.toPath(new int[][] {{11, 11}, {8, 14}, {11, 17}, {12, 16}, {9, 13}}));

			game.enemies[11] = new StageData(0, 14, 5, 2, game.bufRows, game.toPath(new int[][] {{14, 5}, {9, 10}}));

			for (int i = 0; i < game.enemies.length; ++i)
			{
				game.grid[0][game.enemies[i].row][game.enemies[i].col] = 45 + i;
				game.grid[1][game.enemies[i].row][game.enemies[i].col] = 3;
			}

			// Must stay in step with the enemies array length above.
			game.shadowMask = new int[12][5][9];
			game.marker1Col = 49;
			// Levels 2 and 3 set only the first marker. The other markers keep whatever values
			// they already hold.
			game.marker1Row = 23;
		}

		if (level == 3)
		{
			game.mapCols = 35;
			game.mapRows = 35;
			loadMap(level);

			game.heroes[0] = new StageData(0, 4, 7, game.bufRows);
			game.grid[0][game.heroes[0].row][game.heroes[0].col] = 41;
			game.grid[1][game.heroes[0].row][game.heroes[0].col] = 4;
			game.heroPresent[0] = 1;

			game.heroes[1] = new StageData(1, 4, 6, game.bufRows);
			game.grid[0][game.heroes[1].row][game.heroes[1].col] = 42;
			game.grid[1][game.heroes[1].row][game.heroes[1].col] = 4;
			game.heroPresent[1] = 1;

			game.heroes[2] = new StageData(2, 4, 4, game.bufRows);
			game.grid[0][game.heroes[2].row][game.heroes[2].col] = 43;
			game.grid[1][game.heroes[2].row][game.heroes[2].col] = 4;
			game.heroPresent[2] = 1;

			// Fourth hero, code 44, placed on the opposite side of the map from the other
			// three.
			game.heroes[3] = new StageData(3, 33, 6, game.bufRows);
			game.grid[0][game.heroes[3].row][game.heroes[3].col] = 44;
			game.grid[1][game.heroes[3].row][game.heroes[3].col] = 4;
			game.heroPresent[3] = 1;
			// Set after construction, so it overrides whatever StageData put in that slot.
			game.heroes[3].skills[1] = 0;

			// Eighteen enemies, so the marker ids run 45..62 and shadowMask below is sized 18.
			game.enemies = new StageData[18];
			game.enemies[0] = new StageData(0, 9, 13, 3, game.bufRows, game.toPath(new int[][] {{9, 13}}));

			game.enemies[1] = new StageData(0, 11, 7, 2, game.bufRows, game.toPath(new int[][] {{11, 7}, {10, 8}, {11, 9}, {10, 10}, {11, 11}}));

			game.enemies[2] = new StageData(0, 25, 9, 3, game.bufRows, game.toPath(new int[][] {{25, 9}}));

			game.enemies[3] = new StageData(0, 11, 14, 2, game.bufRows, game.toPath(new int[][] {{11, 14}, {9, 16}, {11, 18}}));

			game.enemies[4] = new StageData(0, 8, 21, 2, game.bufRows, game.toPath(new int[][] {{8, 21}}));

			game.enemies[5] = new StageData(0, 6, 22, 2, game.bufRows, game.toPath(new int[][] {{6, 22}, {10, 26}}));

			game.enemies[6] = new StageData(0, 14, 25, 2, game.bufRows, game.toPath(new int[][] {{14, 25}}));

			game.enemies[7] = new StageData(0, 13, 26, 2, game.bufRows, game.toPath(new int[][] {{13, 26}, {10, 23}}));

			game.enemies[8] = new StageData(0, 28, 7, 2, game.bufRows, game.toPath(new int[][] {{28, 7}}));

			game.enemies[9] = new StageData(0, 27, 2, 2, game.bufRows, game.toPath(new int[][] {{27, 2}, {24, 5}, {25, 6}}));

			game.enemies[10] = new StageData(0, 29, 11, 2, game.bufRows, game.toPath(new int[][] {{29, 11}, {27, 13}, {24, 10}}));

			game.enemies[11] = new StageData(0, 15, 11, 2, game.bufRows, game.toPath(new int[][] {{15, 11}, {14, 10}, {15, 9}, {14, 8}, {15, 7}}));

			game.enemies[12] = new StageData(0, 14, 18, 2, game.bufRows, game.toPath(new int[][] {{14, 18}, {17, 21}}));

			game.enemies[13] = new StageData(0, 18, 16, 2, game.bufRows, game.toPath(new int[][] {{18, 16}, {15, 13}}));

			game.enemies[14] = new StageData(0, 25, 20, 2, game.bufRows, game.toPath(new int[][] {{25, 20}, {23, 22}, {19, 18}, {23, 14}, {25, 16}}));

			game.enemies[15] = new StageData(0, 26, 21, 2, game.bufRows, game.toPath(new int[][] {{25, 22}, {23, 24}, {17, 18}, {23, 12}, {26, 15}}));

			game.enemies[16] = new StageData(0, 27, 20, 3, game.bufRows, game.toPath(new int[][] {{27, 20}, {28, 21}, {27, 22}, {26, 21}}));

			game.enemies[17] = new StageData(0, 31, 24, 3, game.bufRows, game.toPath(new int[][] {{31, 24}}));

			for (int i = 0; i < game.enemies.length; ++i)
			{
				game.grid[0][game.enemies[i].row][game.enemies[i].col] = 45 + i;
				game.grid[1][game.enemies[i].row][game.enemies[i].col] = 3;
			}

			// Must match the enemies length of 18.
			game.shadowMask = new int[18][5][9];
			game.marker1Col = 60;
			game.marker1Row = 30;
		}

		if (level == 4)
		{
			game.mapCols = 35;
			game.mapRows = 35;
			loadMap(level);

			game.heroes[0] = new StageData(0, 4, 28, game.bufRows);
			game.grid[0][game.heroes[0].row][game.heroes[0].col] = 41;
			game.grid[1][game.heroes[0].row][game.heroes[0].col] = 4;
			game.heroPresent[0] = 1;

			game.heroes[1] = new StageData(1, 5, 29, game.bufRows);
			game.grid[0][game.heroes[1].row][game.heroes[1].col] = 42;
			game.grid[1][game.heroes[1].row][game.heroes[1].col] = 4;
			game.heroPresent[1] = 1;

			game.heroes[2] = new StageData(2, 6, 30, game.bufRows);
			game.grid[0][game.heroes[2].row][game.heroes[2].col] = 43;
			game.grid[1][game.heroes[2].row][game.heroes[2].col] = 4;
			game.heroPresent[2] = 1;

			game.heroes[3] = new StageData(3, 3, 30, game.bufRows);
			game.grid[0][game.heroes[3].row][game.heroes[3].col] = 44;
			game.grid[1][game.heroes[3].row][game.heroes[3].col] = 4;
			game.heroPresent[3] = 1;

			// Nineteen enemies, so the marker ids run 45..63.
			game.enemies = new StageData[19];
			game.enemies[0] = new StageData(0, 6, 23, 3, game.bufRows, game.toPath(new int[][] {{6, 23}, {10, 27}}));

			game.enemies[1] = new StageData(0, 12, 24, 2, game.bufRows, game.toPath(new int[][] {{12, 24}, {9, 21}}));

			game.enemies[2] = new StageData(0, 25, 9, 3, game.bufRows, game.toPath(new int[][] {{25, 9}}));

			game.enemies[3] = new StageData(0, 14, 17, 2, game.bufRows, game.toPath(new int[][] {{14, 17}}));

			game.enemies[4] = new StageData(0, 14, 21, 3, game.bufRows, game.toPath(new int[][] {{14, 21}}));

			game.enemies[5] = new StageData(0, 13, 19, 2, game.bufRows, game.toPath(new int[][] {{13, 19}, {12, 20}, {11, 19}, {10, 20}, {9, 19}, {8, 20}}));

			game.enemies[6] = new StageData(0, 16, 20, 2, game.bufRows, game.toPath(new int[][] {{16, 20}, {17, 19}, {18, 20}, {19, 19}, {20, 20}, {21, 19}}));

			game.enemies[7] = new StageData(0, 15, 25, 2, game.bufRows, game.toPath(new int[][] {{15, 25}}));

			game.enemies[8] = new StageData(0, 24, 18, 2, game.bufRows, game.toPath(new int[][] {{24, 18}, {27, 15}}));

			game.enemies[9] = new StageData(0, 24, 20, 3, game.bufRows, game.toPath(new int[][] {{24, 20}}));

			game.enemies[10] = new StageData(0, 24, 27, 2, game.bufRows, game.toPath(new int[][] {{24, 27}, {22, 29}, {21, 28}, {20, 29}, {19, 28}, {18, 29}, {17, 28}, {16, 29}}));

			game.enemies[11] = new StageData(0, 14, 31, 3, game.bufRows, game.toPath(new int[][] {{14, 31}}));

			game.enemies[12] = new StageData(0, 14, 13, 2, game.bufRows, game.toPath(new int[][] {{14, 13}}));

			game.enemies[13] = new StageData(0, 15, 4, 2, game.bufRows, game.toPath(new int[][] {{15, 4}}));

			game.enemies[14] = new StageData(0, 6, 11, 2, game.bufRows, game.toPath(new int[][] {{6, 11}, {5, 12}, {6, 13}, {5, 14}, {6, 15}, {5, 16}}));

			game.enemies[15] = new StageData(0, 3, 11, 4, game.bufRows, game.toPath(new int[][] {{3, 11}}));

			game.enemies[16] = new StageData(0, 8, 3, 3, game.bufRows, game.toPath(new int[][] {{8, 3}, {11, 6}}));

			game.enemies[17] = new StageData(0, 17, 6, 3, game.bufRows, game.toPath(new int[][] {{17, 6}, {19, 8}}));

			game.enemies[18] = new StageData(0, 27, 5, 3, game.bufRows, game.toPath(new int[][] {{27, 5}, {23, 9}}));

			for (int i = 0; i < game.enemies.length; ++i)
			{
				game.grid[0][game.enemies[i].row][game.enemies[i].col] = 45 + i;
				game.grid[1][game.enemies[i].row][game.enemies[i].col] = 3;
			}

			// Must match the enemies length of 19.
			game.shadowMask = new int[19][5][9];
			game.marker1Col = 49;
			game.marker1Row = 25;
			// Levels 4 and 5 also set the second and third markers. These values persist if a later
			// setupLevel call does not overwrite them.
			game.marker2Col = 58;
			game.marker2Row = 32;
			game.marker3Col = 35;
			game.marker3Row = 10;
		}

		if (level == 5)
		{
			game.mapCols = 35;
			game.mapRows = 35;
			loadMap(level);

			game.heroes[0] = new StageData(0, 28, 30, game.bufRows);
			game.grid[0][game.heroes[0].row][game.heroes[0].col] = 41;
			game.grid[1][game.heroes[0].row][game.heroes[0].col] = 4;
			game.heroPresent[0] = 1;

			game.heroes[1] = new StageData(1, 29, 30, game.bufRows);
			game.grid[0][game.heroes[1].row][game.heroes[1].col] = 42;
			game.grid[1][game.heroes[1].row][game.heroes[1].col] = 4;
			game.heroPresent[1] = 1;

			game.heroes[2] = new StageData(2, 28, 31, game.bufRows);
			game.grid[0][game.heroes[2].row][game.heroes[2].col] = 43;
			game.grid[1][game.heroes[2].row][game.heroes[2].col] = 4;
			game.heroPresent[2] = 1;

			game.heroes[3] = new StageData(3, 29, 31, game.bufRows);
			game.grid[0][game.heroes[3].row][game.heroes[3].col] = 44;
			game.grid[1][game.heroes[3].row][game.heroes[3].col] = 4;
			game.heroPresent[3] = 1;

			// Twenty-two enemies, the most of any level, so the marker ids run 45..66.
			game.enemies = new StageData[22];
			game.enemies[0] = new StageData(0, 30, 25, 3, game.bufRows, game.toPath(new int[][] {{30, 25}, {27, 28}}));

			game.enemies[1] = new StageData(0, 25, 28, 2, game.bufRows, game.toPath(new int[][] {{25, 28}, {29, 24}}));

			game.enemies[2] = new StageData(0, 24, 20, 3, game.bufRows, game.toPath(new int[][] {{24, 20}, {27, 23}}));

			game.enemies[3] = new StageData(0, 29, 20, 2, game.bufRows, game.toPath(new int[][] {{29, 20}}));

			game.enemies[4] = new StageData(0, 14, 21, 3, game.bufRows, game.toPath(new int[][] {{14, 21}}));

			game.enemies[5] = new StageData(0, 29, 13, 2, game.bufRows, game.toPath(new int[][] {{29, 13}, {28, 14}, {29, 15}, {28, 16}, {29, 17}, {28, 18}}));

			game.enemies[6] = new StageData(0, 29, 12, 2, game.bufRows, game.toPath(new int[][] {{29, 12}, {28, 11}, {29, 10}, {28, 9}, {29, 8}, {28, 7}}));

			game.enemies[7] = new StageData(0, 29, 4, 2, game.bufRows, game.toPath(new int[][] {{29, 4}}));

			game.enemies[8] = new StageData(0, 26, 4, 4, game.bufRows, game.toPath(new int[][] {{26, 4}}));

			game.enemies[9] = new StageData(0, 32, 9, 3, game.bufRows, game.toPath(new int[][] {{32, 9}, {30, 11}}));

			game.enemies[10] = new StageData(0, 28, 1, 2, game.bufRows, game.toPath(new int[][] {{28, 1}}));

			game.enemies[11] = new StageData(0, 23, 4, 3, game.bufRows, game.toPath(new int[][] {{23, 4}, {22, 5}, {21, 4}, {20, 5}, {19, 4}, {18, 5}}));

			game.enemies[12] = new StageData(0, 10, 4, 2, game.bufRows, game.toPath(new int[][] {{10, 4}, {11, 5}, {12, 4}, {13, 5}, {14, 4}, {15, 5}}));

			game.enemies[13] = new StageData(0, 14, 6, 4, game.bufRows, game.toPath(new int[][] {{14, 6}, {13, 7}, {14, 8}, {13, 9}, {14, 10}, {13, 11}}));

			game.enemies[14] = new StageData(0, 6, 11, 2, game.bufRows, game.toPath(new int[][] {{6, 11}, {5, 12}, {6, 13}, {5, 14}, {6, 15}, {5, 16}}));

			game.enemies[15] = new StageData(0, 11, 14, 2, game.bufRows, game.toPath(new int[][] {{11, 14}}));

			game.enemies[16] = new StageData(0, 4, 4, 4, game.bufRows, game.toPath(new int[][] {{4, 4}}));

			game.enemies[17] = new StageData(0, 12, 3, 4, game.bufRows, game.toPath(new int[][] {{12, 3}}));

			game.enemies[18] = new StageData(0, 3, 9, 3, game.bufRows, game.toPath(new int[][] {{3, 9}, {7, 13}}));

			game.enemies[19] = new StageData(0, 6, 24, 3, game.bufRows, game.toPath(new int[][] {{6, 24}, {3, 27}}));

			game.enemies[20] = new StageData(0, 3, 28, 3, game.bufRows, game.toPath(new int[][] {{3, 28}, {5, 30}}));

			game.enemies[21] = new StageData(0, 6, 28, 1, game.bufRows, game.toPath(new int[][] {{6, 28}}));

			for (int i = 0; i < game.enemies.length; ++i)
			{
				game.grid[0][game.enemies[i].row][game.enemies[i].col] = 45 + i;
				game.grid[1][game.enemies[i].row][game.enemies[i].col] = 3;
			}

			// Must match the enemies length of 22.
			game.shadowMask = new int[22][5][9];
			game.marker1Col = 35;
			game.marker1Row = 53;
			game.marker2Col = 9;
			game.marker2Row = 31;
			game.marker3Col = 30;
			game.marker3Row = 4;
		}
	}
}
