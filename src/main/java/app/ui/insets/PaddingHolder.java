package app.ui.insets;

/**
 * The padding of a view, taken before insets are applied. left and right hold the start and end
 * padding, as setPaddingRelative reads them.
 */
public class PaddingHolder {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public PaddingHolder(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
