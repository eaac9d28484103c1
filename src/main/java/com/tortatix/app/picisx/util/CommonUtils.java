package com.tortatix.app.picisx.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.DimenUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommonUtils {

    /**
     * 判断两个list是否相等
     */
    public static <T1, T2> boolean isSameList(List<T1> list, List<T2> list2) {
        if (list == null || list2 == null || (list.getClass().getComponentType() != list2.getClass().getComponentType())) {
            return false;
        }
        int size = list.size();
        if (size != list2.size()) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            // Compares in order with equals, so elements of the first list must not be null.
            if (!list.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个可比较list是否相等
     */
    public static <T extends Comparable<T>> boolean isSameComparableList(List<T> list, List<T> list2) {
        if (list == null || list2 == null) {
            return false;
        }
        int size = list.size();
        if (size != list2.size()) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            // Equality here means compareTo returns 0, not equals.
            if (list.get(i).compareTo(list2.get(i)) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断容器是否为空
     */
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * refresh header height
     * @param context context
     * @return converted header height
     */
    public static int getRefreshHeaderHeight(Context context) {
        // Converts the header dimension from pixels to dip.
        return DimenUtils.px2dip(context, context.getResources().getDimensionPixelOffset(R.dimen.refresh_header));
    }

    /**
     * get gallery paging api path
     * @param id category id
     * @return api path
     */
    public static String getGalleryApiPath(String id) {
        // 指定为最新的话用最新的接口
        return "-47".equals(id) ? "pub/gallery/latest" : "pub/gallery/list";
    }

    /**
     * judge if a weak reference is empty, return true if {@link WeakReference#get()} returns null
     * @param weak weak reference
     * @param <T> type
     * @return if weak reference is empty
     */
    public static <T> boolean isReferenceEmpty(WeakReference<T> weak) {
        return weak == null || weak.get() == null;
    }

    /**
     * if str is null or empty, return "null"
     * @param str string
     * @return corrected string
     */
    public static String toNonEmptyString(String str) {
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * smooth scroll to specific position, jumping near it first when it is far away
     * @param context context
     * @param recyclerView recycler
     * @param position position
     */
    public static void smoothScrollSafely(Context context, RecyclerView recyclerView, final int position) {
        int finalPosition = position;
        int itemCount = recyclerView.getAdapter().getItemCount();
        // A target past the end is clamped to the last item. With an empty adapter it stays as it
        // is, and the check below then clamps negatives to 0.
        if (finalPosition >= itemCount && itemCount > 0) {
            // in case the adapter's item count is less than expected
            finalPosition = itemCount - 1;
        }
        if (finalPosition < 0) {
            finalPosition = 0;
        }
        // The layout manager must be a LinearLayoutManager or this cast fails.
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        final int distance = 15;
        // Jumps to within 15 items first, so the animation covers at most 15 items. With the first
        // visible item at 100 and a target of 10, it jumps to 25 and then animates to 10.
        if (firstVisibleItem - finalPosition > distance) {//too far away
            recyclerView.scrollToPosition(finalPosition + distance);
            recyclerView.smoothScrollToPosition(finalPosition);
        } else if (firstVisibleItem - finalPosition < -distance) {
            recyclerView.scrollToPosition(finalPosition - distance);
            // For this direction the final smooth scroll is carried out by ScrollAction rather
            // than directly.
            rx.Observable.just(finalPosition).delay(5L, TimeUnit.MILLISECONDS).subscribe(ScrollAction.create(recyclerView));
        } else {
            recyclerView.smoothScrollToPosition(finalPosition);
        }
    }

    /**
     * Package-private entry point used by ScrollAction.
     */
    static void smoothScrollToItem(RecyclerView recyclerView, Integer position) {
        recyclerView.smoothScrollToPosition(position);
    }
}
