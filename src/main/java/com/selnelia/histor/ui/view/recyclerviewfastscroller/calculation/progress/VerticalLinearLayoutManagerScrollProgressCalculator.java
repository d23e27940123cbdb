/*
 * Turns a RecyclerView's current scroll into a progress ratio by estimating how much content lies
 * above and below the viewport. calculateScrollProgress picks the formula from the layout manager.
 * A plain list assumes every row is as tall as the first visible one, and a two-column grid
 * applies the same per row. Any other grid walks the sections of a SectionIndexer adapter using
 * fixed header and row heights. Each estimate returns the height hidden above divided by the sum
 * of the heights hidden above and below.
 */
package com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.progress;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.SectionIndexer;

import com.socks.library.KLog;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

public class VerticalLinearLayoutManagerScrollProgressCalculator extends
        VerticalScrollProgressCalculator {
    /**
     * Column count that routes a grid to the header-less row estimate instead of the section walk.
     */
    public static final int VIDEO_SPAN_COUNT = 2;

    /**
     * When true, the sectioned grid walk starts at index 1 and adds a fixed leading height of 270
     * to every total.
     */
    private boolean isFromBabyAlbum = false;

    public VerticalLinearLayoutManagerScrollProgressCalculator(
            VerticalScrollBoundsProvider scrollBoundsProvider) {
        super(scrollBoundsProvider);
    }

    public boolean isFromBabyAlbum() {
        return isFromBabyAlbum;
    }

    public void setFromBabyAlbum(boolean fromBabyAlbum) {
        isFromBabyAlbum = fromBabyAlbum;
    }

    /**
     * 顶部未显示长度 = 第一个可见位置之前所有ItemView的高度 - 第一个可见ItemView的top；
     * 底部未显示长度 = 总高度 - 顶部未显示长度 - RecyclerView的高度；
     * 进度 = 顶部未显示长度 / （顶部未显示长度 + 底部未显示长度)
     */
    public float calculateListScrollProgress(RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int positionTop = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager
                .findViewByPosition(positionTop);// firstVisiablePosition对应的view
        int numItemsInList = recyclerView.getAdapter().getItemCount();// 所有ItemView的数量
        // Every row is assumed to have this height, so the estimate matches the real scroll only
        // when rows are uniform.
        int itemHeight = firstVisiableChildView.getHeight();// 每个ItemView的高度
        int allHeight = numItemsInList * itemHeight;
        // getTop is zero or negative for a partly scrolled-off first row, so subtracting it adds
        // the part of that row already hidden.
        int topInvisibleHeight = positionTop * itemHeight
                - firstVisiableChildView.getTop();
        int lastInvisbile = topInvisibleHeight + recyclerView.getHeight();
        // With 100 rows of height 50, first visible position 10 at top -20, and a RecyclerView
        // 1000 tall: hidden above is 500 + 20 = 520, hidden below is 5000 - 1520 = 3480, and
        // progress is 520 / 4000 = 0.13.
        int bottomInvisibleHeight = allHeight - lastInvisbile;

        return topInvisibleHeight
                / (float) (topInvisibleHeight + bottomInvisibleHeight);
    }

    public float calculateTwoSpanNoHeaderGridScrollProgress(RecyclerView recyclerView,
            SectionIndicator mSectionIndicator) {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                .getLayoutManager();
        int positionTop = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager
                .findViewByPosition(positionTop);// firstVisiablePosition对应的view

        // Item positions become row indices rounded up over two columns: position 5 gives (5 + 1)
        // / 2 = 3. The item count is rounded the same way below, so 7 items give 4 rows.
        positionTop = (positionTop + VIDEO_SPAN_COUNT - 1) / VIDEO_SPAN_COUNT;

        int numItemsInList = recyclerView.getAdapter().getItemCount();// 所有ItemView的数量
        numItemsInList = (numItemsInList + VIDEO_SPAN_COUNT - 1)
                / VIDEO_SPAN_COUNT;

        int itemHeight = firstVisiableChildView.getHeight();// 每个ItemView的高度
        int allHeight = numItemsInList * itemHeight;

        int topInvisibleHeight = positionTop * itemHeight
                - firstVisiableChildView.getTop();
        int lastInvisbile = topInvisibleHeight + recyclerView.getHeight();
        int bottomInvisibleHeight = allHeight - lastInvisbile;

        return topInvisibleHeight
                / (float) (topInvisibleHeight + bottomInvisibleHeight);
    }

    /**
     * Treats the sections array as one entry per adapter position, where each header entry's
     * getCount tells how many data items follow it. A first pass counts the headers and rows
     * before the first visible position, and a second pass totals them over the whole list.
     */
    public float calculateGridScrollProgress(RecyclerView recyclerView,
            SectionIndicator mSectionIndicator) {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                .getLayoutManager();
        int positionFirst = layoutManager.findFirstVisibleItemPosition();
        SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
        Object[] sections = indexer.getSections();// section
        // indexers by
        // headerlist
        HSFileItemForOperation operation;
        int cout = 0;
        int line = 0;// 行数
        int spanSize = layoutManager.getSpanCount(); // 列数
        int topInvisibleHeight = 0;
        // Fixed heights for one section header and one grid row. Only the first visible view's top
        // is measured; every other height comes from these constants.
        int itemHeaderHeight = 117;
        int itemDataHeight = 270;

        int allFileHeaderHeight = 0;// 文件头总高度
        int starti = 0;
        if (isFromBabyAlbum()) {
            starti = 1;
            allFileHeaderHeight = 270;
        }
        operation = (HSFileItemForOperation) sections[starti];

        // A first entry whose date and count are both zero carries no counts, so the estimate
        // switches to the variant that derives section sizes from header ids.
        if (operation.getDate() == 0 && operation.getCount() == 0) {
            return calculateGridScrollProgressWithoutFrame(recyclerView);
        }
        int i;
        int count = 0;
        int currentCout = 0;
        int positionLine = 0;

        // 第一次遍历
        for (i = starti; i < sections.length; ) {
            count += 1;
            currentCout = operation.getCount();// 当前分区下的数据源
            cout += currentCout;
            // 如果数据源加上分区的数量已经大于等于当前可视区域的第一个position，
            if (cout + count >= positionFirst) {
                // 判断下，这种情况是否加上数据源之和表示是第一个数据位置
                cout -= currentCout;// 去分区之前的，即之前的数据源
                // Equality adds no rows from this section. Any other case adds the rows of this
                // section that lie before positionFirst, found by the inner loop.
                if (count + cout == positionFirst) {

                } else {
                    positionLine = 0;
                    // This is the section holding the first visible position, and cout now
                    // excludes it. The offset j inside it becomes rows by rounding j / spanSize up,
                    // so with four columns j = 5 gives 2.
                    for (int j = 0; j < currentCout + 1; j++) {
                        if (cout + count + j < positionFirst) {

                        } else {
                            if (j % spanSize == 0) {
                                positionLine = j / spanSize;
                            } else {
                                positionLine = j / spanSize + 1;
                            }
                            break;
                        }
                    }
                    line += positionLine;
                }
                break;
            }
            // A section's rows are rounded up: with three columns, 6 items make 2 rows and 7 items
            // make 7 / 3 + 1 = 3.
            if (currentCout % spanSize == 0) {
                // 表示这一块是满行的
                line += currentCout / spanSize;
            } else {
                // 表示这一块不是满行的
                line = line + currentCout / spanSize + 1;
            }

            // Steps past this header and its data items to land on the next header. Reaching or
            // passing the array end stops the walk.
            i += currentCout + 1;
            if (i > sections.length) {
                break;
            }
            if (i == sections.length) {
                break;
            }
            operation = (HSFileItemForOperation) sections[i];
        }
        View firstVisiableChildView = layoutManager
                .findViewByPosition(positionFirst);// firstVisiablePosition对应的view
        // When only one header was counted, its height is left out of the height above.
        if (count == 1) {
            count -= 1;
        }
        // With no baby-album offset, two headers and 4 rows counted, and a first visible top of
        // -30: 2 * 117 + 4 * 270 + 30 = 1344.
        topInvisibleHeight = count * itemHeaderHeight + allFileHeaderHeight
                + line * itemDataHeight - firstVisiableChildView.getTop();
        // 第二次遍历
        count = 0;
        currentCout = 0;
        line = 0;// 行数
        operation = (HSFileItemForOperation) sections[starti];
        int allHeight = 0;
        int bottomInvsible = 0;

        int topInvisible = 0;
        int bottomSVisible = 0;
        // The second pass repeats the header and row counting over every section, without stopping
        // at positionFirst, to get the total content height.
        for (i = starti; i < sections.length; ) {
            count += 1;
            currentCout = operation.getCount();// 当前分区下的数据源
            if (currentCout % spanSize == 0) {
                // 表示这一块是满行的
                line += currentCout / spanSize;
            } else {
                // 表示这一块不是满行的
                line = line + currentCout / spanSize + 1;
            }
            i += currentCout + 1;
            if (i > sections.length) {
                break;
            }
            if (i == sections.length) {
                break;
            }
            operation = (HSFileItemForOperation) sections[i];
        }

        allHeight = count * itemHeaderHeight + allFileHeaderHeight
                + line * itemDataHeight;
        topInvisible = topInvisibleHeight;
        bottomSVisible = topInvisible + recyclerView.getHeight();
        // Hidden below is the total minus the part above and the viewport, so the ratio works out
        // to hidden above divided by (total height minus viewport height).
        bottomInvsible = allHeight - bottomSVisible;
        return topInvisible
                / (float) (topInvisible + bottomInvsible);
    }

    /**
     * Same two-pass estimate as calculateGridScrollProgress, but section sizes come from runs of
     * equal header ids instead of getCount. The walk always starts at index 0 and adds no leading
     * file-header height.
     */
    public float calculateGridScrollProgressWithoutFrame(
            RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                .getLayoutManager();
        int positionFirst = layoutManager.findFirstVisibleItemPosition();
        SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
        Object[] sections = indexer.getSections();// section indexers by
        // headerlist
        HSFileItemForOperation operation;
        int count = 0;// 分区数量
        int cout = 0;
        int currentCout = 0;
        int line = 0;// 行数
        int spanSize = layoutManager.getSpanCount(); // 列数
        int topInvisibleHeight = 0;
        int itemHeaderHeight = 117;
        int itemDataHeight = 270;

        operation = (HSFileItemForOperation) sections[0];
        int i;
        int positionLine = 0;
        // 第一次遍历
        for (i = 0; i < sections.length; ) {
            count += 1;
            // 统计与下一项同一分区的连续项数量
            int type = 1;
            // From a header at index i, counts consecutive entries from i + 1 that share a header
            // id. With a header at 0, three items of one id, and a different id at 4, type ends at
            // 3 and i at 2; the two increments below then move i to 4, the next header.
            while ((i + 2) < sections.length) {
                if (((HSFileItemForOperation) sections[i + 1]).getFileItem()
                        .getHeaderId() == ((HSFileItemForOperation) sections[i + 2])
                        .getFileItem().getHeaderId()) {
                    type++;
                    i++;
                    continue;
                } else {
                    break;
                }
            }
            i++;
            i++;
            currentCout = type;
            cout += currentCout;
            // 如果数据源加上分区的数量已经大于等于当前可视区域的第一个position，
            if (cout + count >= positionFirst) {
                // 判断下，这种情况是否加上数据源之和表示是第一个数据位置
                cout -= currentCout;// 去分区之前的，即之前的数据源
                if (count + cout == positionFirst) {

                } else {
                    positionLine = 0;
                    for (int j = 0; j < currentCout + 1; j++) {
                        if (cout + count + j < positionFirst) {

                        } else {
                            if (j % spanSize == 0) {
                                positionLine = j / spanSize;
                            } else {
                                positionLine = j / spanSize + 1;
                            }
                            break;
                        }
                    }
                    line += positionLine;
                }
                break;
            }
            if (currentCout % spanSize == 0) {
                // 表示这一块是满行的
                line += currentCout / spanSize;
            } else {
                // 表示这一块不是满行的
                line = line + currentCout / spanSize + 1;
            }
            if (i > sections.length) {
                break;
            }
            if (i == sections.length) {
                break;
            }
        }
        View firstVisiableChildView = layoutManager
                .findViewByPosition(positionFirst);// firstVisiablePosition对应的view
        if (count == 1) {
            count -= 1;
        }
        // Same sum as in calculateGridScrollProgress, without the leading file-header height.
        topInvisibleHeight = count * itemHeaderHeight
                + line * itemDataHeight - firstVisiableChildView.getTop();

        // 第二次遍历
        count = 0;
        currentCout = 0;
        line = 0;// 行数
        int allHeight = 0;
        int bottomInvsible = 0;

        int topInvisible = 0;
        int bottomSVisible = 0;

        // The second pass recounts every section's run length to total the headers and rows for
        // the full height.
        for (i = 0; i < sections.length; ) {
            count += 1;
            int type = 1;
            while ((i + 2) < sections.length) {
                if (((HSFileItemForOperation) sections[i + 1]).getFileItem()
                        .getHeaderId() == ((HSFileItemForOperation) sections[i + 2])
                        .getFileItem().getHeaderId()) {
                    type++;
                    i++;
                    continue;
                } else {
                    break;
                }
            }
            i++;
            i++;
            currentCout = type;
            if (currentCout % spanSize == 0) {
                // 表示这一块是满行的
                line += currentCout / spanSize;
            } else {
                // 表示这一块不是满行的
                line = line + currentCout / spanSize + 1;
            }
            if (i > sections.length) {
                break;
            }
            if (i == sections.length) {
                break;
            }
        }

        allHeight = count * itemHeaderHeight + line
                * itemDataHeight;
        topInvisible = topInvisibleHeight;
        bottomSVisible = topInvisible + recyclerView.getHeight();
        bottomInvsible = allHeight - bottomSVisible;
        return topInvisible
                / (float) (topInvisible + bottomInvsible);
    }

    @Override
    public float calculateScrollProgress(RecyclerView recyclerView,
            SectionIndicator mSectionIndicator) {
        float progress = 0;
        // Returns 0 when there is neither a section indicator nor a SectionIndexer adapter.
        if (mSectionIndicator == null
                && !(recyclerView.getAdapter() instanceof SectionIndexer)) {
            return progress;
        }
        // GridLayoutManager extends LinearLayoutManager, so the grid check must come first;
        // otherwise grids would take the list formula.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int spanSize = ((GridLayoutManager) recyclerView.getLayoutManager())
                    .getSpanCount();
            KLog.e("zyqScroll", "GridLayoutSpanCount : " + spanSize);
            // A two-column grid takes the row-based estimate. Any other column count takes the
            // section walk, which casts the adapter to SectionIndexer.
            if (spanSize == VIDEO_SPAN_COUNT) {
                progress = calculateTwoSpanNoHeaderGridScrollProgress(
                        recyclerView, mSectionIndicator);
            } else {
                progress = calculateGridScrollProgress(recyclerView,
                        mSectionIndicator);
            }
        } else {
            progress = calculateListScrollProgress(recyclerView);
        }
        return progress;
    }
}
