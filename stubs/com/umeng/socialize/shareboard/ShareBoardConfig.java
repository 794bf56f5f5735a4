// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.shareboard.ShareBoardConfig): the SDK is
// not served here, and the sharing service with its board is not rebuilt. Keeps the board's item
// background shape.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig
{
	public static final int	BG_SHAPE_NONE	= 0;

	private int				mMenuItemBackgroundShape;

	public ShareBoardConfig setMenuItemBackgroundShape (int shape)
	{
		mMenuItemBackgroundShape = shape;
		return this;
	}
}
