/*
 * Adds a footer TextView that shows the load state and triggers loading. Loading starts from two
 * places, a footer tap and the scroll coming to rest at the end. Both go through load, which calls
 * the listener only in state 2.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatalin.R;

/**
 * A list that asks its OnLoadListener for the next page when the user scrolls to its end or taps
 * the footer, while its state is 2 (idle). changeState: 1 loading, 2 idle (more to load), 3 no more.
 */
public class PullAbleLoadMoreListView extends ListView {

	public interface OnLoadListener {
		void onLoad(PullAbleLoadMoreListView pullableListView);
	}

	private OnLoadListener m_onLoadListener;
	private TextView m_tvFooter;
	/**
	 * Starts at 2, so the first time the end is reached a load can begin.
	 */
	private int m_s32State = 2;

	public PullAbleLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullAbleLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullAbleLoadMoreListView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init(context);
	}

	private void init(Context context) {
		m_tvFooter = new TextView(context);
		m_tvFooter.setGravity(Gravity.CENTER);
		int s32Padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		m_tvFooter.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);
		m_tvFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Not selectable, so a tap on it reaches no OnItemClickListener.
		addFooterView(m_tvFooter, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int s32ScrollState) {
				// Only checked when scrolling stops. getCount includes the footer, so with 20 rows
				// the count is 21 and loading fires once position 20, the footer, is visible.
				if (s32ScrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
					load();
				}
			}

			@Override
			public void onScroll(AbsListView view, int s32First, int s32VisibleCount, int s32TotalCount) {
			}
		});
		// Sets the footer's first text.
		changeState(2);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		m_onLoadListener = listener;
	}

	private void load() {
		if (m_s32State == 2 && m_onLoadListener != null) {
			// load does not change the state itself. Unless the listener calls changeState(1),
			// every later scroll stop at the end or footer tap calls onLoad again.
			m_onLoadListener.onLoad(this);
		}
	}

	public void changeState(int s32State) {
		m_s32State = s32State;
		switch (s32State) {
		case 1:
			m_tvFooter.setText(R.string.panel_loading);
			break;
		case 3:
			m_tvFooter.setText(R.string.panel_no_more);
			break;
		// Values other than 1 and 3 show the load-more text, but only 2 lets load call the
		// listener.
		default:
			m_tvFooter.setText(R.string.panel_load_more);
			break;
		}
	}
}
