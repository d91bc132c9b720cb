/*
 * Pages sit in a single-row Table that serves as the pane's widget. layout forces every cell to
 * the pane's width. act tracks drags, pans and flings, and on the first frame after all of them
 * stop it moves the scroll to the page whose left edge is closest. The preferred width reports the
 * width of one page.
 */
package com.misarex.jigsaw.train.engine.screen.pagedpane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * A horizontal scroll pane of pages, each as wide as the pane, that settles on the nearest page
 * once a drag or a fling ends.
 */
public class PagedScrollPane extends ScrollPane {

	private final Table content;
	/**
	 * True while the last act saw a drag, pan or fling. The snap runs only on the step that clears
	 * it.
	 */
	private boolean moving;

	public PagedScrollPane() {
		super(null);
		content = new Table();
		setWidget(content);
		// The pane has no scroll bars to fade. Fading would leave the batch's colour transparent
		// after the pane, and the menu background drawn first in the next frame would vanish.
		setFadeScrollBars(false);
	}

	/**
	 * Applies to the pages added after the call.
	 */
	public void setPageSpacing(float pageSpacing) {
		content.defaults().space(pageSpacing);
	}

	public void addPage(Actor page) {
		content.add(page).expandY().fillY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (isDragging() || isPanning() || isFlinging()) {
			moving = true;
		} else if (moving) {
			moving = false;
			// Starting at 0 makes x = 0 a candidate, and with no pages the scroll goes to 0. With
			// pages at 0, 520 and 1040 and scrollX at 700, the distances are 700, 180 and 340, so
			// it snaps to 520.
			float nearest = 0;
			for (Actor page : content.getChildren()) {
				if (Math.abs(page.getX() - getScrollX()) < Math.abs(nearest - getScrollX()))
					nearest = page.getX();
			}
			setScrollX(nearest);
		}
	}

	@Override
	public void layout() {
		// Cell widths are set again on every layout, so after a resize each page gets the new pane
		// width. invalidate makes the table lay out again with those widths before the pane
		// measures it.
		for (Cell cell : content.getCells())
			cell.width(getWidth());
		content.invalidate();
		super.layout();
	}

	/**
	 * One page: the widest page's preferred width.
	 */
	@Override
	public float getPrefWidth() {
		float width = 0;
		for (Actor page : content.getChildren())
			width = Math.max(width, ((Layout) page).getPrefWidth());
		return width;
	}
}
