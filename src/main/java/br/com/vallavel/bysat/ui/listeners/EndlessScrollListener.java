/*
 * Scroll listener that asks for more data when scrolling stops near the end of an AbsListView.
 * Subclasses supply onLoadMore and may override shouldLoadMore to block a load.
 */
package br.com.vallavel.bysat.ui.listeners;

import android.widget.AbsListView;

public abstract class EndlessScrollListener
    implements AbsListView.OnScrollListener {

  /**
   * Items from the end that count as near. With 20 items the check passes once the last visible
   * position is 15 or more; with fewer than 5 items it always passes.
   */
  private int visibleThreshold = 5;

  public EndlessScrollListener() {

    super();
  }

  @Override
  public void onScroll(AbsListView view,
                       int firstVisibleItem,
                       int visibleItemCount,
                       int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

    // Runs only when scrolling comes to rest, so a fling triggers at most one load, after it
    // stops.
    if (scrollState == SCROLL_STATE_IDLE) {

      if (view.getLastVisiblePosition() >= view.getCount() - visibleThreshold) {

        if(this.shouldLoadMore()) {
          this.onLoadMore();
        }
      }
    }
  }

  public abstract boolean onLoadMore();

  public boolean shouldLoadMore() {

    return true;
  }
}
