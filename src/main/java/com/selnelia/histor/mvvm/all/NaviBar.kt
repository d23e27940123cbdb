/*
 * Draws a breadcrumb trail of folder paths. Setting currentPath either resets the bar to a single
 * root crumb, or trims or extends a row of folder crumbs. Tapping a crumb other than the current
 * one passes its path to onClick. rootPath must be set before currentPath, since each assignment
 * compares against it, and pathEqual ignores one trailing slash in those comparisons.
 */
package com.selnelia.histor.mvvm.all

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.mvvm.base.getString
import com.selnelia.histor.utils.StringUtil

class NaviBar : FrameLayout {
    constructor(context: Context) : this(context, null)
    /**
     * Reads the first attribute of the NaviBar styleable into selectPath, then inflates
     * include_navi and adds it as the only child.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NaviBar)
        selectPath = typedArray.getBoolean(0, false)
        typedArray.recycle()
        view = LayoutInflater.from(context).inflate(R.layout.include_navi, null)
        addView(view)
    }

    private lateinit var view: View

    /**
     * When true, the root crumb label gets the selected string and a colon in front.
     */
    private var selectPath: Boolean = false

    var rootPath: String? = null

    var currentPath: String? = null
        set(currentPath) {
            field = currentPath
            findViewById<LinearLayout>(R.id.llNavi).visibility = View.VISIBLE
            // In the root branch both rows are cleared and only one root crumb is shown. The
            // folder row stays empty until a non-root path arrives.
            if (pathEqual(rootPath, currentPath)) {
                //回到最上层
                findViewById<LinearLayout>(R.id.llDiskRootPath).removeAllViews()
                findViewById<LinearLayout>(R.id.mLinearTopNavi).removeAllViews()
                val view = LayoutInflater.from(context).inflate(R.layout.file_navi_root_item, null)
                view.findViewById<TextView>(R.id.mTvNaviItem).text = if (selectPath) getString(R.string.selected) + ":" + StringUtil.naviBarFileName(currentPath) else StringUtil.naviBarFileName(currentPath)
                view.tag = currentPath
                view.setOnClickListener {
                    if (this@NaviBar.currentPath != it.tag) {
                        onClick?.invoke(view.tag as String)
                    }
                }
                findViewById<LinearLayout>(R.id.llDiskRootPath).addView(view)
            } else {
                // Children are collected first and removed afterwards, so indexes don't shift
                // during the scan.
                val removeList = ArrayList<View>()
                val childCount = findViewById<LinearLayout>(R.id.mLinearTopNavi).childCount
                var currentPathPosition = Int.MAX_VALUE
                for (i in 0 until childCount) {
                    val child = findViewById<LinearLayout>(R.id.mLinearTopNavi).getChildAt(i)
                    if (pathEqual(child.tag as String?, currentPath)) {
                        currentPathPosition = i
                    }
                    // For example, with crumbs /a, /a/b, /a/b/c and currentPath /a/b/, index 1
                    // matches and /a/b/c is removed.
                    if (i > currentPathPosition) {
                        removeList.add(child)
                    }
                }
                //移除后面的
                for (v in removeList) {
                    findViewById<LinearLayout>(R.id.mLinearTopNavi).removeView(v)
                }
                // A match means the path is already shown as a crumb, so nothing is added. Any
                // other path is appended, whether or not it lies under the last crumb, and the
                // root row is left as it was.
                if (currentPathPosition != Int.MAX_VALUE) return//不是子文件夹
                val view = LayoutInflater.from(context).inflate(R.layout.file_navi_item, null)
                view.findViewById<TextView>(R.id.mTvNaviItem).text = StringUtil.naviBarFileName(currentPath)
                view.tag = currentPath
                view.setOnClickListener {
                    if (!pathEqual(this@NaviBar.currentPath, it.tag as String?)) {
                        onClick?.invoke(view.tag as String)
                    }
                }
                findViewById<LinearLayout>(R.id.mLinearTopNavi).addView(view)
                // The scroll is posted so it runs after the new crumb is laid out and the scroll
                // width includes it.
                findViewById<HorizontalScrollView>(R.id.mTopNaviScroll).post {
                    findViewById<HorizontalScrollView>(R.id.mTopNaviScroll).fullScroll(View.FOCUS_RIGHT)
                }
            }
        }

    /**
     * Receives the tapped crumb's tag exactly as it was set, trailing slash included.
     */
    var onClick: ((path: String) -> Unit)? = null

    /**
     * Changes only the root crumb's text, so the root branch of currentPath must have run first.
     * The crumb's tag, and so the path sent on click, stays the same.
     */
    fun refreshDiskName(diskPath: String) {
        val diskNode = view.findViewById<LinearLayout>(R.id.llDiskRootPath)
        diskNode.findViewById<TextView>(R.id.mTvNaviItem).text = if (selectPath) getString(R.string.selected) + ":" + StringUtil.naviBarFileName(diskPath) else StringUtil.naviBarFileName(diskPath)
    }

    /**
     * Drops at most one trailing slash from each side before comparing, and two nulls count as
     * equal. For example, "/mnt/" equals "/mnt", but "/mnt//" does not.
     */
    private fun pathEqual(path1: String?, path2: String?): Boolean {
        var tmpPath1: String? = path1
        if (tmpPath1 != null && tmpPath1.endsWith("/")) {
            tmpPath1 = tmpPath1.substring(0, tmpPath1.length - 1)
        }
        var tmpPath2: String? = path2
        if (tmpPath2 != null && tmpPath2.endsWith("/")) {
            tmpPath2 = tmpPath2.substring(0, tmpPath2.length - 1)
        }
        return tmpPath1 == tmpPath2
    }

}
