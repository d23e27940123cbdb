/*
 * Feedback screen where the user picks one of three problem types, writes 5 to 240 characters, may
 * enter contact details and attaches pictures, then submits. The text watchers and the problem
 * grid set validity flags. refreshRightButtonStatus combines those flags to colour the submit
 * button, and tapping the button while it is inactive runs checkContent to toast the first missing
 * item. Attached pictures live in mPictureList, which is kept index-aligned with
 * FeedbackPictureManager's shared list; the album screen fills that list and onResume reads it
 * back. Submitting renames the error log, zips it with the pictures when there are any, and
 * uploads through HSFeedbackManager from a worker thread; a reply with code 200 resets the form.
 */
package com.selnelia.histor.feedback

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.hubert.guide.util.ScreenUtils
import com.socks.library.KLog
import com.selnelia.histor.R
import com.selnelia.histor.constants.RequestConstans
import com.selnelia.histor.feedback.bean.FeedbackPictureBean
import com.selnelia.histor.feedback.bean.HSErrorType
import com.selnelia.histor.feedback.bean.HSFeedbackBean
import com.selnelia.histor.feedback.bean.HSLogType
import com.selnelia.histor.feedback.bean.HSProblemBean
import com.selnelia.histor.feedback.bean.stringValue
import com.selnelia.histor.feedback.bean.value
import com.selnelia.histor.h100.ConnectHelper
import com.selnelia.histor.kutil.SP
import com.selnelia.histor.ui.activities.h100.UploadAlbumsActivity
import com.selnelia.histor.ui.core.base.EditBaseActivity
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.ui.view.GifLoadingDialog
import com.selnelia.histor.utils.DensityUtil
import com.selnelia.histor.utils.FileUtil
import com.selnelia.histor.utils.HSEmojiFilter
import com.selnelia.histor.utils.HSH100Util
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.StatusBarUtil
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils
import com.selnelia.histor.utils.ZipUtils

import kotlinx.android.synthetic.main.activity_feed_back.*

import java.io.File

import kotlin.concurrent.thread

// Maximum number of feedback input characters
const val MAXNUM= 240

/** 说明： 意见反馈 */
class HSFeedbackActivity : EditBaseActivity() {

    private var hasContact = false

    /**
     * Server error code for the chosen problem type, set from HSErrorType when a grid item is
     * tapped and sent together with sysModel on submit.
     */
    private var errorCode = 0

    /**
     * Result of the last refreshRightButtonStatus; onTopBarClickRight submits only when this is
     * true and otherwise calls checkContent.
     */
    private var submitActive = false

    /**
     * Set after a reply with code 200; any edit in either text field or a new problem pick clears
     * it, and while it is true the back button finishes without the discard prompt.
     */
    internal var isSubmit = false

    /**
     * Overwritten in initData from the ScreenShotPath extra, which defaults to false; when true
     * the screen closes after a successful submit.
     */
    private var fromScreenShot = true

    private var hasFeedbackContent = false

    /**
     * isProblemTypeRight, isFeedbackContentRight and isContactRight are the three checks that
     * refreshRightButtonStatus and checkContent combine.
     */
    private var isProblemTypeRight = false

    private var isFeedbackContentRight = false

    private var isContactRight = false

    private var contactType: ContactType? = null

    /**
     * True only after the functional-fault item is picked; then a non-empty contact is required
     * before submitting.
     */
    private var needContact = false

    /**
     * Pictures shown in the grid; mirrors FeedbackPictureManager.getFeedList() position by
     * position, so every removal must touch both lists at the same index.
     */
    internal var mPictureList: ArrayList<FeedbackPictureBean>? = null

    private var mProblemList: ArrayList<HSProblemBean>? = null

    private var mPictureAdapter: FeedbackPictureAdapter? = null

    private var mProblemAdapter: HSProblemAdapter? = null

    /**
     * Reason the content is invalid, used for checkContent's toast: ZERO for empty text, LESS for
     * 1 to 4 characters; it is only read while isFeedbackContentRight is false.
     */
    private var feedbackIllegal: FeedbackIllegal? = FeedbackIllegal.ZERO

    private var sysModel = ""

    enum class FeedbackIllegal {
        ZERO, LESS
    }

    /**
     * initData runs before initView, so the stored phone number is placed in the contact field
     * before its watcher is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        initBaseActivity()
        setCenterTitle(getString(R.string.feedback))
        initData()
        initView()
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.StatusBarLightMode(this, true)
    }

    private fun initView() {
        setLeftBtn(R.mipmap.back, 0)
        setRightBtn(0, R.string.submit)
        refreshRightButtonStatus()
        refreshPictureCount()
        // Shows the data-protection banner only on the first visit ever, because the flag is
        // stored as soon as the banner is shown.
        if (!SharedPreferencesUtil.getPersistentData(
                this,
                "key_feedback_first_tip",
                false
            ) as Boolean
        ) {
            rl_protect_data.visibility = View.VISIBLE
            SharedPreferencesUtil.setPersistentData(
                this,
                "key_feedback_first_tip",
                true
            )
        }
        img_close.setOnClickListener { rl_protect_data.visibility = View.GONE }
        rv_picture.layoutManager = GridLayoutManager(this, 4)
        mPictureAdapter = FeedbackPictureAdapter(this, mPictureList)
        rv_picture.adapter = mPictureAdapter
        mPictureAdapter!!.setClickListener(object : FeedbackPictureAdapter.OnClickListener {
            override fun addOnClick() {
                // Pictures chosen in the album screen come back through FeedbackPictureManager's
                // list, which onResume copies into mPictureList.
                val intent = Intent(this@HSFeedbackActivity, UploadAlbumsActivity::class.java)
                intent.putExtra("ScreenShotPath", true)
                startActivity(intent)
            }

            override fun deleteOnClick(position: Int) {
                // Removes the same index from both lists and rebinds all remaining rows, so the
                // positions passed to this callback stay current.
                mPictureList!!.removeAt(position)
                mPictureAdapter!!.notifyItemRemoved(position)
                mPictureAdapter!!.notifyItemRangeChanged(0, mPictureList!!.size)
                FeedbackPictureManager.getFeedList().removeAt(position)
                refreshPictureCount()
            }
        })
        // The free width left after three 100dp items is split into six parts, and
        // SpaceItemDecoration indents the columns by 0, 1 and 2 parts. Example: on a 1080px screen
        // where dip2px gives 84px for 28dp and 300px for 100dp, width is 996 and (996 - 900) / 6 =
        // 16.
        val width =
            ScreenUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 28f)
        val height = DensityUtil.dip2px(this, 100f)
        rvProblemList.layoutManager = GridLayoutManager(this, 3)
        rvProblemList.addItemDecoration(SpaceItemDecoration((width - height * 3) / 6))
        mProblemAdapter = HSProblemAdapter(this, mProblemList)
        rvProblemList.adapter = mProblemAdapter
        mProblemAdapter!!.setOnItemClickListener(object : HSProblemAdapter.IItemClickListener {
            // Positions 0, 1 and 2 follow the order in which initData added the items: functional
            // fault, product advice, other. Only functional fault makes the contact mandatory and
            // shows a star drawable at the end of the contact label; the other two remove it.
            override fun onItemClickListener(position: Int) {
                isProblemTypeRight = true
                when (position) {
                    0 -> {
                        errorCode = HSErrorType.FUNCTION.value
                        sysModel = HSErrorType.FUNCTION.stringValue
                        needContact = true
                        var drawable = resources.getDrawable(R.mipmap.star_new)
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        contact_information.compoundDrawablePadding =
                            DensityUtil.dip2px(applicationContext, 12f)
                        contact_information.setCompoundDrawables(null, null, drawable, null)
                    }
                    1 -> {
                        needContact = false
                        errorCode = HSErrorType.ADVICE.value
                        sysModel = HSErrorType.ADVICE.stringValue
                        contact_information.setCompoundDrawables(null, null, null, null)
                    }
                    2 -> {
                        needContact = false
                        errorCode = HSErrorType.OTHER.value
                        sysModel = HSErrorType.OTHER.stringValue
                        contact_information.setCompoundDrawables(null, null, null, null)
                    }
                }
                // A new choice counts as unsaved input again, so leaving will prompt.
                isSubmit = false
                refreshRightButtonStatus()
            }
        })
        etFeedBackContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                temp = s
            }
            private var temp: CharSequence? = null
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                hasFeedbackContent = s.isNotEmpty()
                isSubmit = false
                val len = s.length
                // Counter shows the current length, e.g. "12/240". During an over-long paste it
                // briefly shows a value above 240 until the trim below resets the text.
                tvMaxNum.text = "$len/$MAXNUM"
                when (len) {
                    0 -> {
                        tvMaxNum.setTextColor(Color.parseColor("#8C8C8C"))
                        isFeedbackContentRight = false
                        feedbackIllegal = FeedbackIllegal.ZERO
                    }
                    // Exactly MAXNUM characters is still valid; only the colour of the count
                    // changes to mark the limit.
                    MAXNUM -> {
                        // For "240/240" (7 characters), 7 - 4 = 3, so only "240" turns red.
                        val spanText = SpannableString(tvMaxNum.text)
                        val color = Color.parseColor("#FD6664")
                        val colorSpan = ForegroundColorSpan(color)
                        spanText.setSpan(
                            colorSpan,
                            0,
                            tvMaxNum.text.length - 4,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        tvMaxNum.text = spanText
                        isFeedbackContentRight = true
                    }
                    else -> {
                        // Here length - 3 colours the count and the slash: for "12/240", 6 - 3 = 3
                        // covers "12/".
                        val spanText = SpannableString(tvMaxNum.text)
                        val color = Color.parseColor("#444444")
                        val colorSpan = ForegroundColorSpan(color)
                        spanText.setSpan(
                            colorSpan,
                            0,
                            tvMaxNum.text.length - 3,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        tvMaxNum.text = spanText
                        // Five characters is the minimum; lengths 1 to 4 mark the content as too
                        // short (LESS) for checkContent's toast.
                        isFeedbackContentRight = len >= 5
                        if (!isFeedbackContentRight) {
                            feedbackIllegal = FeedbackIllegal.LESS
                        }
                    }
                }
                val selectionStart = etFeedBackContent.selectionStart
                val selectionEnd = etFeedBackContent.selectionEnd
                // Trimming happens when the text is longer than 240. It removes the extra
                // characters before the cursor (from the end when fewer stand before it, as after
                // setText) and re-sets the text, which fires this watcher again.
                if (s.length > MAXNUM) {
                    val extra = s.length - MAXNUM
                    if (selectionStart >= extra) s.delete(selectionStart - extra, selectionEnd) else s.delete(MAXNUM, s.length)
                    // setText moves the cursor, so the position after the deletion is read first
                    // and then restored.
                    val tempSelection = etFeedBackContent.selectionStart
                    etFeedBackContent.setText(s)
                    etFeedBackContent.setSelection(tempSelection)
                }
                // Runs on every edit, including the nested call triggered by setText above.
                refreshRightButtonStatus()
            }
        })
        // HSEmojiFilter is the only input filter on the contact field.
        var inputFilters = arrayOfNulls<InputFilter>(1)
        inputFilters[0] = HSEmojiFilter()
        etContactInfo.filters = inputFilters
        etContactInfo.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Any non-empty contact counts as valid and no format check is done, so after an
                // edit here hasContact and isContactRight are equal.
                hasContact = s.isNotEmpty()
                isContactRight = s.isNotEmpty()
                isSubmit = false
                refreshRightButtonStatus()
            }

        })
    }

    private fun initData() {
        mPictureList = ArrayList()
        mProblemList = ArrayList()
        // The order of these three adds fixes the position-to-type mapping in the grid click
        // handler.
        var  fault= HSProblemBean(getString(R.string.functional_fault),false) //功能故障
        var advice= HSProblemBean(getString(R.string.product_advice),false)   //产品建议
        var  other= HSProblemBean(getString(R.string.other),false) //其他
        mProblemList!!.add(fault)
        mProblemList!!.add(advice)
        mProblemList!!.add(other)

        fromScreenShot = intent.getBooleanExtra("ScreenShotPath",false)

        // Pre-fills the contact from the stored phone number. The watcher is not attached yet, so
        // isContactRight is set here by hand and hasContact stays false.
        if(""!= SP.get("phone","")){
            etContactInfo.setText(SP.get("phone",""))
            isContactRight=true
        }
    }

    /**
     * Leaves at once after a successful submit, or when nothing was picked, typed or attached;
     * otherwise asks through notSubmitTip before discarding.
     */
    override fun onTopBarClickLeft() {
        if (isSubmit) {
            finish()
        } else {
            if (isProblemTypeRight || hasFeedbackContent || hasContact || mPictureList!!.size > 0) {
                notSubmitTip()
            } else {
                finish()
            }
        }
    }

    /**
     * Confirm finishes the screen; cancel only closes the dialog.
     */
    private fun notSubmitTip() {
        val dialog = CustomDialog.Builder(this)
            .setMessage(getString(R.string.feedback_not_submit_tip))
            .setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { dialog, which ->
                finish()
                dialog.dismiss()
            })
            .setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
            .create()
        dialog.show()
    }


    /**
     * Colours the submit text dark when active and grey otherwise. With a functional fault the
     * contact must be non-empty; for the other types the contact term fails only if the field has
     * text that is not marked valid. Example: functional fault, 10 characters and an empty contact
     * give false; switching to product advice gives true.
     */
    private fun refreshRightButtonStatus() {
       if (needContact) {
           submitActive = isProblemTypeRight && isFeedbackContentRight && isContactRight
        } else {
            submitActive = isProblemTypeRight && isFeedbackContentRight && (isContactRight || !hasContact)
        }
        if (submitActive) {
            setRightBtnColor(R.color.C333333)
        } else {
            setRightBtnColor(R.color.C999999)
        }
    }

    @SuppressLint("CheckResult")
    override fun onTopBarClickRight() {
        if (submitActive) {
            val feedbackBean = HSFeedbackBean()
            feedbackBean.setErrorMsg(etFeedBackContent.text.toString())
            feedbackBean.setContact(etContactInfo.text.toString())
            feedbackBean.setSourceOsVersion(ToolUtils.getSystemVersion())
            // Device model is a fixed string; envInfo below is assembled from the three values set
            // just before it.
            feedbackBean.setDeviceModel("Intel")
            feedbackBean.setDeviceVersion(ToolUtils.getFirmareVersion() ?: "")
            feedbackBean.setLogType(HSLogType.FEEDBACK.value)
            feedbackBean.setErrorCode(errorCode)
            feedbackBean.setSysModel(sysModel)
            feedbackBean.setEnvInfo(
                "deviceMode:" + feedbackBean.deviceModel + ";deviceVersion:" + feedbackBean.deviceVersion + ";sourceOsVersion:" + feedbackBean.sourceOsVersion + ""
            )
            // setSourceId is called only when READ_PHONE_STATE is already granted or the OS is
            // below M. Otherwise the permission request is shown and this submit continues without
            // calling setSourceId.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        3
                    )
                }else{
                    feedbackBean.setSourceId(ToolUtils.getUUID(this))
                }
            }else{
                feedbackBean.setSourceId(ToolUtils.getUUID(this))
            }
            val dialog = GifLoadingDialog(this)
            dialog.show()
            // The log is written first and then renamed by standardFileName; the renamed log is
            // the first entry of the upload list, ahead of the user's pictures.
            FileUtil.saveConnectError2File(null, true, false)
            val file = standardFileName()
            val pictureList = ArrayList<FeedbackPictureBean>()
            val pictureLog = FeedbackPictureBean()
            pictureLog.path = file.path
            pictureList.add(pictureLog)
            pictureList.addAll(mPictureList!!)
            // Zipping and the upload call run on a plain background thread. HSFeedbackManager's
            // Observable delivers results on the main thread, so the callbacks below can show
            // toasts and update views.
            thread {
                // With pictures, the log and the pictures go into one zip; without pictures, the
                // renamed log file is sent directly.
                if (mPictureList!!.size > 0) {
                    ZipUtils.compressFeedbackPictures(FeedbackPictureManager.FEEDBACK_ZIP_PATH, pictureList)
                    feedbackBean.setFile(File(FeedbackPictureManager.FEEDBACK_ZIP_PATH))
                }else{
                    feedbackBean.setFile(file)
                }
                val handler = Handler(Looper.getMainLooper())
                HSFeedbackManager().submit(feedbackBean).subscribe({ result ->
                    KLog.e("jwfsubmit ", "成功: code ${result.code} msg: ${result.msg}")
                    // The temporary log and zip are deleted on both the success and the error
                    // path.
                    file.delete()
                    FeedbackPictureManager.deleteTempZipFile()
                    ConnectHelper.deleteAll(this)
                    // Only code 200 counts as success; any other code keeps the form content and
                    // shows a server-error toast.
                    if (result.code == 200) {
                        isSubmit = true
                        recoverDefaultView()
                        ToastUtil.showShortToast(R.string.submit_success)
                        if(fromScreenShot){
                            finish()
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.server_error)
                    }
                    dialog.dismiss()
                }, { error ->
                    KLog.e("jwfsubmit", "失败: ${error.message}")
                    file.delete()
                    FeedbackPictureManager.deleteTempZipFile()
                    ToastUtil.showShortToast(R.string.network_anomaly)
                    dialog.dismiss()
                })
                // Called on the worker thread right after subscribing, without waiting for the
                // upload result.
                HSH100Util.getH100Log(feedbackBean)
            }
        } else {
            checkContent()
        }
    }

    /**
     * Renames FeedBackError.log in LOG_PATH to the name ToolUtils.getLogName builds for a feedback
     * report, in the same directory. The result of renameTo is not checked, so the File with the
     * new name is returned either way.
     */
    private fun standardFileName(): File {
        val oldPath = FileUtil.LOG_PATH + "FeedBackError.log"
        val oldFile = File(oldPath)
        val newPath = ToolUtils.getLogName(RequestConstans.ReportType.FEEDBACK)
        val newFile = File(oldFile.getParentFile().getAbsolutePath() + "/" + newPath)
        oldFile.renameTo(newFile)
        return newFile
    }

    /**
     * Resets the form after a successful upload: grid selection, content, contact (only if the
     * user typed one) and both picture lists. setText("") runs the content watcher, which puts the
     * counter back to 0/240 and feedbackIllegal to ZERO.
     */
    internal fun recoverDefaultView() {
        mProblemAdapter!!.setDefault()
        isProblemTypeRight = false
        etFeedBackContent.setText("")
        isFeedbackContentRight = false
        if (hasContact) {
            etContactInfo.setText("")
            hasContact = false
        }
        refreshRightButtonStatus()
        mPictureList!!.clear()
        mPictureAdapter!!.notifyDataSetChanged()
        FeedbackPictureManager.getFeedList().clear()
        refreshPictureCount()
    }

    /**
     * Shows the picture count out of 4, e.g. "(2/4)".
     */
    private fun refreshPictureCount() {
        tv_picture_count.text = "(" + mPictureList!!.size.toString() + "/4)"
    }

    /**
     * Checks in form order and toasts only the first failure: problem type, then content (empty or
     * too short), then a required contact. A contact with text that is not marked valid returns
     * without a message.
     */
    private fun checkContent() {
        if (!isProblemTypeRight) {
            ToastUtil.showShortToast(R.string.problem_type_illegal)
            return
        }
        if (!isFeedbackContentRight) {
            if(feedbackIllegal!=null){
                when (feedbackIllegal) {
                    FeedbackIllegal.ZERO -> ToastUtil.showShortToast(R.string.feedback_content_zero_illegal)
                    FeedbackIllegal.LESS -> ToastUtil.showShortToast(R.string.feedback_content_less_illegal)
                    else -> {}
                }
            }
            return
        }
        if (hasContact && !isContactRight) {
            return
        }
        if (needContact && !isContactRight) {
            ToastUtil.showShortToast(R.string.input_contact_tip)
        }
    }

    /**
     * Syncs with the shared picture list, e.g. after returning from the album screen, and drops
     * entries whose files no longer exist. This only runs when the shared list is non-empty, so an
     * empty shared list leaves mPictureList unchanged.
     */
    override fun onResume() {
        super.onResume()
        if (FeedbackPictureManager.getFeedList().size > 0) {
            val indexs = ArrayList<Int>()
            // Indexes are collected from the end so they are removed in descending order and
            // earlier indexes do not shift. Example: for size 4 with files 1 and 3 gone, indexs is
            // [3, 1].
            var i = FeedbackPictureManager.getFeedList().size - 1
            while (i >= 0) {
                val path = FeedbackPictureManager.getFeedList()[i].path
                val file = File(path)
                if (!file.exists()) {
                    indexs.add(i)
                }
                i--
            }
            for (index in indexs) {
                FeedbackPictureManager.getFeedList().removeAt(index)
            }
            mPictureList!!.clear()
            mPictureList!!.addAll(FeedbackPictureManager.getFeedList())
            mPictureAdapter!!.notifyDataSetChanged()
            refreshPictureCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared list so the next feedback screen starts without pictures.
        FeedbackPictureManager.getFeedList().clear()
    }

    override fun onBackPressed() {
        // The back key goes through the same discard check as the top-bar back button.
        onTopBarClickLeft()
    }

    /**
     * Indents the three grid columns by 0, space and 2 × space, and adds a 10dp top gap from the
     * second row on (position 3 and later).
     */
    inner class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.left = 0
            } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                outRect.left = space
            } else {
                outRect.left = space * 2
            }

            if (parent.getChildAdapterPosition(view) >= 3) {
                outRect.top = DensityUtil.dip2px(this@HSFeedbackActivity, 10f)
            } else {
                outRect.top = 0
            }
        }
    }

    enum class ContactType {
        MOBILE, EMAIL
    }
}
