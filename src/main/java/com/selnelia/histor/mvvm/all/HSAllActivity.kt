/*
 * Hosts a single HSFileItemsFragment in R.id.container and chooses how it starts from the type of
 * the PATH extra: a String opens that path through enterPath, while an HSH100DiskList goes through
 * chooseDisk. Any other or missing extra leaves the container empty and fragment null. Resume and
 * pause are reported to MobclickAgent, and activity results are passed on to the stored fragment.
 */
package com.selnelia.histor.mvvm.all

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent
import com.selnelia.histor.R
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.utils.StatusBarUtil

class HSAllActivity : AppCompatActivity() {
    var fragment: HSFileItemsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.StatusBarLightMode(this, true)
        setContentView(R.layout.activity_all)
        // One key carries either a path string or a disk list; a missing key yields null, which
        // matches no branch.
        intent.getSerializableExtra(PATH).apply {
            when (this) {
                is String -> {
                    HSFileItemsFragment.enterPath(this).let {
                        fragment = it
                        supportFragmentManager.beginTransaction().replace(R.id.container, it).commit()
                    }
                }
                is HSH100DiskList -> {
                    HSFileItemsFragment.chooseDisk(this).let {
                        fragment = it
                        supportFragmentManager.beginTransaction().replace(R.id.container, it).commit()
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on explicitly through the stored reference; nothing happens when no
        // fragment was created.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val PATH = "PATH"
        const val EXPORT = "EXPORT"
    }
}
