package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import app.arcade.sync.PermissionListener2
import app.arcade.sync.PermissionRequester
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.setupActionBar
import de.jalneto.markterhebung.R
import java.io.ByteArrayOutputStream

/**
 * Takes a photo of the arcade from outside and keeps it on the arcade as base64 PNG text.
 */
class OutsideFragment : Fragment(), RequestCallback, PermissionListener2 {
    private val title: String by lazy { arguments?.getString("title") ?: "" }
    lateinit var navController: NavController
    private lateinit var arcade: Arcade
    private var isNewArcade = false
    private var position = 0
    private val cameraRequestCode = 300

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_outside, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        if (isAncestorVisible()) setupActionBar(title, navController = navController)

        isNewArcade = requireArguments().getBoolean("isNewArcade", false)
        if (isNewArcade) {
            arcade = ArcadeRepository.newArcade
        } else {
            position = requireArguments().getInt("position")
            arcade = ArcadeRepository.ixvemex[position]
        }

        view.findViewById<Button>(R.id.buttonTakePhoto).setOnClickListener {
            PermissionRequester(this).requestPermissions(requireActivity())
        }
        view.findViewById<Button>(R.id.buttonOutsideNext).setOnClickListener {
            val args = if (isNewArcade) bundleOf("isNewArcade" to true) else bundleOf("position" to position)
            navController.navigate(R.id.action_outsideFragment_to_actionChanger, args)
        }
    }

    /**
     * PermissionRequester reports only full grants.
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
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return
        requireView().findViewById<ImageView>(R.id.outsideImage).setImageBitmap(bitmap)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        arcade.image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    override fun refresh() {
        setupActionBar(title, navController = navController)
    }
}
