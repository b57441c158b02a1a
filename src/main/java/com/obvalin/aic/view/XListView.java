package com.obvalin.aic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalin.aic.framework.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Both are added as header and
 * footer views, so the row ids passed to item clicks stay the adapter's own.
 */
public class XListView extends ListView
{
    public enum LoadMore
    {
        AUTOMATIC, MANUAL
    }
    
    public interface IXListViewListener
    {
        void onRefresh(XListView view);
        
        void onLoadMore(XListView view);
    }
    
    private IXListViewListener mListener;
    
    private LoadMore mLoadMoreType = LoadMore.AUTOMATIC;
    
    private boolean mRefreshEnable = true;
    
    /** Off, footer hidden, until a list's answer turns it on. */
    private boolean mLoadMoreEnable;
    
    private boolean mRefreshing;
    
    private boolean mLoading;
    
    private float mLastY = -1;
    
    /** Item count at the last automatic request, so a failed load is not asked again at once. */
    private int mAskedTotal = -1;
    
    private final View mHeader;
    
    private final int mHeaderHeight;
    
    private final TextView mHeaderHint;
    
    private final View mHeaderArrow;
    
    private final View mHeaderProgress;
    
    private final View mFooterContent;
    
    private final View mFooterHint;
    
    private final View mFooterProgress;
    
    public XListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, null);
        View headerContent = header.findViewById(R.id.xlistview_header_content);
        // The content keeps its height; pulling changes the height of the box around it.
        mHeader = (View) headerContent.getParent();
        mHeaderHeight = headerContent.getLayoutParams().height;
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        addHeaderView(header, null, false);
        
        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mLoadMoreType == LoadMore.MANUAL)
                {
                    loadMore();
                }
            }
        });
        setLoadMoreEnable(false);
        addFooterView(footer, null, false);
        
        setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
            
            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total)
            {
                int footers = getFooterViewsCount();
                if (total <= getHeaderViewsCount() + footers || first + visibleCount < total - footers)
                {
                    mAskedTotal = -1;
                }
                else if (mLoadMoreType == LoadMore.AUTOMATIC && total != mAskedTotal && loadMore())
                {
                    mAskedTotal = total;
                }
            }
        });
    }
    
    public void setXListViewListener(IXListViewListener listener)
    {
        mListener = listener;
    }
    
    public void setRefreshEnable(boolean enable)
    {
        mRefreshEnable = enable;
    }
    
    public void setLoadMoreEnable(boolean enable)
    {
        mLoadMoreEnable = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }
    
    public void setLoadMoreType(LoadMore type)
    {
        mLoadMoreType = type;
    }
    
    public void stopRefresh()
    {
        mRefreshing = false;
        showHeader(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }
    
    public void stopLoadMore()
    {
        mLoading = false;
        mFooterHint.setVisibility(VISIBLE);
        mFooterProgress.setVisibility(INVISIBLE);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mLastY == -1)
        {
            mLastY = ev.getRawY();
        }
        int height = mHeader.getLayoutParams().height;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mRefreshEnable && !mRefreshing && !mLoading && getFirstVisiblePosition() == 0
                        && (dy > 0 || height > 0))
                {
                    height += (int) (dy / 2);
                    setHeaderHeight(height);
                    showHeader(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                }
                break;
            default:
                mLastY = -1;
                if (!mRefreshing && height > 0)
                {
                    if (height > mHeaderHeight && !mLoading && mListener != null)
                    {
                        mRefreshing = true;
                        showHeader(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mHeaderHeight);
                        mListener.onRefresh(this);
                    }
                    else
                    {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    /** Asks the listener for more unless load-more is off or a load runs; returns whether it asked. */
    private boolean loadMore()
    {
        if (!mLoadMoreEnable || mLoading || mRefreshing || mListener == null)
        {
            return false;
        }
        mLoading = true;
        mFooterHint.setVisibility(INVISIBLE);
        mFooterProgress.setVisibility(VISIBLE);
        mListener.onLoadMore(this);
        return true;
    }
    
    private void setHeaderHeight(int height)
    {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }
    
    private void showHeader(int hintRes)
    {
        boolean loading = hintRes == R.string.xlistview_header_hint_loading;
        mHeaderHint.setText(hintRes);
        mHeaderArrow.setVisibility(loading ? INVISIBLE : VISIBLE);
        mHeaderArrow.setRotation(hintRes == R.string.xlistview_header_hint_ready ? 180 : 0);
        mHeaderProgress.setVisibility(loading ? VISIBLE : INVISIBLE);
    }
}
