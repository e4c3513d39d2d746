/*
 * The photo button asks for permission through PermissionRequester, a grant opens the camera app,
 * and the returned thumbnail is shown in outsideImage and stored on the arcade that the other
 * survey steps share.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import app.arcade.sync.PermissionListener2
import app.arcade.sync.PermissionRequester
import de.jalneto.markterhebung.R
import java.io.ByteArrayOutputStream

/**
 * Takes a photo of the arcade from outside and keeps it on the arcade as base64 PNG text.
 */
class OutsideFragment : SurveyStepFragment(R.layout.fragment_outside, R.id.buttonOutsideNext,
    R.id.action_outsideFragment_to_actionChanger), PermissionListener2 {
    /**
     * Checked in onActivityResult so that results of other requests are ignored.
     */
    private val cameraRequestCode = 300

    override fun bindViews(view: View) {
        view.findViewById<View>(R.id.buttonTakePhoto).setOnClickListener {
            PermissionRequester(this).requestPermissions(requireActivity())
        }
    }

    /**
     * PermissionRequester reports true only for a full grant; without one no photo is taken.
     */
    override fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequestCode)
    }

    /**
     * The camera returns a small thumbnail in the "data" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != cameraRequestCode || resultCode != Activity.RESULT_OK) return
        // A missing extra or a value that is not a bitmap leaves both the photo and the arcade
        // unchanged.
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return
        requireView().findViewById<ImageView>(R.id.outsideImage).setImageBitmap(bitmap)
        val bytes = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        // NO_WRAP keeps the text on one line, with no newline characters.
        arcade.image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
