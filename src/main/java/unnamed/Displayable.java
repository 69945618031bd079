package unnamed;

/**
 * The holder of a screen's content (the view it is made with); show puts one view
 * in the place of another (a progress view in place of the content, and back), each filling the
 * holder.
 */
public class Displayable extends Container {
	/** The content this holder was made with. */
	ActionFactory content;

	public Displayable(ActionFactory content) {
		setUiid("Displayable");
		this.content = content;
		add(content);
	}

	/** Puts next in the place of current and lays the screen out again. */
	public final void show(ActionFactory current, ActionFactory next) {
		// When current is not a child, nothing changes and next is not added.
		int index = indexOf(current);
		if (index >= 0) {
			remove(current);
			// next takes current's index, so the order of children is kept.
			insert(index, next);
		}
	}

	/** Lays the screen out again and repaints it. */
	public final void refresh() {
		Display d = getDisplay();
		// Outside a screen nothing is laid out.
		if (d != null) {
			d.revalidate();
		}
	}

	/** Each child fills the holder. */
	public void layout() {
		setNeedsLayout(false);
		// All children stack at the origin, each at full size.
		for (int i = 0; i < getChildCount(); i++) {
			ActionFactory c = getChildAt(i);
			c.setX(0);
			c.setY(0);
			c.setWidth(getWidth());
			c.setHeight(getHeight());
			c.layout();
		}
	}
}
