/*
 * Shows the about screen with its title and a version line. Tapping the user agreement or privacy
 * policy row opens the in-app web page screen, passing the url and title extras that screen reads
 * in its onCreate.
 */
package com.selnelia.histor.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.ui.core.base.BaseActivity
import com.selnelia.histor.utils.FileUtil

/**
 * 关于我们ui
 */
class HSAboutUsActivity : BaseActivity() {
    private var mHits = LongArray(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initBaseActivity()
        setCenterTitle(getString(R.string.about_us))
        val packageInfo = FileUtil.getPackageInfo(this)
        val appVersion: TextView = this.findViewById(R.id.tvAppVersion)
        // If the package info comes back null, the safe call gives null and string concatenation
        // shows the literal text null after the version label.
        appVersion.text = getString(R.string.app_version) + packageInfo?.versionName
        val rlProtocol: RelativeLayout = this.findViewById(R.id.rlProtocol)
        rlProtocol.setOnClickListener {
            val intent = Intent(this, HSWebViewActivity::class.java)
            intent.putExtra("url", HSWebViewActivity.USER_PROTOCOL)
            intent.putExtra("title", getString(R.string.user_protocol))
            this.startActivity(intent);
        }

        val rlPolicy: RelativeLayout = this.findViewById(R.id.rlPolicy)
        rlPolicy.setOnClickListener {
            val intent = Intent(this, HSWebViewActivity::class.java)
            intent.putExtra("url", HSWebViewActivity.PRIVACY_POLICY)
            intent.putExtra("title", getString(R.string.privacy_policy))
            this.startActivity(intent);
        }

        val tvCopyRight:TextView = this.findViewById(R.id.tv_copyright)
        tvCopyRight.setOnClickListener(View.OnClickListener { })
    }

    /**
     * The top bar's left button simply closes this screen.
     */
    override fun onTopBarClickLeft() {
        finish()
    }
}
