/*
 * Names the ways the board can shift its pieces after a pair is eaten; Board.eatPair takes one per
 * eat, and a level config names one, as in eatType:Classic.
 */
package pikachu.obj;

/**
 * How the board slides after a pair is eaten.
 */
public enum EatType {
	/**
	 * Down moves pieces toward higher rows and Left toward lower columns, as the card and marathon
	 * tests check.
	 */
	Classic, LeftHalf, RightHalf, TopHalf, DownHalf, D1DownHalf, D2DownHalf, Down, Top, Left,
	Right, HorizontalLeftRight, HorizontalRightLeft, VerticalDownTop, VerticalDownLeft,
	VerticalDownRight, VerticalTopDown, VerticalTopLeft, VerticalTopRight, VerticalLeftTop,
	VerticalLeftDown, VerticalRightLeft, VerticalRightTop, VerticalRightDown, LeftTop, LeftRight,
	LeftDown, LeftD1Up, LeftD2Up, LeftD1Down, LeftD2Down, RightTop, RightLeft, RightDown,
	RightD1Up, RightD2Up, RightD1Down, RightD2Down, TopLeft, TopRight, TopDown, TopD1Up, TopD2Up,
	TopD1Down, TopD2Down, DownTop, DownRight, DownLeft, DownD1Up, DownD2Up, DownD1Down,
	DownD2Down, D1Down, D1Up, D2Down, D2Up, VerticalUp2Up, VerticalUp1Up, VerticalDown2Down,
	VerticalDown1Down, Vertical2UpUp, Vertical1UpUp, Vertical2DownDown, Vertical1DownDown,
	Vertical1Down2Down, Vertical2Up1Up, HorizontalLeft1Up, HorizontalLeft2Up, HorizontalLeftDown,
	HorizontalLeftTop, D1UpHalf, D2UpHalf, D1DownHalfOp
}
