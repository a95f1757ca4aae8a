/* Stand-in for eu.erikw's PullToRefreshListView (not served): a ListView with a refresh header and a paging footer. */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Rows are numbered as in the library: the refresh header is row 0 of the list, item clicks are
 * reported without it, and getAdapter() gives the adapter that was set.
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final TextView footer;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private boolean footerRefreshing = false;
	private boolean footerListEnd = false;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = makeBar(context, "下拉刷新");
		footer = makeBar(context, "");
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	private TextView makeBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 12, 0, 12);
		bar.setText(text);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setRefreshing() {
		refreshing = true;
		header.setText("正在刷新…");
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	/** True once the header is back at rest, false while a refresh is going on. */
	public boolean isRefreshingEnd() {
		return !refreshing;
	}

	public void setFooterRefreshing() {
		footerRefreshing = true;
		footer.setText("正在加载…");
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setText(footerListEnd ? "" : "上拉加载更多");
	}

	public boolean isFooterRefreshing() {
		return footerRefreshing;
	}

	public void setFooterListEnd() {
		footerListEnd = true;
		footer.setText("");
	}

	public void setFooterListContinue() {
		footerListEnd = false;
		footer.setText("上拉加载更多");
	}

	public boolean isFooterListEnd() {
		return footerListEnd;
	}

	/** A pull down of more than the header's height while the list is at its top starts a refresh. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
				&& getFirstVisiblePosition() == 0 && event.getY() - downY > header.getHeight()) {
			setRefreshing();
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Positions count the header, as the rows on screen do. */
	@Override
	public Object getItemAtPosition(int position) {
		ListAdapter adapter = super.getAdapter();
		return (adapter == null || position < 0) ? null : adapter.getItem(position);
	}
}
