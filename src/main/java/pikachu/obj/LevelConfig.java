/*
 * Holds every setting of one level: its name and index, the board size, two integer grids for the
 * board, scoring and ending rules, and the timing and value ranges for generated, rotated, spun
 * and bomb pieces. Objects are filled either all at once by the long constructor or field by field
 * through setters. One config can be copied into another with set or the copy constructor. Only
 * the two grids are copied cell by cell; every other array and object reference ends up shared
 * between source and copy.
 */
package pikachu.obj;

public class LevelConfig {
	private int levelIndex; 				/* Chỉ số màn chơi */
	private String levelName; 				/* Tên màn chơi */
	
	private int rows; 						/* Số lượng dòng */
	private int cols; 						/* Số lượng cột */
	/**
	 * Plain rows by cols grid. The default constructor leaves it null, so set cannot run on such
	 * an object while the source has any cells, until setData gives it an array at least as large
	 * as the source.
	 */
	private int data[][];					/* Ma trận bàn chơi */
	/**
	 * Copied over the same rows by cols range as data, so cells of a larger source grid outside
	 * that range are not carried across by set.
	 */
	private int boardData[][]; 				/* Ma trận xen viền bàn chơi */
	private int numberOfPieces; 			/* Số lượng viên */
	
	private boolean limitedTime; 			/* true: Giới hạn thời gian */
	private EndType endType; 				/* Điều kiện dừng */
	private int star3Score; 				/* Điểm để được 3 sao */
	private int star2Score; 				/* Điểm để được 2 sao */
	private EatType eatType; 				/* Loại nguyên tố bị ăn */
	private float bonusThreshold; 			/* Hệ số nhân điểm */
	private float timeInSeconds; 			/* giây */
	private int targetScore; 				/* Điểm để kết thúc */
	private boolean autoSwap; 				/* Tự động đổi chỗ, nếu không còn đường để ăn */
	private boolean autoGenerate; 			/* Tự động sinh nguyên tố */
	
	/**
	 * Each min and max pair here and below is stored exactly as given; nothing in this class
	 * checks that a min is not above its max.
	 */
	private float minGenerated; 			/* Thời gian sau khi sinh càng nhỏ */
	private float maxGenerated;
	private int randomBaseValue; 			/* Cơ bản của nguyên tố được sinh ra */
	private int randomSocolaValue; 			/* socola */

	private boolean randomBrick; 			/* Nguyên tố xây tường */
	private int randomBrickValue;
	private boolean randomIce; 				/* Nguyên tố băng */
	private int randomIceValue;
	private boolean randomBomb; 			/* Nguyên tố bom */
	private int randomBombValue; 			/* 0 - theo random, !=0 kiểu  bom xác định */
	private int minBombValue; 				/* giá trị nhỏ nhất */
	private int maxBombValue; 				/* giá trị lớn nhất */
	
	private boolean autoRotate; 			/* Tự động luân chuyển */
	private float minRotated; 				/* Thời gian sau khi luân chuyển càng nhỏ */
	private float maxRotated;
	
	private boolean autoSpin;				/* Tự động di chuyển */
	private float minSpin;
	private float maxSpin;
	private int minSpinSpeed;
	private int maxSpinSpeed;
	
	private boolean randomDegree; 			/* Ngẫu nhiên chiều xoay */
	private int hintAvailable; 				/* gợi ý kết quả */
	private int swapAvailable; 				/* hoán đổi kết quả */
	
	/**
	 * Held by reference everywhere: the long constructor, set and setSwapCells all store the
	 * caller's array, so a copied config shares it with its source.
	 */
	private int swapCells[][];				/* vị trí được phép hán đổi cho nhau */
	
	private boolean autoBomb; 				/* Tự động sinh bom */
	private float minBomb; 					/* Thời gian sau khi sinh bom càng nhỏ */
	private float maxBomb;
	
	/**
	 * Leaves every array and object field null and every number and flag at Java's default, except
	 * randomBaseValue, which starts at 1.
	 */
	public LevelConfig() {
		randomBaseValue = 1;
	}
	
	/**
	 * Gives the new object its own grids. Both are allocated at the source's rows by cols before
	 * set runs, because set writes into existing arrays rather than creating them. For a 3 by 4
	 * source, two 3 by 4 arrays are made and 12 cells of each are copied; a source with 0 rows
	 * yields empty arrays and nothing is copied.
	 */
	public LevelConfig(LevelConfig levelConfig) {
		randomBaseValue = 1;
		this.data = new int[levelConfig.getRows()][levelConfig.getCols()];
		this.boardData = new int[levelConfig.getRows()][levelConfig.getCols()];

		// Must follow the allocation above, since set reads and writes this.data[i][j] and
		// this.boardData[i][j] and would throw a NullPointerException on null arrays.
		this.set(levelConfig);
	}
	
	/**
	 * Stores every argument as given, with no copying and no range checks, so data, boardData and
	 * swapCells stay the caller's arrays and later changes made through them show up here.
	 */
	public LevelConfig(int levelIndex, String levelName, int rows, int cols, int[][] data, int[][] boardData,
			int numberOfPieces, boolean limitedTime, EndType endType, int star3Score, int star2Score, EatType eatType,
			float bonusThreshold, float timeInSeconds, int targetScore, boolean autoSwap, boolean autoGenerate,
			float minGenerated, float maxGenerated, int randomBaseValue, boolean randomBrick, int randomBrickValue,
			boolean randomIce, int randomIceValue, int randomSocolaValue,
			boolean randomBomb, int randomBombValue, int minBombValue, int maxBombValue,
			boolean autoRotate, float minRotated, float maxRotated,
			boolean autoSpin, float minSpin, float maxSpin, int minSpinSpeed, int maxSpinSpeed,
			boolean autoBomb, float minBomb, float maxBomb, boolean randomDegree, int hintAvailable, int swapAvailable, int swapCells[][]) {
		this.randomBaseValue = 1;
		
		this.levelIndex = levelIndex;
		this.levelName = levelName;
		
		this.rows = rows;
		this.cols = cols;
		// rows and cols are not checked against the real size of data here, yet set later trusts
		// them as loop bounds.
		this.data = data;
		this.boardData = boardData;
		this.numberOfPieces = numberOfPieces;
		this.limitedTime = limitedTime;
		this.endType = endType;
		this.star3Score = star3Score;
		this.star2Score = star2Score;
		this.bonusThreshold = bonusThreshold;
		this.eatType = eatType;
		this.timeInSeconds = timeInSeconds;
		this.targetScore = targetScore;
		this.autoSwap = autoSwap;
		this.autoGenerate = autoGenerate;
		this.minGenerated = minGenerated;
		this.maxGenerated = maxGenerated;
		this.randomBaseValue = randomBaseValue;
		this.randomSocolaValue = randomSocolaValue;
		this.randomBrick = randomBrick;
		this.randomBrickValue = randomBrickValue;
		this.randomIce = randomIce;
		this.randomIceValue = randomIceValue;
		this.randomBomb = randomBomb;
		this.randomBombValue = randomBombValue;
		this.minBombValue = minBombValue;
		this.maxBombValue = maxBombValue;
		this.autoRotate = autoRotate;
		this.minRotated = minRotated;
		this.maxRotated = maxRotated;
		this.autoSpin = autoSpin;
		this.minSpin = minSpin;
		this.maxSpin = maxSpin;
		this.minSpinSpeed = minSpinSpeed;
		this.maxSpinSpeed = maxSpinSpeed;
		this.randomDegree = randomDegree;
		this.hintAvailable = hintAvailable;
		this.swapAvailable = swapAvailable;
		this.swapCells = swapCells;
		this.autoBomb = autoBomb;
		this.minBomb = minBomb;
		this.maxBomb = maxBomb;
		
	}

	/**
	 * Returns the live grid, not a copy; writing into it changes this config.
	 */
	public int[][] getBoardData() {
		return boardData;
	}

	public float getBonusThreshold() {
		return bonusThreshold;
	}

	public int getCols() {
		return cols;
	}

	/**
	 * Same as for boardData: callers that edit the returned array edit the stored board.
	 */
	public int[][] getData() {
		return data;
	}

	public EatType getEatType() {
		return eatType;
	}

	public EndType getEndType() {
		return endType;
	}

	public int getHintAvailable() {
		return hintAvailable;
	}

	public int getLevelIndex() {
		return levelIndex;
	}

	public String getLevelName() {
		return levelName;
	}

	public float getMaxBomb() {
		return maxBomb;
	}

	public int getMaxBombValue() {
		return maxBombValue;
	}

	public float getMaxGenerated() {
		return maxGenerated;
	}

	public float getMaxRotated() {
		return maxRotated;
	}

	public float getMaxSpin() {
		return maxSpin;
	}

	public int getMaxSpinSpeed() {
		return maxSpinSpeed;
	}

	public float getMinBomb() {
		return minBomb;
	}

	public int getMinBombValue() {
		return minBombValue;
	}

	public float getMinGenerated() {
		return minGenerated;
	}

	public float getMinRotated() {
		return minRotated;
	}

	public float getMinSpin() {
		return minSpin;
	}

	public int getMinSpinSpeed() {
		return minSpinSpeed;
	}

	public int getNumberOfPieces() {
		return numberOfPieces;
	}

	public int getRandomBaseValue() {
		return randomBaseValue;
	}

	public int getRandomBombValue() {
		return randomBombValue;
	}

	public int getRandomBrickValue() {
		return randomBrickValue;
	}

	public int getRandomIceValue() {
		return randomIceValue;
	}

	public int getRandomSocolaValue() {
		return randomSocolaValue;
	}

	public int getRows() {
		return rows;
	}

	public int getStar2Score() {
		return star2Score;
	}

	public int getStar3Score() {
		return star3Score;
	}

	public int getSwapAvailable() {
		return swapAvailable;
	}

	/**
	 * Returns the stored array, which after set may also belong to the source config.
	 */
	public int[][] getSwapCells() {
		return swapCells;
	}

	public int getTargetScore() {
		return targetScore;
	}

	public float getTimeInSeconds() {
		return timeInSeconds;
	}

	public boolean isAutoBomb() {
		return autoBomb;
	}

	public boolean isAutoGenerate() {
		return autoGenerate;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public boolean isAutoSpin() {
		return autoSpin;
	}

	public boolean isAutoSwap() {
		return autoSwap;
	}

	public boolean isLimitedTime() {
		return limitedTime;
	}

	public boolean isRandomBomb() {
		return randomBomb;
	}

	public boolean isRandomBrick() {
		return randomBrick;
	}

	public boolean isRandomDegree() {
		return randomDegree;
	}

	public boolean isRandomIce() {
		return randomIce;
	}

	/**
	 * Overwrites this object with the values of levelConfig. Precondition: this.data and
	 * this.boardData must already exist with at least the source's rows by cols, and the source
	 * grids must be at least that large too. Otherwise an ArrayIndexOutOfBoundsException or
	 * NullPointerException is thrown partway, leaving index, name, rows and cols already changed.
	 */
	public void set(LevelConfig levelConfig) {
		this.levelIndex = levelConfig.getLevelIndex();
		this.levelName = levelConfig.getLevelName();
		
		// rows and cols are taken first because both copy loops below use them as bounds.
		this.rows = levelConfig.getRows();
		this.cols = levelConfig.getCols();
		
		// The cell by cell copy keeps this object's own row arrays, so editing either config's
		// grid afterwards does not affect the other.
		int data[][] = levelConfig.getData();
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.cols; j++) {
				this.data[i][j] = data[i][j];
			}
		}
		
		// Uses the same rows by cols bounds as data; cells of the source boardData beyond that
		// range are not copied.
		int boardData[][] = levelConfig.getBoardData();
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				this.boardData[i][j] = boardData[i][j];
			}
		}
		
		this.numberOfPieces = levelConfig.getNumberOfPieces();
		this.limitedTime = levelConfig.isLimitedTime();
		// endType, eatType and levelName are object references and are shared, not duplicated.
		this.endType = levelConfig.getEndType();
		this.star3Score = levelConfig.getStar3Score();
		this.star2Score = levelConfig.getStar2Score();
		this.eatType = levelConfig.getEatType();
		this.bonusThreshold = levelConfig.getBonusThreshold();
		this.timeInSeconds = levelConfig.getTimeInSeconds();
		this.targetScore = levelConfig.getTargetScore();
		this.autoSwap = levelConfig.isAutoSwap();
		this.autoGenerate = levelConfig.isAutoGenerate();
		this.minGenerated = levelConfig.getMinGenerated();
		this.maxGenerated = levelConfig.getMaxGenerated();
		this.randomBaseValue = levelConfig.getRandomBaseValue();
		this.randomSocolaValue = levelConfig.getRandomSocolaValue();
		this.randomBrick = levelConfig.isRandomBrick();
		this.randomBrickValue = levelConfig.getRandomBrickValue();
		this.randomIce = levelConfig.isRandomIce();
		this.randomIceValue = levelConfig.getRandomIceValue();
		this.randomBomb = levelConfig.isRandomBomb();
		this.randomBombValue = levelConfig.getRandomBombValue();
		this.minBombValue = levelConfig.getMinBombValue();
		this.maxBombValue = levelConfig.getMaxBombValue();
		this.autoRotate = levelConfig.isAutoRotate();
		this.minRotated = levelConfig.getMinRotated();
		this.maxRotated = levelConfig.getMaxRotated();
		this.autoSpin = levelConfig.isAutoSpin();
		this.minSpin = levelConfig.getMinSpin();
		this.maxSpin = levelConfig.getMaxSpin();
		this.minSpinSpeed = levelConfig.getMinSpinSpeed();
		this.maxSpinSpeed = levelConfig.getMaxSpinSpeed();
		this.randomDegree = levelConfig.isRandomDegree();
		this.hintAvailable = levelConfig.getHintAvailable();
		this.swapAvailable = levelConfig.getSwapAvailable();
		// Only the reference is copied, unlike the two grids above.
		this.swapCells = levelConfig.getSwapCells();
		this.autoBomb = levelConfig.isAutoBomb();
		this.minBomb = levelConfig.getMinBomb();
		this.maxBomb = levelConfig.getMaxBomb();
	}

	public void setAutoBomb(boolean autoBomb) {
		this.autoBomb = autoBomb;
	}

	public void setAutoGenerate(boolean autoGenerate) {
		this.autoGenerate = autoGenerate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public void setAutoSpin(boolean autoSpin) {
		this.autoSpin = autoSpin;
	}

	public void setAutoSwap(boolean autoSwap) {
		this.autoSwap = autoSwap;
	}

	/**
	 * Stores the reference without resizing anything; rows and cols are not updated to match.
	 */
	public void setBoardData(int[][] boardData) {
		this.boardData = boardData;
	}

	public void setBonusThreshold(float bonusThreshold) {
		this.bonusThreshold = bonusThreshold;
	}

	/**
	 * Changes only the number, and the grids keep their old size. It has to agree with data and
	 * boardData before this object is used as a source or target of set.
	 */
	public void setCols(int cols) {
		this.cols = cols;
	}

	/**
	 * Stored by reference, so the caller can still change the board through its own array.
	 */
	public void setData(int[][] data) {
		this.data = data;
	}

	public void setEatType(EatType eatType) {
		this.eatType = eatType;
	}

	public void setEndType(EndType endType) {
		this.endType = endType;
	}

	public void setHintAvailable(int hintAvailable) {
		this.hintAvailable = hintAvailable;
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setLimitedTime(boolean limitedTime) {
		this.limitedTime = limitedTime;
	}

	public void setMaxBomb(float maxBomb) {
		this.maxBomb = maxBomb;
	}

	public void setMaxBombValue(int maxBombValue) {
		this.maxBombValue = maxBombValue;
	}

	public void setMaxGenerated(float maxGenerated) {
		this.maxGenerated = maxGenerated;
	}

	public void setMaxRotated(float maxRotated) {
		this.maxRotated = maxRotated;
	}

	public void setMaxSpin(float maxSpin) {
		this.maxSpin = maxSpin;
	}

	public void setMaxSpinSpeed(int maxSpinSpeed) {
		this.maxSpinSpeed = maxSpinSpeed;
	}

	public void setMinBomb(float minBomb) {
		this.minBomb = minBomb;
	}

	public void setMinBombValue(int minBombValue) {
		this.minBombValue = minBombValue;
	}

	public void setMinGenerated(float minGenerated) {
		this.minGenerated = minGenerated;
	}

	public void setMinRotated(float minRotated) {
		this.minRotated = minRotated;
	}

	public void setMinSpin(float minSpin) {
		this.minSpin = minSpin;
	}

	public void setMinSpinSpeed(int minSpinSpeed) {
		this.minSpinSpeed = minSpinSpeed;
	}

	public void setNumberOfPieces(int numberOfPieces) {
		this.numberOfPieces = numberOfPieces;
	}

	/**
	 * Replaces the starting value of 1 that every constructor assigns.
	 */
	public void setRandomBaseValue(int randomBaseValue) {
		this.randomBaseValue = randomBaseValue;
	}

	public void setRandomBomb(boolean randomBomb) {
		this.randomBomb = randomBomb;
	}

	public void setRandomBombValue(int randomBombValue) {
		this.randomBombValue = randomBombValue;
	}

	public void setRandomBrick(boolean randomBrick) {
		this.randomBrick = randomBrick;
	}

	public void setRandomBrickValue(int randomBrickValue) {
		this.randomBrickValue = randomBrickValue;
	}

	public void setRandomDegree(boolean randomDegree) {
		this.randomDegree = randomDegree;
	}

	public void setRandomIce(boolean randomIce) {
		this.randomIce = randomIce;
	}

	public void setRandomIceValue(int randomIceValue) {
		this.randomIceValue = randomIceValue;
	}

	public void setRandomSocolaValue(int randomSocolaValue) {
		this.randomSocolaValue = randomSocolaValue;
	}

	/**
	 * Like setCols, sets a bound that set later uses to index the grids, with no check against
	 * their length.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setStar2Score(int star2Score) {
		this.star2Score = star2Score;
	}

	public void setStar3Score(int star3Score) {
		this.star3Score = star3Score;
	}

	public void setSwapAvailable(int swapAvailable) {
		this.swapAvailable = swapAvailable;
	}

	/**
	 * Stored by reference, and set passes it on to other configs by reference as well.
	 */
	public void setSwapCells(int[][] swapCells) {
		this.swapCells = swapCells;
	}

	public void setTargetScore(int targetScore) {
		this.targetScore = targetScore;
	}

	public void setTimeInSeconds(float timeInSeconds) {
		this.timeInSeconds = timeInSeconds;
	}
	
}
