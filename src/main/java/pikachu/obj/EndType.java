package pikachu.obj;

/**
 * The condition that ends a level.
 */
public enum EndType {
	EmptyBoard, ScoreTarget, UnlockQuestItem, ClearAllJelly
}
